/*
 * Runs a document-scanning camera screen: it opens the device camera through CameraHelper, feeds
 * the preview to a contour scanner and a barcode overlay, and takes a picture when the accept
 * button is pressed. onCreate records the screen size and calls init, which inflates the layout,
 * binds views, wires listeners and then calls openCamera; openCamera configures the camera, starts
 * the scanner, sizes the views and queues camera.startPreview on a background thread. onPause
 * releases the camera through the scanner, and onResume runs init again after a pause. Much of the
 * state is static (camera, parameters, sizes, contourView, flags), so it outlives a single
 * instance and is shared with other classes.
 */
package com.alreno.photoscannerpdftrial.camera;

import capture.CameraHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.DrawableRes;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.barcode.BarcodeActivity;
import com.alreno.photoscannerpdftrial.barcode.BarcodeGraphic;
import com.alreno.photoscannerpdftrial.barcode.GraphicOverlay;
import com.alreno.photoscannerpdftrial.camera.Views.ContourView;
import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.ui.TakePictureBtn;

import app.scan.ImageProcessor;
import app.scan.ToastHelper;
import app.scan.edges.CameraContourScanner;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class CameraAlrenoActivity extends ActivityForPurchases implements TextureView.SurfaceTextureListener {

    private static final String TAG = "||||" + CameraAlrenoActivity.class.getSimpleName();
    /**
     * Static and single-threaded, so every queued preview start runs off the UI thread and in the
     * order it was submitted, even across instances.
     */
    private static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    private ImageView fadeView;
    private ImageView toggleView;
    public View beautifulBar;
    /**
     * Static, and replaced each time init re-inflates the layout.
     */
    public static ContourView contourView;
    private GraphicOverlay<BarcodeGraphic> barcodeOverlay;
    public static int screenWidth, screenHeight;
    /**
     * Copied from contourView's size in openCamera; volatile so other threads see the latest
     * values.
     */
    public volatile int viewWidth, viewHeight;

    /** The open camera screen, for later screens that close it. */
    public static CameraAlrenoActivity instance;

    public static Camera camera;
    public static Camera.Parameters cameraParameters;
    /**
     * Not assigned in this class; openCamera reads its width and height right after configuring
     * the parameters, so it must be non-null by then.
     */
    public static Camera.Size previewSize;
    public static Camera.Size pictureSize;

    private int selectedId;
    private String docPath;
    private TakePictureBtn takePictureButton;
    private ImageView modeButton;
    // 46 while the detection mode is switched on, 43 otherwise
    private static int buttonMode;


    public static volatile boolean isActive;
    /**
     * Set when a capture starts; it blocks a second capture and stops the background preview
     * start. It is cleared by init, by onCreate, or when takePicture throws.
     */
    public static volatile boolean isCapturing;
    public static boolean isBusy;

    public ProgressDialog progressDialog;

    public ImageProcessor documentSession = new ImageProcessor();
    /**
     * Starts true; the manual accept button, the back key and every onResume set it to false.
     */
    private boolean autoCapture = true;

    public int counter;
    public void refreshControls() {
        postUpdateControls();
    }

    /**
     * Default outline covering the whole view, clockwise from top-left; for a 1080x1920 view:
     * (0,0), (1080,0), (1080,1920), (0,1920).
     */
    private final Vector2d[] corners = new Vector2d[4];

    private final CameraContourScanner contourDetector = new CameraContourScanner();

    private FirebaseAnalytics analytics;

    public static int currentState;

    private void updateControls() { postUpdateControls(); }

    private enum LifecycleState { ON_CREATE, ON_PAUSE }

    /**
     * Tells a fresh start from a return after a pause, so onResume calls init only after onPause
     * (onCreate already called it).
     */
    private LifecycleState lifecycleState;

    static boolean isAutoCapture(CameraAlrenoActivity activity) {
        return activity.autoCapture;
    }

    static TakePictureBtn getTakePictureButton(CameraAlrenoActivity activity) {
        return activity.takePictureButton;
    }

    private void openCamera() {
        // Stops any earlier scanning before a new camera is opened; if opening throws or returns
        // null, an error toast is shown and the screen finishes.
        releaseDetector();

        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
            showCameraErrorAndFinish();
            return;
        }

        if (null == camera) {
            showCameraErrorAndFinish();
            return;
        }

        CameraHelper.setDisplayOrientation(this, CameraHelper.getCameraId(), camera);

        cameraParameters = camera.getParameters();
        CameraHelper.configureParameters(cameraParameters, this);

        // Posts a refresh of the toggle button to the UI thread, so its icon matches the toggle
        // support found while the parameters were configured.
        updateControls();
        camera.setParameters(cameraParameters);

        contourDetector.startPreview(camera, this, previewSize, barcodeOverlay);

        contourView.set_current_mode(contourDetector.isDetecting());

        // Height is passed before width, which matches a portrait preview.
        barcodeOverlay.setCameraInfo(previewSize.height, previewSize.width, 0);
        updateAspectRatio();

        // Before the first layout pass getWidth and getHeight return 0, and then all four corners
        // fall at the origin.
        viewWidth = contourView.getWidth();
        viewHeight = contourView.getHeight();

        corners[0] = new Vector2d(0, 0);
        corners[1] = new Vector2d(viewWidth, 0);
        corners[2] = new Vector2d(viewWidth, viewHeight);
        corners[3] = new Vector2d(0, viewHeight);

        contourView.onCameraOpened();

        // If the executor rejects the task, the error is only logged and the preview is not
        // started.
        try { backgroundExecutor.execute(this::startPreview); }
        catch (RejectedExecutionException e) { e.printStackTrace(); }
    }

    private void startPreview() {
        // Skipped while a capture is running; any failure shows the camera error and closes the
        // screen.
        try { if (!isCapturing) camera.startPreview(); }
        catch (Exception e) {
            showCameraErrorAndFinish();
            e.printStackTrace();
        }
    }

    private void onToggleClick(View view) {
        // Flips the shared static flag, then lets CameraHelper apply the new value.
        CameraHelper.toggleEnabled = !CameraHelper.toggleEnabled;
        CameraHelper.applyToggle(this);
    }

    private void updateToggleButton() {
        if (CameraHelper.toggleSupported) {
            toggleView.setOnClickListener(this::onToggleClick);
            toggleView.setImageResource(CameraHelper.toggleEnabled ? DrawableRes.toggleOn : DrawableRes.toggleOff);
        } else {
            // INVISIBLE rather than GONE, so the hidden button still takes up its space in the
            // layout.
            toggleView.setVisibility(View.INVISIBLE);
        }
    }

    private void releaseDetector() {
        if (contourDetector != null) {
            contourDetector.stop();
        }
    }

    private void showCameraErrorAndFinish() {
        ToastHelper.showResourceDurationOnUiThread(this, StringIds.cameraError, Toast.LENGTH_LONG);
        finish();
    }

    private void captureAndProcess() {
        // Guard against re-entry while an earlier capture is still running.
        if (isCapturing) {
            return;
        }
        isCapturing = true;

        runOnUiThread(this::showBeautifulBar);

        final var detectedPoints = contourDetector.getDetectedPoints();
        final long lastFrameTime = contourDetector.getLastFrameTime();
        // detected corners older than 1.5 s are not passed on
        boolean earlier = (System.currentTimeMillis() - lastFrameTime >= 1500L);

        try {
            // Example: last frame at 10000 ms; at 11200 ms the age is 1200 < 1500, so the points
            // are passed; at 11600 ms they are replaced by null, as they are when none were
            // detected.
            CameraHelper.takePicture(this, (earlier || detectedPoints == null) ? null : detectedPoints);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showResourceDurationOnUiThread(this, StringIds.captureError, Toast.LENGTH_LONG);
            // On failure the camera is reopened and the flag cleared, so the user can press accept
            // again.
            releaseDetector();
            openCamera();
            isCapturing = false;
        }
    }

    private void postUpdateControls() {
        // Always hops to the UI thread, so callers may run on any thread.
        runOnUiThread(this::updateToggleButton);
    }

    /**
     * Flips the toggle again, hides the progress dialog and the bar, and restarts the preview; it
     * does not change isCapturing.
     */
    public void resetAfterCapture() {
        CameraHelper.toggleEnabled = !CameraHelper.toggleEnabled;
        CameraHelper.applyToggle(this);

        if (null != progressDialog) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }

        if (beautifulBar.getVisibility() != View.GONE) {
            beautifulBar.setVisibility(View.GONE);
        }

        camera.startPreview();
    }


    /**
     * play(fadeOut).after(fadeIn) runs the fade-in (alpha 0 to 1, 100 ms, decelerating) first and
     * then the fade-out (1 to 0, 100 ms, accelerating), so the flash lasts 200 ms and ends
     * transparent.
     */
    public void playFadeAnimation() {
        float start_alpha = 1, end_alpha = 0;
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(fadeView, "alpha", start_alpha, end_alpha);
        fadeOutAnimator.setDuration(100);

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(fadeView, "alpha", end_alpha, start_alpha);
        fadeInAnimator.setDuration(100);

        fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
        fadeInAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeOutAnimator).after(fadeInAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }


    public void updateAspectRatio(){
        // Does nothing until all four objects exist. In portrait the preview's width and height
        // are swapped; for a 1280x720 preview both views get 720x1280.
        if (contourView != null && barcodeOverlay != null && previewSize != null && contourDetector != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contourView.setPreviewSize(previewSize.width, previewSize.height);
                barcodeOverlay.setAspectRatio(previewSize.width, previewSize.height);
            } else {
                contourView.setPreviewSize(previewSize.height, previewSize.width);
                barcodeOverlay.setAspectRatio(previewSize.height, previewSize.width);
            }
        }
    }


    private void setListeners() {
        // Stores 46 or 43 alongside the icon so onResume can tell that detection was left on.
        modeButton.setOnClickListener(view -> {
            contourDetector.toggleDetection();
            contourView.set_current_mode(contourDetector.isDetecting());
            if (contourDetector.isDetecting()) {
                modeButton.setImageResource(DrawableRes.detectionOn);
                buttonMode = 46;
            } else {
                modeButton.setImageResource(DrawableRes.detectionOff);
                buttonMode = 43;
            }
            updateControls();
        });

        barcodeOverlay.setOnBarcodeListener(new GraphicOverlay.onBarcodeDetected() {
            @Override
            public void onDetected(Barcode barcode) {
                // The barcode is handed over through a static field before BarcodeActivity starts.
                BarcodeActivity._barcode = barcode;

                Intent intent = new Intent(CameraAlrenoActivity.this, BarcodeActivity.class);
                startActivity(intent);
            }
        });

        // A manual press turns auto-capture off and logs an analytics event before capturing.
        findViewById(ViewIds.acceptButton).setOnClickListener(view -> {
            autoCapture = false;
            analytics.logEvent("camera_manual_accept", null);
            captureAndProcess();
        });
    }

    /**
     * Runs from onCreate and again from onResume after a pause; it re-inflates the layout, so
     * every view field and the progress dialog are replaced.
     */
    public void init() {
        isCapturing = false;
        currentState = 0;

        setContentView(LayoutIds.activityCamera);

        final var displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        barcodeOverlay = findViewById(ViewIds.graphicOverlay);

        takePictureButton = (TakePictureBtn) findViewById(ViewIds.takePictureButton);
        takePictureButton.addAnimatorListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }
            @Override public void onAnimationEnd(Animator animation) {
                // Reacts only when the button's animation ends with progress above zero.
                if (getTakePictureButton(CameraAlrenoActivity.this).getProgress() > 0.0f) {
                    isAutoCapture(CameraAlrenoActivity.this);
                }
            }
            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        });

        contourView = (ContourView) findViewById(ViewIds.contourView);
        contourView.setWillNotDraw(false);
        fadeView = (ImageView) findViewById(ViewIds.fadeView);
        beautifulBar = findViewById(ViewIds.beautifulBar);
        toggleView = (ImageView)findViewById(ViewIds.toggleButton);
        modeButton = (ImageView) findViewById(ViewIds.modeButton);

        setListeners();

        // Must come after the views are bound and the listeners wired, because openCamera uses
        // contourView and barcodeOverlay.
        openCamera();

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(StringIds.processing));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        StoragePaths.initStoragePaths(this);

        Log.e(TAG, "onCreate");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        analytics = FirebaseAnalytics.getInstance(this);

        // Screen size in pixels, kept in static fields.
        final var displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Reset before init so a new screen starts with detection shown as off.
        buttonMode = 43;

        init();

        lifecycleState = LifecycleState.ON_CREATE;

        Intent intent = getIntent();
        if (null != intent) {
            // Defaults to 0 and null when the extras are missing; both are handed to the
            // ImageProcessor session.
            selectedId = intent.getIntExtra("SELECTED_ID", 0);
            docPath = intent.getStringExtra("doc_path");
            documentSession.setDocPath(docPath);
            documentSession.setSelectedId(selectedId);
        }

        isActive = false;
        isCapturing = false;
        isBusy = false;
        counter = 0;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (contourDetector != null) {
            contourDetector.stop();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            autoCapture = false;

            releaseDetector();

            Intent intent;
            // Returns to DocumentActivity, with the same id and path, only when came_from names
            // that class; in every other case, including an empty value, it opens the archive.
            if (came_from.isEmpty() || !came_from.contentEquals(DocumentActivity.class.getSimpleName())) {
                intent = new Intent(this, ArchiveActivity.class);
            } else {
                intent = new Intent(this, DocumentActivity.class);
                intent.putExtra("SELECTED_ID", selectedId);
                intent.putExtra("doc_path", docPath);
            }
            intent.putExtra("came_from", CameraAlrenoActivity.class.getSimpleName());
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }

        // Returns false for every key, after the back key has already been handled.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");

        isActive = false;
        lifecycleState = LifecycleState.ON_PAUSE;

        if (contourDetector != null) {
            // The camera is released on every pause; init reopens it on resume.
            contourDetector.releaseCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // If detection was left on (46), it is switched back off and the button reset, so each
        // resume starts with detection off.
        autoCapture = false;

        contourView.onResumed();
        isActive = false;
        if (lifecycleState == LifecycleState.ON_PAUSE) {
            init();
        }

        if (buttonMode == 46) {
            contourDetector.toggleDetection();
            contourView.set_current_mode(contourDetector.isDetecting());
            buttonMode = 43;
            modeButton.setImageResource(DrawableRes.detectionOff);
        }

        alrenoBannerAd.resume(this);

        updateControls();
        updateAspectRatio();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseDetector();
        // Returning false leaves releasing the SurfaceTexture to the caller.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void showBeautifulBar() {
        // Skipped while the activity is finishing, because this may run from a posted task after
        // finish.
        if (!isFinishing()) {
            beautifulBar.setVisibility(View.VISIBLE);
        }
    }
}
