/*
 * Drawer layout that handles its own touch events only while the left drawer is open; otherwise
 * onTouchEvent returns false.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves any touch that reached the layout unconsumed, so it goes back to
        // the parent.
        if(isDrawerOpen(Gravity.LEFT))
            return super.onTouchEvent(ev);
        else return false;
    }
}
