/*
 * Holds one color resource id as a mutable static int written out as a literal.
 */
package com.alreno.photoscannerpdftrial;

public final class ColorIds2 {
    public static int color_2131820544 = 2131820544;
}
