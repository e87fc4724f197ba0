/*
 * Holds one shared one-time task that pairs the attributes queue consumer with AttributesJob.
 * start hands this task and the given data to MceSdkTaskScheduler, passing true as the last
 * argument.
 */
package com.ibm.mce.sdk.attributes;

import android.content.Context;

import com.ibm.mce.sdk.task.MceSdkOneTimeTask;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;

import java.util.Map;

public class AttributesTask extends MceSdkOneTimeTask {

    public static final AttributesTask INSTANCE = new AttributesTask();

    public AttributesTask() {
        super(new AttributesQueueConsumer(), new AttributesJob());
    }

    public static void start(Context context, Map<String, String> data) {
        MceSdkTaskScheduler.startOneTimeTask(context, INSTANCE, data, true);
    }
}
