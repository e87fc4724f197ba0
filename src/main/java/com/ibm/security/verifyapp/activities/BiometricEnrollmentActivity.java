/*
 * Lets a newly added account enroll its fingerprint or face signing methods. onCreate reads the
 * account from the intent's "bundle" extra into the authenticator field, and every later step uses
 * it. Enable maps each matching method through MethodMapper and hands the list to the SDK's
 * AuthenticatorContext. EnrollmentCallback then saves the account and moves to the UI thread,
 * opening the account-added screen only on full success. Skip opens that screen directly, passing
 * the account in a fresh bundle.
 */
package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.SubType;
import com.ibm.security.verifysdk.VerifySdkException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ActivityBiometricEnrollmentBinding;
import unnamed.MethodListResult;
import unnamed.MethodMapper;
import unnamed.UiRunnable;
import unnamed.VerifyResultCallback;

/**
 * Offers to sign the new account's requests with the device's biometrics: enrolls its fingerprint
 * or face method, then goes on to the account-added screen.
 */
public class BiometricEnrollmentActivity extends AppCompatActivity {
    public WeakReference<BiometricEnrollmentActivity> activityRef;
    /**
     * Set in onCreate; the callback and openEnrollmentDone both read it, so it must be set before
     * either runs.
     */
    public IMfaAuthenticator authenticator;

    /** The result of the biometric method's enrollment. */
    public static final class EnrollmentCallback implements VerifyResultCallback<Object> {
        public final BiometricEnrollmentActivity activity;

        public EnrollmentCallback(BiometricEnrollmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onResult(Object result, VerifySdkException error) {
            // The account is saved before the outcome is checked, so it is stored whether
            // enrollment worked or not.
            DataStore.getInstance().saveAuthenticator(activity.authenticator);
            // Success needs no error and, when the result is a MethodListResult, empty failures
            // and errors. For example, one failed method takes the UiRunnable branch, while a
            // non-null result of any other type counts as success.
            if (error != null || (result instanceof MethodListResult && !(((MethodListResult) result).failures.isEmpty() && ((MethodListResult) result).errors.isEmpty()))) {
                activity.runOnUiThread(new UiRunnable(this, 4));
            } else {
                activity.runOnUiThread(activity::openEnrollmentDone);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(this);
        authenticator = getIntent().getBundleExtra("bundle").getParcelable("authenticator");
        ActivityBiometricEnrollmentBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_biometric_enrollment);
        // The name is HTML-escaped before it goes into the HTML-formatted string, so markup in an
        // account name shows as plain text.
        binding.descriptionText.setText(Html.fromHtml(getString(R.string.biometricenrollment_description, Html.escapeHtml(authenticator.getName())), Html.FROM_HTML_MODE_COMPACT));
    }

    public void onClickEnable(View v) {
        ArrayList<Object> methods = new ArrayList<>();
        EnrollmentCallback callback = new EnrollmentCallback(this);
        try {
            for (AuthenticationMethod method : authenticator.getAvailableMethods()) {
                // Only signature methods of fingerprint or face subtype are collected; if none
                // match, an empty list still goes to enrollMethods.
                if (method instanceof SignatureAuthenticationMethod && (method.getSubType() == SubType.fingerprint || method.getSubType() == SubType.face)) {
                    methods.add(new MethodMapper(this, authenticator, 0).apply(method));
                }
            }
        } catch (Exception e) {
            // An error while listing or mapping takes the callback's failure path, wrapped unless
            // it is already an SDK error, so the account is still saved; the return skips
            // enrollment.
            callback.onResult(null, e instanceof VerifySdkException ? (VerifySdkException) e : new VerifySdkException(e));
            return;
        }
        AuthenticatorContext.SingletonHolder.instance.enrollMethods(authenticator, methods, callback);
    }

    public void onClickSkip(View v) {
        openEnrollmentDone();
    }

    public final void openEnrollmentDone() {
        Intent intent = new Intent(this, EnrollmentDoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("authenticator", authenticator);
        intent.putExtra("bundle", bundle);
        // Clearing the task drops this setup flow from the back stack, and NO_HISTORY keeps the
        // done screen off it once the user leaves.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        if (!isFinishing()) {
            finish();
        }
    }
}
