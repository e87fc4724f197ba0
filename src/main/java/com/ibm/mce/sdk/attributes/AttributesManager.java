/*
 * Sends attribute set and delete requests to the server over HTTP and mirrors accepted changes
 * into the local stored-attribute database. The map-based entry points read flags and JSON strings
 * from queued extras and forward to the boolean-parameter versions. Those versions pass the
 * payload through StoredAttributeDatabase filtering, require a registered channel and user id,
 * pick the channel or user URL, and count only HTTP 202 as success. After success, a set
 * broadcasts its operation event and then stores, while a delete updates the store and then
 * broadcasts. I/O errors become failed results only in the map-based methods; the others throw
 * them.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.api.Constants;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.AttributesOperation;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.registration.DeliveryChannel;
import com.ibm.mce.sdk.util.HttpHelper;
import com.ibm.mce.sdk.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributesManager {

    public static final String TAG = "AttributesManager";

    /**
     * Both flags come from key presence alone (containsKey), so an extra holding "false" still
     * turns the flag on; for example, any value under "update" makes the request a POST.
     * MalformedURLException is caught before IOException because it is a subclass, which keeps its
     * own log message.
     */
    public OperationResult setAttributes(Context context, Map<String, String> data) {
        try {
            boolean isChannel = data.containsKey(AttributesQueueConsumer.CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);
            boolean isUpdate = data.containsKey(AttributesQueueConsumer.UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY);
            String attributes = data.get(AttributesQueueConsumer.ATTRIBUTES_EXTRAS_KEY);
            Logger.d(TAG, "Set attributes will be sent to the server with isChannel = "
                    + isChannel + " & isUpdate = " + isUpdate);
            // Queued sets always pass perform as true, so a successful send also broadcasts the
            // operation event.
            return setAttributes(context, isChannel, isUpdate, attributes, true);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", e);
            return new OperationResult(false, null, e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating attributes with MCE", e);
            return new OperationResult(false, null, e);
        }
    }

    /**
     * Returns success with a null response and sends nothing when the filter yields null. Returns
     * failure with no exception when the device lacks a channel or user id. Returns failure with
     * the response when the reply is not 202. I/O exceptions propagate to the caller.
     */
    public static OperationResult setAttributes(Context context, boolean isChannel,
            boolean isUpdate, String attributes, boolean perform) throws IOException {

        // Filtering runs before the registration check, so a payload that filters to null succeeds
        // even on an unregistered device.
        String attr = StoredAttributeDatabase.filterAttributesData(context, attributes);
        if (attr == null) {
            return new OperationResult(true, null, null);
        }

        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient()
                .getRegistrationDetails(context);
        if ((registrationDetails.getChannelId() == null) || (registrationDetails.getUserId() == null)) {
            Logger.i(TAG, "Device not registered - not sending attributes");
            return new OperationResult(false, null, null);
        }

        String url = isChannel
                ? AttributesPreferences.URL.getChannelAttributesUrl(context)
                : AttributesPreferences.URL.getUserAttributesUrl(context);

        HttpHelper.Response response;
        // A plain set is sent with PUT and an update with POST, to the same URL.
        if (!isUpdate) {
            response = HttpHelper.sendJson(url, "PUT", attr);
        } else {
            response = HttpHelper.postJson(url, attr);
        }
        // Any code other than 202, even 200 or 204, is a failure; the response is still returned
        // so the caller can read its code.
        if ((response == null) || (response.getHttpResponseCode() != HttpURLConnection.HTTP_ACCEPTED)) {
            return new OperationResult(false, response, null);
        }

        Logger.d(TAG, "Set attributes was successfully sent to the server: "
                + response.getHttpResponseCode());

        // A JSON error while building the broadcast bundle is only logged and does not change the
        // successful result or skip the store step below.
        if (perform) {
            try {
                broadcastAttributesOperationEvent(context, generateSetAttributeOperationBundle(attr));
            } catch (JSONException e) {
                Logger.e(TAG, "Failed to broadcast set attributes operation", e);
            }
        }

        // Stores the "attributes" array of the payload that was actually sent (after filtering),
        // so the store reflects what the server accepted; a parse failure is logged and the result
        // stays successful.
        try {
            StoredAttributeDatabase.Helper databaseHelper = StoredAttributeDatabase.getHelper(context);
            databaseHelper.storeAttributes(new JSONObject(attr).getJSONArray("attributes"));
            Logger.d(TAG, "Stored attributes state: " + databaseHelper.getAllStoredAttributes());
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store attributes: " + attr, e);
        }

        return new OperationResult(true, response, null);
    }

    /**
     * Reads the JSON key list from the "keys" extra and the channel flag by key presence, then
     * always asks for a broadcast on success.
     */
    public static OperationResult deleteAttributes(Context context, Map<String, String> data) {
        try {
            boolean isChannel = data.containsKey(AttributesQueueConsumer.CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);
            String attributesKeys = data.get(AttributesQueueConsumer.ATTRIBUTE_KEYS_EXTRAS_KEY);
            return deleteAttributes(context, isChannel, attributesKeys, true);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", e);
            return new OperationResult(false, null, e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating attributes with MCE", e);
            return new OperationResult(false, null, e);
        }
    }

    public static OperationResult deleteAttributes(Context context, boolean isChannel,
            String attributesKeys, boolean perform) throws IOException {

        // Unlike the set path, registration is checked before filtering, so an unregistered device
        // fails even when there would be nothing to delete.
        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        if ((registrationDetails.getChannelId() == null) || (registrationDetails.getUserId() == null)) {
            Logger.i(TAG, "Device not registered - not deleting attributes");
            return new OperationResult(false, null, null);
        }


        // A null filter result means no request is made and the call reports success with no
        // response.
        String attr = StoredAttributeDatabase.filterAttributesKeysData(context, attributesKeys);
        if (attr == null) {
            return new OperationResult(true, null, null);
        }

        Logger.d(TAG, "Delete attributes will be sent to the server with isChannel = "
                + isChannel);

        String url = isChannel
                ? AttributesPreferences.URL.getChannelAttributesUrl(context)
                : AttributesPreferences.URL.getUserAttributesUrl(context);
        // The filtered key JSON travels as the body of the DELETE request.
        HttpHelper.Response response = HttpHelper.deleteJson(url, attr);

        if ((response == null) || (response.getHttpResponseCode() != HttpURLConnection.HTTP_ACCEPTED)) {
            return new OperationResult(false, response, null);
        }

        Logger.d(TAG, "Delete attributes was successfully sent to the server: "
                + response.getHttpResponseCode());

        try {
            StoredAttributeDatabase.Helper databaseHelper = StoredAttributeDatabase.getHelper(context);
            // Removes the sent "keys" from the store; a JSON error here is ignored silently,
            // unlike the set path, which logs it.
            databaseHelper.deleteAttribute(new JSONObject(attr).getJSONArray("keys"));
            Logger.d(TAG, "Stored attributes state: " + databaseHelper.getAllStoredAttributes());
        } catch (JSONException e) {
            // no keys, no-op
        }

        // The broadcast comes after the store update, the reverse of the set path's order.
        if (perform) {
            try {
                broadcastAttributesOperationEvent(context, generateDeleteAttributeOperationBundle(attr));
            } catch (JSONException e) {
                Logger.e(TAG, "Failed to broadcast set attributes operation", e);
            }
        }

        return new OperationResult(true, response, null);
    }

    /**
     * Create a Bundle containing delete attributes operation parameters
     *
     * @param attr Attribute keys formatted in JSON
     * @return Bundle containing delete attributes operation parameters
     * @throws JSONException if the keys can't be read from the JSON
     */
    public static Bundle generateDeleteAttributeOperationBundle(String attr) throws JSONException {
        // The bundle carries the key array as a JSON string, not as a Java list, so receivers must
        // parse it again.
        JSONArray attributesArrayJSON = new JSONObject(attr).getJSONArray("keys");

        Bundle bundle = new Bundle();
        bundle.putString("com.ibm.mce.sdk.OPERATION_TYPE",
                AttributesOperation.Type.deleteAttributes.name());
        bundle.putString("com.ibm.mce.sdk.ATTRIBUTE_KEYS", attributesArrayJSON.toString());

        return bundle;
    }

    /**
     * Creates a Bundle containing set attributes operation parameters
     *
     * @param attr Attributes formatted in JSON
     * @return Bundle containing set attributes operation parameters
     * @throws JSONException if the attributes can't be read from the JSON
     */
    public static Bundle generateSetAttributeOperationBundle(String attr) throws JSONException {
        // Only the "attributes" array is copied; any other fields of the payload object are left
        // out of the bundle.
        JSONArray attributesArrayJSON = new JSONObject(attr).getJSONArray("attributes");

        Bundle bundle = new Bundle();
        bundle.putString("com.ibm.mce.sdk.OPERATION_TYPE",
                AttributesOperation.Type.updateAttributes.name());
        bundle.putString("com.ibm.mce.sdk.ATTRIBUTES", attributesArrayJSON.toString());

        return bundle;
    }

    /**
     * Sends an intent with results of attributes operation
     *
     * @param context     Context of the application
     * @param extrasBundle Operation parameters
     * @throws JSONException
     */
    public static void broadcastAttributesOperationEvent(Context context, Bundle extrasBundle) throws JSONException {
        // Sends the bundle under the attributes-operation feedback action, with null as the final
        // argument.
        DeliveryChannel.broadcastFeedback(
                context,
                Constants.Feedback.BroadcastAction.ATTRIBUTES_OPERATION,
                extrasBundle,
                null
        );
    }
}
