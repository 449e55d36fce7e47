package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the views that set themselves up lazily on their first draw: initiated stays false until
 * a subclass has done its setup, and clearing it makes the next draw redo it.
 */
public class GeneralView extends View {
    public boolean initiated = false;

    public GeneralView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
