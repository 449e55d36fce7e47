/*
 * AutoValue value type tying an id to an event and its TransportContext; create builds the
 * generated AutoValue_PersistedEvent, which supplies the getters, equals, hashCode and toString.
 */
package storage.events;

import transport.TransportContext;
import transport.TransportEvent;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PersistedEvent {
    public static PersistedEvent create(long id, TransportContext transportContext, TransportEvent event) {
        return new AutoValue_PersistedEvent(id, transportContext, event);
    }

    public abstract TransportEvent getEvent();

    public abstract long getId();

    public abstract TransportContext getTransportContext();
}
