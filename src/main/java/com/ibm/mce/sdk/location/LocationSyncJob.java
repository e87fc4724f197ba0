/*
 * Job form of the periodic location sync: each run calls runLocationSync, reports itself finished
 * and repeats at the configured sync interval.
 */
package com.ibm.mce.sdk.location;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkRepeatingJob;

@TargetApi(21)
public class LocationSyncJob implements MceSdkRepeatingJob<Object> {
	
	@Override
	public boolean startJob(Context context, MceJobService mceJobService, Object data, JobParameters jobParameters, String jobId) {
		LocationSyncAlarmListener.runLocationSync(context);
		// Reported finished as soon as the round is requested; the round itself ends later in
		// LocationRetrieveService.
		mceJobService.reportJobFinished(jobParameters, data, this, jobId, -1L, true);
		return true;
	}

	@Override
	public void endJob(MceJobService MceJobService, Object data) {
	}

	@Override
	public long getRepeatingInterval(Context context) {
		return LocationPreferences.getSyncInterval(context);
	}

	@Override
	public boolean isThreaded() {
		return true;
	}
}
