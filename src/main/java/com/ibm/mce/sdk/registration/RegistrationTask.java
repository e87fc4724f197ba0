package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.task.MceSdkOneTimeTask;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.wi.AlarmListener;

import java.util.Map;

/**
 * A MceSdkOneTimeTask that runs the SDK registration.
 */
public class RegistrationTask extends MceSdkOneTimeTask {
	/**
	 * The single instance that start schedules, so every registration run uses the same
	 * RegistrationIntentService and RegistrationJob objects.
	 */
	public static final RegistrationTask INSTANCE = new RegistrationTask(
			new RegistrationIntentService(), 
			new RegistrationJob());
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleCo\n"
			+ "5725E28, 5725S01, 5725I03\n"
			+ "© Copyright ExampleCo Corp. 2018, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n";

	/**
	 * Creates a new RegistrationTask object.
	 * 
	 * @param alarmListener
	 *            the AlarmListener object to be used with this task
	 * @param job
	 *            the MceSdkOneTimeJob object to be used with this task
	 */
	public RegistrationTask(AlarmListener alarmListener,
			MceSdkOneTimeJob job) {
		super(alarmListener, job);
	}

	/**
	 * Schedules INSTANCE as a one-time task and passes params on unchanged to MceSdkTaskScheduler.
	 */
	public static void start(Context context, Map<String, String> params) {
		MceSdkTaskScheduler.startOneTimeTask(context, INSTANCE, params, true);
	}
}
