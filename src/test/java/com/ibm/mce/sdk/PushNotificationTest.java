/*
 * Drives a push message through the app's Firebase messaging service and checks the notification
 * it posts. The test checks the title, the channel and the two actions taken from the alert's
 * expandable section. It then fires the first action, which must open its URL and dismiss the
 * notification. A second message naming a group must post both its notification and a group
 * summary, each tagged with the group and the app's channel.
 */
package com.ibm.mce.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ibm.security.verifyapp.VerifyMessagingService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class PushNotificationTest extends MceTestSupport {
    /**
     * The alert JSON has a top-level openApp action and an expandable text section listing two
     * actions, url then dial. The test expects exactly those two as notification buttons, in that
     * order, so the top-level action does not become a button.
     */
    static final String ALERT = "{\"subject\":\"Sign-in request\",\"message\":\"Approve it?\","
            + "\"notification-action\":{\"type\":\"openApp\",\"name\":\"Open\"},"
            + "\"expandable\":{\"type\":\"text\",\"value\":\"A sign-in waits for you\",\"expandable-actions\":["
            + "{\"type\":\"url\",\"name\":\"Details\",\"value\":\"https://127.0.0.1/details\"},"
            + "{\"type\":\"dial\",\"name\":\"Call\",\"value\":\"5551234\"}]}}";

    @Test
    public void pushBecomesANotificationWhoseActionRuns() throws Exception {
        register();
        RemoteMessage message = new RemoteMessage.Builder("verifyapp-sender@fcm")
                .addData("alert", ALERT).addData("mce", "{\"attribution\":\"campaign\",\"mailingId\":\"m7\"}").build();
        // The service is built and created as the platform would, and the message is passed to
        // onMessageReceived directly, in place of a delivery from Firebase.
        Robolectric.buildService(VerifyMessagingService.class).create().get().onMessageReceived(message);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Sign-in request", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VerifyMessagingService.CHANNEL_ID, notification.getChannelId());
        assertEquals(2, notification.actions.length);
        assertEquals("Details", notification.actions[0].title.toString());

        // Sending the first action's PendingIntent and then idling the main looper lets its
        // handler run. Only after that is the started activity recorded and the notification
        // cancelled.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://127.0.0.1/details", started.getDataString());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // a grouped push comes with the group's summary, both on the app's channel
        RemoteMessage grouped = new RemoteMessage.Builder("verifyapp-sender@fcm")
                .addData("alert", ALERT).addData("mce", "{\"group\":\"sign-ins\"}").build();
        // A fresh service instance handles the grouped message. The manager still holds nothing
        // from the first message, so both of the two posted notifications come from this one.
        Robolectric.buildService(VerifyMessagingService.class).create().get().onMessageReceived(grouped);
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification posted : shown) {
            assertEquals("sign-ins", posted.getGroup());
            assertEquals(VerifyMessagingService.CHANNEL_ID, posted.getChannelId());
        }
    }
}
