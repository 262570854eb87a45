/*
 * Runs the childcare worker's scan screen, the entry point for morning checks. Camera permission
 * is granted before the screen is built. Each scan goes through the scan helper, and the test
 * waits until a screen has been started. It then pauses and resumes the scanner, as coming back to
 * it would. The tests follow which screen a code opens, what the server stored, and what the
 * bottom tabs start.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck;

import android.Manifest;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.ChildCareSignInActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherCheckDoseDetailActivity;
import com.zalvoria.app_teacher.pages.kindergarten.morncheck.childcareworker.LifeTeacherMornCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChildCareSignInTest extends MornCheckScreens {

	private ActivityController<ChildCareSignInActivity> controller;
	private ChildCareSignInActivity scanner;

	public ChildCareSignInTest() {
		// The base class signs in with the role passed here, so every request runs as the
		// childcare worker.
		super(CHILDCARE_WORKER);
	}

	@Before
	public void setUp() {
		// The permission is granted before setup, since the scanner is created with the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ChildCareSignInActivity.showActivity(host);
		controller = Robolectric.buildActivity(ChildCareSignInActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		scanner = controller.get();
	}

	/** Scans the code, then brings the scanner back to the front as returning to it would. */
	private void scanAndReturn(String code) throws Exception {
		scan(scanner, code);
		// Peek waits without taking the intent, so next() can still take it after the pause and
		// resume.
		StandIn.idleUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		controller.pause().resume();
	}

	@Test
	public void aCodeOpensTheChildsCheckItsMedicineOrTheServersMessage() throws Exception {
		scanAndReturn("KWB-MC-ch1");
		LifeTeacherMornCheckActivity check = next(scanner, LifeTeacherMornCheckActivity.class);
		assertEquals("张小明", text(check, R.id.student_detail_name));
		assertEquals("大一班", text(check, R.id.student_detail_class));
		// Scanning ch1 records an admission time on the server, so a sign-in was stored.
		assertFalse(server.find("mornChecks", "studentId", "ch1").optString("admissionTimeStr").isEmpty());

		scanAndReturn("KWB-MC-ch2");
		// ch2 opens the medicine screen instead of the check screen.
		LifeTeacherCheckDoseDetailActivity medicine = next(scanner, LifeTeacherCheckDoseDetailActivity.class);
		assertEquals("李小红", text(medicine, R.id.student_detail_name));

		scanAndReturn("someone else's code");
		LifeTeacherMornCheckActivity unknown = next(scanner, LifeTeacherMornCheckActivity.class);
		// An unrecognised code still opens the check screen, which shows the server's message
		// instead of a child.
		assertEquals("无效的二维码", text(unknown, R.id.loading_textview));
	}

	@Test
	public void aFrameWithoutACodeIsNotSent() throws Exception {
		scan(scanner, null);
		// The sleep gives any background request time to start before the looper is drained; only
		// then does the absence of a started screen and record mean anything.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertNull(server.find("mornChecks", "studentId", "ch1"));
	}

	@Test
	public void theTabsOpenTodaysListAndTheStatistics() {
		scanner.findViewById(R.id.capture_tab_today).performClick();
		next(scanner, TodayMorningCheckActivity.class);
		scanner.findViewById(R.id.capture_tab_detail).performClick();
		next(scanner, MorningStatisticsActivity.class);
		scanner.findViewById(R.id.capture_tab_scan).performClick();
		// The scan tab is the current screen, so it starts nothing.
		assertNull(shadowOf(scanner).getNextStartedActivity());
	}
}
