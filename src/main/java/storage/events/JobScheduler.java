/*
 * Interface: schedule takes an amount, a JobRequest.Reason and a tag; getBackend exposes the
 * Backend used.
 */
package storage.events;

import backend.Backend;
import backend.JobRequest;

public interface JobScheduler {

    void cancelAll();

    Backend getBackend();

    void schedule(long amount, JobRequest.Reason reason, String tag);
}
