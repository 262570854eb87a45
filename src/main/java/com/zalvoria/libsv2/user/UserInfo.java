package com.zalvoria.libsv2.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;

/** The signed-in user, kept in SharedPreferences so that it survives a restart. */
public class UserInfo {

	private static SharedPreferences prefs() {
		// All readers share the same named file; apply writes it in the background, but new values
		// can be read at once.
		return AppMain.getApp().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		// A missing key reads as "", never null, so callers get "" before sign-in.
		return prefs().getString(key, "");
	}

	public static boolean hasLogined() {
		return prefs().getBoolean("logined", false);
	}

	public static void setUserLogined(boolean logined) {
		prefs().edit().putBoolean("logined", logined).apply();
	}

	/** Signs out: forgets the user, keeping only the saved phone for the next sign-in. */
	public static void logout() {
		String phone = getUsername();
		// Within one edit, clear runs before the puts whatever their order, so the phone survives.
		prefs().edit().clear().putString("username", phone).apply();
	}

	/** Keeps the phone for the next sign-in; the password is not kept on the device (one kept earlier is dropped). */
	public static void saveUserPass(String phone, String password) {
		// After this, getPassword returns "".
		prefs().edit().putString("username", phone).remove("password").apply();
	}

	public static void saveUserSchoolAndRole(String roleId, String schoolId, String schoolName, String classId,
			String headImgUrl) {
		prefs().edit().putString("roleId", roleId).putString("schoolId", schoolId).putString("schoolName", schoolName)
				.putString("classId", classId).putString("headImgUrl", headImgUrl).apply();
	}

	public static void saveUserToken(String userToken, String userId) {
		prefs().edit().putString("userToken", userToken).putString("userId", userId).apply();
	}

	public static void saveUserRealOrNickName(String realName, String nickName) {
		prefs().edit().putString("realName", realName).putString("nickName", nickName).apply();
	}

	public static void saveHeadPic(String headImgUrl) {
		prefs().edit().putString("headImgUrl", headImgUrl).apply();
	}

	/** Keeps the whole login answer. */
	public static void setLoginInfo(DataItem loginInfo) {
		prefs().edit().putString("loginInfo", loginInfo.toString()).apply();
	}

	public static String getUsername() {
		return get("username");
	}

	public static String getPassword() {
		return get("password");
	}

	public static String getUserId() {
		return get("userId");
	}

	public static String getUserToken() {
		return get("userToken");
	}

	public static String getRole() {
		return get("roleId");
	}

	public static String getSchoolId() {
		return get("schoolId");
	}

	public static String getSchoolName() {
		return get("schoolName");
	}

	public static String getClassId() {
		return get("classId");
	}
}
