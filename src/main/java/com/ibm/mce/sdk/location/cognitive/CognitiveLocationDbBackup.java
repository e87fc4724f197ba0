/*
 * Saves the place, visit and daily-visit tables to a file as one JSON object holding three arrays,
 * keyed by PLACES, VISITS and DAILY_VISITS, and reads such a file back. The nested templates
 * convert single records, and JsonUtil.ListTemplate applies them to whole lists. Restore expects
 * exactly the layout that backup writes. IOException and JSONException are logged under TAG and
 * not rethrown, so callers get no signal that a backup or restore failed.
 */
package com.ibm.mce.sdk.location.cognitive;

import android.content.Context;
import android.util.Log;

import com.ibm.mce.sdk.util.json.JsonTemplate;
import com.ibm.mce.sdk.util.json.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Utility class that backs up and restores the cognitive location database to and from
 * an external file.</p>
 */
public class CognitiveLocationDbBackup {
  public static final String TAG = "CognitiveBackup";
  public static final String PLACES = "places";
  public static final String VISITS = "visits";
  public static final String DAILY_VISITS = "dailyVisits";

  /**
   * Reads every row of each table through getAll(null) and writes the whole document at the end in
   * a single println.
   */
  public static void backupDatabase (Context context, File output) {
    CognitiveLocationDatabaseHelper helper =
      CognitiveLocationDatabaseHelper.getInstance(context);
    try {
      JSONObject json = new JSONObject();
      // FileWriter truncates the output when it opens, before any table is read. If serialization
      // later fails, the file is left empty or partial.
      PrintWriter writer = new PrintWriter(new FileWriter(output));

      // write places
      List<Place> places = helper.getPlaceAccess().getAll(null);
      json.put(PLACES, new JsonUtil.ListTemplate<Place>().toJsonArray(places, new PlaceJsonTemplate()));

      // write visits
      List<Visit> visits = helper.getVisitAccess().getAll(null);
      json.put(VISITS, new JsonUtil.ListTemplate<Visit>().toJsonArray(visits, new VisitJsonTemplate()));

      // write daily visits
      List<DailyVisit> dailyVisits = helper.getDailyVisitAccess().getAll(null);
      json.put(DAILY_VISITS, new JsonUtil.ListTemplate<DailyVisit>().toJsonArray(dailyVisits,
        new DailyVisitJsonTemplate()));

      // The entire JSON object goes on one line, which restoreDatabase joins back together.
      writer.println(json.toString());
      writer.flush();
      writer.close();
    } catch (IOException e) {
      Log.e(TAG, "Failed to backup db", e);
    } catch (JSONException e) {
      Log.e(TAG, "Failed to backup db", e);
    }
  }

  /**
   * Reads the whole file into a string, then adds places, visits and daily visits in that order.
   * Nothing here clears the tables first, so restored rows are added to whatever is already
   * stored.
   */
  public static void restoreDatabase (Context context, File input) {
    CognitiveLocationDatabaseHelper helper =
      CognitiveLocationDatabaseHelper.getInstance(context);
    try {
      StringBuilder jsonString = new StringBuilder();
      BufferedReader reader = new BufferedReader(new FileReader(input));
      // Lines are collected while the reader reports input ready, and each is re-joined with a
      // newline; trim() later drops the trailing one.
      while (reader.ready()) {
        String line = reader.readLine();
        if (line != null) {
          jsonString.append(line);
          jsonString.append("\n");
        }
      }
      reader.close();

      JSONObject json = new JSONObject(jsonString.toString().trim());

      // read places
      PlaceClassAccess places = helper.getPlaceAccess();
      // getJSONArray throws JSONException if a key is missing. For example, a file without
      // "visits" adds its places and then stops, because the tables are processed one after
      // another.
      for (Place place : new JsonUtil.ListTemplate<Place>().fromJSONArray(
        json.getJSONArray(PLACES), new PlaceJsonTemplate())) {
        places.add(place);
      }
      // read visits
      VisitClassAccess visits = helper.getVisitAccess();
      for (Visit visit : new JsonUtil.ListTemplate<Visit>().fromJSONArray(
        json.getJSONArray(VISITS), new VisitJsonTemplate())) {
        visits.add(visit);
      }
      // read daily visits
      DailyVisitClassAccess dailyVisits = helper.getDailyVisitAccess();
      for (DailyVisit visit : new JsonUtil.ListTemplate<DailyVisit>().fromJSONArray(
        json.getJSONArray(DAILY_VISITS), new DailyVisitJsonTemplate())) {
        dailyVisits.add(visit);
      }
    } catch (IOException e) {
      Log.e(TAG, "Failed to restore db", e);
    } catch (JSONException e) {
      Log.e(TAG, "Failed to restore db", e);
    }
  }

  /**
   * Stores coordinates as strings via String.valueOf and parses them back with Float.parseFloat,
   * so 40.5f round-trips as "40.5". lastUpdated is stored as epoch milliseconds.
   */
  public static class PlaceJsonTemplate implements JsonTemplate<Place> {
    public static final String ID = "id";
    public static final String CENTER_LAT = "centerLat";
    public static final String CENTER_LNG = "centerLng";
    public static final String MIN_LAT = "minLat";
    public static final String MIN_LNG = "minLng";
    public static final String MAX_LAT = "maxLat";
    public static final String MAX_LNG = "maxLng";
    public static final String LAST_UPDATED = "lastUpdated";

    @Override
    public Place fromJSON (JSONObject json) throws JSONException {
      String id = json.getString(ID);
      float centerLatitude = Float.parseFloat(json.getString(CENTER_LAT));
      float centerLongitude = Float.parseFloat(json.getString(CENTER_LNG));
      float minLatitude = Float.parseFloat(json.getString(MIN_LAT));
      float minLongitude = Float.parseFloat(json.getString(MIN_LNG));
      float maxLatitude = Float.parseFloat(json.getString(MAX_LAT));
      float maxLongitude = Float.parseFloat(json.getString(MAX_LNG));
      Date lastUpdated = new Date(json.getLong(LAST_UPDATED));
      return new Place(id, centerLatitude, centerLongitude, minLatitude, minLongitude,
        maxLatitude, maxLongitude, lastUpdated);
    }

    @Override
    public JSONObject toJSON (Place object) throws JSONException {
      JSONObject json = new JSONObject();
      json.put(ID, object.getId());
      json.put(CENTER_LAT, String.valueOf(object.getCenterLatitude()));
      json.put(CENTER_LNG, String.valueOf(object.getCenterLongitude()));
      json.put(MIN_LAT, String.valueOf(object.getMinLatitude()));
      json.put(MIN_LNG, String.valueOf(object.getMinLongitude()));
      json.put(MAX_LAT, String.valueOf(object.getMaxLatitude()));
      json.put(MAX_LNG, String.valueOf(object.getMaxLongitude()));
      json.put(LAST_UPDATED, object.getLastUpdated().getTime());
      return json;
    }
  }

  /**
   * Writes either a departure date or a duration, never both, and the reader uses whichever key is
   * present.
   */
  public static class VisitJsonTemplate implements JsonTemplate<Visit> {
    public static final String PLACE_ID = "placeId";
    public static final String ARRIVAL_DATE = "arrivalDate";
    public static final String DEPARTURE_DATE = "departureDate";
    public static final String DURATION = "duration";

    @Override
    public Visit fromJSON (JSONObject json) throws JSONException {
      String placeId = json.getString(PLACE_ID);
      Date arrivalDate = new Date(json.getLong(ARRIVAL_DATE));
      // Whether the departureDate key is present decides the branch. If it is absent and duration
      // is also missing, getString(DURATION) throws and the restore stops.
      Date departureDate = json.has(DEPARTURE_DATE) ?
        new Date(json.getLong(DEPARTURE_DATE)) : null;
      Visit visit = new Visit(placeId, arrivalDate);
      if (departureDate != null) {
        visit.setDepartureDate(departureDate);
      } else {
        visit.setDurationInHours(Float.parseFloat(json.getString(DURATION)));
      }
      return visit;
    }

    @Override
    public JSONObject toJSON (Visit object) throws JSONException {
      JSONObject json = new JSONObject();
      json.put(PLACE_ID, object.getPlaceId());
      json.put(ARRIVAL_DATE, object.getArrivalDate().getTime());
      // A visit with no departure date keeps only its duration in hours, as a string.
      if (object.getDepartureDate() != null) {
        json.put(DEPARTURE_DATE, object.getDepartureDate().getTime());
      } else {
        json.put(DURATION, String.valueOf(object.getDurationInHours()));
      }
      return json;
    }
  }

  /**
   * Always writes all three fields: place id, start time in epoch milliseconds, and duration in
   * hours as a string.
   */
  public static class DailyVisitJsonTemplate implements JsonTemplate<DailyVisit> {
    public static final String PLACE_ID = "placeId";
    public static final String VISIT_START_TIME = "visitStartTime";
    public static final String DURATION = "duration";

    @Override
    public DailyVisit fromJSON (JSONObject json) throws JSONException {
      String placeId = json.getString(PLACE_ID);
      Date visitStartTime = new Date(json.getLong(VISIT_START_TIME));
      DailyVisit visit = new DailyVisit(placeId, visitStartTime);
      // The duration is set after construction, because the constructor takes only the place id
      // and the start time.
      visit.setDurationInHours(Float.parseFloat(json.getString(DURATION)));
      return visit;
    }

    @Override
    public JSONObject toJSON (DailyVisit object) throws JSONException {
      JSONObject json = new JSONObject();
      json.put(PLACE_ID, object.getPlaceId());
      json.put(VISIT_START_TIME, object.getVisitStartTime().getTime());
      json.put(DURATION, String.valueOf(object.getDurationInHours()));
      return json;
    }
  }
}
