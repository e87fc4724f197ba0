/*
 * A task queue for location events. It is stored through the provider's location-events URI and
 * the LocationEventsTasksTable table.
 */
package com.ibm.mce.sdk.location;

import android.content.Context;

import com.ibm.mce.sdk.db.Provider;
import com.ibm.mce.sdk.queue.TasksQueueImpl;

public class LocationEventsTasksQueue extends TasksQueueImpl {
    public LocationEventsTasksQueue(Context context) {
        super(context, new Provider.ContentUriData(context).getLocationEventsContentURI(), LocationEventsTasksTable.TABLE_NAME);
    }
}
