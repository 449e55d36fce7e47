package com.alreno.photoscannerpdftrial;

/**
 * Holds colour ids, read by name; each field points at the resource of its name.
 */
public final class ColorIds {
    public static int e = R.color.e;
    public static int g = R.color.g;
    public static int k = R.color.k;
    public static int contour_color = R.color.contour_color;
    public static int editorAccent = R.color.editorAccent;
    public static int frame_color = R.color.frame_color;
    public static int frameColor = R.color.frameColor;
    public static int color_accent = R.color.color_accent;
    public static int color_accent_pressed = R.color.color_accent_pressed;
}
