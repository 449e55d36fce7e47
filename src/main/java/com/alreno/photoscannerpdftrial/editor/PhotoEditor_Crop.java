/*
 * Crop mode for the editor view. It keeps a contour of corner points that the user drags, in
 * either rectangle or perspective form, chosen with two radio buttons. On the first draw after a
 * reset the contour is laid over the view. apply maps the corners from screen space into the
 * full-size bitmap on a background thread. It then cuts a rectangle out of the bitmap or runs a
 * perspective correction, replaces the shared Dimensions bitmaps, and reports finish on the UI
 * thread.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import app.scan.ToastHelper;

import com.alreno.photoscannerpdftrial.ColorIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.dimensions.ContourManager;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.ui.PaperFormat.PaperFormatModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEditor_Crop implements PhotoEditorDrawAndTouchInterface {

	/**
	 * Static, so crops from every instance run one at a time in submission order.
	 */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
	
	/**
	 * Guards initiated between draw and onSizeChanged, so a resize cannot clear the flag halfway
	 * through a lazy init.
	 */
	private final Object lock_init = new Object();

	private LinearLayout optionsLayout;
	private RadioButton rectangleCheck, perspectiveCheck;

	private final ContourManager contourManager;

	private final int REGIME_RECT = 10, REGIME_PERSPECTIVE = 11;

	private boolean initiated;
	private int currentRegime;
	private PhotoEditorView photoEditorView;
	private OnFinish onFinishListener;
	
	public PhotoEditor_Crop(LinearLayout optionsLayout, PhotoEditorView photoEditorView) {
		this.photoEditorView = photoEditorView;
		
		int OFFSET = AppData.contourOffset;
		
		initInterface(optionsLayout);

		initiated = false;

		// initializing contour-manager (shape mode 21 for perspective, 24 for rectangle)
		int color = ResourcesCompat.getColor(optionsLayout.getContext().getResources(),
							 ColorIds.contour_color, null);
		// The starting shape follows whichever radio button is checked when the object is built.
		// currentRegime follows the same button below.
		contourManager = new ContourManager(OFFSET, color,
				is_arbitrary_check() ? ContourManager.SHAPE_MODE_ARBITRARY : ContourManager.SHAPE_MODE_RECTANGLE);
		
		currentRegime = is_arbitrary_check() ? REGIME_PERSPECTIVE : REGIME_RECT;
	}

	private void initInterface(LinearLayout optionsLayout) {
		// setting controls
		this.optionsLayout = optionsLayout;

		// Expects the options layout to hold the rectangle button at index 0 and the perspective
		// button at index 1. Any other child type fails the cast.
		rectangleCheck = (RadioButton) this.optionsLayout.getChildAt(0);
		perspectiveCheck = (RadioButton) this.optionsLayout.getChildAt(1);

		// Each listener switches to the other mode when its button is unchecked, so the two
		// buttons behave as a pair. The isChecked guards in the handlers stop this from looping:
		// setChecked only fires a listener when the state actually changes.
		rectangleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					rectangleCheck();
				else
					perspectiveCheck();
			}
		});

		perspectiveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					perspectiveCheck();
				else
					rectangleCheck();
			}
		});
	}

	private void initPars() {
		contourManager.initialize(photoEditorView, null);
	}

	private boolean is_arbitrary_check() {
		return perspectiveCheck.isChecked();
	}

	private void perspectiveCheck() {
		if (!perspectiveCheck.isChecked()) perspectiveCheck.setChecked(true);
		if (rectangleCheck.isChecked()) rectangleCheck.setChecked(false);
		
		currentRegime = REGIME_PERSPECTIVE;
		contourManager.setShape_mode(ContourManager.SHAPE_MODE_ARBITRARY);
		// Forces the next draw to lay out the contour again for the new shape.
		initiated = false;
		photoEditorView.invalidate();
	}

	private void rectangleCheck() {
		if (!rectangleCheck.isChecked()) rectangleCheck.setChecked(true);
		if (perspectiveCheck.isChecked()) perspectiveCheck.setChecked(false);
		
		currentRegime = REGIME_RECT;
		contourManager.setShape_mode(ContourManager.SHAPE_MODE_RECTANGLE);
		initiated = false;
		photoEditorView.invalidate();
	}

	@Override
	public void apply() {
    	// Leaves the image untouched and does not fire onFinish when the contour is flagged as a
    	// bad loop.
    	if(contourManager.isBadLoop)
    	{
			ToastHelper.showTextDurationSafely(photoEditorView.getContext(), photoEditorView.getContext().getString(StringIds.bad_loop_message), Toast.LENGTH_SHORT);
    		return;
    	}
    	PhotoEditorActivity.isChangedImage = true;
    	PhotoEditorActivity.reference.get().showBeautifulBar();
    	
    	// When there is no source bitmap, nothing is queued.
    	if(Dimensions.bmp!=null) {
    		EXECUTOR_SERVICE.execute(()->{
    			// Screen-to-bitmap scale. Example: a 3000 px wide bitmap shown 1000 px wide gives
    			// x_k 3, so a corner at screen x 250 with frame origin x 50 maps to (250 − 50) × 3
    			// = 600.
    			float x_k = (float) Dimensions.bmp.getWidth() / PhotoEditorView.boundsChecker.cropWidth;
    			float y_k = (float) Dimensions.bmp.getHeight() / PhotoEditorView.boundsChecker.cropHeight;
    			Bitmap newBmp;
    			synchronized (lock_init) {
    			// Rewrites the contour corners in place, so from here on they hold bitmap
    			// coordinates.
    			for (Vector2d pt : contourManager.angles) {
    				// transform pt into original bitmap
    				pt.subtractVoid(PhotoEditorView.boundsChecker.localSC.origin);

    				pt.multiplyScalar(x_k, y_k);
    			}
    			
    			PaperFormatModel format = PaperFormatModel.getChecked(SettingsPrefs.paperFormats);
    			// Rectangle crop, also used in perspective mode when no paper format is chosen.
    			// Corner 0 is the origin, corner 1 gives the width and corner 2 the height.
    			// Example: (600,300), x 2400 and y 1800 give a 1800×1500 cut at (600,300).
    			if(currentRegime != REGIME_PERSPECTIVE || format==null)
    				newBmp = Bitmap.createBitmap(Dimensions.bmp,
    											 (int)contourManager.angles[0].x,(int)contourManager.angles[0].y,
    											 (int)Math.abs(contourManager.angles[1].x-contourManager.angles[0].x),(int)Math.abs(contourManager.angles[2].y-contourManager.angles[0].y));
    			else {
    				// The array is cloned, but the clone is shallow, so the Vector2d corners are
    				// shared with the contour manager.
    				newBmp = PerspectiveCorrector.startPerspectveConversion(Dimensions.bmp, contourManager.angles.clone(), format.getFormatHWratio());
    			}
    			initiated = false;
    			}
    			// Replaces the shared source bitmap, then rebuilds the display copy from it.
    			Dimensions.bmp = newBmp;
    			Dimensions.createBitmapForDisplaying();
    			// The finish callback and the progress bar touch views, so they are posted to the
    			// UI thread.
    			photoEditorView.post(()->{
    				onFinishListener.onFinish(1);
    				PhotoEditorActivity.reference.get().hideBeautifulBar();
    			});
    		});
    	}
	}

	@Override
	public void draw(Canvas canvas) {
		// draw contour-manager's paints

		synchronized (lock_init) {
			// Lazy setup on the first draw, because the contour needs the view's laid-out size.
			if (!initiated) {
				initPars();
				initiated = true;
			}
			contourManager.draw(canvas, photoEditorView.getWidth(), photoEditorView.getHeight());
		}
	}

	@Override
	public void hideOwnUI() {
		optionsLayout.setVisibility(View.GONE);
	}

	@Override
	public void onApply(String filePath) {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onSizeChanged() {
		synchronized (lock_init) {
			initiated = false;
		}
	}

	@Override
	public void setOnFinishListener(OnFinish onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	@Override
	public void showOwnUI() {
		// Resets the contour when the mode is shown again. This write is made without lock_init.
		initiated = false;
		optionsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean touchListener(MotionEvent event) {
		synchronized (lock_init) {
			return contourManager.touchListener(event);
		}
	}

}
