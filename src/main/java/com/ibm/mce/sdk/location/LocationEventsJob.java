/*
 * Turns queued location triggers into SDK events and sends them. onQueueTrigger reads locationId,
 * locationType, name and timestamp from a task's string map and builds an Event with
 * generateLocationEvent. It sends the event through EventsManager and, on success, broadcasts it
 * through the delivery channel. getListener, getQueueManger and getBackoff supply this job's
 * listener, its queue manager and the GeofenceUbBackOff schedule to the QueueJob base. When a send
 * fails, the current backoff is weighed against the events interval to choose between returning
 * the failure and handing the event to EventsManager.addEvent.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.events.EventJson;
import com.ibm.mce.sdk.events.EventsManager;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;
import com.ibm.mce.sdk.wi.QueueJob;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LocationEventsJob extends QueueJob {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n© Copyright IBM Corp. 2018, ${YEAR}.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    public static final String TAG = "@Location.@IntentService.@Events";
    public static final String LOCATION_ID_KEY = "locationId";
    public static final String LOCATION_TYPE_KEY = "locationType";
    public static final String NAME_KEY = "name";
    public static final String TIMESTAMP_KEY = "timestamp";

    /**
     * Backoff schedule for location sends; onQueueTrigger also builds one directly to read the
     * current delay in milliseconds.
     */
    public class GeofenceUbBackOff extends BackOff {
        // constructor
        public GeofenceUbBackOff(Context context) {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Seven steps: three equal steps of 1, then rising to 20.
            return new long[] {1, 1, 1, 2, 5, 10, 20};
        }

        @Override
        public String getClassName() {
            return "GeofenceUbBackOff";
        }
    }


    /**
     * Wraps the single event in a JSON array under the EVENTS extra key before broadcasting; any
     * exception is logged and swallowed, so callers never see a failure.
     */
    public static void broadcastLocationEvent(Context context, Event event){
        try {
            Bundle b = new Bundle();
            b.putString("com.ibm.mce.sdk.EVENTS", EventJson.toJSONArray(new Event[] { event }).toString());
            DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SEND_EVENTS, b, null);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to broadcast send location event event", e);
        }
    }

    /**
     * The location type becomes the event type and the event name its name; locationId is the only
     * attribute, and the millisecond timestamp becomes the event date.
     */
    public static Event generateLocationEvent(String locationType, String locationId, String eventName, long timestamp){
        List<Attribute> attrs = new LinkedList<>();
        attrs.add(new StringAttribute("locationId", locationId));
        Event event = new Event(locationType, eventName, new Date(timestamp), attrs, null, null);
        return event;
    }

    @Override
    public QueueAlarmListener getListener() {
        return new LocationEventsIntentService();
    }

    @Override
    public QueueManger getQueueManger(Context ctx) {
        // A new manager is built on each call, but every one shares the single queue held by
        // LocationEventsQueueManger.
        return new LocationEventsQueueManger(ctx);
    }

    @Override
    public BackOff getBackoff(Context context) {
        return new GeofenceUbBackOff(context);
    }

    @Override
    public QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context ctx, Map<String, String> extra) {
        QueueAlarmListener.QueuedOperationResult queuedOperationResult;
        Logger.v(TAG, "onQueueTrigger was called");

        // A null map carries no event, so the trigger gets a true result without sending anything.
        if (extra == null) {
            Logger.d(TAG, "wakeful trigger: extra = null");
            queuedOperationResult = new QueueAlarmListener.QueuedOperationResult(true);
        } else {
            String name, location_type, location_id, timeStampStr;
            location_id = extra.get(LOCATION_ID_KEY);
            location_type = extra.get(LOCATION_TYPE_KEY);
            name = extra.get(NAME_KEY);
            timeStampStr = extra.get(TIMESTAMP_KEY);
            long timeStamp;
            // If any of the four fields is absent, nothing is sent and a true result is returned.
            if(location_type == null || location_id == null || name == null || timeStampStr == null){
                return new QueueAlarmListener.QueuedOperationResult(true);
            }
            try{
                // A timestamp that is not a valid long is handled like a missing field.
                timeStamp = Long.parseLong(timeStampStr);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to parse timestamp", e);
                return new QueueAlarmListener.QueuedOperationResult(true);
            }
            Logger.v(TAG, "queue trigger: name = " + name + " , id = " + location_id + ", timstamp = " + timeStamp);
            Event event = generateLocationEvent(location_type, location_id, name, timeStamp);
            try {
                OperationResult result = EventsManager.sendEvent(ctx, event);
                if (result.isSuccess()) {
                    queuedOperationResult = new QueueAlarmListener.QueuedOperationResult(result.isSuccess());
                    // The broadcast happens only after the send reports success.
                    LocationEventsJob.broadcastLocationEvent(ctx, event);
                } else {
                    // On a failed send, compare the events interval with the current backoff: for
                    // example, an interval of 600000 against a backoff of 60000 returns the
                    // failure with its HTTP response. If the interval is 60000 or less, the event
                    // is instead passed to EventsManager.addEvent and the task reports true.
                    long eventsInterval = SdkPreferences.getEventsInterval(ctx);
                    long currentBackOff = new GeofenceUbBackOff(ctx).getBackoffInMs();
                    if (eventsInterval > currentBackOff) {
                        queuedOperationResult = new QueueAlarmListener.QueuedOperationResult(result.isSuccess(), result.getHttpResponse());
                    } else {
                        EventsManager.addEvent(ctx, event, false);
                        queuedOperationResult = new QueueAlarmListener.QueuedOperationResult(true);
                    }
                }
            } catch (Exception e) {
                // An exception while sending reports false, unlike the validation exits above,
                // which report true.
                Logger.e(TAG, "Failed to send location event", e);
                queuedOperationResult = new QueueAlarmListener.QueuedOperationResult(false);
            }
        }
        return queuedOperationResult;
    }
}
