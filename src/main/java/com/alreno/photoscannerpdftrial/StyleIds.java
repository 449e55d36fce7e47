package com.alreno.photoscannerpdftrial;

/**
 * Holds style ids, read by name; each field points at the resource of its name.
 */
public final class StyleIds {
    public static int AlertDialogTheme = R.style.AlertDialogTheme;
}
