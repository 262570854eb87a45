package com.zalvoria.app_teacher;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.user.UserInfo;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** Starts the stand-in server, points the app's requests at it and waits for the app's tasks. */
public final class StandIn {

	public static final String HEAD_TEACHER = "13800000001";
	public static final String ORGAN_TEACHER = "13800000002";

	public static StandInServer start() throws Exception {
		// Port 0 lets the system pick a free port. The proxy properties then route the app's plain
		// http requests to this server.
		StandInServer server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Signs in as the login screen does, saving the answer into UserInfo. */
	public static void signIn(String phone) {
		DataResult result = ApiUser.login(phone, "123456");
		// A refused sign-in fails the test with the server's message.
		assertFalse(result.message, result.hasError);
		DataItem user = result.detailinfo;
		UserInfo.setUserLogined(true);
		UserInfo.saveUserPass(phone, "123456");
		UserInfo.saveUserSchoolAndRole(user.getString("roleId"), user.getString("schoolId"),
				user.getString("schoolName"), user.getString("classId"), user.getString("headImgUrl"));
		UserInfo.saveUserToken(user.getString("userToken"), user.getString("userId"));
		UserInfo.saveUserRealOrNickName(user.getString("realName"), user.getString("nickName"));
		UserInfo.setLoginInfo(user);
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 30 seconds, checking about every 20 ms.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The java.util.Timer threads alive now. */
	public static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer-0, Timer-1 and so on.
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				timers.add(t);
			}
		}
		return timers;
	}
}
