/*
 * Lets the user adjust the four corners of a document contour over the displayed bitmap, then
 * applies rotation and perspective correction to the shared Dimensions.bmp. Setup is lazy: the
 * first onDraw after construction or after a size change runs initPars. initPars loads the saved
 * contour scaled to the current view size, or falls back to the full view, then builds the
 * ContourManager state and the RotateAnimator that drawing and rotating use.
 * applyClay saves the corners in view coordinates, together with the view size, so a
 * later load can rescale them. cropToPaperFormat maps the corners into bitmap pixels before
 * warping the bitmap.
 */
package com.alreno.photoscannerpdftrial.check_contour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.CornerPoints;
import app.zoom.RotateAnimator;

import com.alreno.photoscannerpdftrial.GeneralView;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.dimensions.ContourManager;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;

public class CheckContourView extends GeneralView implements View.OnTouchListener {
    private static final String LOG_TAG = "|||| " + CheckContourView.class.getSimpleName() + " :";

    /** Told when the user touches the contour. */
    public interface OnContourTouchListener {
        void onContourTouched();
    }

    public ContourManager contourManager;
    /**
     * Corner order throughout is top-left, top-right, bottom-right, bottom-left, as x,y pairs in
     * view coordinates; ContourManager keeps them in step with its corners.
     */
    public float[] contourPoints;
    /**
     * Null until the first initPars, so rotating needs at least one draw to have happened first.
     */
    RotateAnimator rotateAnimator;
    private OnContourTouchListener contourTouchListener;
    float scaleX, scaleY;
    private Vector2d[] loadedPoints;
    Object lock = new Object();

    // true when every corner lies within 5 px of the matching corner of the bounds
    private boolean anglesNearBounds() {
        Vector2d[] anglesInBounds = new Vector2d[4];
        for (int i=0; i<4; i++)
            anglesInBounds[i] = contourManager.angles[i].subtract(ContourManager.BOUNDS_CHECKER.localSC.origin);

        if (!(anglesInBounds[0].subtract(0,0).Norm()>5)) {
            if (!(anglesInBounds[1].subtract(ContourManager.BOUNDS_CHECKER.cropWidth, 0).Norm()>5)) {
                if (!(anglesInBounds[2].subtract(ContourManager.BOUNDS_CHECKER.cropWidth, ContourManager.BOUNDS_CHECKER.cropHeight).Norm()>5)) {
                    if (!(anglesInBounds[3].subtract(0, ContourManager.BOUNDS_CHECKER.cropHeight).Norm()>5)) {
                        return true;
                    } else return false;
                }
                else return false;
            }
            else return false;
        }
        else return false;
    }

    /**
     * Rescales the saved corners by the ratio of the current view size to the size they were saved
     * with. For example, corners saved at 1000x800 and loaded into a 500x400 view are multiplied
     * by 0.5 and 0.5. This needs real view dimensions, which is why it runs from onDraw and not
     * from the constructor.
     */
    private void initContourPoints() {
        Vector2d size = new Vector2d();
        loadedPoints = new Vector2d[4];
        for (int i = 0; i < loadedPoints.length; i++) loadedPoints[i] = new Vector2d();
        if (SettingsPrefs.loadCropCorners(loadedPoints, "contour", size)) {
            scaleX = getWidth() / size.x;
            scaleY = getHeight() / size.y;
            for (Vector2d p : loadedPoints) p.multiplyScalar(scaleX, scaleY);
        } else {
            loadedPoints[0].setV(0, 0);
            loadedPoints[1].setV(getWidth(), 0);
            loadedPoints[2].setV(getWidth(), getHeight());
            loadedPoints[3].setV(0, getHeight());
            scaleX = scaleY = 1;
        }
    }

    public CheckContourView(Context context, AttributeSet attrs) {
        super(context, attrs);

        contourManager = new ContourManager(context.getResources().getColor(R.color.checkContourColor),
                context.getResources().getColor(R.color.checkContourClay), ContourManager.SHAPE_MODE_ARBITRARY);
        setOnTouchListener(this);
        initiated = false;
    }

    /**
     * Changes contourManager.angles in place: they are shifted to the bounds origin and then
     * scaled into bitmap pixels. For example, a 2000-px-wide bitmap shown in bounds 500 wide gives
     * k=4, so a corner 100 px right of the origin moves to x=400. Only then is a copy passed to
     * the perspective warp.
     */
    public void cropToPaperFormat(float anglePrev) {
        float k = (float) Dimensions.bmp.getWidth() / ContourManager.BOUNDS_CHECKER.cropWidth,
                q = (float) Dimensions.bmp.getHeight() / ContourManager.BOUNDS_CHECKER.cropHeight;
        for (int i = 0; i < contourManager.angles.length; i++) {
            contourManager.angles[i].subtractVoid(ContourManager.BOUNDS_CHECKER.localSC.origin);
            contourManager.angles[i].multiplyScalar(k, q);
        }

        Dimensions.bmp = PerspectiveCorrector.startPerspectveConversion(Dimensions.bmp, contourManager.angles.clone(), Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), anglePrev);
    }

    /**
     * True while a zoom animation or a rotation runs.
     */
    public boolean isInProgress() {
        if (contourManager == null) return false;
        return contourManager.isProgress() || (rotateAnimator != null && rotateAnimator.isRotating);
    }

    public void rotateLeft() {
        if (rotateAnimator != null && !isInProgress()) rotateAnimator.startRotation(false);
    }

    public void rotateRight() {
        if (rotateAnimator != null && !isInProgress()) rotateAnimator.startRotation(true);
    }

    /**
     * Skips saving when the contour still covers the whole bounds, so the default full-frame
     * contour is never written. For a rotated display, the matrix moves the view center to the
     * origin, undoes the rotation, and swaps the scale for 90 and 270 degrees. It then moves the
     * center back, shifts by the initial bounds origin and stretches to the view size. After that,
     * the corner order is rotated once per quarter turn.
     */
    public void applyClay() {
        if (anglesNearBounds()) return;

        Vector2d angles[] = new Vector2d[4];
        if (rotateAnimator.rotationAngle != 0) {
            Matrix matrix = new Matrix();
            for (int i = 0; i < 4; i++) angles[i] = new Vector2d(contourManager.angles[i]);
            matrix.setTranslate(getWidth() * -0.5f, getHeight() * -0.5f);
            matrix.postRotate(-rotateAnimator.rotationAngle);

            float scaleX, scaleY;
            if (rotateAnimator.rotationAngle == 90 || rotateAnimator.rotationAngle == 270) {
                scaleX = (float) ContourManager.INIT_BOUNDS_CHECKER.cropWidth / ContourManager.BOUNDS_CHECKER.cropHeight;
                scaleY = (float) ContourManager.INIT_BOUNDS_CHECKER.cropHeight / ContourManager.BOUNDS_CHECKER.cropWidth;
            } else scaleX = scaleY = 1;
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(getWidth() * 0.5f, getHeight() * 0.5f);
            Vector2d bounds_origin = ContourManager.INIT_BOUNDS_CHECKER.localSC.origin;
            matrix.postTranslate(-bounds_origin.x, -bounds_origin.y);
            matrix.postScale((float) getWidth() / ContourManager.INIT_BOUNDS_CHECKER.cropWidth, (float) getHeight() / ContourManager.INIT_BOUNDS_CHECKER.cropHeight);

            float arr[] = {angles[0].x, angles[0].y, angles[1].x, angles[1].y, angles[2].x, angles[2].y, angles[3].x, angles[3].y};
            matrix.mapPoints(arr);
            for (int i = 0, j = 0; i < 4; i++, j += 2) angles[i].setV(arr[j], arr[j + 1]);

            for (int i = 0; i < rotateAnimator.rotationAngle / 90; i++)
                CornerPoints.rotateCornerOrder(angles, false);
        } else {
            // Without rotation, the corners are only shifted to the bounds origin and scaled from
            // bounds size to view size.
            float sx = (float) getWidth() / ContourManager.BOUNDS_CHECKER.cropWidth, sy = (float) getHeight() / ContourManager.BOUNDS_CHECKER.cropHeight;
            for (int i = 0; i < 4; i++) {
                angles[i] = new Vector2d(contourManager.angles[i].subtract(ContourManager.BOUNDS_CHECKER.localSC.origin));
                angles[i].multiplyScalar(sx, sy);
            }
        }

        // Saves the corners with the current view size, which initContourPoints later divides by
        // when it reloads them.
        SettingsPrefs.saveCropCorners(angles, "contour", getWidth(), getHeight(), true);
    }

    /**
     * Rotations of 0 and 360 leave the bitmap unchanged. After four failed attempts, down to one
     * eighth of each dimension, Dimensions.bmp also stays as it was.
     */
    public void createDisplayBitmap() {
        if (!(rotateAnimator.rotationAngle == 0 || rotateAnimator.rotationAngle == 360)) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotateAnimator.rotationAngle);
            boolean error;

            // on OutOfMemoryError retry with the output halved in each dimension
            for (int i = 0; i < 4; i++) {
                error = false;
                try {
                    // Each attempt rotates the whole bitmap scaled down to width/2^i by
                    // height/2^i. For example, the second attempt on a 4000x3000
                    // bitmap produces 2000x1500.
                    Matrix scaled = new Matrix(matrix);
                    scaled.postScale(1f / (1 << i), 1f / (1 << i));
                    Dimensions.bmp = Bitmap.createBitmap(Dimensions.bmp, 0, 0, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), scaled, false);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    error = true;
                }
                if (!error) break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (contourManager == null) return;
        if (Dimensions.bmpForDisplaying == null) return;

        try {
            // Runs setup once per size. onSizeChanged clears initiated under the same lock, so the
            // next draw rebuilds everything for the new dimensions.
            if (!initiated)
                synchronized (lock) {
                    initPars();
                    initiated = true;
                }

            contourManager.draw(canvas, rotateAnimator);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in onDraw (CheckContourView)");
        }
    }

    void initPars() {
        initContourPoints();
        contourManager.initialize(this, loadedPoints);
        rotateAnimator = new RotateAnimator(this, Dimensions.bmpForDisplaying, contourManager);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock) {
            initiated = false;
            invalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (contourManager == null) return false;

        try {
            if (contourTouchListener != null) contourTouchListener.onContourTouched();
            return contourManager.touchListener(event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setOnTouchListener(OnContourTouchListener listener) {
        contourTouchListener = listener;
    }
}
