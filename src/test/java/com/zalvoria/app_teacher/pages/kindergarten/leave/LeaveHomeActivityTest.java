/*
 * Drives leave approval for a head teacher against the server's leaves table. setUp opens the
 * leave home screen through its controller, so a test can pause and resume it around a detail
 * screen. Helpers read row names from either list and wait until the names match exactly. The
 * tests check the status stored on the server after each action. One test handles notes by ticking
 * rows or choosing all, then looks at both tabs. The other rejects a note from its detail screen
 * and then reopens it from the handled list.
 */
package com.zalvoria.app_teacher.pages.kindergarten.leave;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.BaseTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Leave approval: the two lists, ticking rows or 全选, 审批 / 驳回, and a note's own screen. */
@RunWith(RobolectricTestRunner.class)
public class LeaveHomeActivityTest {

	private StandInServer server;
	private Activity host;
	/**
	 * The controller, not just the activity, is kept so the second test can pause and resume the
	 * home screen.
	 */
	private ActivityController<LeaveHomeActivity> home;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		LeaveHomeActivity.show(host);
		home = Robolectric.buildActivity(LeaveHomeActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private DataListView list(int id) {
		return (DataListView) home.get().findViewById(id);
	}

	/** The names shown by the list's rows (default rows show their text). */
	private static List<String> rows(DataListView list) {
		// An empty list draws a default cell without item_title, so its common_list_cell_text is
		// read instead; this is how "[暂时没有未处理的请假单]" is matched.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.item_title);
			names.add(title != null ? ((TextView) title).getText().toString()
					: ((TextView) list.getChildAt(i).findViewById(R.id.common_list_cell_text)).getText().toString());
		}
		return names;
	}

	/**
	 * Only rows with an item_title are searched; a missing name fails the test at once instead of
	 * returning null.
	 */
	private static View row(DataListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.item_title);
			if (title != null && ((TextView) title).getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private void waitForRows(final int id, final String shown) throws Exception {
		try {
			// Matching is on the list's toString, so order and count must both agree; for example
			// "[赵小刚]" means exactly one row.
			StandIn.idleUntil(() -> rows(list(id)).toString().equals(shown));
		} catch (AssertionError e) {
			// On timeout the message shows the rows actually drawn, which the bare AssertionError
			// from idleUntil does not.
			throw new AssertionError("shown: " + rows(list(id)));
		}
	}

	private String status(String id) {
		// Reads the stored note by id; the asserts treat "1" as unhandled, "2" as approved and "3"
		// as rejected.
		return server.find("leaves", "id", id).optString("status");
	}

	@Test
	public void tickedOrAllNotesAreApprovedOrRejectedAndBothListsRefresh() throws Exception {
		waitForRows(R.id.not_handle_listview, "[张小明, 赵小刚, 陈小军]");

		// Approving with nothing ticked only shows a toast and changes no note.
		home.get().findViewById(R.id.approval_text).performClick();
		assertEquals("请勾选需要处理的假条", ShadowToast.getTextOfLatestToast());

		// Each row's tick is toggled through its checkbox_layout; rows are looked up again because
		// the list may redraw between clicks.
		row(list(R.id.not_handle_listview), "张小明").findViewById(R.id.checkbox_layout).performClick();
		row(list(R.id.not_handle_listview), "陈小军").findViewById(R.id.checkbox_layout).performClick();
		home.get().findViewById(R.id.approval_text).performClick();
		waitForRows(R.id.not_handle_listview, "[赵小刚]");
		// lv1 and lv5 were ticked and approved, while lv3 was left alone and stays at "1".
		assertEquals("2", status("lv1"));
		assertEquals("2", status("lv5"));
		assertEquals("1", status("lv3"));

		// Choosing all ticks the only remaining row, so rejecting sets lv3 to "3" and leaves the
		// unhandled list empty.
		home.get().findViewById(R.id.all_checked_img).performClick();
		home.get().findViewById(R.id.reject_text).performClick();
		waitForRows(R.id.not_handle_listview, "[暂时没有未处理的请假单]");
		assertEquals("3", status("lv3"));
		assertEquals("1", status("lv6")); // another school's note

		BaseTabBar tabs = (BaseTabBar) home.get().findViewById(R.id.tab_bar);
		tabs.getChildAt(1).performClick();
		// The handled tab hides the approve and reject bar and shows the second list.
		assertEquals(View.GONE, home.get().findViewById(R.id.option_layout).getVisibility());
		assertEquals(View.VISIBLE, list(R.id.has_handle_listview).getVisibility());
		waitForRows(R.id.has_handle_listview, "[张小明, 李小红, 赵小刚, 王小丽, 陈小军]");
		// The handled list reads a rejected note's status text from its item_value.
		assertEquals("已驳回", ((TextView) row(list(R.id.has_handle_listview), "赵小刚").findViewById(R.id.item_value)).getText().toString());
	}

	@Test
	public void noteOpenedFromTheUnhandledListIsRejectedThere() throws Exception {
		waitForRows(R.id.not_handle_listview, "[张小明, 赵小刚, 陈小军]");
		DataListView unhandled = list(R.id.not_handle_listview);
		View first = row(unhandled, "张小明");
		// Tapping a row starts the detail screen; its intent is taken before the home screen is
		// paused, as leaving it would.
		unhandled.performItemClick(first, 0, 0);
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		home.pause();

		final LeaveDetailActivity detail = Robolectric.buildActivity(LeaveDetailActivity.class, intent).setup().get();
		// The detail loads from the server, so the name is awaited before the other fields are
		// read.
		StandIn.idleUntil(() -> text(detail, R.id.item_name).equals("张小明"));
		assertEquals("2024-03-04", text(detail, R.id.item_startDateStr));
		assertEquals("病假", text(detail, R.id.item_typeStr));
		assertEquals("13900000001", text(detail, R.id.item_phone));
		assertEquals("发烧，去医院看病", text(detail, R.id.item_content));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.option_layout).getVisibility());

		detail.findViewById(R.id.reject_text).performClick();
		// Rejecting from the detail screen stores the status and then closes it.
		StandIn.idleUntil(detail::isFinishing);
		assertEquals("3", status("lv1"));

		// Resuming the home screen reloads both lists, so the rejected note moves to the handled
		// tab.
		home.resume();
		waitForRows(R.id.not_handle_listview, "[赵小刚, 陈小军]");
		((BaseTabBar) home.get().findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		waitForRows(R.id.has_handle_listview, "[张小明, 李小红, 王小丽]");

		// a handled note opens without 审批 / 驳回 and shows its status
		DataListView handled = list(R.id.has_handle_listview);
		handled.performItemClick(row(handled, "张小明"), 0, 0);
		final LeaveDetailActivity shown = Robolectric.buildActivity(LeaveDetailActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().get();
		StandIn.idleUntil(() -> text(shown, R.id.item_show_type).equals("已驳回"));
		// A note opened from the handled list has no option bar and shows its status in
		// item_show_type.
		assertEquals(View.GONE, shown.findViewById(R.id.option_layout).getVisibility());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
