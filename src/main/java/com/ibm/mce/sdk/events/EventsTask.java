/*
 * A single shared repeating task that pairs EventsAlarmListener with EventsJob. MceSdk.stopSdk
 * cancels it through getInstance.
 */
package com.ibm.mce.sdk.events;

import com.ibm.mce.sdk.task.MceSdkRepeatingTask;

public class EventsTask extends MceSdkRepeatingTask {
    public static final EventsTask INSTANCE = new EventsTask();

    public EventsTask() {
        super(new EventsAlarmListener(), new EventsJob());
    }

    public static EventsTask getInstance() {
        return INSTANCE;
    }
}
