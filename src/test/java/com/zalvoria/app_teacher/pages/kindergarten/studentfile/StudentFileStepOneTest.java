/*
 * Drives the first step of a student's file through Robolectric against a server started for each
 * test, signed in as the head teacher. open() launches the page the way an opener would and pins
 * its calling activity. It then waits until the form list has six rows. Each test edits cells
 * through input() and reads the stored child record back from the server's "children" table with
 * child(). One test checks that a save writes the record and answers the opener, while the other
 * checks that a missing name is refused and that a different caller gets no result intent.
 */
package com.zalvoria.app_teacher.pages.kindergarten.studentfile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.studentfile.StudentDetailStepOneActivity;
import com.zalvoria.libsv2.page.studentfile.StudentFileCompletedEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentFileStepOneTest {

	/**
	 * Started in setUp and stopped in tearDown; child() reads the saved record from its "children"
	 * table.
	 */
	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(StandIn.HEAD_TEACHER);
		// A plain activity serves as the opener, so its shadow records the intent the page is
		// started with.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens ch1's file as the screen recorded in StudentFileCompletedEvents would. */
	private StudentDetailStepOneActivity open() throws Exception {
		// The save test asserts this static is null afterwards, so open() sets it again before
		// every launch.
		StudentFileCompletedEvents.AfterCompletedStudentFileActivityClass = Activity.class;
		StudentDetailStepOneActivity.showStudentDetailStepOneActivity(host, "ch1");
		// The page is started for a result, so its intent comes from the host's list of activities
		// started for result, not the plain list.
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		StudentDetailStepOneActivity page = Robolectric.buildActivity(StudentDetailStepOneActivity.class, intent).setup().get();
		// Robolectric leaves the calling activity unset on a built activity; the second test swaps
		// it and gets no result intent, so the result depends on this caller.
		shadowOf(page).setCallingActivity(new ComponentName(host, Activity.class));
		final DataListView list = (DataListView) page.findViewById(R.id.student_detail_step_one_listview);
		// Six laid-out rows means the record has loaded; reading cells before then would find
		// missing children.
		StandIn.idleUntil(() -> list.getChildCount() == 6);
		return page;
	}

	@Test
	public void childsFileIsCompletedAndSaved() throws Exception {
		StudentDetailStepOneActivity page = open();
		DataListView list = (DataListView) page.findViewById(R.id.student_detail_step_one_listview);
		assertEquals("姓名", ((TextView) list.getChildAt(0).findViewById(R.id.form_cell_title)).getText().toString());
		assertEquals("张小明", input(list, 0).getText().toString());
		assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.form_cell_male)).isChecked());

		input(list, 0).setText("张晓明");
		list.getChildAt(1).findViewById(R.id.form_cell_female).performClick();
		input(list, 3).setText("13900000001");
		page.findViewById(R.id.top_title_right_button).performClick();
		// The save is asynchronous, so waiting for the page to finish ensures the server write is
		// done before child() reads it.
		StandIn.idleUntil(page::isFinishing);

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张晓明|女|13900000001|阳光路1号", child("childName", "sex", "keeperMobile", "address"));
		assertEquals(StudentDetailStepOneActivity.STUDENT_FILE_STEP_ONE_STEP_RESULT, shadowOf(page).getResultCode());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("isRefresh", false));
		assertNull(StudentFileCompletedEvents.AfterCompletedStudentFileActivityClass);
	}

	@Test
	public void missingNameIsRefusedAndAnotherOpenerHearsNothing() throws Exception {
		StudentDetailStepOneActivity page = open();
		DataListView list = (DataListView) page.findViewById(R.id.student_detail_step_one_listview);
		input(list, 0).setText("");
		page.findViewById(R.id.top_title_right_button).performClick();
		assertEquals("请填写学生姓名", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the page open and the stored name unchanged.
		assertFalse(page.isFinishing());
		assertEquals("张小明", child("childName"));

		input(list, 0).setText("张小明");
		// Same page with a different caller: the save still finishes the page, but no result
		// intent is set.
		shadowOf(page).setCallingActivity(new ComponentName(host, "com.zalvoria.app_teacher.OtherScreen"));
		page.findViewById(R.id.top_title_right_button).performClick();
		StandIn.idleUntil(page::isFinishing);
		assertNull(shadowOf(page).getResultIntent());
	}

	/**
	 * Rows are read from the list's attached children, so row must be below getChildCount(), which
	 * is six after open().
	 */
	private static EditText input(DataListView list, int row) {
		View cell = list.getChildAt(row);
		return (EditText) cell.findViewById(R.id.form_cell_input);
	}

	private String child(String... keys) throws Exception {
		StringBuilder values = new StringBuilder();
		for (String key : keys) {
			// Values are joined with "|" only between them, so keys a and b give "A|B". A key
			// missing from the record adds an empty string through optString.
			values.append(values.length() > 0 ? "|" : "").append(server.find("children", "id", "ch1").optString(key));
		}
		return values.toString();
	}
}
