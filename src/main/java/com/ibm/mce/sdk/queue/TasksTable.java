package com.ibm.mce.sdk.queue;

import com.ibm.mce.sdk.db.Table;

/**
 * A table holding a tasks queue (idcol, task, extra).
 */
public interface TasksTable extends Table {
}
