/*
 * Sends morning-check requests to the mornexamina/ server paths. Each method fills a new DataItem
 * with its arguments plus the user id, user token and school id taken from UserInfo. It encodes
 * the item with toUriBytes, hands it to DataCenter.doPost and returns that DataResult unchanged.
 * Credentials are read on every call, so the values UserInfo holds at that moment are the ones
 * sent. No state is kept between calls.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * 晨检相关接口
 */
public class ApiMorncheck {

    /**
     * 根据晨检二维码签到
     */
    public static DataResult signInByQR(String qrCode) {
        DataItem data = new DataItem();
        // The scanned QR code text is sent as given under qrCode. signInByQR and qrcodeLeaveSchool
        // build the same fields and differ only in the posted path.
        data.setString("qrCode", qrCode);
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        data.setString("schoolId", UserInfo.getSchoolId());
        return DataCenter.doPost("mornexamina/signInByQR", data.toUriBytes());
    }


    /**
     * 获取班级晨检班牌信息
     */
    public static DataResult getMornExaminaInfo(String classId) {
        DataItem data = new DataItem();
        data.setString("classId", classId);
        data.setString("schoolId", UserInfo.getSchoolId());
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("mornexamina/getMornExaminaInfo", data.toUriBytes());
    }


    /**
     * 晨检-批量签到/离开签到
     */
    public static DataResult updateMornByAdviser(String classId, String operTypes) {
        DataItem data = new DataItem();
        data.setString("classId", classId);
        // operTypes is passed through as a String without any checking, so its accepted values are
        // set by the caller and the server.
        data.setString("operTypes", operTypes);
        data.setString("schoolId", UserInfo.getSchoolId());
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("mornexamina/updateMornByAdviser", data.toUriBytes());
    }


    /**
     * 获取学生晨检信息列表
     */
    public static DataResult getMornExaminaList(String classId, int status) {
        DataItem data = new DataItem();
        data.setString("classId", classId);
        // status is an int stored with setInt, whereas updateMornByHealth places its status as a
        // String.
        data.setInt("status", status);
        data.setString("schoolId", UserInfo.getSchoolId());
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("mornexamina/getMornExaminaList", data.toUriBytes());
    }


    /**
     * 获取晨检的统计信息
     */
    public static DataResult getTodayMornInfo() {
        // getTodayMornInfo and getMornExaminaData send identical fields and differ only in the
        // posted path.
        DataItem data = new DataItem();
        data.setString("schoolId", UserInfo.getSchoolId());
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("mornexamina/getTodayMornInfo", data.toUriBytes());
    }


    /**
     * 获取晨检的所有班级列表
     */
    public static DataResult getMornExaminaData() {
        DataItem data = new DataItem();
        data.setString("schoolId", UserInfo.getSchoolId());
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("mornexamina/getMornExaminaData", data.toUriBytes());
    }


    /**
     * 晨检二维码离开校外
     */
    public static DataResult qrcodeLeaveSchool(String qrCode) {
        DataItem data = new DataItem();
        data.setString("qrCode", qrCode);
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        data.setString("schoolId", UserInfo.getSchoolId());
        return DataCenter.doPost("mornexamina/qrcodeLeaveSchool", data.toUriBytes());
    }


    /**
     * 老师根据健康状态更新签到
     */
    public static DataResult updateMornByHealth(String studentId, String status, String classId, String remark) {
        DataItem data = new DataItem();
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        // Along with the student, status and class, a free-text remark is sent. Every argument is
        // placed as a String.
        data.setString("studentId", studentId);
        data.setString("status", status);
        data.setString("classId", classId);
        data.setString("schoolId", UserInfo.getSchoolId());
        data.setString("remark", remark);
        return DataCenter.doPost("mornexamina/updateMornByHealth", data.toUriBytes());
    }


    /**
     * @param studentIds 需要修改的学生ID
     * @param classId 需要修改的班级ID
     * @param tag 新备注
     * @param type 0:修改体温异常状态;1:修改家长手动离开校园备注;2:修改家长手动离开校园备注(异常备注)
     */
    public static DataResult updateMornInfoTag(String studentIds, String classId, String tag, String type) {
        DataItem data = new DataItem();
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        data.setString("classId", classId);
        data.setString("schoolId", UserInfo.getSchoolId());
        data.setString("studentIds", studentIds);
        data.setString("tag", tag);
        // type is a String that the javadoc lists as 0, 1 or 2, e.g. "1" for the
        // parent-left-campus remark. studentIds is sent as one string.
        data.setString("type", type);
        return DataCenter.doPost("mornexamina/updateMornInfoTag", data.toUriBytes());
    }

    /**
     * @param noEatStudentIds 未吃饭学生ID数组（逗号隔开）
     * @param eatStudentIds 已吃饭学生ID数组（逗号隔开）
     * @param tag 备注内容
     */
    public static DataResult updateFoodTag(String noEatStudentIds, String eatStudentIds, String tag) {
        DataItem data = new DataItem();
        data.setString("userId", UserInfo.getUserId());
        data.setString("userToken", UserInfo.getUserToken());
        data.setString("schoolId", UserInfo.getSchoolId());
        // Keys are remapped here: noEatStudentIds goes under studentIds and eatStudentIds under
        // otherStudentIds. Each is a comma-separated id string such as "12,15", and no classId is
        // sent.
        data.setString("studentIds", noEatStudentIds);
        data.setString("otherStudentIds", eatStudentIds);
        data.setString("tag", tag);
        return DataCenter.doPost("mornexamina/updateFoodTag", data.toUriBytes());
    }
}
