package com.zalvoria.app_teacher.pages.kindergarten.index;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The kindergarten home's index tab: school, banner, news and the module grid, whose modules open by role and class count. */
@RunWith(RobolectricTestRunner.class)
public class IndexHomeTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The index of the signed-in user, once the server's modules are shown. */
	private Activity index(String phone, final int modules) throws Exception {
		StandIn.signIn(phone);
		final Activity home = Robolectric.buildActivity(GardenHomeActivity.class).setup().get();
		// Grid items count as the server's modules only once the first one has an id above zero,
		// and the count must match what the role is expected to see.
		StandIn.idleUntil(() -> grid(home).getCount() == modules && grid(home).getDataItem(0).getInt("id") > 0);
		return home;
	}

	private static DataGridView grid(Activity home) {
		return (DataGridView) home.findViewById(R.id.homepage_gridview);
	}

	/** The screen that each module opens: module name, screen class. */
	private static Map<String, String> opened(Activity home) throws Exception {
		// A TreeMap sorts by module name, so the map's text form has a fixed order for the
		// comparison.
		Map<String, String> screens = new TreeMap<String, String>();
		DataGridView grid = grid(home);
		for (int i = 0; i < grid.getCount(); i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			// Each started intent is taken off once seen, so the next click is matched only to its
			// own screen.
			StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent next = shadowOf(home).getNextStartedActivity();
			String name = next.getComponent().getClassName();
			screens.put(grid.getDataItem(i).getString("value"), name.substring(name.lastIndexOf('.') + 1));
		}
		return screens;
	}

	private static String started(Activity home) {
		Intent next = shadowOf(home).getNextStartedActivity();
		return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("id");
	}

	@Test
	public void theSchoolBannerAndNewsShowAndOpenTheirDetails() throws Exception {
		// The head teacher sees 13 modules.
		final Activity home = index(StandIn.HEAD_TEACHER, 13);
		assertEquals("阳光幼儿园", ((TextView) home.findViewById(R.id.school_name)).getText().toString());
		final DataListView news = (DataListView) home.findViewById(R.id.news_list_view);
		StandIn.idleUntil(() -> news.getDataItem(1) != null);
		assertEquals("亲子运动会报名", news.getDataItem(0).getString("title"));
		news.performItemClick(news.getChildAt(0), 0, 0);
		// News row 0 is n2, and the banner's first of two pages opens activity a1.
		assertEquals("NewsDetailActivity n2", started(home));

		ViewPager banner = (ViewPager) home.findViewById(R.id.image_cycle_pager);
		assertEquals(2, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		assertEquals("ActivitiesDetailActivity a1", started(home));
	}

	@Test
	public void eachModuleOpensItsScreenWithTheSchoolsTwoClassesToPickFrom() throws Exception {
		// With the school's two classes, most class-based modules open the class list to pick
		// from.
		assertEquals("{学生档案=StudentFileClassListActivity, 成长档案=StudentFileClassListActivity, 我的收藏=ShowWebPageActivity, "
						+ "教学计划=StudentFileClassListActivity, 晨检=StudentFileClassListActivity, 权限管理=ShowWebPageActivity, "
						+ "班级圈=StudentFileClassListActivity, 离园签退=ChildSignOutActivity, 积分=IntegralHomeActivity, "
						+ "视频=VideoHomeListActvity, 课件=CoursewareHomeActivity, 食谱=RecipesHomeActivity, 餐费=StudentFileClassListActivity}",
				opened(index(StandIn.HEAD_TEACHER, 13)).toString());
	}

	@Test
	public void withOneClassModulesOpenItAndTheMorningCheckFollowsTheRole() throws Exception {
		// With c2 removed the school has one class, so these modules open that class's screens
		// directly.
		server.table("classes").remove(server.find("classes", "id", "c2"));
		Map<String, String> screens = opened(index(StandIn.HEAD_TEACHER, 13));
		assertEquals("HeadTeacherMornCheckHomeActivity StudentFileClassDetailActivity ShowWebPageActivity LogStudentListActivity "
						+ "TableMoneyActivity ClassCircleHomeActivity",
				screens.get("晨检") + " " + screens.get("学生档案") + " " + screens.get("教学计划") + " " + screens.get("成长档案")
						+ " " + screens.get("餐费") + " " + screens.get("班级圈"));

		screens = opened(index("13800000003", 10)); // the childcare worker sees no fees, sign-out or permissions
		assertEquals("ChildCareSignInActivity", screens.get("晨检"));
		assertEquals(null, screens.get("餐费"));
		// The user with this phone number sees 12 modules, and their morning check opens the
		// statistics screen.
		assertEquals("MorningStatisticsActivity", opened(index("13800000004", 12)).get("晨检"));
	}

	@Test
	public void aRecreatedIndexKeepsTheModulesTheServerSent() throws Exception {
		index("13800000003", 10); // the cached modules are the childcare worker's ten
		StandIn.signIn(StandIn.HEAD_TEACHER);
		ActivityController<GardenHomeActivity> home = Robolectric.buildActivity(GardenHomeActivity.class).setup();
		// The wait ends when the head teacher's 13 modules have replaced the cached ten.
		StandIn.idleUntil(() -> grid(home.get()).getCount() == 13);
		synchronized (server) { // the recreated index shows what was saved, before the server answers again
			home.recreate();
			// Still 13 after the recreate, so the saved head teacher modules are shown, not the
			// earlier cached ten.
			assertEquals(13, grid(home.get()).getCount());
		}
	}
}
