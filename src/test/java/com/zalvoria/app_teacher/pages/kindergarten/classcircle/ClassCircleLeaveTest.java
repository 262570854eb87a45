/*
 * Drives the leave-note list of a head teacher's class against the server from StandIn.start:
 * paging, replying with the 知道了 button, a failed reply, and a reply whose cell has been reused.
 * Each test opens the screen from a plain host activity and waits with idleUntil for loads and
 * replies. Rows are reached through know, which only sees rows that are on screen.
 */
package com.zalvoria.app_teacher.pages.kindergarten.classcircle;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassCircleLeaveTest {

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void pagesTheClassNotesAndRepliesToOne() throws Exception {
		// Twenty extra notes for the same school and class, all at status 1, so the list holds
		// more than the first load returns.
		for (int i = 0; i < 20; i++) {
			server.table("leaves").add(new JSONObject().put("id", "x" + i).put("schoolId", "s1").put("classId", "c1")
					.put("childName", "孩子" + i).put("status", "1"));
		}
		ClassCircleAskForLeaveManageListActivity.showClassAskForLeaveManageActivity(host);
		Activity screen = Robolectric.buildActivity(ClassCircleAskForLeaveManageListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		final DataListView list = (DataListView) screen.findViewById(R.id.ask_for_leave_datalist);
		// The first load stops at 20 rows.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 20);
		// One more idle so the rows are bound before their texts are read.
		ShadowLooper.idleMainLooper();
		assertEquals("张小明", ClassCirclePowerTest.rowText(list, 0, R.id.ask_for_leave_name));
		assertEquals("2024-03-04--2024-03-05", ClassCirclePowerTest.rowText(list, 0, R.id.ask_for_leave_time));
		// Row 2 is expected to show the text for a note without fixed dates.
		assertEquals("请假时间不定!", ClassCirclePowerTest.rowText(list, 2, R.id.ask_for_leave_time));
		assertEquals("已回复", know(list, 1).getText().toString());
		// A replied note shows 已回复 with its button disabled.
		assertFalse(know(list, 1).isEnabled());

		final Button button = know(list, 0);
		assertEquals("知道了", button.getText().toString());
		button.performClick();
		// Tapping sends the reply; the button changes only after the answer, and the server record
		// lv1 moves to status 2.
		StandIn.idleUntil(() -> "已回复".equals(button.getText().toString()));
		assertFalse(button.isEnabled());
		assertEquals("2", server.find("leaves", "id", "lv1").getString("status"));

		// the next page comes at the end of the list (the other class's notes are not in it),
		// and the replied row stays replied when it is shown again
		list.setSelection(19);
		// Scrolling to the last loaded row asks for the next page, 22 rows in all.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 22);
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertEquals("已回复", know(list, 0).getText().toString());
		// Row 21 is one of the notes added above.
		assertTrue(list.getDataItem(21).getString("id").startsWith("x"));
	}

	@Test
	public void aFailedReplyKeepsTheButton() throws Exception {
		ClassCircleAskForLeaveManageListActivity.showClassAskForLeaveManageActivity(host);
		Activity screen = Robolectric.buildActivity(ClassCircleAskForLeaveManageListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		final DataListView list = (DataListView) screen.findViewById(R.id.ask_for_leave_datalist);
		// Waits until the two rows this test starts with are on screen.
		StandIn.idleUntil(() -> list.getChildCount() == 2);
		// Removing lv1 from the server makes the reply for row 0 fail.
		server.table("leaves").remove(server.find("leaves", "id", "lv1"));
		know(list, 0).performClick();
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("回复失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("知道了", know(list, 0).getText().toString());
		// After the failure the button keeps its text and stays enabled, so it can be tapped
		// again.
		assertTrue(know(list, 0).isEnabled());
	}

	@Test
	public void aReplyMarksTheTappedNoteWhenItsCellShowsAnotherByThen() throws Exception {
		server.table("leaves").add(new JSONObject().put("id", "x0").put("schoolId", "s1").put("classId", "c1")
				.put("childName", "孩子0").put("status", "1"));
		ClassCircleAskForLeaveManageListActivity.showClassAskForLeaveManageActivity(host);
		Activity screen = Robolectric.buildActivity(ClassCircleAskForLeaveManageListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		final DataListView list = (DataListView) screen.findViewById(R.id.ask_for_leave_datalist);
		// Three notes, and all three rows must be on screen before the cell is taken.
		StandIn.idleUntil(() -> list.getDataList().getItemsCount() == 3 && list.getChildCount() >= 3);
		View cell = list.getChildAt(0);
		know(list, 0).performClick();
		// the cell shows the third note before the reply's answer comes
		list.getAdapter().getView(2, cell, list);
		// Rebinding the row 0 cell to row 2 acts out list recycling; the reply must still mark
		// note 0, leave note 2 at status 1, and leave alone the cell that now shows note 2.
		StandIn.idleUntil(() -> "2".equals(list.getDataItem(0).getString("status")));
		assertEquals("2", server.find("leaves", "id", "lv1").getString("status"));
		assertEquals("1", list.getDataItem(2).getString("status"));
		assertEquals("知道了", ((Button) cell.findViewById(R.id.ask_for_leave_know)).getText().toString());
	}

	private static Button know(DataListView list, int row) {
		// A ListView holds children only for visible rows, so the row index is shifted by the
		// first visible position; the row must be on screen.
		return (Button) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.ask_for_leave_know);
	}
}
