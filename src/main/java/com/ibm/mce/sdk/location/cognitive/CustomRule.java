/*
 * Holds one scoring rule of a custom location as a row of the custom_rule table, mapped field by
 * field through the Database column annotations. The no-argument constructor lets the database
 * layer build instances from rows, while the other constructor makes a new rule with a fresh
 * random id and the given values.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;

import java.util.UUID;

/**
 * A rule of a custom location: when the named operation's value compares to the threshold as
 * the operation says, delta is added to the place's score.
 */
@Database.Table(name = "custom_rule")
public class CustomRule {
    @Database.Column(name = "_id", id = true, primaryKey = true)
    public String id;
    /**
     * Ties the rule to its location; CustomRuleClassAccess groups the rules it reads by this
     * value.
     */
    @Database.Column(name = CustomRuleClassAccess.COLUMN_LOCATION_ID)
    public String locationId;
    @Database.Column(name = "name")
    public String name;
    @Database.Column(name = "threshold")
    public double threshold;
    @Database.Column(name = "operation")
    public String operation;
    @Database.Column(name = "delta")
    public double delta;

    public CustomRule() {
    }

    public CustomRule(String locationId, String name, double threshold, String operation, double delta) {
        // A random UUID, so two rules with identical fields still get distinct primary keys.
        this.id = UUID.randomUUID().toString();
        this.locationId = locationId;
        this.name = name;
        this.threshold = threshold;
        this.operation = operation;
        this.delta = delta;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public double getThreshold() {
        return threshold;
    }

    public String getOperation() {
        return operation;
    }

    public double getDelta() {
        return delta;
    }
}
