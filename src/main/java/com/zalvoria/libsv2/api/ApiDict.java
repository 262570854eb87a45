package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The server's dictionaries: lists of {id, value} entries of one type (tags, phrases, filters...). */
public class ApiDict {

	public static DataResult getDict(int type) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setInt("type", type);
		return DataCenter.doPost("common/getDict", postItem.toUriBytes());
	}
}
