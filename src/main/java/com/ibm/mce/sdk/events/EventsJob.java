/*
 * Each run sends the stored events through EventsManager.sendEvents and then reports to the
 * service that it has finished. The time between runs is the events interval from SdkPreferences.
 */
package com.ibm.mce.sdk.events;

import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkRepeatingJob;

/**
 * Sends the queued events every events interval.
 */
public class EventsJob implements MceSdkRepeatingJob<Object> {
    @Override
    public long getRepeatingInterval(Context context) {
        return SdkPreferences.getEventsInterval(context);
    }

    @Override
    public boolean startJob(Context context, MceJobService jobService, Object parameters, JobParameters jobParameters, String jobId) {
        EventsManager.sendEvents(context);
        // sendEvents returns only when the send is done, so the job can report its end right away.
        // The values -1 and true are passed as reportJobFinished defines them.
        jobService.reportJobFinished(jobParameters, parameters, this, jobId, -1, true);
        return true;
    }

    /**
     * Nothing is left to stop, because the send has already finished inside startJob.
     */
    @Override
    public void endJob(MceJobService jobService, Object parameters) {
    }

    @Override
    public boolean isThreaded() {
        return true;
    }
}
