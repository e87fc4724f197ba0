/*
 * Collects operation values in a nested map, place id to operation name to value, creating each
 * place's inner map on its first report.
 */
package com.ibm.mce.sdk.location.cognitive;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The operations' results by place: place id to (operation name to value).
 */
public class PlaceOperationsResult {
    public final Map<String, Map<String, Double>> results = new HashMap<>();

    public void reportOperationResult(String placeId, String operationName, double value) {
        Map<String, Double> placeResults = results.get(placeId);
        if (placeResults == null) {
            placeResults = new HashMap<>();
            results.put(placeId, placeResults);
        }
        // A second report for the same place and operation replaces the earlier value.
        placeResults.put(operationName, value);
    }

    public Set<String> getPlaceIds() {
        // Returns the map's own key set, so it reflects later reports and removing from it removes
        // places.
        return results.keySet();
    }

    public Map<String, Double> getPlaceOperationsResults(String placeId) {
        // Null for a place with no reported values.
        return results.get(placeId);
    }
}
