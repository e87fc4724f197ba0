/*
 * Base for listeners that run a queued task, report the outcome to a QueueManger and take retry
 * intervals from a BackOff. onWakefulTrigger calls the subclass's onQueueTrigger and then success
 * or failed, while getSchedulingInterval and cancelBackOff advance and reset the same BackOff.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.util.HttpHelper;

import java.util.Map;

/**
 * Runs the task at the head of a queue; the queue moves on when it succeeds and retries it
 * with back-off when it fails.
 */
public abstract class QueueAlarmListener extends WakefulAlarmListener {

    public QueueAlarmListener(String name) {
        super(name);
    }

    public abstract QueueManger getQueueManger(Context context);

    public abstract BackOff getBackoff(Context context);

    public abstract QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras);

    @Override
    public void onWakefulTrigger(Context context, Map<String, String> extras) {
        // If onQueueTrigger throws, neither success nor failed reaches the queue manager.
        QueuedOperationResult result = onQueueTrigger(context, extras);
        QueueManger queueManger = getQueueManger(context);
        if (result.isSuccess()) {
            queueManger.success();
        } else {
            queueManger.failed();
        }
    }

    public void cancelBackOff(Context context) {
        getBackoff(context).resetBackOff();
    }

    /**
     * The current back-off, moving it one step further for the next failure.
     */
    public long getSchedulingInterval(Context context) {
        BackOff backOff = getBackoff(context);
        // Reading before increasing means this call returns the current step and the next call
        // sees the following one, so each call advances the plan by one step.
        long interval = backOff.getBackoffInMs();
        backOff.increaseBackoff();
        return interval;
    }

    /**
     * Outcome of one queued operation; the HTTP response is optional and is null when built with
     * the one-argument constructor.
     */
    public static class QueuedOperationResult {
        public final boolean success;
        public final HttpHelper.Response httpResponse;

        public QueuedOperationResult(boolean success) {
            this(success, null);
        }

        public QueuedOperationResult(boolean success, HttpHelper.Response httpResponse) {
            this.success = success;
            this.httpResponse = httpResponse;
        }

        public boolean isSuccess() {
            return success;
        }

        public HttpHelper.Response getHttpResponse() {
            return httpResponse;
        }
    }
}
