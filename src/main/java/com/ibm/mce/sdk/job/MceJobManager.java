/*
 * Schedules SDK jobs through MceJobService and records each one in MceJobRegistry under its class
 * name. The schedule methods refuse any job class that already has a registry id. Every entry gets
 * a fresh UUID and a recorded time of now plus any delay plus EXPIRE_DELAY. validateJobs later
 * takes the entries the registry reports as expired and restarts them with a new id and their
 * stored parameters. One-time jobs store the job's backoff plan and 0, while repeating jobs store
 * no plan and -1.
 */
package com.ibm.mce.sdk.job;

import android.content.Context;

import com.ibm.mce.sdk.util.Logger;

import java.util.List;
import java.util.UUID;

public class MceJobManager {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n© Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    public static final String TAG = "MceJobManager";

    /**
     * Two minutes (120,000 ms) of slack added to every recorded scheduled time.
     */
    public static final long EXPIRE_DELAY = 120 * 1000;
    
    public static boolean scheduleOneTimeJob(Context context, MceSdkOneTimeJob job, Object jobParameters) {
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        if (registry == null) {
            Logger.e(TAG, "Fatal error: job registry was not loaded");
            return false;
        }
        // Uniqueness is per job class, not per parameters. A second call for the same class with
        // different parameters returns false and schedules nothing.
        String existingId = registry.getJobId(job.getClass().getName());
        if (existingId != null) {
            Logger.d(TAG, "Job already exists for  " + job.getClass().getName() + " (" + existingId + ")");
            return false;
        }
        String id = UUID.randomUUID().toString();
        // The entry is written before the service is scheduled, so its id is already registered
        // when the job starts. For example, a call at time T records T + 120000.
        registry.addEntry(context, job.getClass().getName(), id, job.getBackoffPlan(context), 0, System.currentTimeMillis() + EXPIRE_DELAY, jobParameters);
        MceJobService.scheduleForNow(context, job.getClass(), jobParameters, id);
        return true;
    }

    public static boolean scheduleOneTimeJobForLater(Context context, MceSdkOneTimeJob job, Object jobParameters, long delay) {
        Logger.d(TAG, "scheduleOneTimeJobForLater: " + job.getClass().getName() + ", " + delay);
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        if (registry == null) {
            Logger.e(TAG, "Fatal error: job registry was not loaded");
            return false;
        }
        String existingId = registry.getJobId(job.getClass().getName());
        if (existingId != null) {
            Logger.d(TAG, "Job already exists for  " + job.getClass().getName() + " (" + existingId + ")");
            return false;
        }
        String id = UUID.randomUUID().toString();
        // For example, a delay of 60000 at time T records T + 60000 + 120000 = T + 180000.
        registry.addEntry(context, job.getClass().getName(), id, job.getBackoffPlan(context), 0, System.currentTimeMillis() + delay + EXPIRE_DELAY, jobParameters);
        MceJobService.scheduleForLater(context, job.getClass(), jobParameters, delay, id);
        return true;
    }

    public static boolean scheduleRepeatingJob(Context context, MceSdkRepeatingJob job, Object jobParameters, boolean scheduleNow) {
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        if (registry == null) {
            Logger.e(TAG, "Fatal error: job registry was not loaded");
            return false;
        }
        String existingId = registry.getJobId(job.getClass().getName());
        if (existingId != null) {
            Logger.d(TAG, "Job already exists for  " + job.getClass().getName() + " (" + existingId + ") with " + job.getRepeatingInterval(context));
            return false;
        }
        String id = UUID.randomUUID().toString();
        if (scheduleNow) {
            // Repeating jobs record no backoff plan and -1 in the slot where one-time jobs put 0.
            registry.addEntry(context, job.getClass().getName(), id, null, -1, System.currentTimeMillis() + EXPIRE_DELAY, jobParameters);
            MceJobService.scheduleForNow(context, job.getClass(), jobParameters, id);
        } else {
            // check last backoff interval for job, if exists
            long lastBackoff = registry.getCurrentBackoff(job.getClass().getName());
            long nextDelay;
            if (lastBackoff < 0) {
                // use configured repeating interval
                nextDelay = job.getRepeatingInterval(context);
            } else {
                // A stored backoff of 0 or more replaces the configured interval entirely, even
                // when it is shorter.
                nextDelay = lastBackoff;
            }
            // Enforces a 30-second floor. A backoff of 5000 ms or an interval of 10000 ms becomes
            // 30000 ms, giving a recorded time of now + 150000.
            if (nextDelay < 30 * 1000) {
                nextDelay = 30 * 1000;
            }
            registry.addEntry(context, job.getClass().getName(), id, null, -1, System.currentTimeMillis() + nextDelay + EXPIRE_DELAY, jobParameters);
            MceJobService.scheduleForLater(context, job.getClass(), jobParameters, nextDelay, id);
        }
        return true;
    }

    public static void increaseBackoff(Context context, Class job) {
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        if (registry == null) {
            Logger.e(TAG, "Fatal error: job registry was not loaded");
            return;
        }
        // The raised backoff is what scheduleRepeatingJob reads as its next delay when scheduleNow
        // is false.
        registry.increaseBackoff(context, job.getName());
    }

    public static void cancel(Context context, Class job) {
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        if (registry == null) {
            Logger.e(TAG, "Fatal error: job registry was not loaded");
            return;
        }
        // Removes the registry entry, so a later schedule call for this class is accepted again.
        registry.clearEntry(context, job.getName());
    }

    public static void restart(Context context, Class jobClass, Object jobParameters) {
        Logger.d(TAG, "Restarting job " + jobClass + " with parameters " + jobParameters);
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        String newId = UUID.randomUUID().toString();
        // The job is rescheduled only if the registry accepted the new id. Its recorded time then
        // restarts at now plus EXPIRE_DELAY.
        if (registry.replaceId(context, jobClass.getName(), newId)) {
            Logger.d(TAG, "ID replaced, scheduling job");
            registry.setScheduledTime(context, jobClass.getName(), System.currentTimeMillis() + EXPIRE_DELAY);
            MceJobService.scheduleForNow(context, jobClass, jobParameters, newId);
        }
    }

    public static void validateJobs(Context context) {
        List<String> expiredTasks = MceJobRegistry.getInstance(context).getExpiredJobs();
        Logger.d(TAG, "Validating jobs. Expired are: " + expiredTasks.size() + " (" + expiredTasks + ")");
        for (String job : expiredTasks) {
            try {
                // Registry keys are fully qualified class names, which Class.forName resolves back
                // to the job class. A name that no longer loads throws, is logged, and does not
                // stop the loop.
                restart(context, Class.forName(job), MceJobRegistry.getInstance(context).getParameters(job));
            } catch (Exception e) {
                Logger.e(TAG, "Failed to validate job " + job);
            }
        }
    }
}
