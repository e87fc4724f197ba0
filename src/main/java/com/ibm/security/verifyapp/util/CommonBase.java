package com.ibm.security.verifyapp.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.SubType;
import com.ibm.security.verifysdk.VerifySdkException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PreferenceStore;

/** Static helpers the app shares. */
public final class CommonBase {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex of the bytes, two digits each. */
    public static String toHexString(byte[] bytes) {
        // This gives two characters per byte, and an empty array gives "". A null array throws.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first. The mask undoes sign extension, e.g. byte -91 (0xA5) gives 'a'
            // then '5'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** Marks a custom crash report as pending; CrashReportLifecycle reads the flag. */
    public static void setCustomCrashPendingFlag() {
        PreferenceStore.putBoolean("pending_custom_crash_report", true);
    }

    // helpers of the account, request and notification screens

    /** Records an SDK error with Crashlytics; null means success and records nothing. */
    public static void reportVerifySdkException(VerifySdkException e) {
        if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /** Records an SDK error with Crashlytics under the account it concerns. */
    public static void recordError(String identifier, VerifySdkException e) {
        if (e != null) {
            // The key is set before recording so the report carries the account. Crashlytics keeps
            // it for later reports until it is set again.
            FirebaseCrashlytics.getInstance().setCustomKey("tenant", identifier);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets "<id>.need_to_contact_support" when the account's token can no longer be refreshed, and
     * clears it once a call succeeds; other errors leave it as it is.
     */
    public static void updateSupportFlag(String identifier, VerifySdkException e) {
        // There is one key per account, e.g. identifier "abc" gives "abc.need_to_contact_support".
        String key = identifier + ".need_to_contact_support";
        if (e == null) {
            PreferenceStore.putBoolean(key, false);
        } else if (e.getErrorCode() == ErrorCode.AUTHENTICATION_TOKEN_REFRESH_FAILED
                || e.getErrorCode() == ErrorCode.AUTHENTICATION_TOKEN_REFRESH_NOT_SUCCESSFUL) {
            PreferenceStore.putBoolean(key, true);
        }
    }

    /**
     * The extras for the error screen taken from the server's answer: its "messageDescription",
     * else its "exceptionMsg", as "messageDescription". Empty when the error holds neither.
     */
    public static HashMap<String, String> errorExtras(VerifySdkException e) {
        HashMap<String, String> extras = new HashMap<>();
        if (e == null) {
            return extras;
        }
        // An error with no server body returns the empty map.
        Object response = e.getProperties().get(VerifySdkException.KEY_SERVER_RESPONSE);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response.toString());
                if (json.has("messageDescription")) {
                    extras.put("messageDescription", json.getString("messageDescription"));
                } else if (json.has("exceptionMsg")) {
                    extras.put("messageDescription", json.getString("exceptionMsg"));
                }
            } catch (JSONException ignored) {
                // A body that is not JSON carries no message.
            }
        }
        return extras;
    }

    public static HashMap<String, String> errorToMap(VerifySdkException e) {
        return errorExtras(e);
    }

    /** An account's theme as the string map ThemeProvider reads. */
    public static Map<String, String> toStringMap(Map<String, ?> theme) {
        HashMap<String, String> map = new HashMap<>();
        if (theme != null) {
            for (Map.Entry<String, ?> entry : theme.entrySet()) {
                // Null values are dropped rather than stored as "null". Others become their
                // toString, e.g. 12 becomes "12".
                if (entry.getValue() != null) {
                    map.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return map;
    }

    public static Map<String, String> resolveTheme(Map<String, ?> theme) {
        return toStringMap(theme);
    }

    /** The first enrolled method of the given kind, or null. */
    public static AuthenticationMethod findEnrolledMethod(List<AuthenticationMethod> methods, SubType subType) {
        if (methods != null) {
            for (AuthenticationMethod method : methods) {
                // This matches on sub-type alone and does not check enabled. With duplicates, the
                // first in list order wins.
                if (method.getSubType() == subType) {
                    return method;
                }
            }
        }
        return null;
    }

    /** A new id for each notification the app posts, kept across starts. */
    public static synchronized int nextNotificationId() {
        // Numbering starts at 1 on a fresh store. Synchronized so two callers in this process
        // never get the same id. After Integer.MAX_VALUE it wraps to negative.
        int id = PreferenceStore.getInt("last_notification_id", 0) + 1;
        PreferenceStore.putInt(id, "last_notification_id");
        return id;
    }

    /** The message of the error's cause, or "" when it has none. */
    public static String getCauseMessage(Throwable e) {
        Throwable cause = e.getCause();
        // A missing cause and a cause with a null message both give "".
        return cause == null || cause.getMessage() == null ? "" : cause.getMessage();
    }

    /** Whether the account's server offers one of the given methods, enabled. */
    public static boolean hasEnabledMethod(IMfaAuthenticator authenticator, List<SubType> subTypes) {
        // Disabled methods are skipped, unlike findEnrolledMethod. A null authenticator throws.
        for (AuthenticationMethod method : authenticator.getAvailableMethods()) {
            if (method.isEnabled() && subTypes.contains(method.getSubType())) {
                return true;
            }
        }
        return false;
    }
}
