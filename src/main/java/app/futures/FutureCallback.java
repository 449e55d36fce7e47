package app.futures;

/**
 * Receives a future's outcome. Each run of Futures' CallbackRunnable calls exactly one of these
 * two methods.
 */
public interface FutureCallback<V> {
    /**
     * Invoked with the result of the {@code Future}.
     *
     * @param result the result of the input {@code Future}, which can be null
     */
    void onSuccess(V result);

    /**
     * Invoked when a {@code Future} computation fails or is canceled.
     *
     * <p>If the future's {@link java.util.concurrent.Future#get() get} method throws an
     * {@link java.util.concurrent.ExecutionException}, then the cause is passed to this method.
     * Any other thrown object is passed unmodified.
     *
     * @param t The exception thrown from the {@code Future}.
     */
    void onFailure(Throwable t);
}
