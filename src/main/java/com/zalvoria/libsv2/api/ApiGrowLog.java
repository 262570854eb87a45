/*
 * Posts the session's user id and token with a child's id and paging to the growth log endpoint
 * and returns the server's DataResult.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The growth log calls. */
public class ApiGrowLog {

	/** One page of a child's growth records, newest first. */
	public static DataResult getBabyGrowLogList(String studentId, int pageIndex, int pageSize) {
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("studentId", studentId);
		// The arguments come as pageIndex then pageSize and are sent as pageno and pagesize.
		dataItem.setInt("pageno", pageIndex);
		dataItem.setInt("pagesize", pageSize);
		return DataCenter.doPost("growlog/getBabyGrowLogList", dataItem.toUriBytes());
	}
}
