package com.alreno.photoscannerpdftrial.Utils;

public class StringerCutter {

    // A leading dash does not count toward the limit.
    public static String cut(final String init_name, final int limit) {
        // init_name must be non-empty; substring(0, 1) throws on an empty string.
        final boolean starts_with_dash = init_name.substring(0, 1).contentEquals("-");
        return init_name.substring(0, Math.min(init_name.length(), starts_with_dash ? (limit + 1) : limit));
    }

}
