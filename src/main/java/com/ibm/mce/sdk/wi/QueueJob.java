/*
 * Job form of a queued task. It turns the job's Bundle into a string map, runs onQueueTrigger (the
 * job asks to run threaded), reports the result to the job service and advances the queue only on
 * success. Subclasses supply the queue manager, listener, back-off and the task itself.
 */
package com.ibm.mce.sdk.wi;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.Bundle;

import com.ibm.mce.sdk.alarm.BackOff;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.queue.QueueManger;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The job form of a QueueAlarmListener: runs the queued task it was scheduled with; on success
 * the queue moves to its next task, on failure the job service retries it along the back-off plan.
 */
public abstract class QueueJob implements MceSdkOneTimeJob<Object> {
    public static final String TAG = "QueueJob";

    public abstract QueueManger getQueueManger(Context context);

    public abstract QueueAlarmListener getListener();

    public abstract BackOff getBackoff(Context context);

    public abstract QueueAlarmListener.QueuedOperationResult onQueueTrigger(Context context, Map<String, String> extras);

    @Override
    public long[] getBackoffPlan(Context context) {
        // The retry plan is the BackOff's list of minute values.
        return getBackoff(context).getBackOffTimeInMin();
    }

    @Override
    public boolean isThreaded() {
        return true;
    }

    @Override
    public boolean startJob(Context context, MceJobService jobService, Object parameters, JobParameters jobParameters, String jobId) {
        Map<String, String> extras = null;
        // Parameters that are not a Bundle leave extras null, and Bundle.getString yields null for
        // any value that is not a string.
        if (parameters instanceof Bundle) {
            Bundle bundle = (Bundle) parameters;
            extras = new HashMap<String, String>();
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.getString(key));
            }
        }
        boolean success = false;
        // Any Throwable from the task counts as a failure, so the job is still reported finished.
        try {
            success = onQueueTrigger(context, extras).isSuccess();
        } catch (Throwable t) {
            Logger.e(TAG, "Queued task failed", t);
        }
        Logger.d(TAG, getClass().getName() + " queued task done: " + success);
        // The job is reported finished before the queue advances; on failure the queue manager
        // gets no failed() call here.
        jobService.reportJobFinished(jobParameters, parameters, this, jobId, success, -1, true);
        if (success) {
            getQueueManger(context).success();
        }
        return true;
    }

    @Override
    public void endJob(MceJobService jobService, Object parameters) {
    }
}
