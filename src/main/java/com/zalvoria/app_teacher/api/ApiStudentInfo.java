/*
 * Wraps the teacher app's student and class requests to the server. Each method fills a DataItem
 * with the current user's id and token, read from UserInfo at call time, and adds its own
 * parameters. It then encodes the item with toUriBytes and passes the bytes to DataCenter.doPost
 * under a path starting with "studentinfo/", returning the DataResult it gets back. No method
 * keeps state between calls.
 */
package com.zalvoria.app_teacher.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiStudentInfo {
	/**
	 * Sends only the two session fields, with no other parameter.
	 */
	public static DataResult getSchoolList(){
		DataItem postItem = new DataItem();
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        return DataCenter.doPost("studentinfo/getSchoolList", postItem.toUriBytes());
	}
	
	/**
	 * 获取学校的班级列表
	 */
	public static DataResult getClassList(String schoolId){
		DataItem postItem = new DataItem();
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("schoolId",schoolId);
        return DataCenter.doPost("studentinfo/getClassList", postItem.toUriBytes());
	}
	
	/**
	 * 根据班级ID获取班级信息
	 */
	public static DataResult getClassInfo(String classId){
		DataItem postItem = new DataItem();
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("classId",classId);
        return DataCenter.doPost("studentinfo/getClassInfo", postItem.toUriBytes());
	}
	
	/**
	 * 获取学生信息
	 */
	public static DataResult getStudentInfo(String studentId){
		DataItem postItem = new DataItem();
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        // The student id is sent under the plain key "id", the same key upgradeClass uses for a
        // class id.
        postItem.setString("id",studentId);
        return DataCenter.doPost("studentinfo/getStudentInfo", postItem.toUriBytes());
	}
	
	/**
	 * 修改学生基本信息
	 */
	public static DataResult updateStudentInfo(DataItem postItem){
		// Writes the session fields into the caller's own DataItem rather than a fresh one, so the
		// passed object carries userId and userToken after the call; every other field comes from
		// the caller.
		postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        return DataCenter.doPost("studentinfo/updateStudentInfo", postItem.toUriBytes());
	}
	
	/**
	 * 添加学生信息
	 */
	public static DataResult addStudentInfo(DataItem postItem){
		// Same pattern as updateStudentInfo: the caller's item is changed in place and sent with
		// whatever student fields the caller set.
		postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        return DataCenter.doPost("studentinfo/addStudentInfo", postItem.toUriBytes());
	}
	
	/**
	 * 删除班级成员
	 */
	public static DataResult deleteClassMember(String studentIds,String userIds,String classId,String schoolId){
		DataItem postItem = new DataItem();
		postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        // studentIds and userIds each travel as a single string, passed through unchanged in
        // whatever list format the caller built.
        postItem.setString("studentIds",studentIds);
        postItem.setString("userIds",userIds);
        postItem.setString("classId",classId);
        postItem.setString("schoolId",schoolId);
        return DataCenter.doPost("studentinfo/deleteClassMember", postItem.toUriBytes());
	}
	
	/**
	 * 修改班级
	 */
	public static DataResult changeClass(String studentIds,String userIds,String newClassId,String oldClassId,String schoolId){
		DataItem postItem = new DataItem();
		postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("studentIds",studentIds);
        postItem.setString("userIds",userIds);
        // Both the target and the source class are sent, along with the school, so the request
        // names the move in full.
        postItem.setString("newClassId",newClassId);
        postItem.setString("oldClassId",oldClassId);
        postItem.setString("schoolId",schoolId);
        return DataCenter.doPost("studentinfo/changeClass", postItem.toUriBytes());
	}

	/**
	 * 升级班级信息
	 */
	public static DataResult upgradeClass(String classId,String gradeId){
		DataItem postItem = new DataItem();
		postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("userToken",UserInfo.getUserToken());
        // The class id goes out under "id" and the target grade under "gradeId".
        postItem.setString("id", classId);
        postItem.setString("gradeId", gradeId);
        return DataCenter.doPost("studentinfo/upgradeClass", postItem.toUriBytes());
	}
}
