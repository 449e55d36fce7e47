package com.alreno.photoscannerpdftrial;

/**
 * There are four dimension ids, and each field's name matches its value.
 */
public final class DimenIds {
    public static int dimen_2131951621 = 2131951621;

    public static int dimen_2131951622 = 2131951622;

    public static int dimen_2131951941 = 2131951941;

    public static int dimen_2131951960 = 2131951960;
}
