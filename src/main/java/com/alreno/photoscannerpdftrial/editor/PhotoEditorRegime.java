/*
 * Pairs a mode name with the listener object that does the work, and forwards every call to that
 * listener unchanged. startThisRegime makes this object the view's active mode and requests a
 * redraw, so later draw and touch events reach the listener. The forwarding methods assume
 * currentListeners is non-null.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class PhotoEditorRegime {

    public String name;
    /**
     * Public and mutable. Reassigning it redirects all later forwarded calls without
     * re-registering the mode with the view.
     */
    public PhotoEditorDrawAndTouchInterface currentListeners;
    protected String TAG;

    public PhotoEditorRegime(String name, PhotoEditorDrawAndTouchInterface currentListeners) {
        this.name = name;
        this.currentListeners = currentListeners;
    }

    public void apply(){
        currentListeners.apply();
    }

    public void draw(Canvas canvas) {
        currentListeners.draw(canvas);
    }

    public void hideOwnUI() {
        currentListeners.hideOwnUI();
    }

    public void onApplyClicked(String filePath) {
        currentListeners.onApply(filePath);
    }

    public void onDestroy() {
        currentListeners.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return currentListeners.onKeyDown(keyCode, event);
    }

    public void onSizeChanged() {
        currentListeners.onSizeChanged();
    }

    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener) {
        currentListeners.setOnFinishListener(onFinishListener);
    }

    public void showOwnUI() {
        currentListeners.showOwnUI();
    }

    public void startThisRegime(PhotoEditorView photoEditorView) {
        // The tag is built only here, so it is null until the mode has been started at least once.
        TAG = "|||| "+getClass().getSimpleName()+" :";
        // Registration must come before invalidate so that the redraw already draws with this
        // mode.
        photoEditorView.setDrawableAndTouchRegime(this);
        photoEditorView.invalidate();
    }

    public boolean touchListener(MotionEvent event) {
        return currentListeners.touchListener(event);
    }
}
