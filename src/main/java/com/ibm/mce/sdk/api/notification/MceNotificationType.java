package com.ibm.mce.sdk.api.notification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A plugin that builds the notification for pushes of its type.
 */
public interface MceNotificationType {
    void init(Context context, JSONObject initOptions);

    /**
     * Returns the Notification built from the push bundle and its parsed details.
     */
    Notification createNotification(Context context, Bundle bundle, NotificationDetails notificationDetails, int icon, int flags, UUID sourceId);
}
