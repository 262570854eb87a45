/*
 * Covers the childcare worker's check screen, opened with the sign-in answer for a scanned code.
 * The main panel's images choose healthy, remind, send home or medicine. A countdown records
 * healthy when nothing is chosen. Remind and send home open second panels whose images pick a
 * reason. Each recorded check updates local counts in DbMornCheckUtil, which build the tips line
 * of the next screen opened. A failed post does not change those counts.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.api.ApiMorncheck;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherMornCheckActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.headteacher.DoseListDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.util.DbMornCheckUtil;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.view.ImageCheckLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LifeTeacherMornCheckTest extends MornCheckScreens {

	public LifeTeacherMornCheckTest() {
		super(CHILDCARE_WORKER);
	}

	/** The check screen of the child as the scanner opens it, with the sign-in answer of its code. */
	private LifeTeacherMornCheckActivity open(String student) {
		// The sign-in answer for the code is passed in, just as the scanner would pass it.
		LifeTeacherMornCheckActivity.showActivity(host, ApiMorncheck.signInByQR("KWB-MC-" + student));
		return next(host, LifeTeacherMornCheckActivity.class);
	}

	private JSONObject check(String student) {
		return server.find("mornChecks", "studentId", student);
	}

	private static void tap(Activity screen, int panel, int image) {
		((ImageCheckLayout) screen.findViewById(panel)).findViewById(image).performClick();
	}

	@Test
	public void theCountdownOrHealthyRecordsHealthyAndTheTipsCountTheDay() throws Exception {
		LifeTeacherMornCheckActivity first = open("ch1");
		// The tips are built from DbMornCheckUtil's local counts, which are empty here.
		assertEquals("今日已检0人，劝回0人，提醒0人，给药0人", text(first, R.id.top_tips_msg));
		// After 3 seconds the countdown reads 3 and the screen is still open; 4 more seconds end
		// it and record healthy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("3", ((ImageCheckLayout) first.findViewById(R.id.main_check_view)).getCountDownView().getText().toString());
		assertFalse(first.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		StandIn.idleUntil(first::isFinishing);
		assertEquals(1, check("ch1").optInt("status"));

		LifeTeacherMornCheckActivity second = open("ch3");
		// The second screen's tips already count ch1 from the first.
		assertEquals("今日已检1人，劝回0人，提醒0人，给药0人", text(second, R.id.top_tips_msg));
		tap(second, R.id.main_check_view, R.id.top_image);
		StandIn.idleUntil(second::isFinishing);
		// The countdown and the healthy tap each add one healthy check.
		assertEquals(2, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_HEALTH));
		assertEquals(2, DbMornCheckUtil.getAllCheckNum());
	}

	@Test
	public void remindAndBackRecordTheirReasonAndGiveMedicineOpensTheList() throws Exception {
		LifeTeacherMornCheckActivity remind = open("ch1");
		// The left image opens the remind panel; its top reason stores status 3 with that remark.
		tap(remind, R.id.main_check_view, R.id.left_image);
		assertEquals(View.VISIBLE, remind.findViewById(R.id.remind_check_view).getVisibility());
		tap(remind, R.id.remind_check_view, R.id.top_image);
		StandIn.idleUntil(remind::isFinishing);
		assertEquals("3 心情不好", check("ch1").optInt("status") + " " + check("ch1").optString("remark"));

		LifeTeacherMornCheckActivity back = open("ch3");
		// The bottom image opens the send-home panel; its right reason stores status 4 with that
		// remark.
		tap(back, R.id.main_check_view, R.id.bottom_image);
		assertEquals(View.VISIBLE, back.findViewById(R.id.back_check_view).getVisibility());
		tap(back, R.id.back_check_view, R.id.right_image);
		StandIn.idleUntil(back::isFinishing);
		assertEquals("4 疑似手足口病", check("ch3").optInt("status") + " " + check("ch3").optString("remark"));
		assertEquals(1, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_CARE));
		assertEquals(1, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_BACK));

		LifeTeacherMornCheckActivity medicine = open("ch1");
		// The right image opens the medicine list for the same child.
		tap(medicine, R.id.main_check_view, R.id.right_image);
		assertEquals("张小明", text(next(medicine, DoseListDetailActivity.class), R.id.student_detail_name));
	}

	@Test
	public void theDayCountsKeepOneTypeAChildAndSkipFailedPosts() throws Exception {
		DbMornCheckUtil.setStudentCheckStatus("ch1", DbMornCheckUtil.TYPE_CARE);
		DbMornCheckUtil.setStudentCheckStatus("ch3", DbMornCheckUtil.TYPE_BACK);
		// ch1's later 给药 type replaces 提醒, giving 2 checked, 1 sent home, 0 reminders and 1
		// medicine.
		DbMornCheckUtil.setStudentCheckStatus("ch1", DbMornCheckUtil.TYPE_PILL);
		LifeTeacherMornCheckActivity screen = open("ch2");
		assertEquals("今日已检2人，劝回1人，提醒0人，给药1人", text(screen, R.id.top_tips_msg));

		// Expiring u3's token makes the post fail with 请先登录.
		server.find("users", "userId", "u3").put("userToken", "expired");
		tap(screen, R.id.main_check_view, R.id.top_image);
		StandIn.idleUntil(screen::isFinishing);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The failed check is not counted: the total stays 2 and no healthy check is added.
		assertEquals(2, DbMornCheckUtil.getAllCheckNum());
		assertEquals(0, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_HEALTH));
	}
}
