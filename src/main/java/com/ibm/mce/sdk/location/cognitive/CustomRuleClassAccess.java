/*
 * Reads custom_rule rows through the shared ClassAccess layer and groups them by the location each
 * rule belongs to.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomRuleClassAccess extends DatabaseHelper.ClassAccess<CustomRule> {
    public static final String COLUMN_LOCATION_ID = "locationId";

    public CustomRuleClassAccess(DatabaseHelper databaseHelper, Database.TableTemplate classTemplate) {
        super(databaseHelper, classTemplate);
    }

    /**
     * Passes null to getAll and buckets the returned rules by location id, keeping their order
     * within each list; a location with no returned rule gets no key, so map.get gives null for it
     * rather than an empty list.
     */
    public Map<String, List<CustomRule>> getLocationIdToRuleMap() {
        Map<String, List<CustomRule>> map = new HashMap<>();
        for (CustomRule rule : getAll(null)) {
            List<CustomRule> rules = map.get(rule.getLocationId());
            if (rules == null) {
                rules = new LinkedList<>();
                map.put(rule.getLocationId(), rules);
            }
            rules.add(rule);
        }
        return map;
    }
}
