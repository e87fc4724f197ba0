/*
 * Handles an action taken from a push notification by resolving the authenticator named by the
 * "tenantId" extra and moving its pending transaction to completion. onCreate validates the
 * authenticator and its OAuth token, shows a progress dialog, and then either refreshes the token
 * through NotificationActionCallback code 0 or calls approveTransaction, which fetches the pending
 * transaction through callback code 1. finishTransaction is the shared endpoint for success (a
 * null exception) and failure. It cancels the stored push notification, adjusts per-authenticator
 * counters, and then posts a local notification or opens the generic error screen. activityRef and
 * progressDialog are the state that the dialog and error helpers share.
 */
package com.ibm.security.verifyapp.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.VerifyMessagingService;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.ErrorCode;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.PendingTransaction;
import com.ibm.security.verifysdk.SignatureAuthenticationMethod;
import com.ibm.security.verifysdk.VerifySdkException;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import unnamed.AppComponents;
import unnamed.PreferenceStore;
import unnamed.ProgressDialog;
import unnamed.NotificationActionCallback;
import unnamed.UiRunnable;

public class NotificationActionActivity extends AppCompatActivity {
    public static final int DEFAULT_STATE = 0;
    public IMfaAuthenticator authenticator;
    /**
     * Body text of the local notification built on success in finishTransaction; it starts empty
     * rather than null.
     */
    public String contentText = "";
    public PendingTransaction pendingTransaction;
    public String tenantId = "";
    public String action = "";
    public SignatureAuthenticationMethod signatureMethod;
    /**
     * Created first in onCreate, before any other method can run; showProgressDialog and
     * showErrorActivity read it, and finishTransaction dereferences it without a null check.
     */
    public WeakReference<NotificationActionActivity> activityRef;
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<NotificationActionActivity>(this);

        // The preference defaults to true, so a missing setting still applies FLAG_SECURE and
        // blocks screenshots and screen recording of this window.
        boolean screenCaptureProtectionEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screen_capture_protection_enabled", true);
        if (screenCaptureProtectionEnabled) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // If the intent flags contain Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, this activity was
        // launched from the recent tasks. In that case redirect to the home activity instead.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // Send the user to home activity
            Intent homeIntent = new Intent(AppComponents.Holder.instance.getContext(), HomeActivity.class);
            // The relaunched home screen starts a fresh, cleared task, and NO_HISTORY keeps it out
            // of the back stack once the user leaves it; returning right after means the stale
            // notification intent is never processed again.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(homeIntent);
            overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);

            if (!isFinishing()) {
                finish();
            }

            return;
        }

        // If the extra is absent, tenantId becomes null and the authenticator lookup decides what
        // happens next.
        tenantId = getIntent().getStringExtra("tenantId");
        action = getIntent().getAction();
        // Get the authenticator and refresh access token if required

        authenticator = (IMfaAuthenticator) DataStore.getInstance().findAuthenticator(tenantId);

        // Both missing-data cases end in finishTransaction with GENERAL_PARAMETER_IS_NULL and a
        // "messageDescription" property, which finishTransaction can later show on the error
        // screen.
        if (authenticator == null) {
            // Report error
            VerifySdkException exception = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exception.getProperties().put("messageDescription", getResources().getString(R.string.authenticator_is_null));
            finishTransaction(exception);
            return;
        } else if (authenticator.getOauthToken() == null) {
            // Report error
            VerifySdkException exception = new VerifySdkException(ErrorCode.GENERAL_PARAMETER_IS_NULL);
            exception.getProperties().put("messageDescription", getResources().getString(R.string.access_token_is_null));
            finishTransaction(exception);
            return;
        } else if (authenticator.getOauthToken().shouldRefresh()) {
            // Refresh access token
            showProgressDialog();
            authenticator.getIdentifier();
            // The progress dialog is shown before either network path so the user sees activity;
            // code 0 marks the refresh callback, as opposed to code 1 used for the transaction
            // fetch.
            AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(authenticator, new NotificationActionCallback(this, 0));
        } else {
            showProgressDialog();
            authenticator.getIdentifier();
            // The token is still valid here, so the pending transaction is fetched directly
            // without a refresh.
            approveTransaction();
        }

    }

    /**
     * Requires a non-null authenticator with a token, so it is meant to run only after onCreate's
     * checks or after a successful refresh.
     */
    public final void approveTransaction() {
        AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(authenticator, new NotificationActionCallback(this, 1));
    }

    /**
     * A null exception means success. The steps always run in this order: report the exception,
     * cancel the push notification, update the support flag, post UiRunnable 23, and only then
     * branch on success or failure.
     */
    public final void finishTransaction(VerifySdkException exception) {
        CommonBase.reportVerifySdkException(exception);
        if (pendingTransaction != null && pendingTransaction.transactionId != null) {
            // The notification id is stored under "<transactionId>.push_notification_id"; the
            // default of -1 and the "> 0" test skip cancellation when the key is missing or holds
            // zero.
            int id = PreferenceStore.getInt(pendingTransaction.transactionId + ".push_notification_id", -1);
            if (id > 0) {
                NotificationManager notifyMgr = (NotificationManager) getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                if (notifyMgr != null) {
                    notifyMgr.cancel(id);
                }
                // The stored id is cleared only when a notification was actually cancelled.
                PreferenceStore.remove(pendingTransaction.transactionId + ".push_notification_id");
            }
        }

        if (authenticator != null) {
            // Runs for both success and failure, because the exception passed on may be null.
            CommonBase.updateSupportFlag(authenticator.getIdentifier(), exception);
        }

        runOnUiThread(new UiRunnable(this, 23));

        if (exception == null) {
            if (authenticator != null) {
                // The default of 1 makes a missing key store 0; for example, a stored 3 becomes 2.
                // Nothing stops the value from going below zero, so a stored 0 becomes -1.
                int count = PreferenceStore.getInt(authenticator.getIdentifier() + ".pending_transaction_count", 1) - 1;
                PreferenceStore.putInt(count, authenticator.getIdentifier() + ".pending_transaction_count");
            }

            // Cleared only after its identifier has been read for the counter, because nothing
            // after this point in the method uses it.
            authenticator = null;

            // Create a simple notification to notify the user
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            String channelId = VerifyMessagingService.notificationChannel(getApplicationContext());

            AppComponents components = AppComponents.Holder.instance;
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(components.getContext(), channelId);

            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setContentTitle(components.getContext().getResources().getString(R.string.app_name));
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setContentText(contentText);
            // Defaults are cleared so the system adds no sound, vibration or lights, and the
            // default notification sound is then set explicitly. setAutoCancel(false) keeps the
            // notification in place after it is tapped.
            notificationBuilder.setDefaults(0);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            // Uses a new id from CommonBase.nextNotificationId instead of the push notification id
            // cancelled above.
            notificationManager.notify(CommonBase.nextNotificationId(), notificationBuilder.build());
            // activityRef points at this running instance, so get() is non-null here; going back
            // through the dispatcher closes the screen unless it is already destroyed.
            if (!activityRef.get().isDestroyed()) {
                getOnBackPressedDispatcher().onBackPressed();
            }

        } else {
            // Report error
            HashMap errorMap = CommonBase.errorToMap(exception);
            // Message priority is the mapped error's description first, then a non-null exception
            // property, then getMessage(). If getMessage() is null, showErrorActivity simply omits
            // the extra.
            if (errorMap.containsKey("messageDescription")) {
                showErrorActivity((String) errorMap.get("messageDescription"));
            } else if (exception.getProperties().containsKey("messageDescription") &&
                    exception.getProperties().get("messageDescription") != null) {
                showErrorActivity(exception.getProperties().get("messageDescription").toString());
            } else {
                showErrorActivity(exception.getMessage());
            }
        }

    }

    /**
     * Show common generic error activity for common error scenarios.
     *
     * @param errorDescription description shown on the error screen, may be null
     */
    public final void showErrorActivity(String errorDescription) {
        // Built from activityRef, which is set in onCreate before any path that can reach this
        // method.
        Intent genericErrorActivityIntent = new Intent(activityRef.get(), GenericErrorActivity.class);

        if (errorDescription != null) {
            genericErrorActivityIntent.putExtra("messageDescription", errorDescription);
        }

        // NEW_TASK combined with CLEAR_TASK leaves the error screen as the only activity in its
        // task, and NO_HISTORY drops it once the user leaves.
        genericErrorActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(genericErrorActivityIntent);

        if (!isFinishing()) {
            finish();
        }
    }

    public final void showProgressDialog() {
        // The null check on progressDialog means only the first call creates a dialog, and nothing
        // is shown over an activity that is already finishing.
        if (activityRef.get() != null && !activityRef.get().isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(activityRef.get());
            // Copies this window's status bar colour so the dialog matches the screen beneath it.
            progressDialog.setStatusBarColor(activityRef.get().getWindow().getStatusBarColor());
            progressDialog.show();
        }
    }

}
