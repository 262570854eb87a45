package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The user's account calls. */
public class ApiUser {

	/** Signs in by phone and password; the answer's detailinfo holds the user and its token. */
	public static DataResult login(String mobile, String password) {
		DataItem post = new DataItem();
		post.setString("mobile", mobile);
		post.setString("password", password);
		return DataCenter.doPost("user/login", post.toUriBytes());
	}

	/** Another user's name, picture and phone (detailinfo realName, nickName, headImgUrl, phone). */
	public static DataResult getFriendInfo(String friendId) {
		DataItem post = new DataItem();
		post.setString("userId", UserInfo.getUserId());
		post.setString("userToken", UserInfo.getUserToken());
		post.setString("friendId", friendId);
		return DataCenter.doPost("user/getFriendInfo", post.toUriBytes());
	}

	/** The signed-in user's own record, in detailinfo. */
	public static DataResult accessUserInfo() {
		DataItem post = new DataItem();
		post.setString("userId", UserInfo.getUserId());
		post.setString("userToken", UserInfo.getUserToken());
		return DataCenter.doPost("user/accessUserInfo", post.toUriBytes());
	}

	/** Sends a registration code by text message to a phone that has no account yet. */
	public static DataResult sendRegisterCode(String mobile) {
		return mobilePost("user/sendRegisterCode", mobile);
	}

	/** Sends a password reset code by text message to a phone that has an account. */
	public static DataResult sendCode(String mobile) {
		return mobilePost("user/sendCode", mobile);
	}

	/** Checks the code last sent to the phone. */
	public static DataResult validateCode(String mobile, String code) {
		DataItem post = new DataItem();
		post.setString("mobile", mobile);
		post.setString("code", code);
		return DataCenter.doPost("user/validateCode", post.toUriBytes());
	}

	/** Registers the profile (phone, roleId, password and the profile's fields); detailinfo is the new user, signed in. */
	public static DataResult registerUserInfo(DataItem profile) {
		return DataCenter.doPost("user/registerUserInfo", profile.toUriBytes());
	}

	/** Sets a new password for the phone whose code was checked. */
	public static DataResult resetPassword(String mobile, String password) {
		DataItem post = new DataItem();
		post.setString("mobile", mobile);
		post.setString("password", password);
		return DataCenter.doPost("user/resetPassword", post.toUriBytes());
	}

	private static DataResult mobilePost(String path, String mobile) {
		DataItem post = new DataItem();
		post.setString("mobile", mobile);
		return DataCenter.doPost(path, post.toUriBytes());
	}
}
