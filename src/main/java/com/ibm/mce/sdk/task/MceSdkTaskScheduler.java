/*
 * Thin static front end over MceJobManager for task objects: each method takes the job out of the
 * task and schedules, requeues or cancels it. Any exception is caught and logged with the task's
 * class, so callers never see a failure. startQueuedTask routes through startOneTimeTask, and only
 * startOneTimeTask turns the string parameter map into a job Bundle.
 */
package com.ibm.mce.sdk.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.util.Logger;

import java.util.Map;

/*
MceSdkTaskScheduler schedules and cancels the jobs of MCE SDK tasks.
 */
public class MceSdkTaskScheduler {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    public static String TAG = "MceSdkTaskScheduler";
    public static final String JOB_BUNDLE_EXTRA = "com.ibm.mce.WakefulIntentService";

    /**
     * Cancellation is keyed by the job's runtime class rather than by the task instance.
     */
    public static void cancel(Context context, MceSdkRepeatingTask task){
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            MceJobManager.cancel(context, task.getJob().getClass());
        } catch (Exception e){
            Logger.e(TAG, "Failed to cancel repeating job " + task.getClass());
        }
    }

    public static void cancelQueuedTask(Context context, MceSdkOneTimeTask task) {
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            MceJobManager.cancel(context, task.getJob().getClass());
        } catch (Exception e){
            Logger.e(TAG, "Failed to starting queued job " + task.getClass());
        }
    }

    /**
     * Each map entry is copied as a string extra; a null map gives a null Bundle, while an empty
     * map gives an empty one.
     */
    public static void startOneTimeTask(Context context, MceSdkOneTimeTask task, Map<String, String> params, boolean wakeful){
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            Bundle jobParams = null;
            if (null != params){
                jobParams = new Bundle();
                for (String key : params.keySet()){
                    jobParams.putString(key, params.get(key));
                }
            }

            MceJobManager.scheduleOneTimeJob(context, task.getJob(), jobParams);
        } catch (Exception e){
            Logger.e(TAG, "Failed to start one time job " + task.getClass());
        }
    }

    public static void startQueuedTask(Context context, MceSdkOneTimeTask task, Map<String, String> params, boolean backoff){
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            // With backoff, the job class's backoff is increased before the job is scheduled
            // again, and the wakeful argument passed on is false; without backoff, it is true.
            if (backoff){
                MceJobManager.increaseBackoff(context, task.getJob().getClass());
                startOneTimeTask(context, task, params, false);
            } else {
                startOneTimeTask(context, task, params, true);
            }
        } catch (Exception e){
            Logger.e(TAG, "Failed to starting queued job " + task.getClass());
        }
    }

    public static void startRepeatingTask(Context context, MceSdkRepeatingTask task, Map<String, String> params, boolean override){
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            // The job is scheduled with no extras Bundle, and override is forwarded to
            // MceJobManager unchanged.
            MceJobManager.scheduleRepeatingJob(context, task.getJob(), null, override);
        } catch (Exception e){
            Logger.e(TAG, "Failed to start repeating job " + task.getClass());
        }
    }


}
