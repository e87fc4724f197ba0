/*
 * Accepts attribute update and delete requests, records the caller's callback under a random
 * request id, and passes the work with that id to the static queue methods of
 * QueuedAttributesClientImpl. When the queued job later succeeds, it calls sendCallback with the
 * id, which looks up the stored holder, reports success and drops the entry. The request-id map is
 * static, so all instances and the queue job share it, and each access here locks on the map. The
 * *Now methods perform a request directly after checking registration, and AttributesOperationImpl
 * wraps them as a Runnable for an executor.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.api.MceSdk;
import com.ibm.mce.sdk.api.OperationCallback;
import com.ibm.mce.sdk.api.OperationResult;
import com.ibm.mce.sdk.api.attribute.Attribute;
import com.ibm.mce.sdk.api.attribute.AttributesClient;
import com.ibm.mce.sdk.api.attribute.AttributesOperation;
import com.ibm.mce.sdk.api.registration.RegistrationDetails;
import com.ibm.mce.sdk.apiinternal.AttributesClientInternal;
import com.ibm.mce.sdk.util.AttributesUtil;
import com.ibm.mce.sdk.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class AttributesClientImpl implements AttributesClient, AttributesClientInternal
{
    public static final String TAG = "AttributesClient";
    
    /**
     * Shared single-thread executor used by the no-argument constructor, so tasks submitted to it
     * execute one after another on one background thread.
     */
    public static final Executor ATTRIBUTE_OPERATIONS_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Pending callbacks keyed by request id. HashMap is not thread-safe, so every read and write
     * here is wrapped in synchronized on this map. Entries exist only for requests made with a
     * non-null callback, and they are removed once their success callback fires.
     */
    public static final Map<String, AttributesCallbackHolder> REQUEST_ID_TO_CALLBACK = new HashMap<String, AttributesCallbackHolder>();

    public final String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n5725E28, 5725S01, 5725I03\n© Copyright Examplesoft 2015, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Examplesoft.\n\n";

    /**
     * The executor chosen at construction: either the caller's or ATTRIBUTE_OPERATIONS_EXECUTOR
     * from the no-argument constructor.
     */
    public Executor executor;

    /**
     * Pairs a caller callback with the operation object handed back to it, so the queue job, which
     * only knows the request id, can report completion.
     */
    public static class AttributesCallbackHolder
    {
        public OperationCallback<AttributesOperation> callback;
        public AttributesOperation                    attributesOperation;

        public AttributesCallbackHolder(OperationCallback<AttributesOperation> callback, AttributesOperation attributesOperation)
        {
            this.attributesOperation = attributesOperation;
            this.callback = callback;
        }

        /**
         * Always reports success, with an OperationResult that carries no response and no
         * exception; the holder never reports a failure.
         */
        public void sendCallback()
        {
            this.callback.onSuccess(this.attributesOperation, new OperationResult(true, null, null));
        }
    }

    /**
     * Describes one attribute request and, when run, performs it synchronously through the owning
     * client's *Now methods. The channel flag selects channel attributes (true) or user attributes
     * (false).
     */
    public static class AttributesOperationImpl implements AttributesOperation, Runnable
    {
        public Context                                context;
        public List<Attribute>                        attributes;
        public List<String>                           attributeKeys;
        public Type                                   type;
        public OperationCallback<AttributesOperation> callback;
        public AttributesClientImpl                   client;
        public boolean                                channel;

        public AttributesOperationImpl(AttributesClientImpl client, Context context, List<Attribute> attributes, List<String> attributeKeys, Type type, OperationCallback<AttributesOperation> callback, boolean channel)
        {
            super();
            this.client = client;
            this.context = context;
            this.attributes = attributes;
            this.attributeKeys = attributeKeys;
            this.type = type;
            this.callback = callback;
            this.channel = channel;
        }

        /**
         * The four factories fix type and channel and leave the unused list null: deletes carry
         * keys only, and updates carry attributes only.
         */
        public static AttributesOperationImpl createDeleteChannelAttributesOperation(AttributesClientImpl client, Context context, List<String> attributeKeys, OperationCallback<AttributesOperation> callback)
        {
            return new AttributesOperationImpl(client, context, null, attributeKeys, Type.deleteAttributes, callback, true);
        }

        public static AttributesOperationImpl createDeleteUserAttributesOperation(AttributesClientImpl client, Context context, List<String> attributeKeys, OperationCallback<AttributesOperation> callback)
        {
            return new AttributesOperationImpl(client, context, null, attributeKeys, Type.deleteAttributes, callback, false);
        }

        public static AttributesOperationImpl createUpdateChannelAttributesOperation(AttributesClientImpl client, Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback)
        {
            return new AttributesOperationImpl(client, context, attributes, null, Type.updateAttributes, callback, true);
        }

        public static AttributesOperationImpl createUpdateUserAttributesOperation(AttributesClientImpl client, Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback)
        {
            return new AttributesOperationImpl(client, context, attributes, null, Type.updateAttributes, callback, false);
        }

        @Override
        public List<String> getAttributeKeys()
        {
            return attributeKeys;
        }

        @Override
        public List<Attribute> getAttributes()
        {
            return attributes;
        }

        @Override
        public Type getType()
        {
            return type;
        }

        @Override
        public boolean isChannel()
        {
            return channel;
        }

        @Override
        public void run()
        {
            try
            {
                OperationResult result = null;
                // Runs on whatever thread the executor supplies. It passes async false to the *Now
                // call, and updates always pass isUpdate true.
                switch (type)
                {
                    case deleteAttributes:
                        result = this.client.deleteAttributesNow(context, attributeKeys, channel, false);
                        break;
                    case updateAttributes:
                        result = this.client.setAttributesNow(context, attributes, channel,true, false);
                        break;
                    default:
                        break;
                }
                // A result whose isSuccess is false, such as the one returned when registration
                // ids are missing, goes to onFailure with no exception attached.
                if (result.isSuccess())
                {
                    callback.onSuccess(this, result);
                }
                else
                {
                    callback.onFailure(this, result);
                }
            }
            catch (Throwable exc)
            {
                // Any exception or error thrown by the request, including JSONException and
                // IOException from the *Now methods, is reported as a failed result that carries
                // that throwable.
                callback.onFailure(this, new OperationResult(false, null, exc));
            }
        }
    }


    /**
     * Constructor
     */
    public AttributesClientImpl()
    {
        // Delegates to the executor constructor with the shared single-thread executor.
        this(ATTRIBUTE_OPERATIONS_EXECUTOR);
    }

    /**
     * Constructor
     */
    public AttributesClientImpl(Executor executor)
    {
        this.executor = executor;
    }

    @Override
    public void deleteUserAttributes(Context context, List<String> attributeKeys, OperationCallback<AttributesOperation> callback)
    {
        // Without a callback the request id stays null and nothing is registered, so the queued
        // request carries no id and AttributesJob skips the completion call.
        String requestId = null;
        if (callback != null)
        {
            // A random UUID makes a clash between pending requests practically impossible, so each
            // completion matches only its own callback.
            requestId = UUID.randomUUID().toString();
            synchronized (REQUEST_ID_TO_CALLBACK)
            {
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(callback, AttributesOperationImpl.createDeleteUserAttributesOperation(this, context, attributeKeys, callback)));
            }
        }
        // The holder is stored before the request is queued, so a job that finishes at once can
        // already find it.
        QueuedAttributesClientImpl.deleteAttributes(context, attributeKeys, false, requestId);
    }

    @Override
    public void deleteChannelAttributes(Context context, List<String> attributeKeys, OperationCallback<AttributesOperation> callback)
    {
        String requestId = null;
        if (callback != null)
        {
            requestId = UUID.randomUUID().toString();
            synchronized (REQUEST_ID_TO_CALLBACK)
            {
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(callback, AttributesOperationImpl.createDeleteChannelAttributesOperation(this, context, attributeKeys, callback)));
            }
        }


        // Same registration pattern as deleteUserAttributes; true marks channel attributes instead
        // of user attributes.
        QueuedAttributesClientImpl.deleteAttributes(context, attributeKeys, true, requestId);
    }

    @Override
    public void updateUserAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback)
    {
        String requestId = null;
        if (callback != null)
        {
            requestId = UUID.randomUUID().toString();
            synchronized (REQUEST_ID_TO_CALLBACK)
            {
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(callback, AttributesOperationImpl.createUpdateUserAttributesOperation(this, context, attributes, callback)));
            }
        }


        // Passes channel false and update true. updateChannelAttributes below differs only in
        // passing channel true.
        QueuedAttributesClientImpl.setAttributes(context, attributes, false, true, requestId);
    }

    @Override
    public void updateChannelAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback)
    {
        String requestId = null;
        if (callback != null)
        {
            requestId = UUID.randomUUID().toString();
            synchronized (REQUEST_ID_TO_CALLBACK)
            {
                REQUEST_ID_TO_CALLBACK.put(requestId, new AttributesCallbackHolder(callback, AttributesOperationImpl.createUpdateChannelAttributesOperation(this, context, attributes, callback)));
            }
        }

        QueuedAttributesClientImpl.setAttributes(context, attributes, true, true, requestId);
    }

    @Override
    public void setUserAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback)
    {
        // Behaves exactly like updateUserAttributes, so the queued request also carries the update
        // flag.
        updateUserAttributes(context, attributes, callback);
    }

    /**
     * Performs the delete immediately. AttributesJob calls it with async true and
     * AttributesOperationImpl with async false, and the flag is passed on unchanged to
     * AttributesManager.
     */
    public OperationResult deleteAttributesNow(Context context, List<String> attributes, boolean isChannel, boolean async) throws JSONException, IOException
    {
        Logger.d(TAG, "SDK delete attributes now was called with channel = " + isChannel);

		RegistrationDetails rd = MceSdk.getRegistrationClient().getRegistrationDetails(context);
		// Both the user id and the channel id from registration must be present. If either is
		// null, the call returns a plain failure with no exception and never reaches
		// AttributesManager.
		if(rd.getUserId() == null || rd.getChannelId() == null)
		{
            Logger.d("AttributesClient", "User id or channel id are missing. Delete attributes was canceled");
			return new OperationResult(false, null, null);
		}

        // The key list is flattened into a single string by AttributesUtil before it is handed to
        // AttributesManager.
        String str = AttributesUtil.getAttributeKeysAsString(attributes);
        return AttributesManager.deleteAttributes(context, isChannel, str, async);
    }

    public OperationResult setAttributesNow(Context context, List<Attribute> attributes, boolean isChannel, boolean isUpdate, boolean async) throws JSONException, IOException
    {
        Logger.d(TAG, "SDK set attributes now was called with channel = " + isChannel + " & update = " + isUpdate);

        // This check comes before the registration check, so an empty list returns success without
        // calling AttributesManager, even when no user or channel id exists.
        if (attributes.isEmpty())
        {
            return new OperationResult(true, null, null);
        }

		RegistrationDetails rd = MceSdk.getRegistrationClient().getRegistrationDetails(context);
		if(rd.getUserId() == null || rd.getChannelId() == null)
		{
            Logger.d("AttributesClient", "User id or channel id are missing. Set attributes was canceled");
			return new OperationResult(false, null, null);
		}

        String str = AttributesUtil.getAttributesAsString(attributes);
        return AttributesManager.setAttributes(context, isChannel, isUpdate, str, async);
    }

    /**
     * Runs the operation on the executor given as an argument rather than on the instance field,
     * so the caller chooses the thread.
     */
    public static void executeAttributesOperation(AttributesOperationImpl operation, Executor executor)
    {
        executor.execute(operation);
    }

    /**
     * Called by AttributesJob with the id it read from the queued extras; an unknown or already
     * used id is ignored. The callback runs on the calling thread while the map lock is held, and
     * the entry is then removed so each request is reported at most once.
     */
    public static void sendCallback(String requestId)
    {
        synchronized (REQUEST_ID_TO_CALLBACK)
        {
            AttributesCallbackHolder callbackHolder = REQUEST_ID_TO_CALLBACK.get(requestId);
            if (callbackHolder != null)
            {
                callbackHolder.sendCallback();
                //call is complete, delete the callback
                REQUEST_ID_TO_CALLBACK.remove(requestId);
            }
        }
    }
}
