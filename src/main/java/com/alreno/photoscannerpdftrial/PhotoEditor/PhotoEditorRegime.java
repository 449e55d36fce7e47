/*
 * Pairs a tool's display name with its PhotoEditorDrawAndTouchInterface implementation and
 * forwards every call to it, so the activity and view deal only with regimes. The name must equal
 * the tool button's label text, because the activity finds regimes by that text.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;

public class PhotoEditorRegime {



    /**
     * Static and shared by all regimes; the activity sets it before creating any tool.
     */
    public static Context ctx;
    public PhotoEditorDrawAndTouchInterface currentListeners;
    public String name;

    public PhotoEditorRegime(String name_, PhotoEditorDrawAndTouchInterface listeners)
    {
        name = name_;
        currentListeners = listeners;
    }


    //region INTERFACE FUNCTIONS

    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish OnFinish_listener)
    {
        currentListeners.setOnFinishListener(OnFinish_listener);
    }
    public void draw(Canvas canvas)
    {
        currentListeners.draw(canvas);
    }
    public void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        currentListeners.onSizeChanged(w,h,oldw,oldh);
    }
    public boolean touchListener(MotionEvent event)
    {
        return (currentListeners.touchListener(event));
    }
    public void showOwnUI()
    {
        currentListeners.showOwnUI();
    }
    public void hideOwnUI()
    {
        currentListeners.hideOwnUI();
    }

    public void apply()
    {
        currentListeners.apply();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return currentListeners.onKeyDown(keyCode, event);
    }

    /**
     * Makes this regime the view's drawing and touch handler and requests a redraw, so the tool's
     * draw runs on the next frame; the activity shows the tool's panel first.
     */
    public void startThisRegime(PhotoEditorView _thisView)
    {
        AppData.logError(AppData.logTag, "startThisRegime : " + name);
        _thisView.setDrawableAndTouchRegime(this);

        _thisView.invalidate();
    }

    //endregion

}
