/*
 * One-time job that starts location retrieval. When locations are disabled it reports itself
 * finished at once; otherwise it hands the job service, parameters and job id to the shared
 * LocationUpdateReceiver and starts tracking through it.
 */
package com.ibm.mce.sdk.location;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;

import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.util.Logger;

/**
 * MCE job used to start location retrieval.
 */
public class LocationRetrieveJob implements MceSdkOneTimeJob<Object> {
	
	public static final String TAG = "LocationRetrieveJob";

	@Override
	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	public boolean startJob(final Context context, final MceJobService mceJobService,
			final Object parameters, final JobParameters jobParameters, final String jobId) {

    	// Disabled locations end the job right away, before any receiver is touched.
    	if (!LocationPreferences.isEnableLocations(context)) {
    		Logger.d(TAG, "locations are disabled, quiting job");
			mceJobService.reportJobFinished(jobParameters, parameters, this, jobId, true, -1L, true);
    		return true;
    	}

    	final LocationRetrieveService.LocationUpdateReceiver locationUpdateReceiver = LocationRetrieveService
    			.getLocationUpdateReceiver(context);
    	// The receiver gets the job service, parameters and id before tracking starts.
    	locationUpdateReceiver.setMceJobService(mceJobService, jobParameters, jobId, this);
    	
    	Logger.v(TAG, "Location retrieval job started - starting location updates");
    	locationUpdateReceiver.startLocationTracking();

    	return true;
	}

	@Override
	public void endJob(MceJobService mceJobService, Object attachment) {
	}

	@Override
	public long[] getBackoffPlan(Context context) {
		// Null means this job supplies no backoff plan.
		return null;
	}
	
	@Override
	public boolean isThreaded() {
		return false;
	}

}
