/*
 * Filter mode for the editor view. A radio group chooses a filter number from 0 to 3, and each
 * choice shows a preview in a separate image view. apply runs the filter on the full bitmap on a
 * background thread and updates the display copy. onApply also replaces the source bitmap, saves
 * it to a file and records a PageItem. While this mode is active the page is drawn directly, and
 * touches go to a zoom controller that can switch drawing to a zoomed overview.
 */
package com.alreno.photoscannerpdftrial.editor;

import filter.FilterController;
import app.scan.BitmapSaver;
import app.scan.ToastHelper;
import app.zoom.PageZoomController;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEditor_Filters implements PhotoEditorDrawAndTouchInterface {
	private static final String TAG = "|||| "+(PhotoEditor_Filters.class.getSimpleName())+" :";
	/**
	 * One static worker thread, so apply and onApply tasks from every instance run in order.
	 */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
	
	private final Object lock_init = new Object();

	private final ImageView centralImageView;
	private final RadioGroup filterRadioGroup;

	private final Handler handler;

	private final PageZoomController _zoomer = new PageZoomController();

	private final FilterController filtersController;

	private boolean initiated = false;
	
	private final PhotoEditorView photoEditorView;
	private OnFinish onFinishListener;
	
	private int currentFilter;

	public PhotoEditor_Filters(ImageView centralImageView, RadioGroup filterRadioGroup, PhotoEditorView photoEditorView) {
		this.centralImageView = centralImageView;
		this.filterRadioGroup = filterRadioGroup;
		this.photoEditorView = photoEditorView;
		
		// The controller is built from the display bitmap present at construction time. Later
		// changes to Dimensions.bmpForDisplaying are not passed to it here.
		filtersController = new FilterController(Dimensions.bmpForDisplaying);

		handler = new Handler(Looper.getMainLooper());
		
		updateController(0);
	}

	
	private void initPars() {
		// Binds zooming to the display bitmap's size and the shared bounds checker.
		_zoomer.attach(photoEditorView, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView.boundsChecker);
	}


	private void updateController(int filterMode) {
		currentFilter = filterMode;
		// When the preview is null, the image view keeps showing its previous bitmap.
		Bitmap bitmap = filtersController.previewFilter(currentFilter);
		if(bitmap!=null)
			centralImageView.setImageBitmap(bitmap);
	}
	
	@Override
	public void apply() {
		
		PhotoEditorActivity.isChangedImage = true;
    	PhotoEditorActivity.reference.get().showBeautifulBar();
				
    	updateController(currentFilter);
    	
    	EXECUTOR_SERVICE.execute(()-> {

			boolean exception = false;
			Bitmap filtered = null;
			try {
				if (Dimensions.bmp != null) {
					// Filters the full-size bitmap but does not store it in Dimensions.bmp. Only
					// the display copy is replaced.
					filtered = FilterController.applyFilter(currentFilter, Dimensions.bmp);
					{
						Dimensions.bmpForDisplaying = Dimensions.createBitmapForDisplaying(filtered);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				exception = true;
			}

			// The lambda below needs effectively final copies of these locals.
			boolean finalException = exception;
			Bitmap finalFiltered = filtered;
			handler.post(()->{
				if(finalException)
				{
					ToastHelper.showTextSafely(photoEditorView.getContext(), "Filter error");
					Log.e(TAG, "context = " + photoEditorView.getContext() + " :: Filter error");
				}
				if(finalFiltered!=null)
					centralImageView.setImageBitmap(finalFiltered);

				// Called even when filtering threw, so the mode always finishes and the bar is
				// hidden.
				onFinishListener.onFinish(1);

				PhotoEditorActivity.reference.get().hideBeautifulBar();
			});
		});
	}

	@Override
	public void draw(Canvas canvas) {
		synchronized (lock_init) {
			if (!initiated) {
				initPars();
				initiated = true;
			}
		}
		
		// When zoomed, the zoom controller draws the visible part of the page; otherwise the whole
		// display bitmap fills visibleRect.
		if(_zoomer.isZoomed) {
			_zoomer.drawOverview(Dimensions.bmpForDisplaying, canvas, PhotoEditorView.boundsChecker.originalRect, PhotoEditorView.boundsChecker.visibleRect);
		}else{
			canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView.boundsChecker.visibleRect, null);
		}
	}

	@Override
	public void hideOwnUI() {
		centralImageView.setVisibility(View.GONE);
		filterRadioGroup.setVisibility(View.GONE);
	}

	@Override
	public void onApply(String filePath) {
		EXECUTOR_SERVICE.execute(() -> {

			boolean exception = false;
			try {
				if (Dimensions.bmp != null) {
					// Replaces the source bitmap with the filtered one before saving, so the file
					// holds the filtered image. An exception at any step skips the rest and shows
					// an error toast.
					Dimensions.bmp = FilterController.applyFilter(currentFilter, Dimensions.bmp);
					{
						Dimensions.createBitmapForDisplaying();
					}

					BitmapSaver.saveBitmap(Dimensions.bmp, filePath);

					PageItem pageItem = new PageItem(filePath);
					pageItem.save();
				}
			} catch (Exception e) {
				e.printStackTrace();
				exception = true;
			}

			boolean finalException = exception;
			handler.post(()->{
				if(finalException)
				{
					ToastHelper.showTextSafely(photoEditorView.getContext(), "Filter error");
					Log.e(TAG, "context = " + photoEditorView.getContext() + " :: Filter error");
				}
			});
		});
	}

	@Override
	public void onDestroy() {
		filtersController.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {return false;}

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
		initiated = false;
		centralImageView.setVisibility(View.VISIBLE);
		filterRadioGroup.setVisibility(View.VISIBLE);
		// Clears the selection first. An older listener would receive −1 here, which matches no
		// option.
		filterRadioGroup.check(-1);
		filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Option buttons map to filter numbers 1 to 3. Filter 0 is the unfiltered default
				// set below.
				if(checkedId==com.alreno.photoscannerpdftrial.ViewIds.filter_first_option)
				{
					updateController(1);
				}
				if(checkedId==com.alreno.photoscannerpdftrial.ViewIds.filter_second_option)
				{
					updateController(2);
				}
				if(checkedId==com.alreno.photoscannerpdftrial.ViewIds.filter_third_option)
				{
					updateController(3);
				}
			}
		});
		updateController(0);
	}

	@Override
	public boolean touchListener(MotionEvent event) {
		// Touches pan and zoom the page through the zoom controller, which decides whether the
		// event was consumed.
		return _zoomer.handleTouch(event, PhotoEditorView.boundsChecker);
	}
	
}
