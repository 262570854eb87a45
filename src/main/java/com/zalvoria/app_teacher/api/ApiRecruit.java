/*
 * Sends course requests to the recruit/ server paths: fetch, list, save, deliver, rename, copy,
 * and open or close a course. Each method sets the user token and id from UserInfo on a DataItem
 * and adds its arguments. It then posts the toUriBytes form through DataCenter.doPost and returns
 * that DataResult. None of them sends a schoolId.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * 课程相关
 */
public class ApiRecruit {

    /**
     * 获取课程详情
     */
    public static DataResult getCourseInfo(String id) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        // The course id is sent under the key id, as in deliverCourse, updateCourseTitle,
        // copyCourse and changeCourseStatus.
        dataItem.setString("id", id);
        return DataCenter.doPost("recruit/getCourseInfo", dataItem.toUriBytes());
    }

    /**
     * 新增，编辑课程
     */
    public static DataResult saveOrUpdateCourse(DataItem dataItem) {
        // Writes the credentials into the caller's item rather than a new one, so that item keeps
        // them after the call. All other fields come from the caller as is.
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("recruit/saveOrUpdateCourse", dataItem.toUriBytes());
    }

    /**
     * 课程投放
     */
    public static DataResult deliverCourse(String id) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("id", id);
        return DataCenter.doPost("recruit/deliverCourse", dataItem.toUriBytes());
    }

    /**
     * 课程列表
     */
    public static DataResult getCourseList() {
        DataItem dataItem = new DataItem();
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("recruit/getCourseList", dataItem.toUriBytes());
    }

    /**
     * 修改课程名称
     */
    public static DataResult updateCourseTitle(String courseId, String courseTitle) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("id", courseId);
        // updateCourseTitle and copyCourse send the same id and title fields and differ only in
        // the posted path.
        dataItem.setString("title", courseTitle);
        return DataCenter.doPost("recruit/updateCourseTitle", dataItem.toUriBytes());
    }

    /**
     * 复制课程
     */
    public static DataResult copyCourse(String courseId, String courseTitle) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("id", courseId);
        dataItem.setString("title", courseTitle);
        return DataCenter.doPost("recruit/copyCourse", dataItem.toUriBytes());
    }

    /**
     * 课程开关
     */
    public static DataResult changeCourseStatus(String courseId, boolean isOpen) {
        DataItem dataItem = new DataItem();
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        dataItem.setString("id", courseId);
        // isOpen is stored with setBool under status, e.g. true for an open course. How the
        // boolean is encoded is left to DataItem.
        dataItem.setBool("status", isOpen);
        return DataCenter.doPost("recruit/changeCourseStatus", dataItem.toUriBytes());
    }
}
