/*
 * Adds nothing to RecyclerView. Its three constructors pass their arguments to the matching
 * superclass constructors, so the list can be built in code or inflated from layout XML, with or
 * without a style.
 */
package com.alreno.photoscannerpdftrial.archive;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The archive's list of folders and documents.
 */
public class ArchiveRecyclerView extends RecyclerView {
    public ArchiveRecyclerView(Context context) {
        super(context);
    }

    public ArchiveRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArchiveRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
