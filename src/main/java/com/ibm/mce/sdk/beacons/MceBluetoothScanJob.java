/*
 * Runs Bluetooth scanning as a chain of one-time jobs, each carrying a random scan id that is also
 * stored in preferences. initBluetoothScanning starts a new chain when no id is stored, or when
 * the stored next-scan time is more than 15 hours in the past. startBluetoothScanning stores a new
 * id, schedules the first job and records when it should run. startJob only proceeds when its task
 * id matches the stored id, so a job from an older chain ends there. It then scans for a
 * foreground- or background-dependent duration, and the finish task schedules the next job after
 * the matching interval and records that time for the next stall check.
 */
package com.ibm.mce.sdk.beacons;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Handler;

import com.ibm.mce.sdk.api.MceApplication;
import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.job.MceJobService;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;

import java.util.Date;
import java.util.UUID;

public class MceBluetoothScanJob
        implements MceSdkOneTimeJob<MceBluetoothScanTaskProperties> {
    public static final String TAG = "@Location.@Bluetooth.@Scanner";

    @SuppressWarnings("unused")
    public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of Example Vendor\n" +
            "5725E28, 5725S01, 5725I03\n" +
            "© Copyright Example Vendor 2018, ${YEAR}.\n" +
            "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
            "restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    public static void initBluetoothScanning(Context context) {

        // A null id means no chain has been started yet, so the else branch starts one.
        String bluetoothScanId = IBeaconsPreferences.getCurrentBluetoothScanId(context);
        Logger.d(TAG, "Bluetooth scanning init " + bluetoothScanId);
        if (bluetoothScanId != null) {
            long nextScanTime = IBeaconsPreferences.getBluetoothNextScanTime(context);
            // Positive when the recorded run time has passed. For a time 16 hours ago, the gap is
            // 57,600,000 ms, which exceeds the 54,000,000 ms threshold, so scanning restarts.
            long scheduleGap = (System.currentTimeMillis() - nextScanTime);
            Logger.d(TAG, "Next bluetooth scan task was scheduled to " + Iso8601.toPrintableString(new Date(nextScanTime)) + ". Gap is " + scheduleGap);

            //Take 15H scheduling as a gap threshold
            if (scheduleGap > (1000 * 60 * 60 * 15)) {
                Logger.d(TAG, "Gap is too big, reinitializing bluetooth scan");
                startBluetoothScanning(context);
            }

        } else {
            startBluetoothScanning(context);
        }
    }

    @SuppressWarnings("unused")
    public static void startBluetoothScanning(Context context) {
    	// Replacing the stored id retires any job still queued with the old id, because startJob
    	// compares ids before scanning.
    	String newBluetoothScanId = UUID.randomUUID().toString();
        Logger.d(TAG, "Initializing a new bluetooth scanning with task id " + newBluetoothScanId);
    	IBeaconsPreferences.setCurrentBluetoothScanId(context, newBluetoothScanId);
    	
    	// schedule the task
    	MceBluetoothScanTaskProperties taskProps = new MceBluetoothScanTaskProperties(newBluetoothScanId);
    	MceJobManager.scheduleOneTimeJob(context, new MceBluetoothScanJob(), taskProps);
    	// Records the expected run time as one second ahead, which gives initBluetoothScanning a
    	// reference for detecting a stalled chain.
    	long nextScanTime = System.currentTimeMillis() + 1000;
        Logger.d(TAG, "Next bluetooth scan task is scheduled to " + Iso8601.toPrintableString(new Date(nextScanTime)));
        IBeaconsPreferences.setBluetoothNextScanTime(context, nextScanTime);

    }

    @SuppressWarnings("unused")
	@Override
	public void endJob(MceJobService jobService, MceBluetoothScanTaskProperties props) {
	}

	@Override
	public boolean isThreaded() {
		return false;
	}
  
	@SuppressWarnings("unused")
	@TargetApi(21)
	@Override
	public boolean startJob(final Context context, final MceJobService jobService, final MceBluetoothScanTaskProperties taskProps, final JobParameters jobParams, final String jobId) {
    	
    	final String taskId = taskProps.getTaskId();
    	String currentScanId = IBeaconsPreferences.getCurrentBluetoothScanId(context);
        Logger.d(TAG, "Starting bluetooth scanner job: task id: "+ taskId+", current task id: "+currentScanId);
    	if (currentScanId == null) {
            Logger.d(TAG, "No bluetooth scanner task detected. Aborting");
    		return false;
    	}
    	// Rejects jobs from a chain that a later startBluetoothScanning call has superseded.
    	if (!taskId.equals(currentScanId)) {
            Logger.d(TAG, "Not current scan id " + taskId + " (" + currentScanId+"). Aborting");
    		return false;
    	}
    	
    	// Bound to the calling thread's looper, so the delayed finish task runs on the thread that
    	// called startJob.
    	Handler callbackThread = new Handler();
    	
    	final BluetoothScanFinishTask scanFinishTask = new BluetoothScanFinishTask(context) {

			@Override
			public void run() {
                Logger.d(TAG, "Bluetooth scanner scan stop task is called for " + taskId);
                boolean foreground = MceApplication.getCurrentForegroundActivity() != null;
                // The scan is stopped before the job is reported finished and the next job is
                // scheduled.
                scanner.stopScan(successful);
                jobService.reportJobFinished(jobParams, taskProps, MceBluetoothScanJob.this, jobId, true, -1, true);
                // The foreground state is read again here, so the next interval follows the state
                // at the end of the scan. The extra 1 ms turns a stored interval of 60000 into
                // 60001.
                long bluetoothScanInterval = (foreground ? IBeaconsPreferences.getBluetoothForegroundScanInterval(context) : IBeaconsPreferences.getBluetoothBackgroundScanInterval(context)) + 1;
                Logger.d(TAG, "Scheduling next bluetooth scan: foreground = "+foreground+" scanInterval = "+bluetoothScanInterval);
                // Reusing taskProps carries the same scan id into the next job, so it passes the
                // id check in startJob.
                MceJobManager.scheduleOneTimeJobForLater(context, new MceBluetoothScanJob(), taskProps, bluetoothScanInterval);
            	long nextScanTime = System.currentTimeMillis() + bluetoothScanInterval;
                Logger.d(TAG, "Next bluetooth scan task is scheduled to " + Iso8601.toPrintableString(new Date(nextScanTime)));
                IBeaconsPreferences.setBluetoothNextScanTime(context, nextScanTime);
			}
    		
    	};
    	
    	boolean foreground = MceApplication.getCurrentForegroundActivity() != null;
    	// The duration is in milliseconds, because it is used as the postDelayed delay, and gets
    	// one extra millisecond.
    	long bluetoothScanDuration = (foreground  ? IBeaconsPreferences.getBluetoothForegroundScanDuration(context) : IBeaconsPreferences.getBluetoothBackgroundScanDuration(context)) + 1;
        Logger.d(TAG, "Bluetooth scan is foreground = "+foreground+", duration = "+bluetoothScanDuration);

    	MceSdkBluetoothScanner scanner = new MceSdkBluetoothScanner(context, callbackThread, scanFinishTask);
    	// The finish task calls stopScan on this scanner, so it must be set before the task can
    	// run.
    	scanFinishTask.setScanner(scanner);
    	
		scanner.addScannerListener(new IBeaconDetector(context));
		
		if (scanner.startScan(foreground)) {
			callbackThread.postDelayed(scanFinishTask, bluetoothScanDuration);
		} else {
			scanFinishTask.run();
		}

    	// Returns true once scanning has been handled, and completion is reported later by the
    	// finish task.
    	return true;
    }
    

    @SuppressWarnings({"WeakerAccess", "unused"})
	@Override
	public long[] getBackoffPlan(Context context) {
		return null;
	}
	

	

}
