package com.zalvoria.app_teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (see README): the stand-in server, then the app under Robolectric at the
 * manifest's launcher, printing the screen; given -Dphone and -Dpassword it signs in there and
 * prints the home it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = StandIn.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			// The manifest's launcher activity, so the run starts where a user would.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity login = open(launch);
			String phone = System.getProperty("phone");
			// Without -Dphone only the first screen is printed. The finally block still stops the
			// server.
			if (phone == null) {
				return;
			}
			((EditText) login.findViewById(R.id.login_page_account_edittext)).setText(phone);
			((EditText) login.findViewById(R.id.login_page_password_edittext)).setText(System.getProperty("password", ""));
			login.findViewById(R.id.login_page_login_button).performClick();
			// Waits up to 250 rounds of 20 ms, about 5 seconds, for the login to start the next
			// screen.
			for (int i = 0; i < 250 && shadowOf(login).peekNextStartedActivity() == null; i++) {
				idle();
			}
			Intent home = shadowOf(login).getNextStartedActivity();
			// With no next screen the sign-in did not go through, and the login screen is printed
			// as it stands.
			if (home == null) {
				print(login);
			} else {
				open(home);
			}
		} finally {
			server.stop();
		}
	}

	/** Starts the intent's screen, lets its first loads finish and prints it. */
	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(page, intent).setup().get();
		// 75 rounds of 20 ms, about 1.5 seconds, for the screen's first loads.
		for (int i = 0; i < 75; i++) {
			idle();
		}
		print(activity);
		return activity;
	}

	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		Thread.sleep(20);
	}

	private static void print(Activity activity) {
		System.out.println("==== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
	}

	/** The shown texts of the view tree, one a line, indented by depth. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field shows its hint in parentheses, and edit fields are printed in
			// brackets.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (shown.length() > 0) {
				System.out.println(indent + (view instanceof EditText ? "[" + shown + "]" : shown));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Indents only under groups with several children, so single-child wrappers don't
				// deepen the output.
				print(group.getChildAt(i), group.getChildCount() > 1 ? indent + "  " : indent);
			}
		}
	}
}
