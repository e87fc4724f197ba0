/*
 * Converts attributes to and from JSON objects keyed by the names of the Key enum, and lists of
 * attributes to and from JSON arrays. EventJson and EventsManager use it to store and send the
 * attributes of events.
 */
package com.ibm.mce.sdk.attributes;

import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.NumberAttribute;
import com.ibm.mce.sdk.api.attribute.StringAttribute;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attribute as {"key":…, "value":…, "type":"string"|"number"}.
 */
public class AttributeJson {
    public enum Key {
        key,
        value,
        type
    }

    public static JSONObject toJSON(Attribute attribute) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Key.key.name(), attribute.getKey());
        json.put(Key.value.name(), attribute.getValue());
        json.put(Key.type.name(), attribute.getType());
        return json;
    }

    /**
     * A null list gives an empty array, not null.
     */
    public static JSONArray toJSONArray(List<Attribute> attributes) throws JSONException {
        JSONArray array = new JSONArray();
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                array.put(toJSON(attribute));
            }
        }
        return array;
    }

    public static Attribute fromJSON(JSONObject json) throws JSONException {
        // A missing key throws JSONException, and a blank key throws IllegalArgumentException from
        // the Attribute constructor.
        String key = json.getString(Key.key.name());
        // Only the type "number" gives a NumberAttribute. Any other type, or no type at all, gives
        // a StringAttribute.
        if (NumberAttribute.TYPE.equals(json.optString(Key.type.name()))) {
            Object value = json.get(Key.value.name());
            // A JSON number is kept as it is. A string such as "3.5" is parsed to the Double 3.5,
            // and a string that is not a number throws NumberFormatException.
            return new NumberAttribute(key, value instanceof Number ? (Number) value : Double.valueOf(value.toString()));
        }
        // A missing or JSON null value gives a null string value. A numeric value is turned into
        // its text by getString.
        return new StringAttribute(key, json.isNull(Key.value.name()) ? null : json.getString(Key.value.name()));
    }

    public static List<Attribute> fromJSONArray(JSONArray array) throws JSONException {
        List<Attribute> attributes = new ArrayList<Attribute>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // The first bad element throws, and the whole list is lost.
            attributes.add(fromJSON(array.getJSONObject(i)));
        }
        return attributes;
    }
}
