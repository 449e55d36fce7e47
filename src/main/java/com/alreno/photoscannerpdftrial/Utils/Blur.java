/*
 * Measures blur of a Leptonica Pix in native code. The static initializer loads three native
 * libraries before nativeBlurDetect can be called. A null Pix is rejected; otherwise its native
 * handle is passed on.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.googlecode.leptonica.android.Pix;

public class Blur {

    static {
        System.loadLibrary("pngo");
        System.loadLibrary("lept");
        System.loadLibrary("image_processing_jni");
    }

    public static double blurDetect(Pix pixs) {
        if (pixs == null) {
            throw new IllegalArgumentException("Source pix must be non-null");
        }
        return nativeBlurDetect(pixs.getNativePix());
    }

    private static native double nativeBlurDetect(long nativePixs);
}
