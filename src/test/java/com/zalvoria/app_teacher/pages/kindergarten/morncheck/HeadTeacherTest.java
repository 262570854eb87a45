/*
 * Runs the head teacher's morning-check screens against the server's mornChecks table. The class
 * screen groups children by status, drawn as "title:name,name|...". Names are ticked and a status
 * button applies to them, and submit stores each child's last status. Leaving with unsaved changes
 * offers submit, discard or cancel. Other tests cover the result detail tabs with tags, reasons
 * and contacts, a scanned sign-out, and the breakfast and lunch ticks. The helpers here build on
 * the base class's host, next, row, text and scan.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherCheckDoseDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.ChildSignOutActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.ClassOverActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.HeadTeacherMornCheckHomeActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.MornCheckResultDetailActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HeadTeacherTest extends MornCheckScreens {

	public HeadTeacherTest() {
		super(StandIn.HEAD_TEACHER);
	}

	/** Taps the button of the dialog on screen; the dialog tells its listener through the main looper. */
	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// The listener runs through the main looper, so it is drained before the test checks what
		// the answer did.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int status(String student) {
		// The asserts treat 1 as 健康, 2 as 给药, 4 as 劝回 and 5 as 请假, as submitted from this screen.
		return server.find("mornChecks", "studentId", student).optInt("status");
	}

	/** The class's status groups as shown: "title:name,name|...". */
	private static String groups(DataListView list) {
		// The groups are rebuilt from each group row's name grid, so a change of status shows as a
		// name moving between groups.
		StringBuilder shown = new StringBuilder();
		for (int g = 0; g < list.getDataList().getItemsCount(); g++) {
			View group = row(list, g);
			shown.append(g > 0 ? "|" : "").append(text(group, R.id.item_title)).append(':');
			DataGridView names = (DataGridView) group.findViewById(R.id.item_name_grid_view);
			for (int n = 0; n < names.getDataList().getItemsCount(); n++) {
				shown.append(n > 0 ? "," : "").append(text(row(names, n), R.id.item_name));
			}
		}
		return shown.toString();
	}

	private HeadTeacherMornCheckHomeActivity openClassCheck() throws Exception {
		HeadTeacherMornCheckHomeActivity.show(host, "c1");
		HeadTeacherMornCheckHomeActivity home = next(host, HeadTeacherMornCheckHomeActivity.class);
		DataListView list = (DataListView) home.findViewById(R.id.student_list);
		// The seeded class starts with one child absent and one given medicine; the tips line
		// counts the same.
		StandIn.idleUntil(() -> "未到:张小明|给药:李小红".equals(groups(list)));
		assertEquals("劝回0人，给药1人，未到1人，观察0人，请假0人，健康0人", text(home, R.id.top_tips_msg));
		return home;
	}

	/** Ticks the named children, then taps the status button (劝回 给药 未到 观察 请假 健康). */
	private static void mark(HeadTeacherMornCheckHomeActivity home, String status, String... names) throws Exception {
		// Each name is searched in every group, because its group depends on the status it has
		// now.
		DataListView list = (DataListView) home.findViewById(R.id.student_list);
		for (String name : names) {
			for (int g = 0; g < list.getDataList().getItemsCount(); g++) {
				DataGridView grid = (DataGridView) row(list, g).findViewById(R.id.item_name_grid_view);
				for (int n = 0; n < grid.getDataList().getItemsCount(); n++) {
					View cell = row(grid, n);
					if (name.equals(text(cell, R.id.item_name))) cell.findViewById(R.id.item_name).performClick();
				}
			}
		}
		DataGridView buttons = (DataGridView) home.findViewById(R.id.head_teacher_morn_check_button_gridView);
		// Each label is two characters plus a space, so the index divided by 3 gives the button:
		// 观察 is at 9, so button 3.
		int position = "劝回 给药 未到 观察 请假 健康".indexOf(status) / 3;
		// Guards the arithmetic: the button at that position must carry the same label.
		assertEquals(status, text(row(buttons, position), R.id.item_button));
		buttons.performItemClick(null, position, position);
	}

	@Test
	public void tickedNamesTakeAStatusAndSubmitStoresTheLastOne() throws Exception {
		HeadTeacherMornCheckHomeActivity home = openClassCheck();
		DataListView list = (DataListView) home.findViewById(R.id.student_list);
		// Both children move to 劝回; marking one as 健康 then splits them, so the last status applied
		// wins.
		mark(home, "劝回", "张小明", "李小红");
		StandIn.idleUntil(() -> "劝回:张小明,李小红".equals(groups(list)));
		mark(home, "健康", "张小明");
		StandIn.idleUntil(() -> "健康:张小明|劝回:李小红".equals(groups(list)));

		home.findViewById(R.id.morn_check_submit_button).performClick();
		// Submit stores 1 for the healthy child and 4 for the one sent home, and the tips are then
		// reloaded.
		StandIn.idleUntil(() -> status("ch1") == 1);
		assertEquals(4, status("ch2"));
		StandIn.idleUntil(() -> "劝回1人，给药0人，未到0人，观察0人，请假0人，健康1人".equals(text(home, R.id.top_tips_msg)));
	}

	@Test
	public void leavingWithChangesOffersSubmitDiscardOrCancel() throws Exception {
		HeadTeacherMornCheckHomeActivity home = openClassCheck();
		DataListView list = (DataListView) home.findViewById(R.id.student_list);
		mark(home, "观察", "李小红");
		StandIn.idleUntil(() -> "未到:张小明|观察:李小红".equals(groups(list)));
		View details = home.findViewById(R.id.top_title_right_button);

		details.performClick();
		// The negative button cancels: nothing is opened and the marks stay.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(home).getNextStartedActivity());

		details.performClick();
		// The neutral button discards the marks and opens the detail; the class list reloads its
		// stored groups.
		answer(DialogInterface.BUTTON_NEUTRAL);
		next(home, MornCheckResultDetailActivity.class);
		StandIn.idleUntil(() -> "未到:张小明|给药:李小红".equals(groups(list)));
		home.findViewById(R.id.morn_check_submit_button).performClick();
		// The tips read the same before the answer, which clears the ticks that follow it.
		StandIn.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("劝回0人，给药1人，未到1人，观察0人，请假0人，健康0人", text(home, R.id.top_tips_msg));
		// Discarding left the medicine status 2 on the server.
		assertEquals(2, status("ch2"));

		StandIn.idleUntil(() -> "未到:张小明|给药:李小红".equals(groups(list)));
		mark(home, "请假", "张小明");
		StandIn.idleUntil(() -> "给药:李小红|请假:张小明".equals(groups(list)));
		details.performClick();
		// The positive button submits first, so the detail screen is started only after the
		// answer; hence the wait.
		answer(DialogInterface.BUTTON_POSITIVE);
		StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		next(home, MornCheckResultDetailActivity.class);
		// Submitting stored 请假 as 5 for ch1.
		assertEquals(5, status("ch1"));

		mark(home, "健康", "张小明");
		home.findViewById(R.id.top_title_back).performClick();
		// Back with unsaved marks also asks; submitting stores status 1 and closes the screen
		// without opening the detail.
		answer(DialogInterface.BUTTON_POSITIVE);
		StandIn.idleUntil(home::isFinishing);
		assertEquals(1, status("ch1"));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void theResultDetailListsEachStatusWithTagsReasonsAndContacts() throws Exception {
		// ch3 is sent home with a reason and moved into class c1, so the 劝回 tab has one row to
		// show.
		server.find("mornChecks", "studentId", "ch3").put("status", 4).put("remark", "发热");
		server.table("children").get(2).put("classId", "c1");
		MornCheckResultDetailActivity.show(host, "c1");
		MornCheckResultDetailActivity detail = next(host, MornCheckResultDetailActivity.class);
		DataListView none = (DataListView) detail.findViewById(R.id.morn_check_detail_non_arrival_list);
		StandIn.idleUntil(() -> none.getDataList().getItemsCount() == 1);
		View ming = row(none, 0);
		assertEquals("张小明 签入：--:-- 签出：--:--", text(ming, R.id.item_name) + " "
				+ text(ming, R.id.item_access_time) + " " + text(ming, R.id.item_leave_time));

		DataListView contacts = (DataListView) ming.findViewById(R.id.item_contact_list);
		// The first contact's phone starts a dial intent with its number and does not place a
		// call.
		row(contacts, 0).findViewById(R.id.item_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900000011", dial.getAction() + " " + dial.getData());
		row(contacts, 0).findViewById(R.id.item_chat).performClick();
		MineFriendInfoActivity friend = next(detail, MineFriendInfoActivity.class);
		StandIn.idleUntil(() -> "13900000011".equals(text(friend, R.id.friend_info_phone)));
		assertEquals("张爸爸", text(friend, R.id.friend_info_name));

		BaseTabBar tabs = (BaseTabBar) detail.findViewById(R.id.tab_bar);
		// Tab 3 shows the medicine list and hides the absent list.
		tabs.getChildAt(3).performClick();
		DataListView dose = (DataListView) detail.findViewById(R.id.morn_check_detail_dose_list);
		assertEquals(View.GONE, none.getVisibility());
		StandIn.idleUntil(() -> dose.getDataList().getItemsCount() == 1);
		View hong = row(dose, 0);
		assertEquals("李小红 签入:08:05 咳嗽", text(hong, R.id.item_name) + " " + text(hong, R.id.item_access_time)
				+ " " + text(hong, R.id.item_tag));
		hong.findViewById(R.id.item_late_tag).performClick();
		JSONObject check = server.find("mornChecks", "studentId", "ch2");
		// The tag must be set both on the server and in the list's own item, since the row redraws
		// from the item.
		StandIn.idleUntil(() -> check.optBoolean("lateTag") && dose.getDataItem(0).getBool("lateTag"));
		// A second tap clears the late tag, so the tags toggle.
		hong.findViewById(R.id.item_late_tag).performClick();
		StandIn.idleUntil(() -> !check.optBoolean("lateTag"));
		hong.findViewById(R.id.item_leave_early_tag).performClick();
		StandIn.idleUntil(() -> check.optBoolean("leaveEarlyTag"));

		hong.findViewById(R.id.item_reason_layout).performClick();
		LifeTeacherCheckDoseDetailActivity medicine = next(detail, LifeTeacherCheckDoseDetailActivity.class);
		// Opened from the detail, the medicine screen hides its bottom action bar and only lists
		// records.
		assertEquals(View.GONE, medicine.findViewById(R.id.bottom_action_bar).getVisibility());
		DataListView records = (DataListView) medicine.findViewById(R.id.list_view);
		StandIn.idleUntil(() -> records.getDataList().getItemsCount() == 1);
		assertEquals("md1", records.getDataItem(0).getString("id"));

		tabs.getChildAt(1).performClick();
		DataListView back = (DataListView) detail.findViewById(R.id.morn_check_detail_return_back_list);
		StandIn.idleUntil(() -> back.getDataList().getItemsCount() == 1);
		row(back, 0).findViewById(R.id.item_reason_layout).performClick();
		// A reason opens in a popup window, not a new screen.
		PopupWindow reason = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("劝回理由 发热", text(reason.getContentView(), R.id.popup_title) + " "
				+ text(reason.getContentView(), R.id.popup_text));
	}

	@Test
	public void aScannedCodeShowsTheChildLeavingThenTheScreenCloses() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ChildSignOutActivity.showActivity(host);
		ChildSignOutActivity scanner = next(host, ChildSignOutActivity.class);
		scan(scanner, "KWB-MC-ch2");
		// Scanning a code opens the class-over screen, which shows the child, their times and
		// contacts.
		ClassOverActivity over = next(scanner, ClassOverActivity.class);
		StandIn.idleUntil(() -> over.findViewById(R.id.all_linearLayout).getVisibility() == View.VISIBLE);
		String left = server.find("mornChecks", "studentId", "ch2").optString("leaveTimeStr");
		assertEquals("李小红(大一班) 签到:08:05 签出:" + left, text(over, R.id.name_textView) + " "
				+ text(over, R.id.sign_in_textView) + " " + text(over, R.id.out_textView));
		DataListView contacts = (DataListView) over.findViewById(R.id.attn_right_ListView);
		assertEquals("李妈妈", text(row(contacts, 0), R.id.item_name));
		// About seven seconds after a scan, the screen closes by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(over.isFinishing());

		// 张小明 has no photo
		ClassOverActivity.showClassOverActivity(host, "KWB-MC-ch1");
		ClassOverActivity call = next(host, ClassOverActivity.class);
		StandIn.idleUntil(() -> call.findViewById(R.id.all_linearLayout).getVisibility() == View.VISIBLE);
		assertEquals("张小明(大一班)", text(call, R.id.name_textView));
		row((DataListView) call.findViewById(R.id.attn_right_ListView), 0).findViewById(R.id.item_phone).performClick();
		assertEquals("tel:13900000011", shadowOf(call).getNextStartedActivity().getData().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertFalse(call.isFinishing());
	}

	@Test
	public void mealTicksAreChangedConfirmedAndShownAfterTheReload() throws Exception {
		TableMoneyActivity.show(host, "c1");
		TableMoneyActivity meals = next(host, TableMoneyActivity.class);
		DataGridView breakfast = (DataGridView) meals.findViewById(R.id.student_list_breakfast);
		DataGridView lunch = (DataGridView) meals.findViewById(R.id.student_list_lunch);
		StandIn.idleUntil(() -> breakfast.getDataList().getItemsCount() == 2);
		// Breakfast starts with ch1 unticked and ch2 ticked; tapping ch1 ticks it.
		assertEquals("false true", breakfast.getDataItem(0).getBool("selected") + " " + breakfast.getDataItem(1).getBool("selected"));
		row(breakfast, 0).findViewById(R.id.item_name).performClick();
		((BaseTabBar) meals.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, lunch.getVisibility());
		// On lunch, ch2 starts ticked, and the tap clears it.
		assertTrue(row(lunch, 1).findViewById(R.id.item_name).isSelected());
		row(lunch, 1).findViewById(R.id.item_name).performClick();

		// The old list object is kept so the reload after confirming can be told apart by
		// identity.
		DataResult before = lunch.getDataList();
		meals.findViewById(R.id.confirm_button).performClick();
		StandIn.idleUntil(() -> lunch.getDataList() != before && !lunch.getDataList().getItem(1).getBool("selected"));
		assertTrue(breakfast.getDataItem(0).getBool("selected"));
		// Confirming stores the ticks from both tabs on the server.
		assertTrue(server.find("mornChecks", "studentId", "ch1").optBoolean("breakfastTag"));
		assertFalse(server.find("mornChecks", "studentId", "ch2").optBoolean("lunchTag"));
		assertTrue(server.find("mornChecks", "studentId", "ch2").optBoolean("breakfastTag"));
	}
}
