/*
 * Reads recently opened document Uris back from private shared preferences, newest first.
 */
package org.vudroid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Recently opened documents, kept in the "ViewerPreferences" shared preferences as
 * "recent:&lt;uri&gt;" keys holding the time of opening; getRecent lists them newest first.
 */
public class ViewerPreferences {
    private static final String RECENT_PREFIX = "recent:";
    private final SharedPreferences sharedPreferences;

    public ViewerPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("ViewerPreferences", Context.MODE_PRIVATE);
    }

    public List<Uri> getRecent() {
        // The TreeMap keyed by opening time sorts the entries ascending. Two Uris with the same
        // time collapse into whichever one is read last. Other keys and values that are not Long
        // are skipped.
        TreeMap<Long, Uri> byTime = new TreeMap<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(RECENT_PREFIX) && entry.getValue() instanceof Long)
                byTime.put((Long) entry.getValue(), Uri.parse(entry.getKey().substring(RECENT_PREFIX.length())));
        }
        List<Uri> recent = new ArrayList<>(byTime.values());
        // Reversing the ascending time order puts the newest Uri first.
        Collections.reverse(recent);
        return recent;
    }
}
