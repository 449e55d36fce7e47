/*
 * Animates a quarter-turn rotation of a bitmap shown in a view by rebuilding the shared static
 * matrix on a background thread and asking the view to redraw after each step. A constructor first
 * fits the bitmap to the view and offsets it to the bounds checker's image origin. startRotateAnim
 * then interpolates angle and scale over 150 one-millisecond steps. When built for a contour, the
 * same steps drive a second matrix handed to the ContourManager, between beforeRotate and
 * afterRotate calls. isProgress stays true from the call until the final matrix and the swapped
 * dimensions are stored.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.ContourManager;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorView;

import java.util.concurrent.TimeUnit;

public class ViewRotator {
    View view;
    Bitmap bmp;
    /**
     * Static, so every instance shares one transform; the animation thread writes it only inside
     * synchronized (matrix).
     */
    public static Matrix matrix = new Matrix();
    /**
     * Maps contour markers using the displayed size before the turn and only the angle turned in
     * the current animation, not currDegree.
     */
    private Matrix matrixForMarkers = new Matrix();
    boolean fitByWidth;
    boolean clockwise;
    /**
     * Accumulated rotation in degrees; it starts at 0 and each finished animation leaves it at 0,
     * 90, 180 or 270.
     */
    public int currDegree;
    public volatile boolean isProgress;
    /**
     * Size of the bitmap as currently oriented on screen; these are swapped after each quarter
     * turn and feed the fit scale and marker centring.
     */
    public int newBmpWidth, newBmpHeight;
    ContourManager _paperContour;
    private boolean forContour;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that creates this
     * object, so invalidate() for message 0 runs there and not on the animation thread.
     */
    Handler handlerAnimation = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    view.invalidate();
                    break;
            }
        }
    };

    public ViewRotator(View _view, Bitmap _bmp, ContourManager _paperContour){
        forContour = true;
        view = _view;
        bmp = _bmp;
        this._paperContour = _paperContour;
        initPars(ContourManager._boundsChecker);
    }
    public ViewRotator(PhotoEditorView _view, Bitmap _bmp){
        forContour = false;
        view = _view;
        bmp = _bmp;
        initPars(PhotoEditorView._boundsChecker);
    }
    /**
     * Fits the unrotated bitmap into the view, puts its top-left at the bounds checker's image
     * origin and resets currDegree; the view must already be measured because scaleCalculate
     * divides by its width and height.
     */
    private void initPars(BoundsChecker bounds_checker){
        newBmpWidth = bmp.getWidth();
        newBmpHeight = bmp.getHeight();
        float scale = scaleCalculate(newBmpWidth,newBmpHeight);

        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds_checker.angleLSC.origin.x, bounds_checker.angleLSC.origin.y);
        currDegree = 0;
    }
    /**
     * Returns the scale that fits a bitmap of the given size entirely inside the view and records
     * in fitByWidth which side limits it. Example: a 2000x1000 bitmap in a 1000x1500 view compares
     * 2 with 0.67, fits by width and gets scale 0.5.
     */
    private float scaleCalculate(int bitmapWidth, int bitmapHeight) {
        float proportion = ((float)bitmapWidth/(float)bitmapHeight);
        float viewProportion = ((float) view.getWidth() / (float)view.getHeight());
        fitByWidth = proportion > viewProportion;
        float scale;
        if (fitByWidth) {
            scale = (float)view.getWidth() /(float)bitmapWidth;
        } else {
            scale = (float)view.getHeight() / (float)bitmapHeight;
        }
        return scale;
    }
    /**
     * Returns at once; the work runs on a new thread that locks the bitmap, so a second call waits
     * for the first to finish before it reads currDegree and the dimensions.
     */
    public void startRotateAnim(final boolean isClockwise){
        isProgress = true;
        clockwise = isClockwise;
        if(forContour) _paperContour.beforeRotate(newBmpWidth, newBmpHeight);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (bmp) {
                    final long workingTime = 150;
                    float deg = 0;
                    // Degrees per step: 90 / 150 = 0.6, negated for counter-clockwise, so the 150
                    // steps add up to a quarter turn.
                    float changeNumber = (float) 90 / workingTime * ((isClockwise) ? 1 : -1);
                    float beginDeg = 0 + currDegree;
                    boolean isDefault = beginDeg == 0 || beginDeg == 180;
                    float startScale;
                    float finishScale;
                    // finishScale fits the swapped width and height, which is the bitmap's
                    // on-screen size after the quarter turn.
                    if(isDefault) {
                        startScale = scaleCalculate(newBmpWidth, newBmpHeight);
                        finishScale = scaleCalculate(newBmpHeight, newBmpWidth);
                    }
                    else {
                        startScale = scaleCalculate(newBmpWidth, newBmpHeight);
                        finishScale = scaleCalculate(newBmpHeight, newBmpWidth);
                    }
                    // Linear per-step change so the fit eases from the start orientation to the
                    // end orientation.
                    float changeScaleNumber = (finishScale - startScale) / workingTime;
                    float scale = startScale;
                    for(long time = 0;time < workingTime;time++) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        deg += changeNumber;
                        scale += changeScaleNumber;
                        synchronized (matrix) {
                            matrix.reset();
                            // Centres the bitmap on the origin, scales it, rotates it by the total
                            // angle so far, then moves its centre to the view centre, so the turn
                            // pivots on the view centre.
                            matrix.setTranslate((float)bmp.getWidth()*-0.5f, (float)bmp.getHeight()*-0.5f);
                            matrix.postScale(scale, scale);
                            matrix.postRotate(beginDeg + deg);
                            matrix.postTranslate((float)view.getWidth()*0.5f, (float)view.getHeight()*0.5f);
                            if(forContour){
                                // markers are rotated only by the angle passed in this animation
                                matrixForMarkers.reset();
                                matrixForMarkers.setTranslate((float)newBmpWidth*-0.5f, (float)newBmpHeight*-0.5f);
                                matrixForMarkers.postScale(scale, scale);
                                matrixForMarkers.postRotate(deg);
                                matrixForMarkers.postTranslate((float)view.getWidth()*0.5f, (float)view.getHeight()*0.5f);
                                _paperContour.rotateAngles(matrixForMarkers);
                            }
                        }
                        // Asks the handler's thread to redraw after each step.
                        handlerAnimation.sendEmptyMessage(0);
                    }


                    // Wraps the angle into 0..270: clockwise, 270 becomes 0; counter-clockwise, 0
                    // becomes 270; e.g. 90 turned counter-clockwise gives 0.
                    currDegree = (isClockwise)?((currDegree == 270) ? 0 : currDegree + 90):((currDegree <= 0) ? 270 : currDegree - 90);

                    // Rebuilt from the exact end values, because the accumulated float increments
                    // can miss 90 degrees and finishScale slightly.
                    synchronized (matrix) {
                        matrix.reset();
                        matrix.setTranslate((float)bmp.getWidth()*-0.5f, (float)bmp.getHeight()*-0.5f);
                        matrix.postScale(finishScale, finishScale);
                        matrix.postRotate(currDegree);
                        matrix.postTranslate((float)view.getWidth()*0.5f, (float)view.getHeight()*0.5f);
                        if(forContour) {
                            matrixForMarkers.reset();
                            matrixForMarkers.setTranslate((float)newBmpWidth*-0.5f, (float)newBmpHeight*-0.5f);
                            matrixForMarkers.postScale(finishScale, finishScale);
                            matrixForMarkers.postRotate(90 * ((isClockwise) ? 1 : -1));
                            matrixForMarkers.postTranslate((float)view.getWidth()*0.5f, (float)view.getHeight()*0.5f);
                            _paperContour.rotateAngles(matrixForMarkers);
                        }
                    }
                    handlerAnimation.sendEmptyMessage(0);
                    // A turn that started at 0 or 180 leaves the bitmap sideways, so the displayed
                    // width takes bmpForDisplaying's height and the height takes its width.
                    newBmpWidth = (isDefault) ? Dimensions.bmpForDisplaying.getHeight() : Dimensions.bmpForDisplaying.getWidth();
                    newBmpHeight = (isDefault) ? Dimensions.bmpForDisplaying.getWidth() : Dimensions.bmpForDisplaying.getHeight();
                    if(forContour)_paperContour.afterRotate(isClockwise, newBmpWidth, newBmpHeight);
                    isProgress = false;
                }
            }
        }).start();

    }
}
