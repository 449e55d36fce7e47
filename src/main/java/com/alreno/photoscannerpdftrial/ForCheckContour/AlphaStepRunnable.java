/*
 * Runs one fade step on the UI thread. It redraws the contour at the task's current step, then
 * adds 50 to the step and raises the contour alpha, so 20 steps reach 1000. At step 1000, the
 * first run that finds finalized false cancels the timer task. It then starts the exclusive
 * background crop, followed by the filter or pager launch.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.util.Log;

import com.alreno.photoscannerpdftrial.AlrenoCamera.Views.ContourView;
import com.alreno.photoscannerpdftrial.Utils.BackgroundTaskRunner;

class AlphaStepRunnable implements Runnable {
    final AlphaFadeTask task;

    AlphaStepRunnable(AlphaFadeTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.mapContourToView(task.scale, task.contour, task.step, 1000);

        if (task.step < 1000) {
            task.step += 50;
            if (ContourView.alpha < 255)
                ContourView.alpha += task.alphaStep;
            task.activity.contourView.contourManager.paintForPathFilter.setAlpha(ContourView.alpha);
            Log.e("alpha", Integer.toString(ContourView.alpha));
        } else if (!task.activity.finalized) {
            task.activity.finalized = true;
            task.cancel();
            Log.e("cancel", "task");

            BackgroundTaskRunner.executeExclusiveDefault(task.activity.contourView,
                    //doInBackground
                    new ContourApplyRunnable(AlphaStepRunnable.this),
                    //runAfterTask
                    new FilterLaunchRunnable(AlphaStepRunnable.this));
        }
    }
}
