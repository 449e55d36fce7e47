/*
 * Runs OCR over several document pages one after another, showing each page's thumbnail in a
 * two-column grid with its own progress bar and a two-level progress dialog. The static
 * selected_items_flag array must be filled before the activity starts, and onCreate turns it into
 * selected_items_ids, the page indices to process. For each index, start_filter_process decodes
 * the page image in the background into Dimensions.bmp and pre-filters it, then start_ocr asks the
 * OCR controller to recognize it. The controller reports back through mMessageReceiver, whose
 * handler advances current_image_id on completion or error. Once current_image_id reaches the
 * count of selected pages, the editor activity opens with all the ids.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.ForStartScreen.LanguageDataState;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;
import com.alreno.photoscannerpdftrial.UI.DoubleProgressDialog;
import com.alreno.photoscannerpdftrial.Utils.BackgroundTaskRunner;
import com.alreno.photoscannerpdftrial.Utils.DialogUtils;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;
import com.alreno.photoscannerpdftrial.imaging.MessageDialog;

public class MultyOCRProcessActivity extends MonitoredActivity {
	public static final String DATA_TAG ="ocr pages ids";
	/**
	 * Per-page selection flags indexed like DocumentStore.pages; onCreate reads them once to build
	 * selected_items_ids and then sets every entry to true.
	 */
	public static boolean[] selected_items_flag;
	/**
	 * Page indices to process, in ascending order; position i of this array is both grid slot i
	 * and OCR step i.
	 */
	private int[] selected_items_ids = null;
	
	private BackgroundTaskRunner taskObject;
	private DoubleProgressDialog ocr_progress_dialog;
	/**
	 * Guards replacing ocr_progress_dialog and updating its progress, so reinit_progress_dialog
	 * and the handler do not interleave on the reference.
	 */
	private final Object lock_progress_dialog = new Object();

    private final String utf8String = "";
    private String ocr_text;
	
	/**
	 * Grid views in the same order as selected_items_ids; the slot at current_image_id receives
	 * per-image progress and is the anchor view for background tasks.
	 */
	private OCRProgressGridImageView[] items;

    private OCRcontrollerNew ocr_controller;
	/**
	 * Position in selected_items_ids of the page being processed; it also equals the number of
	 * pages already passed, which update_toolbar shows.
	 */
	private int current_image_id;
    /**
     * Handle of the latest image-loading task, checked by home_btn_implementation so it can wait
     * for a decode that is still running before finishing.
     */
    private BackgroundTaskRunner.Task load_next_image_task;

    @Override
    public String getScreenName(){return ""; }

	/**
	 * Fills parent_layout with one inflated two-cell row per pair of pages and stores each cell's
	 * view in items at index 2*row or 2*row+1.
	 */
	private void build_grid(Activity activity, LinearLayout parent_layout) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rounds up, so 5 selected pages give 3 rows and 4 give 2.
		int rows = selected_items_ids.length % 2 == 0 ? selected_items_ids.length/2 : selected_items_ids.length/2+1;
		for (int idx=0;idx<rows ;idx++) {
			LinearLayout ll =  (LinearLayout) inflater.inflate(R.layout.ocr_process_grid_layer, null);
			parent_layout.addView(ll, idx);
			
			RelativeLayout left_item = (RelativeLayout)ll.findViewById(R.id.left_item); RelativeLayout right_item = (RelativeLayout)ll.findViewById(R.id.right_item);
			OCRProgressGridImageView iv_left = (OCRProgressGridImageView)left_item.findViewById(R.id.iv); OCRProgressGridImageView iv_right = (OCRProgressGridImageView)right_item.findViewById(R.id.iv);

            int left_item_idx = 2*idx;
            int right_item_idx = left_item_idx + 1;

            items[left_item_idx] = iv_left;
            iv_left.setImageBitmap(DocumentStore.pages.get(selected_items_ids[left_item_idx]).getThumbnail());

            // With an odd count the last row's right cell has no page: for 5 pages, row 2 has
            // right index 5, so that cell is hidden and no items entry is written for it.
            if (right_item_idx >= selected_items_ids.length){
                right_item.setVisibility(View.INVISIBLE);
            } else {
                items[right_item_idx] = iv_right;
                iv_right.setImageBitmap(DocumentStore.pages.get(selected_items_ids[right_item_idx]).getThumbnail());
            }
        }
	}

    /**
     * Dismisses the progress dialog, then runs the same cancel-or-finish path as the toolbar and
     * home button.
     */
    private void cancel_ocr_and_go_back(){
        ocr_progress_dialog.dismiss();
        home_btn_implementation();
    }

    /**
     * Scrolls one row down when processing reaches the left cell of a new row, meaning an even
     * index above 0; image 2, for example, starts row 1, so the view moves down by that row's
     * height.
     */
    private void check_scroll_view_position(int image_id){
        if (image_id % 2 == 0 && image_id > 0){
            ScrollView scrollView = findViewById(R.id.scroll_view);
            View curr_item = (View) items[image_id].getParent();
            int new_scroll_pos_y = scrollView.getScrollY() + curr_item.getHeight();
            scrollView.smoothScrollTo(scrollView.getScrollX(), new_scroll_pos_y);
        }
    }

    /**
     * With no controller it finishes at once; otherwise it force-cancels recognition for the
     * current item and, in the callback, finishes either immediately or after waiting for the
     * image-loading task.
     */
    private void home_btn_implementation(){
        if (ocr_controller == null){
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            ocr_controller.force_cancel(items[current_image_id], new Runnable() {
                @Override
                public void run() {
                    ocr_progress_dialog.dismiss();
                    if (!load_next_image_task.running) {
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        BackgroundTaskRunner.waitAndRun(items[current_image_id], new Runnable() {
                            @Override
                            public void run() {
                                // Polls every 100 ms for at most 5000 ms; finish runs after the
                                // wait ends, whether or not the task is still running.
                                long waiting_time = 0;
                                while (load_next_image_task.running && waiting_time < 5000) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    waiting_time += 100;
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, R.string.messagePDFsaveWaitCancel);
                    }
                }
            });
        }
    }

    /**
     * Builds a new dialog whose general progress is current_image_id out of the selected count and
     * whose local progress is prev_local_progress. Back key, cancel and stop each ask for
     * confirmation before acting.
     */
    private DoubleProgressDialog init_progress_dialog(int prev_general_progress, int prev_local_progress){
        final DoubleProgressDialog dialog = new DoubleProgressDialog(this);
        dialog.setProgress(current_image_id, selected_items_ids.length, prev_local_progress);
        dialog.setMessage(this.getString(R.string.general_progress), this.getString(R.string.process) + " " + (current_image_id+1) + " " + this.getString(R.string.image));
        final String cancel_title = getString(R.string.messageCancelOCRtitle);
        dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts only to a key release that was not cancelled, so one back press opens a
                // single confirmation; returning true stops the dialog from handling back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    // The prompt text changes once current_image_id is above 0, that is, once at
                    // least one page has been passed.
                    DialogUtils.showConfirmDialog(MultyOCRProcessActivity.this, cancel_title, current_image_id > 0 ? getString(R.string.cancelMultyOCR) : getString(R.string.messageCancelOCRmessage), R.string.Yes, R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel_ocr_and_go_back();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, null);
                    return true;
                }
                return false;
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(MultyOCRProcessActivity.this, cancel_title, current_image_id>0 ? getString(R.string.cancelMultyOCR) : getString(R.string.messageCancelOCRmessage), R.string.Yes, R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        cancel_ocr_and_go_back();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                },null);
            }
        });
        // Unlike cancel, stop goes through stop_ocr_and_go_next, which ends in to_next_activity
        // and opens the editor with the selected ids.
        dialog.setStopListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialog(MultyOCRProcessActivity.this, getString(R.string.cancel_process), getString(R.string.stop_ocr), R.string.Yes, R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        stop_ocr_and_go_next();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
            }
        });
        return dialog;
    }

    /**
     * Replaces the dialog with a fresh one that carries over the old local progress. The swap
     * happens under the lock so the handler does not update a reference in the middle of being
     * replaced.
     */
    private void reinit_progress_dialog(){
        synchronized (lock_progress_dialog){
            ocr_progress_dialog = init_progress_dialog(ocr_progress_dialog.getGeneralProgress(), ocr_progress_dialog.getLocalProgress());
            ocr_progress_dialog.getDialog().show();
        }
    }
	
	private void setListeners(){
		if (toolbar_tv!=null) toolbar_tv.setOnClickListener(new View.OnClickListener() { 	@Override	public void onClick(View v) { home_btn_implementation(); }	});
	}

    /**
     * Moves the run to image_idx. Past the last page it opens the editor; otherwise it decodes
     * that page off the main thread and starts recognition when the decode completes.
     */
    private void start_filter_process(int image_idx){
        current_image_id = image_idx;

        // The title counts finished pages, so for the first page it keeps the 0 set in onCreate.
        if (current_image_id > 0) update_toolbar();

        // current_image_id equal to the count means every selected page has been handled, for
        // example after index 3 of 4 pages.
        if (current_image_id == selected_items_ids.length) {
            to_next_activity();
        } else {
            check_scroll_view_position(current_image_id);
            if (ocr_progress_dialog!=null) ocr_progress_dialog.start_add_loading_mode();
            load_next_image_task = taskObject.runTask(items[current_image_id], new Runnable() {
                @Override
                public void run() {
                    // Decodes at full resolution into a mutable bitmap and publishes it through
                    // the static Dimensions.bmp, which pre_filtering then works on.
                    BitmapFactory.Options options = new BitmapFactory.Options(); options.inSampleSize = 1; options.inMutable = true;
                    Bitmap scaled_bmp = BitmapFactory.decodeFile(DocumentStore.pages.get(selected_items_ids[current_image_id]).getImagePath(), options);
                    Dimensions.bmp = scaled_bmp;
                    OCRcontrollerNew.pre_filtering(false);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    start_ocr();
                }
            }, false);
        }
    }

    /**
     * Switches the dialog out of loading mode and hands the prepared image to the controller. If
     * the language data is not loaded yet, it waits for it first.
     */
    private void start_ocr() {
        if (ocr_progress_dialog != null)
            ocr_progress_dialog.stop_add_loading_mode();
        // The stop button appears when the second page starts, the first point at which a finished
        // page exists.
        if (current_image_id == 1) ocr_progress_dialog.show_stop_btn();
        ocr_progress_dialog.setMessage(this.getString(R.string.general_progress), this.getString(R.string.process) + " " + (current_image_id+1) + " " + this.getString(R.string.image));
        if (LanguageDataState.loaded) {
            ocr_controller.start_recognize();
        } else {
            BackgroundTaskRunner.waitAndRun(items[current_image_id], new Runnable() {
                @Override
                public void run() {
                    AppData.logError(AppData.logTag, "Start lang data waiting");
                    long waiting_time = 0;
                    // Polls for up to 8000 ms in 50 ms steps for the language data. It throws
                    // only if the data is still not loaded when the wait ends.
                    while (!LanguageDataState.loaded && waiting_time < 8000) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        waiting_time += 50;
                    }
                    if (!LanguageDataState.loaded) {
                        AppData.logError(AppData.logTag, "lang data waiting error!");
                        throw new RuntimeException();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ocr_controller.start_recognize();
                }
            });
        }
    }

    /**
     * Ends the run early by force-cancelling the current recognition and then opening the editor.
     */
    private void stop_ocr_and_go_next() {
        if (ocr_controller == null) {
            finish();
            return;
        }
        // The stopped check falls through after finish(), so force_cancel still opens the editor
        // with the pages done.
        if (ocr_controller.mStopped)
            finish();
        ocr_controller.force_cancel(items[current_image_id], new Runnable() {
            @Override
            public void run() {
                to_next_activity();
            }
        });
    }

    /**
     * Gives the editor the full list of selected page ids with empty text and text id 0, and names
     * this class as the origin. Finishing afterwards removes this screen from the back stack.
     */
    private void to_next_activity(){
        Intent intent = new Intent(this, EditOCRTextActivity.class);
        intent.putExtra("ocr text", "");
        intent.putExtra("ocr text id", 0);
        intent.putExtra("came from", MultyOCRProcessActivity.class.getSimpleName());
        intent.putExtra("ocr multy ids", selected_items_ids);
        startActivity(intent);
        finish();
    }

    private void update_toolbar(){
        // current_image_id serves as the count because every page before it is done, so while
        // image index 2 is processed the title reads 2.
        MultyOCRProcessActivity.this.getSupportActionBar().setTitle(current_image_id + " " + MultyOCRProcessActivity.this.getString(R.string.ocr_image_processed));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep screen on (don't lock when timer elapsed):
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ocr_multy_process_activity_layout);
		
		// Two passes over the flags: the first counts true entries to size the array, the second
		// fills it with their indices, so flags {true, false, true} give ids {0, 2}.
		int selected = 0;
		for (int idx=0;idx<selected_items_flag.length;idx++)
			if (selected_items_flag[idx]) selected++;
		
		selected_items_ids = new int[selected];
		selected = 0;
		for (int idx=0;idx<selected_items_flag.length;idx++) {
			if (selected_items_flag[idx]) {
				selected_items_ids[selected] = idx; selected++;
			}
		}

        items = new OCRProgressGridImageView[selected_items_ids.length];
        setTitle("0 " + getString(R.string.ocr_image_processed));
		build_grid(this, (LinearLayout)findViewById(R.id.scroll_layout));
		setListeners();

		taskObject = new BackgroundTaskRunner();

		// marking all elements as selected:
		for (int idx=0;idx<selected_items_flag.length; idx++)
			selected_items_flag[idx] = true;

        // The controller reports through mMessageReceiver, so it is created before
        // start_filter_process leads to recognition.
        ocr_controller = new OCRcontrollerNew(mMessageReceiver, this);

        // The dialog is shown before the first image starts because start_ocr and the handler
        // update it.
        ocr_progress_dialog = init_progress_dialog(0, 0);
        ocr_progress_dialog.getDialog().show();

        start_filter_process(0);
	}

	/**
	 * Back is swallowed while any background task is busy. While OCR is not stopped it takes the
	 * home path; after a stop it falls through to default handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BackgroundTaskRunner.busy) return true;
            if (!ocr_controller.mStopped){
                home_btn_implementation();
                return true;
            } else
                return false;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            home_btn_implementation();
            return true;
        }
	}
	
    /** handler processing messages from other threads. */
    private final Messenger mMessageReceiver = new Messenger(new ProgressActivityHandler());

	/**
	 * Created with the looper of the thread that constructs the activity, so controller messages
	 * are handled on the main thread and can update views.
	 */
	private class ProgressActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // current image done, continue with the next one
                    DialogUtils.dismissProgress();
                    // start_filter_process increments current_image_id before the dialog update
                    // below, so the general progress counts the page that just finished.
                    start_filter_process(current_image_id+1);
                    synchronized (lock_progress_dialog){
                        ocr_progress_dialog.setProgress(current_image_id, selected_items_ids.length, 0);
                    }
                    break;
                case 5:
                    // message for the current image, then skip to the next one
                    ToastUtils.showToast(MultyOCRProcessActivity.this.getApplicationContext(), MultyOCRProcessActivity.this.getText(msg.arg1) + " in image " + (current_image_id+1), Toast.LENGTH_LONG);
                    // A failed page has its progress bar cleared, and the run continues with the
                    // next page instead of stopping.
                    items[current_image_id].setProgress(0);
                    start_filter_process(current_image_id+1);
                    break;
                case 6:
                    // recognition progress of the current image
                    OCRcontrollerNew.can_cancel_ocr = true;
                    int progress = msg.arg1;
                    items[current_image_id].setProgress(progress);
                    synchronized (lock_progress_dialog){
                        ocr_progress_dialog.setProgress(current_image_id, selected_items_ids.length, progress);
                    }
                    break;
                case 7:
                    int progress_value = 0;
                    if (!((Long) msg.obj < 0))
                        progress_value = 0;
                    break;
                case 8:
                    // The message dialog is titled with the path tag of the page being processed.
                    String file_path_tag = AppPaths.getPath(selected_items_ids[current_image_id]);
                    MessageDialog.showMessage(MultyOCRProcessActivity.this, file_path_tag, (String) msg.obj, null);
                    break;
                default:
                    break;
            }
        }
    }
}
