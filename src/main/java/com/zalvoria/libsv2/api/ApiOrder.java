/*
 * Each call builds a form from the session's user id and token plus an order or course id, posts
 * it to an order endpoint through DataCenter.doPost and returns the server's DataResult.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The orders of the teacher's courses. */
public class ApiOrder {

	/**
	 * The orders of one course.
	 */
	public static DataResult getOrderList(String courseId) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("courseId", courseId);
		return DataCenter.doPost("order/getOrderList", postItem.toUriBytes());
	}

	/** status 2: confirmed, 3: cancelled; remark may be null. detailinfo: orderStatus, orderStatusStr. */
	public static DataResult updateOrderStatus(String orderId, int status, String remark) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// The order id goes under the key "id", as in getOrderInfo.
		postItem.setString("id", orderId);
		postItem.setInt("status", status);
		postItem.setString("remark", remark);
		return DataCenter.doPost("order/updateOrderStatus", postItem.toUriBytes());
	}

	/**
	 * One order looked up by its id.
	 */
	public static DataResult getOrderInfo(String orderId) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("id", orderId);
		return DataCenter.doPost("order/getOrderInfo", postItem.toUriBytes());
	}
}
