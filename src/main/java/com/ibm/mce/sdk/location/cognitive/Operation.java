package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;

/**
 * A named measure of the visit data: a query giving (place_id, value) rows, and an optional
 * query giving the number they are divided by.
 */
@Database.Table(name = "operation")
public class Operation {
    /**
     * The name is the primary key, so two operations with the same name are one row.
     */
    @Database.Column(name = "name", id = true, primaryKey = true)
    public String name;
    @Database.Column(name = "map_reduce_sql")
    public String mapReduceSql;
    /**
     * Null when the values are not divided.
     */
    @Database.Column(name = "divisor_sql")
    public String divisorSql;

    public Operation() {
    }

    public Operation(String name, String mapReduceSql, String divisorSql) {
        this.name = name;
        this.mapReduceSql = mapReduceSql;
        this.divisorSql = divisorSql;
    }

    public String getName() {
        return name;
    }

    public String getMapReduceSql() {
        return mapReduceSql;
    }

    public String getDivisorSql() {
        return divisorSql;
    }
}
