/*
 * Background half of the accept step, run after the fade. It crops the image to the contour,
 * straightens it and trims it to the checked paper format's ratio. When an autofilter is set, the
 * filter is applied and the result stored; a failure shows a toast and leaves the unfiltered
 * image.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Utils.BitmapFilters;
import com.alreno.photoscannerpdftrial.Utils.BitmapStore;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

class ContourApplyRunnable implements Runnable {
    final AlphaStepRunnable stepRunnable;
    ContourApplyRunnable(AlphaStepRunnable stepRunnable){
        this.stepRunnable = stepRunnable;
    }

    @Override
    public void run() {
        stepRunnable.task.activity.contourView.prepareCrop();
        stepRunnable.task.activity.contourView.applyPerspective();
        CheckContourActivity activity = stepRunnable.task.activity;
        activity.contourView.cropToRatio(activity.paperFormatAdapter.getChecked().getFormatHWratio());
        if (AppSettings.autofilterType != AppData.AutofilterType.OFF) {
            try {
                Dimensions.bmp = BitmapFilters.apply(AppSettings.autofilterType, Dimensions.bmp);
                BitmapStore.store(Dimensions.bmp);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showText(activity, "Filter error", Toast.LENGTH_SHORT);
            }
        }
        // Rebuilt last so the display copy reflects the crop and any filter.
        Dimensions.createBitmapForDisplaying();
    }
}
