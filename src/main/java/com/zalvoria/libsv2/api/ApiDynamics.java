package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The school's news (type "1") and activities (type "2"). */
public class ApiDynamics {

	/** One page of the school's news or activities, newest first. */
	public static DataResult getActivityList(String type, int pageSize, int pageIndex) {
		DataItem post = token();
		post.setString("type", type);
		// These calls use "pageSize" and "pageIndex", sent as strings, with the size before the
		// index in the parameters. This is the reverse of the other API classes.
		post.setString("pageSize", String.valueOf(pageSize));
		post.setString("pageIndex", String.valueOf(pageIndex));
		return DataCenter.doPost("activity/getActivityList", post.toUriBytes());
	}

	/** One news item or activity with its pictures and publisher, in detailinfo. */
	public static DataResult getActivityInfo(String id) {
		DataItem post = token();
		post.setString("id", id);
		return DataCenter.doPost("activity/getActivityInfo", post.toUriBytes());
	}

	/** Publishes news (type 1) or an activity (type 2) from the posted form values. */
	public static DataResult saveActivity(DataItem item) {
		// The form values from item are posted with the user's id and token set after them.
		DataItem post = item.makeCopy();
		post.setString("userId", UserInfo.getUserId());
		post.setString("userToken", UserInfo.getUserToken());
		return DataCenter.doPost("activity/saveActivity", post.toUriBytes());
	}

	/** The classes that may receive an activity: groups {name, list of classes {id, name}}. */
	public static DataResult getPublishClassList() {
		return DataCenter.doPost("activity/getPublishClassList", token().toUriBytes());
	}

	/** One page of the school's recipes: days {dateStr, content}, newest first. */
	public static DataResult getRecipesList(int pageSize, int pageIndex) {
		return page("recipes/getRecipesList", pageSize, pageIndex);
	}

	/** One page of the school's videos: {title, createDateStr, videoUrl}, newest first. */
	public static DataResult getVideoList(int pageSize, int pageIndex) {
		return page("video/getVideoList", pageSize, pageIndex);
	}

	/**
	 * Shared by the recipe and video lists: the user's token plus a page.
	 */
	private static DataResult page(String path, int pageSize, int pageIndex) {
		DataItem post = token();
		post.setString("pageSize", String.valueOf(pageSize));
		post.setString("pageIndex", String.valueOf(pageIndex));
		return DataCenter.doPost(path, post.toUriBytes());
	}

	private static DataItem token() {
		DataItem post = new DataItem();
		post.setString("userId", UserInfo.getUserId());
		post.setString("userToken", UserInfo.getUserToken());
		return post;
	}
}
