/*
 * Runs the start screen. A progress bar is animated from 0 to 100 over animationDuration while
 * InitTask loads native libraries, settings, storage paths and the document archive on a
 * background thread, and an AdManager loads at the same time. The end of that animation decides
 * where the user goes: purchased users go straight to CameraAlrenoActivity, and others see
 * consentLayout, whose click either opens the camera or shows the loaded interstitial. Either
 * loader may finish last, so both loadListener and InitTask.onPostExecute can fast-forward the
 * animation to its end. Each onResume reruns startInitialization, so InitTask branches on the
 * AdManager state and skips setup once initialized is set.
 */
package com.alreno.photoscannerpdftrial.ForStartScreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.Archive.ArchiveManager;
import com.alreno.photoscannerpdftrial.CustomActivities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.ForShareDocuments.ShareView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;
import com.alreno.photoscannerpdftrial.Utils.StartupTasks;
import com.alreno.photoscannerpdftrial.Utils.PermissionUtils;
import com.alreno.photoscannerpdftrial.Utils.listeners.FinishListener;
import com.alreno.photoscannerpdftrial.common.OpenCvLoader;

public class LaunchActivity3 extends ActivityForPurchases {

    public LinearLayout consentLayout;

    /**
     * Set to this in initViews. The background setup passes it as the context, and the
     * animation-end path finishes it.
     */
    public static Activity currentActivity;

    public static boolean adDismissed;

    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Static and created only in setupLoadingAnimation, which runs on the CREATED pass of
     * InitTask. loadListener, onPostExecute and the FINISHED branch all use it after that.
     */
    public static ObjectAnimator progressAnimator;
    /**
     * Milliseconds. Seeking the animator to this full value puts it at its end, which is how the
     * code skips the rest of the wait.
     */
    public static int animationDuration = 16000;

    private AdManager appStarter;

    /**
     * Passed to AdManager in initViews and called when its loading finishes.
     */
    private final FinishListener loadListener = new FinishListener() {
        @Override
        public void onFinish(boolean flag) {
            AppData.logError(AppData.logTag, "onFinish (finish_app_loading)");
            // Returns unless setup is done and one of two cases holds: the app is purchased, or it
            // is not purchased and an interstitial exists that is loaded or no longer loading. For
            // example, an unpurchased run whose ad is still loading returns here, so the animation
            // runs on its own timing.
            if ((!initialized || !AppSettings.purchased) && (!initialized || AppSettings.purchased || AdManager.interstitialAd == null || ((!AdManager.interstitialAd.isLoaded()) && AdManager.interstitialAd.isLoading()))) {
                return;
            }
            // Starting the animator before seeking lets the jump to the full duration finish the
            // run, so onAnimationEnd routes the user.
            progressAnimator.start();
            progressAnimator.setCurrentPlayTime(animationDuration);
        }
    };

    /**
     * Set at the end of doInBackground and checked there and in loadListener, so the heavy setup
     * runs once per activity instance.
     */
    public boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Runs on the InitTask background thread and loads the libraries in this order. If any library
     * fails to link, the error is logged, a toast is shown and the activity is finished.
     */
    private void loadNativeLibraries() {
        try {
            System.loadLibrary("pngo");
            System.loadLibrary("lept");
            System.loadLibrary("image_processing_jni");
            System.loadLibrary("opencv_java3");
        } catch (UnsatisfiedLinkError e) {
            AppData.logError(AppData.logTag, "Error loading libraries");
            ToastUtils.show(this, "Error of libraries loading!");
            finish();
        }
    }

    /**
     * Builds the 0-to-100 progress animator and stores it in progressAnimator. The decelerate
     * interpolator makes the bar climb quickly at first and slow down near 100.
     */
    private void setupLoadingAnimation() {
        progressBar = findViewById(R.id.pb_loading);
        progressText = findViewById(R.id.textProgress);

        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);

        progressAnimator = animation;
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Purchased users skip the consent layout entirely.
                if (AppSettings.purchased) {
                    start_camera_activity();
                } else {
                    // Nothing happens here once the ad has been shown.
                    if (!appStarter.adShown) {
                        if (AdManager.interstitialAd == null || !AdManager.interstitialAd.isLoaded()) {
                            // When no ad is ready, ConsentActivity.createCount is decremented. If
                            // it is still 1 or more (for example, 2 becomes 1), the current
                            // activity finishes; at 0 the code falls through and shows the consent
                            // layout.
                            if (currentActivity == null) {
                                return;
                            }
                            --ConsentActivity.createCount;
                            if (ConsentActivity.createCount >= 1) {
                                currentActivity.finish();
                                return;
                            }
                        } else if (!adDismissed) {
                            overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
                            consentLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdManager.interstitialAd.show();
                                }
                            });
                        }

                        showConsentLayout();
                    }
                }
            }
        });
        // Copies the bar's progress into the percentage label on every frame.
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressText.setText(progressBar.getProgress() + " %");
            }
        });

        animation.setDuration(animationDuration);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Called from onCreate. requestWindowFeature and setFlags come before setContentView because
     * window features must be requested before content is set. The default consent click opens the
     * camera, and onAnimationEnd may later replace it. The AdManager is created here with
     * loadListener; the display size is only logged.
     */
    public void initViews() {
        currentActivity = this;
        AppData.unusedFlag = false;
        ShareView.directShare = false;
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.newstartscreen);
        consentLayout = findViewById(R.id.consentPersonalLayout);
        consentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_camera_activity();
            }
        });

        appStarter = new AdManager(this, loadListener);

        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        int height = dMetrics.heightPixels;
        int width = dMetrics.widthPixels;
        AppData.logError("height", Integer.toString(height));
        AppData.logError("width", Integer.toString(width));

        progressBar = findViewById(R.id.pb_loading);
    }

    /**
     * Runs from every onResume. The package name is compared with a fixed value, and the activity
     * is finished on a mismatch. InitTask starts only when PermissionUtils.check passes; otherwise
     * permissions are requested.
     */
    public void startInitialization()
    {
        AppData.logError(AppData.logTag, "onResume "+ LaunchActivity3.class.getSimpleName());
        if (!getPackageName().contentEquals("com.alreno.photoscannerpdftrial")) {
            ToastUtils.showSmart(this, "Pirate version!!", 1, 17);
            finish();
        }
        if (PermissionUtils.check(this)) {
            new InitTask().execute();
        } else {
            PermissionUtils.request(this);
        }

    }

    /**
     * The label is forced to 100 %, and ofFloat with a single value fades alpha from its current
     * value to 1 over 500 ms.
     */
    public void showConsentLayout() {
        consentLayout.setVisibility(View.VISIBLE);
        progressText.setText("100 %");

        ObjectAnimator animation = ObjectAnimator.ofFloat(consentLayout, "alpha", 1f);
        animation.setDuration(500);
        animation.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startInitialization();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AdManager is released here, and paused in onPause, only while isOnceLoaded is false.
        if (appStarter == null || AdManager.isOnceLoaded) {
            return;
        }
        appStarter.release();
    }

    @Override
    public boolean onKeyDown(int digit, KeyEvent key) {
        // Returning true for key code 4 consumes the event, so the default handling is skipped.
        if (digit == 4) {
            return true;
        }
        return super.onKeyDown(digit, key);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppData.logError(AppData.logTag, "onPause "+LaunchActivity3.class.getSimpleName());
        if (appStarter == null || AdManager.isOnceLoaded) {
            return;
        }
        appStarter.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only pauses and resumes the AdManager. InitTask starts only when a later
        // startInitialization finds the permissions granted.
        if (appStarter != null) {
            appStarter.pause();
            appStarter.resume();
        }
    }

    /**
     * Finishes any ConsentActivity instance, opens the archive and starts the camera with a "came
     * from" extra naming this class. It then finishes itself so the start screen is not left in
     * the back stack.
     */
    public void start_camera_activity() {
        AppData.logError(AppData.logTag, "start_camera_activity (LaunchActivity3)");
        Activity activity = ConsentActivity.instance;
        if (activity != null)
            activity.finish();

        ArchiveManager.open(this);

        Intent Activity1 = new Intent(this, CameraAlrenoActivity.class);
        Activity1.putExtra("came from", LaunchActivity3.class.getSimpleName());
        startActivity(Activity1);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground runs on a worker thread.
     */
    public class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppData.logError(AppData.logTag, "AppStarter.is_once_loaded = " + AdManager.isOnceLoaded);
            // CREATED is the first pass, so it builds the animator and then starts ad loading.
            // STARTED resumes loading after a pause. FINISHED restarts the animator 4000 ms before
            // its end (at 12000 of 16000 ms), so only the last stretch plays.
            if (appStarter.state == AdManager.LoadState.CREATED) {
                setupLoadingAnimation();
                appStarter.startLoading();
            } else if (appStarter.state == AdManager.LoadState.STARTED) {
                appStarter.resume();
            } else if (appStarter.state == AdManager.LoadState.FINISHED) {
                progressAnimator.start();
                progressAnimator.setCurrentPlayTime(animationDuration - 4000);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (!initialized) {
                //init Settings and load required paths
                AppData.logError(AppData.logTag, "onResume settings initiation");
                {
                    loadNativeLibraries();

                    // Settings must load first because the next lines read the stored
                    // RecentFolderValue, which defaults to "Recent".
                    AppSettings.load(currentActivity);
                    //last open folder in Library
                    ArchiveManager.currentFolder = AppSettings.getString("RecentFolderValue","Recent");
                    AppPaths.recentFolderPath = AppPaths.resolvePath(ArchiveManager.currentFolder);
                    AppPaths.init(currentActivity, ArchiveManager.currentFolder);


                    AppPaths.setup(currentActivity);
                    OpenCvLoader.load();
                    ArchiveManager.initialize();
                    DocumentStore.load();

                    StartScreenSetup.setup(currentActivity);

                    String currentPackageName = AppSettings.getString("RecentFolderValue", "Recent");
                    // Applies the same stored folder again, after AppPaths.setup, archive and
                    // document loading, and StartScreenSetup have run.
                    AppPaths.init(currentActivity, currentPackageName); //set the current library path ("Recent" by default)

                    StartupTasks.run();

                    AppData.logError(AppData.logTag, "INITED FINISHED");
                }

                initialized = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            AppData.logError(AppData.logTag, "AppStarter = POST EXECUTE");
            // Does from the init side what loadListener does from the ad side, so whichever
            // finishes last triggers the fast-forward. An unpurchased run with no interstitial is
            // left to end on its own timing.
            if (appStarter.state == AdManager.LoadState.FINISHED && AppSettings.purchased) {
                progressAnimator.setCurrentPlayTime(animationDuration);
            }
            if (appStarter.state == AdManager.LoadState.FINISHED && !AppSettings.purchased && AdManager.interstitialAd != null) {
                if (AdManager.interstitialAd.isLoaded() || !AdManager.interstitialAd.isLoading()) {
                    progressAnimator.setCurrentPlayTime(animationDuration);
                }
            }
        }
    }
}
