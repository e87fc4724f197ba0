/*
 * Builds the device attributes sent at registration: app version, OS API level, SDK version,
 * model, locale and carrier. Each value has a getter, paired with a wrapper that puts it in a
 * StringAttribute or NumberAttribute under the same key. initAttributes collects all six and
 * stores five of them in Preferences under those keys. getUpdatedAttributes later compares current
 * values with the stored ones, and returns and stores only the ones that changed. With nothing
 * stored, the null default (or -1 for osVersion) never matches, so every compared value counts as
 * changed.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.NumberAttribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceAttributes {
    public static final String TAG = "DeviceAttributes";

    /**
     * Builds and returns an attribute built from the application version attribute.
     *
     * @param context Context for accessing package manager.
     *
     * @return attribute object with app version info.
     *
     * @throws PackageManager.NameNotFoundException Package name not found Exception
     */
    public static Attribute getApplicationVersionAttribute(Context context) throws PackageManager.NameNotFoundException {
        return new StringAttribute("applicationVersion", getApplicationVersion(context));
    }

    /**
     * Returns application version info.
     *
     * @param context Context for accessing package manager.
     *
     * @return App version.
     *
     * @throws PackageManager.NameNotFoundException Package name not found Exception
     */
    public static String getApplicationVersion(Context context) throws PackageManager.NameNotFoundException {
        // Reads versionName of the app's own package. A failed package lookup throws
        // NameNotFoundException, which passes up through every caller, including both list
        // builders.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Builds and returns an Android version attribute.
     *
     * @return attribute object with Android version info.
     */
    public static Attribute getOsVersionAttribute() {
        // The number is the platform API level, for example 30.
        return new NumberAttribute("osVersion", getOSVersion());
    }

    /**
     * Returns Android version information.
     *
     * @return Android version.
     *
     */
    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static Attribute getSdkVersionAttribute() {
        return new StringAttribute("sdkVersion", getSdkVersion());
    }

    public static String getSdkVersion() {
        return MceSdk.getSdkVerNumber();
    }

    public static Attribute getDeviceModelAttribute() {
        return new StringAttribute("deviceModel", getDeviceModel());
    }

    public static String getDeviceModel() {
        // Model and device name joined by one space, so a model "X1" on device "x1q" gives "X1
        // x1q".
        return Build.MODEL + " " + Build.DEVICE;
    }

    public static Attribute getLocaleAttribute() {
        return new StringAttribute("locale", getLocale());
    }

    public static String getLocale() {
        // Human-readable name of the default locale, shown in that same locale, for example
        // "English (United States)" rather than a tag like "en_US".
        return Locale.getDefault().getDisplayName();
    }

    /**
     * Updates the DeviceInfo data with the current locale, but -does not- send any notifications.
     */

    public static Attribute updateLocaleAttribute(Context context) {
        // Stores the locale under the same key as the attribute, so the saved value and the
        // returned one agree. getLocale runs twice, and both calls read the default locale in
        // effect at that moment.
        Preferences.setString(context, "locale", getLocale());
        return new StringAttribute("locale", getLocale());
    }

    /*
     * Get Carrier info.
     */
    public static String getCarrier(Context context) {

        // SIM operator name. A null or empty name falls back to "wifi", so the carrier value is
        // never empty. Losing a SIM therefore shows up as a change to "wifi".
        String carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        if ((carrier == null) || (carrier.length() == 0)) {
            carrier = "wifi";
        }

        return carrier;

    }

    public static Attribute getCarrierAttribute(Context context) {
        return new StringAttribute("carrier", getCarrier(context));
    }

    public static List<Attribute> getUpdatedAttributes(Context context) throws PackageManager.NameNotFoundException {
        // Five is only the initial capacity, and the list grows if needed.
        List<Attribute> deviceInfo = new ArrayList<Attribute>(5);
        String oldValue;
        String newValue;
        String currentValue;


        // Each check below works the same way: read the stored value, compute the current one, and
        // if they differ, store the new value and add its attribute. A null stored value never
        // equals the current one, so a first run reports the attribute.
        currentValue = Preferences.getString(context, "applicationVersion", null);
        newValue = getApplicationVersion(context);
        Logger.d(TAG, "Comparing app version: old: " + currentValue + " current: " + newValue);
        if (!newValue.equals(currentValue)) {
            Preferences.setString(context, "applicationVersion", newValue);
            deviceInfo.add(getApplicationVersionAttribute(context));
        }

        int currentOs = getOSVersion();
        // The OS level is stored as a decimal string and parsed back here. The "-1" default never
        // equals a real API level, so a missing value is always reported.
        int oldOs = Integer.parseInt(Preferences.getString(context, "osVersion", "-1"));
        Logger.d(TAG, "Comparing os version: old: " + oldOs + " current: " + currentOs);

        if (oldOs != currentOs) {
            deviceInfo.add(getOsVersionAttribute());

            Preferences.setString(context, "osVersion", String.valueOf(currentOs));
        }

        oldValue = Preferences.getString(context, "deviceModel", null);
        newValue = getDeviceModel();
        Logger.d(TAG, "Comparing device models: old: " + oldValue + " current: " + newValue);
        if (!newValue.equals(oldValue)) {
            Preferences.setString(context, "deviceModel", newValue);

            deviceInfo.add(getDeviceModelAttribute());
        }

        // Compares the SDK version reported by MceSdk with the stored one. An SDK upgrade is
        // therefore reported once and then stored as the new baseline.
        newValue = getSdkVersion();
        oldValue = Preferences.getString(context, "sdkVersion", null);
        Logger.d(TAG, "Comparing sdk versions: old: " + oldValue + " current: " + newValue);
        if (!newValue.equals(oldValue)) {
            Preferences.setString(context, "sdkVersion", newValue);

            deviceInfo.add(getSdkVersionAttribute());
        }

        // The carrier already carries the "wifi" fallback from getCarrier, so "wifi" is what gets
        // stored and compared when no operator name is available.
        newValue = getCarrier(context);
        oldValue = Preferences.getString(context, "carrier", null);
        Logger.d(TAG, "Comparing carrier: old: " + oldValue + " current: " + newValue);
        if (!newValue.equals(oldValue)) {
            Preferences.setString(context, "carrier", newValue);

            deviceInfo.add(getCarrierAttribute(context));
        }

        Logger.d(TAG, "Found " + deviceInfo.size() + " updated device attributes");

        return deviceInfo;
    }

    /**
     * Records the current values unconditionally and returns all six attributes in a fixed order.
     * This sets the baseline for later getUpdatedAttributes calls.
     */
    public static List<Attribute> initAttributes(Context context) throws PackageManager.NameNotFoundException {
        List<Attribute> deviceInfo = new ArrayList<Attribute>(5);
        Attribute attribute;

        attribute = getOsVersionAttribute();
        // Stored as a string so that getUpdatedAttributes can read it back with Integer.parseInt.
        Preferences.setString(context, "osVersion", String.valueOf(attribute.getValue()));
        deviceInfo.add(attribute);

        attribute = getDeviceModelAttribute();
        Preferences.setString(context, "deviceModel", String.valueOf(attribute.getValue()));
        deviceInfo.add(attribute);

        attribute = getSdkVersionAttribute();
        Preferences.setString(context, "sdkVersion", String.valueOf(attribute.getValue()));
        deviceInfo.add(attribute);

        // The locale is returned but not stored here. updateLocaleAttribute is the method that
        // writes the "locale" key.
        attribute = getLocaleAttribute();
        deviceInfo.add(attribute);

        // If the package lookup throws here, the OS, model and SDK values have already been
        // stored, but no list is returned.
        attribute = getApplicationVersionAttribute(context);
        Preferences.setString(context, "applicationVersion", String.valueOf(attribute.getValue()));
        deviceInfo.add(attribute);

        attribute = getCarrierAttribute(context);
        Preferences.setString(context, "carrier", String.valueOf(attribute.getValue()));
        deviceInfo.add(attribute);

        return deviceInfo;
    }

}
