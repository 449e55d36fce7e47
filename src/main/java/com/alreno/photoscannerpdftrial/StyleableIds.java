/*
 * Holds attribute id arrays as mutable static int[] fields, each named after its first element,
 * plus one int that stays 0 unless assigned.
 */
package com.alreno.photoscannerpdftrial;

public final class StyleableIds {
    public static int unusedId;

    /**
     * Each array lists its ids in ascending order; the array object is shared and mutable, so
     * writing an element changes it for every reader.
     */
    public static int[] styleable_2130968615 = {2130968615, 2130969614};

    public static int[] styleable_2130968802 = {2130968802, 2130968803, 2130968804, 2130968805};

    public static int[] styleable_2130968630 = {2130968630, 2130969193};

    public static int[] styleable_2130969521 = {2130969521};

    public static int[] styleable_2130969159 = {2130969159, 2130969195};

    public static int[] styleable_2130969336 = {2130969336, 2130969677};

    public static int[] styleable_2130969414 = {2130969414};

    public static int[] styleable_2130968616 = {2130968616, 2130969196};

    public static int[] styleable_2130969194 = {2130969194};

    public static int[] styleable_2130969613 = {2130969613};

    public static int[] styleable_2130968831 = {2130968831};
}
