/*
 * Tracks a one-finger drag on the view it is attached to. A down event records the first pointer
 * and its position. Each move adds that pointer's displacement since the previous event to a
 * running offset and redraws the view, and up or cancel forgets the pointer. If the tracked finger
 * lifts while another stays down, the other finger takes over so the drag continues without a
 * jump.
 */
package com.alreno.photoscannerpdftrial.document;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.MotionEventCompat;

public class MyTouchHelper implements View.OnTouchListener
{
    private float mScaleFactor = 1.f;
    private ScaleGestureDetector scaleDetector;

    private float lastTouchX;
    private float lastTouchY;
    private float posX;
    private float posY;

    /**
     * Kept as a pointer id rather than an index, because indices shift as fingers come and go;
     * each move looks the index up again.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public MyTouchHelper(Context c) {
        scaleDetector = new ScaleGestureDetector(c, new ScaleGestureDetector.SimpleOnScaleGestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        scaleDetector.onTouchEvent(motionEvent);

        final int action = motionEvent.getActionMasked();

        int pointerIndex;
        float x, y;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                pointerIndex = MotionEventCompat.getActionIndex(motionEvent);
                x = motionEvent.getX(pointerIndex);
                y = motionEvent.getY(pointerIndex);

                lastTouchX = x;
                lastTouchY = y;

                activePointerId = motionEvent.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                pointerIndex = motionEvent.findPointerIndex(activePointerId);
                x = motionEvent.getX(pointerIndex);
                y = motionEvent.getY(pointerIndex);

                // Only the change since the last event is added, e.g. last x 100 and new x 112
                // moves posX by 12.
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                this.posX += dx;
                this.posY += dy;

                view.invalidate();

                lastTouchX = x;
                lastTouchY = y;

                break;

            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int upPointerIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(upPointerIndex);

                // the active pointer went up: continue with the other one
                if(pointerId == activePointerId)
                {
                    // Assumes at most one other finger: if index 0 lifted, index 1 takes over,
                    // otherwise index 0 does, and its position becomes the new reference.
                    int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                    lastTouchX = motionEvent.getX(newPointerIndex);
                    lastTouchY = motionEvent.getY(newPointerIndex);
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                }

                break;
        }

        // Returns true for every event so the view keeps delivering the rest of the gesture.
        return true;
    }
}
