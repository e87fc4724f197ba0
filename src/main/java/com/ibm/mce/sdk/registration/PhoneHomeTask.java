/*
 * Shared repeating task that pairs the phone-home intent service with its job form, reachable
 * through INSTANCE or getInstance.
 */
package com.ibm.mce.sdk.registration;

import com.ibm.mce.sdk.task.MceSdkRepeatingTask;

public class PhoneHomeTask extends MceSdkRepeatingTask {
    public static final PhoneHomeTask INSTANCE = new PhoneHomeTask();

    public PhoneHomeTask() {
        super(new PhoneHomeIntentService(), new PhoneHomeJob());
    }

    public static PhoneHomeTask getInstance() {
        return INSTANCE;
    }
}
