/*
 * One-time job that startVerifier schedules when the service cannot be started; it begins the
 * verifier's repeating check through runNext.
 */
package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;

@TargetApi(value = 21)
public class BeaconsVerifierJob implements MceSdkOneTimeJob<Object> {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Sample Vendor 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
    @Override
    public long[] getBackoffPlan(Context context) {
        return null;
    }

    @Override
    public boolean startJob(Context context, MceJobService controller, Object jobParameters, JobParameters jobParams, String jobId) {
        // runNext only posts a delayed task, so the job reports itself finished at once while the
        // check keeps repeating on the handler.
        BeaconsVerifier.runNext(context);

        controller.reportJobFinished(jobParams, jobParameters, this, jobId, true, -1, true);

        return true;
    }

    @Override
    public void endJob(MceJobService mceJobService, Object o) {

    }

    @Override
    public boolean isThreaded() {
        return false;
    }
}
