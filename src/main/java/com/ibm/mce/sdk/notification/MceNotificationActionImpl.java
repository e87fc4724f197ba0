/*
 * Handles the url, dial and openApp action types by building an activity Intent and starting it in
 * a new task. Any other type, or url and dial without a value, or openApp without a launch intent,
 * is only logged. It asks to display every notification, and its init and update ignore the state
 * they receive.
 */
package com.ibm.mce.sdk.notification;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.mce.sdk.api.notification.Action;
import com.ibm.mce.sdk.api.notification.MceNotificationAction;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * The standard actions: url opens the value in a browser, dial calls the value's number,
 * openApp starts the app's launcher activity.
 */
public class MceNotificationActionImpl implements MceNotificationAction {
    public static final String TAG = "MceNotificationAction";

    @Override
    public void handleAction(Context context, String type, String name, String payload, String value,
                             Map<String, String> notificationPayload, boolean wasAppInForeground) {
        Intent intent = null;
        // A null value skips this branch and ends in the no-handling log, even for a url type.
        if (Action.TYPE_URL.equals(type) && value != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        } else if (Action.TYPE_DIAL.equals(type) && value != null) {
            // Prefixes the value with tel:, so a value of 123 becomes tel:123 and opens the dialer
            // with it, without placing the call.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
        } else if (Action.TYPE_OPEN_APP.equals(type)) {
            // Null when the package has no launcher activity, which then reaches the no-handling
            // log below.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null) {
            Logger.d(TAG, "No default handling for action " + type);
            return;
        }
        // Needed because the context may not be an Activity, such as the receiver's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No activity handles the Intent, for example no browser for the URL; this is logged
            // rather than thrown.
            Logger.e(TAG, "Nothing handles action " + type, e);
        }
    }

    @Override
    public boolean shouldDisplayNotification(Context context, NotificationDetails notificationDetails, Bundle payload) {
        // Returns true for every notification, whatever its details or payload.
        return true;
    }

    @Override
    public void init(Context context, JSONObject state) {
    }

    @Override
    public void update(Context context, JSONObject state) {
    }
}
