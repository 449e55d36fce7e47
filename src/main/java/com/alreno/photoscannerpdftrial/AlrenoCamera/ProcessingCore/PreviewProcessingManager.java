/*
 * Wires a camera preview into a GL render system and runs either barcode detection or contour
 * detection on each frame the renderer draws. Preview frames go from CameraPreviewCallback to the
 * renderer, which hands the bytes back through onDrawCall, and processing_core then routes them by
 * the barcode_scanning flag. Each contour the detector reports is rotated, scaled to the on-screen
 * contour view, ordered clockwise, and stored both for drawing and for readers of getLastContour
 * and getLastContourTime on other threads. init must run before frames arrive, and release or stop
 * tear the camera down under mCameraLock.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForBarcodeDetection.GraphicOverlay;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.BarcodeDetection.BarcodeController;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourDetectors.PreviewContourDetector;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourRenderingSystem.GL.GLRenderSystem;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourRenderingSystem.GL.MyGLRenderer;
import com.alreno.photoscannerpdftrial.AlrenoCamera.GLUtils.UI_GL_renderer;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Views.MyGLSurfaceView;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.ContourCornersOrderer;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnNonNullContour;

public class PreviewProcessingManager {
    /**
     * Guards camera teardown; release holds it while calling stop, which takes it again, and this
     * works because Java monitors are reentrant.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    private Context mContext;

    public GLRenderSystem renderSystem;

    private Camera.Size mPreviewSize;

    private BarcodeController barcodeController;
    public PreviewContourDetector _contourDetector;

    /**
     * Written outside lock_last_contour; volatile makes the latest value visible to
     * getLastContourTime callers on other threads.
     */
    private volatile long last_nonnull_contour_time;
    /**
     * Guarded by lock_last_contour; getLastContour returns a converted copy, so callers never
     * share this instance.
     */
    private Contour last_nonnull_contour;
    private Object lock_last_contour = new Object();

    /**
     * False means contour mode; change_qr_mode flips it.
     */
    private boolean barcode_scanning;

    /**
     * Static and shared by every instance; holds the previous transformed contour so the next
     * callback can compare corners against it.
     */
    public static Contour contCopy;

    public void init(Camera mCamera, Activity mContext, Camera.Size mPreviewSize, GraphicOverlay mGraphicOverlay){
        try {
            // A load failure is only logged and init carries on.
            System.loadLibrary("opencv_java4");
        } catch (UnsatisfiedLinkError e){
            AppData.AlrenoLog(AppData.CommonTAG, "opencv");
        }

        this.mCamera = mCamera;
        this.mContext = mContext;
        this.mPreviewSize = mPreviewSize;

        _contourDetector = new PreviewContourDetector(mPreviewSize.width, mPreviewSize.height);

        barcodeController = new BarcodeController();
        barcodeController.init_qr_detector(mContext, mGraphicOverlay, mPreviewSize);

        // From here on each preview frame reaches CameraPreviewCallback.
        this.mCamera.setPreviewCallback(new CameraPreviewCallback());

        // landscape display (rotation 90) needs no camera rotation, otherwise rotate by 90
        int angle = mContext.getWindowManager().getDefaultDisplay().getRotation() == 1 ? 0 : 90;

        boolean onCamera2 = false;

        renderSystem = new GLRenderSystem(mContext, mPreviewSize);
        // The surface view is looked up in the activity only when the render system has none yet.
        if(renderSystem.mGlSurfaceView == null)
            renderSystem.setGLSurfaceView((MyGLSurfaceView) mContext.findViewById(R.id.OpenGL_filter_view));
        // Passed height first, then width, matching the swapped axes used for the rotated preview
        // throughout this class.
        renderSystem.setPreviewRatioToGL(mPreviewSize.height, mPreviewSize.width);
        renderSystem.setUpCamera(this.mCamera, angle, onCamera2, false);

        MyGLRenderer.setOnFinishInitListener(new MyGLRenderer.OnFinishInit() {
            @Override
            public void OnFinish() {
                // Runs once the renderer finishes its GL setup, rescaling the view and reapplying
                // the current filter.
                renderSystem.mRenderer.scaleView();
                renderSystem.setFilter(renderSystem.mFilter);
            }
        });

        // The renderer calls this from its draw with the frame it was given; null data is logged
        // and skipped.
        renderSystem.mRenderer.setOnDrawListener(new MyGLRenderer.OnDrawCall() {
            @Override
            public void onDrawCall(byte[] preview_data, UI_GL_renderer _UI_gl_renderer) {
                if (preview_data != null) {
                    processing_core(preview_data, _UI_gl_renderer);
                }else {
                    AppData.AlrenoLog(AppData.CommonTAG, "null preview data in onDrawCall()");
                }
            }
        });
    }
    public void release(){
        synchronized (mCameraLock) {
            stop();
            if(barcodeController!=null)
                barcodeController.release();
        }
    }
    public void stop(){
        try{
            // Pending filter tasks are cleared first, outside the camera lock; an exception there
            // is printed and teardown still goes on.
            if(renderSystem != null && renderSystem.mFilter != null){
                renderSystem.mFilter.clear_all_pending_tasks();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        synchronized (mCameraLock) {
            if (mCamera != null) {
                try {
                    // Preview stops, the callback is detached so no more frames reach the
                    // renderer, the texture is detached, then the camera is released; nulling
                    // mCamera makes a second stop do nothing.
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback(null);
                    try {
                        mCamera.setPreviewTexture(null);
                    } catch (Exception e) {
                        AppData.AlrenoLog(AppData.CommonTAG, "Failed to clear camera preview: " + e);
                    }
                    mCamera.release();
                    mCamera = null;

                } catch (Exception e) {
                    AppData.AlrenoLog(AppData.CommonTAG, "Failed to clear camera preview: " + e);
                }
            }
        }
    }
    public long getLastContourTime(){
        return last_nonnull_contour_time;
    }
    public Vector2d[] getLastContour(){
        synchronized (lock_last_contour) {
            // The copy is made under the lock so the returned array does not change with later
            // frames.
            return last_nonnull_contour == null ? null : new Contour(last_nonnull_contour).to_Vector_array();
        }
    }
    public boolean is_qr_mode(){
        return barcode_scanning;
    }
    public void change_qr_mode(){
        barcode_scanning = !barcode_scanning;
    }

    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // While a picture is being taken, frames are dropped and the renderer keeps its last
            // data.
            if(CameraAlrenoActivity.takePictureInProcess)
                return;
            renderSystem.mRenderer.setPreviewData(data);
            renderSystem.requestRender();
        }
    }

    private void processing_core(byte[] preview_data, UI_GL_renderer _UI_gl_renderer){
        // Clears the drawn contour every frame; it reappears only when the listener receives a new
        // contour, so in qr mode none is drawn.
        renderSystem.mRenderer.setContourForDraw(null);
        if(barcode_scanning){
            try {
                // Any Throwable, Errors included, is logged here so a barcode failure does not
                // escape the draw callback.
                barcodeController.process_async(preview_data);
            } catch(Throwable e){
                AppData.AlrenoLog(AppData.CommonTAG, "Exception thrown from barcode receiver.");
            }
        }
        else {
            apply_processor(preview_data, _UI_gl_renderer);
        }
    }
    private void apply_processor(byte[] preview_data, UI_GL_renderer _UI_gl_renderer) {
        AppData.AlrenoLog(AppData.CommonTAG, "apply contour detector processor");
        // The canvas is null when no UI renderer is supplied; results come back through
        // newNonNullContourListener.
        _contourDetector.startNextFrame(_UI_gl_renderer != null ? _UI_gl_renderer.getCanvas() : null, preview_data, newNonNullContourListener);
    }

    private OnNonNullContour newNonNullContourListener = new OnNonNullContour() {
        @Override
        public void onNewContour(Contour _cont, int previewWidth, int previewHeight) {
            AppData.AlrenoLog(AppData.ContourCommonTAG, "new non-null contour");
            // Works on a copy so the detector's own contour stays untouched.
            Contour cont = new Contour(_cont);
            float topAngle = 90;
            // Rotates by 90 degrees and offsets x by previewHeight.
            cont.rotateAndOffset(topAngle, new Vector2d(previewHeight, 0));
            int screenW = CameraAlrenoActivity.mViewForContour.getWidth();
            int screenH = CameraAlrenoActivity.mViewForContour.getHeight();

            // after the 90 degree rotation the preview axes are swapped
            cont.scale_contour_angles(((float) screenW) / previewHeight, screenH / ((float) previewWidth));
            // Distance, lengths, angles and area are computed after scaling, so they are in screen
            // pixels.
            cont.calculateDistanceToCenterOfScreen(screenW, screenH);
            cont.calculateLengthsAndAngles();

            cont.calculateArea();
            // Needs screenW and screenH, so it runs after scaling; corner order is fixed before
            // the comparison below reads p1 to p4.
            ContourCornersOrderer.setClockwiseOrientation(cont, screenW, screenH);

            // For each corner coordinate, adds the percent change from the previous contour; a
            // coordinate whose previous value is zero or negative adds 0. For example, a previous
            // p1.x of 200 and a new one of 210 add 5.
            if(contCopy!=null) {
                float averageDifference = 0;

                averageDifference += contCopy.p1.x > 0 ? (Math.abs(contCopy.p1.x - cont.p1.x)*100)/contCopy.p1.x : 0;
                averageDifference += contCopy.p1.y > 0 ? (Math.abs(contCopy.p1.y - cont.p1.y)*100)/contCopy.p1.y : 0;

                averageDifference += contCopy.p2.x > 0 ? (Math.abs(contCopy.p2.x - cont.p2.x)*100)/contCopy.p2.x : 0;
                averageDifference += contCopy.p2.y > 0 ? (Math.abs(contCopy.p2.y - cont.p2.y)*100)/contCopy.p2.y : 0;

                averageDifference += contCopy.p3.x > 0 ? (Math.abs(contCopy.p3.x - cont.p3.x)*100)/contCopy.p3.x : 0;
                averageDifference += contCopy.p3.y > 0 ? (Math.abs(contCopy.p3.y - cont.p3.y)*100)/contCopy.p3.y : 0;

                averageDifference += contCopy.p4.x > 0 ? (Math.abs(contCopy.p4.x - cont.p4.x)*100)/contCopy.p4.x : 0;
                averageDifference += contCopy.p4.y > 0 ? (Math.abs(contCopy.p4.y - cont.p4.y)*100)/contCopy.p4.y : 0;

                // The sum is always divided by 8, even when some terms were skipped, and the
                // result is only logged.
                averageDifference /= 8;
                Log.e("average", Float.toString(averageDifference));
            }

            // Replaced only after the comparison, so each frame is compared with the one before.
            contCopy = new Contour(cont);

            last_nonnull_contour_time = System.currentTimeMillis();
            synchronized (lock_last_contour) {
                last_nonnull_contour = new Contour(cont);
            }
            // The renderer gets the working copy, while last_nonnull_contour and contCopy each
            // hold their own copy.
            renderSystem.mRenderer.setContourForDraw(cont);
        }
    };

}
