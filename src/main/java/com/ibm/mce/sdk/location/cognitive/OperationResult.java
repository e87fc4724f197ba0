/*
 * Maps one row of an operation's query onto an object, taking the place_id column and a value
 * column read with the float column type. The nested Access class performs these reads through
 * ResultAccess.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;

/**
 * A row of an operation's query: a place and its value.
 */
public class OperationResult {
    @Database.Column(name = "place_id")
    public String placeId;
    /**
     * Declared as Number because the row value is filled by the database layer; callers choose the
     * primitive they convert it to.
     */
    @Database.Column(name = "value", type = DatabaseHelper.COLUMN_TYPE_FLOAT)
    public Number value;

    public String getPlaceId() {
        return placeId;
    }

    public Number getValue() {
        return value;
    }

    @Override
    public String toString() {
        return placeId + "=" + value;
    }

    public static class Access extends DatabaseHelper.ResultAccess<OperationResult> {
        public Access(DatabaseHelper databaseHelper, Database.RowTemplate template) {
            super(databaseHelper, template);
        }
    }
}
