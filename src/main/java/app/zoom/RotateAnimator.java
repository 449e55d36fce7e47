/*
 * Animates a quarter turn of a bitmap by rewriting the static sharedMatrix in 150 small steps on a
 * background thread, posting an invalidate to the view after each one. startRotation sets
 * isRotating, lets the ContourManager prepare when there is one, and starts the thread.
 * runRotation moves both the angle and the fit scale from the current orientation to the swapped
 * one, snaps to the exact end state, swaps the stored bitmap dimensions and clears isRotating.
 * With contours, a second matrix that carries only this turn's angle is handed to the
 * ContourManager at each step, and afterRotate then receives the new sizes.
 */
package app.zoom;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.alreno.photoscannerpdftrial.dimensions.ContourManager;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.editor.PhotoEditorView;

import java.util.concurrent.TimeUnit;

public class RotateAnimator {
    private final Bitmap bitmap;
    private final View view;

    public int rotationAngle, bitmapWidth, bitmapHeight;
    /**
     * Volatile because the worker thread clears it while other threads read it.
     */
    public volatile boolean isRotating;
    private ContourManager contourManager;
    private final boolean withContours;
    /**
     * Unlike sharedMatrix, this matrix uses the stored bitmapWidth and bitmapHeight and rotates
     * only by the angle turned so far in the current rotation.
     */
    private final Matrix localMatrix = new Matrix();

    private boolean clockwise;

    public RotateAnimator(PhotoEditorView photoView, Bitmap originalBitmap){
        withContours = false;
        this.view = photoView;
        bitmap = originalBitmap;

        initMatrix( PhotoEditorView.boundsChecker );
    }

    public RotateAnimator(View view, Bitmap originalBitmap, ContourManager contourManager){
        withContours = true;
        this.view = view;
        bitmap = originalBitmap;
        this.contourManager = contourManager;

        initMatrix( ContourManager.BOUNDS_CHECKER );
    }

    /**
     * Sets sharedMatrix to the fit scale of the unrotated bitmap, moved to the crop area's origin,
     * with no rotation, and resets the angle to 0.
     */
    private void initMatrix(CropArea cropArea) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        {
            float kpts = fitScale(bitmapWidth, bitmapHeight);
            sharedMatrix.setScale(kpts, kpts);
            sharedMatrix.postTranslate(cropArea.localSC.origin.x, cropArea.localSC.origin.y);
        }

        rotationAngle = 0;
    }

    /**
     * True when the turn starts at 0 or 180 degrees, so it ends at 90 or 270 degrees with width
     * and height traded.
     */
    private boolean shouldSwapWidthHeight;
    private float startKpts, endKpts, startAngle, subKpts, subAngle;
    /**
     * Each step sleeps 1 ms, so one turn takes at least about 150 ms plus the work done per step.
     */
    private final int steps = 150;
    private void runRotation(){
        // Locking on the bitmap makes two rotations of the same bitmap run one after the other
        // instead of interleaving.
        synchronized (bitmap) {
            // 90/150 gives 0.6 degrees per step, negated for counterclockwise.
            subAngle = (90f/steps) * (clockwise ? 1f : -1f);

            startAngle = rotationAngle;
            float contourAngle = 0f;
            if( startAngle == 0 || startAngle == 180 ) // 0 or 180 - width and height will be swapped by this rotation
                shouldSwapWidthHeight = true;
            else
                shouldSwapWidthHeight = false;

            // Scale moves linearly from fitting the current size to fitting the swapped size. For
            // example, with a 1000x2000 view and a 4000x3000 bitmap, the start is 1000/4000 =
            // 0.25, the end is 1000/3000 ≈ 0.333, and each step adds about 0.00056.
            startKpts = fitScale(bitmapWidth, bitmapHeight);
            endKpts = fitScale(bitmapHeight, bitmapWidth);
            subKpts = (endKpts-startKpts)/steps;
            for(long i=0; i<steps; i++){
                try {
                    // An interruption is only printed, and the loop carries on with the next step.
                    TimeUnit.MILLISECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startAngle += subAngle;
                contourAngle += subAngle;
                startKpts += subKpts;
                synchronized (sharedMatrix){
                    sharedMatrix.reset();
                    // Centres the bitmap on the origin, scales and rotates it there, then moves it
                    // to the view centre; each post call applies after the ones before it.
                    sharedMatrix.setTranslate(-bitmap.getWidth() * .5f, -bitmap.getHeight() * .5f);
                    sharedMatrix.postScale(startKpts, startKpts);
                    sharedMatrix.postRotate(startAngle);
                    sharedMatrix.postTranslate(view.getWidth() * .5f, view.getHeight() * .5f);

                    if (withContours) {
                        localMatrix.reset();
                        localMatrix.setTranslate(-bitmapWidth * .5f, -bitmapHeight * .5f);
                        localMatrix.postScale(startKpts, startKpts);
                        localMatrix.postRotate(contourAngle);
                        localMatrix.postTranslate(view.getWidth() * .5f, view.getHeight() * .5f);
                        contourManager.rotateAngles( localMatrix );
                    }
                }
                // The redraw is posted because the view must be invalidated from its own thread,
                // not from this worker.
                view.post(view::invalidate);
            }
            rotationAngle += 90f * (clockwise ? 1f : -1f);
            // Keeps the angle in 0..270 in steps of 90; for example, 270+90 wraps to 0 and 0-90
            // wraps to 270.
            rotationAngle = (rotationAngle >= 360) ? 0 : (rotationAngle < 0) ? 270 : rotationAngle;
            // The end state is rebuilt from exact values instead of the 150 summed float steps, so
            // rounding drift does not carry over to the next turn.
            synchronized (sharedMatrix) {
                sharedMatrix.reset();
                sharedMatrix.setTranslate(-bitmap.getWidth() * .5f, -bitmap.getHeight() * .5f);
                sharedMatrix.postScale(endKpts, endKpts);
                sharedMatrix.postRotate(rotationAngle);
                sharedMatrix.postTranslate(view.getWidth() * .5f, view.getHeight() * .5f);

                if (withContours) {
                    localMatrix.reset();
                    localMatrix.setTranslate(-bitmapWidth * .5f, -bitmapHeight * .5f);
                    localMatrix.postScale(endKpts, endKpts);
                    // The final contour matrix uses exactly plus or minus 90 degrees, matching the
                    // full angle of this turn.
                    localMatrix.postRotate(0f + 90f * (clockwise ? 1f : -1f));
                    localMatrix.postTranslate(view.getWidth() * .5f, view.getHeight() * .5f);
                    contourManager.rotateAngles( localMatrix );
                }
            }
            view.post(view::invalidate);

            // dimensions are taken from the displayed bitmap
            bitmapWidth = shouldSwapWidthHeight? Dimensions.bmpForDisplaying.getHeight() : Dimensions.bmpForDisplaying.getWidth();
            bitmapHeight = shouldSwapWidthHeight? Dimensions.bmpForDisplaying.getWidth() : Dimensions.bmpForDisplaying.getHeight();

            if(withContours)
                contourManager.afterRotate(clockwise, bitmapWidth, bitmapHeight);

            // Cleared last, still inside the bitmap lock, so a caller that sees false also sees
            // the updated sizes and matrices.
            isRotating = false;//unlock from rotating
        }
    }

    /**
     * Returns the scale that fits the bitmap inside the view while keeping its aspect ratio:
     * width-bound when the bitmap is relatively wider than the view, height-bound otherwise.
     */
    private float fitScale(int bmpW, int bmpH){
        float bmpAsp = (float)bmpW/(float)bmpH;
        float screenAsp = (float)view.getWidth()/view.getHeight();
        return (bmpAsp>screenAsp)? (float)view.getWidth()/(float)bmpW : (float)view.getHeight()/(float)bmpH;
    }

    /**
     * Static, so every RotateAnimator writes the same matrix, and each constructor overwrites it
     * through initMatrix.
     */
    public static Matrix sharedMatrix = new Matrix();


    /**
     * The flag is raised before the thread starts, so it already reads true when this call
     * returns.
     */
    public void startRotation(boolean clockwise){
        isRotating =true;
        this.clockwise = clockwise;

        if(withContours)
            contourManager.beforeRotate(bitmapWidth, bitmapHeight);

        new Thread(this::runRotation).start();
    }
}
