/*
 * Inflates the document-list layout chosen by MainScreen.screenOrientation into this
 * RelativeLayout. Its parts are sized from the screen's longer side, whatever the current
 * rotation. With orientation 0, the button column gets 30% of that length and the list 70%, placed
 * below the top cover and aligned right. With 1, the list is bound to the adapter field. The found
 * ListView is kept in the static galleryListView, and the search button gets press feedback.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class DocumentsListView extends RelativeLayout {
    /**
     * Static, so the latest inflated list is reachable without a reference to this view.
     */
    public static ListView galleryListView;
    public static boolean layoutReady = true, sortedByName = false;
    public DocumentListAdapter adapter;

    public ArrayList<String> placeholderNames;

    public DocumentsListView(Context context) {
        super(context);

        initLayout(context);
    }

    public DocumentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout(context);
    }


    private void initLayout(Context context) {
        Log.e("Init", "Doc Portait");
        LayoutInflater li = LayoutInflater.from(context);
        View gallery = null;
        // screenOrientation must be 0 or 1; these are the only two values that choose a layout.
        if(MainScreen.screenOrientation == 0) {
            gallery = li.inflate(R.layout.galleryofgalleries, null, false);
        }
        if(MainScreen.screenOrientation == 1) {
            gallery = li.inflate(R.layout.galleryofgalleriesportraitse, null, false);
        }

        addView(gallery);

        placeholderNames = new ArrayList<String>();
        placeholderNames.add("Android");
        placeholderNames.add("Android2");
        placeholderNames.add("Android3");
        placeholderNames.add("Android4");
        placeholderNames.add("Android5");
        placeholderNames.add("Android6");
        placeholderNames.add("Android7");
        placeholderNames.add("Android8");
        placeholderNames.add("Android9");
        placeholderNames.add("Android10");
        placeholderNames.add("Android11");
        DisplayMetrics displayMetrics2 = getContext().getResources().getDisplayMetrics();


        if(MainScreen.screenOrientation == 0) {
            LinearLayout buttonRegion = ((LinearLayout) findViewById(R.id.GalleryButtonsLinearLayout));

            LinearLayout.LayoutParams lp5;
            // Uses the longer side; e.g. on 1080x1920 the button column is (int)(1920*0.30) = 576
            // px wide.
            if (displayMetrics2.widthPixels > displayMetrics2.heightPixels) {
                lp5 = new LinearLayout.LayoutParams((int) (displayMetrics2.widthPixels * 0.30f),

                        LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                lp5 = new LinearLayout.LayoutParams((int) (displayMetrics2.heightPixels * 0.30f),
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            buttonRegion.setLayoutParams(lp5);

            galleryListView = (ListView) findViewById(R.id.ggListView);
            RelativeLayout.LayoutParams lp;
            if (displayMetrics2.widthPixels > displayMetrics2.heightPixels) {
                // The same longer side times 0.70, e.g. 1344 px on 1080x1920, so the two columns
                // together span the long side.
                lp = new RelativeLayout.LayoutParams((int) (displayMetrics2.widthPixels * 0.70f),

                        LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                lp = new RelativeLayout.LayoutParams((int) (displayMetrics2.heightPixels * 0.70f),
                        LinearLayout.LayoutParams.MATCH_PARENT);
            }
            // The list sits under the top cover and against the right edge, beside the button
            // column.
            lp.addRule(RelativeLayout.BELOW, R.id.topCover);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            galleryListView.setLayoutParams(lp);
            galleryListView.setVisibility(VISIBLE);


            int height = 0;
            if (displayMetrics2.widthPixels > displayMetrics2.heightPixels) {
                // One third of the button column's width, e.g. 576/3 = 192 px.
                height = (int) (displayMetrics2.widthPixels * 0.30f) / 3;
            } else {
                height = (int) (displayMetrics2.heightPixels * 0.30f) / 3;
            }

            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(height, LayoutParams.MATCH_PARENT);
            lp4.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        if(MainScreen.screenOrientation == 1) {

                galleryListView = (ListView) findViewById(R.id.ggListView);
                galleryListView.setAdapter(adapter);


            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

            int topMargin;
            // Seven percent of the longer side, e.g. (int)(1920*0.07) = 134 px.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                topMargin = (int) (displayMetrics.widthPixels * 0.07f);
            } else {
                topMargin = (int) (displayMetrics.heightPixels * 0.07f);
            }


        }

        final LinearLayout searchLayout = (LinearLayout) findViewById(R.id.layoutDocsSearchBtn);
        searchLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only press feedback: the background changes on DOWN and is restored on UP, with
                // no other action on release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        v.setBackgroundColor(Color.parseColor("#33B5E5"));

                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.parseColor("#212121"));

                        return true; // if you want to handle the touch event
                }
                return false;
            }
        });

        DisplayMetrics displaymetrics2 = getContext().getResources().getDisplayMetrics();

        if(MainScreen.screenOrientation == 0)
        {
            int height2 = 0;
            // The same third-of-column figure as above, e.g. 192 px on 1080x1920.
            if (displaymetrics2.widthPixels > displaymetrics2.heightPixels) {
                height2 = (int) (displaymetrics2.widthPixels * 0.30f) / 3;
            } else {
                height2 = (int) (displaymetrics2.heightPixels * 0.30f) / 3;
            }

            RelativeLayout.LayoutParams lp42 = new RelativeLayout.LayoutParams(height2, LayoutParams.MATCH_PARENT);
            lp42.addRule(RelativeLayout.CENTER_VERTICAL);

        }
    }

}
