/*
 * Robolectric tests run the class-circle parent-power manager and its add-people picker against a
 * StandIn server that already holds classAuthorize and classFriends rows. The manager opens on
 * class c1 through its static launcher. Its top-right button starts the picker, and the picker's
 * confirm finishes it, so a paused manager shows the added rows when it resumes. The give-power
 * button, once its AlertDialog is confirmed, writes four flags for each parent back to the server.
 * The tests check views, toasts, dialogs and the server tables. Helpers read row text, header
 * text, icon resources and a stored row's flags.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassCirclePowerTest {

	/**
	 * setUp starts this server and tearDown stops it, so each test opens its own StandIn server.
	 */
	private StandInServer server;
	/**
	 * A plain Activity that exists only to call the static launchers; the intents it starts are
	 * read back from its shadow.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Signing in comes after the server is up and before any screen is built, so the screens
		// load as the head teacher.
		StandIn.signIn(StandIn.HEAD_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void togglesAddsAndSavesParentPowers() throws Exception {
		// openManager returns only once the list has laid out at least one row.
		ActivityController<ClassCircleGivePowerManagerListActivity> manager = openManager();
		final DataListView list = (DataListView) manager.get().findViewById(R.id.dataListView_give_power_manager);
		assertEquals("张爸爸", rowText(list, 0, R.id.textview_parents_name));

		// Tapping news on row 1 and then inform on row 0 toggles those two powers; the header then
		// shows the message for the last toggle only.
		list.getChildAt(1).findViewById(R.id.linearlayout_news).performClick();
		list.getChildAt(0).findViewById(R.id.linearlayout_inform).performClick();
		assertEquals("张爸爸您已经取消了班级通知发布的权利", header(manager.get()));

		// The top-right button starts the picker, and its intent is taken from the manager's
		// shadow rather than from host.
		manager.get().findViewById(R.id.top_title_right_button).performClick();
		ActivityController<ClassCircleAddPowerPeopleActivity> add = Robolectric.buildActivity(
				ClassCircleAddPowerPeopleActivity.class, shadowOf(manager.get()).getNextStartedActivity());
		// The manager is paused while the picker runs, as if it sat behind the picker, so the
		// later resume goes through its return-to-screen path.
		manager.pause();
		add.setup();
		final DataListView friends = (DataListView) add.get().findViewById(R.id.add_group_user_list_view);
		// The friends load asynchronously, so the test waits until four rows are laid out before
		// reading them.
		StandIn.idleUntil(() -> friends.getChildCount() == 4);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// Each entry is the row's sort letter followed by the name, so the assertion checks
			// the alphabetical order and the letter headers together.
			names.add(rowText(friends, i, R.id.choose_people_letter) + rowText(friends, i, R.id.choose_people_name));
		}
		assertEquals("[C陈奶奶, L李妈妈, W王妈妈, Z张爸爸]", names.toString());
		// 李妈妈 is on the list already, so only 王妈妈 is added
		friends.getChildAt(1).findViewById(R.id.choose_people_check).performClick();
		// Index 2 in the sorted list is the friend who is not yet on the manager's list.
		friends.getChildAt(2).findViewById(R.id.choose_people_check).performClick();
		// Confirming with something picked finishes the picker at once.
		add.get().findViewById(R.id.button_sure).performClick();
		assertTrue(add.get().isFinishing());
		// The picker is torn down before the manager resumes, the same order as pressing back.
		add.pause().stop().destroy();
		manager.resume();
		// The list grows from its two seeded rows to three, and the new parent is appended at
		// index 2.
		StandIn.idleUntil(() -> list.getChildCount() == 3);
		assertEquals("王妈妈", rowText(list, 2, R.id.textview_parents_name));

		manager.get().findViewById(R.id.give_power_button).performClick();
		// The save only runs after the positive button of the confirmation dialog is pressed.
		confirm();
		// Saving is asynchronous, and the manager finishes once the server has accepted the
		// change.
		StandIn.idleUntil(() -> manager.get().isFinishing());
		assertEquals("权限修改成功!", ShadowToast.getTextOfLatestToast());
		// The flags read in the order news, activity, notice, task; the earlier toggles leave both
		// seeded parents with the news power only.
		assertEquals("1,0,0,0", flags("p1"));
		assertEquals("1,0,0,0", flags("p2"));
		// The newly added parent is stored with all four powers granted.
		assertEquals("1,1,1,1", flags("p4"));
		// The stored row keeps the nickname that was picked in the picker.
		assertEquals("王妈妈", server.find("classAuthorize", "parentUserId", "p4").getString("nickName"));
		manager.pause().stop().destroy();

		// A new visit shows the saved rows once.
		ActivityController<ClassCircleGivePowerManagerListActivity> again = openManager();
		DataListView list2 = (DataListView) again.get().findViewById(R.id.dataListView_give_power_manager);
		// The count comes from the data list, not from child views, so three here means reopening
		// did not duplicate the saved rows.
		assertEquals(3, list2.getDataList().getItemsCount());
	}

	@Test
	public void unchangedListAndEmptyPickAreRefusedAndFriendsSortByPinyin() throws Exception {
		ActivityController<ClassCircleGivePowerManagerListActivity> manager = openManager();
		// Saving with nothing toggled or added shows an alert instead of the confirmation dialog.
		manager.get().findViewById(R.id.give_power_button).performClick();
		assertEquals("您没有做任何修改！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The table still has its two rows, so nothing was written.
		assertEquals(2, server.table("classAuthorize").size());

		// A Latin name and a name that starts with a digit are added, so the test can check that
		// they sort under A and under a trailing # group.
		server.table("classFriends").add(new JSONObject().put("classId", "c1").put("friendUserId", "p6").put("nickName", "Amy"));
		server.table("classFriends").add(new JSONObject().put("classId", "c1").put("friendUserId", "p7").put("nickName", "1号家长"));
		manager.get().findViewById(R.id.top_title_right_button).performClick();
		ClassCircleAddPowerPeopleActivity add = Robolectric.buildActivity(ClassCircleAddPowerPeopleActivity.class,
				shadowOf(manager.get()).getNextStartedActivity()).setup().get();
		final DataListView friends = (DataListView) add.findViewById(R.id.add_group_user_list_view);
		// This waits on data items instead of child views, because six rows may not all be laid
		// out.
		StandIn.idleUntil(() -> friends.getDataList().getItemsCount() == 6);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			DataItem row = friends.getDataItem(i);
			// The letter is read from the row data under PinYinSortDataLoader.LETTER_KEY, not from
			// a view.
			rows.append(row.getString(PinYinSortDataLoader.LETTER_KEY)).append(row.getString("nickName")).append(' ');
		}
		assertEquals("AAmy C陈奶奶 L李妈妈 W王妈妈 Z张爸爸 #1号家长 ", rows.toString());

		// touching W on the side bar selects the first row under W
		View bar = add.findViewById(R.id.list_sidebar);
		// The test treats the bar as 27 equal bands, the 26 letters and then #. A y of 22.5/27 of
		// the height is the middle of band index 22, and counting from A at 0 that band is W.
		float y = bar.getHeight() * 22.5f / 27;
		// The down and up events form one tap at x = 5 on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// The main looper is drained so that any selection posted by the bar takes effect before
		// the check.
		ShadowLooper.idleMainLooper();
		// In the order A, C, L, W the first W row is at position 3.
		assertEquals(3, friends.getSelectedItemPosition());

		// a friend ticked and unticked again leaves nothing to add
		View box = friends.getChildAt(1).findViewById(R.id.choose_people_check);
		// Ticking and then unticking the same box must leave the picked set empty.
		box.performClick();
		box.performClick();
		add.findViewById(R.id.button_sure).performClick();
		// With nothing picked, confirming shows an alert and the picker stays open.
		assertEquals("请选择给予权限的家长!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(add.isFinishing());
		// dataResult is static on the manager, so the picker's refusal can be checked there: it
		// still holds only the two seeded rows.
		assertEquals(2, ClassCircleGivePowerManagerListActivity.dataResult.getItemsCount());
	}

	@Test
	public void aRecycledRowShowsAndTogglesItsOwnPowers() throws Exception {
		// every power granted on the first rows, none (0 or empty) on the last ones
		for (int i = 0; i < 16; i++) {
			// Rows x0 to x9 get "1". After that, even i gets "0" and odd i gets "", so x10 is "0",
			// x11 is "", and so on up to x15 "".
			String flag = i < 10 ? "1" : i % 2 == 0 ? "0" : "";
			// These 16 rows follow the two seeded ones, giving list positions 0 to 17, where
			// position 17 is x15 with empty flags.
			server.table("classAuthorize").add(new JSONObject().put("classId", "c1").put("parentUserId", "x" + i)
					.put("nickName", "家长" + i).put("newsFlag", flag).put("activityFlag", flag).put("noticeFlag", flag)
					.put("taskFlag", flag));
		}
		ActivityController<ClassCircleGivePowerManagerListActivity> manager = openManager();
		final DataListView list = (DataListView) manager.get().findViewById(R.id.dataListView_give_power_manager);
		// a jump fills the list with new rows; the second one takes the rows left by the first
		list.setSelection(9);
		ShadowLooper.idleMainLooper();
		list.setSelection(17);
		ShadowLooper.idleMainLooper();
		int first = list.getFirstVisiblePosition();
		// From position 12 (x10) on, every row has flag "0" or "", so each visible cell must show
		// the normal, ungranted icons.
		assertTrue(first >= 12);
		for (int row = first; row < 18; row++) {
			View cell = list.getChildAt(row - first);
			assertEquals(R.drawable.classring_news_empowermanage_icon_normal, icon(cell, R.id.imageView_news));
			assertEquals(R.drawable.classring_assignmnet_empowermanage_icon_normal, icon(cell, R.id.imageView_task));
		}
		// an empty flag is not granted: the first tap grants it
		list.getChildAt(17 - first).findViewById(R.id.linearlayout_news).performClick();
		// A tap turns an empty flag into "1" in one step, the same result as a tap on "0".
		assertEquals("1", list.getDataItem(17).getString("newsFlag"));
	}

	@Test
	public void uncheckingOneOfTwoFriendsOfTheSameNameKeepsTheOthersNames() throws Exception {
		// A second friend, p6, shares a nickname with p4, so matching by name would mix the two
		// up.
		server.table("classFriends").add(new JSONObject().put("classId", "c1").put("friendUserId", "p6").put("nickName", "王妈妈"));
		ActivityController<ClassCircleGivePowerManagerListActivity> manager = openManager();
		manager.get().findViewById(R.id.top_title_right_button).performClick();
		manager.pause();
		ClassCircleAddPowerPeopleActivity add = Robolectric.buildActivity(ClassCircleAddPowerPeopleActivity.class,
				shadowOf(manager.get()).getNextStartedActivity()).setup().get();
		final DataListView friends = (DataListView) add.findViewById(R.id.add_group_user_list_view);
		// Boxes are clicked on child views found by data index, so the test waits until data and
		// laid-out rows both number five and their positions line up.
		StandIn.idleUntil(() -> friends.getDataList().getItemsCount() == 5 && friends.getChildCount() == 5);
		// p4 and p3 are ticked, and p6 is ticked and then unticked. Each id is found by scanning
		// all five rows for its friendUserId.
		for (String id : new String[]{"p4", "p3", "p6", "p6"}) {
			for (int i = 0; i < 5; i++) {
				if (friends.getDataItem(i).getString("friendUserId").equals(id)) {
					friends.getChildAt(i).findViewById(R.id.choose_people_check).performClick();
				}
			}
		}
		add.findViewById(R.id.button_sure).performClick();
		// The manager resumes while the picker is still alive, and the added rows still show.
		manager.resume();
		DataListView list = (DataListView) manager.get().findViewById(R.id.dataListView_give_power_manager);
		StringBuilder added = new StringBuilder();
		// Reading starts at index 2 to skip the two seeded parents. The expected output keeps the
		// tick order and gives p4 its own name after p6, with the same name, was unticked.
		for (int i = 2; i < list.getDataList().getItemsCount(); i++) {
			DataItem row = list.getDataItem(i);
			added.append(row.getString("parentUserId")).append(row.getString("nickName")).append(' ');
		}
		assertEquals("p4王妈妈 p3陈奶奶 ", added.toString());
	}

	private static int icon(View cell, int id) {
		// Returns the drawable resource the ImageView's current drawable was created from, which
		// lets the tests tell normal icons from others.
		return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private ActivityController<ClassCircleGivePowerManagerListActivity> openManager() throws Exception {
		// The launcher is called on host. The intent it started is replayed into a full setup
		// (create, start, resume), and the method waits until the list has rows.
		ClassCircleGivePowerManagerListActivity.showClassCircleGivePowerManagerListActivity(host, "c1");
		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityController<ClassCircleGivePowerManagerListActivity> c = Robolectric.buildActivity(
				ClassCircleGivePowerManagerListActivity.class, intent).setup();
		final DataListView list = (DataListView) c.get().findViewById(R.id.dataListView_give_power_manager);
		StandIn.idleUntil(() -> list.getChildCount() > 0);
		return c;
	}

	static String rowText(DataListView list, int row, int id) {
		// Reads the TextView in a laid-out child view, so row must be a visible child index and
		// not a data position.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static String header(Activity a) {
		// Joins five TextViews that together make up the message shown after a power is toggled.
		StringBuilder s = new StringBuilder();
		for (int id : new int[]{R.id.textview_title_mm, R.id.textview_give, R.id.textview_power_style,
				R.id.textview_release, R.id.textview_power}) {
			s.append(((TextView) a.findViewById(id)).getText());
		}
		return s.toString();
	}

	private static void confirm() {
		// Clicks the positive button of the latest AlertDialog, so a dialog must already be
		// showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String flags(String parent) throws Exception {
		// Finds the stored row for the parent and joins its flags as news,activity,notice,task
		// with commas.
		JSONObject r = server.find("classAuthorize", "parentUserId", parent);
		return r.getString("newsFlag") + "," + r.getString("activityFlag") + "," + r.getString("noticeFlag")
				+ "," + r.getString("taskFlag");
	}
}
