package com.alreno.photoscannerpdftrial;

/**
 * These fields work like the view ids. Each one holds the integer in its own name, and each can be
 * reassigned because none is final.
 */
public final class LayoutIds {
    public static int layout_2131493010 = 2131493010;

    public static int layout_2131493011 = 2131493011;

    public static int layout_2131493013 = 2131493013;

    public static int layout_2131493014 = 2131493014;

    public static int layout_2131493015 = 2131493015;

    public static int layout_2131493019 = 2131493019;

    public static int layout_2131493023 = 2131493023;

    public static int layout_2131493024 = 2131493024;

    public static int layout_2131493025 = 2131493025;

    public static int layout_2131493026 = 2131493026;

    public static int layout_2131493027 = 2131493027;

    public static int layout_2131493028 = 2131493028;

    public static int layout_2131493029 = 2131493029;

    public static int layout_2131493030 = 2131493030;

    public static int layout_2131493031 = 2131493031;

    public static int layout_2131493032 = 2131493032;

    public static int layout_2131493033 = 2131493033;

    public static int layout_2131493034 = 2131493034;

    public static int layout_2131493035 = 2131493035;

    public static int layout_2131493036 = 2131493036;

    public static int layout_2131493037 = 2131493037;

    public static int layout_2131493038 = 2131493038;

    public static int layout_2131493039 = 2131493039;

    public static int layout_2131493043 = 2131493043;

    public static int layout_2131493044 = 2131493044;

    public static int layout_2131493046 = 2131493046;

    /**
     * Declaration order does not follow numeric order here either, so a search for a value has to
     * cover the whole class.
     */
    public static int layout_2131492892 = 2131492892;

    public static int layout_2131493047 = 2131493047;

    public static int layout_2131492897 = 2131492897;

    public static int layout_2131493049 = 2131493049;

    public static int layout_2131492900 = 2131492900;

    public static int layout_2131492901 = 2131492901;

    public static int layout_2131492902 = 2131492902;

    public static int layout_2131492903 = 2131492903;

    public static int layout_2131492904 = 2131492904;

    public static int layout_2131492905 = 2131492905;

    public static int layout_2131492908 = 2131492908;

    public static int layout_2131492909 = 2131492909;

    public static int layout_2131492910 = 2131492910;

    public static int layout_2131492911 = 2131492911;

    public static int layout_2131492930 = 2131492930;

    public static int layout_2131492932 = 2131492932;

    public static int layout_2131492933 = 2131492933;

    public static int layout_2131492935 = 2131492935;

    public static int layout_2131492937 = 2131492937;

    public static int layout_2131492938 = 2131492938;

    public static int layout_2131492939 = 2131492939;

    public static int layout_2131492940 = 2131492940;

    public static int layout_2131492942 = 2131492942;

    public static int layout_2131492946 = 2131492946;

    public static int layout_2131493005 = 2131493005;

    public static int layout_2131493007 = 2131493007;

    public static int layout_2131493008 = 2131493008;

    public static int layout_2131493009 = 2131493009;
}
