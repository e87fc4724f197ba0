package com.ibm.mce.sdk.util.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns objects of one type into JSON and back.
 */
public interface JsonTemplate<T> {
    /**
     * One per type; JsonUtil.ListTemplate applies it item by item.
     */
    JSONObject toJSON(T object) throws JSONException;

    T fromJSON(JSONObject json) throws JSONException;
}
