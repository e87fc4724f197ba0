/*
 * Task queue bound to the registration tasks content URI and the RegistrationTasksTable table; all
 * queue behaviour comes from TasksQueueImpl.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.db.Provider;
import com.ibm.mce.sdk.queue.TasksQueueImpl;

public class RegistrationTasksQueue extends TasksQueueImpl {
    public RegistrationTasksQueue(Context context) {
        super(context, new Provider.ContentUriData(context).getRegistrationTasksContentURI(), RegistrationTasksTable.TABLE_NAME);
    }
}
