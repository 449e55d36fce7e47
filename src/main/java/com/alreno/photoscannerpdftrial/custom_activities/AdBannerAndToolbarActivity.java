/*
 * Base activity that turns the layout's toolbar into the support action bar with an up arrow and a
 * back label, and lets a tap on the title text close the screen. All setup happens in
 * setContentView. The setTitle overloads and toolbar_tv can be used only after setContentView has
 * run with a layout that contains R.id.toolbar. The bottom banner comes from ActivityForPurchases.
 */
package com.alreno.photoscannerpdftrial.custom_activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alreno.photoscannerpdftrial.R;

public class AdBannerAndToolbarActivity extends ActivityForPurchases {

    public Toolbar toolbar;
    public String title;
    public TextView toolbar_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout's toolbar replaces the window's own action bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    //======================================================================================= Toolbar

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(4f);

        // The title is set before the scan below, so the toolbar already holds the TextView that
        // shows it.
        setTitle(R.string.action_back);

        // the toolbar's title view acts as a back button
        for(int i=0;i < toolbar.getChildCount();i++) {
            if(toolbar.getChildAt(i) instanceof TextView) {
                toolbar_tv = (TextView) toolbar.getChildAt(i);
                break;
            }
        }
        if(toolbar_tv !=null) {
            toolbar_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void setTitle(int resId) {
        title = getResources().getString(resId).toString();
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
        getSupportActionBar().setTitle(this.title);
    }

    /**
     * A String argument picks this overload over the CharSequence one; all three overloads store
     * the text in title and push it to the action bar.
     */
    public void setTitle(String title) {
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }
}
