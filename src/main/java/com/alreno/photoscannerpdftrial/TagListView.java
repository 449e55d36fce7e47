/*
 * A RelativeLayout that inflates the tagslist layout into itself and publishes the inner list
 * through a static field.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;


public class TagListView extends RelativeLayout {

    /**
     * Overwritten by each new instance, so it always refers to the list inside the most recently
     * built TagListView.
     */
    public static ListView innerListView;

    public TagListView(Context context) {
        super(context);
        setupViews(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.tagslist, null, false);
        addView(view);
        innerListView = findViewById(R.id.innerTagListView);

    }
}
