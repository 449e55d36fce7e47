/*
 * Keeps four literal ids and six ids copied from R.style in mutable static int fields, all set
 * once when the class is initialized.
 */
package com.alreno.photoscannerpdftrial;

public final class DimenIds {
    /**
     * Each literal field's name ends in its own value, so changing one without the other breaks
     * the match.
     */
    public static int dimen_2131951621 = 2131951621;

    public static int dimen_2131951622 = 2131951622;

    public static int dimen_2131951941 = 2131951941;

    public static int dimen_2131951960 = 2131951960;
    /**
     * Despite the class name, these six fields take their values from R.style, so they hold style
     * resource ids, not dimension ids.
     */
    public static int c = R.style.c;
    public static int a = R.style.a;
    public static int dialog_theme = R.style.dialog_theme;
    public static int dialogTheme = R.style.dialogTheme;
    public static int subscriptionDialogTheme = R.style.subscriptionDialogTheme;
    public static int popup_theme = R.style.popup_theme;
}
