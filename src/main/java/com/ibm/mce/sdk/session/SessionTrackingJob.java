/*
 * Job form of the session timeout check: it runs SessionTrackingIntentService.checkSession
 * synchronously and reports completion to MceJobService from inside startJob.
 */
package com.ibm.mce.sdk.session;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.util.Logger;

public class SessionTrackingJob implements MceSdkOneTimeJob<Object> {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    public static final String TAG = "SessionTrackingJob";

    @Override
    public boolean isThreaded() {
        return true;
    }

    @Override
    @TargetApi(21)
    public boolean startJob(Context context, MceJobService service, Object parameters, JobParameters jobParameters, String jobId) {
        Logger.d(TAG, "Running session check from job");
        SessionTrackingIntentService.checkSession(context);
        service.reportJobFinished(jobParameters, parameters, this, jobId, true, -1L, true);
        return true;
    }

    @Override
    public void endJob(MceJobService service, Object parameters) {

    }

    @Override
    public long[] getBackoffPlan(Context context) {
        return null;
    }
}
