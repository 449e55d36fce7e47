package com.alreno.photoscannerpdftrial;

/**
 * Holds styleable attribute arrays, read by name; each field points at the resource of its name.
 */
public final class g {
    public static int[] BcgButtonView = R.styleable.BcgButtonView;
}
