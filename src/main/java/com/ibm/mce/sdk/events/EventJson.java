/*
 * Converts events to and from the JSON objects that EventsManager posts to the server. The
 * EventsTable column names are used as JSON keys, so stored rows and JSON share their names.
 * Timestamps go through Iso8601, and attributes go through AttributeJson.
 */
package com.ibm.mce.sdk.events;

import com.ibm.mce.sdk.api.event.Event;
import com.ibm.mce.sdk.attributes.AttributeJson;
import com.ibm.mce.sdk.util.Iso8601;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events as the server takes them: type, name, timestamp (ISO 8601), attributes, attribution
 * and mailingId.
 */
public class EventJson {
    public static JSONObject toJSON(Event event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(EventsTable.COLUMN_TYPE, event.getType());
        json.put(EventsTable.COLUMN_NAME, event.getName());
        json.put(EventsTable.COLUMN_TS, Iso8601.toString(event.getTimestamp()));
        json.put(EventsTable.COLUMN_ATTRIBUTES, AttributeJson.toJSONArray(event.getAttributes()));
        // A null attribution or mailing id leaves its key out of the object.
        if (event.getAttribution() != null) {
            json.put(EventsTable.COLUMN_ATTRIBUTION, event.getAttribution());
        }
        if (event.getMailingId() != null) {
            json.put(EventsTable.COLUMN_MAILING_ID, event.getMailingId());
        }
        return json;
    }

    /**
     * The events array must hold events. An empty array gives an empty JSON array.
     */
    public static JSONArray toJSONArray(Event[] events) throws JSONException {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(toJSON(event));
        }
        return array;
    }

    /**
     * A missing type, name or ts throws JSONException, and an unparsable ts throws ParseException.
     * Missing attributes become null, and a missing attribution or mailingId becomes null through
     * the optString fallback.
     */
    public static Event fromJSON(JSONObject json) throws JSONException, ParseException {
        JSONArray attributes = json.optJSONArray(EventsTable.COLUMN_ATTRIBUTES);
        return new Event(json.getString(EventsTable.COLUMN_TYPE), json.getString(EventsTable.COLUMN_NAME),
                Iso8601.toDate(json.getString(EventsTable.COLUMN_TS)),
                attributes == null ? null : AttributeJson.fromJSONArray(attributes),
                json.optString(EventsTable.COLUMN_ATTRIBUTION, null), json.optString(EventsTable.COLUMN_MAILING_ID, null));
    }

    /**
     * The events keep the array order. The first element that fails stops the whole conversion
     * with its exception.
     */
    public static List<Event> fromJSONArray(JSONArray array) throws JSONException, ParseException {
        List<Event> events = new ArrayList<Event>(array.length());
        for (int i = 0; i < array.length(); i++) {
            events.add(fromJSON(array.getJSONObject(i)));
        }
        return events;
    }
}
