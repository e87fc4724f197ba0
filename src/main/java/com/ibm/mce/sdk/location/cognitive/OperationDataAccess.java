/*
 * Gives the operation table the generic ClassAccess reads and writes, adding no queries of its
 * own.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DatabaseHelper;

public class OperationDataAccess extends DatabaseHelper.ClassAccess<Operation> {
    public OperationDataAccess(DatabaseHelper databaseHelper, Database.TableTemplate classTemplate) {
        super(databaseHelper, classTemplate);
    }
}
