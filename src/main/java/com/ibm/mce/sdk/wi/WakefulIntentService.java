/*
 * Runs background work on an IntentService worker thread while a wake lock, keyed by the target
 * service's class name, keeps the device awake. The static sendWakefulWork overloads pack string
 * extras into a bundle under SERVICE_TAG, then ask the listener registered for the target class
 * for a job class; if one exists a job is scheduled and no service starts. Otherwise the lock is
 * acquired and the service started, with the lock released again if the start fails.
 * onStartCommand acquires per delivery, and onHandleIntent unpacks the bundle, calls doWakefulWork
 * and releases in finally.
 */
package com.ibm.mce.sdk.wi;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ibm.mce.sdk.job.MceJobManager;
import com.ibm.mce.sdk.job.MceSdkJob;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.job.MceSdkRepeatingJob;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class WakefulIntentService extends IntentService {

  public static final String TAG = "WakefulIntentService";
  public static final String SERVICE_TAG = "com.ibm.mce.WakefulIntentService";

  /**
   * Constructor for WakefulIntentService
   * @param name This parameter is used to name the worker thread, important only for debugging.
   */
  public WakefulIntentService(String name) {
    super(name);
    // Asks the system to redeliver an intent whose processing was cut short by process death;
    // onStartCommand also returns START_REDELIVER_INTENT.
    setIntentRedelivery(true);
  }

  public abstract void doWakefulWork(Intent intent, Map<String, String> extras);

  /**
   * Acquires a wakelock for the given ID
   */
  public static void acquireLock(Context context, String listenerId) {
    MceSdkWakeLock.acquire(context, false, listenerId);
  }

  /**
   * Releases a wakelock for the given ID
   */
  public static void releaseLock(Context context, String listenerId) {
    MceSdkWakeLock.release(context, listenerId);
  }

  /**
   * Sends work to be done by the service and keeps the device awake while it
   * is doing it. If the listener provides a job class, a job is scheduled instead;
   * otherwise the Intent is delivered to doWakefulWork.
   */
  public static void sendWakefulWork(Context context, Intent intent) {
    // The intent must be explicit: a null component throws here, outside the try below.
    String className = intent.getComponent().getClassName();
    Logger.d(TAG, "Found listener class: " + className);
    Logger.d(TAG, "OS version is " + Build.VERSION.SDK_INT);
    Logger.d(TAG, "Trying to use job first...");
    try {
      final AlarmListener listener = BaseAlarmReceiver.getListener(className);
      // With no listener registered for this class name, the work is dropped: neither a job nor
      // the service is started.
      if (listener == null) {
        Logger.d(TAG, "Listener does not exist: " + className);
        return;
      }
      Class<? extends MceSdkJob> jobClass = listener.getJobClass(context);
      if (jobClass != null) {
        Logger.d(TAG, "Found listener job class: " + jobClass);
        Logger.d(TAG, "Scheduling job " + jobClass);
        // Needs a public no-argument constructor; any failure here lands in the catch below and
        // falls back to the service path.
        MceSdkJob job = jobClass.newInstance();
        if (job instanceof MceSdkOneTimeJob) {
          MceJobManager.scheduleOneTimeJob(context, (MceSdkOneTimeJob) job, intent.getExtras());
        } else {
          // Any job that is not one-time is cast to a repeating job; another subtype throws
          // ClassCastException and also falls back to the service.
          MceJobManager.scheduleRepeatingJob(context, (MceSdkRepeatingJob) job, intent.getExtras(), true);
        }
        return;
      } else {
        Logger.d(TAG, "Listener has no Job implementation. Using service instead");
      }
    } catch (Exception e) {
      Logger.d(TAG, "Failed to instantiate listener " + className, e);
    }

    // Acquired before startService so the device stays awake until the service's own acquire in
    // onStartCommand.
    MceSdkWakeLock.acquire(context.getApplicationContext(), false, intent.getComponent().getClassName());
    try {
      ComponentName result = context.startService(intent);
      Logger.d(TAG, "Starting service for listener " + className + ". Got component " + result);
      // A null component means no matching service was found, so the lock just taken is released
      // to keep acquires and releases paired.
      if (result == null) {
        releaseLock(context, intent.getComponent().getClassName());
      }
    } catch (Exception e) {
      releaseLock(context, intent.getComponent().getClassName());
    }
  }

  @Override
  public final void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }

    try {
      Map<String, String> extras = null;
      // Only the SERVICE_TAG bundle becomes the extras map; non-string values come back as null,
      // and without the bundle doWakefulWork gets a null map.
      Bundle bundle = intent.getBundleExtra(SERVICE_TAG);
      if (bundle != null) {
        Logger.d(TAG, "Found intent extras: " + bundle.size());
        extras = new HashMap<String, String>();

        for (String key : bundle.keySet()) {
          extras.put(key, bundle.getString(key));
          Logger.d(TAG, "Intent extra " + key + ": " + bundle.getString(key));
        }
      } else {
        Logger.d(TAG, "Intent extras are null");
      }
      doWakefulWork(intent, extras);
    } catch (Throwable e) {
      // Catching Throwable keeps a failure in doWakefulWork from skipping the release in finally.
      Logger.e(TAG, "Unexpected error", e);
    } finally {
      // Keyed on the runtime class name, matching the acquire in onStartCommand.
      MceSdkWakeLock.release(getApplicationContext(), getClass().getName());
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The second argument is true only when the system is redelivering an intent after the process
    // died.
    MceSdkWakeLock.acquire(getApplicationContext(), (flags & START_FLAG_REDELIVERY) != 0, getClass().getName());
    super.onStartCommand(intent, flags, startId);
    // Overrides whatever the superclass returned, so pending intents survive a process kill.
    return START_REDELIVER_INTENT;
  }

  /**
   * Sends work to the given service class, passing the extras in a bundle.
   */
  public static void sendWakefulWork(Context context, Class<?> wakefulIntentServiceClass, Map<String, String> extras) {
    // Builds an explicit intent, so the component lookup in sendWakefulWork is non-null.
    Intent workIntent = new Intent(context, wakefulIntentServiceClass);

    if (extras != null) {
      Bundle bundle = new Bundle();
      for (String key : extras.keySet()) {
        bundle.putString(key, extras.get(key));
      }
      workIntent.putExtra(SERVICE_TAG, bundle);
    }

    sendWakefulWork(context, workIntent);
  }

  // No IntentExtras
  public static void sendWakefulWork(Context context, Class<?> wakefulIntentServiceClass) {
    sendWakefulWork(context, wakefulIntentServiceClass, null);
  }

}
