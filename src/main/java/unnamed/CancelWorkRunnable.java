/*
 * Cancels one work item by its UUID between calls on the work database, then asks the rescheduler
 * to reschedule work for the host's context, database and configuration.
 */
package unnamed;

import androidx.room.RoomDatabase;

import java.util.UUID;

public final class CancelWorkRunnable extends RunnableBase {

    public final WorkManagerHost host;

    public final UUID id;

    public CancelWorkRunnable(WorkManagerHost workManagerHost, UUID uuid) {
        this.host = workManagerHost;
        this.id = uuid;
    }

    @Override
    public final void runInternal() {
        WorkManagerHost workManagerHost = this.host;
        RoomDatabase workDatabase = workManagerHost.database;
        workDatabase.c();
        try {
            RunnableBase.cancelWorkById(workManagerHost, this.id.toString());
            workDatabase.n();
        } finally {
            // Runs even if cancelling throws; rescheduling is reached only when cancelling
            // succeeds.
            workDatabase.j();
        }
        WorkRescheduler.reschedule(workManagerHost.context, workManagerHost.database, workManagerHost.configuration);
    }
}
