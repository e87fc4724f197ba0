/*
 * Records where the device spends its time and, from that history, assigns learned places to
 * rule-based custom locations. reportDeviceLocation is the entry point. It returns early when no
 * custom locations exist, seeds the operation table, and snaps the reported location to a stored
 * place through getPlace. Then, in one transaction, it either extends the current visit and its
 * per-day records or closes them and opens new ones at the new place. Once the visit data is older
 * than MIN_DATA_AGE, processCognitiveLocationData runs every stored operation through
 * performOperations, scores each place against each custom location's rules, and returns the
 * locations whose place was newly assigned.
 */
package com.ibm.mce.sdk.location.cognitive;

import android.content.Context;
import android.location.Location;

import com.ibm.mce.sdk.location.LocationUtil;
import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The annotation lists the row classes kept in this database; OperationResult is named as the row
 * type that performOperations reads back through getOperationResultAccess.
 */
@Database(name = "cognitive_location.sqlite", resultRows = OperationResult.class, tables = {
        Place.class,
        Visit.class,
        DailyVisit.class,
        Operation.class,
        CustomRule.class,
        CustomLocation.class
})
public class CognitiveLocationManager {
    public static final String TAG = "CognitiveLocationManager";

    // Passed as the radius to LocationUtil.getLocationBounds whenever a new place is created, so
    // it sets the size of every new place's bounding box.
    public static final int PLACE_RADIUS = 1000;
    // 24h in milliseconds
    public static final long MIN_DATA_AGE = 24 * 60 * 60 * 1000L;

    // Maps a raw location to a stored place. With no relevant places, a new place is built around
    // the coordinates and stored. With one, that place is used. With several, the place whose
    // center is nearest wins. A matched existing place gets its last-updated time refreshed and
    // persisted; a new place already carries currentTime from its constructor.
    public static Place getPlace(Location location, PlaceClassAccess placeAccess, Date currentTime) {
        Place place = null;
        List<Place> closePlaces = placeAccess.getRelevantPlaces((float) location.getLatitude(), (float) location.getLongitude());
        if (closePlaces == null || closePlaces.isEmpty()) {
            // The id is the full-precision double coordinates joined by a comma, so latitude 52.5
            // and longitude 13.4 give "52.5,13.4".
            String placeId = location.getLatitude() + "," + location.getLongitude();
            LocationUtil.LocationBounds bounds = LocationUtil.getLocationBounds((float) location.getLatitude(), (float) location.getLongitude(), PLACE_RADIUS);
            place = new Place(placeId, (float) location.getLatitude(), (float) location.getLongitude(), bounds.getMinLatitude(), bounds.getMinLongitude(), bounds.getMaxLatitude(), bounds.getMaxLongitude(), currentTime);
            placeAccess.add(place);
            Logger.d(TAG, "Added new place: " + place + " from location " + location);
        }
        else {
            if (closePlaces.size() == 1) {
                place = closePlaces.get(0);
            }
            else {
                // A single Location object is reused only to measure the distance from each
                // candidate center. A strict less-than means that on equal distances the first
                // place in the list is kept.
                Location placeLocation = new Location("");
                float minDistance = Float.MAX_VALUE;
                for (Place testPlace : closePlaces) {
                    placeLocation.setLatitude(testPlace.getCenterLatitude());
                    placeLocation.setLongitude(testPlace.getCenterLongitude());
                    float distance = placeLocation.distanceTo(location);
                    if (distance < minDistance) {
                        minDistance = distance;
                        place = testPlace;
                    }
                }
            }

            place.setLastUpdated(currentTime);
            placeAccess.updateLastUpdatedTime(place);

            Logger.d(TAG, "Updated closest place: " + place + " from location " + location);
        }
        return place;
    }

    public static Visit getLastVisit(VisitClassAccess visitAccess) {
        return visitAccess.getCurrentVisit();
    }

    public static DailyVisit getLastDailyVisit(String placeId, DailyVisitClassAccess dailyVisitAccess) {
        return dailyVisitAccess.getLastDailyVisit(placeId);
    }

    // Seeds the operation table only when it is empty, so repeated calls add nothing. Each
    // operation pairs a query that yields place_id and value rows with an optional divisor query.
    // A backup is restored only on this empty-table path, which is the state of a freshly created
    // database.
    public static void initOperations(Context context) {
        DatabaseHelper.ClassAccess operationAccess = CognitiveLocationDatabaseHelper.getInstance(context).getOperationAccess();
        List<Operation> operations = operationAccess.getAll(null);
        if (operations.isEmpty()) {
            // dailyProportion is the number of distinct days a place was visited over all distinct
            // visit days; 3 days at a place out of 5 recorded days gives 0.6.
            String dayProportionDivisor = "SELECT COUNT(DISTINCT visit_date) FROM daily_visit";
            String dayProportion = "SELECT place_id, COUNT(DISTINCT visit_date) AS value FROM daily_visit GROUP BY place_id";
            operationAccess.add(new Operation("dailyProportion", dayProportion, dayProportionDivisor));

            // hourlyProportion is a place's share of all recorded hours; 40 of 100 hours gives
            // 0.4.
            String hourProportionDivisor = "SELECT SUM(hours) FROM daily_visit";
            String hourProportion = "SELECT place_id, SUM(hours) AS value FROM daily_visit GROUP BY place_id";
            operationAccess.add(new Operation("hourlyProportion", hourProportion, hourProportionDivisor));

            // consecutiveHours takes the longest visit per arrival date and place, then averages
            // those per place. Its null divisor makes performOperations divide by 1.
            String consecutiveHours = "SELECT place_id, AVG(max_hours) AS value FROM (SELECT MAX(hours) AS max_hours, place_id FROM visit GROUP BY arrival_date, place_id) AS tbl GROUP BY place_id";
            operationAccess.add(new Operation("consecutiveHours", consecutiveHours, null));

            File backupFile = getDbBackupFile(context);
            if (backupFile.exists()) {
                CognitiveLocationDbBackup.restoreDatabase(context, backupFile);
            }
        }
    }

    // Runs every stored operation. The divisor defaults to 1 and is replaced by the divisor
    // query's numeric result when one exists. Each result row is then reported as value divided by
    // divisor, keyed by place id and operation name.
    public static PlaceOperationsResult performOperations(CognitiveLocationDatabaseHelper databaseHelper) {
        PlaceOperationsResult results = new PlaceOperationsResult();
        DatabaseHelper.ClassAccess operationAccess = databaseHelper.getOperationAccess();
        DatabaseHelper.ResultAccess operationResultAccess = databaseHelper.getOperationResultAccess();
        List<Operation> operations = operationAccess.getAll(null);
        for (Operation operation : operations) {
            Number divisorValue = 1;
            if (operation.getDivisorSql() != null) {
                divisorValue = databaseHelper.getNumericResult(operation.getDivisorSql(), null);
            }

            Logger.d(TAG, "divisor value for " + operation.getName() + " is " + divisorValue);

            // A divisor of zero, such as COUNT over an empty daily_visit table, skips the whole
            // operation instead of dividing by zero.
            if (divisorValue.doubleValue() > 0) {
                List<OperationResult> mapReduceResult = operationResultAccess.getResults(operation.getMapReduceSql(), null);
                for (OperationResult result : mapReduceResult) {
                    Logger.d(TAG, "Operation result: " + result);
                    results.reportOperationResult(result.getPlaceId(), operation.getName(), result.getValue().doubleValue() / divisorValue.doubleValue());
                }
            }
        }
        return results;
    }

    // Offers every scored place to every custom location. Only locations whose finishUpdate
    // reports a change are persisted, given their Place object and returned; the others are just
    // logged.
    public static List<CustomLocation> processCognitiveLocationData(CognitiveLocationDatabaseHelper databaseHelper) {
        PlaceClassAccess placeAccess = databaseHelper.getPlaceAccess();
        PlaceOperationsResult placeOperationsResult = performOperations(databaseHelper);

        CustomLocationClassAccess customLocationAccess = databaseHelper.getCustomLocationAccess();

        List<CustomLocation> customLocations = customLocationAccess.getAll(null);
        List<CustomLocation> updatedCustomLocations = new LinkedList<>();

        for (CustomLocation customLocation : customLocations) {
            // updatePlaceScore keeps only the best positive score, so after this loop bestPlaceId
            // holds the highest-scoring place, or stays null if no place scored above 0.
            for (String placeId : placeOperationsResult.getPlaceIds()) {
                customLocation.updatePlaceScore(placeId, placeOperationsResult.getPlaceOperationsResults(placeId));
            }

            boolean updated = customLocation.finishUpdate();

            if (updated) {
                customLocationAccess.update(customLocation);
                Place customPlace = placeAccess.getPlaceById(customLocation.getPlaceId());
                customLocation.setPlace(customPlace);
                updatedCustomLocations.add(customLocation);

                Logger.d(TAG, "Updated custom location: " + customLocation + " to place: " + customPlace);
            }
            else {
                Place customPlace = placeAccess.getPlaceById(customLocation.getPlaceId());
                Logger.d(TAG, "Keeping custom location: " + customLocation + " to place: " + customPlace);
            }
        }

        return updatedCustomLocations;
    }

    // With no custom locations the method stores nothing and returns the empty list it loaded.
    // Otherwise it records the visit and, once the data is old enough, returns the custom
    // locations newly bound to a place. It also returns an empty list when the transaction throws
    // or the data is too young.
    public static List<CustomLocation> reportDeviceLocation(Context context, Location location) {
        CognitiveLocationDatabaseHelper databaseHelper = CognitiveLocationDatabaseHelper.getInstance(context);
        CustomLocationClassAccess customLocationAccess = databaseHelper.getCustomLocationAccess();
        List<CustomLocation> customLocations = customLocationAccess.getAll(null);

        if (customLocations.isEmpty()) {
            Logger.d(TAG, "No custom locations found - skipping visit data analysis");
            return customLocations;
        }
        Date now = new Date();
        Logger.d(TAG, "Found custom locations - analyzing visit data " + Iso8601.toPrintableString(now) + " (" + now.getTime() + ")" );
        // Operations must exist before processCognitiveLocationData runs them at the end of this
        // call.
        initOperations(context);
        VisitClassAccess visitAccess = databaseHelper.getVisitAccess();
        databaseHelper.clearOldData();
        PlaceClassAccess placeAccess = databaseHelper.getPlaceAccess();
        // Everything up to setTransactionSuccessful belongs to one transaction. Any Throwable
        // inside it is logged and turned into an empty result without reaching
        // setTransactionSuccessful.
        databaseHelper.beginTransaction();
        try {
            DailyVisitClassAccess dailyVisitAccess = databaseHelper.getDailyVisitAccess();

            // The daily date of now; its millisecond value is compared with a DailyVisit's visit
            // date to tell whether the last daily record belongs to today.
            Date nowDate = DailyVisit.getDailyDate(now);

            // Read before getPlace, because getPlace refreshes the last-updated time of the
            // matched place and could then make it appear as the last place.
            Place lastPlace = placeAccess.getLastUpdatedPlace();
            Place place = getPlace(location, placeAccess, now);
            Visit lastVisit = getLastVisit(visitAccess);

            Logger.d(TAG, "Location update status - last place: " + lastPlace + ",\ncurrent place: " + place + ",\nlast visit: " + lastVisit);

            DailyVisit lastDailyVisit;
            // Staying at the same place: the open visit and its daily record are extended rather
            // than replaced. This path dereferences lastVisit and lastDailyVisit without null
            // checks.
            if (place.equals(lastPlace)) {
                lastDailyVisit = getLastDailyVisit(place.getId(), dailyVisitAccess);

                //update visit duration
                lastVisit.updateDuration(now.getTime());
                visitAccess.updateDurationInHours(lastVisit);

                // check if the last daily visit corresponds to today
                if (lastDailyVisit.getVisitDate().getTime() == nowDate.getTime()) {
                    // if yes, just update the visit duration
                    lastDailyVisit.updateDuration(now.getTime());
                    // A negative duration is only logged; the record is still saved.
                    if (lastDailyVisit.getDurationInHours() < 0) {
                        Logger.d(TAG, "DVDH_NEG: same place, same daily date");
                    }
                    dailyVisitAccess.updateDailyVisitDuration(lastDailyVisit);
                }
                else {
                    // check if there are daily visits between the last daily visit and today's date and create them if needed
                    DailyVisit.DailyDateIterator iterator = new DailyVisit.DailyDateIterator(lastDailyVisit.getVisitDate(), nowDate);
                    // For each date the iterator yields between the last daily visit and today,
                    // the current record is closed at that date and a fresh record for the same
                    // place is started there. This splits a multi-day stay into per-day rows.
                    while (iterator.hasNext()) {
                        Date date = iterator.next();
                        // update the duration up to the start of the day
                        lastDailyVisit.updateDuration(date.getTime());
                        dailyVisitAccess.updateDailyVisitDuration(lastDailyVisit);
                        Logger.d(TAG, "DDFill: " + Iso8601.toString(lastDailyVisit.getVisitStartTime()) + " to " + Iso8601.toString(date));
                        if (lastDailyVisit.getDurationInHours() < 0) {
                            Logger.d(TAG, "DVDH_NEG: same place, new daily date, last day visit");
                        }

                        lastDailyVisit = new DailyVisit(place.getId(), date);
                        dailyVisitAccess.add(lastDailyVisit);
                    }

                    //make sure the date is that of the current visit, not a random day between the last and now
                    lastDailyVisit.updateDuration(now.getTime());
                    Logger.d(TAG, "DDFill: " + Iso8601.toString(lastDailyVisit.getVisitStartTime()) + " to " + Iso8601.toString(now));
                    if (lastDailyVisit.getDurationInHours() < 0) {
                        Logger.d(TAG, "DVDH_NEG: same place, new daily date, new day visit");
                    }
                    dailyVisitAccess.updateDailyVisitDuration(lastDailyVisit);
                }
            }
            else {
                // A null lastPlace means no place was updated before, so there is no visit or
                // daily record to close.
                if (lastPlace != null) {
                    // Leaving the previous place ends its visit at now before the new visit is
                    // opened.
                    lastVisit.setDepartureDate(now);
                    visitAccess.updateDepartureDate(lastVisit);

                    lastDailyVisit = getLastDailyVisit(lastPlace.getId(), dailyVisitAccess);
                    // check if the last daily visit corresponds to today
                    if (lastDailyVisit.getVisitDate().getTime() == nowDate.getTime()) {
                        // if yes, just update the visit duration
                        lastDailyVisit.updateDuration(now.getTime());

                        if (lastDailyVisit.getDurationInHours() < 0) {
                            Logger.d(TAG, "DVDH_NEG: new place, last place day visit");
                        }
                        dailyVisitAccess.update(lastDailyVisit);
                    }
                    else {
                        // check if there are daily visits between the last daily visit and today's date and create them if needed
                        DailyVisit.DailyDateIterator iterator = new DailyVisit.DailyDateIterator(lastDailyVisit.getVisitDate(), nowDate);
                        while (iterator.hasNext()) {
                            Date date = iterator.next();
                            // update the duration up to the start of the day
                            lastDailyVisit.updateDuration(date.getTime());
                            dailyVisitAccess.updateDailyVisitDuration(lastDailyVisit);
                            Logger.d(TAG, "DDFill: " + Iso8601.toString(lastDailyVisit.getVisitStartTime()) + " to " + Iso8601.toString(date));
                            if (lastDailyVisit.getDurationInHours() < 0) {
                                Logger.d(TAG, "DVDH_NEG: last place, new daily date, last day visit");
                            }

                            // Gap-day records go to lastPlace, since the device is counted as
                            // staying there until now.
                            lastDailyVisit = new DailyVisit(lastPlace.getId(), date);
                            dailyVisitAccess.add(lastDailyVisit);
                        }

                        //make sure the date is that of the current visit, not a random day between the last and now
                        lastDailyVisit.updateDuration(now.getTime());
                        Logger.d(TAG, "DDFill: " + Iso8601.toString(lastDailyVisit.getVisitStartTime()) + " to " + Iso8601.toString(now));
                        if (lastDailyVisit.getDurationInHours() < 0) {
                            Logger.d(TAG, "DVDH_NEG: last place, new daily date, new day visit");
                        }
                        dailyVisitAccess.updateDailyVisitDuration(lastDailyVisit);
                    }
                }
                // A new visit and a new daily record for the new place both start at now.
                lastVisit = new Visit(place.getId(), now);
                visitAccess.add(lastVisit);

                lastDailyVisit = new DailyVisit(place.getId(), now);
                dailyVisitAccess.add(lastDailyVisit);
            }
            databaseHelper.setTransactionSuccessful();
        }
        catch (Throwable t) {
            Logger.e(TAG, "Location report failed", t);
            return new LinkedList<>();
        }
        finally {
            databaseHelper.endTransaction();
        }

        // Analysis runs only when getDataAge exceeds MIN_DATA_AGE.
        long dataAge = visitAccess.getDataAge();
        if (dataAge > MIN_DATA_AGE) {
            Logger.d(TAG, "Data age is ok " + dataAge);
            return processCognitiveLocationData(databaseHelper);
        }
        else {
            Logger.d(TAG, "Data age is to small for analysis " + dataAge);
            return new LinkedList<>();
        }
    }

    // The backup lives in the app cache directory. initOperations restores from this path and
    // backupDb writes to it.
    public static File getDbBackupFile(Context context) {
        return new File(context.getCacheDir(), "cognitive_db_bck.txt");
    }

    public static void backupDb(Context context) {
        File backupFile = getDbBackupFile(context);
        CognitiveLocationDbBackup.backupDatabase(context, backupFile);
    }

    // Active means the stored place_id is set, and these come back with their rules and Place
    // attached by CustomLocationClassAccess.
    public static List<CustomLocation> getActiveCustomLocations(Context context) {
        CognitiveLocationDatabaseHelper databaseHelper = CognitiveLocationDatabaseHelper.getInstance(context);
        return databaseHelper.getCustomLocationAccess().getActiveCustomLocations();
    }
}
