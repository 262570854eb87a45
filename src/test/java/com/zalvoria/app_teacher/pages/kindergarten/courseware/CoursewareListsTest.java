/*
 * Robolectric tests cover the courseware home list with its two filter bars and banner, tag
 * search, the elite lists, result lists with share, download and tag narrowing, and the download
 * and upload lists, all against a StandIn server. setUp starts the server and signs in as head
 * teacher. Each test builds activities, reads the intents they start with next, and waits on
 * loaded lists with awaitTitles, which compares the title fields joined with |. The static helpers
 * next, latestPopup, awaitTitles, titles, texts and text are also used by CoursewareDetailsTest.
 */
package com.zalvoria.app_teacher.pages.kindergarten.courseware;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.common.CommonFilterBar;
import com.zalvoria.libsv2.page.share.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Courseware home with its filters, tag search, elite lists, result lists and my downloads/uploads. */
@RunWith(RobolectricTestRunner.class)
public class CoursewareListsTest {

	/**
	 * setUp starts this server and tearDown stops it, once for each test.
	 */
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
	public void homeFiltersReloadTheListAndKeepBothBarsInStep() throws Exception {
		CoursewareHomeActivity home = Robolectric.buildActivity(CoursewareHomeActivity.class).setup().get();
		CoursewareHomeHeadListView list = (CoursewareHomeHeadListView) home.findViewById(R.id.courseware_listview);
		// With no filter set, all seven coursewares load in this order.
		awaitTitles(list, "彩泥小动物|认识树叶|小兔子乖乖|磁铁的秘密|春天的歌|树叶拼贴画|好饿的毛毛虫");

		// The in-list bar pins the main bar and opens its popup.
		list.getmCheckTabView().getChildAt(0).performClick();
		// Tapping a tab in the bar inside the list makes this main bar visible and opens the popup
		// from it.
		CommonFilterBar main = (CommonFilterBar) home.findViewById(R.id.filter_bar);
		assertEquals(View.VISIBLE, main.getVisibility());
		// The range popup lists three entries; picking one reloads the list with two titles.
		pick("小班|中班|大班", "大班");
		awaitTitles(list, "认识树叶|好饿的毛毛虫");

		main.getChildAt(1).performClick();
		// Adding a subject narrows the list to one title, and each bar label shows its pick.
		pick("语言|科学|艺术", "科学");
		awaitTitles(list, "认识树叶");
		assertEquals("大班|科学|排行榜", texts(main));

		main.getChildAt(2).performClick();
		// Picking a rank resets the range and subject labels to their defaults and reorders all
		// seven titles.
		pick("最多点赞|最多下载|最多评论", "最多点赞");
		awaitTitles(list, "认识树叶|彩泥小动物|小兔子乖乖|磁铁的秘密|好饿的毛毛虫|树叶拼贴画|春天的歌");
		assertEquals("适用范围|学科|最多点赞", texts(main));
		// The bar inside the list shows the same labels as the main bar.
		assertEquals(texts(main), texts(list.getmCheckTabView()));

		// A range after a rank filters by range alone, not by the rank's id.
		main.getChildAt(0).performClick();
		pick("小班|中班|大班", "小班");
		awaitTitles(list, "小兔子乖乖|彩泥小动物");
		assertEquals("小班|学科|排行榜", texts(main));
	}

	@Test
	public void homeOpensDetailsEliteListsAndSearch() throws Exception {
		CoursewareHomeActivity home = Robolectric.buildActivity(CoursewareHomeActivity.class).setup().get();
		CoursewareHomeHeadListView list = (CoursewareHomeHeadListView) home.findViewById(R.id.courseware_listview);
		awaitTitles(list, "彩泥小动物|认识树叶|小兔子乖乖|磁铁的秘密|春天的歌|树叶拼贴画|好饿的毛毛虫");
		final ViewGroup pager = (ViewGroup) home.findViewById(R.id.image_cycle_pager);
		// The banner pager is ready once it has its two pages.
		StandIn.idleUntil(() -> pager.getChildCount() == 2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.bannerLayout).getVisibility());

		pager.getChildAt(0).performClick();
		// A banner page opens the details of its courseware.
		assertEquals("cw2", next(home).getStringExtra("coursewareId"));
		// Rows come after the banner and the filter bar.
		list.performItemClick(null, 3, 3);
		assertEquals("cw2", next(home).getStringExtra("coursewareId"));
		home.findViewById(R.id.elite_school_layout).performClick();
		// The elite school entry passes type "1" and the expert entry passes type "2".
		assertEquals("1", next(home).getStringExtra("type"));
		home.findViewById(R.id.guru_layout).performClick();
		assertEquals("2", next(home).getStringExtra("type"));
		home.findViewById(com.zalvoria.libsv1.R.id.top_title_right_image).performClick();
		assertEquals(CoursewareSearchActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void tagSearchOpensTheTagsResultList() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CoursewareSearchActivity.showCoursewareSearchActivity(host);
		CoursewareSearchActivity search = Robolectric.buildActivity(CoursewareSearchActivity.class, next(host)).setup().get();
		final DataGridView grid = (DataGridView) search.findViewById(R.id.search_gridview);
		// The search screen is ready once its four tag cells are laid out.
		StandIn.idleUntil(() -> grid.getChildCount() == 4);
		assertEquals("手工", text(grid.getChildAt(2), R.id.btn_search_gridview_cell));

		grid.getChildAt(2).findViewById(R.id.btn_search_gridview_cell).performClick();
		// A tag cell opens the result list with the tag's name as its subtitle.
		CoursewareResultListActivity results = Robolectric.buildActivity(CoursewareResultListActivity.class, next(search)).setup().get();
		assertEquals("手工", text(results.getWindow().getDecorView(), com.zalvoria.libsv1.R.id.top_title_subtitle));
		awaitTitles((DataListView) results.findViewById(R.id.course_datalist), "认识树叶|彩泥小动物|树叶拼贴画");
	}

	@Test
	public void eliteListsOpenTheirCoursewaresAndTags() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CoursewareEliteActivity.showEliteActivity(host, "2");
		// Type "2" gives the experts list its own title.
		CoursewareEliteActivity experts = Robolectric.buildActivity(CoursewareEliteActivity.class, next(host)).setup().get();
		assertEquals("名师", text(experts.getWindow().getDecorView(), com.zalvoria.libsv1.R.id.top_title_text));
		final DataListView list = (DataListView) experts.findViewById(R.id.elite_mark_datalist);
		StandIn.idleUntil(() -> list.getChildCount() == 2);
		View row = list.getChildAt(0);
		assertEquals("刘老师", text(row, R.id.school_name));
		assertEquals("彩泥小动物", text(row, R.id.new_title_name));
		// The description is the first child of the mixture view group, not the group's own text.
		assertEquals("二十年教龄的语言教师。", ((TextView) ((ViewGroup) row.findViewById(R.id.mixtureTextView_school)).getChildAt(0)).getText().toString());
		ViewGroup tags = (ViewGroup) row.findViewById(R.id.new_mark_manager_view);
		assertEquals("儿歌|绘本|手工", texts(tags));

		row.findViewById(R.id.new_more_layout).performClick();
		Intent more = next(experts);
		// The more link opens a result list with type 3 and the expert's id.
		assertEquals(3, more.getIntExtra("type", 0));
		assertEquals("21", more.getStringExtra("id"));
		CoursewareResultListActivity results = Robolectric.buildActivity(CoursewareResultListActivity.class, more).setup().get();
		awaitTitles((DataListView) results.findViewById(R.id.course_datalist), "小兔子乖乖|彩泥小动物");

		// A tag chip in the row opens a result list with type 2 and that tag's id.
		tags.getChildAt(1).performClick();
		Intent tag = next(experts);
		assertEquals(2, tag.getIntExtra("type", 0));
		assertEquals("t2", tag.getStringExtra("id"));

		// The next expert without a description or coursewares, bound into the same cell.
		list.getDataList().getItem(1).setString("description", "");
		list.getDataList().getItem(1).setDataItemArray("list", new DataItemArray());
		// Data item 1 is rebound into row 0's view, so the check shows that an empty description
		// and an empty list clear what the view showed before.
		list.getAdapter().getView(1, row, list);
		assertEquals("", ((TextView) ((ViewGroup) row.findViewById(R.id.mixtureTextView_school)).getChildAt(0)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.new_title_name).getVisibility());

		CoursewareEliteActivity.showEliteActivity(host, "1");
		CoursewareEliteActivity schools = Robolectric.buildActivity(CoursewareEliteActivity.class, next(host)).setup().get();
		final DataListView schoolList = (DataListView) schools.findViewById(R.id.elite_mark_datalist);
		StandIn.idleUntil(() -> schoolList.getChildCount() == 2);
		// Type "1" lists schools in the same list view.
		assertEquals("实验幼儿园", text(schoolList.getChildAt(0), R.id.school_name));
	}

	@Test
	public void resultListSharesDownloadsAndNarrowsByTag() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens a result list with type 2 for tag t1.
		CoursewareResultListActivity.showActivity(host, 2, "t1", "儿歌");
		ActivityController<CoursewareResultListActivity> first = Robolectric.buildActivity(CoursewareResultListActivity.class, next(host)).setup();
		CoursewareResultListActivity results = first.get();
		final DataListView list = (DataListView) results.findViewById(R.id.course_datalist);
		awaitTitles(list, "小兔子乖乖|春天的歌");
		View row = list.getChildAt(1);
		assertEquals("春天的歌", text(row, R.id.item_name));
		// Download counts above 99 show as "99+"; cw3 starts at 120, as the 121 after one download
		// shows.
		assertEquals("99+", text(row, R.id.item_download));
		assertEquals("5", text(row, R.id.textview_integral));

		list.performItemClick(row, 1, 1);
		// A row click opens the details of that row's courseware.
		assertEquals("cw3", next(results).getStringExtra("coursewareId"));

		row.findViewById(R.id.courseware_share).performClick();
		Intent share = next(results);
		ActivityController<ShareActivity> shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup();
		// ShareActivity passes a chooser intent on and finishes itself.
		Intent chooser = next(shareScreen.get());
		assertTrue(shareScreen.get().isFinishing());
		shareScreen.destroy();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent, whose text is the title followed by the courseware
		// link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("春天的歌 http://api.schoolapp.example/html/courseware-cw3", send.getStringExtra(Intent.EXTRA_TEXT));

		// Download through the points popup (5 of the user's 15 points).
		row.findViewById(R.id.courseware_download).performClick();
		PopupWindow popup = latestPopup();
		popup.getContentView().findViewById(R.id.download_integral_down).performClick();
		final View done = popup.getContentView().findViewById(R.id.linearlayou_succeed);
		StandIn.idleUntil(() -> done.getVisibility() == View.VISIBLE);
		popup.getContentView().findViewById(R.id.courseware_down_close).performClick();
		assertFalse(popup.isShowing());
		// A finished download switches the row's icon to the selected drawable.
		assertEquals(R.drawable.courseware_icon_download_selected,
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.courseware_download)).getDrawable()).getCreatedFromResId());
		// The 5-point cost takes the user's points from 15 to 10, and the courseware's download
		// count goes up by one.
		assertEquals(10, server.find("coursewarePoints", "userId", "u1").getInt("points"));
		assertEquals(121, server.find("coursewares", "id", "cw3").getInt("downloadCount"));
		// The same cell bound to another row offers its download again.
		list.getAdapter().getView(0, row, list);
		assertEquals(R.drawable.courseware_icon_download,
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.courseware_download)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.courseware_download).performClick();
		// The new download tap builds a new popup instead of showing the old one.
		assertTrue(latestPopup() != popup && latestPopup().isShowing());
		latestPopup().dismiss();

		// A tag chip narrows this same list.
		ViewGroup tags = (ViewGroup) list.getChildAt(0).findViewById(R.id.mark_manager_view);
		// The second chip reloads this same list for that tag and updates the subtitle.
		tags.getChildAt(1).performClick();
		awaitTitles(list, "小兔子乖乖|好饿的毛毛虫");
		assertEquals("绘本", text(results.getWindow().getDecorView(), com.zalvoria.libsv1.R.id.top_title_subtitle));

		// A second result list opened over this one: back here, a reload keeps this list's own id.
		CoursewareResultListActivity.showActivity(host, 3, "21", "刘老师");
		Robolectric.buildActivity(CoursewareResultListActivity.class, next(host)).setup();
		server.find("coursewares", "id", "cw5").put("title", "毛毛虫");
		// setDataNeedRefresh is static, so it marks a reload for result lists in general.
		CoursewareResultListActivity.setDataNeedRefresh();
		// Resuming the first list reloads it with its own tag, not with the id of the list opened
		// later; the changed title shows that a reload happened.
		first.pause().resume();
		awaitTitles(list, "小兔子乖乖|毛毛虫");
	}

	@Test
	public void myDownloadsAndUploadsOpenTheirDetails() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Type 2 opens the download list and type 1 opens the upload list.
		CoursewareDownAndUpActivity.showActivity(host, 2);
		CoursewareDownAndUpActivity downs = Robolectric.buildActivity(CoursewareDownAndUpActivity.class, next(host)).setup().get();
		assertEquals("我的下载", text(downs.getWindow().getDecorView(), com.zalvoria.libsv1.R.id.top_title_text));
		DataListView list = (DataListView) downs.findViewById(R.id.course_down_datalistview);
		awaitTitles(list, "彩泥小动物");
		assertEquals("艺术", text(list.getChildAt(0), R.id.course_category));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("cw4", next(downs).getStringExtra("coursewareId"));

		CoursewareDownAndUpActivity.showActivity(host, 1);
		CoursewareDownAndUpActivity ups = Robolectric.buildActivity(CoursewareDownAndUpActivity.class, next(host)).setup().get();
		assertEquals("我的上传", text(ups.getWindow().getDecorView(), com.zalvoria.libsv1.R.id.top_title_text));
		awaitTitles((DataListView) ups.findViewById(R.id.course_down_datalistview), "小兔子乖乖|春天的歌");
	}

	// ---- helpers ----

	static Intent next(Activity activity) {
		// Robolectric's getNextStartedActivity takes the intent off the queue, so each call
		// returns the next started intent, or null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	static PopupWindow latestPopup() {
		// Returns the most recent popup known to the application shadow, so it must be called
		// after the popup is shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks an entry of the filter popup just opened, once its entries (checked) have loaded. */
	private static void pick(String entries, String entry) throws Exception {
		// The popup's content view is the option list itself, and its adapter is set only once the
		// entries have loaded.
		final ListView options = (ListView) latestPopup().getContentView();
		StandIn.idleUntil(() -> options.getAdapter() != null);
		StringBuilder shown = new StringBuilder();
		int at = -1;
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			String name = options.getAdapter().getItem(i).toString();
			shown.append(i > 0 ? "|" : "").append(name);
			// at keeps the index of the last name equal to entry and stays -1 if none matches.
			at = name.equals(entry) ? i : at;
		}
		// The shown entries are checked before the click, so a wrong popup fails here and not as a
		// bad click.
		assertEquals(entries, shown.toString());
		options.performItemClick(null, at, at);
	}

	static void awaitTitles(final DataListView list, final String titles) throws Exception {
		// Polls through StandIn.idleUntil until the joined titles equal the expected string
		// exactly, order included.
		StandIn.idleUntil(() -> titles(list.getDataList()).equals(titles));
	}

	static String titles(DataResult result) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < result.getItemsCount(); i++) {
			// Joins each item's title with |, so an empty result gives the empty string.
			all.append(i > 0 ? "|" : "").append(result.getItem(i).getString("title"));
		}
		return all.toString();
	}

	static String texts(ViewGroup group) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Every child must be a TextView, since each one is cast before its text is read.
			all.append(i > 0 ? "|" : "").append(((TextView) group.getChildAt(i)).getText());
		}
		return all.toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
