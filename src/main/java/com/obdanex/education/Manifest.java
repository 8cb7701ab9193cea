/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.obdanex.education;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.obdanex.education.permission.JPUSH_MESSAGE";
    }
}
