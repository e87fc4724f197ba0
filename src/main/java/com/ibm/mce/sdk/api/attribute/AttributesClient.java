/*
 * Asynchronous attribute operations on the user or the channel. Update and set take Attribute
 * objects and delete takes keys, and each outcome reaches the given OperationCallback with its
 * AttributesOperation. MceSdk.getAttributesClient hands out the implementation.
 */
package com.ibm.mce.sdk.api.attribute;

import android.content.Context;

import com.ibm.mce.sdk.api.OperationCallback;

import java.util.List;

public interface AttributesClient {
    void updateUserAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback);

    void updateChannelAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback);

    void deleteUserAttributes(Context context, List<String> attributeKeys, OperationCallback<AttributesOperation> callback);

    void deleteChannelAttributes(Context context, List<String> attributeKeys, OperationCallback<AttributesOperation> callback);

    void setUserAttributes(Context context, List<Attribute> attributes, OperationCallback<AttributesOperation> callback);
}
