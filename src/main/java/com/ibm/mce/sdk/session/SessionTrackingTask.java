/*
 * Shared one-time task that pairs the session-tracking intent service with its job, reachable
 * through INSTANCE or getInstance.
 */
package com.ibm.mce.sdk.session;

import com.ibm.mce.sdk.task.MceSdkOneTimeTask;

public class SessionTrackingTask extends MceSdkOneTimeTask {
    public static final SessionTrackingTask INSTANCE = new SessionTrackingTask();

    public SessionTrackingTask() {
        super(new SessionTrackingIntentService(), new SessionTrackingJob());
    }

    public static SessionTrackingTask getInstance() {
        return INSTANCE;
    }
}
