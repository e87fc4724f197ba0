/*
 * Gives every attributes queue manager the same lazily created task queue, so managers built per
 * call all work on one queue.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.queue.QueueManger;

public class AttributesQueueManager extends QueueManger {

    public static AttributesTasksQueue attributesQueueInstance = null;

    public AttributesQueueManager(Context context) {
        super(context,getMCEAttributesQueue(context));
    }

    /**
     * Synchronized so that concurrent first calls create only one queue; the first caller's
     * context is the one used to build it.
     */
    public static synchronized final AttributesTasksQueue getMCEAttributesQueue(Context context) {
        if (attributesQueueInstance == null) {
            attributesQueueInstance = new AttributesTasksQueue(context);
        }

        return attributesQueueInstance;
    }

}
