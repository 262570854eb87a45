package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.api.ApiCourseware;
import com.zalvoria.app_teacher.pages.kindergarten.courseware.cell.KwbStarView;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.page.video.util.ClickPraiseTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareListsTest.next;
import static com.zalvoria.app_teacher.pages.kindergarten.courseware.CoursewareListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the courseware screens rest on: points, praise, load errors and star drawing. */
@RunWith(RobolectricTestRunner.class)
public class CoursewareRulesTest {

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
	public void pointsAreTakenOncePerCoursewareAndTooFewPointsFail() throws Exception {
		// cw2 is the case where the user has too few points, so the call must fail with the
		// server's message.
		DataResult tooDear = ApiCourseware.downloadCourseware("cw2");
		assertTrue(tooDear.hasError);
		assertEquals("积分不足", tooDear.message);
		assertFalse(ApiCourseware.downloadCourseware("cw1").hasError);
		// Downloading cw1 a second time still succeeds; the points and download count read below
		// are the server's values after both calls, so both downloads together must leave 5 points
		// and 31 downloads.
		assertFalse(ApiCourseware.downloadCourseware("cw1").hasError);
		assertEquals(5, server.find("coursewarePoints", "userId", "u1").getInt("points"));
		assertEquals(31, server.find("coursewares", "id", "cw1").getInt("downloadCount"));
		// Afterwards the user's own courseware list holds these two titles, in this order, joined
		// by the titles helper.
		assertEquals("小兔子乖乖|彩泥小动物", titles(ApiCourseware.getMyCoursewareList("2", "10", "1")));
	}

	@Test
	public void praiseCountsOncePerUser() throws Exception {
		final AtomicReference<DataResult> answer = new AtomicReference<>();
		for (int i = 0; i < 2; i++) {
			// The answer is cleared first so that the wait below waits for this round's answer and
			// not the one left over from the previous round.
			answer.set(null);
			new ClickPraiseTask("cw1", "7", answer::set).execute();
			StandIn.idleUntil(() -> answer.get() != null);
			// Both rounds expect the same count of 13, so a second praise by the same user must
			// not raise it.
			assertEquals("13", answer.get().detailinfo.getString("praiseCount"));
			assertEquals(1, answer.get().detailinfo.getInt("praiseStatus"));
		}
	}

	@Test
	public void aFailedLoadShowsTheErrorAndRetries() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The details screen is built from the intent the host was asked to start, as the app
		// would open it; cw404 is an id the server answers with an error.
		CoursewareDetailsActivity.showCoursewareDetailsActivity(host, "cw404");
		CoursewareDetailsActivity d = Robolectric.buildActivity(CoursewareDetailsActivity.class, next(host)).setup().get();
		final TextView loading = (TextView) d.findViewById(R.id.loading_textview);
		StandIn.idleUntil(() -> "记录不存在".equals(loading.getText().toString()));
		assertEquals(View.GONE, d.findViewById(R.id.scrollView).getVisibility());
		// The text is cleared so that the message seen after the click can only come from a new
		// load.
		loading.setText("");
		loading.performClick();
		StandIn.idleUntil(() -> "记录不存在".equals(loading.getText().toString()));
	}

	@Test
	public void starsFillWholeAndHalfByTheRating() {
		KwbStarView stars = new KwbStarView(Robolectric.buildActivity(Activity.class).setup().get());
		// With 2.3 the first two stars are full, the third is half and the last two are empty,
		// while getmProgress reports 2.
		stars.showProgress(2.3f);
		assertEquals("full full half normal normal", drawn(stars));
		assertEquals(2, stars.getmProgress());
		stars.showProgress(0);
		assertEquals("normal normal normal normal normal", drawn(stars));
	}

	/**
	 * Reads the drawable resource of each of the five star images in order and names it full, half
	 * or normal; any other resource also counts as normal. The names are joined with single
	 * spaces.
	 */
	private static String drawn(KwbStarView stars) {
		StringBuilder all = new StringBuilder();
		for (int id : new int[]{R.id.first_star, R.id.second_star, R.id.third_star, R.id.four_star, R.id.five_star}) {
			int res = shadowOf(((ImageView) stars.findViewById(id)).getDrawable()).getCreatedFromResId();
			all.append(all.length() > 0 ? " " : "").append(res == R.drawable.courseware_icon_star_selected ? "full"
					: res == R.drawable.courseware_icon_halfstar ? "half" : "normal");
		}
		return all.toString();
	}
}
