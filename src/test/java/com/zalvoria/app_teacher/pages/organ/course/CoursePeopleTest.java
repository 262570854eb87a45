/*
 * Drives the course personnel screens under Robolectric against a StandInServer started for each
 * test. A signed-in organisation teacher opens the list through its static launcher from a bare
 * host activity, and each later screen is taken from the screen before it with next(). The tests
 * cover the student, parent and teacher tabs and their per-row buttons, which open a parent form
 * or share an invitation through a chooser. They also cover the title-bar add button, which
 * follows the selected tab, and the student, parent and teacher detail pages, which link to one
 * another. Sign-in must happen before any screen is built.
 */
package com.zalvoria.app_teacher.pages.organ.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.organ.course.personnel.CoursePersonnelDetailActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.CoursePersonnelListActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.ParentsFormActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.StudentFormActivity;
import com.zalvoria.app_teacher.pages.organ.course.personnel.TeacherFormActivity;
import com.zalvoria.libsv1.data.model.DataItemArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.course.CourseKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The people of a course: the three lists, their buttons, and the detail pages. */
@RunWith(RobolectricTestRunner.class)
public class CoursePeopleTest {

	/**
	 * Started in setUp and stopped in tearDown, once for every test.
	 */
	private StandInServer server;
	/**
	 * A plain Activity whose only job is to be the opener passed to the static launchers.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		// Runs before any screen is created, so every screen in the tests sees the organisation
		// teacher as the signed-in user.
		StandIn.signIn(StandIn.ORGAN_TEACHER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Launches the list for course co1 under the given tab type and returns the list screen that
	 * next() yields for the host.
	 */
	private CoursePersonnelListActivity openList(int type) {
		CoursePersonnelListActivity.showMineCoursePersonnelActivity(host, "co1", "少儿美术", type);
		return next(host, CoursePersonnelListActivity.class);
	}

	/**
	 * The page's next started intent must be a chooser, and the shared text is read from the
	 * EXTRA_TEXT of the intent wrapped in the chooser's EXTRA_INTENT.
	 */
	private static String invitation(Activity page) {
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void tabsListThePeopleAndTheirButtonsAddOrInvite() throws Exception {
		// Opening on the STUDENT type shows the student list with two rows, the first of which
		// reports two parents in its notice.
		CoursePersonnelListActivity list = openList(CoursePersonnelListActivity.STUDENT);
		rows(list, R.id.mine_course_student, 2);
		assertEquals("王小乐|2位家长", text(row(list, R.id.mine_course_student, 0), R.id.item_name) + "|"
				+ text(row(list, R.id.mine_course_student, 0), R.id.item_notice));
		// The second student has no parent, so its row button opens the parent form, and the
		// childrenList extra carries that child, ch5, as item 0.
		View noParent = row(list, R.id.mine_course_student, 1);
		assertEquals("无家长", text(noParent, R.id.item_notice));
		noParent.findViewById(R.id.item_button).performClick();
		ParentsFormActivity parentForm = next(list, ParentsFormActivity.class);
		DataItemArray picked = parentForm.getIntent().getParcelableExtra("childrenList");
		assertEquals("ch5", picked.getItem(0).getString("id"));

		((ViewGroup) list.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.mine_course_parent).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.mine_course_student).getVisibility());
		rows(list, R.id.mine_course_parent, 2);
		// A parent who has joined shows 已加入 and hides its row button, while the second parent's
		// button shares an invitation.
		assertEquals("已加入", text(row(list, R.id.mine_course_parent, 0), R.id.item_notice));
		assertEquals(View.GONE, row(list, R.id.mine_course_parent, 0).findViewById(R.id.item_button).getVisibility());
		row(list, R.id.mine_course_parent, 1).findViewById(R.id.item_button).performClick();
		assertTrue(invitation(list).contains("随时了解孩子"));

		((ViewGroup) list.findViewById(R.id.tab_bar)).getChildAt(2).performClick();
		rows(list, R.id.mine_course_teacher, 2);
		row(list, R.id.mine_course_teacher, 1).findViewById(R.id.item_button).performClick();
		// The second teacher's row button also shares an invitation, whose text starts with the
		// teacher's name and title.
		assertTrue(invitation(list).startsWith("周老师老师"));
	}

	@Test
	public void addFollowsTheTabAndARowOpensItsDetail() throws Exception {
		// Opening directly on the TEACHER type means the title-bar add image opens the teacher
		// form, carrying courseId co1.
		CoursePersonnelListActivity list = openList(CoursePersonnelListActivity.TEACHER);
		rows(list, R.id.mine_course_teacher, 2);
		list.findViewById(R.id.top_title_right_image).performClick();
		assertEquals("co1", next(list, TeacherFormActivity.class).getIntent().getStringExtra("courseId"));
		// Tapping a row, rather than its button, opens the detail page; the second teacher row
		// passes objectId ct2 and viewType 2.
		tap(list, R.id.mine_course_teacher, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("ct2|2", detail.getStringExtra("objectId") + "|" + detail.getIntExtra("viewType", -1));

		((ViewGroup) list.findViewById(R.id.tab_bar)).getChildAt(0).performClick();
		list.findViewById(R.id.top_title_right_image).performClick();
		assertEquals("少儿美术", next(list, StudentFormActivity.class).getIntent().getStringExtra("courseName"));
	}

	@Test
	public void studentPageShowsTheChildAndLeadsToItsParentsAndBack() throws Exception {
		// Student detail for child ch4 has five info rows: the head row holds the name, an age
		// written as digits followed by 岁, and a visible sex view, and row 1 lists the courses
		// joined by commas.
		CoursePersonnelDetailActivity.showStudentDetail(host, "co1", "少儿美术", "ch4");
		CoursePersonnelDetailActivity student = next(host, CoursePersonnelDetailActivity.class);
		rows(student, R.id.view_personnel_info_list, 5);
		View head = row(student, R.id.view_personnel_info_list, 0);
		assertEquals("王小乐", text(head, R.id.item_realname));
		assertTrue(text(head, R.id.item_age).matches("\\d+岁"));
		assertEquals(View.VISIBLE, head.findViewById(R.id.item_sex).getVisibility());
		assertEquals("所学课程|少儿美术,钢琴启蒙", text(row(student, R.id.view_personnel_info_list, 1), R.id.item_title)
				+ "|" + text(row(student, R.id.view_personnel_info_list, 1), R.id.item_value));
		// Two relationship rows, the child's parents.
		rows(student, R.id.view_personnel_relationship_list, 2);

		// The head row's edit button opens the student form with studentId ch4.
		head.findViewById(R.id.item_edit_button).performClick();
		assertEquals("ch4", next(student, StudentFormActivity.class).getIntent().getStringExtra("studentId"));

		// Tapping the first parent opens another CoursePersonnelDetailActivity with three info
		// rows, and its single relationship row leads back to child ch4.
		tap(student, R.id.view_personnel_relationship_list, 0);
		CoursePersonnelDetailActivity parent = next(student, CoursePersonnelDetailActivity.class);
		rows(parent, R.id.view_personnel_info_list, 3);
		assertEquals("王妈妈|已加入", text(row(parent, R.id.view_personnel_info_list, 0), R.id.item_realname) + "|"
				+ text(row(parent, R.id.view_personnel_info_list, 0), R.id.item_notice));
		assertEquals("13900000011", text(row(parent, R.id.view_personnel_info_list, 1), R.id.item_value));
		rows(parent, R.id.view_personnel_relationship_list, 1);
		tap(parent, R.id.view_personnel_relationship_list, 0);
		assertEquals("ch4", shadowOf(parent).getNextStartedActivity().getStringExtra("objectId"));
	}

	@Test
	public void teacherPageOffersTheInvitationUntilJoined() throws Exception {
		// Teacher detail has three info rows and no relationship section; row 2 holds the role,
		// and the head row's button shares an invitation containing 一起管理课程.
		CoursePersonnelDetailActivity.showTeacherDetail(host, "co1", "少儿美术", "ct2");
		CoursePersonnelDetailActivity teacher = next(host, CoursePersonnelDetailActivity.class);
		rows(teacher, R.id.view_personnel_info_list, 3);
		assertEquals(View.GONE, teacher.findViewById(R.id.view_personenl_relationship_layout).getVisibility());
		assertEquals("助教", text(row(teacher, R.id.view_personnel_info_list, 2), R.id.item_value));
		row(teacher, R.id.view_personnel_info_list, 0).findViewById(R.id.item_button).performClick();
		assertTrue(invitation(teacher).contains("一起管理课程"));
	}
}
