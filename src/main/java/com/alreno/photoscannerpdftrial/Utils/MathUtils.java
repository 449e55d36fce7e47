/*
 * Returns the largest or smallest value of a non-empty float array by a linear scan seeded with
 * its first element; an empty array throws.
 */
package com.alreno.photoscannerpdftrial.Utils;

public class MathUtils {
    public static float max(float[] src){
        float max = src[0];
        for (int i = 1; i < src.length; i++)
            max = Math.max( max, src[i] );
        return max;
    }
    public static float min(float[] src){
        float min = src[0];
        for (int i = 1; i < src.length; i++)
            min = Math.min( min, src[i] );
        return min;
    }
}
