/*
 * Tests the course tab inside CourseHomeHost together with the control panel each course row
 * opens. setUp shows the tab and waits for its two courses. A test then taps a row, starts the
 * panel from the recorded intent and drives its name popup, its status item and its grid. Grid
 * positions map to fixed actions: 0 detail, 1 edit form, 2 stop or open, 3 copy, 4 chat, 5 orders,
 * and 6 to 8 the three personnel lists. Results are checked on screen and in the server's tables,
 * and the tab is resumed to see whether it reloads.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.message.ChatAvtivity;
import com.zalvoria.app_teacher.pages.organ.course.courseform.CourseFormActivity;
import com.zalvoria.app_teacher.pages.organ.course.order.CourseOrdersActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.CoursePersonnelListActivity;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.view.TopTitleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.course.CourseKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course tab's list and each course's control panel with its copy screen. */
@RunWith(RobolectricTestRunner.class)
public class CourseManageTest {

	/**
	 * Fresh for each test; tests change its course records directly to set up cases.
	 */
	private StandInServer server;
	/**
	 * The controller is kept, not only the activity, so tests can pause and resume the tab.
	 */
	private ActivityController<CourseHomeHost> home;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		home = Robolectric.buildActivity(CourseHomeHost.class).setup();
		// Row 0 is course co1 and row 1 is co2.
		rows(home.get(), R.id.list_view, 2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The view last shown over the screen (a popup window). */
	public static View popup() {
		// The popup belongs to no activity's view tree, so it is taken from the window manager's
		// added views, the latest being last.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return views.get(views.size() - 1);
	}

	/** The title of the list's row, or "" while the row is not a course (the list is loading). */
	static String courseTitle(Activity home, int position) {
		// Used inside waits: while the list reloads a row may be missing or hold another layout,
		// and then the title comes back empty, so the wait goes on instead of failing.
		View row = row(home, R.id.list_view, position);
		TextView title = row == null ? null : (TextView) row.findViewById(R.id.item_course_title);
		return title == null ? "" : title.getText().toString();
	}

	private static int color(int id) {
		// Resolves the resource to a color value so it can be compared with getCurrentTextColor.
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private CourseControlPanelActivity openPanel(int row) {
		// The tap records the panel's intent on the tab's activity, and next then starts it.
		tap(home.get(), R.id.list_view, row);
		return next(home.get(), CourseControlPanelActivity.class);
	}

	/**
	 * Clicks the grid with no view, passing the position as both position and id.
	 */
	private static void tapGrid(CourseControlPanelActivity panel, int position) {
		((DataGridView) panel.findViewById(R.id.course_manage_gridview)).performItemClick(null, position, position);
	}

	private static String gridTitle(CourseControlPanelActivity panel, int position) {
		// Reads the title from the grid's data rather than its views.
		return ((DataGridView) panel.findViewById(R.id.course_manage_gridview)).getDataItem(position).getString("title");
	}

	@Test
	public void listShowsTheCoursesByStatusAndOpensTheAddForm() {
		View running = row(home.get(), R.id.list_view, 0);
		assertEquals("少儿美术|招生时间：常年|2024-01-10|投放中", text(running, R.id.item_course_title) + "|"
				+ text(running, R.id.item_course_enroll_time) + "|" + text(running, R.id.item_course_creat_time)
				+ "|" + text(running, R.id.item_course_status));
		// Row 0's status text is green and row 1's dark red.
		assertEquals(color(R.color.common_text_status_green),
				((TextView) running.findViewById(R.id.item_course_status)).getCurrentTextColor());
		View stopped = row(home.get(), R.id.list_view, 1);
		assertEquals("招生时间：2024/02/01 - 2024/02/28|已暂停", text(stopped, R.id.item_course_enroll_time) + "|"
				+ text(stopped, R.id.item_course_status));
		assertEquals(color(R.color.dark_red), ((TextView) stopped.findViewById(R.id.item_course_status)).getCurrentTextColor());

		home.get().findViewById(R.id.top_title_right_image).performClick();
		Intent add = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(CourseFormActivity.class.getName(), add.getComponent().getClassName());
		// The add button opens the course form with an empty course id.
		assertEquals("", add.getStringExtra("courseId"));
	}

	@Test
	public void listReloadsOnResumeOnlyWhenAnotherPageAsks() throws Exception {
		// The title changes only on the server; a plain pause and resume keeps the old title, and
		// only after setRefreshPage does resuming reload and show the new one.
		server.find("courses", "id", "co1").put("title", "少儿水彩");
		home.pause().resume();
		assertEquals("少儿美术", text(row(home.get(), R.id.list_view, 0), R.id.item_course_title));
		home.pause();
		CourseHomeFragment.setRefreshPage();
		home.resume();
		StandIn.idleUntil(() -> courseTitle(home.get(), 0).equals("少儿水彩"));
	}

	@Test
	public void panelRenamesTheCourseThroughThePopup() throws Exception {
		CourseControlPanelActivity panel = openPanel(0);
		assertEquals("少儿美术|投放中", text(panel.getWindow().getDecorView(), R.id.item_name) + "|"
				+ text(panel.getWindow().getDecorView(), R.id.course_status));
		// Tapping the name opens a popup with an input and an OK button.
		panel.findViewById(R.id.item_name).performClick();
		View popup = popup();
		((EditText) popup.findViewById(R.id.dialog_input)).setText("少儿创意美术");
		popup.findViewById(R.id.dialog_ok).performClick();
		// The panel label changes only once the rename has gone through.
		StandIn.idleUntil(() -> text(panel.getWindow().getDecorView(), R.id.item_name).equals("少儿创意美术"));
		assertEquals("少儿创意美术", server.find("courses", "id", "co1").optString("title"));

		// A plain resume does not reload (see the test above), so the new title here shows that
		// the rename made the tab reload on resume.
		home.pause().resume();
		StandIn.idleUntil(() -> courseTitle(home.get(), 0).equals("少儿创意美术"));
	}

	@Test
	public void panelRefusesAnEmptyNameThroughTheServer() throws Exception {
		CourseControlPanelActivity panel = openPanel(0);
		panel.findViewById(R.id.item_name).performClick();
		((EditText) popup().findViewById(R.id.dialog_input)).setText(" ");
		popup().findViewById(R.id.dialog_ok).performClick();
		// The refusal comes back as a toast and the label keeps the old name.
		StandIn.idleUntil(() -> "课程名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("少儿美术", text(panel.getWindow().getDecorView(), R.id.item_name));
	}

	@Test
	public void panelStopsAndOpensTheCourse() throws Exception {
		CourseControlPanelActivity panel = openPanel(0);
		TextView status = (TextView) panel.findViewById(R.id.course_status);
		// Worked case: one tap on item 2 stores status 3, changes the label and turns it dark red,
		// and flips the item's title; a second tap stores 2 again with its own toast.
		assertEquals("暂停", gridTitle(panel, 2));
		tapGrid(panel, 2);
		StandIn.idleUntil(() -> status.getText().toString().equals("已暂停"));
		assertEquals(3, server.find("courses", "id", "co1").optInt("status"));
		assertEquals(color(R.color.dark_red), status.getCurrentTextColor());
		assertEquals("开启", gridTitle(panel, 2));
		tapGrid(panel, 2);
		StandIn.idleUntil(() -> status.getText().toString().equals("投放中"));
		assertEquals(2, server.find("courses", "id", "co1").optInt("status"));
		assertEquals("课程已开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverTakesOnlyTheStatusChangeThatFitsTheCourse() throws Exception {
		CourseControlPanelActivity panel = openPanel(0);
		// The server's status is set to 3 behind the panel, which still offers the stop action;
		// the server refuses it with a toast and the label stays as it was.
		server.find("courses", "id", "co1").put("status", 3);
		tapGrid(panel, 2);
		StandIn.idleUntil(() -> "课程状态不对".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("投放中", ((TextView) panel.findViewById(R.id.course_status)).getText().toString());
	}

	@Test
	public void panelCopiesTheCourseUnderANewNameAndCloses() throws Exception {
		CourseControlPanelActivity panel = openPanel(0);
		tapGrid(panel, 3);
		CopyCourseActivity copy = next(panel, CopyCourseActivity.class);
		TopTitleView title = (TopTitleView) copy.findViewById(R.id.top_title_view);
		// Counted first so the copy is found as the record appended at that index.
		int before = server.table("courses").size();
		((EditText) copy.findViewById(R.id.course_copy_name)).setText("  ");
		title.getRightButton().performClick();
		// The blank name is refused with a toast checked straight after the click, with no wait,
		// and the copy screen stays open.
		assertEquals("课程名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!copy.isFinishing());

		((EditText) copy.findViewById(R.id.course_copy_name)).setText("少儿美术（暑期班）");
		title.getRightButton().performClick();
		StandIn.idleUntil(copy::isFinishing);
		JSONObject made = server.table("courses").get(before);
		// The copy gets the new title, status 3 and a branch name, plus exactly one image record
		// of its own.
		assertEquals("少儿美术（暑期班）|3|阳光艺术中心", made.optString("title") + "|" + made.optInt("status") + "|"
				+ made.optString("branchName"));
		assertEquals(1, server.table("courseImages").stream().filter(p -> p.optString("courseId").equals(made.optString("id"))).count());
		// Returning the copy screen's result closes the panel.
		answer(panel, copy);
		assertTrue(panel.isFinishing());

		// Resuming shows the copy as a third row, after the two courses.
		home.pause().resume();
		rows(home.get(), R.id.list_view, 3);
		assertEquals("少儿美术（暑期班）", text(row(home.get(), R.id.list_view, 2), R.id.item_course_title));
	}

	@Test
	public void panelGridOpensTheCoursesScreens() {
		// Row 1 is course co2, and its panel shows the other status label and item title.
		CourseControlPanelActivity panel = openPanel(1);
		assertEquals("已暂停|开启", ((TextView) panel.findViewById(R.id.course_status)).getText() + "|" + gridTitle(panel, 2));
		tapGrid(panel, 0);
		// The detail screen takes its id under the lowercase courseid key; the others use
		// courseId.
		assertEquals("co2", next(panel, CourseDetailActivity.class).getIntent().getStringExtra("courseid"));
		tapGrid(panel, 1);
		assertEquals("co2", next(panel, CourseFormActivity.class).getIntent().getStringExtra("courseId"));
		tapGrid(panel, 4);
		// The chat screen gets object id g2, not the course id.
		assertEquals("g2", next(panel, ChatAvtivity.class).getIntent().getStringExtra("objectId"));
		tapGrid(panel, 5);
		assertEquals("co2", next(panel, CourseOrdersActivity.class).getIntent().getStringExtra("courseId"));
		// Positions 6, 7 and 8 open the personnel list with type 0, 1 and 2.
		for (int type = 0; type < 3; type++) {
			tapGrid(panel, 6 + type);
			Intent people = next(panel, CoursePersonnelListActivity.class).getIntent();
			assertEquals("co2|" + type, people.getStringExtra("courseId") + "|" + people.getIntExtra("type", -1));
		}
	}
}
