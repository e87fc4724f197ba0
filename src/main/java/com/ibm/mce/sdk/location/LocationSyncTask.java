/*
 * A single shared repeating task that pairs LocationSyncAlarmListener with LocationSyncJob.
 * MceSdk.stopSdk cancels it through getInstance.
 */
package com.ibm.mce.sdk.location;

import com.ibm.mce.sdk.task.MceSdkRepeatingTask;

public class LocationSyncTask extends MceSdkRepeatingTask {
    public static final LocationSyncTask INSTANCE = new LocationSyncTask();

    public LocationSyncTask() {
        super(new LocationSyncAlarmListener(), new LocationSyncJob());
    }

    public static LocationSyncTask getInstance() {
        return INSTANCE;
    }
}
