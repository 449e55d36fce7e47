/*
 * UI-thread step run after the crop finishes. With autofiltering off, it opens the filter screen
 * for a result with request code 11, whose return reaches CheckContourActivity.onActivityResult.
 * Otherwise, it goes straight to the pager screen, because ContourApplyRunnable has already
 * applied the filter.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.content.Intent;

import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;

class FilterLaunchRunnable implements Runnable {
    final AlphaStepRunnable stepRunnable;
    FilterLaunchRunnable(AlphaStepRunnable stepRunnable){
        this.stepRunnable = stepRunnable;
    }

    @Override
    public void run() {
        if (AppSettings.autofilterType == AppData.AutofilterType.OFF)
        {
            Intent filter_intent = new Intent(stepRunnable.task.activity, FilterActivity.class);
            // The extra names this screen as the origin for the filter screen.
            filter_intent.putExtra("came from", CheckContourActivity.class.getSimpleName());
            stepRunnable.task.activity.startActivityForResult(filter_intent,11);
        }
        else {
            stepRunnable.task.activity.startActivity(PagerActivity.startActivityFromIntent(stepRunnable.task.activity));
        }
        stepRunnable.task.activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
