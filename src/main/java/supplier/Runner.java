package supplier;

public interface Runner {
    /**
     * Run the {@code task}, returning the result.
     */
    <T> T invoke(Task<T> task);

    interface Task<T> {
        T call();
    }
}
