package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/** The morning check's medicine calls (the medicine photos that parents or teachers hand in). */
public class ApiMorncheck {

	/** The child's medicine records: items {id, studentId, pic[{imgUrl, thumbnailUrl}], remark, createTimeStr}. */
	public static DataResult getMedicineList(String schoolId, String studentId) {
		DataItem data = post();
		// post() already adds the user's schoolId; the schoolId passed here is set after it under
		// the same key.
		data.setString("schoolId", schoolId);
		data.setString("studentId", studentId);
		return DataCenter.doPost("mornexamina/getMedicineList", data.toUriBytes());
	}

	public static DataResult deleteMedicineRecord(String medicineId) {
		DataItem data = post();
		data.setString("id", medicineId);
		return DataCenter.doPost("mornexamina/deleteMedicineRecord", data.toUriBytes());
	}

	/**
	 * Saves a medicine record of the child with the uploaded photos ("url1, url2"); with an id, that
	 * record is replaced. The answer's detailinfo.id is the record's id.
	 */
	public static DataResult saveMedRecordByHealth(String studentId, String imgUrls, String remark, String id) {
		DataItem data = post();
		data.setString("studentId", studentId);
		data.setString("imgUrls", imgUrls);
		data.setString("remark", remark);
		// id is null for a new record and a record's id to replace it.
		data.setString("id", id);
		return DataCenter.doPost("mornexamina/saveMedRecordByHealth", data.toUriBytes());
	}

	private static DataItem post() {
		DataItem data = new DataItem();
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("schoolId", UserInfo.getSchoolId());
		// Every medicine call carries the signed-in user's school.
		return data;
	}
}
