/*
 * Runs OCR on one page image while a scan band and a progress bar animate over it, then opens the
 * text editor with the result. onCreate reads the page path and image id, sizes the bottom bar,
 * and starts a chain: pre-filtering, then a wait for ad initialization, then recognition by an
 * OCRcontrollerNew. The controller reports through a Messenger wrapping ProgressActivityHandler,
 * which draws word boxes, moves the band, keeps the recognized text and, on message 4, saves it
 * and launches EditOCRTextActivity. Cancelling through the dialog or the home button goes through
 * home_btn_implementation, which cancels a running controller before finishing.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;

import app.ads.AdInitState;

import app.scan.AsyncRunner;
import app.scan.PlanDialogs;
import app.scan.ToastHelper;

import app.pdfexport.TextSaver;

public class OCRRecognizeActivity extends MonitoredActivity {

    private static final String TAG = "||||" + OCRRecognizeActivity.class.getSimpleName();

    /**
     * Custom view that draws the page and the current word box; its bounds also decide where the
     * scan band starts.
     */
    private OCRRecognizeView ocrRecognizeView;

    private ProgressBar horizontalProgress;
    private TextView progressText;

    /**
     * Stays null until start_ocr runs, so the back key and home button treat null as "recognition
     * not started yet".
     */
    private OCRcontrollerNew ocr_controller;


    //!---------- IDs -----------

    private String pagePath;
    private PageItem pageItem;

    private int image_id;
    /**
     * Percentage of the view height above the bounds top, set when the view first finishes
     * invalidating; the handler uses it as the band's starting offset and, mirrored, as its end
     * margin.
     */
    private float percentStart = .0f;

    private View scanView1,scanView2;

    /**
     * Bottom bar height as a share of screen height, e.g. a 2000 px screen gives (int) 394.0 = 394
     * px.
     */
    private static final float BOTTOM_BAR_FRACTION = 0.197f;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole recognition, which can take a while.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutIds.D);

        // Without extras the fields keep their defaults: pagePath and pageItem null, image_id 0.
        final Bundle extras = getIntent().getExtras();
        if ( extras != null ){
            pagePath = extras.getString( "ocr crop original image" );
            image_id = extras.getInt ( "image id" );
            pageItem = new PageItem( pagePath );
            Log.e(TAG,"page path = "+pagePath);
        }


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        FrameLayout bottomLayout = findViewById(ViewIds.K);
        // The fixed height replaces whatever the layout file set, and the rule pins the bar to the
        // parent's bottom.
        RelativeLayout.LayoutParams bottomLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ( height * BOTTOM_BAR_FRACTION ) );
        bottomLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(bottomLP);

        progressText = findViewById( ViewIds.v2 );
        horizontalProgress = findViewById( ViewIds.u2 );
        horizontalProgress.setProgress(0);

        scanView1 = findViewById(ViewIds.W2);
        scanView2 = findViewById(ViewIds.X2);

        progressText.setText("0" + "/" + "100");


        ocrRecognizeView = findViewById(ViewIds.z1);
        // Fires once the view has drawn and its bounds are known, so the band weights can be set
        // from real geometry.
        ocrRecognizeView.setOnInvalidateFinishListener(new OCRRecognizeView.OnInvalidateFinish() {
            @Override
            public void onFinish() {
                percentStart = (ocrRecognizeView.getHeight() - OCRRecognizeView._boundsChecker.boundsRect.top)/ocrRecognizeView.getHeight()*100;
                // Subtracting from 100 turns the share below the bounds top into the share above
                // it; scanView1 takes the remainder as weight, so the split sits at the bounds
                // top.
                percentStart = 100f - percentStart;

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 100f - percentStart) ;
                scanView1.setLayoutParams(param);

                param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, percentStart) ;
                scanView2.setLayoutParams(param);
            }
        });

        setListeners();


        start_image_pre_filtering();
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while AsyncRunner is loading; before the controller exists, or while
        // it still runs, it asks to cancel; only a stopped controller returns false, and super is
        // not called then.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(AsyncRunner.loading)
                return true;
            else if(ocr_controller == null)
            {
                showCancelOCRDialog();
                return true;
            }
            else
            {
                if(!ocr_controller.mStopped) {
                    showCancelOCRDialog();
                    return true;
                }
                else
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //! for top back button in UI
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if ( item.getItemId() == android.R.id.home ) {
            home_btn_implementation();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }


    //! -------- my functions ---------


    private void start_image_pre_filtering(){
        // start_ocr is the follow-up of pre-filtering, so the controller is created only after
        // that task has been handed off.
        AsyncRunner.runWithOptionalProgress(ocrRecognizeView, OCRcontrollerNew::pre_filtering, () -> {
            start_ocr();
        }, true);
    }
    private void start_ocr(){

        Messenger messenger;
        // A Handler built without a Looper binds to the creating thread's looper, so controller
        // messages are handled on that thread.
        ProgressActivityHandler mProgressHandler = new ProgressActivityHandler( this );
        messenger = new Messenger(mProgressHandler);
        OCRcontrollerNew controller = new OCRcontrollerNew( messenger, this );
        ocr_controller = controller;

        AsyncRunner.runWithOptionalProgress(ocrRecognizeView, () -> {
            // pausing until the ad is initiated
            long wait_count = 0;
            // Polls every 50 ms for at most 8000 ms, i.e. 160 sleeps; an interrupt is caught and
            // still counts toward the limit.
            while (!AdInitState.initialized && wait_count < 8000){
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                wait_count += 50;
            }
            // If ads never initialized, the exception ends this task instead of letting
            // start_recognize proceed.
            if(!AdInitState.initialized){
                throw new RuntimeException();
            }
        }, controller::start_recognize, true);
    }


    //! --------- Setting Listeners -----------------

    private void setListeners() {

        //after recognition ( progress ) cancel btn click
        findViewById( ViewIds.n0 ).setOnClickListener( v ->
        {
            showCancelOCRDialog();
        } );
    }

    /**
     * Finishes at once when nothing runs or the controller has stopped; otherwise force_cancel
     * gets the finish as its callback, so the screen closes only after cancelling.
     */
    private void home_btn_implementation(){
        if(ocr_controller == null) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        if(ocr_controller.mStopped) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }
        ocr_controller.force_cancel(ocrRecognizeView, () -> {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    //! ------- OCR Progress handler -----------------
//-----A Handler allows you to send and process Message and Runnable objects associated with a thread's MessageQueue.
// Each Handler instance is associated with a single thread and that thread's message queue.
// In another words when you create a handler, it's bound to the thread / message queue of the thread that is creating it
    private static class ProgressActivityHandler extends Handler {

        private final OCRRecognizeActivity activity;

        /**
         * Set by message 9 with the accuracy reported in arg1.
         */
        int mAccuracy;
        /**
         * Filled by message 8; message 4 reads it, so text arriving later is not saved or passed
         * on.
         */
        private String utf8String;

        public ProgressActivityHandler(OCRRecognizeActivity activity){
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 6 is a progress step: arg1 is the percent, and the bundle carries the
            // current word's box for the view to draw.
            if (msg.what == 6) {
                OCRcontrollerNew.can_cancel_ocr = true;
                float mProgress = 1.0f * msg.arg1;

                Bundle mData = msg.getData();
                RectF word_box = mData.getParcelable("word_box");
                RectF ocr_box = mData.getParcelable("ocr_box");


                activity.ocrRecognizeView.set_current_word_rect(word_box.left, word_box.right, word_box.top, word_box.bottom);

                activity.horizontalProgress.setProgress((int) mProgress);
                activity.progressText.setText( "" +(int) mProgress + "/" + "100" );

                // Maps 0..100 into percentStart..100-percentStart, e.g. percentStart 15 and
                // progress 50 gives 15 + 70*50/100 = 50, while 0 gives 15 and 100 gives 85.
                mProgress = activity.percentStart + (100f - 2*activity.percentStart)*mProgress/100f;

                //! sync with drawing the rect of the ocr word
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 100f - mProgress) ;
                activity.scanView1.setLayoutParams(param);

                param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, mProgress) ;
                activity.scanView2.setLayoutParams(param);
            }
            else if (msg.what == 5) {
                ToastHelper.showTextDurationOnUiThread( activity,
                        activity.getText( msg.arg1 ), Toast.LENGTH_LONG );
                Log.e(TAG, "ProgressActivityHandler :: handleMessage :: error");
            }
            else if (msg.what == 7) {
                // The cast requires obj to be a boxed Long; a nonzero value clears the view's
                // initiated flag and redraws it.
                if ((long) msg.obj != 0) {
                    activity.ocrRecognizeView.initiated = false;
                    activity.ocrRecognizeView.invalidate();
                }
            }
            else if (msg.what == 9) {
                mAccuracy = msg.arg1;
            }
            else if (msg.what == 8) {
                utf8String = (String) msg.obj;
            }
            else if (msg.what == 4) {
                // Message 4 ends recognition; an image_id of -1 skips saving, and empty or null
                // text only shows a toast.
                String txt_file_path = activity.pageItem.getTextFilePath();
                if (activity.image_id != -1) {
                    if (utf8String != null && !utf8String.equals( "" )) {
                        TextSaver.saveTextWithCallback(activity, txt_file_path, utf8String, null);
                    }
                    else {
                        ToastHelper.showTextDurationOnUiThread( activity,
                                "Text not found.", Toast.LENGTH_LONG );
                    }
                }
                // The editor opens whether or not text was saved, with the text file path, image
                // id and page path passed along.
                Intent returnIntent;
                returnIntent = new Intent( activity, EditOCRTextActivity.class );
                returnIntent.putExtra( "ocr_text", utf8String );
                returnIntent.putExtra("ocr_text_id", activity.image_id);
                returnIntent.putExtra("ocr_text_file_path",txt_file_path);
                returnIntent.putExtra( "ocr crop original image", activity.pagePath );
                returnIntent.putExtra("came_from", OCRRecognizeActivity.class.getSimpleName());
                activity.startActivity( returnIntent );
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.finish();
            }
        }
    }


    //! ----------- dialogs -------------

    public void showCancelOCRDialog() {
        // The banner stays hidden while the dialog is up and returns on dismiss; confirming
        // cancels and leaves, declining only closes the dialog.
        hideBottomAdBanner();
        PlanDialogs.showCustomDialog(this,
                StringIds.h0,
                StringIds.g0,
                StringIds.i,
                StringIds.b,
                (dialog, which) -> home_btn_implementation(),
                (dialog, which) -> dialog.dismiss(),
                dialog -> showBottomAdBanner());
    }


}
