/*
 * Exercises sign-in, registration and password reset, from the launcher intent through each screen
 * to the StandInServer tables. It checks toasts, error tips and which home screen is started. Each
 * test gets a fresh server from setUp, which tearDown stops. Started screens are read from the
 * Robolectric shadow's queue: signIn drains it first, and the other flows take each next screen
 * before moving on. SMS codes are never guessed but read from the smsCodes table the server
 * writes.
 */
package com.zalvoria.app_teacher.pages.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_teacher.R;
import com.zalvoria.app_teacher.StandIn;
import com.zalvoria.app_teacher.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_teacher.pages.organ.global.AppHomeActivity;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.page.common.MultiContentInputActivity;
import com.zalvoria.libsv2.user.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.answer;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.next;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.pickFromAlbum;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.tap;
import static com.zalvoria.app_teacher.pages.organ.mine.MineKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the launcher, registration and password reset, through their screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserFlowsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the login screen with the package's launch intent, so it starts the way the launcher
	 * would start it.
	 */
	private static UserLoginActivity launcher() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return (UserLoginActivity) Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
	}

	private static void fill(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Types the phone and password into the login screen and taps 登录; the screen it lands on, or null. */
	private static String signIn(UserLoginActivity login, String phone, String password) throws Exception {
		// Empties the queue of started screens, so the result read below belongs to this click
		// only. getNextStartedActivity removes each entry it returns.
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the screens started before this sign-in are no answer to it
		}
		((TextView) login.findViewById(R.id.login_error_tips_text)).setText(""); // an earlier attempt's tip
		fill(login, R.id.login_page_account_edittext, phone);
		fill(login, R.id.login_page_password_edittext, password);
		login.findViewById(R.id.login_page_login_button).performClick();
		// An attempt ends either with a started screen or with a non-empty error tip, which is why
		// the tip was cleared first. A wrong password gives the tip and a null result.
		StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null
				|| !text(login, R.id.login_error_tips_text).isEmpty());
		Intent next = shadowOf(login).getNextStartedActivity();
		// Returns the started screen's class name; for example, HEAD_TEACHER with 123456 gives
		// GardenHomeActivity.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void toast(final String message) throws Exception {
		// Waits until the latest toast equals message exactly.
		StandIn.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Sends a code to the phone and enters it; the code the server kept is read from its store. */
	private void sendAndEnterCode(Activity page, int phoneId, int sendId, int codeId, int nextId, String phone) throws Exception {
		fill(page, phoneId, phone);
		page.findViewById(sendId).performClick();
		// Waits until the code is stored and the send button is disabled, so the code can be read
		// below.
		StandIn.idleUntil(() -> server.find("smsCodes", "phone", phone) != null && !page.findViewById(sendId).isEnabled());
		// A wrong code must be refused with its toast before the stored code is entered. The page
		// must then start its next screen.
		fill(page, codeId, "wrong");
		page.findViewById(nextId).performClick();
		toast("验证码错误");
		fill(page, codeId, server.find("smsCodes", "phone", phone).optString("code"));
		page.findViewById(nextId).performClick();
		StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
	}

	@Test
	public void signInGoesToTheHomeOfTheUsersKindAndRefusesEmptyOrWrongInput() throws Exception {
		UserLoginActivity login = launcher();
		login.findViewById(R.id.login_page_login_button).performClick();
		// Empty fields are refused at once, without waiting, phone first and then password, each
		// with its own tip.
		assertEquals("手机号不能为空！", text(login, R.id.login_error_tips_text));
		fill(login, R.id.login_page_account_edittext, StandIn.HEAD_TEACHER);
		login.findViewById(R.id.login_page_login_button).performClick();
		assertEquals("密码不能为空！", text(login, R.id.login_error_tips_text));
		// A wrong password starts no screen and leaves the 手机号或密码错误 tip.
		assertNull(signIn(login, StandIn.HEAD_TEACHER, "654321"));
		assertEquals("手机号或密码错误", text(login, R.id.login_error_tips_text));

		assertEquals(GardenHomeActivity.class.getName(), signIn(login, StandIn.HEAD_TEACHER, "123456"));
		// A successful sign-in finishes the login screen. A new launcher shows the saved phone
		// with an empty password, and no value in user_info equals the password.
		assertTrue(login.isFinishing());
		login = launcher();
		assertEquals(StandIn.HEAD_TEACHER + "/", text(login, R.id.login_page_account_edittext) + "/"
				+ text(login, R.id.login_page_password_edittext)); // the phone comes back, the password is not kept
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getAll().containsValue("123456"));
		// The user's kind decides the home screen: HEAD_TEACHER lands on GardenHomeActivity and
		// ORGAN_TEACHER on AppHomeActivity.
		assertEquals(AppHomeActivity.class.getName(), signIn(login, StandIn.ORGAN_TEACHER, "123456"));
	}

	@Test
	public void aNewTeacherRegistersCompletesTheProfileAndSignsInAgain() throws Exception {
		UserLoginActivity login = launcher();
		login.findViewById(R.id.login_page_register_text).performClick();
		UserRegisterActivity register = next(login, UserRegisterActivity.class);
		sendAndEnterCode(register, R.id.register_phone_edittext, R.id.register_send_sms_code, R.id.register_identify_edittext,
				R.id.register_next_button, "13800000099");

		UserIdentitySelectorActivity identity = next(register, UserIdentitySelectorActivity.class);
		// Next stays disabled until an identity image is chosen.
		assertFalse(identity.findViewById(R.id.user_identify_next_button).isEnabled());
		identity.findViewById(R.id.identify_image_independent_teacher).performClick();
		identity.findViewById(R.id.user_identify_next_button).performClick();

		CompleteUserProfileActivity profile = next(identity, CompleteUserProfileActivity.class);
		// With nothing filled in, the first refusal is about the photo, and no screen starts.
		profile.findViewById(R.id.complete_profile_next_button).performClick();
		assertEquals(profile.getString(R.string.basic_info_form_tips_not_null_photo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(profile).peekNextStartedActivity());
		tap(profile.getWindow().getDecorView(), R.id.complete_profile_listview, 0);
		pickFromAlbum(profile, 200, 200);
		// Clicking inside the wait repeats the check until the refusal moves on to the nickname,
		// which shows the photo upload is done.
		StandIn.idleUntil(() -> { // once the photo is uploaded the name is the first missing field
			profile.findViewById(R.id.complete_profile_next_button).performClick();
			return profile.getString(R.string.basic_info_form_tips_not_null_nickname).equals(ShadowToast.getTextOfLatestToast());
		});
		// Rows 1 and 3 take the nickname and provider name. Row 4 opens a text page whose right
		// title button, through answer, returns the description.
		type(profile.getWindow().getDecorView(), R.id.complete_profile_listview, 1, "周老师");
		type(profile.getWindow().getDecorView(), R.id.complete_profile_listview, 3, "周老师美术班");
		tap(profile.getWindow().getDecorView(), R.id.complete_profile_listview, 4);
		MultiContentInputActivity desc = next(profile, MultiContentInputActivity.class);
		fill(desc, R.id.content_input, "少儿美术启蒙。");
		((com.zalvoria.libsv1.view.TopTitleView) desc.findViewById(R.id.top_title_view)).getRightButton().performClick();
		answer(profile, desc);
		profile.findViewById(R.id.complete_profile_next_button).performClick();

		SetPasswordActivity password = next(profile, SetPasswordActivity.class);
		// Mismatched passwords are refused with a toast. Matching ones sign the new user in and
		// start AppHomeActivity.
		fill(password, R.id.modify_password_new_password_edittext, "abc123");
		fill(password, R.id.modify_password_confirm_password_edittext, "abc124");
		password.findViewById(R.id.modify_password_confirm_button).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		fill(password, R.id.modify_password_confirm_password_edittext, "abc123");
		password.findViewById(R.id.modify_password_confirm_button).performClick();
		StandIn.idleUntil(() -> shadowOf(password).peekNextStartedActivity() != null);
		assertEquals(AppHomeActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
		assertTrue(UserInfo.hasLogined());

		// The stored user has roleId 3 for the independent-teacher choice, the entered names and
		// description, skipType 0 and an uploaded head image. The new password then signs in from
		// a fresh launcher.
		JSONObject user = server.find("users", "phone", "13800000099");
		assertEquals("3|周老师|周老师美术班|少儿美术启蒙。|0", user.optString("roleId") + "|" + user.optString("nickName") + "|"
				+ user.optString("providerName") + "|" + user.optString("desc") + "|" + user.optString("skipType"));
		assertTrue(user.optString("headImgUrl").startsWith(StandInServer.FILE_URL_PREFIX));
		assertEquals(AppHomeActivity.class.getName(), signIn(launcher(), "13800000099", "abc123"));
	}

	@Test
	public void aForgottenPasswordIsResetSoOnlyTheNewOneSignsIn() throws Exception {
		UserLoginActivity login = launcher();
		fill(login, R.id.login_page_account_edittext, StandIn.HEAD_TEACHER);
		// The phone typed on the login screen is carried over to the reset page.
		login.findViewById(R.id.login_page_forget_password_text).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		assertEquals(StandIn.HEAD_TEACHER, text(forget, R.id.forget_password_phone_edittext));
		sendAndEnterCode(forget, R.id.forget_password_phone_edittext, R.id.retrieve_password_send_sms_code,
				R.id.forget_password_identify_edittext, R.id.retrieve_password_next_button, StandIn.HEAD_TEACHER);

		ForgetPassworToModifyPasswordActivity modify = next(forget, ForgetPassworToModifyPasswordActivity.class);
		fill(modify, R.id.modify_password_new_password_edittext, "newpass");
		fill(modify, R.id.modify_password_confirm_password_edittext, "newpass");
		modify.findViewById(R.id.modify_password_confirm_button).performClick();
		// Setting the new password returns to UserLoginActivity, where the old 123456 is refused
		// and newpass signs in.
		StandIn.idleUntil(() -> shadowOf(modify).peekNextStartedActivity() != null);
		login = next(modify, UserLoginActivity.class);
		assertNull(signIn(login, StandIn.HEAD_TEACHER, "123456"));
		assertEquals(GardenHomeActivity.class.getName(), signIn(login, StandIn.HEAD_TEACHER, "newpass"));
	}
}
