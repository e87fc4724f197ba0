/*
 * Keeps one JSON entry per job name, holding the current run id, a backoff table and index, a
 * scheduled time and serialized parameters, and saves them as one JSON string in Preferences. A
 * second saved map holds run ids that were replaced or cleared, each with its clear time. The
 * shared instance is loaded lazily by getInstance; until it is loaded, the other methods return
 * null, false or -1. Ids in the cleared map or in the in-memory live set count as duplicates,
 * which lets the job service refuse stale or already running runs, and cleared ids older than 24
 * hours are pruned during duplicate checks.
 */
package com.ibm.mce.sdk.job;

import android.content.Context;

import com.ibm.mce.sdk.Preferences;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.property.PropertyContainerJsonTemplate;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MceJobRegistry {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright IBM Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    public static final String TAG = "MceJobRegistry";

    public static final String REGISTRY_ENTRY_KEY = "mceJobRegistry";
    public static final String CLEARED_IDS_REGISTRY_ENTRY_KEY = "clearedIdsRegistry";

    /**
     * Age in milliseconds (86,400,000) after which a cleared id stops counting as a duplicate and
     * isDuplicate removes it.
     */
    public static final long CLEARED_ID_EXPIRED_TIME = 1000 * 60 * 60 * 24; // 24 hours
    /**
     * Key in the cleared-id map that holds the time of the first clear since the last sweep; it
     * shares the map with the ids themselves.
     */
    public static final String EARLIEST_CLEAR_TIME_KEY = "earliest";

    public static final String KEY_ID = "id";
    public static final String KEY_BACKOFF = "backoff";
    public static final String KEY_BACKOFF_INDEX = "backoffIndex";
    public static final String KEY_SCHEDULED_TIME = "scheduledTime";
    public static final String KEY_SCHEDULED_TIME_TEXT = "scheduledTimeText";
    public static final String KEY_PARAMETERS = "parameters";

    public static final MceJobRegistry INSTANCE = new MceJobRegistry();
    /**
     * Ids of runs that have started and have not yet been reported finished. The set lives only in
     * memory, so it is empty after a process restart; it is static but only changed inside the
     * instance lock.
     */
    public static final Set<String> LIVE_JOBS = new HashSet<String>();

    /**
     * Maps job name to entry; null until setRegistry loads it and again after clear, which is what
     * each accessor's null check guards against.
     */
    public JSONObject registry;
    public JSONObject clearedIdsRegistry;

    /**
     * Loads the registry on first use and returns the shared instance; if the stored text fails to
     * parse, the error is logged and null is returned, so callers must handle null.
     */
    public static MceJobRegistry getInstance(Context context) {
        try {
            INSTANCE.setRegistry(context);
            return INSTANCE;
        } catch (Exception e) {
            Logger.e(TAG, "Failed to load job registry", e);
            return null;
        }
    }

    private synchronized void setRegistry(Context context) throws JSONException {
        // Loading happens only once, and each later change is written back from these in-memory
        // objects. After clear sets registry to null, the next call rereads both maps from
        // Preferences.
        if (registry == null) {
            registry = new JSONObject(Preferences.getString(context, REGISTRY_ENTRY_KEY, "{}"));
            clearedIdsRegistry = new JSONObject(Preferences.getString(context, CLEARED_IDS_REGISTRY_ENTRY_KEY, "{}"));
        }
    }

    private synchronized void saveRegistry(Context context) throws JSONException {
        Logger.d(TAG, "Saving registry: " + registry);
        Preferences.setString(context, REGISTRY_ENTRY_KEY, registry.toString());
    }

    private synchronized void saveClearedIdsRegistry(Context context) throws JSONException {
        Preferences.setString(context, CLEARED_IDS_REGISTRY_ENTRY_KEY, clearedIdsRegistry.toString());
    }

    public synchronized String getJobId(String name) {
        try {
            if (registry == null) {
                return null;
            }
            JSONObject entry = registry.optJSONObject(name);
            // getString throws if the entry has no id; that is caught and reported like a missing
            // entry.
            return (entry != null ? entry.getString(KEY_ID) : null);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to get job entry id", e);
        }
        return null;
    }

    public synchronized Object getParameters(String name) {
        if (registry == null) {
            return null;
        }
        JSONObject entry;
        try {
            entry = registry.optJSONObject(name);
            if (entry != null) {
                // Parameters are stored as a JSON string rather than a nested object, so the
                // string is parsed again before the template turns it back into an object.
                String parameters = entry.optString(KEY_PARAMETERS, null);
                if (parameters != null && parameters.length() > 0) {
                    Logger.d(TAG, "Extracting parameters from registry: " + parameters);
                    Object result = (new PropertyContainerJsonTemplate()).fromJSON(new JSONObject(parameters));
                    Logger.d(TAG, "Parameters are " + result);
                    return result;
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to get job entry parameters", e);
        }
        return null;
    }

    public synchronized long getCurrentBackoff(String name) {
        if (registry == null) {
            return -1;
        }
        JSONObject entry;
        try {
            entry = registry.optJSONObject(name);
            if (entry != null) {
                // An entry with no backoff index, or a negative one, reports -1 for no backoff. A
                // missing table gives 0, and an index past the end makes getLong throw, which also
                // reports -1. Example: table [1, 5, 15] with index 1 returns 5.
                int index = entry.optInt(KEY_BACKOFF_INDEX, -1);
                if (index >= 0) {
                    JSONArray backoff = entry.optJSONArray(KEY_BACKOFF);
                    return (backoff != null ? backoff.getLong(index) : 0L);
                }
            }
        } catch (JSONException e) {
            Logger.d(TAG, "Failed to get job entry backoff", e);
        }
        return -1;
    }

    public synchronized boolean replaceId(Context context, String name, String newId) {
        if (registry == null) {
            return false;
        }
        try {
            // getJSONObject throws for an unknown name, so the method returns false and the
            // cleared list is left as it was.
            JSONObject entry = registry.getJSONObject(name);
            String oldb = entry.toString();
            String oldId = entry.getString(KEY_ID);
            entry.put(KEY_ID, newId);
            Logger.d(TAG, "Replacing id. Updated entry for " + name + ": " + entry + " from " + oldb);
            // The entry is saved before the old id joins the cleared list, so a run still
            // scheduled under the old id is then rejected by isDuplicate.
            saveRegistry(context);
            addClearedId(context, oldId);
            return true;
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to replace entry id", e);
        }
        return false;
    }

    public synchronized boolean increaseBackoff(Context context, String name) {
        if (registry == null) {
            return false;
        }
        try {
            JSONObject entry = registry.getJSONObject(name);
            String oldb = entry.toString();
            int index = entry.getInt(KEY_BACKOFF_INDEX);
            int length = entry.getJSONArray(KEY_BACKOFF).length();
            // The index stops at the last slot: with table [1, 5, 15] it goes 0, 1, 2 and then
            // stays at 2. True is returned whether or not it moved, and nothing is saved when it
            // did not.
            if (index < length - 1) {
                entry.put(KEY_BACKOFF_INDEX, index + 1);
                Logger.d(TAG, "Increase backoff. Updated entry for " + name + ": " + entry + " from " + oldb);
                saveRegistry(context);
            }
            return true;
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to increase job entry backoff", e);
            return false;
        }
    }

    public synchronized boolean setScheduledTime(Context context, String name, long time) {
        if (registry == null) {
            return false;
        }
        try {
            JSONObject entry = registry.getJSONObject(name);
            String oldb = entry.toString();
            entry.put(KEY_SCHEDULED_TIME, time);
            // A readable copy of the time is stored next to the number for logs; getExpiredJobs
            // reads only the number.
            entry.put(KEY_SCHEDULED_TIME_TEXT, Iso8601.toPrintableString(new Date(time)));
            Logger.d(TAG, "Set scheduled time. Updated entry for " + name + ": " + entry + " from " + oldb);
            saveRegistry(context);
            return true;
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to set scheduled time", e);
            return false;
        }
    }

    public synchronized List<String> getExpiredJobs() {
        if (registry == null) {
            return null;
        }
        long refTime = System.currentTimeMillis();
        Logger.d(TAG, "Checking expired jobs");
        try {
            List<String> result = new LinkedList<String>();
            Iterator<String> names = registry.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject entry = registry.getJSONObject(name);
                long scheduledTime = entry.getLong(KEY_SCHEDULED_TIME);
                // A time of zero or less never counts as expired. An entry without a scheduled
                // time makes getLong throw, and the whole scan then returns null instead of a
                // partial list.
                if (scheduledTime > 0 && scheduledTime < refTime) {
                    Logger.d(TAG, "Found expired job " + name + " (" + Iso8601.toPrintableString(new Date(scheduledTime)));
                    result.add(name);
                }
            }
            return result;
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to find expired jobs", e);
            return null;
        }
    }

    /**
     * Called when a run begins; while its id is in this set, isDuplicate reports it, so a second
     * start with the same id is refused.
     */
    public synchronized void jobStarted(String id) {
        LIVE_JOBS.add(id);
        Logger.d(TAG, "Live jobs after start " + id + ": " + LIVE_JOBS);
    }

    public synchronized void jobFinished(String id) {
        LIVE_JOBS.remove(id);
        Logger.d(TAG, "Live jobs after finish " + id + ": " + LIVE_JOBS);
    }

    public synchronized boolean isDuplicate(Context context, String id) {
        long earliest = clearedIdsRegistry.optLong(EARLIEST_CLEAR_TIME_KEY);
        long now = System.currentTimeMillis();
        Logger.d(TAG, "isDuplicated " + earliest + " , " + now + " -> " + clearedIdsRegistry);
        // Pruning runs only when the earliest recorded clear is at least 24 hours old. The marker
        // is stored as a timestamp key like the ids, so the same sweep removes it, and the next
        // addClearedId sets it again. Example: ids cleared at 0 h and 20 h and a check at 25 h:
        // the 0 h id and the marker go, and the 20 h id stays until a new marker is set and ages.
        if (earliest > 0 && now - earliest >= CLEARED_ID_EXPIRED_TIME) {
            // Keys are collected first and removed after the loop, so the key iterator is never
            // used while the map is being changed.
            List<String> toRemove = new LinkedList<String>();
            Iterator<String> ids = clearedIdsRegistry.keys();
            while (ids.hasNext()) {
                String key = ids.next();
                long when = clearedIdsRegistry.optLong(key);
                if (when > 0 && now - when >= CLEARED_ID_EXPIRED_TIME) {
                    Logger.d(TAG, "Clearing id: " + key);
                    toRemove.add(key);
                }
            }
            if (!toRemove.isEmpty()) {
                for (String name : toRemove) {
                    clearedIdsRegistry.remove(name);
                }
                try {
                    // A failed save is ignored; the in-memory map is already pruned and is written
                    // again on the next addClearedId.
                    saveClearedIdsRegistry(context);
                } catch (JSONException e) {
                    // Do nothing.
                }
            }
        }

        Logger.d(TAG, "isDuplicated " + id + " final: " + clearedIdsRegistry + " , " + LIVE_JOBS);
        // An id is a duplicate if it was cleared within the retention window or is currently
        // running.
        return (clearedIdsRegistry.has(id) || LIVE_JOBS.contains(id));
    }

    /**
     * A null backoff array gives an empty table, and null parameters leave the parameters key out,
     * which getParameters then reports as null.
     */
    public static JSONObject createJobEntry(String id, long[] backoff, int backoffIndex, long scheduledTime, Object parameters) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put(KEY_ID, id);
        JSONArray backoffArray = new JSONArray();
        if (backoff != null) {
            for (int i = 0; i < backoff.length; i++) {
                backoffArray.put(i, backoff[i]);
            }
        }
        entry.put(KEY_BACKOFF, backoffArray);
        entry.put(KEY_BACKOFF_INDEX, backoffIndex);
        entry.put(KEY_SCHEDULED_TIME, scheduledTime);
        entry.put(KEY_SCHEDULED_TIME_TEXT, Iso8601.toPrintableString(new Date(scheduledTime)));
        if (parameters != null) {
            String parameterJson = (new PropertyContainerJsonTemplate()).toJSON(parameters).toString();
            entry.put(KEY_PARAMETERS, parameterJson);
        }
        return entry;
    }

    public synchronized boolean addEntry(Context context, String name, String id, long[] backoff, int backoffIndex, long scheduledTime, Object parameters) {
        if (registry == null) {
            return false;
        }
        try {
            JSONObject entry = createJobEntry(id, backoff, backoffIndex, scheduledTime, parameters);
            // put replaces any existing entry for the same name; the replaced entry's id is not
            // added to the cleared list here.
            registry.put(name, entry);
            saveRegistry(context);
            return true;
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to create job entry", e);
            return false;
        }
    }

    /**
     * Returns false when no entry exists. Otherwise it removes and saves the entry first and then
     * records the entry's id as cleared, so that id is refused as a duplicate for about 24 hours.
     */
    public synchronized boolean clearEntry(Context context, String name) {
        if (registry == null) {
            return false;
        }
        try {
            JSONObject entry = registry.optJSONObject(name);
            if (entry != null) {
                String id = entry.getString(KEY_ID);
                registry.remove(name);
                Logger.d(TAG, "Removed registry entry " + name);
                saveRegistry(context);
                addClearedId(context, id);
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to clear entry " + name, e);
            return false;
        }
    }

    private synchronized void addClearedId(Context context, String id) throws JSONException {
        long now = System.currentTimeMillis();
        // The marker is set only when it is absent (zero), so it keeps the time of the first clear
        // since the last sweep; each id still gets its own clear time.
        if (clearedIdsRegistry.optLong(EARLIEST_CLEAR_TIME_KEY) == 0) {
            clearedIdsRegistry.put(EARLIEST_CLEAR_TIME_KEY, now);
        }
        clearedIdsRegistry.put(id, now);
        saveClearedIdsRegistry(context);
    }

    /**
     * Only the job map is reset, in storage and in memory; the cleared-id map and the live set are
     * kept. Until getInstance runs again, the accessors return their not-loaded results.
     */
    public synchronized boolean clear(Context context) {
        Preferences.setString(context, REGISTRY_ENTRY_KEY, "{}");
        registry = null;
        return true;
    }
}
