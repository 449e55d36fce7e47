/*
 * Timer task for the contour fade. Each tick posts an AlphaStepRunnable to the UI thread, which
 * reads and updates this task's step counter there.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Views.ContourView;

import java.util.TimerTask;

class AlphaFadeTask extends TimerTask {
    final CheckContourActivity activity;
    final float scale;
    final Vector2d[] contour;

    int step = 0;
    /**
     * Alpha increment per step. For example, an alpha of 55 gives (255-55)*2/20 = 20.
     */
    final float alphaStep = (255 - ContourView.alpha) * 2.0F / 20.0F;

    AlphaFadeTask(CheckContourActivity activity, float scale, Vector2d[] contour){
        this.activity = activity;
        this.scale = scale;
        this.contour = contour;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new AlphaStepRunnable(this));
    }
}
