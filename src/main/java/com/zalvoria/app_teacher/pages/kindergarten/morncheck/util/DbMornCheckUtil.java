/*
 * Keeps a per-day local tally of morning-check outcomes, one item per student holding studentId
 * and type. The tally is stored in the CACHE_MORN_CHECK cache under today's yyyy-MM-dd key.
 * setStudentCheckStatus writes or overwrites a student's type, while getCheckNum and
 * getAllCheckNum count today's items. Because the key changes with the date, a new day starts from
 * zero.
 */
package com.zalvoria.app_teacher.pages.kindergarten.morncheck.util;

import android.text.TextUtils;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.db.DataDbOperatorManager;
import com.zalvoria.libsv1.db.DataDbType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DbMornCheckUtil {

	public static String TYPE_HEALTH = "TYPE_HEALTH";
	public static String TYPE_CARE = "TYPE_CARE";
	public static String TYPE_PILL = "TYPE_PILL";
	public static String TYPE_BACK = "TYPE_BACK";

	private static DataDbType mCacheInfo;

	static {
		// Resolved once at class load; every method shares this handle.
		mCacheInfo = DataDbOperatorManager.CACHE.getDbType("CACHE_MORN_CHECK");
	}

	/**
	 * Rebuilds today's list: each item is copied, any item with a matching studentId gets the new
	 * type, and the student is appended only if absent. For example, marking student A as
	 * TYPE_PILL and then TYPE_CARE leaves one item, so getCheckNum(TYPE_CARE) is 1 and
	 * getCheckNum(TYPE_PILL) is 0.
	 */
	public static void setStudentCheckStatus(String studentId, String type) {
		DataResult result = mCacheInfo.getDataResult(getCurrentDay());
		if (result == null) {
			DataItem item = new DataItem();
			item.setString("studentId", studentId);
			item.setString("type", type);
			result = new DataResult();
			result.addItem(item);
			mCacheInfo.setDataResult(getCurrentDay(), result);
		} else {
			DataResult resultTmp = mCacheInfo.getDataResult(getCurrentDay());
			DataResult result2 = new DataResult();
			Boolean hasStudent = false;
			for (int i = 0; i < resultTmp.getItemsCount(); i++) {
				DataItem item = resultTmp.getItem(i);
				if (item.getString("studentId").equals(studentId)) {
					item.setString("type", type);
					hasStudent = true;
				}
				result2.addItem(item);
			}
			if (!hasStudent) {
				DataItem item = new DataItem();
				item.setString("type", type);
				item.setString("studentId", studentId);
				result2.addItem(item);
			}
			mCacheInfo.setDataResult(getCurrentDay(), result2);
		}
	}

	/*
	 * TYPE_HEALTH 健康 TYPE_CARE 关心 TYPE_PILL 吃药 TYPE_BACK 劝回
	 */
	public static int getCheckNum(String type) {
		// Counts today's items whose type equals the given one; returns 0 when nothing is cached
		// for today.
		int result = 0;
		DataResult resultTmp = mCacheInfo.getDataResult(getCurrentDay());
		if (resultTmp == null) {
			result = 0;
		} else {
			for (int i = 0; i < resultTmp.getItemsCount(); i++) {
				DataItem item = resultTmp.getItem(i);
				if (item.getString("type").equals(type)) {
					result++;
				}
			}
		}
		return result;
	}

	public static int getAllCheckNum() {
		int result = 0;
		DataResult resultTmp = mCacheInfo.getDataResult(getCurrentDay());
		// Unlike getCheckNum, this also returns 0 when the cached result has its error flag set.
		if (resultTmp == null || resultTmp.hasError) {
			result = 0;
		} else {
			result = resultTmp.getItemsCount();
		}
		return result;
	}

	/**
	 * 获取系统时间
	 */
	private static String getCurrentDay() {
		// 用来表示时间的显示格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Formatted in the default time zone, so the key, and with it every count, rolls over at
		// local midnight.
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate).trim();
		if (TextUtils.isEmpty(str)) {
			str = "2015-09-01";
		}
		return str;
	}
}
