package com.ibm.security.verifyapp.util;

import unnamed.PreferenceStore;

/** Static helpers the app shares. */
public final class CommonBase {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex of the bytes, two digits each. */
    public static String toHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** Marks a custom crash report as pending; CrashReportLifecycle reads the flag. */
    public static void setCustomCrashPendingFlag() {
        PreferenceStore.putBoolean("pending_custom_crash_report", true);
    }
}
