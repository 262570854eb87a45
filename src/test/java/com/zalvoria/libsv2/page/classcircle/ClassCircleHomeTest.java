package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassCircleHomeTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsTheClassPostsWithTextPicturesAndPublisher() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The show helper only starts the page from the host, so the intent it fired is taken from
		// the host's shadow and used to build the page, giving it the same extras as in the app.
		ClassCircleHomeActivity.show(host, "c1");
		ClassCircleHomeActivity home = Robolectric.buildActivity(ClassCircleHomeActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		final DataListView list = (DataListView) home.findViewById(R.id.class_circle_home_listview);
		// The list fills after the server answers, so the test waits for at least one item; the
		// loop below then reads the items present at that moment.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() > 0);

		StringBuilder posts = new StringBuilder();
		for (int i = 0; i < list.getDataList().getItemsCount(); i++) {
			// A null convertView makes the adapter build and bind a fresh row for item i, as the
			// list would on screen.
			View row = list.getAdapter().getView(i, null, list);
			posts.append(text(row, R.id.item_name)).append(" ").append(text(row, R.id.item_content)).append(" ")
					.append(((DataGridView) row.findViewById(R.id.item_gridview)).getDataList().getItemsCount()).append("|");
		}
		// Each row gives "name content pictureCount|": the first post has 2 pictures in its grid,
		// the second none.
		assertEquals("王老师 今天的手工课，小朋友们做了风筝。 2|李妈妈 明天春游，请带好水杯。 0|", posts.toString());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
