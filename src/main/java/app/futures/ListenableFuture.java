package app.futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A {@link Future} that accepts completion listeners. Each listener has an associated executor, and
 * it is invoked using this executor once the future's computation is {@linkplain Future#isDone()
 * complete}.
 *
 */
public interface ListenableFuture<V> extends java.util.concurrent.Future<V> {

    /**
     * Registers a listener to be run on the given executor once the {@code
     * Future}'s computation is {@linkplain java.util.concurrent.Future#isDone() complete}.
     *
     * @param listener the listener to run when the computation is complete.
     * @param executor the executor to run the listener in.
     */
    void addListener(Runnable listener, Executor executor);
}
