package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.net.http.multipart.FilePart;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.net.http.multipart.StringPart;
import com.zalvoria.libsv2.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user's account calls. */
public class ApiUser {

	/** Signs in by phone and password; the answer's detailinfo holds the user and its token. */
	public static DataResult login(String mobile, String password) {
		// Sign-in sends no userId or userToken, since none exist yet.
		DataItem post = new DataItem();
		post.setString("mobile", mobile);
		post.setString("password", password);
		return DataCenter.doPost("user/login", post.toUriBytes());
	}

	/** Another user's name, picture and phone (detailinfo realName, nickName, headImgUrl, phone). */
	public static DataResult getFriendInfo(String friendId) {
		// Builds the same userId and userToken fields that token() builds.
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

	/** The user's profile: phone, nickName, realName, sex, headImgUrl, userType(Str), basicFlag. */
	public static DataResult getUserInfo() {
		return DataCenter.doPost("user/getUserInfo", token().toUriBytes());
	}

	/** Saves the basic info; the head picture's bytes (may be null) go as the file "image". */
	public static DataResult updateUserInfo(DataItem item, byte[] headImage) {
		return formPost("user/updateUserInfo", item, "image", headImage);
	}

	/** The state of each part of the profile: basicFlag(Str), identityFlag(Str), adFlag(Str). */
	public static DataResult getUserInfoStatus() {
		return DataCenter.doPost("user/getUserInfoStatus", token().toUriBytes());
	}

	/** The state of each identity check: idFlag, teaImgFlag, proImgFlg, organFlag (3 checked, 2 checking). */
	public static DataResult getUserIdentityStatus() {
		return DataCenter.doPost("user/getUserIdentityStatus", token().toUriBytes());
	}

	/** The identity record of a type (1 id card, 2 teacher, 3 professional, 4 organisation). */
	public static DataResult getUserIdentityInfo(int type) {
		// token() gives a new item each call, so adding "type" here changes nothing shared.
		DataItem post = token();
		post.setInt("type", type);
		return DataCenter.doPost("user/getUserIdentityInfo", post.toUriBytes());
	}

	/** Saves the identity record of a type with its photo (the file "image"). */
	public static DataResult saveUserIdentityInfo(int type, DataItem item, byte[] image) {
		// "type" is set on the caller's own item, which keeps it after the call.
		item.setInt("type", type);
		return formPost("user/saveUserIdentityInfo", item, "image", image);
	}

	/** Saves the organisation's record with its two photos ("organImage", "businessImage"; either may be null). */
	public static DataResult saveUserIdentityInfo(int type, DataItem item, byte[] organImage, byte[] businessImage) {
		item.setInt("type", type);
		return formPost("user/saveUserIdentityInfo", item, "organImage", organImage, "businessImage", businessImage);
	}

	/** The organisation's advertisement: name, address, phone, desc, adFlag and its pictures "pic". */
	public static DataResult getOrganAdInfo() {
		return DataCenter.doPost("user/getOrganAdInfo", token().toUriBytes());
	}

	public static DataResult saveOrganAdInfo(DataItem item) {
		// The token fields go onto the caller's own item. formPost instead appends them to
		// item.makeCopy().
		item.append(token());
		return DataCenter.doPost("user/saveOrganAdInfo", item.toUriBytes());
	}

	/** Adds a local picture to the advertisement; items hold all its pictures after the change. */
	public static DataResult addImage(String path) {
		// No id, so no "id" field is sent.
		return imagePost("user/addImage", null, path);
	}

	public static DataResult replaceImage(String id, String path) {
		return imagePost("user/replaceImage", id, path);
	}

	public static DataResult delImage(String id) {
		// A null path gives null bytes, so formPost sends no "image" part.
		return imagePost("user/delImage", id, null);
	}

	/** Saves the kindergarten user's profile (nickName, sex, headImgUrl). */
	public static DataResult modifyUserInfo(DataItem item) {
		item.append(token());
		return DataCenter.doPost("user/modifyUserInfo", item.toUriBytes());
	}

	/** Posts the user's feedback. */
	public static DataResult addFeedback(String classId, String content) {
		DataItem post = token();
		post.setString("classId", classId);
		post.setString("content", content);
		return DataCenter.doPost("user/addFeedback", post.toUriBytes());
	}

	/** The people of the user's school (userId, realName, phone, headImgUrl, roleName). */
	public static DataResult getContactList() {
		DataItem post = token();
		post.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("user/getContactList", post.toUriBytes());
	}

	/**
	 * A new item each call, so callers may add their own fields to it.
	 */
	private static DataItem token() {
		DataItem post = new DataItem();
		post.setString("userId", UserInfo.getUserId());
		post.setString("userToken", UserInfo.getUserToken());
		return post;
	}

	private static DataResult imagePost(String path, String id, String localPath) {
		DataItem item = new DataItem();
		if (id != null) {
			item.setString("id", id);
		}
		byte[] bytes = null;
		if (localPath != null) {
			try {
				// The whole file is read into memory. A read failure returns the local error
				// naming the file, and nothing is posted.
				bytes = com.google.common.io.Files.toByteArray(new File(localPath));
			} catch (java.io.IOException e) {
				return ApiUpload.unreadable(new File(localPath));
			}
		}
		return formPost(path, item, "image", bytes);
	}

	/** Posts the item's fields with the token, and each (name, bytes) pair whose bytes are not null as a file. */
	private static DataResult formPost(String path, DataItem item, Object... files) {
		List<Part> parts = new ArrayList<Part>();
		// The token fields are appended after the item's own fields.
		DataItem fields = item.makeCopy().append(token());
		for (Map.Entry<String, String> field : fields.toFormFields().entrySet()) {
			parts.add(new StringPart(field.getKey(), field.getValue()));
		}
		// Files come as (String name, byte[] bytes) pairs, and any other types throw
		// ClassCastException. An odd last name is dropped. The file name is the part name plus
		// ".jpg", e.g. "organImage.jpg", whatever the bytes hold.
		for (int i = 0; i + 1 < files.length; i += 2) {
			// A null photo sends no part of that name.
			if (files[i + 1] != null) {
				parts.add(new FilePart((String) files[i], (byte[]) files[i + 1], files[i] + ".jpg"));
			}
		}
		return DataCenter.doFormPost(path, parts.toArray(new Part[parts.size()]), null);
	}

	/** Sends a registration code by text message to a phone that has no account yet. */
	public static DataResult sendRegisterCode(String mobile) {
		// Like sendCode, validateCode and resetPassword, this sends only the phone, with no userId
		// or userToken.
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
		// The profile is posted as it is, with no token fields added.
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
