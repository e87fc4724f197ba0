/*
 * Accepts scheduling requests for a transport context and runs each one on the given executor.
 * Each request becomes a ScheduleTask that receives this scheduler, with its event store,
 * uploader, work scheduler and guard, along with the metadata builder and callback.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class TransportScheduler implements Scheduler {

    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());

    public final EventStore eventStore;

    public final EventUploader eventUploader;

    public final WorkScheduler workScheduler;

    public final Executor executor;

    public final SynchronizationGuard guard;

    public TransportScheduler(Executor executor, EventStore eventStore, EventUploader eventUploader, WorkScheduler workScheduler, SynchronizationGuard synchronizationGuard) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.eventUploader = eventUploader;
        this.workScheduler = workScheduler;
        this.guard = synchronizationGuard;
    }

    @Override
    public final void schedule(TransportContext transportContext, EventMetadataBuilder eventMetadataBuilder, ScheduleCallback scheduleCallback) {
        // Returns as soon as the task is handed to the executor; the task itself receives the
        // callback.
        this.executor.execute(new ScheduleTask(this, transportContext, scheduleCallback, eventMetadataBuilder, 0));
    }
}
