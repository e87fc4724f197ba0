/*
 * Database access for the custom location table. Every getAll variant passes its rows through
 * fillRulesAndPlace, so callers receive each location with its rules and Place attached. add and
 * delete also write or remove the matching rule rows, each inside a transaction.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.Logger;
import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;
import com.ibm.mce.sdk.util.db.TableSelectionBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomLocationClassAccess extends DatabaseHelper.ClassAccess<CustomLocation> {
    public static final String TAG = "CustomLocationClassAccess";

    public static final String TABLE_NAME = "custom";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_RADIUS = "radius";
    public static final String COLUMN_DWELL_TIME = "dwell_time";
    public static final String COLUMN_PLACE_ID = "place_id";

    public CustomLocationClassAccess(DatabaseHelper databaseHelper, Database.TableTemplate classTemplate) {
        super(databaseHelper, classTemplate);
    }

    /**
     * Loads the full rule map once for the whole list. A location with no rules gets null from the
     * map, which getPlaceScore treats as scoring 0. A Place is fetched only when placeId is set.
     */
    private List<CustomLocation> fillRulesAndPlace(List<CustomLocation> customLocations) {
        CognitiveLocationDatabaseHelper databaseHelper = (CognitiveLocationDatabaseHelper) this.databaseHelper;
        CustomRuleClassAccess ruleAccess = databaseHelper.getCustomRuleAccess();
        PlaceClassAccess placeAccess = databaseHelper.getPlaceAccess();

        Map<String, List<CustomRule>> ruleMap = ruleAccess.getLocationIdToRuleMap();
        for (CustomLocation customLocation : customLocations) {
            List<CustomRule> rules = ruleMap.get(customLocation.getId());
            customLocation.setRules(rules);

            String placeId = customLocation.getPlaceId();
            if (placeId != null) {
                Place place = placeAccess.getPlaceById(placeId);
                customLocation.setPlace(place);
            }
        }

        return customLocations;
    }

    public List<CustomLocation> getActiveCustomLocations() {
        TableSelectionBuilder selectionBuilder = new TableSelectionBuilder();
        selectionBuilder.and(CustomLocationClassAccess.COLUMN_PLACE_ID, "!=", null);
        return getAll(selectionBuilder, null);
    }

    @Override
    public List<CustomLocation> getAll(String order) {
        List<CustomLocation> customLocations = super.getAll(order);
        customLocations = fillRulesAndPlace(customLocations);
        return customLocations;
    }

    @Override
    public List<CustomLocation> getAll(String whereClause, String[] whereArgs, String order) {
        List<CustomLocation> customLocations = super.getAll(whereClause, whereArgs, order);
        customLocations = fillRulesAndPlace(customLocations);
        return customLocations;
    }

    @Override
    public List<CustomLocation> getAll(TableSelectionBuilder selectionBuilder, String order) {
        List<CustomLocation> customLocations = super.getAll(selectionBuilder, order);
        customLocations = fillRulesAndPlace(customLocations);
        return customLocations;
    }

    /**
     * If two rows share an id, the later one in the list replaces the earlier one in the map.
     */
    public Map<String, CustomLocation> getIdToCustomLocationMap() {
        List<CustomLocation> customLocations = getAll(null);
        Map<String, CustomLocation> customLocationMap = new HashMap<>();
        for (CustomLocation customLocation : customLocations) {
            customLocationMap.put(customLocation.getId(), customLocation);
        }
        return customLocationMap;
    }

    @Override
    public void add(CustomLocation customLocation) {
        CognitiveLocationDatabaseHelper databaseHelper = (CognitiveLocationDatabaseHelper) this.databaseHelper;
        DatabaseHelper.ClassAccess ruleAccess = databaseHelper.getCustomRuleAccess();
        databaseHelper.beginTransaction();
        try {
            delete(customLocation);
            super.add(customLocation);

            List<CustomRule> rules = customLocation.getRules();
            for (CustomRule rule : rules) {
                ruleAccess.add(rule);
            }
            databaseHelper.setTransactionSuccessful();
        }
        finally {
            databaseHelper.endTransaction();
        }
    }

    @Override
    public int delete(CustomLocation instance) {
        CognitiveLocationDatabaseHelper databaseHelper = (CognitiveLocationDatabaseHelper) this.databaseHelper;
        DatabaseHelper.ClassAccess ruleAccess = databaseHelper.getCustomRuleAccess();
        this.databaseHelper.beginTransaction();
        try {
            int ret = super.delete(instance);

            if (ret >= 0) {
                TableSelectionBuilder ruleSelectionBuilder = new TableSelectionBuilder();
                ruleSelectionBuilder.and("locationId", "=", instance.getId());
                ruleAccess.delete(ruleSelectionBuilder);
                databaseHelper.setTransactionSuccessful();
            }
            else {
                Logger.d(TAG, "Failed to delete custom location " + instance);
            }
            return ret;
        }
        finally {
            databaseHelper.endTransaction();
        }
    }
}
