package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The class circle calls. */
public class ApiClassGroup {

	/** The parents of the class with their four permission flags. */
	public static DataResult getAuthorizeForOrg(String classId) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("classId", classId);
		return DataCenter.doPost("classgroup/getAuthorizeForOrg", dataItem.toUriBytes());
	}

	/** Saves the class's whole permission list: a JSON array of the rows' flags and parentUserId. */
	public static DataResult saveAuthorize(String classId, String userList) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("classId", classId);
		// userList is a JSON string posted as a single form value.
		dataItem.setString("userList", userList);
		return DataCenter.doPost("classgroup/saveAuthorize", dataItem.toUriBytes());
	}

	/** The class friends (parents) of the class. */
	public static DataResult getClassFriend(String classId) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("classId", classId);
		return DataCenter.doPost("classgroup/getClassFriend", dataItem.toUriBytes());
	}

	/** One page of the leave notes of the teacher's school and class. */
	public static DataResult getLeaveList(int pageIndex, int pageSize) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		// School and class come from the signed-in user, not from parameters, so this only lists
		// that user's class.
		dataItem.setString("schoolId", UserInfo.getSchoolId());
		dataItem.setString("classId", UserInfo.getClassId());
		dataItem.setInt("pageno", pageIndex);
		dataItem.setInt("pagesize", pageSize);
		return DataCenter.doPost("classgroup/getLeaveList", dataItem.toUriBytes());
	}

	/** One page of the class's circle posts, newest first. */
	public static DataResult getMessageList(String classId, int pageIndex, int pageSize) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("classId", classId);
		// Keys "pageno" and "pagesize", sent as ints.
		dataItem.setInt("pageno", pageIndex);
		dataItem.setInt("pagesize", pageSize);
		return DataCenter.doPost("classgroup/getMessageList", dataItem.toUriBytes());
	}
}
