package com.alreno.photoscannerpdftrial.common;

/**
 * Loads OpenCV's native library once per class loader, from the natives packed in the
 * org.openpnp opencv jar.
 */
public class OpenCvLoader {
    private static boolean loaded = false;

    public static synchronized void load() {
        if (loaded) return;
        nu.pattern.OpenCV.loadLocally();
        loaded = true;
    }
}
