/*
 * Builds requests for the provider/ server paths that list, read and save children, parents and
 * teachers. Plain calls put the user token and id from UserInfo and their arguments into a
 * DataItem, then post its toUriBytes form with DataCenter.doPost. The two child-saving methods
 * instead copy the caller's item and convert it into a Part list with
 * FormDataUtil.convertTokenForm. They optionally append the image bytes as a FilePart and send the
 * parts with DataCenter.doFormPost. The create methods for parents and teachers write credentials
 * straight into the item they receive.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.libsv1.app.AppException;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.net.http.multipart.FilePart;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv2.form.FormDataUtil;
import com.zalvoria.libsv2.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ApiProvider {
    /**
     * 获取子女管理列表
     */
    public static DataResult getChildrenList(String courseId) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        // The argument is named courseId but is sent under the key id. getRelativeList and
        // getTeacherList follow the same pattern.
        postData.setString("id", courseId);
        return DataCenter.doPost("provider/getChildrenList", postData.toUriBytes());
    }

    /**
     * 获取家长信息列表
     */
    public static DataResult getRelativeList(String courseId) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        postData.setString("id", courseId);
        return DataCenter.doPost("provider/getRelativeList", postData.toUriBytes());
    }
    /**
     * 获取老师列表
     */
    public static DataResult getTeacherList(String courseId) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        postData.setString("id", courseId);
        return DataCenter.doPost("provider/getTeacherList", postData.toUriBytes());
    }

    /**
     * 获取其它课程列表，用于导入子女
     */
    public static DataResult getOtherCourseList(String id) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        postData.setString("id", id);
        return DataCenter.doPost("provider/getOtherCourseList", postData.toUriBytes());
    }

    /**
     * 导入已有同学
     */
    public static DataResult importChildren(String courseId, String studentId) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        // The course and student ids use their own keys here, courseId and studentId, rather than
        // id.
        postData.setString("courseId", courseId);
        postData.setString("studentId", studentId);
        return DataCenter.doPost("provider/importChildren", postData.toUriBytes());
    }
    /**
     * 查看子女信息
     */
    public static DataResult getChildrenInfo(String id,String courseId) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        postData.setString("id", id);
        postData.setString("courseId", courseId);
        return DataCenter.doPost("provider/getChildrenInfo", postData.toUriBytes());
    }

    /**
     * 编辑子女信息
     */
    public static DataResult saveChildrenInfo(DataItem dataItem, byte[] imgbyes) {
        List<Part> paramsList = new ArrayList<Part>();
        // The userId and the image removal are applied to the item returned by makeCopy rather
        // than to dataItem itself.
        DataItem postData = dataItem.makeCopy();
        postData.setString("userId", UserInfo.getUserId());
        // Removing image before conversion keeps any image entry in the item away from
        // convertTokenForm. The picture, if any, is added only as the FilePart built from imgbyes.
        postData.remove("image");
        // Only userId is set explicitly before this call. convertTokenForm is handed both the item
        // and the part list to fill.
        FormDataUtil.convertTokenForm(postData, paramsList);
        DataResult result = null;
        Part[] protfolioData;
        try {
            // With null imgbyes, no file part is added and only the converted fields are posted.
            // Otherwise a FilePart named image is appended after them, with null as its third
            // argument.
            if (imgbyes != null) {
                paramsList.add(new FilePart("image", imgbyes,
                        null));
            }
            protfolioData = new Part[paramsList.size()];
            paramsList.toArray(protfolioData);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        // doFormPost receives the part array and null as its last argument.
        result = DataCenter.doFormPost("provider/saveChildrenInfo",
                protfolioData, null);
        return result;
    }

    /**
     * 登记子女信息
     */
    public static DataResult createChildrenInfo(DataItem dataItem, byte[] imgbyes) {
        // Follows the same steps as saveChildrenInfo: the copy, the image removal, the optional
        // file part and the local-error result. The only difference is that it posts to
        // provider/createChildrenInfo.
        List<Part> paramsList = new ArrayList<Part>();
        DataItem postData = dataItem.makeCopy();
        postData.setString("userId", UserInfo.getUserId());
        postData.remove("image");
        FormDataUtil.convertTokenForm(postData, paramsList);
        DataResult result = null;
        Part[] protfolioData;
        try {
            if (imgbyes != null) {
                paramsList.add(new FilePart("image", imgbyes,
                        null));
            }
            protfolioData = new Part[paramsList.size()];
            paramsList.toArray(protfolioData);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("provider/createChildrenInfo",
                protfolioData, null);
        return result;
    }

    /**
     * 创建家长信息
     */
    public static DataResult createRelativeInfo(DataItem dataItem) {
        // Credentials are written into the caller's own dataItem, so after this call that item
        // holds userToken and userId. createTeacherInfo does the same.
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("provider/createRelativeInfo", dataItem.toUriBytes());
    }

    /**
     * 创建老师信息
     */
    public static DataResult createTeacherInfo(DataItem dataItem) {
        dataItem.setString("userToken", UserInfo.getUserToken());
        dataItem.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("provider/createTeacherInfo", dataItem.toUriBytes());
    }

    /**
     * 获取家长信息
     */
    public static DataResult getRelativeInfo(String parentId) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        // The parent id is sent under id. getTeacherInfo sends the teacher id the same way.
        postData.setString("id", parentId);
        return DataCenter.doPost("provider/getRelativeInfo", postData.toUriBytes());
    }
    /**
     * 获取老师信息
     */
    public static DataResult getTeacherInfo(String teacherId) {
        DataItem postData = new DataItem();
        postData.setString("userToken", UserInfo.getUserToken());
        postData.setString("userId", UserInfo.getUserId());
        postData.setString("id", teacherId);
        return DataCenter.doPost("provider/getTeacherInfo", postData.toUriBytes());
    }


}
