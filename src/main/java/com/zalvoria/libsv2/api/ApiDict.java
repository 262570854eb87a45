package com.zalvoria.libsv2.api;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The server's dictionaries: lists of {id, value} entries of one type (tags, phrases, filters...). */
public class ApiDict {

	/** The entries of one dictionary type (3: relationships; 20-24: courseware ranges, subjects, tags, phrases, orders). */
	public static DataResult getDict(int type) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// Posts to "common/getDict", while the other dictionary calls here use "dict/".
		postItem.setInt("type", type);
		return DataCenter.doPost("common/getDict", postItem.toUriBytes());
	}

	/** The kinds of user (identities) to choose from: items {id, value, desc}. */
	public static DataResult getUserIdentity() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		return DataCenter.doPost("common/getUserIdentity", postItem.toUriBytes());
	}

	/** The entries of a type (1: communities, 4: addresses) holding the keyword, nearest first when located. */
	public static DataResult getAssociateDict(int type, String keyword, BDLocation location) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setInt("type", type);
		postItem.setString("keyword", keyword);
		// Without a place, only the keyword filters the entries.
		if (location != null) {
			postItem.setDouble("lat", location.getLatitude());
			postItem.setDouble("lng", location.getLongitude());
		}
		return DataCenter.doPost("dict/getAssociateDict", postItem.toUriBytes());
	}

	/** The interest categories of courses: items {value, list[] {id, value}}. */
	public static DataResult getCategoryList() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		return DataCenter.doPost("dict/getCategoryList", postItem.toUriBytes());
	}
}
