package com.ibm.security.verifysdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.biometric.BiometricManager;

import com.scottyab.rootbeer.RootBeerNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Scanner;
import java.util.UUID;

import androidx.core.content.ContextCompat;
import com.scottyab.rootbeer.RootBeer;
import com.scottyab.rootbeer.util.QLog;
import unnamed.StringHelper;
import unnamed.StringUtil;

/**
 * The attributes that may be included in a device registration request.
 */
@SuppressLint("LongLogTag")
public enum RegistrationAttributes {

    /**
     * The value for this attribute will be retrieved from the SDK preferences.
     * <p>
     * If there is no value available then a new UUID will be generated and persisted in shared preference.
     *
     */
    DEVICE_IDENTIFIER("deviceId"),

    /**
     * The value will be retrieved from {@code android.provider.Settings.Global.DEVICE_NAME}.
     * <p>
     * If {@code null} then will have an empty string.
     *
     */
    DEVICE_NAME("deviceName"),

    /**
     * The value will be retrieved from {@code android.os.Build.MODEL}.
     * <p>
     * For example, the value may look like <i>Pixel 3 XL</i>.
     *
     */
    DEVICE_TYPE("deviceType"),

    /**
     * The value will be retrieved from {@code android.os.Build.VERSION.RELEASE}.
     * <p>
     * For example, the value may look like <i>9</i>.
     *
     */
    OS_VERSION("osVersion"),

    /**
     * The value will be obtained by querying the {@link android.content.pm.PackageManager} to see
     * if this feature is available.
     *
     */
    FINGERPRINT_SUPPORT("fingerprintSupport"),

    /**
     * The value will be obtained by querying the {@link android.hardware.fingerprint.FingerprintManager}
     * for enrolled fingerprints.
     *
     */
    FINGERPRINT_ENROLLED("fingerprintEnrolled"),
    
    /**
     * The value is derived by checking if the device has a front-facing camera.
     *
     */
    FRONTCAMERA_SUPPORT("frontCameraSupport"),

    /**
     * The push notification token, read from the SDK preferences.
     *
     */
    PUSH_NOTIFICATION_IDENTIFIER("pushToken"),

    /**
     * The value will be obtained by querying the application {@code context} dynamically.
     * <p>
     * For example, the value may look like <i>com.ibm.security.verifysdk.test</i>
     *
     */
    APPLICATION_IDENTIFIER("applicationId"),

    /**
     * The value is always an empty string.
     *
     */
    ACCOUNT_NAME("accountName"),

    /**
     * The value will be obtained by querying the {@link android.content.pm.PackageInfo#versionName application package info}.
     * <p>
     * For example, the value may look like <i>1.0</i>.
     *
     */
    APPLICATION_VERSION("applicationVersion"),

    /**
     * The SDK version is pre-defined by by the SDK.
     *
     */
    VERIFY_SDK_VERSION("verifySdkVersion"),

    /**
     * The value will be retrieved from the SDK preferences.
     * If the value is not present in the preferences then a new UUID will be generated and persisted
     * in the preferences.
     *
     */
    TENANT_IDENTIFIER("tenantId"),

    /**
     * The value will be obtained by querying the {@link android.content.pm.PackageManager} to see
     * if this feature is available.
     *
     */
    FACE_SUPPORT("faceSupport"),

    /**
     * The platform is pre-defined by the SDK.
     *
     */
    PLATFORM_TYPE("platformType"),

    /**
     * The device root detection.
     *
     */
    DEVICE_ROOTED("deviceRooted"),
    DEVICE_INSECURE("deviceInsecure"),

    /**
     * Checks if the device provides biometric authentication and if the user has one or more
     * biometrics enrolled.
     *
     */
    BIOMETRIC_ENROLLED("biometricEnrolled");

    public static final String LOG_TAG = "com.ibm.security.verifysdk.RegistrationAttributes(v2.1.13)";

    private final String value;

    private RegistrationAttributes(String value) {
        this.value = value;
    }

    /**
     * Retrieve all the attributes.
     *
     * @return an array with all the attributes.
     */
    public static RegistrationAttributes[] getAllAttributes() {
        return new RegistrationAttributes[] {
                DEVICE_IDENTIFIER,
                DEVICE_NAME,
                DEVICE_TYPE,
                OS_VERSION,
                FINGERPRINT_SUPPORT,
                FINGERPRINT_ENROLLED,
                FRONTCAMERA_SUPPORT,
                PUSH_NOTIFICATION_IDENTIFIER,
                APPLICATION_IDENTIFIER,
                ACCOUNT_NAME,
                APPLICATION_VERSION,
                VERIFY_SDK_VERSION,
                TENANT_IDENTIFIER,
                FACE_SUPPORT,
                PLATFORM_TYPE,
                DEVICE_ROOTED,
                DEVICE_INSECURE,
                BIOMETRIC_ENROLLED
        };
    }

    public static HashMap<String, String> getAllAttributeValues(final Context context, final boolean namesInSnakeCase) {
        Log.i(LOG_TAG, StringUtil.format(""));
        try {
            return new HashMap<String, String>() {
                private static final long serialVersionUID = -5071173159665164349L;
                {

                    if (namesInSnakeCase) {
                        AttributeCollector.addAttribute(context, APPLICATION_IDENTIFIER, this, APPLICATION_IDENTIFIER.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, DEVICE_IDENTIFIER, this, DEVICE_IDENTIFIER.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, DEVICE_NAME, this, DEVICE_NAME.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, DEVICE_TYPE, this, DEVICE_TYPE.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, FINGERPRINT_SUPPORT, this, FINGERPRINT_SUPPORT.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, FRONTCAMERA_SUPPORT, this, FRONTCAMERA_SUPPORT.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, OS_VERSION, this, OS_VERSION.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, PUSH_NOTIFICATION_IDENTIFIER, this, PUSH_NOTIFICATION_IDENTIFIER.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, ACCOUNT_NAME, this, ACCOUNT_NAME.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, APPLICATION_VERSION, this, APPLICATION_VERSION.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, VERIFY_SDK_VERSION, this, VERIFY_SDK_VERSION.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, FACE_SUPPORT, this, FACE_SUPPORT.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, PLATFORM_TYPE, this, PLATFORM_TYPE.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                        AttributeCollector.addAttribute(context, DEVICE_ROOTED, this, DEVICE_ROOTED.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase());
                    }
                    else {
                        AttributeCollector.addAttribute(context, APPLICATION_IDENTIFIER, this, APPLICATION_IDENTIFIER.value);
                        AttributeCollector.addAttribute(context, DEVICE_IDENTIFIER, this, DEVICE_IDENTIFIER.value);
                        AttributeCollector.addAttribute(context, DEVICE_NAME, this, DEVICE_NAME.value);
                        AttributeCollector.addAttribute(context, DEVICE_TYPE, this, DEVICE_TYPE.value);
                        AttributeCollector.addAttribute(context, FINGERPRINT_SUPPORT, this, FINGERPRINT_SUPPORT.value);
                        AttributeCollector.addAttribute(context, FRONTCAMERA_SUPPORT, this, FRONTCAMERA_SUPPORT.value);
                        AttributeCollector.addAttribute(context, OS_VERSION, this, OS_VERSION.value);
                        AttributeCollector.addAttribute(context, PUSH_NOTIFICATION_IDENTIFIER, this, PUSH_NOTIFICATION_IDENTIFIER.value);
                        AttributeCollector.addAttribute(context, ACCOUNT_NAME, this, ACCOUNT_NAME.value);
                        AttributeCollector.addAttribute(context, APPLICATION_VERSION, this, APPLICATION_VERSION.value);
                        AttributeCollector.addAttribute(context, VERIFY_SDK_VERSION, this, VERIFY_SDK_VERSION.value);
                        AttributeCollector.addAttribute(context, FACE_SUPPORT, this, FACE_SUPPORT.value);
                        AttributeCollector.addAttribute(context, PLATFORM_TYPE, this, PLATFORM_TYPE.value);
                        AttributeCollector.addAttribute(context, DEVICE_ROOTED, this, DEVICE_INSECURE.value);
                    }
                }
            };
        } finally {
            Log.i(LOG_TAG, StringUtil.format(""));
        }
    }

    /**
     * Retrieve the attribute value.
     *
     * @param context the Android context used to retrieve the attribute value, this value may be {@code null}.
     * @param attribute the attribute to retrieve the value for.
     * @return the value of the attribute.
     */
    public static Object getAttributeValue(Context context, RegistrationAttributes attribute) {
        if (attribute == null) {
            Objects.toString(attribute);
            return "Unknown attribute";
        }

        switch (attribute) {
            case DEVICE_IDENTIFIER:
                if (context == null) {
                    return "";
                }

                SharedPreferences prefs = AuthenticatorContext.SingletonHolder.instance.getPreferences();
                String uniqueId = prefs.getString("PREF_UNIQUE_ID", null);
                if (uniqueId == null) {
                    uniqueId = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PREF_UNIQUE_ID", uniqueId);
                    editor.apply();
                }
                return uniqueId;

            case DEVICE_NAME:
                if (context == null) {
                    return "";
                }

                String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
                if (name == null) {
                    return "";
                }

                return name;

            case DEVICE_TYPE:
                return android.os.Build.MODEL;
            case FINGERPRINT_SUPPORT:
                if (context == null) {
                    return Boolean.FALSE;
                }

                PackageManager pm = context.getPackageManager();
                return pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);

            case FINGERPRINT_ENROLLED:
                if (context == null) {
                    Objects.toString(attribute);
                    return Boolean.FALSE;
                }

                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                    return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
                }
                break;

            case FRONTCAMERA_SUPPORT:
                if (context == null) {
                    return Boolean.FALSE;
                }

                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

            case PUSH_NOTIFICATION_IDENTIFIER:
                if (context == null) {
                    Objects.toString(attribute);
                    return "";
                }

                return AuthenticatorContext.SingletonHolder.instance.getPreferences().getString(RegistrationAttributes.PUSH_NOTIFICATION_IDENTIFIER.toString(), "");

            case OS_VERSION:
                return android.os.Build.VERSION.RELEASE;
            case APPLICATION_IDENTIFIER:
                if (context == null) {
                    return "Can not retrieve " + RegistrationAttributes.APPLICATION_IDENTIFIER;
                }

                return context.getPackageName();
            case APPLICATION_VERSION:
                if (context == null) {
                    Objects.toString(RegistrationAttributes.APPLICATION_VERSION);
                    return "Can not retrieve " + RegistrationAttributes.APPLICATION_VERSION;
                }

                try {
                    PackageManager pm2 = context.getPackageManager();
                    if (context.getPackageName().equalsIgnoreCase("com.ibm.security.verifysdk.test")) {
                        return "2.1.13";
                    }
                    return pm2.getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return RegistrationAttributes.APPLICATION_VERSION + " not found";
                }

            case ACCOUNT_NAME:
                return "";
            case VERIFY_SDK_VERSION:
                return "2.1.13";

            case TENANT_IDENTIFIER:
                SharedPreferences prefs2 = AuthenticatorContext.SingletonHolder.instance.getPreferences();
                String tenantId = prefs2.getString("com.ibm.security.verifysdk." + TENANT_IDENTIFIER.toString(), null);
                if (tenantId == null) {
                    tenantId = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor2 = prefs2.edit();
                    editor2.putString("com.ibm.security.verifysdk." + TENANT_IDENTIFIER.toString(), tenantId);
                    editor2.apply();
                }
                return tenantId;

            case FACE_SUPPORT:
                if (context == null) {
                    return Boolean.FALSE;
                }

                return context.getPackageManager().hasSystemFeature("android.hardware.biometrics.face") ||
                        context.getPackageManager().hasSystemFeature("com.samsung.android.bio.face");

            case PLATFORM_TYPE:
                return "Android";
            case DEVICE_ROOTED:
            case DEVICE_INSECURE:
                if (context == null) {
                    return Boolean.FALSE;
                }

                RootBeer rootDetector = new RootBeer(context);
                if (rootDetector.detectRootManagementApps())
                    return true;

                if (rootDetector.detectPotentiallyDangerousApps())
                    return true;

                if (rootDetector.checkForBinary("su"))
                    return true;

                // System properties that indicate a debuggable or insecure build
                HashMap<String, String> dangerousProps = new HashMap<>();
                dangerousProps.put("ro.debuggable", "1");
                dangerousProps.put("ro.secure", "0");
                String[] propLines;
                try {
                    InputStream propStream = Runtime.getRuntime().exec("getprop").getInputStream();
                    if (propStream != null) {
                        propLines = new Scanner(propStream).useDelimiter("\\A").next().split("\n");
                    } else {
                        propLines = null;
                    }
                } catch (IOException | NoSuchElementException e) {
                    e.printStackTrace();
                    propLines = null;
                }
                boolean dangerousPropFound = false;
                if (propLines != null) {
                    for (String line : propLines) {
                        for (String key : dangerousProps.keySet()) {
                            if (line.contains(key)) {
                                String badValue = StringHelper.concat("[", dangerousProps.get(key), "]");
                                if (line.contains(badValue)) {
                                    new StringBuilder().append(key).append(" = ").append(badValue)
                                            .append(" detected!");
                                    QLog.v("");
                                    dangerousPropFound = true;
                                }
                            }
                        }
                    }
                }
                if (dangerousPropFound)
                    return true;

                // System paths that should never be mounted read-write
                if (rootDetector.checkForRWPaths())
                    return true;

                String buildTags = Build.TAGS;
                if (buildTags != null && buildTags.contains("test-keys"))
                    return true;

                Process whichProcess = null;
                boolean suFound;
                try {
                    whichProcess = Runtime.getRuntime().exec(new String[]{"which", "su"});
                    BufferedReader whichReader = new BufferedReader(new InputStreamReader(whichProcess.getInputStream()));
                    suFound = whichReader.readLine() != null;
                } catch (Throwable e) {
                    suFound = false;
                } finally {
                    if (whichProcess != null) {
                        whichProcess.destroy();
                    }
                }
                if (suFound)
                    return true;

                boolean nativeRootFound;
                if (!new RootBeerNative().wasNativeLibraryLoaded()) {
                    QLog.e("We could not load the native library to test for root");
                    nativeRootFound = false;
                } else {
                    nativeRootFound = rootDetector.checkForRootNative();
                }
                if (nativeRootFound)
                    return true;

                return rootDetector.checkForMagiskBinary();

            case BIOMETRIC_ENROLLED:
                if (context == null) {
                    return Boolean.FALSE;
                }

                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                    return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
                } else {
                    BiometricManager biometricManager = BiometricManager.from(context);
                    return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
                }

            default:
                attribute.toString();
                return "Unknown attribute";

        }

        if (context == null) {
            return Boolean.FALSE;
        }

        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

    }

    /**
     * Returns the associated string of the attribute.
     *
     * @return the associated string of the attribute.
     */
    @Override
    public String toString() {
        return this.value;
    }

    public static String toSnakeCase(String string) {
        return string.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }

    public static HashMap<String, String> getAllAttributeValues(final Context context, final boolean namesInSnakeCase, final String tenantId) {

        HashMap<String, String> result = RegistrationAttributes.getAllAttributeValues(context, namesInSnakeCase);

        // A stored face_support entry for this tenant reports face support as false
        if (AuthenticatorContext.SingletonHolder.instance.getPreferences().contains(tenantId + ".face_support")) {
            if (namesInSnakeCase)
                result.put(FACE_SUPPORT.value.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), Boolean.toString(false));
            else
                result.put(RegistrationAttributes.FACE_SUPPORT.value, Boolean.toString(false));
        }

        return result;
    }

}
