/*
 * Immutable persisted event that carries a numeric id, its transport context and the event.
 * Equality and hashing use all three fields, so it can be compared with other PersistedEvent
 * implementations.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

public final class PersistedEventValue extends PersistedEvent {

    public final long id;

    public final TransportContext transportContext;

    public final EventInternal event;

    public PersistedEventValue(long id, TransportContext eventPriorityFilter, EventInternal domainEvent) {
        this.id = id;
        // The context is checked before the event, so when both are null the exception message
        // names transportContext.
        if (eventPriorityFilter != null) {
            this.transportContext = eventPriorityFilter;
            if (domainEvent != null) {
                this.event = domainEvent;
                return;
            }
            throw new NullPointerException("Null event");
        }
        throw new NullPointerException("Null transportContext");
    }

    @Override
    public final EventInternal getEvent() {
        return this.event;
    }

    @Override
    public final long getId() {
        return this.id;
    }

    @Override
    public final TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equal to any PersistedEvent with the same id, context and event, not only to this class.
        if (obj instanceof PersistedEvent) {
            PersistedEvent storedEvent = (PersistedEvent) obj;
            if (this.id != storedEvent.getId() || !this.transportContext.equals(storedEvent.getTransportContext()) || !this.event.equals(storedEvent.getEvent())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the long id into an int by XORing its high and low halves, so an id whose halves
        // are both 1 folds to 0. It then mixes in the context and event hashes with the multiplier
        // 1000003, covering the same fields that equals compares.
        long id = this.id;
        return ((((((int) (id ^ (id >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003) ^ this.event.hashCode();
    }

    @Override
    public final String toString() {
        long id = this.id;
        TransportContext eventPriorityFilter = this.transportContext;
        EventInternal domainEvent = this.event;
        // Keeps the PersistedEvent name in the output rather than this class's name.
        return "PersistedEvent{id=" + id + ", transportContext=" + eventPriorityFilter + ", event=" + domainEvent + "}";
    }
}
