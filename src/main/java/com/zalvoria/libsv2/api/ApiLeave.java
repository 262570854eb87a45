package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The leave notes of the teacher's school. */
public class ApiLeave {

	/** type 0: the notes still to handle, 1: the handled ones. */
	public static DataResult getLeaveListForOrg(int type) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// Returns every note of that type; there is no paging.
		postItem.setInt("type", type);
		return DataCenter.doPost("leave/getLeaveListForOrg", postItem.toUriBytes());
	}

	public static DataResult getLeaveInfo(String id) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("id", id);
		return DataCenter.doPost("leave/getLeaveInfo", postItem.toUriBytes());
	}

	/** Sets the status of the notes (ids joined by commas): 2 approved, 3 rejected. */
	public static DataResult approvalLeave(String ids, int status) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// For example "4,9". The status applies to every note in the list.
		postItem.setString("ids", ids);
		postItem.setInt("status", status);
		return DataCenter.doPost("leave/approvalLeave", postItem.toUriBytes());
	}
}
