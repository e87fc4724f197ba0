/*
 * Queues attribute set and delete requests for the current registration. Each static entry point
 * reads the registration details first, and drops the request with a debug log unless both the
 * user id and the channel id are present. Otherwise it posts a task to the shared single-thread
 * executor, which passes the list, the channel flag and the request id to
 * AttributesQueueConsumer.addToQueue. The interface methods only add fixed flags and a null
 * request id before calling those entry points. They therefore return at once and never throw
 * JSONException, even though they declare it.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.QueuedAttributesClient;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.apiinternal.QueuedAttributesClientInternal;
import com.ibm.mce.sdk.util.Logger;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class QueuedAttributesClientImpl implements QueuedAttributesClientInternal, QueuedAttributesClient {

    public final static String TAG = "AttributesClient";

    /**
     * Has one worker thread, so queued writes run one at a time in submit order. A slow task
     * delays every later set or delete.
     */
    public static final Executor ATTRIBUTE_OPERATIONS_EXECUTOR = Executors.newSingleThreadExecutor();

    public final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

    /**
     * Queues removal of the given attribute keys. It does nothing when the user id or channel id
     * is missing. The write happens on a worker thread, so this returns before the keys are queued.
     * JSON errors are logged there and never reach the caller.
     */
    public static void deleteAttributes(final Context context, final List<String> attributes, final boolean isChannel, final String requestId) {
        Logger.d(TAG, "SDK delete attributes was called with channel = " + isChannel);
        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        final String userId = registrationDetails.getUserId();
        final String channelId = registrationDetails.getChannelId();

        if (userId != null && channelId != null) {
            // Each call is handed to the single worker executor, so calls reach the queue in call
            // order.
            ATTRIBUTE_OPERATIONS_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AttributesQueueConsumer.addToQueue(context, attributes, isChannel, requestId);
                        Logger.d(TAG, "Attributes service was initialized with delete attributes");
                    } catch (JSONException e) {
                        Logger.e(TAG, "JSON error while creating attribute keys", e);
                    }
                }
            });
        } else {
            Logger.d(TAG, "User id or channel id are missing. Delete attributes was canceled");
        }
    }

    /**
     * Works like deleteAttributes, but queues attribute values, and isUpdate is passed to the
     * queue unchanged. The ids are checked on the calling thread, and the method returns before
     * the attributes are queued. JSON failures are only logged on the worker.
     */
    public static void setAttributes(final Context context, final List<Attribute> attributes, final boolean isChannel, final boolean isUpdate, final String requestId) {
        Logger.d(TAG, "SDK set attributes was called with channel = " + isChannel + " & update = " +isUpdate);
        RegistrationDetails registrationDetails = MceSdk.getRegistrationClient().getRegistrationDetails(context);
        final String userId = registrationDetails.getUserId();
        final String channelId = registrationDetails.getChannelId();

        if (userId != null && channelId != null) {
            ATTRIBUTE_OPERATIONS_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AttributesQueueConsumer.addToQueue(context, attributes, isChannel, isUpdate, requestId);
                        Logger.d(TAG, "Attributes service was initialized with set attributes");
                    } catch (JSONException e) {
                        Logger.e(TAG, "JSON error while creating attributes", e);
                    }
                }
            });
        } else {
            Logger.d(TAG, "User id or channel id are missing. Set attributes was canceled");
        }
    }

    /**
     * Channel-scoped removal: isChannel is true and no request id is attached.
     */
    @Override
    public void deleteChannelAttributes(Context context, List<String> attributes) throws JSONException {
        deleteAttributes(context, attributes, true, null);
    }

    @Override
    public void deleteUserAttributes(Context context, List<String> attributes) throws JSONException {
        deleteAttributes(context, attributes, false, null);
    }

    /**
     * Delegates to updateUserAttributes, so a set also queues with isUpdate true, the same as an
     * update.
     */
    @Override
    public void setUserAttributes(Context context, List<Attribute> attributes) throws JSONException {
        updateUserAttributes(context, attributes);
    }

    /**
     * Channel-scoped write with isUpdate true and a null request id.
     */
    @Override
    public void updateChannelAttributes(Context context, List<Attribute> attributes) throws JSONException {
        setAttributes(context, attributes, true, true, null);
    }

    /**
     * User-scoped counterpart of updateChannelAttributes: isChannel is false and isUpdate is true.
     */
    @Override
    public void updateUserAttributes(Context context, List<Attribute> attributes) throws JSONException {
        setAttributes(context, attributes, false, true, null);
    }
}
