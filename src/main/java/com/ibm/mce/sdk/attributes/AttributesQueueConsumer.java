/*
 * Queues attribute set and delete requests as string-map extras and runs them when the queue
 * fires. addToQueue builds the extras, tags them with an action type and an optional request id,
 * and adds them to the shared attributes queue. On a trigger, onQueueTrigger dispatches on the
 * action type, decodes the JSON back into attributes or keys, and calls the attributes client's
 * immediate methods. If that call succeeds and a request id was stored, it sends a callback for
 * that id. Retry spacing comes from AttrBackOff, and the next run is scheduled by scheduleAlarms.
 */
package com.ibm.mce.sdk.attributes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AttributesQueueConsumer extends QueueAlarmListener {

    public static final String TAG = "AttributesIntentService";

    /**
     * Extra key used to pass attributes data
     */
    public static final String ATTRIBUTES_EXTRAS_KEY = "attributes";

    /**
     * Holds a JSON array string of attribute keys for delete requests.
     */
    public static final String ATTRIBUTE_KEYS_EXTRAS_KEY = "keys";

    /**
     * Extra key used to pass isChannel boolean flag
     */
    public static final String CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY = "channels";

    /**
     * Extra key used to pass isUpdate boolean flag
     */
    public static final String UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY = "update";

    /**
     * Stored in the extras by name(), and onQueueTrigger compares against name(), so renaming a
     * constant breaks tasks already queued under the old name.
     */
    public enum AttributesActionType{SET_ATTRIBUTES, DELETE_ATTRIBUTES};
    public static final String ATTRIBUTES_ACTION_TYPE = "ATTRIBUTES_ACTION_TYPE";
    /**
     * When present, a successful run passes this value to AttributesClientImpl.sendCallback.
     */
    public static final String ATTRIBUTES_REQUEST_ID_KEY ="ATTRIBUTES_REQUEST_ID" ;

    public AttributesQueueConsumer() {
        super(AttributesQueueConsumer.class.getName());
    }

    public Class getJobClass(Context context) {
        return AttributesJob.class;
    }

    /**
     * Queues a set or update; a null key queues the task without a request id, so no callback is
     * sent when it completes.
     */
    public static void addToQueue(final Context context, final List<Attribute> attributes,
            final boolean isChannel, final boolean isUpdate, final String key) throws JSONException {
        Map<String, String> extras = createAttributesExtra(
                attributes,
                isChannel,
                isUpdate
        );
        extras.put(ATTRIBUTES_ACTION_TYPE, AttributesActionType.SET_ATTRIBUTES.name());
        if( key != null) extras.put(ATTRIBUTES_REQUEST_ID_KEY,key);
        // A new manager per call still shares one task queue, because AttributesQueueManager hands
        // out a single queue instance.
        AttributesQueueManager queueManager = new AttributesQueueManager(context);
        queueManager.add(new AttributesQueueConsumer(), extras);
    }

    /**
     * Queues a delete of the given keys; like the set variant, the key only controls whether a
     * callback follows success.
     */
    public static void addToQueue(Context context, List<String> attributesKeys, boolean isChannel, String key) throws JSONException {
        Map<String, String> extras = createAttributesDeletesExtra(
                attributesKeys,
                isChannel
        );
        extras.put(ATTRIBUTES_ACTION_TYPE, AttributesActionType.DELETE_ATTRIBUTES.name());
        if( key != null) extras.put(ATTRIBUTES_REQUEST_ID_KEY,key);
        AttributesQueueManager queueManager = new AttributesQueueManager(context);
        queueManager.add(new AttributesQueueConsumer(), extras);
    }

    /**
     * The channel flag is written as "true" only when set, because readers test key presence
     * rather than the value.
     */
    public static Map<String, String> createAttributesDeletesExtra(final List<String> attributeKeys, boolean isChannel) throws JSONException {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put(ATTRIBUTE_KEYS_EXTRAS_KEY, DeliveryChannelImpl.StringJson.toJSONArray(attributeKeys)
                .toString());
        if (isChannel) {
            extras.put(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        }
        return extras;
    }

    /**
     * Attributes are serialized with AttributeJson, and the same helper parses them back in
     * setAttributes, so the two must stay in step.
     */
    public static Map<String, String> createAttributesExtra(final List<Attribute> attributes,
            final boolean isChannel, final boolean isUpdate) throws JSONException {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put(ATTRIBUTES_EXTRAS_KEY, AttributeJson.toJSONArray(attributes).toString());
        if (isChannel) {
            extras.put(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        }
        if (isUpdate) {
            extras.put(UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        }
        return extras;
    }

    @Override
    public QueuedOperationResult onQueueTrigger(final Context context,
                                                final Map<String, String> data) {

        Logger.d(TAG, "Attributes onQueueTrigger was called");
        // Null data yields a plain failure with no HTTP response.
        if (data != null) {
            OperationResult operationResult = null;
            String actionType = data.get(ATTRIBUTES_ACTION_TYPE);
            String key = data.get(ATTRIBUTES_REQUEST_ID_KEY);
            Logger.d(TAG, "Attributes action type: " + actionType);
            if(actionType.equals(AttributesActionType.SET_ATTRIBUTES.name())) {
                operationResult = setAttributes(context, data);
            }else if(actionType.equals(AttributesActionType.DELETE_ATTRIBUTES.name())) {
                operationResult = deleteAttributes(context, data);
            }
            // The callback fires only on success and only when a request id was queued with the
            // task.
            if(operationResult.isSuccess() &&  key != null){
                AttributesClientImpl.sendCallback(key);
            }
            // Passes the success flag and the HTTP response back to the queue, which can use them
            // to decide on a retry.
            return new QueuedOperationResult(operationResult.isSuccess(), operationResult.getHttpResponse());
        }
        Logger.e(TAG, "Extra is null in MCEAttributesListener.");
        return new QueuedOperationResult(false);
    }

    /**
     * Parses the queued JSON back into Attribute objects and calls the client's setAttributesNow
     * with the final argument true. A JSON parse error returns failure without logging.
     */
    public OperationResult setAttributes(Context context, Map<String, String> data) {
        try {
            boolean isChannel = data.containsKey(AttributesQueueConsumer.CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);
            boolean isUpdate = data.containsKey(AttributesQueueConsumer.UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY);
            String attributesJson = data.get(AttributesQueueConsumer.ATTRIBUTES_EXTRAS_KEY);
            List<Attribute> attributes = AttributeJson.fromJSONArray(new JSONArray(attributesJson));
            Logger.d(TAG, "Set attributes will be sent to the server with isChannel = "
                    + isChannel + " & isUpdate = " + isUpdate);
            return ((AttributesClientImpl) MceSdk.getAttributesClient(true)).setAttributesNow(
                    context, attributes, isChannel, isUpdate, true);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", e);
            return new OperationResult(false, null, e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating attributes with MCE", e);
            return new OperationResult(false, null, e);
        } catch (JSONException e) {
            return new OperationResult(false, null, e);
        }
    }

    public OperationResult deleteAttributes(Context context, Map<String, String> data) {
        try {
            boolean isChannel = data.containsKey(AttributesQueueConsumer.CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);
            String attributesJson = data.get(AttributesQueueConsumer.ATTRIBUTE_KEYS_EXTRAS_KEY);
            // Keys are decoded with the same StringJson helper that encoded them in
            // createAttributesDeletesExtra.
            List<String> attributesKeys = DeliveryChannelImpl.StringJson.fromJSONArray(new JSONArray(attributesJson));
            Logger.d(TAG, "Delete attributes will be sent to the server with isChannel = "
                    + isChannel);
            return ((AttributesClientImpl) MceSdk.getAttributesClient(true)).deleteAttributesNow(
                    context, attributesKeys, isChannel, true);
        } catch (MalformedURLException e) {
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", e);
            return new OperationResult(false, null, e);
        } catch (IOException e) {
            Logger.e(TAG, "Error while updating attributes with MCE", e);
            return new OperationResult(false, null, e);
        } catch (JSONException e) {
            return new OperationResult(false, null, e);
        }
    }

    @Override
    public QueueManger getQueueManger(Context context) {
        return new AttributesQueueManager(context);
    }

    /**
     * An inner class, so each instance is tied to the consumer that created it.
     */
    public class AttrBackOff extends BackOff {
        public AttrBackOff(Context context) {
            super(context);
        }

        @Override
        public String getClassName() {
            return "AttrBackOff";
        }

        @Override
        public long[] getBackOffTimeInMin() {
            // Delay steps in minutes, nine in all: for example, the first two retries wait 1
            // minute each and the fifth waits 10.
            return new long[] { 1, 1, 2, 5, 10, 20, 30, 60, 90 };
        }
    }
    public BackOff getBackoff(Context context) {
        return new AttrBackOff(context);
    }

    @Override
    public void scheduleAlarms(Context context, AlarmManager alarmManager,
                               PendingIntent pendingIntent, boolean immediate) {
        // An immediate request keeps the interval at 0, so the alarm targets the current elapsed
        // time.
        long schedulingInterval = 0;
        if (!immediate) {
            schedulingInterval = getSchedulingInterval(context);
        }
        // ELAPSED_REALTIME_WAKEUP counts time since boot and can wake the device. A set alarm may
        // be delivered inexactly on newer Android releases.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + schedulingInterval, pendingIntent);
        // The logged figure is the absolute elapsed-time target in milliseconds, not just the
        // interval.
        Logger.d(TAG, "Attributes service was scheduled with interval "
                + (SystemClock.elapsedRealtime() + schedulingInterval));
    }

}
