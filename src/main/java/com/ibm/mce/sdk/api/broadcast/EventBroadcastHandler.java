/*
 * An implementer gets one callback for each kind of SDK broadcast, and each callback takes the
 * Context first. The kinds are messages, attribute operations, messaging errors, registration
 * changes, session start and end, notification actions, sent events, illegal notifications,
 * location events and updates, and broadcasts that do not come from the SDK. onLocationEvent
 * receives both enums below.
 */
package com.ibm.mce.sdk.api.broadcast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.ibm.mce.sdk.api.attribute.AttributesOperation;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.notification.NotificationDetails;
import com.ibm.mce.sdk.location.MceLocation;

import java.util.Date;
import java.util.List;

/**
 * The callbacks EventBroadcastUtil dispatches the SDK's broadcasts to.
 */
public interface EventBroadcastHandler {
    void onMessage(Context context, NotificationDetails notificationDetails, Bundle bundle);

    void onAttributesOperation(Context context, AttributesOperation attributesOperation);

    void onC2dmError(Context context, String errorId);

    void onSdkRegistered(Context context);

    void onSdkRegistrationUpdated(Context context);

    void onSdkRegistrationChanged(Context context);

    void onDeliveryChannelRegistered(Context context);

    void onSessionStart(Context context, Date sessionStartDate);

    void onSessionEnd(Context context, Date sessionEndDate, long sessionLength);

    void onNotificationAction(Context context, Date actionDate, String pushType, String actionType, String actionValue);

    void onEventsSend(Context context, List<Event> events);

    void onIllegalNotification(Context context, Intent intent);

    void onLocationEvent(Context context, MceLocation location, LocationType locationType, LocationEventType locationEventType);

    void onLocationUpdate(Context context, Location location);

    void onNonMceBroadcast(Context context, Intent intent);

    /**
     * Tells whether a location event came from a geofence or from an iBeacon.
     */
    enum LocationType {
        geofence,
        ibeacon
    }

    /**
     * What happened at the location: it was entered, it was left, or the device stayed in it.
     */
    enum LocationEventType {
        enter,
        exit,
        dwell
    }
}
