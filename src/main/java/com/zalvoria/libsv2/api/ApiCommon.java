/*
 * Builds a form from the session's user id and token plus the call's fields, posts it to a common
 * endpoint through DataCenter.doPost and returns the server's DataResult; the type string selects
 * which kind of object the objectId names.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** Comments on any object of the server (type "7": a courseware). */
public class ApiCommon {

	/**
	 * One page of the comments on one object; paging is sent as the ints pageno and pagesize.
	 */
	public static DataResult getCommentList(String type, String objectId, int pageno, int pagesize) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("type", type);
		postItem.setString("objectId", objectId);
		postItem.setInt("pageno", pageno);
		postItem.setInt("pagesize", pagesize);
		// The form's fields are encoded by toUriBytes and sent as the post body.
		return DataCenter.doPost("common/getCommentList", postItem.toUriBytes());
	}

	/** Posts a comment with its three ratings (1 to 5): novelty, completeness and use. */
	public static DataResult addComment(String type, String objectId, String content, int noveltyStar,
			int integrityStar, int practicalStar) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("type", type);
		postItem.setString("objectId", objectId);
		postItem.setString("content", content);
		// The stars are sent as given; nothing here checks the 1 to 5 range.
		postItem.setInt("noveltyStar", noveltyStar);
		postItem.setInt("integrityStar", integrityStar);
		postItem.setInt("practicalStar", practicalStar);
		return DataCenter.doPost("common/addComment", postItem.toUriBytes());
	}
}
