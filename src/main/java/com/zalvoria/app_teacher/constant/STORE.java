/*
 * Holds shared string constants: three keys whose values equal their names, then praise and
 * comment type codes.
 */
package com.zalvoria.app_teacher.constant;

public class STORE {
	public static final String CACHE_MORN_CHECK = "CACHE_MORN_CHECK";
	public static final String CORE_APP_HOME = "CORE_APP_HOME";
	public static final String CORE_UTIL_LOCATION = "CORE_UTIL_LOCATION";
	/**
	 * Praise and comment types reuse the codes "1" to "3", so a code alone does not say which
	 * family it belongs to.
	 */
	public static final String PRAISE_TYPE_SQUARE = "1";
	public static final String PRAISE_TYPE_RECIPES = "2";
	public static final String PRAISE_TYPE_CAMPUS_DYNAMICS = "3";
	public static final String ADDED_COMMENTS_TYPE_SQUARE = "1";
	public static final String ADDED_COMMENTS_TYPE_RECIPES = "2";
	public static final String ADDED_COMMENTS_TYPE_CAMPUS = "3";
}
