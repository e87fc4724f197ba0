/*
 * Reads and writes visit rows through the ClassAccess layer: the latest visit by arrival, writing
 * back only duration or departure fields, pruning by arrival time and measuring how far back the
 * stored data reaches.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;
import com.ibm.mce.sdk.util.db.TableSelectionBuilder;

import java.util.List;

public class VisitClassAccess extends DatabaseHelper.ClassAccess<Visit> {
    public static final String TABLE_NAME = "visit";
    public static final String COLUMN_PLACE_ID = "place_id";
    public static final String COLUMN_ARRIVAL_DATE = "arrival_date";
    public static final String COLUMN_DEPARTURE_DATE = "departure_date";
    public static final String COLUMN_HOURS = "hours";

    public VisitClassAccess(DatabaseHelper databaseHelper, Database.TableTemplate classTemplate) {
        super(databaseHelper, classTemplate);
    }

    /** The latest visit, or null. */
    public Visit getCurrentVisit() {
        // Sorts every visit by arrival, newest first; the first is returned whether or not it has
        // a departure.
        List<Visit> visits = getAll(COLUMN_ARRIVAL_DATE + " DESC");
        return visits.isEmpty() ? null : visits.get(0);
    }

    public int updateDurationInHours(Visit visit) {
        return update(visit, new String[]{COLUMN_HOURS});
    }

    public int updateDepartureDate(Visit visit) {
        // Writes departure and hours together, matching setDepartureDate, which changes both.
        return update(visit, new String[]{COLUMN_DEPARTURE_DATE, COLUMN_HOURS});
    }

    public int clearVisitsOlderThan(long duration) {
        TableSelectionBuilder builder = new TableSelectionBuilder();
        // Deletes visits that arrived before now minus duration.
        builder.and(COLUMN_ARRIVAL_DATE, "<", System.currentTimeMillis() - duration);
        return delete(builder);
    }

    /** How far back the stored visits go, in milliseconds; 0 without visits. */
    public long getDataAge() {
        // Asks the database for the smallest arrival_date, the earliest stored arrival.
        Number first = getNumericResult("MIN", COLUMN_ARRIVAL_DATE, (String) null, null);
        // Null or 0 gives 0; otherwise the result is now minus the earliest arrival, so an
        // earliest arrival three days ago gives about 259,200,000.
        return first == null || first.longValue() == 0 ? 0 : System.currentTimeMillis() - first.longValue();
    }
}
