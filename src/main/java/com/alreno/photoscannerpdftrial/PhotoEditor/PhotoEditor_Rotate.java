package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForCheckContour.ContourViewTransform;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

/**
 * Rotation mode. Buttons animate the preview in 90° steps through ContourViewTransform, and
 * apply() rotates Dimensions.bmp by the accumulated angle.
 */
public class PhotoEditor_Rotate implements PhotoEditorDrawAndTouchInterface {

    private RelativeLayout optionsLayout;
    private BcgButtonView rotate_m90, rotate_p90;

    private ContourViewTransform _rotator;

    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;
    final Object lock_init = new Object();
    private boolean initiated;

    public PhotoEditor_Rotate(RelativeLayout bar){
        initInterface(bar);
        initiated = false;
    }

    private void initInterface(RelativeLayout bar){
        this.optionsLayout = bar;

        rotate_m90 = bar.findViewById(R.id.rotate_left_editor_bbv);
        rotate_p90  = bar.findViewById(R.id.rotate_right_editor_bbv);

        // Presses are ignored with a toast while a rotation animation runs, so steps cannot
        // overlap. _rotator is created in draw(), so a tap before the first frame would hit null.
        rotate_p90.setOnTouchUpListener(view -> {
            if(!_rotator.isRotating)
                rotateClockwise();
            else
                ToastUtils.showToast(
                            PhotoEditorView.view.getContext(),
                            "waiting...",
                        Toast.LENGTH_SHORT);
        });
        rotate_m90.setOnTouchUpListener(view -> {
            if(!_rotator.isRotating)
                rotateCounterClockwise();
            else
                ToastUtils.showToast(
                        PhotoEditorView.view.getContext(),
                            "waiting...",
                        Toast.LENGTH_SHORT);
        });
    }

    /**
     * A new transform is built on every re-init, so the angle from an earlier visit or from before
     * a size change is dropped.
     */
    private void initPars(){
        _rotator = new ContourViewTransform(PhotoEditorView.view, Dimensions.bmpForDisplaying);
    }

    private void rotateClockwise(){
        _rotator.rotate(true);
    }

    private void rotateCounterClockwise(){
        _rotator.rotate(false);
    }

    @Override
    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish listener) { onFinishListener = listener; }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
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
        // The shared rotation matrix is locked while drawing, so a rotation step cannot change it
        // mid-draw.
        synchronized (ContourViewTransform.rotationMatrix) {
            canvas.drawBitmap(Dimensions.bmpForDisplaying, ContourViewTransform.rotationMatrix, null);
        }
    }

    @Override
    public void apply() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Matrix m = new Matrix();
                m.setRotate(_rotator.angle);
                // createBitmap with a rotation matrix returns a bitmap sized to the rotated
                // bounds, so 90° swaps width and height. This runs even when the angle is 0, and
                // it always marks the image as changed.
                Dimensions.bmp = Bitmap.createBitmap(Dimensions.bmp, 0, 0, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), m, false);
                Dimensions.createBitmapForDisplaying();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onFinishListener.onFinish(1);
                PhotoEditorActivity.This.hideBeautifulBar();
            }

            @Override
            protected void onPreExecute() {
                PhotoEditorActivity.isChangedImage = true;
                PhotoEditorActivity.This.showBeautifulBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
