/*
 * Runs OCR on a chosen subset of a document's pages one page at a time, with a two-column grid
 * that shows each page and its progress, and a two-level progress dialog over it. The selection
 * arrives through the static selected_items_flag array, which onCreate turns into
 * selected_items_ids before building the grid. For each page, start_filter_process decodes and
 * pre-filters the image in the background, then start_ocr asks the OCR controller to recognise it.
 * The controller reports back through a Messenger to ProgressActivityHandler, whose message codes
 * update progress, append text to ocrText and move current_image_id on to the next page. When the
 * index reaches the end of the selection, or the user stops early, the gathered text goes to the
 * text editing screen.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.ui.DoubleProgressDialog;

import app.ads.AdInitState;

import documents.DocumentFolder;

import app.scan.AsyncRunner;
import app.scan.PlanDialogs;
import app.scan.ToastHelper;

import java.util.Arrays;
import java.util.List;

public class MultiOCRProcessActivity extends MonitoredActivity {
    private static final String TAG = "||||" + MultiOCRProcessActivity.class.getSimpleName();
    public static final String DATA_TAG = "ocr pages ids";
    /**
     * The calling screen must set this before the activity is created, because onCreate reads its
     * length straight away. It holds one flag per document page, and true means the page is to be
     * recognised.
     */
    public static boolean[] selected_items_flag;
    private Messenger messageReceiver;
    private static final Object LOCK_PROGRESS_DIALOG = new Object();

    private DoubleProgressDialog ocr_progress_dialog;
    private OCRcontrollerNew ocr_controller;
    private AsyncRunner taskObject;
    private DocumentFolder projectItem;
    private List<PageItem> pageItems;
    private OCRProgressGridImageView[] items;
    /**
     * Indexes into pageItems of the flagged pages, in ascending order. items, the progress dialog
     * and the handler all count by position in this array, not by page number.
     */
    private int[] selected_items_ids = null;
    private AsyncRunner.ImageLoadTask loadNextImageTask;

    /**
     * Text of all processed pages, each preceded by a newline. It is static so the static handler
     * can append to it, and onCreate resets it so one run's text does not leak into the next.
     */
    private static String ocrText;

    private String docPath;

    /**
     * Position in selected_items_ids of the page now being filtered or recognised. It equals the
     * array length once every page is done.
     */
    private int current_image_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoragePaths.initStoragePaths(this);

        // Keeps the screen on while a long run of recognition works without user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutIds.activity_multi_ocr_process);

        ocrText = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            docPath = extras.getString("doc_path");
            projectItem = new DocumentFolder(docPath);
            pageItems = projectItem.getPageItems();
        }
        {
            int num = 0;
            for (int i = 0; i < selected_items_flag.length; i++)
                if (selected_items_flag[i])
                    num++;
            selected_items_ids = new int[num];
            num = 0;
            for (int i = 0; i < selected_items_flag.length; i++)
                if (selected_items_flag[i]) {
                    selected_items_ids[num] = i;
                    num++;
                }
        }
        items = new OCRProgressGridImageView[selected_items_ids.length];
        setTitle("0 " + getString(StringIds.recognized));
        build_grid(this, findViewById(ViewIds.grid_container));

        taskObject = new AsyncRunner();
        // The selection is already captured in selected_items_ids, so setting the shared flags to
        // all true does not change which pages this run processes.
        Arrays.fill(selected_items_flag, true);
        // The handler is created in onCreate, so it is bound to the main thread's looper. The
        // Messenger wrapped around it lets the controller post its results there.
        ProgressActivityHandler handler = new ProgressActivityHandler(this);
        messageReceiver = new Messenger(handler);
        ocr_controller = new OCRcontrollerNew(messageReceiver, this);

        init_progress_dialog();
        start_filter_process(0);

    }

    private void init_progress_dialog() {
        ocr_progress_dialog = new DoubleProgressDialog(this);
        ocr_progress_dialog.setProgress(current_image_id, selected_items_ids.length, 0);
        ocr_progress_dialog.setMessage(getString(StringIds.ocr_progress_title), getString(StringIds.processing) + " " + (current_image_id + 1) + " " + getString(StringIds.pages));
        String cancel_title = getString(StringIds.cancel_ocr_title);

        ocr_progress_dialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only when a back press is released and was not cancelled. Returning true
                // consumes the key, so the progress dialog stays open under the confirmation.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {

                    PlanDialogs.showMessageDialog(MultiOCRProcessActivity.this, cancel_title,
                            (current_image_id > 0 ? getString(StringIds.cancel_ocr_partial_message) : getString(StringIds.cancel_ocr_message)),
                            StringIds.positive_button, StringIds.negative_button,
                            (dialogInterface, i) -> cancel_ocr_and_go_back(),
                            (dialogInterface, i) -> { }, null
                    );
                    return true;
                }
                return false;
            }
        });

        ocr_progress_dialog.setCancelListener(v -> {
            PlanDialogs.showMessageDialog(MultiOCRProcessActivity.this, cancel_title,
                    (current_image_id > 0 ? getString(StringIds.cancel_ocr_partial_message) : getString(StringIds.cancel_ocr_message)),
                    StringIds.positive_button, StringIds.negative_button,
                    (dialogInterface, i) -> {
                        ocr_progress_dialog.dismiss();
                        cancel_ocr_and_go_back();
                    },
                    (dialogInterface, i) -> { }, null
            );
        });
        // Stopping keeps the text recognised so far and goes on to the editor, where cancelling
        // discards it and goes back.
        ocr_progress_dialog.setStopListener(v -> {
            PlanDialogs.showMessageDialog(MultiOCRProcessActivity.this, getString(StringIds.stop_ocr_title), getString(StringIds.stop_ocr_message),
                    StringIds.positive_button, StringIds.negative_button,
                    (dialogInterface, i) -> {
                        ocr_progress_dialog.dismiss();
                        stop_ocr_and_go_next();
                    },
                    (dialogInterface, i) -> { }, null
            );
        });
        ocr_progress_dialog.setOnDismissListener(dialogInterface -> {
            showBottomAdBanner();
        });
        hideBottomAdBanner();
        ocr_progress_dialog.show();
    }

    /**
     * Cancels recognition of the current page. When the controller reports that the cancel is
     * done, it opens the editor with the text gathered so far.
     */
    private void stop_ocr_and_go_next() {
        if (ocr_controller == null) { finish(); return; }
        if (ocr_controller.mStopped)    finish();
        ocr_controller.force_cancel(items[current_image_id], () -> {
            to_next_activity();
        });
    }

    @Override
    public String getScreenName() {
        return "";
    }

    private void cancel_ocr_and_go_back() {
        ocr_progress_dialog.dismiss();
        home_btn_implementation();

    }

    /**
     * Lays out the selected pages two to a row, so there are ceil(n / 2) rows. Example: 5 pages
     * give 5 / 2 = 2, plus 1 for the remainder 1, which makes 3 rows, and the right cell of the
     * last row (index 5) is hidden.
     */
    private void build_grid(Activity context, LinearLayout layout) {
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int remainder = selected_items_ids.length % 2, num_of_layouts;
        num_of_layouts = selected_items_ids.length / 2;
        if (remainder != 0) num_of_layouts++;
        for (int l = 0; l < num_of_layouts; l++) {
            View v1 = layoutInflater.inflate(LayoutIds.ocr_grid_row, null);
            layout.addView(v1, l);
            FrameLayout image_item1 = v1.findViewById(ViewIds.grid_item_left);
            FrameLayout image_item2 = v1.findViewById(ViewIds.grid_item_right);
            OCRProgressGridImageView im1 = image_item1.findViewById(ViewIds.grid_item_image);
            OCRProgressGridImageView im2 = image_item2.findViewById(ViewIds.grid_item_image);

            int index1 = l * 2, index2 = l * 2 + 1;
            items[index1] = im1;
            im1.setImageBitmap(pageItems.get(selected_items_ids[index1]).getBitmap());
            if (index2 >= selected_items_ids.length) {
                // INVISIBLE rather than GONE keeps the empty cell's space in the row.
                image_item2.setVisibility(View.INVISIBLE);
                continue;
            } else items[index2] = im2;
            im2.setImageBitmap(pageItems.get(selected_items_ids[index2]).getBitmap());
        }
    }
    /**
     * Every even position after 0 begins a new row, so the view scrolls down by that row's height
     * to keep the current page in sight. Example: positions 2 and 4 scroll, while 1 and 3 do not.
     */
    private void check_scroll_view_position(int position){
        if ((position % 2 == 0) && (position > 0)) {
            ScrollView scrollView = findViewById(ViewIds.scroll_view);
            View _v = (View) items[position].getParent();
            scrollView.smoothScrollTo(scrollView.getScrollX(), scrollView.getScrollY() + _v.getHeight());
        }
    }

    /**
     * Moves to the given position, or hands off to the editor once the position passes the last
     * selected page. The background step decodes the full-size image (inSampleSize 1) as a mutable
     * bitmap into the shared Dimensions.bmp and runs pre_filtering on it. start_ocr follows on
     * completion. The lambdas read the field current_image_id when they run, not when they are
     * scheduled.
     */
    private void start_filter_process(int index) {
        current_image_id = index;
        if (current_image_id == selected_items_ids.length) {
            to_next_activity();
            return;
        }
        check_scroll_view_position(current_image_id);

        // The dialog shows its loading mode while the image is being prepared. start_ocr switches
        // it back.
        if (ocr_progress_dialog != null) ocr_progress_dialog.start_add_loading_mode();
        loadNextImageTask =
                taskObject.runInBackground(
                        items[current_image_id],
                        () -> {             //do in background
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 1;
                            options.inMutable = true;
                            Dimensions.bmp = BitmapFactory.decodeFile(pageItems.get(selected_items_ids[current_image_id]).getImagePath(), options);

                            OCRcontrollerNew.pre_filtering();
                        },
                        () -> {             //after execution
                            start_ocr();
                        }
                );
    }

    private void start_ocr() {
        if (ocr_progress_dialog != null) ocr_progress_dialog.stop_add_loading_mode();
        // The Stop button appears only when the second page starts, which is the first point at
        // which there is finished text to keep.
        if (current_image_id == 1)
            ocr_progress_dialog.show_stop_btn();
        ocr_progress_dialog.setMessage(getString(StringIds.ocr_progress_title), getString(StringIds.processing) + " " + (current_image_id + 1) + " " + getString(StringIds.pages));

        // If ad initialisation has not finished, a background wait polls every 50 ms for up to
        // 8000 ms before recognition starts.
        if (AdInitState.initialized) {
            ocr_controller.start_recognize();
        } else
            AsyncRunner.runWithOptionalProgress(
                    items[current_image_id],
                    new Runnable() {
                        @Override
                        public void run() {
                            // wait() needs the caller to hold the monitor of the object it is
                            // called on. Here that object is the anonymous Runnable, so the block
                            // is synchronized on it; without this, wait() would throw
                            // IllegalMonitorStateException.
                            synchronized (this) {
                                long timeout = 8000, curr_time = 0, delay = 50;  //milliseconds
                                while ((!AdInitState.initialized) && (curr_time < timeout)) {
                                    try {
                                        wait(delay);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    curr_time += delay;
                                }
                                if (!AdInitState.initialized) throw new RuntimeException();
                            }
                        }
                    }, () -> {
                        ocr_controller.start_recognize();
                    },
                    true
            );
    }


    /**
     * Passes the document path, the gathered text and the selected page indexes to
     * EditOCRTextActivity, with ocr_text_id 0 and came_from set to this class. It then finishes,
     * so going back does not return to a completed run.
     */
    private void to_next_activity() {
        Intent mainIntent = new Intent(MultiOCRProcessActivity.this, EditOCRTextActivity.class);
        mainIntent.putExtra("doc_path", docPath);
        mainIntent.putExtra("ocr_text", ocrText);
        mainIntent.putExtra("ocr_text_id", 0);
        mainIntent.putExtra("came_from", MultiOCRProcessActivity.class.getSimpleName());
        mainIntent.putExtra("ocr_multi_ids",selected_items_ids);
        startActivity(mainIntent);
        finish();

    }

    /**
     * With no controller it just finishes. Otherwise it cancels the current page. After the cancel
     * completes, it finishes at once if no image load is running; if one is, it waits behind a
     * please-wait progress, polling every 100 ms for up to 5000 ms, then finishes.
     */
    private void home_btn_implementation() {
        if (ocr_controller == null){
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();   //  go back
            return;
        }
        ocr_controller.force_cancel(items[current_image_id],
                new Runnable() {
                    @Override
                    public void run() {
                        ocr_progress_dialog.dismiss();

                        if (!loadNextImageTask.running) {
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();   //  go back
                        } else {
                            AsyncRunner.runWithProgress(items[current_image_id], new Runnable() {
                                @Override
                                public void run() {
                                    // Synchronized on the Runnable so that wait() holds the
                                    // monitor it needs, as in start_ocr.
                                    synchronized (this) {
                                        long timeout = 5000, curr_time = 0, delay = 100;  //milliseconds
                                        while ((loadNextImageTask.running) && (curr_time < timeout)) {
                                            try {
                                                wait(delay);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            curr_time += delay;
                                        }
                                    }
                                }
                            }, MultiOCRProcessActivity.this::finish, StringIds.please_wait);
                        }
                    }
                });
    }

    @Override
    protected synchronized void onDestroy() {
        ocr_progress_dialog.dismiss();
        super.onDestroy();
    }

    /**
     * The progress dialog is shown only from onCreate, so once a pause dismisses it, this class
     * does not show it again.
     */
    @Override
    protected void onPause() {
        ocr_progress_dialog.dismiss();
        super.onPause();
    }

    /**
     * Back is ignored while AsyncRunner reports a load in progress. While the controller is
     * running, back cancels and leaves. Once the controller has stopped, back returns false and is
     * reported as not handled.
     */
    @Override
    public boolean onKeyDown(int key_code, KeyEvent event) {
        switch (key_code) {
            case KeyEvent.KEYCODE_BACK:
                if (AsyncRunner.loading) return true;
                if (!ocr_controller.mStopped) home_btn_implementation();
                else return false;
                return true;
            default:
                return super.onKeyDown(key_code, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                home_btn_implementation();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static nested handler that holds an explicit reference to the activity and reads and drives
     * its state directly. Messages run on the main thread, in the order the controller sends them.
     */
    private static class ProgressActivityHandler extends Handler {

        private final MultiOCRProcessActivity activity;

        public ProgressActivityHandler(MultiOCRProcessActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:     // progress update
                    // Any progress report marks the recognition as cancellable. The value in arg1
                    // goes both to the page's grid cell and to the dialog.
                    OCRcontrollerNew.can_cancel_ocr = true;
                    int progress = msg.arg1;

                    activity.items[activity.current_image_id].setProgress(progress);
                    synchronized (LOCK_PROGRESS_DIALOG) {
                        activity.ocr_progress_dialog.setProgress(activity.current_image_id, activity.selected_items_ids.length, progress);
                    }
                    break;
                case 8:     // recognized text
                    // The page's text file path is only logged. The recognised text itself is kept
                    // in memory in ocrText.
                    String textFilePath = activity.pageItems.get(activity.selected_items_ids[activity.current_image_id]).getTextFilePath();
                    Log.e(TAG, "ProgressActivityHandler :: handleMessage :: textFilePath = " + textFilePath);
                    // Each page adds a leading newline. Example: pages recognised as "a" and "b"
                    // leave ocrText as "\na\nb".
                    ocrText += "\n" + (String) msg.obj;
                    break;
                case 4:     // page finished
                    PlanDialogs.dismissPlanDialog();

                    // start_filter_process moves current_image_id on first, so the reset below
                    // shows the next page at 0 percent. After the last page, it has already opened
                    // the editor.
                    activity.start_filter_process(activity.current_image_id + 1);

                    synchronized (LOCK_PROGRESS_DIALOG) {
                        activity.ocr_progress_dialog.setProgress(activity.current_image_id, activity.selected_items_ids.length, 0);

                    }
                    break;
                case 5:     // page failed
                    //string id exchanging through msg.arg1
                    ToastHelper.showTextDurationOnUiThread(activity, activity.getText(msg.arg1) + " in image " + (activity.current_image_id + 1), Toast.LENGTH_LONG);
                    activity.items[activity.current_image_id].setProgress(0);
                    activity.start_filter_process(activity.current_image_id + 1);
                    break;
            }
        }
    }
}
