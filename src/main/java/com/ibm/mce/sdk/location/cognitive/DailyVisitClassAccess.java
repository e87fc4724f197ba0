/*
 * Reads and writes daily_visit rows through the ClassAccess layer, with queries for a place's
 * latest day record, for writing back only its duration and for pruning old rows by start time.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;
import com.ibm.mce.sdk.util.db.TableSelectionBuilder;

import java.util.List;

public class DailyVisitClassAccess extends DatabaseHelper.ClassAccess<DailyVisit> {
    public static final String TABLE_NAME = "daily_visit";
    public static final String COLUMN_PLACE_ID = "place_id";
    public static final String COLUMN_VISIT_DATE = "visit_date";
    public static final String COLUMN_VISIT_START_TIME = "visit_start_time";
    public static final String COLUMN_HOURS = "hours";

    public DailyVisitClassAccess(DatabaseHelper databaseHelper, Database.TableTemplate classTemplate) {
        super(databaseHelper, classTemplate);
    }

    /**
     * Selects the place's rows sorted by start time, newest first, and returns the first, or null
     * when the place has none.
     */
    public DailyVisit getLastDailyVisit(String placeId) {
        TableSelectionBuilder builder = new TableSelectionBuilder();
        builder.and(COLUMN_PLACE_ID, "=", placeId);
        List<DailyVisit> visits = getAll(builder, COLUMN_VISIT_START_TIME + " DESC");
        return visits.isEmpty() ? null : visits.get(0);
    }

    public int updateDailyVisitDuration(DailyVisit dailyVisit) {
        // Writes only the hours column, leaving the other stored fields of the row as they are;
        // returns the count given by update.
        return update(dailyVisit, new String[]{COLUMN_HOURS});
    }

    public int clearVisitsOlderThan(long duration) {
        TableSelectionBuilder builder = new TableSelectionBuilder();
        // The cutoff is now minus duration; with one day in milliseconds, rows that started more
        // than 24 hours ago are deleted.
        builder.and(COLUMN_VISIT_START_TIME, "<", System.currentTimeMillis() - duration);
        return delete(builder);
    }
}
