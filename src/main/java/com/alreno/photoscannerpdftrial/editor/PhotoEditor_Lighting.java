/*
 * Adjusts brightness and contrast of the preview through one Paint whose ColorMatrixColorFilter is
 * rebuilt on every slider change, and bakes that same filter into Dimensions.bmp on apply. Both
 * seek bars and both reset buttons feed calculateNewBrightness or calculateNewContrast, which
 * update lastBrightness, lastContrast and brightnessForContrast and then call setColorMatrix; each
 * change invalidates photoEditorView so draw() repaints with the new paint. On the first frame
 * after showOwnUI or onSizeChanged, draw() returns both sliders to their middle position. Because
 * draw() and apply() share filterPaint, the saved result uses the matrix that was on screen.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alreno.photoscannerpdftrial.ColorIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEditor_Lighting implements PhotoEditorDrawAndTouchInterface{

    /**
     * Static and single-threaded, so apply() runs from all instances are processed one after
     * another.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    private SeekBar BrightnessBar,ContrastBar;
    private View defaultBrightness,defaultContrast;
    private LinearLayout UIlayout;
    private final PhotoEditorView photoEditorView;

    /**
     * lastContrast is the RGB scale; lastBrightness and brightnessForContrast are offsets on the
     * 0..255 channel scale that setColorMatrix combines.
     */
    float lastContrast, lastBrightness, brightnessForContrast;

    Paint filterPaint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    float[] cmd = new float[20];

    Object lock_init = new Object();
    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;

    private boolean initiated;
    public PhotoEditor_Lighting(LinearLayout layout, PhotoEditorView photoEditorView){
        this.photoEditorView = photoEditorView;
        initInterface(layout);
        initiated = false;
    }

    private void calculateNewBrightness(int value){
        // Progress 50 maps to offset 0 and each step moves it by 3, e.g. 80 gives 90 and 20 gives
        // -90.
        lastBrightness = (value - 50)*3;
        setColorMatrix();
    }
    private void calculateNewContrast(int value) {
        int lastContrastProgress = value;
        // Above 50 the scale grows by 1/25 per step (75 gives 50/25 = 2.0, 100 gives 3.0); at or
        // below 50 it is progress/50 (25 gives 0.5, 0 gives 0), so 50 is exactly 1.0.
        if(value>50) {
            value-=25;
            lastContrast = value / 25f;
        }
        else
            lastContrast = value/50f;


        // Uses the unmodified progress: contrast 75 gives 75, which setColorMatrix subtracts from
        // the offset, so raising contrast also darkens and lowering it brightens.
        brightnessForContrast = (lastContrastProgress-50)*3;
        setColorMatrix();
    }

    /**
     * Both sliders at 50 give scale 1 and offset 0, an identity matrix, which apply() and
     * onKeyDown() treat as no change.
     */
    private boolean isSetDefaultProgress(){
        return BrightnessBar.getProgress()==50 && ContrastBar.getProgress()==50;
    }


    private void initPars(){
        setDefaultContrastBrightness();
    }

    private void initInterface(LinearLayout bar){
        UIlayout = bar;

        defaultBrightness = bar.findViewById(ViewIds.pe_lighting_default_brightness);
        defaultContrast = bar.findViewById(ViewIds.pe_lighting_default_contrast);
        BrightnessBar 	= (SeekBar) bar.findViewById(ViewIds.pe_lighting_brightness);
        ContrastBar 	= (SeekBar) bar.findViewById(ViewIds.pe_lighting_contrast);

        defaultBrightness.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {} });
        defaultContrast.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {} });

        // Returning true on ACTION_DOWN keeps the gesture coming to this listener so ACTION_UP
        // arrives; the press only tints the button and calls performClick(), and the reset happens
        // on release.
        defaultBrightness.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(photoEditorView.getResources().getColor(ColorIds.color_accent));
                        v.performClick();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        setDefaultBrightness();
                        photoEditorView.invalidate();
                        return true;
                    }
                }
                return false;
            }
        });

        defaultContrast.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setBackgroundColor(photoEditorView.getResources().getColor(ColorIds.color_accent_pressed));
                        v.performClick();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        setDefaultContrast();
                        photoEditorView.invalidate();
                        return true;
                    }
                }
                return false;
            }
        });

        // onProgressChanged also fires for the setProgress calls in the reset methods, not only
        // for drags.
        ContrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                calculateNewContrast(progress);
                photoEditorView.invalidate();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar){}
        });

        BrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                calculateNewBrightness(progress);
                photoEditorView.invalidate();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    private void setColorMatrix() {
        // Red, green and blue rows each scale their own channel by lastContrast and add the same
        // offset; e.g. contrast 75 with brightness 50 gives R' = 2*R - 75, clamped to 0..255.
        cmd[0] = lastContrast;	cmd[1] = 0;            cmd[2] = 0;	           cmd[3] = 0;	cmd[4] = lastBrightness-brightnessForContrast;
        cmd[5] = 0;	        cmd[6] = lastContrast; cmd[7] = 0;            cmd[8] = 0;	cmd[9] = lastBrightness-brightnessForContrast;
        cmd[10] = 0;           cmd[11] = 0;	   cmd[12] = lastContrast;    cmd[13] = 0;cmd[14] = lastBrightness-brightnessForContrast;
        // The alpha row passes alpha through unchanged.
        cmd[15] = 0;            cmd[16] = 0;    cmd[17] = 0;               cmd[18] = 1;cmd[19] = 0;

        cm.set(cmd);
        // ColorMatrixColorFilter takes the matrix values when it is built, so each change to cm
        // needs a new filter on the paint.
        filterPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    private void setDefaultBrightness(){
        // If the bar is already at 50, setProgress fires no change callback, so the explicit
        // calculateNewBrightness(50) still rebuilds the matrix.
        BrightnessBar.setProgress(50);
        lastBrightness = 0;
        calculateNewBrightness(50);
    }


    private void setDefaultContrast(){
        ContrastBar.setProgress(50);
        lastContrast = 1;
        calculateNewContrast(50);
    }

    /**
     * Used on every re-init and on Back; the calculate calls overwrite the fields just set and
     * rebuild the matrix.
     */
    private void setDefaultContrastBrightness(){
        ContrastBar.setProgress(50);
        BrightnessBar.setProgress(50);
        lastContrast = 1;
        lastBrightness = 0;
        brightnessForContrast = 0;
        calculateNewBrightness(50);
        calculateNewContrast(50);
    }

    @Override
    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish listener) { onFinishListener = listener; }

    @Override
    public void onSizeChanged() {
        synchronized (lock_init) {
            initiated = false;
        }
    }

    @Override
    public void hideOwnUI() {
        UIlayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOwnUI() {
        initiated = false;
        UIlayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back with moved sliders only resets them and consumes the key; a Back at the
        // defaults is passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isSetDefaultProgress()) {
            setDefaultContrastBrightness();
            return true;
        }
        return false;
    }

    @Override
    public boolean touchListener(MotionEvent event) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // After showOwnUI or onSizeChanged the sliders return to 50 here, discarding any
        // adjustment not yet applied.
        synchronized (lock_init){
            if(!initiated) {
                initiated = true;
                initPars();
            }
        }

        // The display bitmap is drawn through filterPaint, so the preview shows the adjustment
        // without changing any bitmap.
        canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView.boundsChecker.visibleRect, filterPaint);
    }

    @Override
    public void apply() {
        // Identity settings finish at once without touching Dimensions.bmp.
        if(isSetDefaultProgress()) {
            onFinishListener.onFinish(1);
            return;
        }
        PhotoEditorActivity.isChangedImage = true;
        PhotoEditorActivity.reference.get().showBeautifulBar();
        EXECUTOR_SERVICE.execute(() -> {
                // A Canvas can only draw into a mutable bitmap, so an immutable one is first
                // replaced by a mutable ARGB_8888 copy.
                if(!Dimensions.bmp.isMutable())
                    Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888,true);

                // Draws the bitmap onto itself through filterPaint, writing the adjustment in
                // place at full resolution.
                new Canvas(Dimensions.bmp).drawBitmap(Dimensions.bmp,0,0,filterPaint);
                Dimensions.createBitmapForDisplaying();
                // The listener call and hideBeautifulBar() run back on the UI thread through the
                // view's post().
                photoEditorView.post(() -> {
                    onFinishListener.onFinish(1);
                    PhotoEditorActivity.reference.get().hideBeautifulBar();
                });
        });
    }

    @Override
    public void onApply(String filePath) {
    }

    @Override
    public void onDestroy() {
    }
}
