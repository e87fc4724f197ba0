/*
 * A task queue for attribute operations. It is stored through the provider's attributes-tasks URI
 * and the AttributesTasksTable table.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.db.Provider;
import com.ibm.mce.sdk.queue.TasksQueueImpl;

public class AttributesTasksQueue extends TasksQueueImpl {
    public AttributesTasksQueue(Context context) {
        super(context, new Provider.ContentUriData(context).getAttributesTasksContentURI(), AttributesTasksTable.TABLE_NAME);
    }
}
