/*
 * A custom RelativeLayout that fills itself from the helloscreenlayout resource and sets large
 * camera and documents icons on its two image views. Both constructors run the same setup, so the
 * view works from code and from XML.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class HelloScreenView extends RelativeLayout {

    public HelloScreenView(Context context) {
        super(context);
        setupViews(context);
    }

    public HelloScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent and then added, so this view becomes the parent and
        // findViewById searches the inflated tree.
        View view = inflater.inflate(R.layout.helloscreenlayout, null, false);
        addView(view);
        ((ImageView) findViewById(R.id.image1)).setImageResource(R.drawable.ic_camera_large);
        ((ImageView) findViewById(R.id.image2)).setImageResource(R.drawable.ic_documents_large);
    }

}
