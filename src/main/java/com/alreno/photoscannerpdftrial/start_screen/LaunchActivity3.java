/*
 * Launch screen that waits for runtime permissions, then runs an 8000 ms progress animation while
 * an interstitial ad loads and native libraries, document storage and the texture limit are set up
 * on a background thread. onCreate builds the ad manager, document store and permission dialog and
 * schedules checkPermissions; once all permissions are held, found by checkPermissions or
 * onResume, onPermissionsGranted calls runStartAction and initInBackground. The ad-load callback
 * and the post-init step both seek the animation to its end once libraries are loaded and either
 * the pro flag is set or an interstitial is present. The animation's end listener then opens the
 * camera or reveals the start button and chooses where its click leads.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import storage.DocumentStore;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import documents.DocumentFolder;
import documents.ArchiveItem;

import app.ads.InterstitialManager;
import app.scan.PermissionChecker;
import app.scan.TextureScaler;
import app.scan.ToastHelper;

import listeners.AdCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LaunchActivity3 extends ActivityForPurchases {
	private static final String logTag="|||| "+LaunchActivity3.class.getSimpleName()+" :";
	private InterstitialManager adsManager;
	/**
	 * Static single-thread executor shared by every instance, so initializeApp calls run one after
	 * another and never in parallel.
	 */
	private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(Thread::new);

	private TextView startButton;

	private ProgressBar progressBar;
	private TextView percentText;
	/**
	 * Static, so it outlives the activity that created it; onDestroy clears it only when its
	 * target is this instance's progress bar.
	 */
	private static ObjectAnimator progressAnimator;

	/**
	 * Set on the background thread by initializeApp once libraries, storage and texture size are
	 * ready; the ad callback waits for it before skipping the animation.
	 */
	public boolean librariesLoaded = false;
	private static DocumentStore documentStore;
	private static Handler mainHandler;
	/**
	 * Static; onDestroy nulls it only when this activity owns it, so a newer instance's dialog is
	 * kept.
	 */
	private static AlertDialog permissionDialog;
	/**
	 * Stays false until onPostResume, so checkPermissions keeps re-polling instead of requesting
	 * permissions before the activity has fully resumed.
	 */
	private boolean postResumed = false;

	private final AdCallback adLoadListener = new AdCallback() {
		@Override
		public void onAdLoaded(boolean allRequiredAdsLoaded) {
			// Acts only once libraries are loaded and there is either the pro flag or an
			// interstitial to show; seeking to 8000 ms, the full duration, ends the animation at
			// once so onAnimationEnd picks the next screen.
			if (librariesLoaded && getProgressAnimator() != null && (SettingsPrefs.proVersion || InterstitialManager.lastInterstitial != null)) {
				getProgressAnimator().start();
				getProgressAnimator().setCurrentPlayTime(8000);
			}
		}
	};

	private void startProgressAnimation() {
		// Animates the bar's progress property from 0 to 100; onProgressUpdate mirrors each value
		// into the percent text.
		progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
		progressAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (SettingsPrefs.proVersion) {
					openCamera();
				} else if (!getAdsManager(LaunchActivity3.this).pendingShow) {
					if (InterstitialManager.lastInterstitial == null) {
						// ConsentActivity.created is a shared counter decremented on each pass:
						// from 1 it drops to 0 and the button is shown, from 2 it drops to 1 and
						// this activity finishes instead.
						if (--ConsentActivity.created < 1) showStartButton();
						else finish();

						// Replaces the camera click set in onCreate, so with no interstitial the
						// start button leads to ARPlanVideoActivity.
						getStartButton(LaunchActivity3.this).setOnClickListener(this::openArPlanVideo);
					} else {
						overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
						// With an interstitial ready, the start button shows it instead of opening
						// the camera.
						getStartButton(LaunchActivity3.this).setOnClickListener(this::showInterstitialAd);
						showStartButton();
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			private void showInterstitialAd(View view) {
				InterstitialManager.lastInterstitial.show(LaunchActivity3.this);
			}

			private void openArPlanVideo(View view) {
				final Intent intent = new Intent(LaunchActivity3.this, ARPlanVideoActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});
		progressAnimator.addUpdateListener(this::onProgressUpdate);

		progressAnimator.setDuration(8000);
		// The decelerate curve moves the bar fast at first: at 4000 ms, half the time, progress is
		// already 1 - (1 - 0.5)^2 = 0.75, shown as 75 %.
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.start();
	}

	private void initInBackground() {
		backgroundExecutor.execute(this::initializeApp);
	}

	static InterstitialManager getAdsManager(final LaunchActivity3 activity) {
		return activity.adsManager;
	}

	static TextView getStartButton(LaunchActivity3 activity) {
		return activity.startButton;
	}

	static ObjectAnimator getProgressAnimator() {
		return progressAnimator;
	}

	private void postPermissionCheck() {
		// Re-posts checkPermissions on the main looper every 500 ms until the activity is
		// post-resumed or permissions are granted.
		mainHandler.postDelayed(this::checkPermissions, 500);
	}

	@SuppressLint("InflateParams")
	private void createPermissionDialog() {
		View dialogView = LayoutInflater.from(this).inflate(LayoutIds.permission_dialog, null);

		// Not cancelable, so the settings link is the only way out it offers; the transparent
		// window background leaves the inflated layout as the visible shape.
		permissionDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, null))
				.setView(dialogView)
				.setCancelable(false)
				.create();
		permissionDialog.setOwnerActivity(this);
		dialogView.findViewById(ViewIds.open_settings_tv).setOnClickListener(this::openAppSettings);

		permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void checkPermissions() {
		if (PermissionChecker.checkAllPermissions(this)) {
			onPermissionsGranted();
		} else {
			// Before onPostResume has run, the request is deferred by another 500 ms poll rather
			// than made now.
			if (postResumed) PermissionChecker.requestAppPermissions(this);
			else postPermissionCheck();
		}
	}

	@SuppressLint("QueryPermissionsNeeded")
	private void openAppSettings(View view) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds a package URI for this app so the system opens its own details page, where
		// permissions can be granted by hand.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	private void onProgressUpdate(ValueAnimator valueAnimator) {
		// Reads back the value the animator just set on the bar, e.g. 37 becomes "37 %".
		percentText.setText(progressBar.getProgress() + " %");
	}

	private void resumeAnimationIfReady() {
		// LOADED is the only state where the animator exists, since the start action creates it in
		// NOT_LOADED.
		if (adsManager.state == InterstitialManager.InterstitialState_LOADED && progressAnimator != null) {
			if (SettingsPrefs.proVersion || InterstitialManager.lastInterstitial != null) {
				progressAnimator.setCurrentPlayTime(8000);
			}
		}
	}

	private void initializeApp() {
		// Makes the heavy setup run once per instance even though every onResume with permissions
		// held calls initInBackground again.
		if (!librariesLoaded) {
			loadNativeLibraries();
			documentStore.initStorage();
			TextureScaler.queryMaxTextureSize();
			librariesLoaded = true;
		}
		// Posts back to the UI thread before touching the animator, so a resume after setup can
		// still skip the animation.
		runOnUiThread(this::resumeAnimationIfReady);
	}

	private void loadNativeLibraries() {
		try {
			// The app's own image and OCR code runs in Java over these two libraries.
			org.bytedeco.javacpp.Loader.load(org.bytedeco.leptonica.global.leptonica.class);
			com.alreno.photoscannerpdftrial.common.OpenCvLoader.load();
		} catch(UnsatisfiedLinkError e) {
			// A native library that fails to load ends the launch screen with a toast.
			e.printStackTrace();
			ToastHelper.showTextOnUiThread(this, "Error of libraries loading!");
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Checks the full permission set again rather than reading grantResults, so a partial
		// grant still shows the blocking dialog.
		if (PermissionChecker.checkAllPermissions(this)) {
			if (permissionDialog != null) permissionDialog.dismiss();
			if (adsManager != null) {
				// Callbacks are paused and at once resumed; onPermissionsGranted is not called
				// here, onResume calls it whenever it finds every permission held.
				adsManager.pauseCallbacks();
				adsManager.resumeCallbacks();
			}
		} else {
			permissionDialog.show();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void onPermissionsGranted() {
		if (permissionDialog != null) permissionDialog.dismiss();

		/* Run:
			start or resume ad loading and the progress animation depending on the current ad state,
			 then launch static initialization
		 */
		runStartAction();
		initInBackground();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppData.stateFlag = false;
		AppData.modeFlag = false;

		// Window features must be requested before setContentView, so this and the fullscreen flag
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		StoragePaths.initStoragePaths(this);

		setContentView(LayoutIds.activity_launch);

		progressBar = findViewById(ViewIds.progress_bar);
		percentText = findViewById(ViewIds.percent_tv);
		startButton = findViewById(ViewIds.start_tv);
		// Default click opens the camera; onAnimationEnd may replace it for non-pro users.
		startButton.setOnClickListener(v -> openCamera());

		adsManager = new InterstitialManager(LaunchActivity3.this, adLoadListener);
		documentStore = new DocumentStore();
		mainHandler = new Handler(Looper.getMainLooper());

		createPermissionDialog();
		postPermissionCheck();

		alrenoNativeAd.load();
		alrenoBannerAd.prepare();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adsManager != null && !InterstitialManager.adDismissed) adsManager.resetFlags();
		if (permissionDialog != null) permissionDialog.dismiss();
		// The dialog and animator are static, so each is cleared only when it belongs to this
		// instance, leaving a newer launch screen's objects alone.
		if (permissionDialog != null && permissionDialog.getOwnerActivity() == this) permissionDialog = null;
		if (progressAnimator != null && progressAnimator.getTarget() == progressBar) {
			progressAnimator.removeAllListeners();
			progressAnimator.removeAllUpdateListeners();
			progressAnimator.cancel();
			progressAnimator = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the user cannot leave the launch screen with it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Under any other package name a centred toast is shown and the activity finishes.
		if (!getPackageName().contentEquals("com.alreno.photoscannerpdftrial")) {
			ToastHelper.showTextAtPosition(this, "Pirate version!!", Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			finish();
		}

		// Runs on every resume, including the return from the settings page, so permissions
		// granted there restart the flow without another request.
		if (PermissionChecker.checkAllPermissions(this)) {
			Log.e(logTag, "onResume :: check permissions");
			onPermissionsGranted();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		postResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adsManager != null && !InterstitialManager.adDismissed) adsManager.pauseCallbacks();
	}

	/* Show start button */
	public void showStartButton() {
	    startButton.setVisibility(View.VISIBLE);
	    // Sets the label to its final value, then fades the button to full opacity over 500 ms
	    // from whatever alpha the layout gave it.
	    percentText.setText("100 %");
        startButton.animate().alpha(1f).setDuration(500).start();
	}

	protected void runStartAction() {
		// By interstitial state: NOT_LOADED (94) starts the animation and loading, LOADING (95)
		// resumes callbacks, LOADED (96) seeks the animation to halfway.
		if (adsManager.state == InterstitialManager.InterstitialState_NOT_LOADED) {
			startProgressAnimation();
			adsManager.startLoading();
		} else if (adsManager.state == InterstitialManager.InterstitialState_LOADING) {
			adsManager.resumeCallbacks();
		} else if (adsManager.state == InterstitialManager.InterstitialState_LOADED) {
			// Seeking to 4000 ms with the decelerate curve puts the bar at 75 %, and it runs the
			// remaining 4000 ms from there.
			progressAnimator.start();
			progressAnimator.setCurrentPlayTime(4000);
        }
	}

	public void openCamera(){
	    // A new DocumentFolder is registered on every call; the store's returned id and the
	    // folder's path go to the camera screen as extras.
	    final ArchiveItem documentSource=new DocumentFolder();
		final int selected_id = documentStore.addDocument(documentSource);
		final Intent intent = new Intent(this, CameraAlrenoActivity.class);

		// Put intent objects
		intent.putExtra("came_from", LaunchActivity3.class.getSimpleName());
		intent.putExtra("SELECTED_ID", selected_id);
		intent.putExtra("doc_path", documentSource.getPath());

		startActivity(intent);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// Finishing keeps the launch screen out of the back stack.
		finish();
	}
}
