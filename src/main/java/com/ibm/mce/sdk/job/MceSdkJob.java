package com.ibm.mce.sdk.job;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * Work that MceJobService runs. The job reports its end to the service with reportJobFinished.
 */
public interface MceSdkJob<T> {
    /**
     * The jobId must be passed back to reportJobFinished, as EventsJob does.
     */
    boolean startJob(Context context, MceJobService jobService, T parameters, JobParameters jobParameters, String jobId);

    void endJob(MceJobService jobService, T parameters);

    boolean isThreaded();
}
