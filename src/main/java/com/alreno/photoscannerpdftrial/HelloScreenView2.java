/*
 * An overlay view that inflates a portrait or landscape layout according to
 * MainScreen.screenOrientation and shows camera and search icons. When its button is pressed, it
 * hides itself and clears MainScreen.bwDewarpEnabled.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class HelloScreenView2 extends RelativeLayout {

    public HelloScreenView2(Context context) {
        super(context);
        setupViews(context);
    }

    public HelloScreenView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.helloscreenlayout2, null, false);
        // An orientation of 0 selects the landscape layout. A value of 1 inflates a second
        // portrait copy and uses that. Any other value uses the copy inflated first.
        View portraitView = MainScreen.screenOrientation == 1
                ? inflater.inflate(R.layout.helloscreenlayout2, null, false)        //portrait
                : view;
        addView(MainScreen.screenOrientation == 0
                ? inflater.inflate(R.layout.helloscreenlayout2landscape, null, false)   //landscape
                : portraitView);
        // Alpha 255 makes the hello view's background fully opaque.
        findViewById(R.id.hello).getBackground().setAlpha(255);

        ((ImageView) findViewById(R.id.image1)).setImageResource(R.drawable.ic_camera_large);
        ((ImageView) findViewById(R.id.image2)).setImageResource(R.drawable.search);

        final HelloScreenView2 screen = this;

        ((Button)findViewById(R.id.button)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the overlay's layout space, and the view stays attached to its
                // parent.
                screen.setVisibility(View.INVISIBLE);
                MainScreen.bwDewarpEnabled = false;
            }
        });
    }

}
