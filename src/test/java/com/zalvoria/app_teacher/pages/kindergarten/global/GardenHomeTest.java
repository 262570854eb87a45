package com.zalvoria.app_teacher.pages.kindergarten.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.activities.ActivityPublishActivity;
import com.zalvoria.app_teacher.pages.kindergarten.activities.DynamicsHomeFragment;
import com.zalvoria.app_teacher.pages.kindergarten.activities.NewsPublishActivity;
import com.zalvoria.app_teacher.pages.kindergarten.index.IndexHomeFragment;
import com.zalvoria.app_teacher.pages.message.MessageHomeFragment;
import com.zalvoria.app_teacher.pages.organ.mine.MineHomeFragment;
import com.zalvoria.app_teacher.pages.user.UserLoginActivity;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.mine.MineSettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.course.CourseManageTest.popup;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.answer;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.next;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.pickFromAlbum;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.picture;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.tap;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kindergarten home: its tabs, the message badge, sign-out, and the news and activities tab with publishing. */
@RunWith(RobolectricTestRunner.class)
public class GardenHomeTest {

	private StandInServer server;
	/**
	 * The controller is kept so that tests can pause and resume the home, which makes it load its
	 * lists again.
	 */
	private ActivityController<GardenHomeActivity> controller;
	private GardenHomeActivity home;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
		controller = Robolectric.buildActivity(GardenHomeActivity.class).setup();
		home = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the first non-null fragment that is visible, or null when none is.
	 */
	private Fragment shown() {
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** The list in the tab shown (the index tab has a news list of the same id). */
	private DataListView list(int id) {
		return (DataListView) shown().getView().findViewById(id);
	}

	/**
	 * The wait ends only when the list has exactly count rows and the first row's title matches.
	 * For count 2, rows 0 and 1 must exist and row 2 must not.
	 */
	private void rows(final int id, final String first, final int count) throws Exception {
		StandIn.idleUntil(() -> list(id).getDataItem(count - 1) != null && list(id).getDataItem(count) == null
				&& first.equals(list(id).getDataItem(0).getString("title")));
	}

	/** Takes the date that the date picker shows (today). */
	private static void pickToday() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the picker's callback write the date into its row before
		// the next step.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theTabsSwitchTheBroadcastLightsTheBadgeAndSignOutReturnsToLogin() throws Exception {
		// The index tab is the one shown first. The loop then visits each tab and ends back on the
		// index.
		assertTrue(shown() instanceof IndexHomeFragment);
		int[] tabs = {R.id.garden_home_tabhost_activities, R.id.garden_home_tabhost_message, R.id.garden_home_tabhost_log,
				R.id.garden_home_tabhost_indexhome};
		Class<?>[] fragments = {DynamicsHomeFragment.class, MessageHomeFragment.class, MineHomeFragment.class, IndexHomeFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(fragments[i], shown().getClass());
		}
		View badge = home.findViewById(R.id.garden_home_tab_message_pop);
		// The badge stays hidden until the message refresh broadcast arrives.
		assertEquals(View.GONE, badge.getVisibility());
		AppMain.getApp().sendBroadcast(new Intent("action.refresh.message_homepage"));
		StandIn.idleUntil(() -> badge.getVisibility() == View.VISIBLE);

		home.findViewById(R.id.garden_home_tabhost_log).performClick();
		// Row 7 of the mine list is the row that opens settings.
		tap(home.getWindow().getDecorView(), R.id.mine_list_view1, 7);
		MineSettingsActivity settings = next(home, MineSettingsActivity.class);
		settings.findViewById(R.id.settings_logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(settings::isFinishing);
		// Once settings has finished, the home must have started the login screen and be finishing
		// itself.
		answer(home, settings);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void newsAndActivitiesListOpenTheirDetailsAndPublishedItemsJoinThem() throws Exception {
		home.findViewById(R.id.garden_home_tabhost_activities).performClick();
		rows(R.id.news_list_view, "亲子运动会报名", 2);
		// Row 1 of the news list is news n1. The next step switches the tab bar to its second
		// child, which hides the news list.
		list(R.id.news_list_view).performItemClick(list(R.id.news_list_view).getChildAt(1), 1, 1);
		assertEquals("n1", shadowOf(home).getNextStartedActivity().getStringExtra("id"));
		((BaseTabBar) home.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.news_swipe_container).getVisibility());
		rows(R.id.activities_list_view, "春游踏青", 1);
		list(R.id.activities_list_view).performItemClick(list(R.id.activities_list_view).getChildAt(0), 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		// The package is stripped from the class name so that only the short screen name is
		// compared, along with the id extra.
		assertEquals("ActivitiesDetailActivity a1", detail.getComponent().getShortClassName()
				.replaceAll(".*\\.", "") + " " + detail.getStringExtra("id"));

		((TopTitleView) home.findViewById(R.id.top_title_view)).getRightButton().performClick();
		((ViewGroup) popup().findViewById(R.id.popup_actions)).getChildAt(1).performClick();
		// The second popup action opens the activity publish form. Rows 0 and 1 take the title and
		// the text.
		ActivityPublishActivity activity = next(home, ActivityPublishActivity.class);
		View form = activity.getWindow().getDecorView();
		type(form, R.id.list_view, 0, "亲子阅读");
		type(form, R.id.list_view, 1, "周五下午在图书角");
		activity.findViewById(R.id.publish_button).performClick();
		// Publishing without a start date is refused with this toast. Rows 3 and 4 are the date
		// rows and row 5 is the head count.
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		// the dates as the date rows' pickers write them, the head count typed
		tap(form, R.id.list_view, 3);
		pickToday();
		tap(form, R.id.list_view, 4);
		pickToday();
		type(form, R.id.list_view, 5, "20");
		activity.findViewById(R.id.publish_button).performClick();
		// Waiting for the form to finish is how the test knows the publish was accepted.
		StandIn.idleUntil(activity::isFinishing);
		JSONObject saved = server.find("activities", "title", "亲子阅读");
		assertEquals("周五下午在图书角|20|1", saved.optString("messageContent") + "|" + saved.optString("headCount") + "|"
				+ saved.optString("teacherFlag"));
		// Pausing and resuming makes the home reload, so the new activity shows as the first of
		// two rows.
		controller.pause().resume();
		rows(R.id.activities_list_view, "亲子阅读", 2);

		((TopTitleView) home.findViewById(R.id.top_title_view)).getRightButton().performClick();
		((ViewGroup) popup().findViewById(R.id.popup_actions)).getChildAt(0).performClick();
		NewsPublishActivity news = next(home, NewsPublishActivity.class);
		news.findViewById(R.id.publish_button).performClick();
		// An empty news form is refused for its missing title.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(news.getWindow().getDecorView(), R.id.list_view, 0, "开放日");
		type(news.getWindow().getDecorView(), R.id.list_view, 1, "欢迎家长来园参观。");
		news.findViewById(R.id.publish_button).performClick();
		StandIn.idleUntil(news::isFinishing);
		controller.pause().resume();
		((BaseTabBar) home.findViewById(R.id.tab_bar)).getChildAt(0).performClick();
		// The new news item shows first of three rows once the news tab is shown again.
		rows(R.id.news_list_view, "开放日", 3);
	}

	@Test
	public void aDestroyedHomeEndsItsRefreshTimer() throws Exception {
		// A snapshot of the timer threads. The second home must add at least one thread that is
		// not in the snapshot, and once destroyed, every remaining timer thread must be one from
		// before.
		final Set<Thread> before = StandIn.timers();
		ActivityController<GardenHomeActivity> other = Robolectric.buildActivity(GardenHomeActivity.class).setup();
		assertFalse(before.containsAll(StandIn.timers()));
		other.pause().stop().destroy();
		StandIn.idleUntil(() -> before.containsAll(StandIn.timers()));
	}

	@Test
	public void newsKeepsItsPicturesAndTheOneBeingReplacedWhenItsScreenIsRecreated() throws Exception {
		ActivityController<NewsPublishActivity> news = Robolectric.buildActivity(NewsPublishActivity.class).setup();
		// Clicking grid cell 0 asks for a picture, and the album answers with a 400 by 300 image.
		// The grid then counts 2.
		newsGrid(news.get()).performItemClick(null, 0, 0);
		pickFromAlbum(news.get(), 400, 300);
		StandIn.idleUntil(() -> newsGrid(news.get()).getCount() == 2);
		String old = newsGrid(news.get()).getDataItem(0).getString("url");
		// 替换 from the gallery, which answers after the screen was recreated
		newsGrid(news.get()).performItemClick(null, 0, 0);
		// Item 0 of the first dialog, then item 1 of the next, lead to the gallery request
		// captured below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(news.get()).getNextStartedActivityForResult();
		// The screen is recreated while the gallery is still open, and both grid items must
		// survive.
		news.recreate();
		assertEquals(2, newsGrid(news.get()).getCount());
		// The result arrives at the new instance with the old request code, and it must still
		// replace item 0.
		shadowOf(news.get()).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(news.get(), 400, 300))));
		// The count staying at 2 while item 0's url changes shows the picture was replaced, not
		// added.
		StandIn.idleUntil(() -> newsGrid(news.get()).getCount() == 2
				&& !old.equals(newsGrid(news.get()).getDataItem(0).getString("url")));
		String url = newsGrid(news.get()).getDataItem(0).getString("url");
		// a title and the picture only: the picture is what is published
		type(news.get().getWindow().getDecorView(), R.id.list_view, 0, "园所照片");
		news.get().findViewById(R.id.publish_button).performClick();
		StandIn.idleUntil(news.get()::isFinishing);
		JSONArray pics = server.find("news", "title", "园所照片").getJSONArray("pic");
		// Only one picture is published, and it is the replacement.
		assertEquals(1, pics.length());
		assertEquals(url, pics.getJSONObject(0).getString("imgUrl"));
	}

	private static DataGridView newsGrid(Activity news) {
		// The picture grid sits in row 2 of the form's list.
		return (DataGridView) ((DataListView) news.findViewById(R.id.list_view)).getChildAt(2).findViewById(R.id.form_cell_grid);
	}
}
