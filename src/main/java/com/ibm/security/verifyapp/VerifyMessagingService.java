/*
 * Routes each push in a fixed order: messages the push SDK recognises, then messages without an
 * identifier, then removals, then pending transactions, with anything else ignored. Notifications
 * use one channel that is created when first needed, and every PendingIntent is keyed by the
 * notification's id. Broadcasts stay inside the app's package, and onNewToken stores the FCM token
 * for later registration calls.
 */
package com.ibm.security.verifyapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ibm.mce.sdk.fcm.FcmMessagingService;
import com.ibm.security.verifyapp.activities.LaunchActivity;
import com.ibm.security.verifyapp.activities.NotificationActionActivity;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifyapp.util.VerifyBroadcastReceiver;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.RegistrationAttributes;

import java.util.Map;

import unnamed.CrashReportLifecycle;
import unnamed.PreferenceStore;

/**
 * The app's push messages. The push SDK's own messages go to the SDK; the app's name an account by
 * its identifier ("identifier") and either a pending request ("transactionId"), which is shown as
 * a notification with an Approve and a Deny action, or the account's removal ("removed" = "true").
 */
public class VerifyMessagingService extends FirebaseMessagingService {
    public static final String CHANNEL_ID = "com.ibm.security.verifyapp.channel";

    /**
     * The app's notification channel. It is created only once; later calls reuse it, so any
     * settings the user changed on it are kept.
     */
    public static String notificationChannel(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // Importance and these settings apply only when the channel is first created; because
            // an existing channel is never recreated, later edits here do not reach devices that
            // already have it.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Authenticator", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (FcmMessagingService.isMceMessage(message)) {
            FcmMessagingService.handleMessage(this, message);
            return;
        }
        Map<String, String> data = message.getData();
        String identifier = data.get("identifier");
        if (identifier == null) {
            return;
        }
        // Removal is checked before transactionId, so a removal message never raises a
        // notification, and the stored authenticator is deleted before any listener hears of it.
        if ("true".equals(data.get("removed"))) {
            DataStore.getInstance().deleteAuthenticator(identifier);
            broadcast(new Intent(VerifyBroadcastReceiver.ACTION_AUTHENTICATOR_REMOVE).putExtra(VerifyBroadcastReceiver.EXTRA_IDENTIFIER, identifier));
            return;
        }
        String transactionId = data.get("transactionId");
        if (transactionId == null) {
            return;
        }
        // The id is used as the notification id and as the request code of all three
        // PendingIntents. PendingIntent matching ignores extras, so a distinct request code keeps
        // one notification's identifier from being swapped with another's.
        int notificationId = CommonBase.nextNotificationId();
        // Tapping the body opens LaunchActivity, the two actions open NotificationActionActivity
        // with an approve or deny action, and auto-cancel clears the notification on tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannel(this))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.pending_request_message_default))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, notificationId, new Intent(this, LaunchActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.ic_approve, getString(R.string.challenge_approve), action("com.ibm.security.verifyapp.APPROVE", identifier, notificationId))
                .addAction(R.drawable.ic_deny, getString(R.string.challenge_deny), action("com.ibm.security.verifyapp.DENY", identifier, notificationId));
        getSystemService(NotificationManager.class).notify(notificationId, builder.build());
        // The notification id is stored under a key built from the transaction id, linking the
        // transaction to its notification.
        PreferenceStore.putInt(notificationId, transactionId + ".push_notification_id");
        // More resumes than pauses means an activity is in the foreground, and receivers learn
        // this through EXTRA_IN_APP.
        boolean inApp = CrashReportLifecycle.resumeCount > CrashReportLifecycle.pauseCount;
        broadcast(new Intent(VerifyBroadcastReceiver.ACTION_TRANSACTION_RECEIVED).putExtra(VerifyBroadcastReceiver.EXTRA_IDENTIFIER, identifier)
                .putExtra(VerifyBroadcastReceiver.EXTRA_IN_APP, inApp));
    }

    /** The token is kept where RegistrationAttributes reads it, so the next registration or refresh sends it. */
    @Override
    public void onNewToken(String token) {
        // apply() writes in the background, so the method returns before the value is on disk.
        AuthenticatorContext.SingletonHolder.instance.getPreferences().edit()
                .putString(RegistrationAttributes.PUSH_NOTIFICATION_IDENTIFIER.toString(), token).apply();
    }

    private PendingIntent action(String action, String identifier, int notificationId) {
        // The account identifier travels as the "tenantId" extra. The two actions differ only in
        // their intent action, which keeps their PendingIntents apart despite the shared request
        // code.
        Intent intent = new Intent(this, NotificationActionActivity.class).setAction(action).putExtra("tenantId", identifier);
        return PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void broadcast(Intent intent) {
        // Setting the package keeps these broadcasts inside the app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
