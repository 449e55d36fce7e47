/*
 * Shows a document's four-corner contour so the user can check, adjust or rotate it, then crops
 * the page and passes it to the filter screen or the document screen. The contour comes from saved
 * crop corners, or from ContourDetector run in the background. When the filter screen is the
 * caller, the original image is reloaded first. Acceptance comes from the accept button, or from
 * the end of the shutter-button animation while autoAccept is still set. acceptContour then
 * animates the corners onto a paper-format frame with a Timer, and crops, filters and saves off
 * the UI thread. currentState ties onActivityResult, the back key and the background wait
 * together, so a back press during the short wait or the reload closes the screen instead of
 * reloading.
 */
package com.alreno.photoscannerpdftrial.check_contour;

import app.scan.AsyncRunner;
import app.scan.BitmapSaver;
import app.scan.CornerOrder;
import app.scan.ImageFilter;
import app.scan.ToastHelper;
import app.pdfexport.BitmapLoader;
import app.zoom.RotateAnimator;
import detect.quad.ContourDetector;
import documents.DocumentFolder;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.camera.Views.ContourView;
import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.dimensions.ContourManager;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.filters.FilterActivity;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.ui.PaperFormat.PaperFormatModel;
import com.alreno.photoscannerpdftrial.ui.TakePictureBtn;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CheckContourActivity extends ActivityForPurchases {
    private static final String LOG_TAG = "|||| " + CheckContourActivity.class.getSimpleName() + " :";
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static CheckContourActivity instance;

    private TakePictureBtn takePictureButton;

    private CheckContourView contourView;

    /**
     * Static, so it is shared by every instance. onCreate sets it back to true. Touching the
     * contour, pressing back, arriving from the filter screen or onWaitDone clear it.
     */
    private static boolean autoAccept = true;

    /**
     * Holds one of the STATE_ constants; acceptContour does nothing unless it is STATE_ACCEPTED.
     */
    private int currentState;
    private int selectedId;
    private DocumentFolder documentFolder;
    private String docPath;
    /**
     * Stops processAndSave from being started twice; onCreate and onResume reset it to false.
     */
    public boolean acceptStarted = false;
    private FirebaseAnalytics analytics;


    /**
     * Any exception from acceptContour is recorded to Crashlytics instead of leaving the click or
     * animation callback.
     */
    private void acceptContourSafely() {
        try {
            acceptContour();
        } catch (Exception e) { FirebaseCrashlytics.getInstance().recordException(e); }
    }

    /**
     * Places each corner at result + (target - result) * delta_time / max_steps, so it lands on
     * its target when delta_time equals max_steps. Example: x 100, target 300, max_steps 1000 and
     * delta_time 500 give 200. k is the display-bitmap-per-crop horizontal scale from
     * acceptContour.
     */
    private void updateAnimatedContour(float k, Vector2d[] result, float delta_time, int max_steps){
        // Truncated to int; these become the source points of the matrix below.
        int[] new_contour_points = {(int)result[0].x, (int)result[0].y, (int)result[1].x, (int)result[1].y, (int)result[2].x, (int)result[2].y, (int)result[3].x, (int)result[3].y};

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View dim_view_bottom = findViewById(ViewIds.dimViewBottom);
        View dim_view_top = findViewById(ViewIds.dimViewTop);
        int bottom_border = dim_view_bottom.getBottom();
        int upper_border = dim_view_top.getTop();
        // Vertical limits of the target frame in display-bitmap pixels: the view-space borders of
        // the two dim views times bitmap height over view height. Example: bitmap height 3000,
        // view height 1500 and border 200 give 400.
        float top_y = (float) Dimensions.bmpForDisplaying.getHeight() * bottom_border/contourView.getHeight(), bottom_y = Dimensions.bmpForDisplaying.getHeight() * ((float) upper_border/contourView.getHeight());

        float formatHWratio = PaperFormatModel.getChecked(SettingsPrefs.paperFormats).getFormatHWratio();
        // The frame's width in view pixels is the band height divided by the paper's
        // height-to-width ratio; scale_factor is the leftover fraction, split evenly left and
        // right. Example: width 1080, band 1200, ratio 1.5 give 800, scale_factor 280/1080 ≈ 0.26,
        // so left_x ≈ 0.13 and right_x ≈ 0.87 of the bitmap width.
        float scale_factor = (contourView.getWidth() - (upper_border-bottom_border)/formatHWratio) / contourView.getWidth();
        float left_x = 0.5f * scale_factor * Dimensions.bmpForDisplaying.getWidth();
        float right_x = (1-0.5f * scale_factor) * Dimensions.bmpForDisplaying.getWidth();

        Vector2d new_angle0 = new Vector2d(left_x,top_y);
        Vector2d new_angle1 = new Vector2d(right_x,top_y);
        Vector2d new_angle2 = new Vector2d(left_x,bottom_y);
        Vector2d new_angle3 = new Vector2d(right_x,bottom_y);

        // Index 2 is paired with (right_x, bottom_y) and index 3 with (left_x, bottom_y), so
        // result must run around the quadrilateral from index 0; acceptContour orders it with
        // CornerOrder.orderCorners before animating.
        Vector2d angle_difference0 = new Vector2d(new_angle0.x - new_contour_points[0], new_angle0.y - new_contour_points[1]);
        Vector2d angle_difference1 = new Vector2d(new_angle1.x - new_contour_points[2], new_angle1.y - new_contour_points[3]);
        Vector2d angle_difference2 = new Vector2d(new_angle3.x - new_contour_points[4], new_angle3.y - new_contour_points[5]);
        Vector2d angle_difference3 = new Vector2d(new_angle2.x - new_contour_points[6], new_angle2.y - new_contour_points[7]);
        // One max_steps-th of each corner's full move, scaled later by delta_time.
        float step_angle0_x = angle_difference0.x / max_steps, step_angle0_y = angle_difference0.y / max_steps;
        float step_angle1_x = angle_difference1.x / max_steps, step_angle1_y = angle_difference1.y / max_steps;
        float step_angle2_x = angle_difference2.x / max_steps, step_angle2_y = angle_difference2.y / max_steps;
        float step_angle3_x = angle_difference3.x / max_steps, step_angle3_y = angle_difference3.y / max_steps;

        angle_difference0.normalize(); angle_difference1.normalize(); angle_difference2.normalize(); angle_difference3.normalize();
        float[] src_points = {(float)new_contour_points[0],(float)new_contour_points[1],(float)new_contour_points[2],(float)new_contour_points[3],(float)new_contour_points[4],(float)new_contour_points[5],(float)new_contour_points[6],(float)new_contour_points[7]};

        float inv_k = 1f/k;
        // Interpolated corners in display-bitmap pixels; the two loops below turn them back into
        // the view's coordinates.
        contourView.contourPoints = new float[]{result[0].x + step_angle0_x*delta_time,result[0].y + step_angle0_y*delta_time,
                result[1].x + step_angle1_x*delta_time,result[1].y + step_angle1_y*delta_time,
                result[2].x + step_angle2_x*delta_time,result[2].y + step_angle2_y*delta_time,
                result[3].x + step_angle3_x*delta_time,result[3].y + step_angle3_y*delta_time};
        // scale global source points
        for (int i = 0; i < 8; i++) {
            // Undoes acceptContour's scaling: x is divided by k, and y is multiplied by cropHeight
            // over bitmap height.
            contourView.contourPoints[i] *= (i % 2 == 0) ? inv_k : (float) ContourManager.BOUNDS_CHECKER.cropHeight / Dimensions.bmpForDisplaying.getHeight();
        }
        // shift to global coordinates origin
        for (int c=0; c<4; c++){
            // Adds back the crop origin that acceptContour subtracted.
            contourView.contourPoints[2*c] += ContourManager.BOUNDS_CHECKER.localSC.origin.x;
            contourView.contourPoints[2*c+1] += ContourManager.BOUNDS_CHECKER.localSC.origin.y;
        }


        // Maps the truncated starting corners onto the current animated ones and stores the result
        // in the static RotateAnimator.sharedMatrix.
        Matrix mat = new Matrix();
        mat.setPolyToPoly(src_points, 0, contourView.contourPoints, 0, 4);
        RotateAnimator.sharedMatrix = mat;
        contourView.invalidate();
    }
    /**
     * Runs as background work of AsyncRunner. The last argument of saveCropCorners is false when
     * detectContour returned null.
     */
    private static void detectAndSaveContour(){
        Vector2d[] contour = ContourDetector.detectContour(Dimensions.bmpForDisplaying);
        SettingsPrefs.saveCropCorners(contour, "contour", Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), contour != null);
    }
    /**
     * Completion step of detectContourAsync: shows the view, clears initiated, redraws and queues
     * resetProgressBar one second later.
     */
    private void showContourView(){
        contourView.setVisibility(View.VISIBLE);
        contourView.initiated = false;
        contourView.invalidate();
        scheduleProgressReset();
    }
    /**
     * Expects cacheRoot to start with documentsDir. The same relative path under originalDir
     * locates the unprocessed image.
     */
    private void loadProcessedBitmap(){
        // Skips the load once back was pressed during the wait; onProcessDone then finishes the
        // screen.
        if (currentState == STATE_WAIT_EXITED) return;
        // Removes the documentsDir prefix and keeps the rest. Example: documentsDir "/docs" and
        // cacheRoot "/docs/a/p.jpg" give "/a/p.jpg", which is read from under originalDir.
        String relative_doc_path = StoragePaths.cacheRoot.substring(StoragePaths.documentsDir.length());
        String real_orig_doc_path = StoragePaths.originalDir + relative_doc_path;
        Dimensions.bmp = BitmapLoader.decodeWithRetry(real_orig_doc_path);
        // Rebuilds the display bitmap from the reloaded original.
        Dimensions.createBitmapForDisplaying();
    }
    /**
     * Completion step of loadProcessedBitmap. It always ends in STATE_ACCEPTED so accepting works
     * again. If the back key came during loading, the screen closes instead of resetting the
     * progress bar.
     */
    private void onProcessDone(){
        int previousState = currentState;
        currentState = STATE_ACCEPTED;
        if (previousState == STATE_WAIT_EXITED)
            returnToPreviousActivity();
        else scheduleProgressReset();
    }
    /**
     * Runs on the UI thread after waitForResult. A back press during the wait closes the screen;
     * otherwise auto-accept is turned off and the original image is reloaded.
     */
    private void onWaitDone(){
        if (currentState == STATE_WAIT_EXITED) {
            currentState = STATE_ACCEPTED;
            returnToPreviousActivity();
        }else{
            autoAccept = false;
            processDocument();
        }
    }
    /**
     * Runs on backgroundExecutor and polls every 20 ms for up to 300 ms, about 15 checks. It
     * leaves early only if currentState moves off STATE_WAIT_ANSWER, which in the shown code the
     * back key does. An interrupt is printed and the loop goes on.
     */
    private void waitForResult(){
        int wait_time = 300;// wait for 300ms
        while(wait_time>0 && currentState == STATE_WAIT_ANSWER) {
            try {
                TimeUnit.MILLISECONDS.sleep(20);
                wait_time -= 20;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        runOnUiThread(this::onWaitDone);
    }
    private void processDocument(){
        // A second request while AsyncRunner is busy is dropped, not queued; the contour is shown
        // and the screen is marked ready.
        if(AsyncRunner.loading){
            contourView.setVisibility(View.VISIBLE);
            currentState = STATE_ACCEPTED;
            return;
        }

        AsyncRunner.runWithOptionalProgress(contourView,
                this::loadProcessedBitmap,
                this::onProcessDone,
                false
        );
    }
    private void waitAsync() {
        // The executor has a single thread, so waits from successive results run one after
        // another.
        backgroundExecutor.execute(this::waitForResult);
    }
    public void scheduleProgressReset(){
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(this::resetProgressBar, 1_000);
    }

    private void resetProgressBar() {
        // After the user takes over, autoAccept is false and the button is left alone. Otherwise
        // its progress is rewound to 0 at speed 0.75; the listener in onCreate accepts when its
        // animation ends.
        if(autoAccept) {
            takePictureButton.setProgress(0f);
            takePictureButton.setSpeed(0.75f);
        }
    }

    private void returnToPreviousActivity(){
        // Drops the view's drawing cache and fades out while finishing.
        contourView.destroyDrawingCache();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }

    /**
     * Static and created once per process, so every instance shares this one worker thread.
     */
    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(Thread::new);
    /**
     * The three values are compared only for equality. EXITED means back was pressed while waiting
     * or reloading. ANSWER means polling after a returned result. ACCEPTED means idle and ready to
     * accept.
     */
    private static final int STATE_WAIT_EXITED = 66;
    private static final int STATE_WAIT_ANSWER = 62;
    private static final int STATE_ACCEPTED = 64;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        contourView.setVisibility(View.INVISIBLE);
        currentState = STATE_WAIT_ANSWER;
        waitAsync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage paths must be set before loadProcessedBitmap and processAndSave build file paths
        // from them.
        StoragePaths.initStoragePaths(this);

        // Both are static, so they are reset for each new screen.
        autoAccept = true;
        ContourView.clayAlpha = ContourView.defaultAlpha;

        analytics = FirebaseAnalytics.getInstance(this);
        instance = this;

        acceptStarted = false;
        setContentView(LayoutIds.activityCheckContour);

        {
            Intent data = getIntent();
            // Without an intent, selectedId stays 0 and docPath and documentFolder stay null.
            if (data != null) {
                selectedId = data.getIntExtra("SELECTED_ID", 0);
                docPath = data.getStringExtra("doc_path");
                documentFolder = new DocumentFolder(docPath);
            }
        }

        takePictureButton = findViewById(ViewIds.takePictureBtn);
        contourView = findViewById(ViewIds.checkContourView);

        // The first touch on the contour turns auto-accept off, cancels the button's animation and
        // hides the button.
        contourView.setOnTouchListener(new CheckContourView.OnContourTouchListener() {
            @Override
            public void onContourTouched() {
                autoAccept = false;
                takePictureButton.cancelAnimation();
                takePictureButton.setVisibility(View.GONE);
            }
        });

        // came_from is compared with the simple class names of the calling screens.
        if (came_from.contentEquals(CameraAlrenoActivity.class.getSimpleName())) {
            // If the "contour" flag is set, the contour is shown at once, as showContourView does;
            // otherwise detection runs first.
            if (SettingsPrefs.getFlag("contour")) {
                contourView.setVisibility(View.VISIBLE);
                contourView.initiated = false;
                contourView.invalidate();
                scheduleProgressReset();
            }
            else detectContourAsync();
        }
        else if (came_from.contentEquals(FilterActivity.class.getSimpleName())){
            // Back from filtering: auto-accept stays off and the original image is reloaded.
            autoAccept = false;
            processDocument();
        }
        else if (came_from.contentEquals(DocumentActivity.class.getSimpleName())
                || came_from.contentEquals(ArchiveActivity.class.getSimpleName())) {
            detectContourAsync();
        }
        else{
            contourView.setVisibility(View.VISIBLE);
        }

        // Set after the branches. The AsyncRunner.loading path of processDocument sets it as well,
        // and onProcessDone sets it again when the reload ends.
        currentState = STATE_ACCEPTED;

        takePictureButton.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the automatic path. Once autoAccept is cleared, the end of the animation
                // does nothing.
                if (autoAccept) {
                    analytics.logEvent("check_cont_automatic_accept", null);
                    acceptContourSafely();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        findViewById(ViewIds.rotate_left).setOnClickListener((view) -> contourView.rotateLeft());
        findViewById(ViewIds.rotate_right).setOnClickListener((view) -> contourView.rotateRight());

        findViewById(ViewIds.acceptButton).setOnClickListener(
                (view) -> {
                    analytics.logEvent("check_cont_manual_accept", null);
                    acceptContourSafely();
                }
        );
    }
    private void detectContourAsync(){
        AsyncRunner.runWithOptionalProgress(contourView,
                CheckContourActivity::detectAndSaveContour,
                this::showContourView,
                true
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always stops auto-accept. During the post-result wait it only marks
        // STATE_WAIT_EXITED and consumes the key, so onWaitDone or onProcessDone can close the
        // screen. Further presses are consumed as well. Otherwise the screen finishes and the
        // event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            autoAccept = false;
            if (currentState == STATE_WAIT_ANSWER) {
                currentState = STATE_WAIT_EXITED;
                return true;
            } else if (currentState == STATE_WAIT_EXITED) {
                return true;
            } else {
                returnToPreviousActivity();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    private void acceptContour() {
        Log.e(LOG_TAG, "acceptContour");
        // Ignores accepts while a result wait or a reload is pending.
        if(currentState != STATE_ACCEPTED)return;
        // A contour still in progress, or one flagged isBadLoop, is refused with a toast and
        // nothing is animated.
        if (contourView.isInProgress()) {
            Log.e(LOG_TAG, "acceptContour :: checkContourView.isInProgress()");
            ToastHelper.showResourceDurationOnUiThread(this, StringIds.contourInProgress, Toast.LENGTH_SHORT);
        }
        else if (contourView.contourManager.isBadLoop) {
            Log.e(LOG_TAG, "acceptContour :: checkContourView.contourManager.isBadLoop");
            ToastHelper.showTextDurationOnUiThread(this, contourView.getContext().getString(StringIds.badContour), Toast.LENGTH_SHORT);
        }
        else {
            // Stops drawing the editable contour during the animation; onResume turns it back on.
            contourView.contourManager.drawContourFlag = false;

            Vector2d[] scaled_result = new Vector2d[]{new Vector2d(contourView.contourManager.angles[0]), new Vector2d(contourView.contourManager.angles[1]),
                            new Vector2d(contourView.contourManager.angles[2]), new Vector2d(contourView.contourManager.angles[3])};
            // Converts corners from crop-local view coordinates to display-bitmap pixels. Example:
            // origin (40, 100), crop 1000 by 1500 and bitmap 2000 by 3000 give scale 2, so (540,
            // 600) becomes (500, 500), then (1000, 1000).
            float scale_x = (float) Dimensions.bmpForDisplaying.getWidth() / ContourManager.BOUNDS_CHECKER.cropWidth, scale_y = (float) Dimensions.bmpForDisplaying.getHeight() / ContourManager.BOUNDS_CHECKER.cropHeight;
            // calculate result quadrilateral's corners in coordinates of the displaying bitmap
            for (int i = 0; i < 4; i++) {
                scaled_result[i].subtractVoid(ContourManager.BOUNDS_CHECKER.localSC.origin);
                scaled_result[i].multiplyScalar(scale_x, scale_y);
            }
            // Puts the corners in the order updateAnimatedContour pairs with its targets.
            CornerOrder.orderCorners(scaled_result);
            {
                float diff = 255 - ContourView.clayAlpha;
                float animation_steps = 20;
                float delta_time = 5;// 5 milliseconds
                // Alpha rises by twice diff over 20 steps, so it reaches 255 after about 10 of
                // them. Example: alpha 55 gives diff 200 and speed 20, and 55 + 10 * 20 = 255.
                float clay_speed = 2f * diff / animation_steps;//per 1 delta_time

                // The Timer fires every 5 ms on its own thread; each tick posts animateStep to the
                // UI thread, where the view is changed.
                new Timer().schedule(new TimerTask() {
                    // Animation progress from 0 to 1000 in steps of 50, so 21 calls of
                    // updateAnimatedContour reach the final frame.
                    int time = 0;

                    private void processAndSave() {
                        // Falls back to the first listed format when none is checked.
                        PaperFormatModel paperFormatModel = SettingsPrefs.paperFormats.get(0);
                        for (PaperFormatModel format : SettingsPrefs.paperFormats) {
                            if (format.is_checked()) {
                                paperFormatModel = format;
                                break;
                            }
                        }
                        // Runs in this order: display bitmap, clay, then cropping to the checked
                        // paper's height-to-width ratio.
                        contourView.createDisplayBitmap();// create display Bitmap
                        contourView.applyClay();// apply clay algorithm
                        contourView.cropToPaperFormat(paperFormatModel.getFormatHWratio());  // Additional cropping based on paper-format

                        int filterInt = SettingsPrefs.autoFilter;
                        // A nonzero autoFilter filters and saves here, and openNextScreen then
                        // skips the filter screen. On failure a toast is shown and processing goes
                        // on with whatever Dimensions.bmp holds.
                        if (filterInt != 0) {
                            try {
                                Dimensions.bmp = ImageFilter.applyFilter(filterInt, Dimensions.bmp);
                                BitmapSaver.getOrCreateDirectory(documentFolder.getFolderPath() + StoragePaths.separator);

                                BitmapSaver.saveBitmap(Dimensions.bmp, StoragePaths.cacheRoot);

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastHelper.showTextDurationOnUiThread(CheckContourActivity.this, "Filter error", Toast.LENGTH_SHORT);
                            }
                        }

                        // Rebuilds the display bitmap from the processed Dimensions.bmp.
                        Dimensions.createBitmapForDisplaying();
                    }

                    // Runs after processAndSave. Without an auto filter, it opens the filter
                    // screen for result with request 11, whose return reaches onActivityResult.
                    // With one, it opens the document screen directly. Both get came_from,
                    // doc_path and SELECTED_ID.
                    private void openNextScreen() {

                        if (SettingsPrefs.autoFilter == 0) {
                            Intent intent = new Intent(CheckContourActivity.this, FilterActivity.class);
                            intent.putExtra("came_from", CheckContourActivity.class.getSimpleName());
                            intent.putExtra("doc_path", docPath);
                            intent.putExtra("SELECTED_ID", selectedId);
                            CheckContourActivity.this.startActivityForResult(intent, 11);
                        } else {
                            Intent intent = new Intent(CheckContourActivity.this, DocumentActivity.class);
                            intent.putExtra("came_from", CheckContourActivity.class.getSimpleName());
                            intent.putExtra("doc_path", docPath);
                            intent.putExtra("SELECTED_ID", selectedId);
                            CheckContourActivity.this.startActivity(intent);
                        }
                        CheckContourActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    private void animateStep(float k, Vector2d[] result, float speed) {
                        // time is the elapsed progress and 1000 the total, so the last call puts
                        // the corners exactly on the frame.
                        updateAnimatedContour(k, result, time, 1_000);

                        if (time < 1_000) {
                            time += 50;
                            // Checked before adding, so it stops once 255 is reached.
                            if (ContourView.clayAlpha < 255)
                                ContourView.clayAlpha = (int) (ContourView.clayAlpha + speed);
                        } else {
                            // cancel stops later timer runs, but ticks already posted to the UI
                            // thread can still arrive with time at 1000. acceptStarted lets only
                            // the first of them start processing.
                            cancel();
                            if (acceptStarted) return;
                            acceptStarted = true;

                            // processAndSave runs off the UI thread, then openNextScreen runs as
                            // the completion step.
                            AsyncRunner.runWithoutProgress(contourView,
                                    this::processAndSave,
                                    this::openNextScreen
                            );
                        }
                    }

                    @Override
                    public void run() {
                        // scale_x is passed as k so updateAnimatedContour can undo the horizontal
                        // scaling.
                        runOnUiThread(() -> animateStep(scale_x, scaled_result, clay_speed));
                    }
                }, 0L, (long) delta_time);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Restores the state for when the screen shows again after the next screen: default clay
        // alpha, accepting allowed, and contour drawing back on after acceptContour turned it off.
        ContourView.clayAlpha = ContourView.defaultAlpha;
        acceptStarted = false;
        if (contourView != null) {
            contourView.contourManager.drawContourFlag = true;
            contourView.invalidate();
        }
    }

}
