/*
 * Hosts the brightness and contrast seek bars inflated from a layout, and publishes both bars and
 * a few state flags through static fields so other views can read or reset them. Each bar starts
 * at progress 50, which isAtDefault treats as the neutral position, and each gets its own listener
 * object. resetAll moves both bars back to 50, redraws the edited image and clears the applied
 * flags held elsewhere.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

public class BrightnessView extends RelativeLayout {
    /**
     * Raised by resetSeekBars before the bars move; nothing in this class lowers it again.
     */
    public static boolean seekBarsReset = false;
    public static boolean isBrightnessApplied = false;
    public static boolean isContrastApplied = false;
    /**
     * Static, so each new BrightnessView replaces the bars the previous one published.
     */
    public static SeekBar contrastSeekBar;
    public static SeekBar brightnessSeekBar;

    public BrightnessView(Context context) {
        super(context);
        initViews(context);
    }

    public BrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public static void resetSeekBars() {
        // Set first so that any listener fired by the setProgress calls below already sees it.
        seekBarsReset = true;
        contrastSeekBar.setProgress(50);
        brightnessSeekBar.setProgress(50);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View bscontrast = inflater.inflate(R.layout.brightnessviewlayout, null, false);

        addView(bscontrast);

        contrastSeekBar = (SeekBar) findViewById(R.id.seekBarContrast);
        contrastSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.olderbarstyle));
        contrastSeekBar.setProgress(50);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seekBarBrightness);
        brightnessSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.olderbarstyle));
        brightnessSeekBar.setProgress(50);

        contrastSeekBar.setOnSeekBarChangeListener(new ContrastSeekListener(this));

        brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

    }

    public static boolean isAtDefault() {
        return brightnessSeekBar.getProgress() == 50 && contrastSeekBar.getProgress() == 50;
    }

    public static void resetAll() {
        resetSeekBars();
        // The image is refreshed only after both bars are back at 50; then its changed flag and
        // the shared applied flag are cleared.
        EditModeView.editImageView.updateImage();
        EditModeView.editImageView.brightnessContrastChanged = false;
        Dimensions.brightnessContrastApplied = false;
    }

}
