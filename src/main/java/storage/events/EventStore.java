/*
 * Interface for a Closeable store of events keyed by TransportContext: persist gives back a
 * PersistedEvent with an id, loaded events can be deleted or marked failed, and each context has a
 * recorded next call time.
 */
package storage.events;

import transport.TransportContext;
import transport.TransportEvent;

import java.io.Closeable;

public interface EventStore extends Closeable {
    int cleanUp();

    void deleteEvents(Iterable<PersistedEvent> iterable);

    long getNextCallTime(TransportContext transportContext);

    Iterable<PersistedEvent> loadEvents(TransportContext transportContext);

    Iterable<TransportContext> loadTransportContexts();

    boolean hasPendingEvents(TransportContext transportContext);

    void recordFailure(Iterable<PersistedEvent> events);

    void recordNextCallTime(TransportContext transportContext, long nextCallTime);

    PersistedEvent persist(TransportContext transportContext, TransportEvent event);
}
