package com.alreno.photoscannerpdftrial;

/**
 * Holds styleable attribute arrays, read by name; each field points at the resource of its name.
 */
public final class Styleable {
    public static int[] CustomRatioView = R.styleable.CustomRatioView;
    public static int[] MaxHeightView = R.styleable.MaxHeightView;
    public static int[] CustomRadioBtn = R.styleable.CustomRadioBtn;
    public static int[] CustomVideoView = R.styleable.CustomVideoView;
    public static int[] BcgButtonView = R.styleable.BcgButtonView;
}
