/*
 * Opens the news and activity detail screens as a head teacher and waits until the server's
 * answers are shown. Each screen is started through its static show method from a plain host
 * activity, and the intent the host recorded is used to build the screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.activities;

import android.app.Activity;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.grid.DataGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A news item's and an activity's details, from the server. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
		// An empty Activity, used only to start the detail screens from.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newsShowsItsFieldsAndPictures() throws Exception {
		// Gives the n2 record one picture before the screen loads it, so the grid is expected to
		// hold exactly one.
		server.find("news", "id", "n2").put("pic", new JSONArray().put(new JSONObject().put("imgUrl", "http://api.schoolapp.example/files/gl1a.png")));
		NewsDetailActivity.showNewsDetailActivity(host, "n2", false);
		// getNextStartedActivity takes the intent that show recorded, so it is read once per
		// start.
		final Activity news = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// The title is set when the answer arrives; idleUntil runs the main looper until then.
		StandIn.idleUntil(() -> text(news, R.id.detail_title).equals("亲子运动会报名"));
		assertEquals("2024-03-05 10:30", text(news, R.id.detail_date));
		assertEquals("王老师", text(news, R.id.detail_publisher));
		assertEquals("三月下旬举行亲子运动会，欢迎报名。", text(news, R.id.detail_content));
		assertEquals(1, ((DataGridView) news.findViewById(R.id.detail_gridview)).getCount());
	}

	@Test
	public void activityShowsItsDatesAndHeadCountAndAnUnknownIdItsTip() throws Exception {
		ActivitiesDetailActivity.showActivitesDetailActivity(host, "a1", false);
		final Activity activity = Robolectric.buildActivity(ActivitiesDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		StandIn.idleUntil(() -> text(activity, R.id.detail_title).equals("春游踏青"));
		// Start date, end date and head count come in one line.
		assertEquals("活动时间：2024-04-02 至 2024-04-02　人数：60", text(activity, R.id.detail_extra));

		NewsDetailActivity.showNewsDetailActivity(host, "nope", false);
		Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		// An unknown id brings only a toast with the server's message, so the test waits on the
		// latest toast.
		StandIn.idleUntil(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
