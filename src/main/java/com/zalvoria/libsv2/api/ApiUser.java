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

	/** The signed-in user's own record, in detailinfo. */
	public static DataResult accessUserInfo() {
		DataItem post = new DataItem();
		post.setString("userId", UserInfo.getUserId());
		post.setString("userToken", UserInfo.getUserToken());
		return DataCenter.doPost("user/accessUserInfo", post.toUriBytes());
	}
}
