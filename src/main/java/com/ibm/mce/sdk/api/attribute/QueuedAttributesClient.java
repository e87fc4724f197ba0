/*
 * The attribute update, set and delete operations, for the user or the channel, with no callback.
 * Each of them can throw JSONException to its caller. MceSdk.getQueuedAttributesClient returns the
 * implementation.
 */
package com.ibm.mce.sdk.api.attribute;

import android.content.Context;

import java.util.List;

import org.json.JSONException;

public interface QueuedAttributesClient {
    void updateUserAttributes(Context context, List<Attribute> attributes) throws JSONException;

    void updateChannelAttributes(Context context, List<Attribute> attributes) throws JSONException;

    void deleteUserAttributes(Context context, List<String> attributeKeys) throws JSONException;

    void deleteChannelAttributes(Context context, List<String> attributeKeys) throws JSONException;

    void setUserAttributes(Context context, List<Attribute> attributes) throws JSONException;
}
