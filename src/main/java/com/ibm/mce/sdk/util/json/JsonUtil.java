/*
 * Converts lists to JSON arrays and back, delegating each element to a JsonTemplate and keeping
 * element order.
 */
package com.ibm.mce.sdk.util.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtil {
    /**
     * A list as a JSON array, each item through the given template.
     */
    public static class ListTemplate<T> {
        public JSONArray toJsonArray(List<T> list, JsonTemplate<T> template) throws JSONException {
            JSONArray array = new JSONArray();
            for (T item : list) {
                array.put(template.toJSON(item));
            }
            return array;
        }

        /**
         * Every element must be a JSON object; getJSONObject throws JSONException otherwise, so
         * one bad element fails the whole conversion. An empty array yields an empty list.
         */
        public List<T> fromJSONArray(JSONArray array, JsonTemplate<T> template) throws JSONException {
            List<T> list = new ArrayList<T>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(template.fromJSON(array.getJSONObject(i)));
            }
            return list;
        }
    }
}
