package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Utilities for treating interruptible operations as uninterruptible.
 * If a thread is interrupted during such a call, the call
 * continues to block until the result is available,
 * and only then re-interrupts the thread.
 *
 */
public final class Uninterruptibles {

    /**
     * Invokes {@code future.}{@link Future#get() get()} uninterruptibly.
     *
     * @throws ExecutionException if the computation threw an exception
     * @throws java.util.concurrent.CancellationException if the computation was cancelled
     */
    public static <V> V getUninterruptibly(Future<V> future) throws ExecutionException {
        boolean interrupted = false;
        try {
            // Retries get() after every interrupt, so this only returns or throws once the future
            // completes. The interrupt is restored in finally, even when get() throws.
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
