/*
 * Holds a process-wide volatile flag recording that ad startup has completed.
 */
package app.ads;

public class AdInitState {
    public static volatile boolean initialized = false;

    public static void markInitialized() {
        initialized = true;
    }
}
