/*
 * A rule-defined location that learns which stored place it stands for. getPlaceScore adds the
 * delta of each rule whose comparison against an operation result holds. updatePlaceScore keeps
 * the best positive score across places, and finishUpdate commits that best place to placeId only
 * when none is assigned yet. The coordinates it reports come from the attached Place.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.location.LocationApi;
import com.ibm.mce.sdk.util.db.Database;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Database.Table(name = CustomLocationClassAccess.TABLE_NAME)
public class CustomLocation implements LocationApi {
    public static final String CUSTOM_LOCATION_GEOFENCE_ID_PREFIX = "custom_";
    public static final String TAG = "CustomLocation";
    /**
     * Only id, radius, dwellTime and placeId carry column annotations; bestPlaceId, place, rules
     * and bestPlaceScore have none and are set in code.
     */
    @Database.Column(name = CustomLocationClassAccess.COLUMN_ID, id = true, primaryKey = true)
    public String id;
    @Database.Column(name = CustomLocationClassAccess.COLUMN_RADIUS)
    public int radius;
    @Database.Column(name = CustomLocationClassAccess.COLUMN_DWELL_TIME)
    public int dwellTime;
    @Database.Column(name = CustomLocationClassAccess.COLUMN_PLACE_ID)
    public String placeId;

    public String bestPlaceId;
    public Place place;

    public List<CustomRule> rules;
    public double bestPlaceScore;

    public CustomLocation() {
        this(null, 0, 0, null, new LinkedList<>());
    }

    public CustomLocation(String id, int radius, int dwellTime, Place place, List<CustomRule> rules) {
        this.id = id;
        this.radius = radius;
        this.dwellTime = dwellTime;
        this.rules = rules;
        this.place = place;
        this.placeId = null;
        this.bestPlaceId = null;
        // Starting at -1 lets any positive score win; updatePlaceScore also demands a score above
        // 0.
        this.bestPlaceScore = -1;
    }

    public List<CustomRule> getRules() {
        return rules;
    }

    public void setRules(List<CustomRule> rules) {
        this.rules = rules;
    }

    /**
     * Example: rules dailyProportion ">" 0.5 with delta 2 and hourlyProportion ">=" 0.3 with delta
     * 1, against results of 0.6 and 0.2, give 2. Rules with no matching result name or an unknown
     * operator add nothing, and null rules give 0.
     */
    public double getPlaceScore(Map<String, Double> operationsResults) {
        double score = 0;
        if (rules != null) {
            for (CustomRule rule : rules) {
                Double value = operationsResults.get(rule.getName());
                if (value != null) {
                    double threshold = rule.getThreshold();
                    if (rule.getOperation().equals("<")) {
                        score += (value < threshold ? rule.getDelta() : 0);
                    }
                    else if (rule.getOperation().equals("<=")) {
                        score += (value <= threshold ? rule.getDelta() : 0);
                    }
                    else if (rule.getOperation().equals(">")) {
                        score += (value > threshold ? rule.getDelta() : 0);
                    }
                    else if (rule.getOperation().equals(">=")) {
                        score += (value >= threshold ? rule.getDelta() : 0);
                    }
                    else if (rule.getOperation().equals("=")) {
                        score += (value == threshold ? rule.getDelta() : 0);
                    }
                    else if (rule.getOperation().equals("!=")) {
                        score += (value != threshold ? rule.getDelta() : 0);
                    }
                }
            }
        }
        return score;
    }

    public void updatePlaceScore(String placeId, Map<String, Double> operationsResults) {
        double placeScore = getPlaceScore(operationsResults);
        // Ties keep the earlier place, because the comparison is strict.
        if (placeScore > 0 && placeScore > bestPlaceScore) {
            this.bestPlaceId = placeId;
            this.bestPlaceScore = placeScore;
        }
    }

    /**
     * Returns true only when placeId was null and a best place was found, copying it over. Once
     * placeId is set it is never changed here, even if another place now scores higher.
     */
    public boolean finishUpdate() {
        if (placeId != null && placeId.equals(bestPlaceId)) {
            return false;
        }
        if (placeId == null && bestPlaceId != null) {
            placeId = bestPlaceId;
            return true;
        }
        return false;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public int getDwellTime() {
        return dwellTime;
    }

    @Override
    public String getId() {
        return id;
    }

    // Float.MAX_VALUE when no place is assigned
    @Override
    public float getLatitude() {
        return (place != null ? place.getCenterLatitude() : Float.MAX_VALUE);
    }

    // Float.MAX_VALUE when no place is assigned
    @Override
    public float getLongitude() {
        return (place != null ? place.getCenterLongitude() : Float.MAX_VALUE);
    }

    @Override
    public int getRadius() {
        return radius;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return this.place;
    }

    @Override
    public String toString() {
        return "CustomLocation{" +
                "id='" + id + '\'' +
                ", radius=" + radius +
                ", dwellTime=" + dwellTime +
                ", placeId='" + placeId + '\'' +
                ", bestPlaceId='" + bestPlaceId + '\'' +
                ", bestPlaceScore=" + bestPlaceScore +
                ", rules = " + rules +
                '}';
    }
}
