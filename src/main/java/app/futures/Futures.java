package app.futures;

import com.google.common.base.Preconditions;

import com.google.common.base.MoreObjects;

import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class Futures {

    /**
     * Registers a callback to be run on {@code executor} when the {@code Future}'s computation
     * is {@linkplain java.util.concurrent.Future#isDone() complete} or, if the computation is already
     * complete, immediately.
     *
     * @param future The future attach the callback to.
     * @param callback The callback to invoke when {@code future} is completed.
     * @param executor The executor to run {@code callback} when the future completes.
     */
    public static <V> void addCallback(
            ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        // The callback is checked at registration, so a null fails in the caller rather than later
        // on the executor thread.
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunnable<V>(future, callback), executor);
    }

    /** A Runnable which executes the callback for a given future. */
    private static final class CallbackRunnable<V> implements Runnable {
        // The future that holds the result to pass to the callback.
        final Future<V> future;
        // The callback to execute.
        final FutureCallback<? super V> callback;

        CallbackRunnable(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Fast path for AbstractFuture. A non-null failure is handed over directly, without
            // going through getDone and its ExecutionException wrapping.
            if (future instanceof InternalFutureFailureAccess) {
                Throwable failure = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess) future);
                if (failure != null) {
                    callback.onFailure(failure);
                    return;
                }
            }
            V value;
            try {
                value = getDone(future);
            } catch (ExecutionException e) {
                // Unwrapped so the callback sees the computation's own exception, as
                // FutureCallback.onFailure documents.
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                callback.onFailure(e);
                return;
            }
            // Called outside the try, so an exception thrown by onSuccess is not also reported to
            // onFailure.
            callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(callback).toString();
        }
    }

    /**
     * Returns the result of the input {@code Future}, which must have already completed.
     *
     * @throws ExecutionException if the {@code Future} failed with an exception
     * @throws IllegalStateException if the {@code Future} is not done
     */
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // Fails fast instead of letting getUninterruptibly block on an unfinished future.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }

}
