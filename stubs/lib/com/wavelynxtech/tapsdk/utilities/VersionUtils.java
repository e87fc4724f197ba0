// Stand-in for the wallet vendor's tap SDK VersionUtils (not served by any registry): its logger and
// the results of a wallet app version check.
package com.wavelynxtech.tapsdk.utilities;

import android.util.Log;

public final class VersionUtils {
    public static final Logger logger = new Logger();

    public enum VersionCheckResult {
        SUCCESS, BELOW_MIN_VERSION, PACKAGE_NOT_FOUND
    }

    public static final class Logger {
        public void debug(String message) {
            Log.d("VersionUtils", message);
        }
    }
}
