/*
 * Holds two Android permission names as string constants for use in code.
 */
package com.pelledor.bms;

public final class Manifest {
    public static final class permission {
        public static final String REBOOT="android.permission.REBOOT";
        public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
