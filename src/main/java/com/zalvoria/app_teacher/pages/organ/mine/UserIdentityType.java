/*
 * Plain int constants numbered 1 to 4 that tag kinds of user identity; the class holds no state or
 * behavior.
 */
package com.zalvoria.app_teacher.pages.organ.mine;

public class UserIdentityType {

	/**
	 *  身份信息 =1
	 */
	public static final int ID = 1;

	/**
	 *  从业教师 =2
	 */
	public static final int TEACHER = 2;

	/**
	 *  从业机构 =3
	 */
	public static final int PROFESSIONAL = 3;

	/**
	 *  机构Owner =4
	 */
	public static final int AGENCY = 4;

}
