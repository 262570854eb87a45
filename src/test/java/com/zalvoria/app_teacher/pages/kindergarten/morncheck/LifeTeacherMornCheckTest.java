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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.kindergarten.morncheck.MornCheckTests.next;
import static com.zalvoria.app_teacher.pages.kindergarten.morncheck.MornCheckTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LifeTeacherMornCheckTest {

	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(MornCheckTests.CHILDCARE_WORKER);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The check screen of the child as the scanner opens it, with the sign-in answer of its code. */
	private LifeTeacherMornCheckActivity open(String student) {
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
		assertEquals("今日已检0人，劝回0人，提醒0人，给药0人", text(first, R.id.top_tips_msg));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		StandIn.idleUntil(first::isFinishing);
		assertEquals(1, check("ch1").optInt("status"));

		LifeTeacherMornCheckActivity second = open("ch3");
		assertEquals("今日已检1人，劝回0人，提醒0人，给药0人", text(second, R.id.top_tips_msg));
		tap(second, R.id.main_check_view, R.id.top_image);
		StandIn.idleUntil(second::isFinishing);
		assertEquals(2, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_HEALTH));
		assertEquals(2, DbMornCheckUtil.getAllCheckNum());
	}

	@Test
	public void remindAndBackRecordTheirStatusAndReason() throws Exception {
		LifeTeacherMornCheckActivity remind = open("ch1");
		tap(remind, R.id.main_check_view, R.id.left_image);
		assertEquals(View.VISIBLE, remind.findViewById(R.id.remind_check_view).getVisibility());
		tap(remind, R.id.remind_check_view, R.id.top_image);
		StandIn.idleUntil(remind::isFinishing);
		assertEquals("3 心情不好", check("ch1").optInt("status") + " " + check("ch1").optString("remark"));

		LifeTeacherMornCheckActivity back = open("ch3");
		tap(back, R.id.main_check_view, R.id.bottom_image);
		assertEquals(View.VISIBLE, back.findViewById(R.id.back_check_view).getVisibility());
		tap(back, R.id.back_check_view, R.id.right_image);
		StandIn.idleUntil(back::isFinishing);
		assertEquals("4 疑似手足口病", check("ch3").optInt("status") + " " + check("ch3").optString("remark"));
		assertEquals(1, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_CARE));
		assertEquals(1, DbMornCheckUtil.getCheckNum(DbMornCheckUtil.TYPE_BACK));
	}

	@Test
	public void giveMedicineOpensTheMedicineListAndPostsNothing() throws Exception {
		LifeTeacherMornCheckActivity screen = open("ch1");
		tap(screen, R.id.main_check_view, R.id.right_image);
		DoseListDetailActivity medicine = next(screen, DoseListDetailActivity.class);
		assertEquals("张小明", text(medicine, com.zalvoria.libsv2.R.id.student_detail_name));
		assertTrue(check("ch1").optString("remark").isEmpty());
		assertEquals(0, check("ch1").optInt("status"));
	}
}
