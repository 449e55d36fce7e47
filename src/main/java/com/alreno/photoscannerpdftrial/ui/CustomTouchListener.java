/*
 * Touch listener that highlights a view while it is pressed and reports the release to a callback.
 * Pressing paints a blue background. Moving, cancelling, hovering or scrolling clears it. Lifting
 * clears it and then calls ActionUp with the view.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class CustomTouchListener implements View.OnTouchListener {
    public interface OnActionUp{
        void ActionUp(View v);
    }
    /**
     * Must be non-null whenever ACTION_UP arrives, since onTouch calls it without a check.
     */
    private OnActionUp actionUpCallback=null;
    public CustomTouchListener(OnActionUp  actionUpCallback){
        this.actionUpCallback=actionUpCallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Uses getAction rather than getActionMasked, so pointer actions that carry index bits
        // fall to default and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            // Movement drops the highlight but the gesture stays consumed, so ACTION_UP still
            // reaches this listener and fires the callback.
            case MotionEvent.ACTION_MOVE:
                v.setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_HOVER_ENTER:
                v.setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                v.setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_HOVER_MOVE:
                v.setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_SCROLL:
                v.setBackgroundColor(Color.TRANSPARENT);
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.TRANSPARENT);
                actionUpCallback.ActionUp(v);
                return true;
            // Returning false leaves any other action for the view to handle itself.
            default:
                return false;
        }
    }
}
