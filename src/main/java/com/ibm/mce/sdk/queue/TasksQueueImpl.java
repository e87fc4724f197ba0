/*
 * Keeps a first-in-first-out queue of task names and their extra strings as rows behind a content
 * provider URI. Each row holds idcol, task and extra, and the row with the smallest idcol is the
 * head. peek and remove both select that row with a subquery on queueTableName, and poll runs one
 * after the other. Several methods log the whole table through getAllTasks.
 */
package com.ibm.mce.sdk.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.mce.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * A queue of task names with their associated extra data passed to be passed to
 * the alarm listener.
 * 
 * 
 */
public abstract class TasksQueueImpl implements TasksQueue {

	public static final String TAG = "TasksQueue";
	public Uri queueUri;
	public String queueTableName;
	public Context context;

	/**
	 * 
	 * @param context
	 * @param queueUri
	 * @param queueTableName
	 */
	public TasksQueueImpl(Context context, Uri queueUri, String queueTableName) {
		this.context = context;
		this.queueUri = queueUri;
		this.queueTableName = queueTableName;
	}

	/**
	 * @return the number of elements stored in the queue
	 */
	@Override
	public int elementCount() {
		// Only idcol is projected because just the row count is needed; a null cursor counts as an
		// empty queue.
		Cursor cursor = context.getContentResolver().query(queueUri,
				new String[] { "idcol" }, null, null, null);
		if (cursor != null) {
			int toRet = cursor.getCount();
			cursor.close();
			return toRet;
		} else
			return 0;
	}

	/**
	 * debug method that queries the table.
	 * 
	 * @param context
	 * @return task list
	 */
	private List<Task> getAllTasks(Context context) {
		Cursor cursor = context.getContentResolver().query(queueUri,
				new String[] { "idcol", "task", "extra" }, null, null, null);
		List<Task> tasks = new LinkedList<Task>();
		if (cursor != null && cursor.getCount() > 0) {
			// Columns are read by position, so the order must match the projection: idcol, task,
			// extra.
			while (cursor.moveToNext()) {
				tasks.add(new Task(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2)));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return tasks;
	}

	@Override
	public void offer(String taskName, String extra) {
		Logger.d(
				TAG,
				"Added for " + this.getClass().getName() + ": " + taskName
						+ " [" + extra + "]");
		ContentValues values = new ContentValues();
		values.put("task", taskName);
		values.put("extra", extra);
		// A null extra is stored as a null column value.
		context.getContentResolver().insert(queueUri, values);

		Logger.d(TAG, " After add tasks are " + getAllTasks(context));

	}

	@Override
	public Task peek() {
		Logger.d(TAG, "on task peek state is " + getAllTasks(context));
		// The subquery needs the raw table name, since the URI alone cannot name the table; the
		// smallest idcol is the oldest entry and so the head.
		String selection = " idcol = (select min(idcol) FROM " + queueTableName + ")";
		Cursor cursor = context.getContentResolver().query(queueUri,
				new String[] { "idcol", "task", "extra" }, selection, null,
				null);

		Task taskReturned = null;
		if (cursor != null) {
			taskReturned = Task.getTaskFromCursor(cursor);
			Logger.d(TAG, "Loaded for " + this.getClass().getName() + ": "
					+ taskReturned);
			cursor.close();
			Logger.d(TAG, "task peek returned " + taskReturned);

		} else {
			Logger.d(TAG, "task peek returned null");

		}
		return taskReturned;
	}

	@Override
	public Task poll() {
		// Two separate provider calls: the head is read first, then the row holding the minimum
		// idcol at delete time is removed.
		Task task = peek();
		remove();
		Logger.d(TAG, "task poll returned " + task);

		return task;
	}

	@Override
	public void remove() {
		Logger.d(TAG, "on task remove state is " + getAllTasks(context));
		String selection = " idcol = (select min(idcol) FROM " + queueTableName + ")";
		context.getContentResolver().delete(queueUri, selection, null);
		Logger.d(TAG, "Remove head for " + this.getClass().getName());
	}

	@Override
	public void removeAll() {
		Logger.d(TAG, "on task remove all state is " + getAllTasks(context));
		// A null selection makes the provider delete every row for this URI.
		context.getContentResolver().delete(queueUri, null, null);
		Logger.d(TAG, "Removed all tasks from " + queueUri);
	}
}
