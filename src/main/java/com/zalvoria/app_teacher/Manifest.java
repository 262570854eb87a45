/*
 * Holds one permission name constant, MIPUSH_RECEIVE, prefixed with the app package.
 */
package com.zalvoria.app_teacher;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.zalvoria.app_teacher.permission.MIPUSH_RECEIVE";
    }
}
