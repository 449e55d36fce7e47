/*
 * A LinearLayout that inflates the languagelistelement layout into itself and keeps the inflated
 * child in rootView.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;


public class LanguagesMenu extends LinearLayout {

    public View rootView;

    public LanguagesMenu(Context context) {
        super(context);
        inflateLayout(context);
    }

    public LanguagesMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.languagelistelement, null, false);
        addView(view);
        rootView = view;
    }


    /**
     * Returns the inflated child rather than this wrapper, so callers reach the layout's own views
     * directly.
     */
    public View getView() {
        return rootView;
    }
}
