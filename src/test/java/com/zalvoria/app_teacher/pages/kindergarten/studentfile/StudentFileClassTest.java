/*
 * Checks the head teacher's class screens against the StandIn server: the class list with its
 * flags, a class's detail with teachers and children, and the detail's edit bar. openList and
 * openDetail start each screen from a bare host activity and wait for its first load. tap, edit,
 * button, names and text are small drivers that click a cell, open the edit bar, answer the latest
 * dialog and read the texts shown. Tests that open a second screen from the detail pause its
 * controller first and resume it once that screen has finished. Each test starts a fresh server
 * and stops it afterward.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.log.LogStudentListActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.TableMoneyActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.HeadTeacherMornCheckHomeActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.classcircle.ClassCircleHomeActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepOneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentFileClassTest {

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
	public void classesWithCountsOpenWhatTheFlagsSay() throws Exception {
		StudentFileClassListActivity list = openList(false, false, false, false);
		DataGridView grid = (DataGridView) list.findViewById(R.id.student_file_class_list_gridview);
		// text concatenates the title and the count, so each cell reads as name followed by its
		// head count.
		assertEquals("大一班( 2人 )|中二班( 1人 )", text(grid.getChildAt(0), R.id.item_title, R.id.item_count)
				+ "|" + text(grid.getChildAt(1), R.id.item_title, R.id.item_count));
		// With every flag false, a tap opens the class file and passes classId, className and
		// schoolId.
		Intent file = tap(list, 1);
		assertEquals(StudentFileClassDetailActivity.class.getName(), file.getComponent().getClassName());
		assertEquals("c2 中二班 s1", file.getStringExtra("classId") + " " + file.getStringExtra("className") + " " + file.getStringExtra("schoolId"));

		// Each single flag sends the tap to a different screen.
		assertEquals(LogStudentListActivity.class.getName(), tap(openList(false, true, false, false), 0).getComponent().getClassName());
		assertEquals(HeadTeacherMornCheckHomeActivity.class.getName(), tap(openList(false, false, true, false), 0).getComponent().getClassName());
		assertEquals(TableMoneyActivity.class.getName(), tap(openList(false, false, false, true), 0).getComponent().getClassName());
		// the time table wins over the other flags; its page is the class's latest week from the server
		Intent plan = tap(openList(true, true, true, true), 0);
		assertEquals(ShowWebPageActivity.class.getName(), plan.getComponent().getClassName());
		String page = fetch(plan.getStringExtra("url"));
		assertTrue(page, page.contains("大一班 2024-03-04 教学计划") && page.contains("手工：折纸风筝") && !page.contains("开学第一课"));

		// The shorter show call with true makes a tap open the class circle instead.
		StudentFileClassListActivity.showStudentFileClassListActivity(host, "s1", true);
		StudentFileClassListActivity circle = open(StudentFileClassListActivity.class, shadowOf(host).getNextStartedActivity());
		Intent classCircle = tap(circle, 1);
		assertEquals(ClassCircleHomeActivity.class.getName(), classCircle.getComponent().getClassName());
	}

	@Test
	public void classFileShowsTeachersAndChildrenAndReloadsAfterAChildsSave() throws Exception {
		ActivityController<StudentFileClassDetailActivity> detail = openDetail("c1", "大一班");
		StudentFileClassDetailActivity page = detail.get();
		assertEquals("大一班(大班)", text(page.findViewById(R.id.top_title_view), R.id.top_title_text));
		DataListView teachers = (DataListView) page.findViewById(R.id.student_file_class_detail_listview);
		// Teachers are read as role followed by name; the childcare teacher is the second row.
		assertEquals("班主任王老师|保育员赵阿姨", text(teachers.getChildAt(0), R.id.item_role_name, R.id.item_real_name)
				+ "|" + text(teachers.getChildAt(1), R.id.item_role_name, R.id.item_real_name));
		// The edit bar stays hidden until the title button is tapped.
		assertEquals(View.GONE, page.findViewById(R.id.class_detail_edit_bar).getVisibility());

		// Tapping a teacher dials that teacher's phone, here the childcare worker's number.
		teachers.getChildAt(1).findViewById(R.id.tearcher_item_layout).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13800000003", dial.getAction() + " " + dial.getData());

		DataGridView children = (DataGridView) page.findViewById(R.id.student_file_class_detail_gridview);
		children.getChildAt(1).findViewById(R.id.student_item_layout).performClick();
		// The child's screen is started for a result, so the detail can learn of the save.
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("ch2", open.getStringExtra("studentId"));
		ActivityController<StudentDetailStepOneActivity> step = Robolectric.buildActivity(StudentDetailStepOneActivity.class, open);
		// Pausing the detail before setting up the child's screen mirrors that screen covering it.
		detail.pause();
		step.setup();
		// Gives the child's screen a caller, as startActivityForResult would on a device.
		shadowOf(step.get()).setCallingActivity(new ComponentName(page, StudentFileClassDetailActivity.class));
		final DataListView form = (DataListView) step.get().findViewById(R.id.student_detail_step_one_listview);
		// The form has six rows, the first being the child's name.
		StandIn.idleUntil(() -> form.getChildCount() == 6);
		((EditText) form.getChildAt(0).findViewById(R.id.form_cell_input)).setText("李小虹");
		step.get().findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(step.get()::isFinishing);
		// The result goes back under the request intent, then the resumed detail shows the saved
		// name.
		shadowOf(page).receiveResult(open, shadowOf(step.get()).getResultCode(), shadowOf(step.get()).getResultIntent());
		detail.resume();
		StandIn.idleUntil(() -> "李小虹".equals(text(children.getChildAt(1), R.id.item_title)));
	}

	@Test
	public void editBarRemovesAndTransfersTheTickedMembers() throws Exception {
		StudentFileClassDetailActivity page = openDetail("c1", "大一班").get();
		final DataGridView children = (DataGridView) page.findViewById(R.id.student_file_class_detail_gridview);
		// Before edit mode nothing is ticked, so removing only toasts 没有选择移除对象.
		page.findViewById(R.id.student_file_class_delete).performClick();
		assertEquals("没有选择移除对象", ShadowToast.getTextOfLatestToast());

		edit(page);
		children.getChildAt(0).findViewById(R.id.student_item_layout).performClick();
		page.findViewById(R.id.student_file_class_delete).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		StandIn.idleUntil(() -> "李小红".equals(names(children)));
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		// The removed child's record stays, with its classId emptied.
		assertEquals("", server.find("children", "id", "ch1").getString("classId"));
		assertEquals(View.GONE, page.findViewById(R.id.class_detail_edit_bar).getVisibility());

		// a second round sends only what is ticked now: 李小红 and the childcare teacher move to 中二班
		edit(page);
		DataListView teachers = (DataListView) page.findViewById(R.id.student_file_class_detail_listview);
		children.getChildAt(0).findViewById(R.id.student_item_layout).performClick();
		teachers.getChildAt(1).findViewById(R.id.tearcher_item_layout).performClick();
		page.findViewById(R.id.student_file_class_change).performClick();
		// The page creates the popup itself and keeps it in the private field mPopupWindow, so it
		// is read by reflection.
		ChooseClassPopupWindow popup = ReflectionHelpers.getField(page, "mPopupWindow");
		final DataListView classes = (DataListView) popup.getContentView().findViewById(R.id.choose_class_listview);
		StandIn.idleUntil(() -> classes.getDataList().getItemsCount() == 2);
		// Picking class c2 brings up a confirm dialog, answered with the positive button.
		classes.performItemClick(null, 1, 1);
		button(DialogInterface.BUTTON_POSITIVE);
		// c1 then has no children left, so the grid shows only its 暂无数据 cell.
		StandIn.idleUntil(() -> "暂无数据".equals(text(children.getChildAt(0), R.id.common_list_cell_text)));
		// Both ticked members moved: the child ch2 and the childcare teacher u3.
		assertEquals("c2|c2", server.find("children", "id", "ch2").getString("classId") + "|"
				+ server.find("users", "userId", "u3").getString("classId"));
	}

	@Test
	public void editBarAddsAChildAndUpgradesTheClass() throws Exception {
		ActivityController<StudentFileClassDetailActivity> detail = openDetail("c2", "中二班");
		StudentFileClassDetailActivity page = detail.get();
		edit(page);
		page.findViewById(R.id.student_file_class_add).performClick();
		Intent addIntent = shadowOf(page).getNextStartedActivity();
		detail.pause();
		AddStudentActivity add = open(AddStudentActivity.class, addIntent);
		assertEquals("中二班", text(add.findViewById(R.id.top_title_view), R.id.top_title_text));
		final DataListView form = (DataListView) add.findViewById(R.id.student_file_add_student_listview);
		// The add form has three rows: name first, then the keeper's phone.
		StandIn.idleUntil(() -> form.getChildCount() == 3);
		// the form asks for nothing; the server refuses a child without a name
		add.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(() -> "请填写学生姓名".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		((EditText) form.getChildAt(0).findViewById(R.id.form_cell_input)).setText("孙小美");
		((EditText) form.getChildAt(1).findViewById(R.id.form_cell_input)).setText("13900000011");
		add.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(add::isFinishing);
		// The new child is stored in c2 with the keeper's phone that was entered.
		assertEquals("c2|13900000011", server.find("children", "childName", "孙小美").getString("classId") + "|"
				+ server.find("children", "childName", "孙小美").getString("keeperMobile"));
		detail.resume();
		final DataGridView children = (DataGridView) page.findViewById(R.id.student_file_class_detail_gridview);
		// After resuming, the grid lists the class's existing child and then the new one.
		StandIn.idleUntil(() -> "赵小刚 孙小美".equals(names(children)));

		edit(page);
		page.findViewById(R.id.student_file_class_upgrade).performClick();
		StandIn.idleUntil(() -> "升级成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("中二班(大班)", text(page.findViewById(R.id.top_title_view), R.id.top_title_text));
		assertEquals("大班", server.find("classGrades", "classId", "c2").getString("grade"));
		// The edit bar has to be opened again before the second upgrade; 大班 is then refused as
		// already the highest grade.
		edit(page);
		page.findViewById(R.id.student_file_class_upgrade).performClick();
		StandIn.idleUntil(() -> "已是最高年级".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Takes timeTable first but passes growthLog first to the show call; callers must keep
	 * openList's order.
	 */
	private StudentFileClassListActivity openList(boolean timeTable, boolean growthLog, boolean morningCheck, boolean tableMoney) throws Exception {
		StudentFileClassListActivity.showStudentFileClassListActivity(host, "s1", growthLog, timeTable, morningCheck, tableMoney);
		return open(StudentFileClassListActivity.class, shadowOf(host).getNextStartedActivity());
	}

	private ActivityController<StudentFileClassDetailActivity> openDetail(String classId, String name) throws Exception {
		StudentFileClassDetailActivity.showStudentFileClassDetailActivity(host, "s1", classId, name);
		ActivityController<StudentFileClassDetailActivity> detail = Robolectric.buildActivity(
				StudentFileClassDetailActivity.class, shadowOf(host).getNextStartedActivity());
		// The screen posts its teachers to a view from the loader's thread; the server (whose
		// answers hold its lock) answers once the screen is on its window, as on a device.
		synchronized (server) {
			detail.setup();
		}
		final DataListView teachers = (DataListView) detail.get().findViewById(R.id.student_file_class_detail_listview);
		StandIn.idleUntil(() -> teachers.getChildCount() > 0);
		return detail;
	}

	/**
	 * For the class list it also waits until both class cells are laid out, since tests read the
	 * grid's children directly.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T page = Robolectric.buildActivity(type, intent).setup().get();
		if (page instanceof StudentFileClassListActivity) {
			final DataGridView grid = (DataGridView) page.findViewById(R.id.student_file_class_list_gridview);
			StandIn.idleUntil(() -> grid.getChildCount() == 2);
		}
		return page;
	}

	/**
	 * Clicks with the cell's own view and returns the intent that the click started, or null if it
	 * started none.
	 */
	private static Intent tap(StudentFileClassListActivity list, int position) {
		DataGridView grid = (DataGridView) list.findViewById(R.id.student_file_class_list_gridview);
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Taps 编辑 and waits for the edit bar. */
	private static void edit(final StudentFileClassDetailActivity page) throws Exception {
		page.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(() -> page.findViewById(R.id.class_detail_edit_bar).getVisibility() == View.VISIBLE);
	}

	private static void button(int which) {
		// Uses the latest AlertDialog shown; with none, the button lookup throws.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
	}

	private static String fetch(String url) throws Exception {
		// The "\\A" delimiter makes the Scanner return the whole body as one token; an empty body
		// throws NoSuchElementException.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.next();
		}
	}

	/** The names that the grid of children shows. */
	private static String names(DataGridView grid) {
		StringBuilder names = new StringBuilder();
		// Only laid-out cells are read, and a cell without item_title, such as the 暂无数据 cell, is
		// skipped; names are joined with single spaces, e.g. "赵小刚 孙小美".
		for (int i = 0; i < grid.getChildCount(); i++) {
			View title = grid.getChildAt(i).findViewById(R.id.item_title);
			if (title != null) {
				names.append(names.length() > 0 ? " " : "").append(((TextView) title).getText());
			}
		}
		return names.toString();
	}

	/**
	 * Appends each id's text with no separator, and a missing view or null parent adds nothing, so
	 * "大一班" and "( 2人 )" give "大一班( 2人 )".
	 */
	private static String text(View parent, int... ids) {
		StringBuilder all = new StringBuilder();
		for (int id : ids) {
			View view = parent == null ? null : parent.findViewById(id);
			all.append(view == null ? "" : ((TextView) view).getText());
		}
		return all.toString();
	}
}
