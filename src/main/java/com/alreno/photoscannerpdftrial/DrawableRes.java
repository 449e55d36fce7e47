/*
 * The ids are copied from R.drawable when the class loads. The fields are not final, so any caller
 * can reassign one, and every later reader then gets the new id.
 */
package com.alreno.photoscannerpdftrial;

/**
 * Holds drawable ids, read by name; each field points at the resource of its name.
 */
public final class DrawableRes {
    public static int toggleOn = R.drawable.toggle_on;
    public static int toggleOff = R.drawable.toggle_off;
    public static int detectionOn = R.drawable.detection_on;
    public static int detectionOff = R.drawable.detection_off;
    public static int planIconSelected = R.drawable.plan_icon_selected;
    public static int planIconUnselected = R.drawable.plan_icon_unselected;
    public static int planBackgroundSelected = R.drawable.plan_background_selected;
    public static int planBackgroundUnselected = R.drawable.plan_background_unselected;
    public static int planBackgroundUnselectedAlt = R.drawable.plan_background_unselected_alt;
    public static int progress_background = R.drawable.progress_background;
}
