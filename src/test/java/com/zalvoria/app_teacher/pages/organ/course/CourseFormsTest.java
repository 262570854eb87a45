/*
 * Drives the course's student, parent and teacher forms end to end against the server started by
 * StandIn. Each test opens a form from a bare host activity, fills its rows and follows each
 * picker screen the form starts. It then hands that screen's result back through CourseKit.answer.
 * What was submitted is read straight from the server's tables, and some tests reopen the
 * personnel list to see the new row. Every step that loads or saves waits on the looper through
 * StandIn.idleUntil before anything is checked.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.organ.course.personnel.CoursePersonnelListActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.ParentsChooseStudentsActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.ParentsFormActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.StudentChooseCoursesActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.StudentFormActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.StudentImportActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.StudentImportCoursesActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.TeacherFormActivity;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.course.CourseKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student, parent and teacher forms of a course, with their pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CourseFormsTest {

	/**
	 * Started for every test and stopped after it, so records one test adds or changes never reach
	 * the next. Tests read its tables to check what a form saved.
	 */
	private StandInServer server;
	/**
	 * A plain activity that serves only as the opener: the static showAddForm and showModifyForm
	 * calls start their screens from it, and CourseKit.next reads the intent it recorded.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the input field inside the laid-out child row at that position, so the rows must
	 * already be shown (see CourseKit.rows).
	 */
	private static EditText input(Activity page, int position) {
		return (EditText) row(page, R.id.list_view, position).findViewById(R.id.form_cell_input);
	}

	/**
	 * Saving happens in the background, so the helper waits until the form finishes; tests that
	 * expect a refusal click the button themselves instead, since a refused form stays open.
	 */
	private static void submit(Activity page) throws Exception {
		page.findViewById(R.id.button_submit).performClick();
		StandIn.idleUntil(page::isFinishing);
	}

	/**
	 * Opens the add form for course co1 and waits for all eight of its rows; the course name
	 * passed here is what row 4 shows.
	 */
	private StudentFormActivity addStudentForm() throws Exception {
		StudentFormActivity.showAddForm(host, "co1", "少儿美术");
		StudentFormActivity form = next(host, StudentFormActivity.class);
		rows(form, R.id.list_view, 8);
		return form;
	}

	@Test
	public void addedStudentIsStoredWithPhotoAndListed() throws Exception {
		StudentFormActivity form = addStudentForm();
		assertEquals(View.VISIBLE, form.findViewById(R.id.submit_layout).getVisibility());
		// Row 4 is prefilled with the course the form was opened for.
		assertEquals("少儿美术", text(row(form, R.id.list_view, 4), R.id.form_cell_value));
		input(form, 0).setText("林小雪");
		tap(form, R.id.list_view, 1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 5 is June and this date is saved as
		// 2019-06-01 in the check below.
		date.updateDate(2019, 5, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Picking the date re-renders the list, so the test waits for the eight rows again before
		// reaching into row 2.
		rows(form, R.id.list_view, 8);
		// Choosing female is stored as sex 2 below; the student edited in another test keeps 1.
		row(form, R.id.list_view, 2).findViewById(R.id.form_cell_female).performClick();

		tap(form, R.id.list_view, 3);
		// Row 3 opens a chooser dialog; item 1 starts an activity for a result, which the test
		// answers with a picture file.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		File picture = new File(form.getCacheDir(), "child.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 400 by 300 PNG written to the cache directory becomes the picked picture.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
		// The result carries the file's Uri as its data.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The photo row holds a bitmap 400 wide only once the file was read and decoded.
		StandIn.idleUntil(() -> ((BitmapDrawable) ((ImageView) row(form, R.id.list_view, 3).findViewById(R.id.form_cell_image))
				.getDrawable()).getBitmap().getWidth() == 400);

		// Row 5 opens a suggestion screen: typing part of a name lists two matches, and tapping
		// the first sends back its full name, which is stored as the community.
		tap(form, R.id.list_view, 5);
		CheckAssociateDictActivity community = next(form, CheckAssociateDictActivity.class);
		((EditText) community.findViewById(R.id.content_input)).setText("花园");
		rows(community, R.id.list_view, 2);
		tap(community, R.id.list_view, 0);
		// answer hands the suggestion screen's result to the form, which then refreshes its rows.
		answer(form, community);
		rows(form, R.id.list_view, 8);
		submit(form);

		JSONObject child = server.find("children", "realName", "林小雪");
		// All fields are checked at once by joining them with bars: birthday, sex, course ids
		// (only the form's course) and community.
		assertEquals("2019-06-01|2|co1|花园小区", child.optString("birthdayStr") + "|" + child.optString("sex") + "|"
				+ child.optString("courseIds") + "|" + child.optString("community"));
		// The stored photo url starts with the server's file prefix; the rest names the uploaded
		// file, which must exist on the server.
		assertNotNull(server.file(child.optString("headImgUrl").substring(StandInServer.FILE_URL_PREFIX.length())));

		// Type 0 opens the student list, which must now show three student rows.
		CoursePersonnelListActivity.showMineCoursePersonnelActivity(host, "co1", "少儿美术", 0);
		rows(next(host, CoursePersonnelListActivity.class), R.id.mine_course_student, 3);
	}

	@Test
	public void missingRequiredFieldIsRefusedWithItsTip() throws Exception {
		StudentFormActivity form = addStudentForm();
		input(form, 0).setText("林小雪");
		// Clicked directly rather than through submit, because a refused form never finishes.
		form.findViewById(R.id.button_submit).performClick();
		// The tip comes as a toast, the form stays open and no record is written.
		assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertNull(server.find("children", "realName", "林小雪"));
	}

	@Test
	public void editedStudentKeepsItsOtherValues() throws Exception {
		// The modify form loads student ch4, whose saved values fill the rows.
		StudentFormActivity.showModifyForm(host, "co1", "少儿美术", "ch4");
		StudentFormActivity form = next(host, StudentFormActivity.class);
		rows(form, R.id.list_view, 8);
		// Importing from another course is hidden when editing.
		assertEquals(View.GONE, form.findViewById(R.id.import_from_other_course_layout).getVisibility());
		// The courses row lists every course of the student, here both.
		assertEquals("少儿美术,钢琴启蒙", text(row(form, R.id.list_view, 4), R.id.form_cell_value));
		input(form, 0).setText("王乐乐");
		// Lets posted work run for 100 ms so the submit bar is checked as it is after the edit.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, form.findViewById(R.id.submit_layout).getVisibility());
		submit(form);
		JSONObject child = server.find("children", "id", "ch4");
		// Only the name changed; sex, both courses and the birthday come back as loaded.
		assertEquals("王乐乐|1|co1,co2|2018-09-01", child.optString("realName") + "|" + child.optString("sex") + "|"
				+ child.optString("courseIds") + "|" + child.optString("birthdayStr"));
	}

	@Test
	public void studentOfAnotherCourseIsImported() throws Exception {
		StudentFormActivity form = addStudentForm();
		// Importing goes through a course list (one row here) and then that course's students.
		form.findViewById(R.id.import_from_other_course_layout).performClick();
		StudentImportCoursesActivity courses = next(form, StudentImportCoursesActivity.class);
		rows(courses, R.id.list_view, 1);
		tap(courses, R.id.list_view, 0);
		StudentImportActivity students = next(courses, StudentImportActivity.class);
		rows(students, R.id.list_view, 2);
		assertEquals("刘小天", text(row(students, R.id.list_view, 1), R.id.item_title));
		tap(students, R.id.list_view, 1);
		// Tapping a student shows a confirm popup window, not a dialog, so it is found through the
		// application's shadow.
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.dialog_ok).performClick();
		StandIn.idleUntil(students::isFinishing);
		// The two results go back in order, each screen to its opener, and the form closes after
		// receiving the import.
		answer(courses, students);
		answer(form, courses);
		assertTrue(form.isFinishing());
		// The imported student keeps its own course and gains this one after it: co2 then co1.
		assertEquals("co2,co1", server.find("children", "id", "ch6").optString("courseIds"));
	}

	@Test
	public void currentCourseStaysChosen() throws Exception {
		// Opens the course chooser with nothing selected, but with co1 named as the current
		// course.
		StudentChooseCoursesActivity.showChooseCourses(host, "co1", "少儿美术", new DataItemArray());
		StudentChooseCoursesActivity choose = next(host, StudentChooseCoursesActivity.class);
		rows(choose, R.id.list_view, 2);
		assertEquals("少儿美术", text(row(choose, R.id.list_view, 1), R.id.item_title));
		// Tapping the current course's row does not unselect it: after tapping it and the other
		// course the result holds both, where a toggle would leave one.
		tap(choose, R.id.list_view, 1);
		tap(choose, R.id.list_view, 0);
		((TopTitleView) choose.findViewById(R.id.top_title_view)).getRightButton().performClick();
		// The right title button returns the selection in the selectedCourses extra.
		DataItemArray chosen = shadowOf(choose).getResultIntent().getParcelableExtra("selectedCourses");
		assertEquals(2, chosen.size());
		assertNotNull(chosen.firstItemMatches("id", "co1"));
	}

	@Test
	public void parentOfChosenChildIsAddedAndNoChildIsRefused() throws Exception {
		ParentsFormActivity.showAddForm(host, "co1", "少儿美术");
		ParentsFormActivity form = next(host, ParentsFormActivity.class);
		rows(form, R.id.list_view, 5);
		input(form, 0).setText("陈妈妈");
		input(form, 1).setText("13900000015");
		// Row 2 opens the child chooser.
		tap(form, R.id.list_view, 2);
		ParentsChooseStudentsActivity children = next(form, ParentsChooseStudentsActivity.class);
		rows(children, R.id.list_view, 2);
		TopTitleView title = (TopTitleView) children.findViewById(R.id.top_title_view);
		// Done with no child chosen is refused by toast and the chooser stays open.
		title.getRightButton().performClick();
		assertEquals("请选择学生后再点完成", ShadowToast.getTextOfLatestToast());
		assertFalse(children.isFinishing());
		tap(children, R.id.list_view, 1);
		title.getRightButton().performClick();
		answer(form, children);

		tap(form, R.id.list_view, 3);
		// Row 3 picks the relationship from a four-entry dictionary; entry 1 is stored as the
		// relationship value below.
		CheckDictActivity relation = next(form, CheckDictActivity.class);
		rows(relation, R.id.list_view, 4);
		tap(relation, R.id.list_view, 1);
		answer(form, relation);
		submit(form);
		JSONObject parent = server.find("relatives", "realName", "陈妈妈");
		// The parent is tied to the chosen child ch5 and to the course, with the boolean type
		// false.
		assertEquals("ch5|妈妈|co1|false", parent.optString("childrenIds") + "|" + parent.optString("relationshipValue")
				+ "|" + parent.optString("courseId") + "|" + parent.optBoolean("type"));
	}

	@Test
	public void addedTeacherIsListed() throws Exception {
		TeacherFormActivity.showAddForm(host, "co1");
		TeacherFormActivity form = next(host, TeacherFormActivity.class);
		rows(form, R.id.list_view, 3);
		input(form, 0).setText("吴老师");
		input(form, 1).setText("13800000031");
		// Row 2 opens a free-text screen for the remark; its right title button returns the text.
		tap(form, R.id.list_view, 2);
		MultiContentInputActivity remark = next(form, MultiContentInputActivity.class);
		((EditText) remark.findViewById(R.id.content_input)).setText("周六上午");
		((TopTitleView) remark.findViewById(R.id.top_title_view)).getRightButton().performClick();
		answer(form, remark);
		submit(form);
		assertEquals("周六上午", server.find("courseTeachers", "realName", "吴老师").optString("remark"));

		// Type 2 opens the teacher list, where the new teacher is the third row, position 2.
		CoursePersonnelListActivity.showMineCoursePersonnelActivity(host, "co1", "少儿美术", 2);
		CoursePersonnelListActivity list = next(host, CoursePersonnelListActivity.class);
		rows(list, R.id.mine_course_teacher, 3);
		assertEquals("吴老师", text(row(list, R.id.mine_course_teacher, 2), R.id.item_name));
	}
}
