/*
 * Holds permission name strings as constants so code can refer to them.
 */
package com.norvavo.xco;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.norvavo.xco.permission.JPUSH_MESSAGE";
    }
}
