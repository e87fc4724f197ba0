package com.ibm.mce.sdk.queue;

import android.database.Cursor;

/**
 * A queued task: its row id, the listener class name and the extras as JSON text.
 */
public class Task {
    public final int id;
    public final String task;
    public final String extra;

    public Task(int id, String task, String extra) {
        this.id = id;
        this.task = task;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public String getTask() {
        return task;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Reads the first row of a cursor over (idcol, task, extra); null when it is empty.
     */
    public static Task getTaskFromCursor(Cursor cursor) {
        // Rereads from the first row. The cursor stays open for the caller to close.
        if (!cursor.moveToFirst()) {
            return null;
        }
        // Columns are read by position: id, task, extra, in this order.
        return new Task(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
    }

    @Override
    public String toString() {
        return "Task[" + id + ", " + task + ", " + extra + "]";
    }
}
