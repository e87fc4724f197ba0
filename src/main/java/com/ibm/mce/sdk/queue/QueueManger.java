package com.ibm.mce.sdk.queue;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.alarm.AlarmHelper;
import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.task.MceSdkOneTimeTask;
import com.ibm.mce.sdk.task.MceSdkTaskScheduler;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.wi.AlarmScheduler;
import com.ibm.mce.sdk.wi.BaseAlarmReceiver;
import com.ibm.mce.sdk.wi.QueueAlarmListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls a tasks queue
 * 
 * 
 */
public abstract class QueueManger {

	public static final String TIME_KEY = "QUEUE_TIME_KEY";
	public static final String ID_KEY = "QUEUE_TASK_ID";
	public static final String LAST_CLEAR_TIME_KEY = "QUEUE_LAST_CLEAR_TIME";
	public static final String TAG = "QueueManger";
	public Context context;
	/**
	 * Static, so every QueueManger instance and subclass shares one monitor; add, failed and
	 * success all serialize on it, even across different queues.
	 */
	public static final Object lock = new Object();
	public TasksQueue tasksQueue;

	public QueueManger(Context context, TasksQueue tasksQueue) {
		this.context = context;
		this.tasksQueue = tasksQueue;
	}

	/**
	 * Add a task to the queue.
	 */
	private void addToQueue(String task, JSONObject extra) {
		String extraString = null;
		if (extra != null){
			extraString = extra.toString();
		}
		tasksQueue.offer(task, extraString);
	}

	/**
	 * Stops running the SDK on the device. This keeps the SDK state, so that if
	 * it is ever re-enabled it will have the same settings as it has now.
	 */
	private void disableSDK() {
		AlarmHelper.disableSdkAlarms(context);
	}

	/**
	 * Get a queue listener instance.
	 * 
	 * @param listenerClass
	 *            class of listener to instantiate. This class must extend
	 *            {@link QueueAlarmListener}.
	 * @return listener instance.
	 */
	public static QueueAlarmListener getListener(String listenerClass) {
		QueueAlarmListener listener = null;
		try {
			listener = (QueueAlarmListener) BaseAlarmReceiver
					.getListener(listenerClass);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to create queue listener: " + listenerClass);
		}

		return listener;
	}

	/**
	 * Get task to add to queue.
	 * 
	 * @param context
	 * @param listener
	 *            listener for the task
	 * @return task
	 * @throws Exception
	 */
	public static QueuedTask getTask(Context context,
			QueueAlarmListener listener) throws Exception {
		// Get job
		MceSdkOneTimeJob job = (MceSdkOneTimeJob) listener.getJobClass(context).newInstance();

		// Create task
		QueuedTask task = new QueuedTask(listener, job);

		return task;
	}

	/**
	 * A task counts as expired when its stored time is older than the last clear time. A missing
	 * extra or a JSON error leaves the time at 0, which expires the task once any clear time above
	 * 0 is stored. With no clear time the stored default is -1, so a time of 0 is still live.
	 */
	private boolean isExpired(Task task) {

		long taskTime = 0;
		String extraString = task.getExtra();
		if (extraString != null) {
			JSONObject jsonExtra;
			try {
				jsonExtra = new JSONObject(extraString);
				// Values are stored as strings by add, so optString is read and then parsed. A
				// value that is not numeric throws NumberFormatException, which is not caught
				// here; the caller's Throwable handler then disables the SDK.
				String timeStringFromExtra = jsonExtra.optString(TIME_KEY, "0");
				taskTime = Long.parseLong(timeStringFromExtra);
			} catch (JSONException e) {
				// eat it, the task time stays 0
			}
		}

		Logger.d(TAG,
				"Task time for task " + task + ": " + taskTime + " ("
						+ Iso8601.toPrintableString(new Date(taskTime)) + ")");

		long lastClearTime = Preferences.getLong(context, LAST_CLEAR_TIME_KEY,
				-1L);
		Logger.d(
				TAG,
				"Task clear time "
						+ lastClearTime
						+ " ("
						+ Iso8601.toPrintableString(new Date(lastClearTime))
						+ ")");

		// Strict comparison: a task stamped exactly at the clear time survives.
		if (taskTime < lastClearTime) {
			Logger.d(TAG, "Task " + task + " is expired");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remove an item from the queue.
	 * 
	 * @param listener
	 *            listener to remove
	 */
	private void removeFromQueue(QueueAlarmListener listener) {
		if (listener != null) {
			listener.cancelBackOff(context);
			new AlarmScheduler(context).cancel(context, listener);
			// Removes whatever row is at the head, which is the row peeked just before under the
			// same lock. A null listener skips the removal, so an unloadable task stays at the
			// head.
			tasksQueue.remove();
		}
	}

	/**
	 * Store the last time the queue was cleared.
	 * 
	 * @param context
	 * @param time
	 *            in milliseconds
	 */
	public static void setLastClearTime(Context context, long time) {
		Logger.d(TAG, "Setting last queue clear time to " + time);
		Preferences.setLong(context, LAST_CLEAR_TIME_KEY, time);
	}

	/**
	 * Start the queued alarm with a new queued task.
	 * 
	 * @param listener
	 *            listener to start
	 * @param isRepeating
	 *            only logged
	 * 
	 * @param extra
	 *            extra to pass to the listener
	 * @param useBackoff
	 *            whether the task is started with backoff
	 */
	private void startAlarm(QueueAlarmListener listener, boolean isRepeating,
			Map<String, String> extra, boolean useBackoff) {
		Logger.d(TAG, "Start alarm: " + listener + " " + isRepeating + " "
				+ useBackoff);
		try {
			QueuedTask task = getTask(context, listener);
			MceSdkTaskScheduler
					.startQueuedTask(context, task, extra, useBackoff);
		} catch (Exception e) {
			Logger.e(TAG, "Failed to start alarm", e);
		}
	}

	/**
	 * Add a task to the queue. This will start the listener's task.
	 * 
	 * @param listener
	 *            listener that will do the task
	 * @param extra
	 *            extra data extra to pass to the listener
	 */
	public void add(QueueAlarmListener listener,
			Map<String, String> extra) {
		try {
			// Checking for an empty queue and enqueueing must be atomic, so that exactly one add
			// starts the alarm for the first task.
			synchronized (lock) {
				Map<String, String> extraReal;

				if (extra == null) {
					extraReal = new HashMap<String, String>();
				} else {
					// The caller's map is modified in place; the time and id keys are written into
					// it.
					extraReal = extra;
				}
				long theTime = System.currentTimeMillis();
				Logger.d(TAG,
						"Setting task time for listener "
								+ listener.getClass().getName() + " to "
								+ theTime + " ("
								+ Iso8601.toPrintableString(new Date(theTime))
								+ ")");
				extraReal.put(TIME_KEY, "" + theTime);
				// A random id makes two otherwise identical extras distinct rows.
				extraReal.put(ID_KEY, UUID.randomUUID().toString());

				JSONObject extraJSON = new JSONObject(extraReal);
				// Only the first task starts an alarm. Later tasks wait until success() reaches
				// them at the head.
				if (isQueueEmpty()) {
					Logger.d(TAG,
							"____ (Add) Queue is empty for Listener: "
									+ listener.getClass().getName()
									+ ", Start alarm ____");
					addToQueue(listener.getClass().getName(), extraJSON);
					startAlarm(listener, true, extraReal, false);
				} else {
					Logger.d(
							TAG,
							"____ (Add) Queue is not empty, just add task for Listener:"
									+ listener.getClass().getName()
									+ " to the Queue ----");
					addToQueue(listener.getClass().getName(), extraJSON);
				}
			}
		} catch (Throwable t) {
			// Any failure, including a null listener or a cursor error, disables the SDK's alarms
			// instead of propagating.
			disableSDK();
		}
	}

	/**
	 * Clear the queue.
	 */
	public void clearQueue() {
		tasksQueue.removeAll();
	}

	/**
	 * Every value is read back as a string. Keys from add are strings already, so the round trip
	 * keeps them as they were.
	 */
	public Map<String, String> convertStringExtratoMapExtra(String extra)
			throws JSONException {
		JSONObject jsonExtra = new JSONObject(extra);
		Map<String, String> mapExtra = new HashMap<String, String>();
		Iterator<?> keys = jsonExtra.keys();

		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = jsonExtra.getString(key);
			mapExtra.put(key, value);
		}

		return mapExtra;
	}

	/**
	 * The current queued task has failed. It will be restarted with backoff
	 * unless it is older than the last queue clear time.
	 */
	public void failed() {
		try {
			synchronized (lock) {
				// result unused; logs the queue count
				isQueueEmpty();
				// Only the head is retried. An unloadable head is left in place without restarting an
				// alarm; an expired head is removed and the next task started.
				Task queuedTask = tasksQueue.peek();
				if (queuedTask != null) {
					if (!isExpired(queuedTask)) {
						QueueAlarmListener listener = getListener(queuedTask
								.getTask());
						if (listener != null) {
							Map<String, String> mapExtra = null;
							String extra = queuedTask.getExtra();
							if (extra != null) {
								try {
									mapExtra = convertStringExtratoMapExtra(extra);
								} catch (JSONException e) {
									Logger.e(TAG,
											"Failed to convert string to map extra",
											e);

								}
							}

							Logger.d(TAG, "[TASKQUEUE] Failed "
									+ queuedTask);
							// Restarted with backoff. The task stays at the head until success()
							// removes it.
							startAlarm(listener, false, mapExtra, true);

						}
					} else {
						removeFromQueue(getListener(queuedTask.getTask()));
						startHeadTask();
					}
				}
			}
		} catch (Throwable t) {
			disableSDK();
		}
	}

	/**
	 * Check if the queue is empty.
	 * 
	 * @return true if the queue is empty
	 */

	public boolean isQueueEmpty() {
		int countQueue = this.tasksQueue.elementCount();
		Logger.i(TAG, "[TASKQUEUE] Queue count for " + this.getClass().getName()
				+ " is: " + countQueue + " ----");
		// Treats a count below 1 as empty, which also covers the 0 returned when the query yields
		// no cursor.
		return countQueue < 1;
	}

	/**
	 * Start the alarm for the task at the head of the queue, if any. Returns that task, or null when
	 * the queue is empty or the head's listener cannot be loaded.
	 */
	private Task startHeadTask() {
		// Peeked from storage, so the task's extra keeps its original time and id.
		Task head = tasksQueue.peek();
		if (head != null) {
			QueueAlarmListener listener = getListener(head.getTask());
			if (listener != null) {
				Map<String, String> mapExtra = null;
				String extra = head.getExtra();
				if (extra != null) {
					try {
						mapExtra = convertStringExtratoMapExtra(extra);
					} catch (JSONException e) {
						Logger.e(TAG, "Failed to convert string to map extra", e);
					}
				}
				// The next task starts without backoff, as a fresh add would.
				startAlarm(listener, true, mapExtra, false);
				return head;
			}
		}
		return null;
	}

	/**
	 * The current queued task has succeeded.
	 */
	public void success() {
		try {
			synchronized (lock) {
				Task task = tasksQueue.peek();
				if (task != null) {
					// An expired head is removed and the next task started.
					if (!isExpired(task)) {
						String theTask = task.getTask();
						Logger.d(TAG, "[TASKQUEUE] Completed Successfully "
								+ task);
						removeFromQueue(getListener(theTask));
						if (!isQueueEmpty()) {
							Task queuedTaskOnTop = startHeadTask();
							if (queuedTaskOnTop != null) {
								Logger.d(
										TAG,
										"---- (Success) Queue is not start alarm for Listener: "
												+ queuedTaskOnTop.getTask()
												+ " ----");
							}
						} else {
							Logger.d(TAG, "---- (Success) Queue is empty. ----");
						}
					} else {
						removeFromQueue(getListener(task.getTask()));
						startHeadTask();
					}
				}
			}
		} catch (Throwable t) {
			disableSDK();
		}
	}

	/**
	 * Task that waits for queue
	 */
	public static class QueuedTask extends MceSdkOneTimeTask {
		/**
		 * Constructor
		 * 
		 * @param listener
		 * @param job
		 */
		public QueuedTask(QueueAlarmListener listener, MceSdkOneTimeJob job) {
			super(listener, job);
		}
	}
}
