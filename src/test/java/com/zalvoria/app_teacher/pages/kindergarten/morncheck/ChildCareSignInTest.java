package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.Manifest;
import android.app.Activity;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.ChildCareSignInActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherCheckDoseDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherMornCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.kindergarten.morncheck.MornCheckTests.next;
import static com.zalvoria.app_teacher.pages.kindergarten.morncheck.MornCheckTests.scan;
import static com.zalvoria.app_teacher.pages.kindergarten.morncheck.MornCheckTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildCareSignInTest {

	private StandInServer server;
	private ActivityController<ChildCareSignInActivity> controller;
	private ChildCareSignInActivity scanner;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.signIn(MornCheckTests.CHILDCARE_WORKER);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ChildCareSignInActivity.showActivity(home);
		controller = Robolectric.buildActivity(ChildCareSignInActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		scanner = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Scans the code, then brings the scanner back to the front as returning to it would. */
	private void scanAndReturn(String code) throws Exception {
		scan(scanner, code);
		StandIn.idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		controller.pause().resume();
	}

	@Test
	public void aCodeOpensTheChildsCheckItsMedicineOrTheServersMessage() throws Exception {
		scanAndReturn("KWB-MC-ch1");
		LifeTeacherMornCheckActivity check = next(scanner, LifeTeacherMornCheckActivity.class);
		assertEquals("张小明", text(check, com.zalvoria.libsv2.R.id.student_detail_name));
		assertEquals("大一班", text(check, com.zalvoria.libsv2.R.id.student_detail_class));
		assertFalse(server.find("mornChecks", "studentId", "ch1").optString("admissionTimeStr").isEmpty());

		scanAndReturn("KWB-MC-ch2");
		LifeTeacherCheckDoseDetailActivity medicine = next(scanner, LifeTeacherCheckDoseDetailActivity.class);
		assertEquals("李小红", text(medicine, com.zalvoria.libsv2.R.id.student_detail_name));

		scanAndReturn("someone else's code");
		LifeTeacherMornCheckActivity unknown = next(scanner, LifeTeacherMornCheckActivity.class);
		assertEquals("无效的二维码", text(unknown, R.id.loading_textview));
	}

	@Test
	public void theTabsOpenTodaysListAndTheStatistics() {
		scanner.findViewById(R.id.capture_tab_today).performClick();
		next(scanner, TodayMorningCheckActivity.class);
		scanner.findViewById(R.id.capture_tab_detail).performClick();
		next(scanner, MorningStatisticsActivity.class);
		scanner.findViewById(R.id.capture_tab_scan).performClick();
		assertNull(shadowOf(scanner).getNextStartedActivity());
	}
}
