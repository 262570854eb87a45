/*
 * Wraps the point/ server calls for the current institution's points. Each method builds a
 * DataItem with the user token and id from UserInfo and adds any paging or type argument. It then
 * posts the item's toUriBytes form through DataCenter.doPost.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiPoint {

    /**
     * 获取当前机构累计积分
     */
    public static DataResult getTotalPoint() {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("point/getTotalPoint", postData.toUriBytes());
    }

    /**
     * 获取当前机构积分明细
     */
    public static DataResult getPointDetail(int pageSize, int pageNo) {

        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        // The paging ints are stored under the lowercase keys pagesize and pageno, e.g. pageSize
        // 20 and pageNo 1.
        dataItem.setInt("pagesize", pageSize);
        dataItem.setInt("pageno", pageNo);
        return DataCenter.doPost("point/getPointDetail", dataItem.toUriBytes());
    }

    /**
     * 激励用户
     */
    public static DataResult gainOrReducePoint(String type) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        // The type string is the only caller input and is sent as is.
        postData.setString("type", type);
        return DataCenter.doPost("point/gainOrReducePoint", postData.toUriBytes());
    }
}
