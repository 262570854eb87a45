/*
 * Builds request bodies for courseware server calls and posts them through DataCenter. Each static
 * method creates a fresh DataItem and puts in the signed-in user's id and token read from
 * UserInfo. It then adds the call's own parameters, encodes the item with toUriBytes and passes
 * those bytes to DataCenter.doPost under a path beginning with courseware/. The methods share no
 * state, and each returns the DataResult that doPost gives back.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * 课件相关
 */
public class ApiCourseware {

    /**
     * 课件首页
     */
    public static DataResult getCoursewareHomePage() {
        // The home page request also carries the school id from UserInfo, and it takes no caller
        // parameters.
        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("schoolId", UserInfo.getSchoolId());
        return DataCenter.doPost("courseware/getCoursewareHomePage", dataItem.toUriBytes());
    }

    /**
     * 获取课件排行列表
     */
    public static DataResult getCoursewareRankList(String type, int pagesize, int pageno) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        // The ranking type is a String here and no schoolId is sent. Paging goes as ints via
        // setInt.
        dataItem.setString("type", type);
        dataItem.setInt("pagesize", pagesize);
        dataItem.setInt("pageno", pageno);
        return DataCenter.doPost("courseware/getCoursewareRankList", dataItem.toUriBytes());
    }

    /**
     * 获取课件列表
     */
    public static DataResult getCoursewareList(int type, String id, String rangeId, int pagesize, int pageno) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("schoolId", UserInfo.getSchoolId());
        // Here type is an int set with setInt, while id and rangeId are set as strings exactly as
        // the caller passes them.
        dataItem.setInt("type", type);
        dataItem.setString("id", id);
        dataItem.setString("rangeId", rangeId);
        dataItem.setInt("pagesize", pagesize);
        dataItem.setInt("pageno", pageno);
        return DataCenter.doPost("courseware/getCoursewareList", dataItem.toUriBytes());
    }

    /**
     * 获取名师课件列表
     */
    public static DataResult getCoursewareFamousList(String type, int pagesize, int pageno) {
        // Sends the same fields as the ranking request plus schoolId, posted to the
        // getCoursewareFamousList path.
        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("schoolId", UserInfo.getSchoolId());
        dataItem.setString("type", type);
        dataItem.setInt("pagesize", pagesize);
        dataItem.setInt("pageno", pageno);
        return DataCenter.doPost("courseware/getCoursewareFamousList", dataItem.toUriBytes());
    }

    /**
     * 我的课件
     */
    public static DataResult getMyCoursewareList(String type, String pagesize, String pageno) {

        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("type", type);
        // Paging values arrive as Strings and are stored with setString, so the caller decides
        // their text form, e.g. "20" and "1". No schoolId is added.
        dataItem.setString("pagesize", pagesize);
        dataItem.setString("pageno", pageno);
        return DataCenter.doPost("courseware/getMyCoursewareList", dataItem.toUriBytes());
    }

    /**
     * 课件详情
     */
    public static DataResult getCoursewareInfo(String coursewarId) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("schoolId", UserInfo.getSchoolId());
        // The courseware id is sent under the key id, alongside the school id.
        dataItem.setString("id", coursewarId);
        return DataCenter.doPost("courseware/getCoursewareInfo", dataItem.toUriBytes());
    }

    /**
     * 下载课件接口
     */
    public static DataResult downloadCourseware(String coursewarId) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("userToken", UserInfo.getUserToken());
        // The download request sends only the user id, the token and the courseware id under id.
        // schoolId is not included.
        dataItem.setString("id", coursewarId);
        return DataCenter.doPost("courseware/downloadCourseware", dataItem.toUriBytes());
    }
}
