package com.zalvoria.libsv2.api;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * The chat calls. A message goes to a group or a person; its type tells what it carries: text in
 * "content", pictures (their URLs joined by commas), a voice note or a short video in "url".
 */
public class ApiChat {

	/**
	 * TEXT uses "content"; PICTURE, VOICE and VIDEO use "url".
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_PICTURE = 2;
	public static final int TYPE_VOICE = 3;
	public static final int TYPE_VIDEO = 4;

	/** One page of the messages with the group or person, oldest first. */
	public static DataResult getMessageList(String objectId, boolean isGroup, int pageIndex, int pageSize) {
		DataItem dataItem = new DataItem();
		// Every call in these classes sends the signed-in user's userId and userToken.
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("objectId", objectId);
		dataItem.setBool("isGroup", isGroup);
		// Chat pages use the keys "pageno" and "pagesize", sent as ints.
		dataItem.setInt("pageno", pageIndex);
		dataItem.setInt("pagesize", pageSize);
		return DataCenter.doPost("sns/getMessageList", dataItem.toUriBytes());
	}

	/** Sends a message; "second" is the length of a voice note, "thumbUrl" a video's picture (both may be null). */
	public static DataResult sendMessage(String objectId, boolean isGroup, int type, String content, String url,
			String second, String thumbUrl) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("objectId", objectId);
		dataItem.setBool("isGroup", isGroup);
		dataItem.setInt("type", type);
		// All fields are posted whatever the type; the server picks the ones the type uses.
		dataItem.setString("content", content);
		dataItem.setString("url", url);
		dataItem.setString("second", second);
		dataItem.setString("thumbUrl", thumbUrl);
		return DataCenter.doPost("sns/sendMessage", dataItem.toUriBytes());
	}

	/**
	 * The user's conversations, newest first: items {id, name, groupType (-100 system, -200 square,
	 * -300 order, else a group), content, createDate, unreadCount, linkUrl, inApp}; the square's row
	 * shows the post nearest to the place, when it is known.
	 */
	public static DataResult getMessageHomeList(BDLocation location) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		// lat and lng are sent only when the place is known.
		if (location != null) {
			dataItem.setDouble("lat", location.getLatitude());
			dataItem.setDouble("lng", location.getLongitude());
		}
		return DataCenter.doPost("sns/getMessageHomeList", dataItem.toUriBytes());
	}

	/** Creates a group of the user and the people (ids joined by commas); detailinfo is the group. */
	public static DataResult createGroup(String name, String memberIds) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("name", name);
		// For example "12,15,20". The creating user goes as userId.
		dataItem.setString("memberIds", memberIds);
		return DataCenter.doPost("sns/createGroup", dataItem.toUriBytes());
	}

	/** One page of the square's posts, nearest first when the place is known (else newest first). */
	public static DataResult getSquareList(BDLocation location, int pageno, int pagesize) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		if (location != null) {
			dataItem.setDouble("lat", location.getLatitude());
			dataItem.setDouble("lng", location.getLongitude());
		}
		dataItem.setInt("pageno", pageno);
		dataItem.setInt("pagesize", pagesize);
		return DataCenter.doPost("sns/getSquareList", dataItem.toUriBytes());
	}
}
