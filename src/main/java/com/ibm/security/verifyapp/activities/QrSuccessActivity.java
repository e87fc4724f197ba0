/*
 * Shown after a QR-code enrollment succeeds; it reads the authenticator from the "bundle" extra,
 * displays its escaped name in the description and animates the icon. For MFA authenticators, the
 * available methods are filtered by UserPresenceMethodFilter, mapped by MethodMapper, and
 * collected into a list. That list is delivered on the main thread to EnrollmentSubscriber. Other
 * authenticators get UiRunnable 25 after two seconds. openNextScreen picks the next screen from
 * the available fingerprint method, the SDK level and the device's biometric state.
 * openEnrollmentDone and showError are direct exits that finish this activity.
 */
package com.ibm.security.verifyapp.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.Explode;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.SubType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.EnrollmentSubscriber;
import unnamed.MethodMapper;
import unnamed.ScanQrSuccessBinding;
import unnamed.UiRunnable;
import unnamed.UserPresenceMethodFilter;

public class QrSuccessActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAGS = 0;
    public WeakReference<QrSuccessActivity> activityRef;
    public IAuthenticator authenticator;
    /**
     * Set only when the "bundle" extra exists; openNextScreen uses it both to build intents and to
     * get system services.
     */
    public Context context;
    public final String logTag = "QrSuccessActivity(v2.6.7)";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<QrSuccessActivity>(this);

        // requestFeature must be called before any content view is set, otherwise Android throws,
        // so this comes before the data binding call.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setExitTransition(new Explode());

        // Without the "bundle" extra, no content view is set and no navigation is scheduled.
        if (getIntent().hasExtra("bundle")) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            authenticator = bundle.getParcelable("authenticator");
            context = AppComponents.Holder.instance.getContext();

            ScanQrSuccessBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_scan_qr_success);
            // The name is escaped before it goes into the HTML string, so characters such as < or
            // & in it show literally instead of becoming markup.
            String authenticatorName = Html.escapeHtml(authenticator.getName());
            String descriptionText = getString(R.string.scanqrsuccess_description, authenticatorName);
            binding.descriptionText.setText(Html.fromHtml(descriptionText, Html.FROM_HTML_MODE_COMPACT));

            Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_and_scale);
            bounceAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            binding.iconView.startAnimation(bounceAnimation);

            if (authenticator instanceof IMfaAuthenticator) {
                if (authenticator instanceof IMfaAuthenticator) {
                    IMfaAuthenticator mfaAuthenticator = (IMfaAuthenticator) authenticator;
                    List<AuthenticationMethod> availableMethods = mfaAuthenticator.getAvailableMethods();
                    Observable.fromIterable(availableMethods)
                            .filter(UserPresenceMethodFilter.FILTER)
                            .map(new MethodMapper(this, mfaAuthenticator, 0))
                            .toList(16)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new EnrollmentSubscriber(this, mfaAuthenticator));
                }
            } else {
                // Non-MFA authenticators have no methods to enroll, so the app just waits 2000 ms
                // after the animation before running UiRunnable 25.
                new Handler().postDelayed(new UiRunnable(this, 25), 2000L);
            }
        }
    }

    public final void openNextScreen() {
        Intent intent;
        // Without an available fingerprint method, biometrics are skipped entirely and the flow
        // goes to the done screen with a cleared task.
        if (!(authenticator instanceof IMfaAuthenticator) ||
                !((IMfaAuthenticator) authenticator).hasAvailableMethod(SubType.fingerprint)) {
            openEnrollmentDone();
            return;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!CommonBase.hasEnabledMethod((IMfaAuthenticator) authenticator, new ArrayList<SubType>() {
                {
                    add(SubType.fingerprint);
                }
            })) {
                intent = new Intent(context, EnrollmentDoneActivity.class);
            } else {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(FINGERPRINT_SERVICE);
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
                // Check hardware
                if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                    //No Fingerprint sensor detected
                    Log.i(logTag, "No fingerprint sensor detected.");
                    // Missing sensor hardware cannot be fixed by the user, so enrollment is
                    // considered finished.
                    intent = new Intent(context, EnrollmentDoneActivity.class);
                } else {
                    // No Fingerprint enrolled
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        Log.i(logTag, "No fingerprints registered.");
                        // Enrolled fingerprints and a secure lock screen can both be set up by the
                        // user, so these cases go to the disabled screen instead of the done
                        // screen.
                        intent = new Intent(context, BiometricDisabledActivity.class);
                    } else {
                        if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) //Lockscreen is not setup
                        {
                            Log.i(logTag, "Lock screen security is not enabled in settings.");
                            intent = new Intent(context, BiometricDisabledActivity.class);
                        } else {
                            intent = new Intent(context, BiometricEnrollmentActivity.class);
                        }
                    }
                }
            }
        } else {
            // From Android 10 on, an enabled face method counts as well as fingerprint, and the
            // device state comes from BiometricManager.
            if (!CommonBase.hasEnabledMethod((IMfaAuthenticator) authenticator, new ArrayList<SubType>() {
                {
                    add(SubType.fingerprint);
                    add(SubType.face);
                }
            })) {
                intent = new Intent(context, EnrollmentDoneActivity.class);
            } else {
                int statusCode = BiometricManager.from(this).canAuthenticate();

                // Only BIOMETRIC_SUCCESS leads to biometric enrollment and only NONE_ENROLLED
                // leads to the disabled screen; hardware errors and any other status end at the
                // done screen.
                switch (statusCode) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        intent = new Intent(context, BiometricEnrollmentActivity.class);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        Log.i(logTag, "Biometric features are unavailable.");
                        intent = new Intent(context, EnrollmentDoneActivity.class);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        Log.i(logTag, "No biometric features available on this device.");
                        intent = new Intent(context, EnrollmentDoneActivity.class);
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        Log.i(logTag, "No biometric credentials registered.");
                        intent = new Intent(context, BiometricDisabledActivity.class);
                        break;
                    default:
                        intent = new Intent(context, EnrollmentDoneActivity.class);
                }
            }
        }

        // Every target receives the authenticator in a "bundle" extra, the same shape this
        // activity reads in onCreate.
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticator", authenticator);
        intent.putExtra("bundle", bundle);
        // getComponent() is non-null because every intent above names an explicit class. The
        // disabled screen opens on top and this activity stays, so the user comes back here
        // afterwards. All other targets clear the stack above them and finish this activity.
        if (!intent.getComponent().getClassName().equals(BiometricDisabledActivity.class.getName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            if (!isFinishing()) {
                finish();
            }
        } else {
            startActivity(intent);
        }
    }

    public final void openEnrollmentDone() {
        // Unlike openNextScreen's CLEAR_TOP, CLEAR_TASK combined with NEW_TASK leaves the done
        // screen as the only activity in its task.
        Intent intent = new Intent(QrSuccessActivity.this, EnrollmentDoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticator", authenticator);
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Show common generic error activity for common error scenarios.
     *
     * @param errorDescription description shown on the error screen, may be null
     */
    public final void showError(String errorDescription) {
        Intent genericErrorActivityIntent = new Intent(activityRef.get(), GenericErrorActivity.class);

        if (errorDescription != null) {
            genericErrorActivityIntent.putExtra("messageDescription", errorDescription);
        }

        // These flags differ from openNextScreen's: NEW_TASK is not included. This activity
        // finishes afterwards in either case.
        genericErrorActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(genericErrorActivityIntent);

        if (!isFinishing()) {
            finish();
        }
    }
}
