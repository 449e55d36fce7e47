package com.alreno.photoscannerpdftrial.ForShareDocuments;

import com.alreno.photoscannerpdftrial.ShareTarget;

import java.util.Comparator;

/**
 * Orders share targets alphabetically by label, ignoring case.
 */
public class ShareTargetComparator implements Comparator<ShareTarget> {
    @Override
    public int compare(ShareTarget a, ShareTarget b) {
        return a.label.compareToIgnoreCase(b.label);
    }
}
