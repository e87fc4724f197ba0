/*
 * Runs one of several security-status actions, chosen by an integer code fixed at construction,
 * for the security status screen. Codes 0, 2, 3 and 5 open system settings or the store page and
 * return null. Codes 1, 4 and 6, and any other value, return a Boolean from a device check: secure
 * lock screen, battery optimisation exemption, not rooted, or biometrics. Callers must therefore
 * know, per code, whether the Callable result is meaningful.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.biometric.BiometricManager;

import com.ibm.security.verifyapp.activities.SecurityStatusActivity;
import com.ibm.security.verifysdk.RegistrationAttributes;

import java.util.concurrent.Callable;

public final class ActionClickListener implements Callable {
    /**
     * Selects the branch in call; every value outside 0 to 6 falls to the biometric check.
     */
    public final int actionType;
    /**
     * Screen used to start activities and as the context for most checks.
     */
    public final SecurityStatusActivity activity;
    public ActionClickListener(SecurityStatusActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }
    @Override
    public final Object call() {
        SecurityStatusActivity securityStatusActivity = this.activity;
        switch (this.actionType) {
            case 0: {
                int i = SecurityStatusActivity.DEFAULT_FLAG;
                // Open the security settings, falling back to the application settings
                Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
                // resolveActivity is checked first because a device may lack a security settings
                // screen, and starting an unresolved intent would throw ActivityNotFoundException.
                if (intent.resolveActivity(securityStatusActivity.getPackageManager()) != null) {
                    securityStatusActivity.startActivity(intent);
                } else {
                    securityStatusActivity.startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
                }
                return null;
            }
            case 1: {
                int i2 = SecurityStatusActivity.DEFAULT_FLAG;
                // Uses the context held by AppHolder rather than the activity; a missing keyguard
                // service yields false instead of an exception.
                KeyguardManager keyguardManager = (KeyguardManager) AppComponents.AppHolder.value.get().getSystemService("keyguard");
                return Boolean.valueOf(keyguardManager != null && keyguardManager.isDeviceSecure());
            }
            case 2: {
                int i3 = SecurityStatusActivity.DEFAULT_FLAG;
                // Identical to case 0.
                Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
                if (intent.resolveActivity(securityStatusActivity.getPackageManager()) != null) {
                    securityStatusActivity.startActivity(intent);
                } else {
                    securityStatusActivity.startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
                }
                return null;
            }
            case 3: {
                int i4 = SecurityStatusActivity.DEFAULT_FLAG;
                // Open the store page, falling back to the web store when no store app is installed
                try {
                    securityStatusActivity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=" + securityStatusActivity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    securityStatusActivity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=" + securityStatusActivity.getPackageName())));
                }
                return null;
            }
            case 4: {
                int i5 = SecurityStatusActivity.DEFAULT_FLAG;
                // The primitive result is boxed to Boolean; true means the app is exempt from
                // battery optimisation.
                return ((PowerManager) securityStatusActivity.getSystemService("power")).isIgnoringBatteryOptimizations(securityStatusActivity.getPackageName());
            }
            case 5: {
                int i6 = SecurityStatusActivity.DEFAULT_FLAG;
                try {
                    // Opens the details page of the hard-coded package rather than
                    // getPackageName(); if no activity handles it, the general application
                    // settings list opens instead.
                    securityStatusActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:com.ibm.security.verifyapp")));
                } catch (ActivityNotFoundException e) {
                    securityStatusActivity.startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
                }
                return null;
            }
            case 6: {
                int i7 = SecurityStatusActivity.DEFAULT_FLAG;
                // Inverts the stored rooted flag so true means not rooted; the value is cast to
                // Boolean and unboxed, so it must be a non-null Boolean.
                return Boolean.valueOf(!((Boolean) RegistrationAttributes.getAttributeValue(securityStatusActivity.getApplicationContext(), RegistrationAttributes.DEVICE_ROOTED)).booleanValue());
            }
            default: {
                int i8 = SecurityStatusActivity.DEFAULT_FLAG;
                boolean hasBiometrics = false;
                // Before Android 10 only the presence of fingerprint hardware is checked; from
                // Android 10 on, canAuthenticate must report BIOMETRIC_SUCCESS, which also needs
                // an enrolled biometric.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    FingerprintManager fingerprintManager = (FingerprintManager) AppComponents.AppHolder.value.get().getSystemService("fingerprint");
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                        hasBiometrics = true;
                    }
                } else if (BiometricManager.from(securityStatusActivity).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                    hasBiometrics = true;
                }
                return Boolean.valueOf(hasBiometrics);
            }
        }
    }
}
