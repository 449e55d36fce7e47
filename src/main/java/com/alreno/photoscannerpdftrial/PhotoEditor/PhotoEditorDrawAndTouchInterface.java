/*
 * Defines the contract each editor tool implements: PhotoEditorRegime forwards drawing, resizing,
 * touch, back-key handling, panel visibility and apply to it, and the tool calls OnFinish when its
 * apply completes.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface PhotoEditorDrawAndTouchInterface
{
    public interface OnFinish
    {
        public void onFinish(int result_code);
    }

    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish OnFinish_listener);
    public void draw(Canvas canvas);
    public void onSizeChanged (int w, int h, int oldw, int oldh);
    /**
     * Returns whether the tool consumed the event.
     */
    public boolean touchListener(MotionEvent event);
    public void showOwnUI();
    public void hideOwnUI();
    public void apply();
    /**
     * Returning false for back tells the activity to leave the tool.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);
}
