/*
 * Queue job that carries attribute set and delete requests as string maps and performs them when
 * the queue triggers. Requests are encoded by createAttributesExtra or
 * createAttributesDeletesExtra. onQueueTrigger reads the action type, decodes the matching map and
 * calls the attributes client's *Now methods with async true. On success with a request id it
 * tells AttributesClientImpl to fire the stored callback, and it returns a QueuedOperationResult
 * with the success flag and the HTTP response. The job also supplies the listener, queue manager
 * and backoff schedule for this queue.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.registration.DeliveryChannelImpl;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.QueueAlarmListener;
import com.ibm.mce.sdk.wi.QueueJob;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AttributesJob extends QueueJob
{
    public static final String       COPYRIGHT     = "\n\nLicensed Materials - Property of Examplesoft\n5725E28, 5725S01, 5725I03\n© Copyright Examplesoft 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

    public static final String       TAG                                = "AttributesJob";

    /**
     * Extras keys. The channel and update flags are encoded by presence only: the readers call
     * containsKey, so the stored value does not matter.
     */
    public static final String       ATTRIBUTES_EXTRAS_KEY              = "attributes";
    public static final String       ATTRIBUTE_KEYS_EXTRAS_KEY          = "keys";
    public static final String       CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY = "channels";
    public static final String       UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY  = "update";
    
    /**
     * Extras key for the action, which holds an AttributesActionType name, and key for the
     * optional request id that links to a callback registered in AttributesClientImpl.
     */
    public static final String ATTRIBUTES_ACTION_TYPE = "ATTRIBUTES_ACTION_TYPE";
    public static final String ATTRIBUTES_REQUEST_ID_KEY = "ATTRIBUTES_REQUEST_ID";

    public enum AttributesActionType {SET_ATTRIBUTES, DELETE_ATTRIBUTES}

    @Override
    public QueueAlarmListener getListener()
    {
        return new AttributesQueueConsumer();
    }

    @Override
    public BackOff getBackoff(Context context)
    {
        return new AttrBackOff(context);
    }

    @Override
    public QueueManger getQueueManger(Context context)
    {
        return new AttributesQueueManager(context);
    }

    public class AttrBackOff extends BackOff
    {
        public AttrBackOff(Context context)
        {
            super(context);
        }

        @Override
        public long[] getBackOffTimeInMin()
        {
            // Nine backoff steps, growing from 1 to 90 minutes going by the method name; how they
            // are applied is left to BackOff.
            return new long[] {1, 1, 2, 5, 10, 20, 30, 60, 90};
        }

        @Override
        public String getClassName()
        {
            return "AttrBackOff";
        }
    }

    @Override
    public QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras)
    {
        Logger.d(TAG, "Attributes onQueueTrigger was called");

        if (extras != null)
        {
            String attributesActionType = extras.get(ATTRIBUTES_ACTION_TYPE);

            // A map without an action type is acknowledged as a success, with no work done.
            if (attributesActionType == null) {
                return new QueueAlarmListener.QueuedOperationResult(true);
            }
            OperationResult operationResult = null;
            String requestId = extras.get(ATTRIBUTES_REQUEST_ID_KEY);

            Logger.d(TAG, "Attributes action type: "+ attributesActionType);

            // The action is matched exactly against the enum names, for example the string
            // SET_ATTRIBUTES.
            if (attributesActionType.equals(AttributesActionType.SET_ATTRIBUTES.name()))
            {
                operationResult = setAttributes(context, extras);
            }
            else if (attributesActionType.equals(AttributesActionType.DELETE_ATTRIBUTES.name()))
            {
                operationResult = deleteAttributes(context, extras);
            }

            // The stored callback fires only when the result succeeded and the request carried an
            // id. A failure leaves the holder in AttributesClientImpl untouched.
            if (operationResult.isSuccess() && requestId != null) {
                AttributesClientImpl.sendCallback(requestId);
            }

            // The HTTP response from the result is passed along with the success flag.
            return new QueueAlarmListener.QueuedOperationResult(operationResult.isSuccess(), operationResult.getHttpResponse());
        }
        else
        {
            // Null extras produce a failure result.
            Logger.e(TAG, "Extra is null in MCEAttributesListener.");
            return new QueueAlarmListener.QueuedOperationResult(false);
        }

    }

    public OperationResult setAttributes(Context context, Map<String, String> extras)
    {
        try
        {
            OperationResult opResult;

            // For example, extras built by createAttributesExtra(list, true, false) contain the
            // channels key but no update key, so here isChannel is true and isUpdate is false.
            boolean isChannel = extras.containsKey(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);

            boolean isUpdate = extras.containsKey(UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY);

            // The JSON string is parsed back into Attribute objects. A malformed string raises
            // JSONException, which is caught below and returned as a failed result.
            JSONArray jsonArr = new JSONArray(extras.get(ATTRIBUTES_EXTRAS_KEY));
            List<Attribute> attributesList = AttributeJson.fromJSONArray(jsonArr);

            Logger.d(TAG, "Set attributes will be sent to the server with isChannel = " + isChannel + " & isUpdate = " + isUpdate);
            // Passes async true here, unlike the direct path in AttributesOperationImpl, which
            // passes false.
            opResult = ((AttributesClientImpl) MceSdk.getAttributesClient(true)).setAttributesNow(context, attributesList, isChannel, isUpdate, true);


            return opResult;
        }
        catch (MalformedURLException mue)
        {
            // This catch comes before IOException because MalformedURLException is a subclass of
            // it. Each caught exception becomes a failed result that carries it.
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", mue);
            return new OperationResult(false, null, mue);
        }
        catch (IOException ioe)
        {
            Logger.e(TAG, "Error while updating attributes with MCE", ioe);
            return new OperationResult(false, null, ioe);
        }
        catch (JSONException json)
        {
            Logger.e(TAG, "Error while updating attributes with MCE", json);
            return new OperationResult(false, null, json);
        }
    }
    
    public OperationResult deleteAttributes(Context context, Map<String, String> extras)
    {
        try
        {
			boolean isChannel = extras.containsKey(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY);
            
            JSONArray jsonArr = new JSONArray(extras.get(ATTRIBUTE_KEYS_EXTRAS_KEY));
            // Keys are stored as a JSON array of strings and decoded with
            // DeliveryChannelImpl.StringJson.
            List<String> keysList = DeliveryChannelImpl.StringJson.fromJSONArray(jsonArr);

            Logger.d(TAG, "Delete attributes will be sent to the server with isChannel = " + isChannel);

            OperationResult opResult = ((AttributesClientImpl) MceSdk.getAttributesClient(true)).deleteAttributesNow(context, keysList, isChannel, true);

            return opResult;
        }
        catch (MalformedURLException mue)
        {
            Logger.e(TAG, "Error while updating attributes with MCE. Malformed update URL.", mue);
            return new OperationResult(false, null, mue);
        }
        catch (IOException ioe)
        {
            Logger.e(TAG, "Error while updating attributes with MCE", ioe);
            return new OperationResult(false, null, ioe);
        }
        catch (JSONException json)
        {
            return new OperationResult(false, null, json);
        }
    }

    /**
     * Builds the extras for a set request: the attributes as a JSON array string, plus each flag
     * key only when its flag is true. The action type and request id that onQueueTrigger reads are
     * not added here.
     */
    public static Map<String, String> createAttributesExtra(List<Attribute> attributes, boolean isChannel, boolean isUpdate) throws JSONException
    {
        Map<String, String> extra = new HashMap<String, String>();

        JSONArray jsonArr = AttributeJson.toJSONArray(attributes);

        extra.put(ATTRIBUTES_EXTRAS_KEY, jsonArr.toString());

        if (isChannel)
        {
            extra.put(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        }
        if (isUpdate)
        {
            extra.put(UPDATE_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        }

        return extra;
    }

    /**
     * Builds the extras for a delete request: the keys as a JSON array string, plus the channel
     * flag key when isChannel is true. Deletes have no update flag.
     */
    public static Map<String, String> createAttributesDeletesExtra(List<String> attributesKeys, boolean isChannel) throws JSONException
    {
        Map<String, String> extra = new HashMap<String, String>();

        JSONArray jsonArr = DeliveryChannelImpl.StringJson.toJSONArray(attributesKeys);

        extra.put(ATTRIBUTE_KEYS_EXTRAS_KEY, jsonArr.toString());

        if (isChannel)
        {
            extra.put(CHANNEL_ATTRIBUTES_FLAG_EXTRAS_KEY, Boolean.TRUE.toString());
        }
        return extra;
    }
}
