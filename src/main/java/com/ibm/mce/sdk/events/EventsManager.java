/*
 * addEvent writes events as rows through the SDK content provider. sendEvents later reads every
 * row, rebuilds the events, posts them in one request and, once the post succeeds, deletes the
 * rows up to the highest id it read. sendEvent posts a single event directly and never touches the
 * table. post builds the URL from the app key, user id and channel id, refuses to send while there
 * is no channel id, and broadcasts the sent JSON as feedback on a 2xx reply. sendEvents is
 * synchronized on the class, so two sends cannot read and delete the same rows at once.
 */
package com.ibm.mce.sdk.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.mce.sdk.MceServerUrl;
import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.attributes.AttributeJson;
import com.ibm.mce.sdk.db.Provider;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps events in the events table until they are sent to the server in one batch:
 * POST {base}/3.0/apps/{appKey}/users/{userId}/channels/{channelId}/events with {"events":[…]}.
 */
public class EventsManager {
    public static final String TAG = "EventsManager";
    /**
     * One shared URL builder serves all posts.
     */
    public static final EventsUrl URL = new EventsUrl();

    public static class EventsUrl extends MceServerUrl {
        public String getEventsUrl(Context context) {
            RegistrationDetails details = MceSdk.getRegistrationClient().getRegistrationDetails(context);
            // The user and channel ids are read at call time, so the URL follows the current
            // registration.
            return buildURL(getBaseUrl(), VERSION_PART, APPS_PART, MceSdk.getRegistrationClient().getAppKey(context),
                    USERS_PART, details.getUserId(), CHANNELS_PART, details.getChannelId(), "events");
        }
    }

    /**
     * Stores the event; with flush, the stored events are sent at once.
     */
    public static void addEvent(Context context, Event event, boolean flush) {
        try {
            ContentValues values = new ContentValues();
            values.put(EventsTable.COLUMN_TYPE, event.getType());
            values.put(EventsTable.COLUMN_NAME, event.getName());
            values.put(EventsTable.COLUMN_TS, Iso8601.toString(event.getTimestamp()));
            // Attributes are stored as JSON array text, and sendEvents parses them back with
            // AttributeJson.
            values.put(EventsTable.COLUMN_ATTRIBUTES, AttributeJson.toJSONArray(event.getAttributes()).toString());
            values.put(EventsTable.COLUMN_ATTRIBUTION, event.getAttribution());
            values.put(EventsTable.COLUMN_MAILING_ID, event.getMailingId());
            context.getContentResolver().insert(new Provider.ContentUriData(context).getEventsContentURI(), values);
            Logger.d(TAG, "Event queued: " + event.getType() + "/" + event.getName());
        } catch (Exception e) {
            Logger.e(TAG, "Failed to queue event", e);
            return;
        }
        // The flush comes only after a successful insert, and it sends the older stored rows as
        // well.
        if (flush) {
            sendEvents(context);
        }
    }

    /**
     * Sends one event now, without the queue.
     */
    public static OperationResult sendEvent(Context context, Event event) {
        // If this post fails, the event is lost, because it was never stored.
        return post(context, new Event[]{event});
    }

    /**
     * Sends every stored event in one request; the rows sent are removed when the server
     * accepts them.
     */
    public static synchronized OperationResult sendEvents(Context context) {
        Uri uri = new Provider.ContentUriData(context).getEventsContentURI();
        List<Event> events = new ArrayList<Event>();
        // lastId starts at -1, so it stays negative only when the cursor has no rows.
        long lastId = -1;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{EventsTable.COLUMN_ROW_ID, EventsTable.COLUMN_TYPE,
                EventsTable.COLUMN_NAME, EventsTable.COLUMN_TS, EventsTable.COLUMN_ATTRIBUTES, EventsTable.COLUMN_ATTRIBUTION,
                EventsTable.COLUMN_MAILING_ID}, null, null, null);
        // A null cursor counts as a failure, and nothing is posted.
        if (cursor == null) {
            return new OperationResult(false, null, null);
        }
        try {
            while (cursor.moveToNext()) {
                try {
                    // The column indices follow the projection order: 0 is the row id, 1 the type,
                    // 2 the name, 3 the ts, 4 the attributes, 5 the attribution and 6 the mailing
                    // id.
                    events.add(new Event(cursor.getString(1), cursor.getString(2), Iso8601.toDate(cursor.getString(3)),
                            AttributeJson.fromJSONArray(new JSONArray(cursor.getString(4))), cursor.getString(5), cursor.getString(6)));
                } catch (Exception e) {
                    Logger.e(TAG, "Dropping unreadable event " + cursor.getLong(0), e);
                }
                // Unreadable rows still raise lastId, so they are deleted together with the sent
                // rows. For example, with rows 3, 4 and 5 where row 4 is unreadable, events 3 and
                // 5 are posted, lastId is 5, and all three rows are removed.
                lastId = Math.max(lastId, cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        // With no rows there is nothing to send, and the result is a success.
        if (lastId < 0) {
            return new OperationResult(true, null, null);
        }
        // When every row is unreadable there is no post, and the rows are still deleted as a
        // success.
        OperationResult result = events.isEmpty() ? new OperationResult(true, null, null) : post(context, events.toArray(new Event[0]));
        if (result.isSuccess()) {
            // Rows are deleted by id up to lastId, so a row inserted after the query is kept for
            // the next send as long as it gets a higher row id.
            context.getContentResolver().delete(uri, EventsTable.COLUMN_ROW_ID + " <= ?", new String[]{String.valueOf(lastId)});
        }
        return result;
    }

    private static OperationResult post(Context context, Event[] events) {
        // Without a channel id there is no URL to post to, so the result is a failure and the
        // stored rows stay.
        if (MceSdk.getRegistrationClient().getRegistrationDetails(context).getChannelId() == null) {
            Logger.d(TAG, "Not registered, events are kept");
            return new OperationResult(false, null, null);
        }
        try {
            JSONArray eventsJson = EventJson.toJSONArray(events);
            JSONObject body = new JSONObject();
            body.put("events", eventsJson);
            HttpHelper.Response response = HttpHelper.postJson(URL.getEventsUrl(context), body.toString());
            int code = response.getHttpResponseCode();
            Logger.d(TAG, "Sent " + events.length + " events: " + code);
            // Only 2xx counts as success. For example, 204 succeeds, while 301 or 500 fails and
            // the rows are kept.
            if (code >= 200 && code < 300) {
                Bundle extras = new Bundle();
                // The feedback carries exactly the JSON that was posted.
                extras.putString(Constants.Feedback.EVENTS_EXTRA, eventsJson.toString());
                DeliveryChannel.broadcastFeedback(context, Constants.Feedback.BroadcastAction.SEND_EVENTS, extras, null);
                return new OperationResult(true, response, null);
            }
            return new OperationResult(false, response, null);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to send events", e);
            return new OperationResult(false, null, e);
        }
    }
}
