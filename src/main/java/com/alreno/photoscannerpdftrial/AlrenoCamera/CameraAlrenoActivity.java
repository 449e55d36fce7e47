/*
 * Runs the document-scanning camera screen: it opens the legacy camera, configures it through
 * MeteringRectSender, starts a DocumentDetector on the preview and draws detected contours or
 * barcodes over it. Captures and imports are handed to other screens. initViews inflates the
 * layout, binds every view and listener, then calls initCamera. initCamera reopens the camera,
 * sizes the overlays from the preview size and starts the preview on a background thread. Much
 * state is static and shared with other classes, such as the camera, its parameters, the capture
 * mode, the isTakingPicture guard and the dialogs. The back key and the archive button move to
 * other activities and finish this one.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.CustomActivities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.ForBarcodeDetection.BarcodeActivity;
import com.alreno.photoscannerpdftrial.ForBarcodeDetection.BarcodeGraphic;
import com.alreno.photoscannerpdftrial.ForBarcodeDetection.GraphicOverlay;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.ForStartScreen.LaunchActivity3;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Views.ContourView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Views.MyGLSurfaceView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.detection.DocumentDetector;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.UI.TakePictureBtn;
import com.alreno.photoscannerpdftrial.Utils.BackgroundTaskRunner;
import com.alreno.photoscannerpdftrial.Utils.BitmapStore;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;
import com.alreno.photoscannerpdftrial.Utils.UriPathResolver;
import com.alreno.photoscannerpdftrial.Utils.ViewAnimations;

import java.lang.reflect.Method;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

@SuppressWarnings("deprecation")
public class CameraAlrenoActivity extends ActivityForPurchases implements TextureView.SurfaceTextureListener {
	/**
	 * Set in onCreate to the activity created most recently, so other classes can reach it without
	 * a reference.
	 */
	public static CameraAlrenoActivity instance;
	private FirebaseAnalytics analytics;

	public static int jpegQuality = 90;
	/**
	 * Filled in pixels by readScreenMetrics before initViews runs; showFiltersDialog sizes its
	 * window from screenWidth.
	 */
	public static int screenWidth, screenHeight;
	/**
	 * Blocks a second takePicture while one is in flight. It is volatile because the background
	 * preview task reads it. It is cleared in onCreate, in initViews and when a capture throws.
	 */
	public static volatile boolean isTakingPicture = false;
	/**
	 * batchCount is zeroed in onCreate and shown by showBatchApply; shotCount is zeroed on every
	 * initViews.
	 */
	public static int shotCount = 0, batchCount = 0;
	/**
	 * Size of contourView, read in initCamera after the detector starts; the corners array spans
	 * exactly this rectangle.
	 */
	public volatile int viewWidth, viewHeight;

	/**
	 * onResume rebuilds the views only when this is ON_PAUSE, so the first resume after onCreate
	 * does not inflate the layout a second time.
	 */
	enum LifecycleState {
		ON_CREATE,
		ON_PAUSE
	}
	/**
	 * updateUi picks icons and enabled states from this. BATCH_APPLY comes from showBatchApply.
	 * BARCODE comes from changeQrMode while the detector is in barcode mode.
	 */
	public enum CaptureMode {
		SINGLE,
		BATCH,
		BATCH_APPLY,
		BARCODE
	}

	/**
	 * Recomputed on each capture: true only when the detector has a contour and its last non-null
	 * contour is under 1500 ms old.
	 */
	public static boolean contourRecent = false;
	int selectedId, docId;

	// For Camera
	public static TakePictureBtn take_pic_btn;
	public static CaptureMode captureMode;
	LifecycleState lifecycleState;
	/**
	 * Shared with MeteringRectSender and the detector; resumePreview restarts its preview after a
	 * capture.
	 */
	public static Camera mCamera;
	public static Camera.Parameters mParameters;
	/**
	 * Used by initCamera for the detector and overlay and by updateAspectRatio, which does nothing
	 * while it is null.
	 */
	public static Camera.Size previewSize, pictureSize;
	/**
	 * Both dialogs are closed by hideLoading and resumePreview; loadingDialog is created by
	 * createBeautifulLoadingBar, progressDialog anew on each initViews.
	 */
	public static ProgressDialog progressDialog;
	public static AlertDialog loadingDialog;
	private GraphicOverlay<BarcodeGraphic> graphicOverlay;
	public MyGLSurfaceView glSurfaceView;
	TextView bach_count_tv;
	BcgButtonView apply_batch_btn;
	public static ContourView contourView;
	ImageView batch_image_iv, tp_effect_iv;
	ProgressBar progress_bar_ideterminate;

	/**
	 * Cleared in onCreate, onPause and onResume; volatile so that a write on one thread is seen by
	 * the others.
	 */
	public static volatile boolean ready = false;
	/**
	 * autoShot is flipped by the auto-shot row and persisted under AutoShotNew.
	 */
	public static boolean flag = false, autoShot = false;

	TextView auto_shot_tv;
	BcgButtonView
			flash_btn, qr_btn, more_btn, batch_mode_btn, automatics_btn, orientation_btn, quality_btn,
			archive_btn, automatic_trim;
	/**
	 * Children of settings_layout minus its first and last, filled by initViews.
	 * toggle_settings_panel treats the visibility of item 0 as the state of the whole panel.
	 */
	RelativeLayout[] settingsItems;
	DisplayMetrics metrics;

	ProgressBar large_pb;

	/**
	 * Corners of the contourView rectangle, clockwise from top-left, set in initCamera. For a 1080
	 * by 1920 view they are (0,0), (1080,0), (1080,1920) and (0,1920).
	 */
	public Vector2d[] corners = new Vector2d[4];
	public static float default_ratio = 0.197f;

	/**
	 * Calls the menu's non-public setOptionalIconsVisible by reflection so that item icons appear
	 * in the popup. Any exception, such as the method not existing on that menu class, is only
	 * printed, and the menu is left as it was.
	 */
	public static void forceOptionalIconsVisible(PopupMenu popup) {
		try {
			Method m = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
			m.setAccessible(true);
			m.invoke(popup.getMenu(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the system display density and truncates toward zero. At density 2.75, 210 dp gives
	 * 577.5, stored as 577 px.
	 */
	public static int dpToPx(int dp) { return (int) (dp * Resources.getSystem().getDisplayMetrics().density); }

	/**
	 * One detector per activity. It is released in onDestroy, onSurfaceTextureDestroyed, on back
	 * and at the start of every initCamera, then restarted by initCamera.
	 */
	public DocumentDetector detector = new DocumentDetector();
	public BitmapStore bitmapStore = new BitmapStore();
	public String came_from_act = "";

	/**
	 * Radio position chosen in the filters dialog; it is only saved and applied when Apply is
	 * pressed.
	 */
	public int filter_index = 0;
	/**
	 * Starts true and is set false on back, on every resume and on a manual shutter tap.
	 */
	public boolean manual_accept = true;

	/**
	 * Releases the previous detector, then opens the default camera; on any failure it toasts and
	 * finishes. Next it sets orientation and parameters, refreshes the buttons, starts detection,
	 * fits the overlays to the preview and records the contour view size. The preview starts last,
	 * on a pool thread. Because it opens the camera, the views from initViews must already exist.
	 */
	private void initCamera(SurfaceTexture surface) {
		AppData.logError(AppData.logTag, "Start initCamera");
		releaseDetector();

        // Camera.open with no id opens the first back-facing camera. It throws when the camera is
        // busy or unavailable and returns null when there is no such camera; the null case is
        // handled just below.
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            AppData.logError(AppData.logTag, "Error in open camera (CameraAlrenoActivity)");
            e.printStackTrace();
            showCameraError();
            return;
        }
        if (mCamera != null) {
            MeteringRectSender.setCameraDisplayOrientation(this, MeteringRectSender.getCameraId(), mCamera);
        } else {
            showCameraError();
            return;
        }
        // Changes are made on this parameters object and only reach the camera at setParameters,
        // after updateUi has queued the button refresh.
        mParameters = mCamera.getParameters();
        MeteringRectSender.setupParameters(mParameters, this);

        updateUi();
        mCamera.setParameters(mParameters);

        // The detector needs previewSize, so it starts only after the parameters have been
        // applied.
        detector.start(mCamera, this, previewSize, graphicOverlay);
        contourView.set_current_mode(detector.isBarcodeMode());

        // Passes the preview height first and the width second, the reverse of the preview size,
        // with facing 0.
        graphicOverlay.setCameraInfo(previewSize.height, previewSize.width, 0);
        updateAspectRatio();

        // If contourView has not been laid out yet these read 0, and all four corners collapse to
        // the origin.
        viewWidth = contourView.getWidth();
        viewHeight = contourView.getHeight();

        corners[0] = new Vector2d(0, 0);
        corners[1] = new Vector2d(viewWidth, 0);
        corners[2] = new Vector2d(viewWidth, viewHeight);
        corners[3] = new Vector2d(0, viewHeight);

        contourView.setContourVisible(false);
        contourView.setCameraClass(this);
        AppData.logError(AppData.logTag, "end initCamera");

        // startPreview runs on AsyncTask's thread pool, not the main thread. It is skipped while
        // isTakingPicture is set; resumePreview restarts the preview in that case.
        new AsyncTask<SurfaceTexture, Void, Void>() {
            @Override
            protected Void doInBackground(SurfaceTexture... args) {
                try {
                    AppData.logError(AppData.logTag, "mCamera.startPreview (initCamera)");
                    if (!isTakingPicture) {
                        mCamera.startPreview();
                    }
                } catch (Exception e) {
                    showCameraError();
                    e.printStackTrace();
                    AppData.logError(AppData.logTag, "Error in start preview task !");
                }
                AppData.logError(AppData.logTag, "after startPreview");
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, surface);
	}
	
	// ============================= Required overriden methods of TextureView.SurfaceListener =============================
	
	@Override public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		AppData.logError(AppData.logTag, "onSurfaceTextureAvailable");
		initCamera(surface);
	}
	
	@Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}
	
	/**
	 * Returning false tells TextureView not to release the SurfaceTexture itself.
	 */
	@Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		AppData.logError(AppData.logTag, "onSurfaceTextureDestroyed in CameraAlrenoActivity");
		releaseDetector();
		return false;
	}
	
	@Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * Only the gallery pick (request 3 from loadGalleryActivity) is handled. Results from the
	 * browser with codes 1 and 2 reach only the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( resultCode == RESULT_OK && requestCode == 3 ){
			Uri selectedImage = data.getData();
			loadImageFromGallery(selectedImage);
		}
	}
	
	// ============================= Required overriden methods of Activity =============================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order: screen metrics first, then views and camera through initViews, then the intent
		// extras, and finally a reset of the static capture flags, since static fields outlive an
		// activity instance.
		super.onCreate(savedInstanceState);
		AppData.logError(AppData.logTag, "Start OnCreate");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = this;
		analytics = FirebaseAnalytics.getInstance(this);

		readScreenMetrics();

		captureMode = (AppSettings.batchMode) ? CaptureMode.BATCH : CaptureMode.SINGLE;
		captureMode = CaptureMode.SINGLE;
		initViews();

		// Set after initViews; onResume sees ON_CREATE and leaves the freshly built views alone.
		lifecycleState = LifecycleState.ON_CREATE;

		Intent intent = getIntent();
		if (intent != null) {
			// String.valueOf turns a missing extra into the string "null" rather than a null
			// reference, so the back-key comparison never gets null. A missing id reads as -1.
			came_from_act = String.valueOf( intent.getStringExtra("came from") );
			selectedId = intent.getIntExtra("SELECTED_ID", -1);
			docId = intent.getIntExtra("doc id", -1);
		}
		AppData.logError(AppData.logTag, "End OnCreate");

		// These statics may hold values left by a previous instance, so they are reset for the new
		// screen.
		ready = false;
		isTakingPicture = false;
		flag = false;
		batchCount = 0;
	}

	@Override public void onDestroy() {
		super.onDestroy();
		if (detector != null)   detector.release();
	}

	/**
	 * Back closes the settings panel if it is open and releases the detector. It then goes to
	 * PagerActivity, carrying the selected and document ids, when the screen came from there, and
	 * otherwise to ArchiveActivity. This activity finishes with a fade. Every key, back or not,
	 * returns false after super has seen it.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			manual_accept = false;
			if(settingsItems!=null && settingsItems[0]!=null && settingsItems[0].getVisibility() == View.VISIBLE) toggle_settings_panel();
			releaseDetector();
			Intent in;
			// Only an exact match with PagerActivity's simple name returns to the pager; an empty
			// value or any other name, including "null", goes to the archive.
			if (came_from_act.isEmpty() || !came_from_act.contentEquals(PagerActivity.class.getSimpleName())) {
				in = new Intent(this, ArchiveActivity.class);
			} else {
				in = new Intent(this, PagerActivity.class);
				in.putExtra("SELECTED_ID", selectedId);
				in.putExtra("doc id", docId);
			}
			startActivity(in);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			this.finish();
		}
		return false;
	}
	
	/**
	 * Pauses detection and records ON_PAUSE, so the next onResume rebuilds the screen and reopens
	 * the camera.
	 */
	@Override public void onPause() {
        super.onPause();
		AppData.logError(AppData.logTag, "onPause");
		ready = false;
		lifecycleState = LifecycleState.ON_PAUSE;
		if (detector!=null)detector.pause();
    }
	
	/**
	 * Closes the launch activity if it is still open and clears the drawn contour. After a pause
	 * it rebuilds everything, then refits the overlays to the current orientation.
	 */
	@Override public void onResume() {
		super.onResume();
		AppData.logError(AppData.logTag, "onResume");
		manual_accept = false;
		if (LaunchActivity3.currentActivity != null) LaunchActivity3.currentActivity.finish();
		contourView.resetContour();
		System.currentTimeMillis();
		ready = false;

		// initViews calls setContentView and initCamera again, so every view reference and the
		// camera are replaced.
		if (lifecycleState == LifecycleState.ON_PAUSE) initViews();

		updateAspectRatio();
	}
	
	// ============================= Handling screen rotation =============================
	
	public void updateAspectRatio() {
		if(contourView!=null && graphicOverlay!=null && previewSize!=null && detector != null){
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				contourView.setAspectRatio(previewSize.width, previewSize.height);
				graphicOverlay.setAspectRatio(previewSize.width, previewSize.height);
			} else {
				contourView.setAspectRatio(previewSize.height, previewSize.width);
				graphicOverlay.setAspectRatio(previewSize.height, previewSize.width);
			}
		}
	}
	
	// ================================================== UI ==================================================

	private void showCameraError() {
		// Called from initCamera and from its background preview task; the activity closes after
		// the toast.
		ToastUtils.show(this, R.string.camera_open_error_title, Toast.LENGTH_LONG);
		finish();
	}

	/**
	 * Pixel size of the default display in its current orientation, so width and height trade
	 * places after rotation.
	 */
	private void readScreenMetrics() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
	}
	
	private void releaseDetector() {
		if (detector != null)
			detector.release();
	}
	
	/**
	 * Runs only when no capture is in flight, and sets the guard at once. The detector contour is
	 * sent with the shot only if it is recent. For example, a contour seen 1200 ms ago is passed,
	 * while one seen 1600 ms ago is replaced by null. On an exception it toasts, reopens the
	 * camera and clears the guard so that another shot can be tried. On success the guard stays
	 * set after this method returns.
	 */
	private void takePicture() {
		if (!isTakingPicture) {
			isTakingPicture = true;

			runOnUiThread(this::showBeautifulBar);

			Vector2d[] contour_points = detector.getContour();
			long last_non_null_contour_time = detector.getLastContourTime();
			contourRecent = (System.currentTimeMillis() - last_non_null_contour_time < 1500L) && contour_points != null;
			AppData.logError(AppData.logTag, "take_the_picture, contour is null: " + (contour_points == null));
			AppData.logError(AppData.logTag, "last_non_null_contour_time: " + last_non_null_contour_time);
			try {
				// Sends the contour view size and the detector's horizontal scale along with the
				// points.
				MeteringRectSender.takePicture( contourView.getWidth(), contourView.getHeight(), contourRecent ? contour_points : null, detector.processor.scale.x );
			} catch(Exception e) {
				ToastUtils.show(this, R.string.error, Toast.LENGTH_LONG);
				releaseDetector();
				initCamera(null);
				isTakingPicture = false;
			}
		}
	}

	/**
	 * The panel is hidden when item 0 is visible and shown otherwise. Each item toggles over 100
	 * ms with a 30 ms stagger. With 5 items, showing delays item i by i times 30 ms (0 to 120 ms);
	 * hiding gives item 4 a delay of 0 and item 0 a delay of 120 ms.
	 */
	private void toggle_settings_panel() {
		boolean hide = settingsItems[0].getVisibility() == View.VISIBLE;
		for (int i = 0; i < settingsItems.length; i++) {
			// items are animated in reverse order when the panel is being hidden
			ViewAnimations.toggleView(settingsItems[i], 100, (hide ? (settingsItems.length - 1 - i) : i) * 30);
		}
	}

	/**
	 * The label follows autoShot, and the same value is written to AutoShotNew, so the row's click
	 * handler and this method store the same key.
	 */
	private void updateAutoShotLabel() {
		boolean state = false;
		if (autoShot) {
			auto_shot_tv.setText(getString(R.string.auto_shot) + " " + getString(R.string.On));
			state = true;
		} else {
			auto_shot_tv.setText(getString(R.string.auto_shot) + " " + getString(R.string.Off));
		}
		AppSettings.putBoolean("AutoShotNew", state);
	}

	/**
	 * Posted to the UI thread because initCamera calls it through updateUi. With flash support,
	 * the touch handler flips the torch flag and reapplies the flash mode.
	 */
	private void updateFlashButton() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (MeteringRectSender.flashSupported) {
					flash_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
						@Override
						public void onTouchUp(View view) {
							MeteringRectSender.torchOn = !MeteringRectSender.torchOn;
							MeteringRectSender.applyFlashMode();
						}
					});
					// Icons are chosen from the torch flag at the moment the button is rebuilt.
					flash_btn.setImageResource(
							MeteringRectSender.torchOn ? R.drawable.torch_62_active : R.drawable.flash_off_62,
							!MeteringRectSender.torchOn ? R.drawable.flash_off_62_active : R.drawable.torch_62_active
					);
				} else {
					// Without flash support the button is hidden, and updateUi leaves it hidden.
					flash_btn.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Every listener is attached to a field looked up in initViews, so this must run after those
	 * lookups.
	 */
	private void setListeners() {
		archive_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent;
						if (came_from.contentEquals(LaunchActivity3.class.getSimpleName())) {
							intent = new Intent(CameraAlrenoActivity.this, ArchiveActivity.class);
						} else {
							intent = new Intent(CameraAlrenoActivity.this, ArchiveActivity.class);
						}
						startActivity(intent);
						CameraAlrenoActivity.this.finish();
					}
				}, 200);
			}
		});
		more_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				showPopUpOpenMenu(view);
			}
		});
		// Order matters: the detector switches first, changeQrMode derives captureMode from it,
		// the contour view takes the new mode, and updateUi redraws the buttons from captureMode.
		qr_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				AppData.logError(AppData.logTag, "onTouchUp (qr_btn_listener)");
				detector.toggleBarcodeMode();
				changeQrMode();
				contourView.set_current_mode(detector.isBarcodeMode());
				updateUi();
				toggle_settings_panel();
			}
		});
		batch_mode_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				AppData.logError(AppData.logTag, "batch_btn listener " + captureMode);
				// Only BATCH leaves for single mode; in any other mode this just re-saves the
				// current batchMode flag and closes the panel.
				if (captureMode == CaptureMode.BATCH) {
					switchToSingleMode();
				}
				AppSettings.putBoolean("BatchModeNew", AppSettings.batchMode);
				toggle_settings_panel();
			}
		});
		automatics_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				showFiltersDialog();
			}
		});
		automatic_trim.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
					// Flips the stored Autocorrect flag, mirrors it into AppSettings.autocorrect,
					// swaps the icon pair and toasts the new state; the button stays active either
					// way.
					boolean state = AppSettings.getBoolean("Autocorrect", false);
					AppSettings.autocorrect = !state;
					AppSettings.putBoolean("Autocorrect", !state);
					if (AppSettings.autocorrect) {
						automatic_trim.setImageResource(R.drawable.auto_crop_on, R.drawable.auto_crop_off_62);
						automatic_trim.set_state(BcgButtonView.STATE.ACTIVE);
						ToastUtils.showText(CameraAlrenoActivity.this, getString(R.string.helpAutoCorrPerspIsConnectedTitle) + " " + getString(R.string.On));
					} else {
						automatic_trim.setImageResource(R.drawable.auto_crop_off_62, R.drawable.auto_crop_on);
						automatic_trim.set_state(BcgButtonView.STATE.ACTIVE);
						ToastUtils.showText(CameraAlrenoActivity.this, getString(R.string.helpAutoCorrPerspIsConnectedTitle) + " " + getString(R.string.Off));
					}
			}
		});
		orientation_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				ToastUtils.showText(CameraAlrenoActivity.this, "Orientation btn");
			}
		});
		quality_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				ToastUtils.showText(CameraAlrenoActivity.this, "Quality btn");
			}
		});
		((BcgButtonView) findViewById(R.id.settings_btn)).setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) { toggle_settings_panel(); }
		});
		findViewById(R.id.auto_shot_rl).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Flips and saves autoShot; updateAutoShotLabel then rewrites the label and saves
				// the same value again.
				autoShot = !autoShot;
				AppSettings.putBoolean("AutoShotNew", autoShot);
				updateAutoShotLabel();
			}
		});
		graphicOverlay.setOnBarcodeListener(new GraphicOverlay.onBarcodeDetected() {
			@Override public void onDetected(Barcode barcode) {
				// The barcode is handed to BarcodeActivity through its static field before the
				// activity is started.
				BarcodeActivity._barcode = barcode;
				startActivity(new Intent(CameraAlrenoActivity.this, BarcodeActivity.class));
			}
		});

		ImageView apply_btn = (ImageView) findViewById(R.id.applytButton);
		findViewById(R.id.applyButtonSensor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logs a camera_manual_accept analytics event before shooting; takePicture ignores
				// the tap if a capture is already running.
				manual_accept = false;

				analytics.logEvent("camera_manual_accept", null);

				takePicture();
			}
		});

		apply_batch_btn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
			@Override public void onTouchUp(View view) {
				PagerActivity.startActivityFrom(CameraAlrenoActivity.this);
			}
		});
	}

	/**
	 * Sets the browser's static target to PDF import before launching it with request code 1.
	 */
	private void startBrowseForImportPDF() {
		BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_PDF;
		MainBrowserActivity.wantShowPDF();
		Intent browserIntent = new Intent(this, MainBrowserActivity.class);
		startActivityForResult(browserIntent, 1);
	}

	/**
	 * The same as the PDF import, but with the JPG target and request code 2.
	 */
	private void startOpeningJPGfromBrowser() {
		BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_JPG;
		MainBrowserActivity.wantShowJPG();
		Intent browserIntent = new Intent(this, MainBrowserActivity.class);
		startActivityForResult(browserIntent, 2);
	}

	/**
	 * Refreshes the flash button, then posts a second runnable that shows the flash and QR buttons
	 * and sets icons and states from captureMode. runOnUiThread runs at once on the UI thread and
	 * otherwise posts in call order, so the flash refresh always comes first.
	 */
	private void updateUi() {
		updateFlashButton();

		runOnUiThread(new Runnable() {
			@Override public void run() {
				AppData.logError(AppData.logTag, "update_ui " + captureMode);
				if (MeteringRectSender.flashSupported && flash_btn.getVisibility() == View.INVISIBLE) {
					flash_btn.setVisibility(View.VISIBLE);
				}
				if (qr_btn.getVisibility() == View.INVISIBLE) {
					qr_btn.setVisibility(View.VISIBLE);
				}
				switch (captureMode) {
					case SINGLE:
						batch_mode_btn.setImageResource(R.drawable.single_mode_62, R.drawable.single_mode_62_active);
						break;
					case BATCH:
						batch_mode_btn.setImageResource(R.drawable.batch_mode_62_active, R.drawable.single_mode_62);
						break;
					default:
						break;
				}
				// The BARCODE icon pair set here is replaced by the switch below, which also greys
				// out the batch, quality, filter and orientation buttons.
				if (captureMode == CaptureMode.BARCODE) {
					qr_btn.setImageResource(R.drawable.qr_62_on, R.drawable.qr_62_on_active);
				} else {
					qr_btn.setImageResource(R.drawable.qr_62_off, R.drawable.qr_62_off_active);
				}
				switch (captureMode) {
					case BARCODE:
						qr_btn.setImageResource(R.drawable.qr_62_off_active, R.drawable.qr_62_off);
						qr_btn.set_state(BcgButtonView.STATE.ACTIVE);
						batch_mode_btn.set_state(BcgButtonView.STATE.UNACTIVE);
						quality_btn.set_state(BcgButtonView.STATE.UNACTIVE);
						automatics_btn.set_state(BcgButtonView.STATE.UNACTIVE);
						orientation_btn.set_state(BcgButtonView.STATE.UNACTIVE);
						break;
					case BATCH_APPLY:
						quality_btn.set_state(BcgButtonView.STATE.ACTIVE);
						automatics_btn.set_state(BcgButtonView.STATE.ACTIVE);
						orientation_btn.set_state(BcgButtonView.STATE.ACTIVE);
						batch_mode_btn.set_state(BcgButtonView.STATE.UNACTIVE);
						qr_btn.set_state(BcgButtonView.STATE.UNACTIVE);
						break;
					// SINGLE falls through to BATCH after logging, so both modes enable all five
					// buttons.
					case SINGLE:
						AppData.logError(AppData.logTag, "set single mode icons");
					case BATCH:
						batch_mode_btn.set_state(BcgButtonView.STATE.ACTIVE);
						quality_btn.set_state(BcgButtonView.STATE.ACTIVE);
						automatics_btn.set_state(BcgButtonView.STATE.ACTIVE);
						orientation_btn.set_state(BcgButtonView.STATE.ACTIVE);
						qr_btn.set_state(BcgButtonView.STATE.ACTIVE);
						break;
				}
			}
		});
	}

	/**
	 * Undoes showLoadingProgress and closes either dialog if it is showing; posted, so it can be
	 * called from any thread.
	 */
	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				take_pic_btn.setAlpha(1.f);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				progress_bar_ideterminate.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Stores the filter mapped from the index first, then sets the icon and shows a toast naming
	 * the choice. Any index outside 0 to 4 still changes AppSettings.autoFilter but leaves the
	 * icon as it was and shows no toast.
	 */
	public void applyFilter(int index) {
		AppSettings.autoFilter = AppData.autofilterForIndex(index);

		switch (index) {
			case 0:
				automatics_btn.setImageResource(R.drawable.no_filters_62, R.drawable.no_filters_62);
				automatics_btn.set_state(BcgButtonView.STATE.ACTIVE);
				ToastUtils.showText(this, getString(R.string.helpAutoFilterIsConnectedTitle) + getString(R.string.Off));
				break;
			case 1:
				automatics_btn.setImageResource(R.drawable.original_active_62, R.drawable.original_active_62);
				automatics_btn.set_state(BcgButtonView.STATE.ACTIVE);
				ToastUtils.showText(this, getString(R.string.helpAutoFilterIsConnectedTitle) + getString(R.string.filtersOriginal));
				break;
			case 2:
				automatics_btn.setImageResource(R.drawable.black_and_white_active_62, R.drawable.black_and_white_active_62);
				automatics_btn.set_state(BcgButtonView.STATE.ACTIVE);
				ToastUtils.showText(this, getString(R.string.helpAutoFilterIsConnectedTitle) + getString(R.string.filtersBW));
				break;
			case 3:
				automatics_btn.setImageResource(R.drawable.color_filter_active_62, R.drawable.color_filter_active_62);
				automatics_btn.set_state(BcgButtonView.STATE.ACTIVE);
				ToastUtils.showText(this, getString(R.string.helpAutoFilterIsConnectedTitle) + getString(R.string.filtersColour));
				break;
			case 4:
				automatics_btn.setImageResource(R.drawable.black_and_white_correction_text_active_62, R.drawable.black_and_white_correction_text_active_62);
				automatics_btn.set_state(BcgButtonView.STATE.ACTIVE);
				ToastUtils.showText(this, getString(R.string.helpAutoFilterIsConnectedTitle) + getString(R.string.filtersBWdewarped));
				break;
		}
	}

	/**
	 * Switches to BATCH_APPLY, swapping the more button for the batch apply button and the current
	 * batchCount, then redraws the buttons.
	 */
	public void showBatchApply() {
		apply_batch_btn.setVisibility(View.VISIBLE);
		more_btn.setVisibility(View.INVISIBLE);
		bach_count_tv.setVisibility(View.VISIBLE);
		bach_count_tv.setText(String.valueOf(batchCount));
		captureMode = CaptureMode.BATCH_APPLY;
		updateUi();
	}

	/**
	 * The image fades in over 500 ms and is held for 2000 ms. Then the shutter overlay fades from
	 * 0.75 and the image fades from 1 to 0, both over 500 ms. The given adapter hears the end of
	 * the image fade, about 3 s after the start.
	 */
	public void showFlashPreview(Bitmap image, AnimatorListenerAdapter adapter) {
		batch_image_iv.setImageBitmap(image);
		batch_image_iv.setAlpha(0.f);
		batch_image_iv.setVisibility(View.VISIBLE);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(batch_image_iv, "alpha", 0.f, 1.f);
		fadeIn.setDuration(500);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(fadeIn);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// With a null adapter the fade-out is skipped, and the image stays on
						// screen until hideBatchImage hides it.
						if (tp_effect_iv != null && adapter != null) {
							ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tp_effect_iv, "alpha", 0.75f, 0.f);
							fadeOut.setDuration(500);
							AnimatorSet as = new AnimatorSet();
							as.play(fadeOut);
							as.start();

							fadeOut = ObjectAnimator.ofFloat(batch_image_iv, "alpha", 1.f, 0.f);
							fadeOut.setDuration(500);
							as = new AnimatorSet();
							as.play(fadeOut);
							as.addListener(adapter);
							as.start();
						}
					}
				}, 2000);
			}
		});
		animatorSet.start();
	}

	/**
	 * Reapplies flash, closes any loading dialog and restarts the preview on the calling thread;
	 * mCamera must already be open.
	 */
	public void resumePreview() {
		// The torch flag is reapplied before the preview restarts.
		MeteringRectSender.applyFlashMode();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		mCamera.startPreview();
	}

	public void changeQrMode() {
		AppData.logError(AppData.logTag, "change_qr_mode " + detector.isBarcodeMode());
		// Barcode mode wins; otherwise the saved batch setting chooses between BATCH and SINGLE.
		captureMode = detector.isBarcodeMode() ? CaptureMode.BARCODE :
				(AppSettings.batchMode) ? CaptureMode.BATCH : CaptureMode.SINGLE;
		AppData.logError(AppData.logTag, "change_qr_mode current_mode = " + captureMode);
	}

	/**
	 * Builds a non-cancelable dialog with a transparent background from loadinglogolayout and
	 * shows it. It then resizes the window to a centred 210 dp square, about 577 px at density
	 * 2.75.
	 */
	public void createBeautifulLoadingBar() {
		final View v = LayoutInflater.from(this).inflate(R.layout.loadinglogolayout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, null));
		builder.setView(v);

		loadingDialog = builder.create();
		loadingDialog.setCancelable(false);
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loadingDialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(loadingDialog.getWindow().getAttributes());
		lp.gravity = Gravity.CENTER;
		lp.width = dpToPx(210);
		lp.height = dpToPx(210);
		loadingDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Batch modes show the progress bar first. A click sound plays, then the overlay flashes:
	 * play(fadeOut).after(fadeIn) runs fadeIn from 0 to 1 (100 ms, decelerating) and then fadeOut
	 * from 1 to 0 (100 ms, accelerating). In batch modes, 200 ms after the end the overlay rises
	 * to 0.75 over 400 ms, the level showFlashPreview fades it down from.
	 */
	public void playShutterAnimation() {
		if (captureMode == CaptureMode.BATCH || captureMode == CaptureMode.BATCH_APPLY) {
			showLoadingProgress();
		}

		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mgr.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);

		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tp_effect_iv, "alpha", 1.f, 0.f);
		fadeOut.setDuration(100);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(tp_effect_iv, "alpha", 0.f, 1.f);
		fadeIn.setDuration(100);

		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeIn.setInterpolator(new DecelerateInterpolator());

		AnimatorSet as = new AnimatorSet();
		as.play(fadeOut).after(fadeIn);
		as.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (captureMode == CaptureMode.BATCH || captureMode == CaptureMode.BATCH_APPLY) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tp_effect_iv, "alpha", 0.f, 0.75f);
							fadeOut.setDuration(400);
							AnimatorSet as = new AnimatorSet();
							as.play(fadeOut);
							as.start();
						}
					}, 200);
				}
			}
		});
		as.start();
	}

	/**
	 * Dims the shutter button to 0.2 and shows the spinner; hideLoading restores both.
	 */
	private void showLoadingProgress() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				take_pic_btn.setAlpha(0.2f);
				progress_bar_ideterminate.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideBatchImage() {
		if (batch_image_iv != null) batch_image_iv.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rebuilds the whole screen. setContentView replaces the old view tree, so every field is
	 * looked up again and every listener rebound before initCamera opens the camera on the new
	 * views. A new progress dialog is also made each time.
	 */
	public void initViews() {
		isTakingPicture = false;

		shotCount = 0;

		setContentView(R.layout.camera_new_3);

		LinearLayout l1 = (LinearLayout) findViewById(R.id.settings_layout);

		// the first and the last children of the settings layout are not settings items
		this.settingsItems = new RelativeLayout[l1.getChildCount() - 2];
		// With 7 children, indices 1 to 5 fill settingsItems[0] to settingsItems[4].
		for (int i = 1; i < l1.getChildCount() - 1; i++) {
			settingsItems[i - 1] = (RelativeLayout) l1.getChildAt(i);
		}

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		graphicOverlay = (GraphicOverlay<BarcodeGraphic>)findViewById(R.id.graphicOverlay);
		take_pic_btn = (TakePictureBtn) findViewById(R.id.take_pic_btn);
		take_pic_btn.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (take_pic_btn.getProgress() > 0 && !manual_accept) {
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {

			}
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		glSurfaceView = (MyGLSurfaceView) findViewById(R.id.OpenGL_filter_view);
		contourView = (ContourView) findViewById(R.id.contourView);
		contourView.setWillNotDraw(false);
		bach_count_tv = (TextView) findViewById(R.id.bach_count_tv);
		apply_batch_btn = (BcgButtonView) findViewById(R.id.apply_batch_btn);
		batch_image_iv = (ImageView) findViewById(R.id.batch_image_iv);
		progress_bar_ideterminate = (ProgressBar) findViewById(R.id.progress_bar_ideterminate);
		tp_effect_iv = (ImageView) findViewById(R.id.tp_effect_iv);
		large_pb = (ProgressBar) findViewById(R.id.large_pb);
		auto_shot_tv = (TextView) findViewById(R.id.auto_shot_tv);
		flash_btn = (BcgButtonView) findViewById(R.id.flash_btn);
		qr_btn = (BcgButtonView) findViewById(R.id.qr_btn);
		automatics_btn = (BcgButtonView) findViewById(R.id.automatics_btn);
		orientation_btn = (BcgButtonView) findViewById(R.id.orientation_btn);
		batch_mode_btn = (BcgButtonView) findViewById(R.id.batch_mode_btn);
		quality_btn = (BcgButtonView) findViewById(R.id.quality_btn);
		more_btn = (BcgButtonView) findViewById(R.id.more_btn);
		archive_btn = (BcgButtonView) findViewById(R.id.archive_btn);
		automatic_trim = (BcgButtonView) findViewById(R.id.automatic_trim);

		// The icon order follows the saved Autocorrect flag, matching what the trim button's
		// handler sets after each toggle.
		if (AppSettings.getBoolean("Autocorrect", false)) {
			automatic_trim.setImageResource(R.drawable.auto_crop_on, R.drawable.auto_crop_off_62);
		} else {
			automatic_trim.setImageResource(R.drawable.auto_crop_off_62, R.drawable.auto_crop_on);
		}
		automatic_trim.set_state(BcgButtonView.STATE.ACTIVE);

		LinearLayout bottom_part = (LinearLayout) findViewById(R.id.bottom_part);

		setListeners();

		{
			AppData.logError("surface", "use gl");
			// The camera opens here directly, without waiting for onSurfaceTextureAvailable.
			initCamera(null);
			updateAutoShotLabel();

			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(R.string.loading));
			}
		}
	}

	/**
	 * Clears the saved batch flag in memory, redraws the buttons and tells the user; persisting it
	 * is left to the caller.
	 */
	public void switchToSingleMode() {
		AppSettings.batchMode = false;
		captureMode = CaptureMode.SINGLE;
		updateUi();
		ToastUtils.show(this, R.string.single_mode, Toast.LENGTH_SHORT);
	}

	/**
	 * The picked radio only lasts if Apply is pressed, which saves filter_index under AutoFilter
	 * and applies it. Cancel and any dismissal reapply the filter from AppSettings.autoFilter,
	 * which after Apply already holds the new choice.
	 */
	public void showFiltersDialog() {
		final View v = LayoutInflater.from(this).inflate(R.layout.filtersdialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));

		builder.setView(v);
		builder.setTitle(R.string.action_filters);
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				applyFilter(AppData.indexForAutofilter(AppSettings.autoFilter));
			}
		});
		builder.setPositiveButton(R.string.Apply, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialogInterface, int i) {
				AppSettings.putInt("AutoFilter", filter_index);
				applyFilter(filter_index);
				dialogInterface.dismiss();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				applyFilter(AppData.indexForAutofilter(AppSettings.autoFilter));
			}
		});

		final Dialog dialog = builder.create();
		RadioGroup rg = (RadioGroup) v.findViewById(R.id.radios);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton b = (RadioButton) group.findViewById(checkedId);
				if (b.isChecked()) {
					// The filter index is the radio's position in the group, the same index that
					// applyFilter and AppData use.
					int selectedId = rg.indexOfChild(b);
					filter_index = selectedId;
					AppData.logError("current", Integer.toString(filter_index));
				}
			}
		});

		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		{
			// Checking the saved filter after show also fires the listener above, setting
			// filter_index to it, so Apply with no change keeps the current filter.
			RadioButton b = (RadioButton) rg.getChildAt(AppData.indexForAutofilter(AppSettings.autoFilter));
			b.setChecked(true);
		}

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// 80 percent of the screen width from readScreenMetrics, for example 864 px on a 1080 px
		// screen.
		lp.width = (int) (screenWidth * 0.8f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Public entry to the private flash refresh, so callers outside this class can redraw the
	 * button after the torch changes.
	 */
	public void refreshFlashButton() {
		updateFlashButton();
	}

	/**
	 * Offers three import routes: the PDF browser, the gallery picker and the image browser.
	 * Unknown items are still reported as handled.
	 */
	public void showPopUpOpenMenu(View v) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.CustomPopupTheme);
		PopupMenu popup = new PopupMenu(wrapper, v);
		popup.inflate(R.menu.popupopenmenu);
		forceOptionalIconsVisible(popup);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.openPDF:
					startBrowseForImportPDF();
					return true;
				case R.id.openJPGgallery:
					loadGalleryActivity();
					return true;
				case R.id.openJPGbrowse:
					startOpeningJPGfromBrowser();
					return true;
				default:
					return true;
				}
			}
		});
		popup.show();
	}

	private void loadGalleryActivity(){
		// ACTION_PICK on external images; the result comes back to onActivityResult under request
		// code 3.
		Intent intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Stores the resolved file path of the picked image, then hands the URI and two actions to
	 * BackgroundTaskRunner. One action toasts a load error if Dimensions.bmp is null; otherwise it
	 * prepares the display bitmap, records the contour size and opens CheckContourActivity. The
	 * other saves the bitmap to the path for index DocumentStore.documents.size(), for example
	 * index 3 when three documents exist.
	 */
	private void loadImageFromGallery(Uri selectedImage){
		AppPaths.currentImagePath = UriPathResolver.getPath(this, selectedImage);
		
		BackgroundTaskRunner.run( this, selectedImage, ()->{
			if ( Dimensions.bmp == null ) {
				ToastUtils.showLoadError(this);
			}
			else{
				Dimensions.createBitmapForDisplaying();

				AppSettings.setImageParams(null, "contour", Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), false);

				Intent in = new Intent(CameraAlrenoActivity.this, CheckContourActivity.class);
				in.putExtra("came from", CameraAlrenoActivity.class.getSimpleName());
				startActivity(in);
			}
		}, ()->{
			if(Dimensions.bmp!=null){
				AppPaths.currentImagePath = AppPaths.imagePathForIndex(DocumentStore.documents.size());
				BitmapStore.saveBitmap(Dimensions.bmp, AppPaths.currentImagePath);
			}
		}, null);
	}

}
