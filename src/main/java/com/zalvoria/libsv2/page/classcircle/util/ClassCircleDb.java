package com.zalvoria.libsv2.page.classcircle.util;

/** State of the class circle kept for the screens it opens. */
public class ClassCircleDb {

	/** When set, a tapped courseware row does not open its details. */
	private static boolean mNotOpenCoursewareDeatilActivity = false;

	/**
	 * This is a static flag. It stays set for the whole process until cleared, so whoever sets it
	 * must reset it.
	 */
	public static void setmNotOpenCoursewareDeatilActivity(boolean notOpen) {
		mNotOpenCoursewareDeatilActivity = notOpen;
	}

	public static boolean notOpenCoursewareDeatilActivity() {
		return mNotOpenCoursewareDeatilActivity;
	}
}
