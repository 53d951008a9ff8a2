/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.sysarel.ztemployee;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.sysarel.ztemployee.permission.JPUSH_MESSAGE";
    }
}
