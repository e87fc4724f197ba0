/*
 * Job-scheduler form of the periodic phone home for API 21 and above. It repeats at the configured
 * interval in milliseconds, and each run calls PhoneHomeManager.phoneHome once and then reports
 * itself finished to the job service.
 */
package com.ibm.mce.sdk.registration;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.SdkPreferences;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkRepeatingJob;
import com.ibm.mce.sdk.util.Logger;

@TargetApi(21)
public class PhoneHomeJob implements MceSdkRepeatingJob<Object> {
    public static final String TAG = "PhoneHomeJob";

    public PhoneHomeJob() {
    }

    @Override
    public long getRepeatingInterval(Context context) {
        long pingFrequency = SdkPreferences.getPhoneHomeInterval(context);
        // For example, 6 hours gives 21,600,000 ms, and an interval of 0 gives 0.
        pingFrequency = pingFrequency * 60 * 60 * 1000;
        return pingFrequency;
    }


    // Called when the job is run
    @Override
    public boolean startJob(final Context context, final MceJobService jobService, final Object extraData, final JobParameters jobParams, final String jobId) {
        Logger.d(TAG, "Phone Home wakeful trigger was called from job");
        PhoneHomeManager.phoneHome(context);
        // Reports completion right after the synchronous phone home, passing back the same
        // parameters, extra data and job id.
        jobService.reportJobFinished(jobParams, extraData, this, jobId, -1, true);
        return true;
    }

    // Called when the job is ended
    @Override
    public void endJob(MceJobService mceJobService, Object o) {

    }

    @Override
    public boolean isThreaded() {
        return true;
    }
}
