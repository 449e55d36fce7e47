/*
 * Runs a camera preview and finds document outlines in its frames. startPreview loads OpenCV,
 * builds a FrameProcessor and an OverlayRenderer, and wires the camera callback to the
 * PreviewController. Each camera frame goes to the controller's callbacks and triggers a render.
 * The callbacks' frame listener then calls handleFrame, which sends the frame either to the
 * overlay renderer or to contour detection, depending on the detecting flag. Detected contours
 * come back through contourListener, which maps them to view coordinates and stores them for
 * getDetectedPoints and getLastFrameTime. stop or releaseCamera must be called to free the camera
 * and surface.
 */
package app.scan.edges;

import frames.FrameData;
import overlay.OverlayRenderer;
import preview.PreviewCallbacks;
import preview.PreviewController;
import detect.quad.FrameProcessor;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import app.scan.CornerOrder;
import listeners.ContourListener;

import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.barcode.BarcodeGraphic;
import com.alreno.photoscannerpdftrial.barcode.GraphicOverlay;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.camera.Views.MyGLSurfaceView;
import com.alreno.photoscannerpdftrial.common.OpenCvLoader;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

/**
 * カメラのプレビューフレームから輪郭を検出し、最新の検出結果を保持する。
 */
public class CameraContourScanner {

    // 最後に検出された輪郭
    public static Contour lastContour;

    private Camera camera;
    /**
     * Held during teardown so that releasing the camera and the overlay renderer happens as one
     * step.
     */
    final private Object detectionLock = new Object();
    /**
     * Guards latestContour, which the detection callback writes and getDetectedPoints reads,
     * possibly from different threads.
     */
    final private Object contourLock = new Object();
    private Contour latestContour;
    public PreviewController previewController;
    private OverlayRenderer overlayRenderer;
    /**
     * Volatile so getLastFrameTime sees the timestamp written by the detection callback without
     * holding a lock.
     */
    private volatile long lastFrameTime;
    public FrameProcessor frameProcessor;
    private boolean detecting;

    /**
     * Receives each detected contour in frame coordinates and converts it to contourView
     * coordinates before storing and displaying it.
     */
    private final ContourListener contourListener = new ContourListener() {
        @Override
        public void onContour(final Contour new_contour_android_s, final int height2, final int width2) {
            // 輪郭を画面の向き・サイズに合わせる
            Contour result = new Contour(new_contour_android_s);
            // Rotates the contour by 90 and shifts it by the frame width so that frame axes line
            // up with the view's axes before scaling.
            result.rotateAndOffset(90, new Vector2d((float) width2, 0f));
            final int ww = CameraAlrenoActivity.contourView.getWidth();
            final int hh = CameraAlrenoActivity.contourView.getHeight();
            // Scales each axis by view size over frame size; for example, a 1080-wide view and
            // width2 = 720 give an x factor of 1.5.
            result.scale_contour_angles(ww / (float) width2, hh / (float) height2);
            result.calculateDistanceToCenterOfScreen(ww, hh);
            result.calculateLengthsAndAngles();
            result.calculateArea();
            CornerOrder.updateContour(result, ww, hh);

            // The static field is a separate copy, so later changes to result do not reach readers
            // of lastContour.
            lastContour = new Contour(result);

            lastFrameTime = System.currentTimeMillis();

            // 最終的な輪郭を保持
            synchronized (contourLock) {
                // Stored as its own copy under contourLock so getDetectedPoints never reads a
                // contour that is half replaced.
                latestContour = new Contour(result);
            }

            // The displayed contour is the working object itself, not one of the stored copies.
            previewController.callbacks.setContour(result);
        }
    };

    public void startPreview(Camera cam, Activity activity, Camera.Size preview_size, GraphicOverlay<BarcodeGraphic> overlay) {
        // A failed native load is only printed, and setup continues regardless.
        try {
            OpenCvLoader.load();
        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
        }

        this.camera = cam;
        final int preview_width = preview_size.width;
        final int preview_height = preview_size.height;

        frameProcessor = new FrameProcessor(preview_width, preview_height);

        overlayRenderer = new OverlayRenderer();
        overlayRenderer.init(activity, overlay, preview_size);

        // From here on, every camera frame reaches PreviewFrameCallback.
        camera.setPreviewCallback(new PreviewFrameCallback());

        // Uses display orientation 0 when the screen is rotated 90 degrees and 90 in every other
        // case.
        final int display_orientation = activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90 ? 0 : 90;
        previewController = new PreviewController(activity, preview_size);
        // 未設定ならレイアウトの GLSurfaceView を使う
        if(previewController.surfaceView==null)previewController.setSurfaceView((MyGLSurfaceView) activity.findViewById(ViewIds.glSurfaceView));

        // Passes height before width, the reverse of the order in preview_size.
        previewController.setPreviewSize(preview_height, preview_width);

        previewController.setCamera(camera, display_orientation, false, false);

        // When the preview surface reports ready, the callbacks are prepared first and the surface
        // is then attached to the controller.
        PreviewCallbacks.setReadyListener(new PreviewCallbacks.ReadyListener() {
            @Override
            public void onReady() {
                previewController.callbacks.prepare();
                previewController.attachSurface(previewController.surface);
            }
        });

        // Frames with null raw data are dropped here and never reach handleFrame.
        previewController.callbacks.setFrameListener(new PreviewCallbacks.FrameListener() {
            @Override
            public void onFrame(byte[] raw_data, byte[] lum_data, FrameData frameData) {
                if (raw_data != null)
                    CameraContourScanner.this.handleFrame(raw_data, lum_data, frameData);
            }
        });
    }

    private void requestContours(byte[] raw_data, final byte[] lum_data, final FrameData frameData){
        // Only the raw frame is processed; contourListener receives the result.
        frameProcessor.process(null, raw_data, contourListener);
    }

    // detecting 中はオーバーレイ側で処理し、それ以外は輪郭検出に回す
    private void handleFrame(byte[] raw_data, byte[] lum_data, FrameData frameData){
        // Clears the displayed contour before every frame; only contourListener sets it again, so
        // a frame without a detection shows none.
        previewController.callbacks.setContour(null);
        if(detecting) {
            try {
                overlayRenderer.processFrame(raw_data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestContours(raw_data, lum_data, frameData);
        }
    }

    /**
     * Switches between sending frames to the overlay renderer and sending them to contour
     * detection.
     */
    public void toggleDetection() {
        detecting = !detecting;
    }

    /**
     * 外部から最新の検出点を取得するためのヘルパー。
     * コピーして返す。
     */
    public Vector2d[] getDetectedPoints() {
        // Returns null until the first contour is found, and otherwise a fresh copy that callers
        // may change freely.
        synchronized (contourLock) {
            if (latestContour == null) {
                return null;
            }
            return new Contour(latestContour).to_Vector_array();
        }
    }
    public long getLastFrameTime() {
        return lastFrameTime;
    }

    public boolean isDetecting() {
        return detecting;
    }

    public void stop() {
        // Java monitors are reentrant, so releaseCamera taking detectionLock again here does not
        // block.
        synchronized (detectionLock){
            releaseCamera();
            if(overlayRenderer!=null) overlayRenderer.release();
        }
    }

    public void releaseCamera(){
        try {
            // The surface is released first, and a failure there is only printed so the camera
            // release below still runs.
            if (previewController != null && previewController.surface != null) {
                previewController.surface.release();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        synchronized (detectionLock){
            try{
                if(camera!=null){
                    // Stops the preview and detaches the callback and texture before release, so
                    // no frame arrives for a released camera.
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.setPreviewTexture(null);
                    camera.release();
                    // Clearing the reference makes a repeated releaseCamera or stop call skip the
                    // camera steps.
                    camera = null;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private class PreviewFrameCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] raw_data, Camera camera) {
            // Frames arriving while the activity is capturing are ignored completely, so no render
            // is requested for them.
            if (CameraAlrenoActivity.isCapturing) return;

            previewController.callbacks.setFrame(raw_data);
            previewController.requestRender();
        }
    }

}
