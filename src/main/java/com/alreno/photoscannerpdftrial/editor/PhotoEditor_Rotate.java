/*
 * Keeps one RotateAnimator per visit and draws the preview through RotateAnimator.sharedMatrix
 * while holding that object's lock. showOwnUI and onSizeChanged clear initiated, and the next
 * draw() rebuilds the animator from the current display bitmap. apply() reads the animator's
 * rotationAngle on a background thread, replaces Dimensions.bmp, rebuilds the display bitmap and
 * then reports through OnFinish on the UI thread.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.scan.ToastHelper;
import app.zoom.RotateAnimator;

import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Rotation mode. Buttons animate the preview in 90° steps through RotateAnimator, and
 * apply() rotates Dimensions.bmp by the accumulated angle.
 */
public class PhotoEditor_Rotate implements PhotoEditorDrawAndTouchInterface {

    /**
     * Static and single-threaded, so apply() rotations from all instances run one at a time.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    private LinearLayout optionsLayout;
    private View rotate_m90, rotate_p90;

    private RotateAnimator _rotator;
    private final PhotoEditorView photoEditorView;

    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;
    /**
     * Guards initiated so a reset from onSizeChanged() and the check-and-init in draw() cannot
     * interleave.
     */
    final Object lock_init = new Object();
    private boolean initiated;

    public PhotoEditor_Rotate(LinearLayout bar, PhotoEditorView photoEditorView){
        this.photoEditorView = photoEditorView;
        initInterface(bar);
        initiated = false;
    }

    private void initInterface(LinearLayout bar){
        this.optionsLayout = bar;

        rotate_m90 = bar.findViewById(ViewIds.rotate_left_editor_bbv);
        rotate_p90  = bar.findViewById(ViewIds.rotate_right_editor_bbv);

        // Presses are ignored with a toast while a rotation animation runs, so steps cannot
        // overlap. _rotator is created in draw(), so a tap before the first frame is ignored.
        rotate_p90.setOnClickListener(view -> {
            if(_rotator == null) return;
            if(!_rotator.isRotating)
                rotateClockwise();
            else
                ToastHelper.showTextDurationSafely(
                            photoEditorView.getContext(),
                            "waiting...",
                        Toast.LENGTH_SHORT);
        });
        rotate_m90.setOnClickListener(view -> {
            if(_rotator == null) return;
            if(!_rotator.isRotating)
                rotateCounterClockwise();
            else
                ToastHelper.showTextDurationSafely(
                        photoEditorView.getContext(),
                            "waiting...",
                        Toast.LENGTH_SHORT);
        });
    }

    /**
     * A new animator is built on every re-init, so the angle from an earlier visit or from before
     * a size change is dropped.
     */
    private void initPars(){
        _rotator = new RotateAnimator(photoEditorView, Dimensions.bmpForDisplaying);
    }

    private void rotateClockwise(){
        _rotator.startRotation(true);
    }

    private void rotateCounterClockwise(){
        _rotator.startRotation(false);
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
        optionsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOwnUI() {
        // Forces draw() to rebuild _rotator from the current display bitmap.
        initiated = false;
        optionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    @Override
    public boolean touchListener(MotionEvent event) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (lock_init) {
            if(!initiated) {
                initPars();
                initiated = true;
            }
        }
        // Holds the sharedMatrix monitor while drawing, so code that changes the matrix under the
        // same lock cannot do so mid-draw; the matrix alone places the bitmap, with no destination
        // rectangle.
        synchronized (RotateAnimator.sharedMatrix) {
            canvas.drawBitmap(Dimensions.bmpForDisplaying, RotateAnimator.sharedMatrix, null);
        }
    }

    @Override
    public void apply() {
        // There is no check for a zero angle, so the image is marked changed and rebuilt on every
        // apply.
        PhotoEditorActivity.isChangedImage = true;
        PhotoEditorActivity.reference.get().showBeautifulBar();
        EXECUTOR_SERVICE.execute(() -> {
            Matrix m = new Matrix();
            // Needs _rotator, which exists only once draw() has run; the angle is read on the
            // worker thread.
            m.setRotate(_rotator.rotationAngle);
            // createBitmap rotates about the origin and shifts the result into view, so a
            // 90-degree turn of a 1000x600 bitmap yields 600x1000; filter false means no bilinear
            // smoothing.
            Dimensions.bmp = Bitmap.createBitmap(Dimensions.bmp, 0, 0, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), m, false);
            Dimensions.createBitmapForDisplaying();
            // The listener call and hideBeautifulBar() run on the UI thread through post().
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
