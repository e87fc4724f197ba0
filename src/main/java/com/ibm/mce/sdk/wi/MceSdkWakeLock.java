/*
 * Keeps one reference-counted partial wake lock per id and caps acquisitions per hour with a
 * sliding window of acquisition times. Both methods share the maps under the class lock.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.os.PowerManager;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Partial wake locks held by id while SDK work runs, at most MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR
 * acquisitions in an hour.
 */
public class MceSdkWakeLock {
    public static final String TAG = "MceSdkWakeLock";
    public static final String MAX_PER_HOUR_KEY = "MCE_SDK_MAX_WAKELOCK_COUNT_PER_HOUR";
    public static final long HOUR = 60 * 60 * 1000;

    public static final Map<String, PowerManager.WakeLock> LOCKS = new HashMap<String, PowerManager.WakeLock>();
    public static final LinkedList<Long> ACQUIRE_TIMES = new LinkedList<Long>();

    public static synchronized void acquire(Context context, boolean redelivered, String id) {
        long now = System.currentTimeMillis();
        // Times are appended in call order, so expired entries sit at the front and pruning stops
        // at the first time that falls within the last 3,600,000 ms.
        while (!ACQUIRE_TIMES.isEmpty() && now - ACQUIRE_TIMES.getFirst() > HOUR) {
            ACQUIRE_TIMES.removeFirst();
        }
        long max = Preferences.getLong(context, MAX_PER_HOUR_KEY, 60);
        // With 60 as the default limit, the 61st acquisition inside one hour is skipped, and a
        // skipped call is not recorded.
        if (ACQUIRE_TIMES.size() >= max) {
            Logger.d(TAG, "Wake lock limit reached, not acquiring for " + id);
            return;
        }
        PowerManager.WakeLock lock = LOCKS.get(id);
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, id);
            lock.setReferenceCounted(true);
            LOCKS.put(id, lock);
        }
        // A redelivered intent whose lock is still held adds no count, so a single release still
        // balances it.
        if (redelivered && lock.isHeld()) {
            return;
        }
        lock.acquire(HOUR);
        ACQUIRE_TIMES.add(now);
    }

    public static synchronized void release(Context context, String id) {
        PowerManager.WakeLock lock = LOCKS.get(id);
        // The isHeld check avoids the RuntimeException that a reference-counted lock throws when
        // it is released more often than acquired.
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
