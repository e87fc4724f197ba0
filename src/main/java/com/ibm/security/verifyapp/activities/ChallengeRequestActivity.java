package com.ibm.security.verifyapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifyapp.util.VerifyBroadcastReceiver;
import com.ibm.security.verifysdk.Algorithm;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.CloudAuthenticator;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.KeyStoreHelper;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.SdkUtils;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.SubType;
import com.ibm.security.verifysdk.UserAction;
import com.ibm.security.verifysdk.VerifySdkException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import unnamed.ChallengeCallback;
import unnamed.PreferenceStore;
import unnamed.SnackbarCallback;
import unnamed.ChallengeRequestBinding;
import unnamed.DialogClickListener;
import unnamed.HtmlFormatter;
import unnamed.LookupStrings;
import unnamed.ProgressDialog;
import unnamed.ThemeProvider;
import unnamed.AppComponents;
import unnamed.ErrorHandler;
import unnamed.LiveDataObserver;
import unnamed.RequestDetailsFragment;
import unnamed.DenyOptionListener;
import unnamed.ActivityRunnable;
import unnamed.AuthCallback;
import unnamed.CorrelationClickListener;

@SuppressLint("LogNotTimber")
public class ChallengeRequestActivity extends AppCompatActivity {

    public static final int defaultFlag = 0;

    public WeakReference<ChallengeRequestActivity> activityRef;
    public IMfaAuthenticator authenticator;
    public PendingTransaction pendingTransaction;
    public ProgressDialog progressDialog;

    // Name of the activity that launched this one, if passed in the intent.
    public String fromClass = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screen_capture_protection_enabled", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        activityRef = new WeakReference<>(this);

        final ChallengeRequestBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_challenge_request);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(activityRef.get(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
                startActivity(intent);
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        if (getIntent().hasExtra("bundle")) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            pendingTransaction = bundle.getParcelable("transaction_challenge");
            IAuthenticator bundledAuthenticator = bundle.getParcelable("authenticator");

            try {
                ThemeProvider.get(this).setTheme(CommonBase.resolveTheme(((IMfaAuthenticator) bundledAuthenticator).getTheme()));
            } catch (Exception e) {
                final String cause = e.getMessage() != null ? e.getMessage() : "Unknown error";
                FirebaseCrashlytics.getInstance().setCustomKey("cause", cause);
            }

            binding.rootLayout.setBackgroundColor(ThemeProvider.get(this).colors.background);
            this.getWindow().setStatusBarColor(ThemeProvider.get(this).colors.statusBar);

            if (getIntent().hasExtra("fromClass")) {
                fromClass = getIntent().getStringExtra("fromClass");
            }

            if (bundledAuthenticator instanceof IMfaAuthenticator) {
                String tenantId = bundledAuthenticator.getIdentifier();
                authenticator = (IMfaAuthenticator) DataStore.getInstance().findAuthenticator(tenantId);
                showRequestDetails();
            }

        } else if (getIntent().hasExtra("tenantId")) {
            String tenantId = getIntent().getStringExtra("tenantId");
            authenticator = (IMfaAuthenticator) DataStore.getInstance().findAuthenticator(tenantId);

            try {
                ThemeProvider.get(this).setTheme(CommonBase.resolveTheme(authenticator.getTheme()));
            } catch (Exception e) {
                final String cause = e.getMessage() != null ? e.getMessage() : "Unknown error";
                FirebaseCrashlytics.getInstance().setCustomKey("cause", cause);
            }

            binding.rootLayout.setBackgroundColor(ThemeProvider.get(this).colors.background);
            this.getWindow().setStatusBarColor(ThemeProvider.get(this).colors.statusBar);

            if (authenticator == null) {
                showGenericError(getResources().getString(R.string.authenticator_is_null));
                return;
            }

            if (authenticator.getOauthToken() == null) {
                showGenericError(getResources().getString(R.string.access_token_is_null));
                return;
            }

            showProgress();

            if (authenticator.getOauthToken().shouldRefresh()) {
                AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(authenticator, new AuthCallback(this, 2));
            } else {
                IMfaAuthenticator finalMfaAuthenticator = authenticator;
                AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(finalMfaAuthenticator,
                        new ErrorHandler(4, this, finalMfaAuthenticator));
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("AUTHENTICATOR_REMOVE");
        registerReceiver(accountRemovedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onPause() {
        super.onPause();
        unregisterReceiver(accountRemovedReceiver);
    }

    public final void showRequestDetails() {
        if (pendingTransaction == null) {
            VerifySdkException e = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_IS_NULL);
            e.getProperties().put("messageDescription", String.format(getString(R.string.transaction_not_found_for_authenticator), authenticator.getIdentifier()));

            showError(e);
        } else {
            // Display transaction details within a fragment
            RequestDetailsFragment requestDetailsFragment = new RequestDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("authenticator", authenticator);
            bundle.putParcelable("PENDING_TRANSACTION", pendingTransaction);
            requestDetailsFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.setReorderingAllowed(true);
            fragmentTransaction.replace(R.id.fragment_request_details, requestDetailsFragment);
            fragmentTransaction.commitAllowingStateLoss();

            if (pendingTransaction.attributes.containsKey(PendingTransaction.TransactionAttribute.correlation) && fromClass.equalsIgnoreCase("NotificationActionActivity")) {
                showCorrelationDialog();
            }
        }
    }

    public final Intent buildResultIntent(IMfaAuthenticator authenticator, VerifySdkException error) {
        // Report the error.
        CommonBase.reportVerifySdkException(error);

        String authId = "";
        Intent intent = new Intent(AppComponents.Holder.INSTANCE.getContext(), ChallengeVerifiedActivity.class);

        if (authenticator != null) {
            CommonBase.recordError(authenticator.getIdentifier(), error);
            authId = authenticator.getIdentifier();
        }

        if (error == null) {
            intent.putExtra("request_type", pendingTransaction.attributes.get(PendingTransaction.TransactionAttribute.type));

            String prefKey = authId + ".pending_transaction_count";
            int count = PreferenceStore.getPreferences().getInt(prefKey, 1);
            PreferenceStore.putInt(--count, prefKey);
        } else {
            intent = new Intent(AppComponents.Holder.INSTANCE.getContext(), GenericErrorActivity.class);

            for (Map.Entry<String, String> entry : CommonBase.errorExtras(error).entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        hideProgress();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public final void showGenericError(String message) {
        Intent intent = new Intent(activityRef.get(), GenericErrorActivity.class);
        if (message != null) {
            intent.putExtra("messageDescription", message);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityRef.get().startActivity(intent);
        if (!activityRef.get().isFinishing()) {
            activityRef.get().finish();
        }
    }

    public final void showError(VerifySdkException error) {
        // Report the error.
        CommonBase.reportVerifySdkException(error);

        Intent intent = new Intent(AppComponents.Holder.INSTANCE.getContext(), GenericErrorActivity.class);

        if (error != null) {
            HashMap<String, String> map = CommonBase.errorExtras(error);

            if (!map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            } else {
                if (error.getProperties().containsKey("messageDescription")) {
                    intent.putExtra("messageDescription", error.getProperties().get("messageDescription").toString());
                } else {
                    intent.putExtra("messageDescription", error.getMessage());
                }
            }
        }

        hideProgress();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);
        if (!isFinishing()) {
            finish();
        }
    }

    // Called when the user taps the approve button
    public void onClickApprove(View view) {

        if (pendingTransaction != null && pendingTransaction.attributes.containsKey(PendingTransaction.TransactionAttribute.correlation)) {
            showCorrelationDialog();
        } else {
            approve();
        }
    }

    public final void approve() {
        if (authenticator == null) {
            showGenericError(getResources().getString(R.string.authenticator_is_null));
        } else if (authenticator.getOauthToken() == null) {
            showGenericError(getResources().getString(R.string.access_token_is_null));
        } else {
            showProgress();

            if (authenticator.getOauthToken().shouldRefresh()) {
                AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(authenticator, new AuthCallback(this, 1));
            } else {
                verifyTransaction();
            }
        }
    }

    public final void verifyTransaction() {
        showProgress();
        cancelNotification();

        // Check if the pendingTransaction has the denyReason set to true.
        boolean denyRequested = pendingTransaction != null && pendingTransaction.attributes.containsKey(PendingTransaction.TransactionAttribute.denyReason) && Objects.equals(pendingTransaction.attributes.get(PendingTransaction.TransactionAttribute.denyReason), "true");

        if (pendingTransaction != null && pendingTransaction.subType.equals(SubType.userPresence)) {
            SignatureAuthenticationMethod method = (SignatureAuthenticationMethod) CommonBase.findEnrolledMethod(authenticator.getEnrolledMethods(), SubType.userPresence);
            if (method == null) {
                showGenericError(getResources().getString(R.string.authentication_method_is_null));
            } else if (method.id == null) {
                showGenericError(getResources().getString(R.string.authentication_id_is_null));
            } else {

                String signature = KeyStoreHelper.signData(pendingTransaction.message, method.getAlgorithm(), pendingTransaction.requester);
                FirebaseCrashlytics.getInstance().setCustomKey("method", "ChReAc.oCAp");
                AuthenticatorContext.SingletonHolder.instance.completeTransaction(
                        authenticator,
                        pendingTransaction.accountName,
                        signature,
                        UserAction.verify,
                        method.id,
                        pendingTransaction.transactionId,
                        denyRequested,
                        new AuthCallback(this, 0));
            }
        } else if (pendingTransaction != null && pendingTransaction.subType.equals(SubType.fingerprint)) {

            BiometricPrompt biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errCode, CharSequence errString) {

                    SignatureAuthenticationMethod method = (SignatureAuthenticationMethod) CommonBase.findEnrolledMethod(authenticator.getEnrolledMethods(), SubType.fingerprint);

                    if (method == null) {
                        showGenericError(getResources().getString(R.string.authentication_method_is_null));
                    } else if (method.id == null) {
                        showGenericError(getResources().getString(R.string.authentication_id_is_null));
                    } else {
                        UserAction action;
                        Class activityToChange;

                        // 9: biometric sensor permanently locked out
                        if (errCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                            action = UserAction.biometryFailed;
                            activityToChange = BiometricLockoutActivity.class;
                        } else {
                            action = UserAction.biometryFailed;
                            activityToChange = ChallengeDeniedActivity.class;

                        }
                        sendResponse(authenticator, method, action, activityToChange);
                    }

                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    Vibrator v = (Vibrator) activityRef.get().getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null) {
                        v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    SignatureAuthenticationMethod method = (SignatureAuthenticationMethod) CommonBase.findEnrolledMethod(authenticator.getEnrolledMethods(), SubType.fingerprint);

                    // Sign the challenge with the signature unlocked by the biometric prompt
                    String challenge = pendingTransaction.requester;
                    Log.i("com.ibm.security.verifysdk.KeyStoreHelper(v2.1.13)", LookupStrings.get(""));
                    String signature;
                    try {
                        SdkUtils.requireNotNull(result, LookupStrings.get(""));
                        SdkUtils.requireNotNull(challenge, LookupStrings.get(""));
                        LookupStrings.get("");
                        LookupStrings.get("");
                        Signature unlockedSignature = result.getCryptoObject().getSignature();
                        unlockedSignature.update(challenge.getBytes());
                        signature = Base64.encodeToString(unlockedSignature.sign(), Base64.NO_WRAP);
                    } catch (SignatureException | IllegalArgumentException e) {
                        signature = null;
                    } finally {
                        Log.i("com.ibm.security.verifysdk.KeyStoreHelper(v2.1.13)", LookupStrings.get(""));
                    }

                    FirebaseCrashlytics.getInstance().setCustomKey("method", "ChReAc.oAuSu");
                    AuthenticatorContext.SingletonHolder.instance.completeTransaction(
                            authenticator,
                            pendingTransaction.accountName,
                            signature,
                            UserAction.verify,
                            method.id,
                            pendingTransaction.transactionId,
                            denyRequested,
                            new LiveDataObserver(ChallengeRequestActivity.this, 2));
                }
            });

            BiometricPrompt.PromptInfo.Builder promptInfo_builder = new BiometricPrompt.PromptInfo.Builder();

            promptInfo_builder.setTitle(getResources().getString(R.string.biometric_dialog_title));
            promptInfo_builder.setSubtitle(" ");
            promptInfo_builder.setDescription(getResources().getString(R.string.biometric_dialog_description));
            promptInfo_builder.setNegativeButtonText(getResources().getString(R.string.all_cancel));
            promptInfo_builder.setConfirmationRequired(true);

            BiometricPrompt.PromptInfo promptinfo = promptInfo_builder.build();

            try {
                AuthenticationMethod authenticationMethod = (SignatureAuthenticationMethod) CommonBase.findEnrolledMethod(authenticator.getEnrolledMethods(), SubType.fingerprint);
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Signature signature = Signature.getInstance(Algorithm.valueOf(authenticationMethod.getAlgorithm()).getAlgorithm());
                if (KeyStoreHelper.hasKey(authenticator.getKeyName(SubType.fingerprint))) {
                    signature.initSign((PrivateKey) keyStore.getKey(authenticator.getKeyName(SubType.fingerprint), null));
                    BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(signature);
                    biometricPrompt.authenticate(promptinfo, cryptoObject);
                } else {
                    hideProgress();
                    showGenericError(null);
                }
            } catch (IOException | UnsupportedOperationException | GeneralSecurityException e) {
                hideProgress();
                showGenericError(e.getMessage());
            }
        }
    }

    public void onClickDeny(View view) {
        // Cancel notification, if displayed
        cancelNotification();
        SignatureAuthenticationMethod method = null;

        if (pendingTransaction != null && pendingTransaction.subType.equals(SubType.userPresence)) {
            method = (SignatureAuthenticationMethod) CommonBase.findEnrolledMethod(authenticator.getEnrolledMethods(), SubType.userPresence);
        } else if (pendingTransaction != null && pendingTransaction.subType.equals(SubType.fingerprint)) {
            method = (SignatureAuthenticationMethod) CommonBase.findEnrolledMethod(authenticator.getEnrolledMethods(), SubType.fingerprint);
        }
        if (method == null) {
            showGenericError(getResources().getString(R.string.authentication_method_is_null));
        } else if (method.id == null) {
            showGenericError(getResources().getString(R.string.authentication_id_is_null));
        } else {
            // Cloud accounts and transactions that ask for a deny reason let the user pick one
            if (authenticator instanceof CloudAuthenticator) {
                showDenyDialog(authenticator, method);
            } else if (pendingTransaction != null && pendingTransaction.attributes.containsKey(PendingTransaction.TransactionAttribute.denyReason) && Objects.equals(pendingTransaction.attributes.get(PendingTransaction.TransactionAttribute.denyReason), "true")) {
                showDenyDialog(authenticator, method);
            } else {
                sendResponse(authenticator, method, UserAction.deny, ChallengeDeniedActivity.class);
            }
        }
    }

    public final void showDenyDialog(IMfaAuthenticator authenticator, SignatureAuthenticationMethod method) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.IBM_Dark_AlertDialog);

        String bodyString = getString(R.string.deny_challenge_description);
        String type = pendingTransaction.attributes.containsKey(PendingTransaction.TransactionAttribute.type) ? pendingTransaction.attributes.get(PendingTransaction.TransactionAttribute.type) : AppComponents.Holder.INSTANCE.getContext().getString(R.string.challenge_default_request_type);
        type = type.toLowerCase(Locale.getDefault());
        type = type.substring(0, 1).toUpperCase(Locale.getDefault()) + type.substring(1);
        bodyString = String.format(bodyString, type);
        builder.setMessage(bodyString);
        builder.setPositiveButton(getString(R.string.deny_challenge_suspicious), new DenyOptionListener(ChallengeRequestActivity.this, authenticator, method, 0));
        builder.setNeutralButton(getString(R.string.deny_challenge_changed_mind), new DenyOptionListener(ChallengeRequestActivity.this, authenticator, method, 1));
        builder.setNegativeButton(getString(R.string.all_dismiss), new DialogClickListener(1));
        if (!isFinishing()) {
            builder.show();
        }
    }

    // Sends the user's response, refreshing the access token first when needed
    public final void sendResponse(IMfaAuthenticator authenticator, SignatureAuthenticationMethod method, UserAction action, Class activityToChange) {
        if (!isFinishing() && !isDestroyed()) {
            showProgress();

            if (authenticator.getOauthToken().shouldRefresh()) {
                AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(authenticator, new ChallengeCallback(this, authenticator, method, action, activityToChange));
            } else {
                proceedWithAction(method, action, activityToChange);
            }
        }
    }

    public final void proceedWithAction(SignatureAuthenticationMethod method, UserAction action, Class activityToChange) {

        FirebaseCrashlytics.getInstance().setCustomKey("method", "ChReAc.seDe");
        boolean denyRequested = pendingTransaction != null && pendingTransaction.attributes.containsKey(PendingTransaction.TransactionAttribute.denyReason) && Objects.equals(pendingTransaction.attributes.get(PendingTransaction.TransactionAttribute.denyReason), "true");
        AuthenticatorContext.SingletonHolder.instance.completeTransaction(
                authenticator,
                pendingTransaction.accountName,
                "",
                action,
                method.id,
                pendingTransaction.transactionId,
                denyRequested,
                new ErrorHandler(5, this, activityToChange));
    }

    public final void showCorrelationDialog() {
        EditText correlationEditText = new EditText(this);
        String correlation = pendingTransaction.attributes.get(PendingTransaction.TransactionAttribute.correlation);

        if (correlation != null && correlation.matches("\\d+")) {
            correlationEditText.setInputType(
                    InputType.TYPE_CLASS_NUMBER
            );
        } else {
            correlationEditText.setInputType(
                    InputType.TYPE_CLASS_TEXT
            );
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.correlationDialog_title);
        builder.setMessage(R.string.correlationDialog_description);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.all_submit, new DialogClickListener(2));
        builder.setNegativeButton(R.string.all_cancel, new DialogClickListener(3));
        AlertDialog dialog = builder.create();

        int dialogPadding = 0;
        final TypedValue padding = new TypedValue();
        if (this.getTheme().resolveAttribute(R.attr.dialogPreferredPadding, padding, true))
            dialogPadding = TypedValue.complexToDimensionPixelSize(padding.data, AppComponents.Holder.INSTANCE.getContext().getResources().getDisplayMetrics());

        // Place the input field inside the dialog with the preferred horizontal padding
        dialog.setView(correlationEditText, dialogPadding, defaultFlag, dialogPadding, defaultFlag);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CorrelationClickListener(this, correlationEditText, correlation, dialog));
    }

    public final void cancelNotification() {
        if (pendingTransaction != null && pendingTransaction.transactionId != null) {
            int notificationId = PreferenceStore.getInt(pendingTransaction.transactionId + ".push_notification_id", -1);
            if (notificationId > 0) {
                // Cancel notification, if displayed
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
                // Remove pending transaction's notification ID from preferences
                PreferenceStore.remove(pendingTransaction.transactionId + ".push_notification_id");
            }
        }
    }

    public final void showProgress() {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && this.progressDialog == null) {
            try {
                this.progressDialog = new ProgressDialog(activity);

                // Match the dialog's status bar color to the activity window
                Window window = activity.getWindow();
                if (window != null) {
                    this.progressDialog.setStatusBarColor(window.getStatusBarColor());
                }

                this.progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.getMessage();
                this.progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    public final void hideProgress() {
        this.runOnUiThread(new ActivityRunnable(this, 1));
    }

    public final VerifyBroadcastReceiver accountRemovedReceiver = new VerifyBroadcastReceiver() {
        @Override
        public void onTransactionReceived(String identifier, boolean inApp) {
        }

        @Override
        public void onAuthenticatorRemoved(String removedAuthenticatorIdentifier) {
            if (removedAuthenticatorIdentifier.equalsIgnoreCase(authenticator.getIdentifier())) {
                Snackbar snackbar = Snackbar.make(
                        findViewById(R.id.rellayout_challengerequest_main),
                        HtmlFormatter.format(
                                String.format(getResources().getString(R.string.account_removed_message),
                                        Html.escapeHtml(authenticator.getName()))),
                        Snackbar.LENGTH_LONG);

                snackbar.addCallback(new SnackbarCallback(ChallengeRequestActivity.this));

                int dismissSnackbarBackgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.design_dissmissableButtonBackgroundColor);
                snackbar.getView().setBackgroundColor(dismissSnackbarBackgroundColor);

                int dismissSnackbarTextColor = ContextCompat.getColor(getApplicationContext(), R.color.design_dissmissableButtonTextColor);
                TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarTextView.setTextColor(dismissSnackbarTextColor);

                snackbar.show();
            }
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
        }
    };
}
