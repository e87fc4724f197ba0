/*
 * Runs SDK jobs through the platform JobScheduler. The static schedule methods put the job class
 * name, a run id and JSON parameters into persisted extras, and onStartJob later rebuilds the job
 * by reflection from those extras. Before a run starts, its id is checked against the registry,
 * and the run is refused if that id was cleared, is already running, or is no longer the current
 * id for the job class. Jobs call back into reportJobFinished, which compares the id again,
 * reschedules under a fresh id or clears the entry, tells the scheduler the run is done, and drops
 * the id from the live set.
 */
package com.ibm.mce.sdk.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.property.PropertyContainerJsonTemplate;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class to schedule and process jobs using a JobScheduler.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MceJobService extends JobService
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright IBM Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	public static final String TAG = "MceJobService";

	/**
	 * Extras keys; createJobPersistableBundle writes all three, and getJob, getJobParameters and
	 * the start and stop callbacks read them back.
	 */
	public static final String JOB_CLASS_EXTRA_KEY = "jobClass";
	public static final String JOB_PARAMETERS_EXTRA_KEY = "jobParameters";
	public static final String JOB_ID_EXTRA_KEY = "jobID";
	
	//-------------------------------------------------------------
	// Contructors
	//-------------------------------------------------------------

	public MceJobService()
	{
		super();
	}
	
	//-------------------------------------------------------------
	// Standard job methods
	//-------------------------------------------------------------
	
	@Override
	public boolean onStartJob(JobParameters params)
	{
		try {
			Context context = getApplicationContext();
			MceJobRegistry registry = MceJobRegistry.getInstance(context);
			// A null job, caused by missing extras or a class that cannot be created, falls
			// through to the failure log below and returns false.
			final MceSdkJob job = getJob(params);
			String jobID = null;
			if (job != null)
			{
				final PersistableBundle parameterCollection = params.getExtras();
				jobID = parameterCollection.getString(MceJobService.JOB_ID_EXTRA_KEY);
				Logger.d(TAG, "onStartJob: " + jobID + " " + job.getClass());

				// A run without an id in its extras skips both checks and is never added to the
				// live set.
				if (jobID != null) {
					if (registry.isDuplicate(context, jobID)) {
						// The id is a duplicate. This should not run as is a already run job. Aborting all together.
						Logger.d(TAG, "Duplicated job detected. Aborting...");
						Logger.jobLog(jobID, params.getJobId(), "onStartJob-duplicated", false);
						return false;
					}

					// The registry keeps one current id per job class name; a run carrying any
					// other id was superseded by a later schedule and is refused.
					String currentId = registry.getJobId(job.getClass().getName());
					if (!jobID.equals(currentId)) {
						// The job is old and should not run. Aborting.
						Logger.d(TAG, "Dangling job detected. Aborting... " + jobID + ". Current job is " + currentId);
						Logger.jobLog(jobID, params.getJobId(), "onStartJob-dangling", false);
						return false;
					}
					// The id is marked as running before any work starts, so an overlapping start
					// with the same id is seen as a duplicate; onStopJob and the reportJobFinished
					// methods remove it.
					registry.jobStarted(jobID);
				}

				final Object jobParameters = getJobParameters(params);
				if (!job.isThreaded())
				{
					Logger.d(TAG, "Launching job " + job + " (" + jobID + ")");
					// Before a non-threaded run, the registry's scheduled time is moved
					// EXPIRE_DELAY ahead, so the entry is not reported as expired while this run
					// is in progress.
					MceJobRegistry.getInstance(context).setScheduledTime(context, job.getClass().getName(), System.currentTimeMillis() + MceJobManager.EXPIRE_DELAY);
					boolean success = job.startJob(context, this, jobParameters, params, jobID);
					Logger.jobLog(jobID, params.getJobId(), "onStartJob (" + job.getClass() + ")", success);
					// The job's own result goes back to the scheduler; under JobService rules,
					// true means the job will call jobFinished later.
					return success;
				}
				else
				{
					// jobID is reassigned above, so final copies are made for the anonymous thread
					// to capture.
					final String jobIDCopy = jobID;
					final Context context2 = context;
					Logger.d(TAG, "Launching threaded job " + job + " (" + jobID + ")");
					new Thread()
					{
						public void run()
						{
							try
							{
								job.startJob(context2, MceJobService.this, jobParameters, params, jobIDCopy);
							}
							catch (Throwable t)
							{
								Logger.e(TAG, "Failed to start job: " + jobParameters + " (" + jobIDCopy + ")", t);
							}
						}
					}.start();
			
					Logger.jobLog(jobID, params.getJobId(), "onStartJob-threaded (" + job.getClass() + ")", true);
					// True tells the scheduler the work goes on in the new thread and must end
					// through reportJobFinished; anything startJob throws on that thread is only
					// logged.
					return true;
				}
			}
			// -999 marks a missing params object in the job log, the same marker the finish
			// reports use.
			Logger.jobLog("NULL", (params != null ? params.getJobId() : -999), "onStartJob", false);
			return false;
		} catch (Throwable t) {
			Logger.e(TAG, "Failed start job", t);
			return false;
		}
	}
	
	@Override
	public boolean onStopJob(JobParameters params) {
		try {
			MceSdkJob job = getJob(params);
			if (job != null) {
				// The stop path removes the id from the live set first, so a later start with this
				// id is not refused as already running.
				String jobID = params.getExtras().getString(MceJobService.JOB_ID_EXTRA_KEY);
				if (jobID != null) {
					MceJobRegistry.getInstance(getApplicationContext()).jobFinished(jobID);
				}

				Object jobParameters = getJobParameters(params);
				Logger.jobLog(jobID, params.getJobId(), "onStopJob", jobParameters);
				// The lookForJob calls before and after endJob only log whether the scheduler
				// still holds a pending job with this scheduler id.
				lookForJob("onStop1", getApplicationContext(), jobID, params);
				job.endJob(this, jobParameters);
				lookForJob("onStop2", getApplicationContext(), jobID, params);
			}
		} catch (Throwable t) {
			Logger.e(TAG, "Failed stop job", t);
		}
		// Returning false asks the scheduler not to retry this stopped run.
		return false;
	}
	@TargetApi(Build.VERSION_CODES.N)
	public static JobInfo.Builder setPeriodicAndroidNplus(JobInfo.Builder job, long timeMillis) {
		// On Android N and later, the period gets a 1000 ms flex window, so each run may fall in
		// the last second of its period.
		return job.setPeriodic(timeMillis, 1000L);
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void schedule(Context context, Class jobClass, Object jobParameters, long timeout, String uuid) {
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		PersistableBundle bundle = createJobPersistableBundle(jobClass, jobParameters, uuid);
		// The scheduler job id is the hash code of the run id, so scheduling again under the same
		// run id replaces the earlier job; setPersisted keeps the job across device restarts.
		JobInfo.Builder job = new JobInfo.Builder(uuid.hashCode(), new ComponentName(context, MceJobService.class))
				.setExtras(bundle).setPersisted(true);
		Logger.d(TAG, "Scheduling job base " + jobClass.getName() + ", " + uuid.hashCode() + ", "+ bundle);
		jobScheduler.schedule((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? setPeriodicAndroidNplus(job, timeout) : job.setPeriodic(timeout)).build());
	}

	public static void scheduleForLater(Context context, Class jobClass, Object jobParameters, long timeout, String uuid) {
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		Logger.d(TAG, "Parameters detected for job " + jobParameters);
		PersistableBundle bundle = createJobPersistableBundle(jobClass, jobParameters, uuid);

		JobInfo.Builder job = new JobInfo.Builder(uuid.hashCode(), new ComponentName(context, MceJobService.class))
				.setExtras(bundle).setPersisted(true).setMinimumLatency(timeout).setOverrideDeadline(timeout);
		Logger.d(TAG, "Scheduling job with delay " + timeout + ": " + jobClass.getName() + ", " + uuid.hashCode() + ", "+ bundle);
		jobScheduler.schedule(job.build());
	}

	public static void scheduleForNow(Context context, Class jobClass, Object jobParameters, String uuid) {
		Logger.d(TAG, "scheduleForNow: " + jobClass.getName() + ", " + uuid);
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		Logger.d(TAG, "Parameters detected for job " + jobParameters);

		PersistableBundle bundle = createJobPersistableBundle(jobClass, jobParameters, uuid);
		Logger.d(TAG, "Parameters extras are " + bundle);

		JobInfo.Builder job = new JobInfo.Builder(uuid.hashCode(), new ComponentName(context, MceJobService.class))
				.setExtras(bundle).setPersisted(true).setMinimumLatency(1000).setOverrideDeadline(1000);
		Logger.d(TAG, "Scheduling job " + jobClass.getName() + ", " + uuid.hashCode() + ", "+ bundle);
		jobScheduler.schedule(job.build());
	}

	/**
	 * The next run is scheduled only when id is still the registry's current id. A delay of zero
	 * or less is replaced by the job's repeating interval, and a positive result schedules the
	 * next run under a new UUID. Example: delay 0 with an interval of 3600000 gives a run one hour
	 * later.
	 */
	public void reportJobFinished(JobParameters params, Object jobParameters, final MceSdkRepeatingJob job, String id, long delay, boolean persistentSuccess) {
		if (id != null) {
			final MceJobRegistry registry = MceJobRegistry.getInstance(getApplicationContext());
			if (registry != null) {
				String currentId = registry.getJobId(job.getClass().getName());
				Logger.d(TAG, "Report job finished: " + id + ", " + currentId + ", " + delay);
				if (id.equals(currentId)) {
					if (delay <= 0) {
						delay = job.getRepeatingInterval(getApplicationContext());
					}
					if (delay > 0) {
						String newId = UUID.randomUUID().toString();
						// Replacing the id before scheduling puts the old id on the cleared list,
						// so onStartJob refuses any copy of the old run that still fires.
						registry.replaceId(getApplicationContext(), job.getClass().getName(), newId);
						scheduleForLater(getApplicationContext(), job.getClass(), jobParameters, delay, newId);
					}
				}
			}

			// jobFinished is called only when persistentSuccess is set; otherwise this method does
			// not tell the scheduler the run has ended.
			if (persistentSuccess) {
				if (params != null && params.getExtras() != null) {
					String paramsJobId = params.getExtras().getString(MceJobService.JOB_ID_EXTRA_KEY);
					if (!paramsJobId.equals(id)) {
						Logger.jobLog(id, params.getJobId(), "mismatch", paramsJobId + " (" + job.getClass() + ")");
					}
				}
				Logger.jobLog(id, (params != null ? params.getJobId() : -999), "finished", job.getClass());
				if (params != null) {
					lookForJob("finished1", getApplicationContext(), id, params);
					// Passing false means no scheduler retry. params is checked for null first,
					// as in the one-time variant.
					jobFinished(params, false);
					Logger.d(TAG, "After finish " + id);
					lookForJob("finished2", getApplicationContext(), id, params);
				}
			}

			// The id always leaves the live set here, whether or not it matched the registry.
			MceJobRegistry.getInstance(getApplicationContext()).jobFinished(id);
		}
	}

	public void reportJobFinished(JobParameters params, Object jobParameters, final MceSdkOneTimeJob job, String id, boolean success, long delay, boolean persistentSuccess) {
		if (id != null) {
			final MceJobRegistry registry = MceJobRegistry.getInstance(getApplicationContext());
			if (registry != null) {
				String currentId = registry.getJobId(job.getClass().getName());
				Logger.d(TAG, "Job finished. Comparing ids: " + currentId + ", " + id + " success is " + success);
				// A mismatched id only logs, and the method still goes on to the scheduler report
				// and the live-set removal below.
				if (id.equals(currentId)) {
					if (!success) {
						// A negative delay means "use the backoff table". The index is advanced
						// and the value read. The table values are minutes; for example, 5 gives
						// 300000 ms. If the read returns -1 or 0, no retry is scheduled and the
						// entry is cleared.
						if (delay < 0) {
							// Get the next scheduled interval.
							registry.increaseBackoff(getApplicationContext(), job.getClass().getName());
							long b = registry.getCurrentBackoff(job.getClass().getName());
							if (b > 0) {
								delay = b * 60L * 1000L;
							}
						}
						// A delay of zero is still a valid retry; the next attempt is scheduled
						// with no minimum wait.
						if (delay >= 0) {
							String newId = UUID.randomUUID().toString();
							registry.replaceId(getApplicationContext(), job.getClass().getName(), newId);
							scheduleForLater(getApplicationContext(), job.getClass(), jobParameters, delay, newId);
						} else {
							// No more attempts. Clear the registry.
							registry.clearEntry(getApplicationContext(), job.getClass().getName());
						}
					} else {
						// Clear the registry
						registry.clearEntry(getApplicationContext(), job.getClass().getName());
					}
				} else {
					Logger.d(TAG, "Job id mismatch detected. Ignoring finish report");
				}
			}

			if (persistentSuccess) {
				if (params != null && params.getExtras() != null) {
					String paramsJobId = params.getExtras().getString(MceJobService.JOB_ID_EXTRA_KEY);
					if (!paramsJobId.equals(id)) {
						Logger.jobLog(id, params.getJobId(), "mismatch", paramsJobId + " (" + job.getClass() + ")");
					}
					// Here jobFinished is reached only when the extras exist; without them, the
					// run is logged as noparams and the scheduler is not told it ended.
					jobFinished(params, false);
					Logger.jobLog(id, params.getJobId(), "finished", job.getClass());
				} else {
					Logger.jobLog(id, -999, "noparams", job.getClass());
				}
			}

			MceJobRegistry.getInstance(getApplicationContext()).jobFinished(id);
		}
	}

	//-------------------------------------------------------------
	// Static helper methods
	//-------------------------------------------------------------

	public static PersistableBundle createJobPersistableBundle(Class jobClass, Object jobProperties, String jobId) {
		// Every value is stored as a string: the parameters are turned into JSON text, and if that
		// conversion fails the parameters key holds null, which getJobParameters reads back as no
		// parameters.
		PersistableBundle bundle = new PersistableBundle();

		bundle.putString(JOB_CLASS_EXTRA_KEY, jobClass.getName());
		bundle.putString(JOB_ID_EXTRA_KEY, jobId);

		String parameters = null;
		try {
			parameters = (new PropertyContainerJsonTemplate()).toJSON(jobProperties).toString();
		} catch (JSONException e) {
			Logger.d(TAG, "Failed to create job properties for " + jobClass + " with " + jobProperties);
		}
		bundle.putString(MceJobService.JOB_PARAMETERS_EXTRA_KEY, parameters);

		return bundle;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private MceSdkJob getJob(JobParameters params)
	{
		// Missing params or extras, a missing class name, or any failure creating the instance
		// yields null; newInstance needs an accessible no-argument constructor on the job class.
		if (params != null && params.getExtras() != null)
		{
			String jobClassName = null;
			try
			{
				final PersistableBundle parameterCollection = params.getExtras();
				jobClassName = parameterCollection.getString(MceJobService.JOB_CLASS_EXTRA_KEY);
				if (jobClassName != null)
				{
					final MceSdkJob job = (MceSdkJob)Class.forName(jobClassName).newInstance();
					return job;
				}
			}
			catch (Throwable t)
			{
				Logger.e(TAG, "Failed to initiate job " + jobClassName, t);
			}
		}

		return null;
	}

	private Object getJobParameters(JobParameters params) {
		// Parses the JSON text written by createJobPersistableBundle back into an object; text
		// that fails to parse is logged and treated as no parameters.
		String parametersJson = params.getExtras().getString(JOB_PARAMETERS_EXTRA_KEY);

		if (parametersJson != null)
		{
			try {
				 return (new PropertyContainerJsonTemplate()).fromJSON(new JSONObject(parametersJson));
			} catch (Exception e) {
				Logger.d(TAG, "Failed to initiate job parameters from " + parametersJson, e);
			}
		}
		return null;
	}

	private void lookForJob(String context, Context applicationContext, String jobID, JobParameters params)
	{
		// Used only for diagnostics: it matches the scheduler's pending jobs against this run's
		// scheduler id and logs the result, and the String parameter named context is only a label
		// for the log line.
		JobScheduler jobScheduler = (JobScheduler)applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		
		Logger.d(TAG, "Checking info for job " + jobID);
		boolean pending = false;
		List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
		for (JobInfo info : pendingJobs) {
			// The loop does not stop at the first match; pending only records whether any match
			// was found.
			if (info.getId() == params.getJobId()) {
				pending = true;
			}
		}
		Logger.d(TAG, "[" + context + "] Job " + jobID + " (" + params.getJobId() + ") is pending? " + pending);
	}
}
