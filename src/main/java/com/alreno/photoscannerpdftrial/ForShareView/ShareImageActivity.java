/*
 * Displays the scanned image held in Dimensions inside a ShareView and routes the user from it to
 * sharing, the photo editor, the main screen's list or options, export, or back to the camera.
 * Most routes first write Dimensions.sourceBitmap to imagePath or release it, and they close the
 * other capture-flow screens through their static instance fields, so the order of save, release
 * and start matters. A ShareState field gates the camera, gallery and Back actions, and only
 * FINISH lets the user leave freely. A ShareGuard tracks a running fast-back task, and while it
 * runs the menu is not inflated, home and Back only cancel it, and onResume does nothing.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.PopupMenuHelper;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.alreno.photoscannerpdftrial.PhotoEditor.EditorOrigin;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.ShareDocumentActivity;
import com.alreno.photoscannerpdftrial.ExportTask;
import com.alreno.photoscannerpdftrial.ShareOrigin;
import com.alreno.photoscannerpdftrial.Utils.ActivityUtils;
import com.alreno.photoscannerpdftrial.Utils.BlueLineController;
import com.alreno.photoscannerpdftrial.Utils.BlueLinePolicy;

import java.util.Objects;

/**
 * Shows the processed image and offers share, open, editor and OCR actions for it.
 */

public class ShareImageActivity extends AppCompatActivity
{

    FloatingActionButton doneButton;
    private BlueLineController blueLineController;
    ShareView shareView;
    ShareGuard fastBackHelper = new ShareGuard();
    /**
     * Static, so one pending interstitial is shared by every instance; showAd consumes it once.
     */
    public static boolean adPending=false;




    public static Toolbar toolbar;
    private TextView toolbarTitleView;
    public static String title;

    /**
     * Set in onCreate to one fixed file name in GalleryView.folderPath, so each save overwrites
     * the same JPEG.
     */
    public static String imagePath;

    ShareState state;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to that instance, so an
     * older instance being destroyed never wipes a newer one.
     */
    public static ShareImageActivity activeInstance;

    /**
     * The flag is cleared before the ad is shown, so a second call shows nothing; without a
     * pending ad the listener runs at once, so the caller's follow-up still happens.
     */
    private void showAd(final AdListener onAdClosed){
        if(adPending) {
            adPending=false;
            ActivityUtils.showInterstitialAd(MainScreen.interstitialAd, onAdClosed);
        }else {
            if(onAdClosed!=null)
                onAdClosed.onAdClosed();
        }
    }

    /**
     * The bitmap is written to imagePath before it is released, and the static origin is set
     * before the start, so both are in place when the share screen is created.
     */
    final void openShareDocument(){
        ActivityUtils.saveBitmap(Dimensions.sourceBitmap, imagePath);
        ShareDocumentActivity.origin = ShareOrigin.SHARE_VIEW;
        ActivityUtils.releaseBitmap(Dimensions.sourceBitmap, true);
        startActivity(new Intent(
                ShareImageActivity.this,
                ShareDocumentActivity.class
        ));
    }

    /**
     * Releases the bitmap without saving it, closes the contour and filter screens, asks
     * MainScreen to relaunch the camera, then closes this screen.
     */
    private void finishToMainScreen() {
        ActivityUtils.releaseBitmap(Dimensions.sourceBitmap, true);
        if(CheckContourActivity.instance != null)
            CheckContourActivity.instance.finish();
        if (FilterActivity.instance != null)
            FilterActivity.instance.finish();
        MainScreen.cameraLauncher.launch(true);
        if (activeInstance != null)
            activeInstance.finish();
    }

    /**
     * Each screen is closed only if its static instance is set, and the new-API camera only when
     * MainScreen.useNewApiCamera is true. finish() returns at once, so callers go on running after
     * it, even for this activity.
     */
    private void finishOtherActivities() {
        if(CheckContourActivity.instance != null)
            CheckContourActivity.instance.finish();
        if (FilterActivity.instance != null)
            FilterActivity.instance.finish();
        if (ShareImageActivity.activeInstance != null)
            activeInstance.finish();
        if(CameraAlrenoActivity.instance!=null)
            CameraAlrenoActivity.instance.finish();
        if(MainScreen.useNewApiCamera&&NewApiAlrenoCameraActivity.instance!=null)
            NewApiAlrenoCameraActivity.instance.finish();
    }

    /**
     * Saves first so the editor opens the current image. Unlike openShareDocument, sourceBitmap is
     * not released here. Request code 1 brings control back to onActivityResult.
     */
    final void openPhotoEditor(){
        ActivityUtils.saveBitmap(Dimensions.sourceBitmap, imagePath);
        // call PhotoEditorActivity
        PhotoEditorActivity.imagePath = imagePath;
        PhotoEditorActivity.origin = EditorOrigin.SHARE_VIEW;
        startActivityForResult(new Intent(this, PhotoEditorActivity.class), 1);
    }


    /**
     * Needs MainScreen.instance to be set; the flow is closed and the bitmap freed before the
     * call.
     */
    final void saveAndOpenMainOption(){
        finishOtherActivities();
        ActivityUtils.releaseBitmap(Dimensions.sourceBitmap, true);
        MainScreen.instance.openMainOption();
    }

    final void saveAndOpenMainList(){
        finishOtherActivities();
        ActivityUtils.releaseBitmap(Dimensions.sourceBitmap, true);
        MainScreen.instance.openMainList();
    }

    /**
     * requireNonNull throws a NullPointerException if MainScreen.instance is null, and by then the
     * screens are already closed and the bitmap released.
     */
    final void startExportTask(){
        finishOtherActivities();
        ActivityUtils.releaseBitmap(Dimensions.sourceBitmap, true);
        new ExportTask(Objects.requireNonNull(MainScreen.instance)).execute();
    }


    /**
     * Both post their runnables to the UI thread, so background tasks may call them.
     */
    final void runUiUpdate(){
        runOnUiThread(new UiUpdateRunnable(ShareImageActivity.this));
    }
    final void runUiRefresh(){
        runOnUiThread(new UiRefreshRunnable(ShareImageActivity.this));
    }

    /**
     * Clearing layoutDone makes ShareView recompute its layout on the next draw, after which the
     * new callback is told the view was drawn.
     */
    final void enableShareView(){
        shareView.layoutDone=false;
        shareView.setDrawCallback(new ShareViewCallback(ShareImageActivity.this));
        shareView.invalidate();
    }

    final void exitActivity(){
        finish();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainScreen to the front and closes the screens
     * above it, instead of stacking a new one.
     */
    final void goToMainScreen(){
        Intent intent = new Intent(ShareImageActivity.this, MainScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }




    private void startFastBackWait(){
        // waiting until fastBackButtonPressed...

        Log.e("TEST", "waitingFastBackButtonPressed (ShareImageActivity)");

        // Runs on the thread pool so it is not queued behind tasks started with execute(), such as
        // BackgroundTask, which run one at a time.
        new FastBackTask(ShareImageActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    final void startBackgroundTask() {
        new BackgroundTask(ShareImageActivity.this).execute();
    }






    /**
     * The request and result codes are ignored; only the editor's fastBackPressed flag is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(PhotoEditorActivity.fastBackPressed){
            // Reset at once so one fast-back press is handled only once. The view is hidden and
            // state set to START, so Back now waits instead of leaving.
            PhotoEditorActivity.fastBackPressed = false;
            shareView.setVisibility(View.INVISIBLE);
            state = ShareState.START;
            startFastBackWait();
        }else {
            // After a normal return the layout is recomputed so the edited image is drawn again.
            shareView.layoutDone = false;
            shareView.invalidate();
        }

        Log.e("TEST", "onActivityResult (ShareImageActivity)");
    }

    void showOpenMenu(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.inflate(R.menu.popupopenmenu);

        PopupMenuHelper.setup(popup);

        popup.setOnMenuItemClickListener(new OpenMenuListener(ShareImageActivity.this));

        popup.show();
    }


    void showShareMenu(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.inflate(R.menu.popup_in_share_view_action_menu);

        PopupMenuHelper.setup(popup);

        popup.setOnMenuItemClickListener(new ShareMenuListener(ShareImageActivity.this, v));

        popup.show();
    }

    void showOcrMenu(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.inflate(R.menu.popupocrmenu);

        // The first item keeps only its first word plus the OCR label, e.g. "Recognize text" with
        // label "eng" becomes "Recognize (eng)".
        String OCR_TITLE = popup.getMenu().getItem(0).getTitle().toString();
        String item = (OCR_TITLE.split(" ")!=null)? OCR_TITLE.split(" ")[0] : OCR_TITLE;
        item += (" ("+MainScreen.ocrLabel+")");
        popup.getMenu().getItem(0).setTitle(item);
        for(int i=0; i<popup.getMenu().size(); i++)
            popup.getMenu().getItem(i).setVisible(true);

        popup.setOnMenuItemClickListener(new OcrMenuListener(ShareImageActivity.this) );

        popup.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, because the finish helpers and other screens reach this activity through this
        // field.
        activeInstance = this;

        setContentView(R.layout.share_activity_layout);


        // add ActionBar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().a(true);
        getSupportActionBar().b(true);




        getSupportActionBar().setElevation(4);
        // the back icon is shown as the title text
        getSupportActionBar().setTitle(getResources().getString(R.string.iconBack));


        // The title was set just above, which gives the toolbar a title TextView to find here;
        // initListeners dereferences it.
        for(int i=0; i<toolbar.getChildCount(); i++){
            View view = toolbar.getChildAt(i);
            if(view instanceof TextView){
                toolbarTitleView = (TextView)(view);
                break;
            }
        }


        showAd(null);


        blueLineController = new BlueLineController(ShareImageActivity.this, findViewById(R.id.blueLine));


        shareView = (ShareView)findViewById(R.id.shareView_for_share_activity);

        doneButton = (FloatingActionButton)findViewById(R.id.done_btn);
        // The progress bar must be in place before initListeners gives the guard its callback.
        fastBackHelper.progressBar = (ProgressBar)findViewById(R.id.pb_share_activity);

        initListeners();


        // provide Saving in JPEG
        imagePath = GalleryView.folderPath + "forShareView.jpg";

        // Starting in FINISH lets the camera, gallery and Back actions work at once.
        state = ShareState.FINISH;

        Log.e("TEST", "onCreate (ShareImageActivity)");
    }






    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();

        // While fast-back runs, the action bar gets no items until the menu is created again.
        if(!fastBackHelper.running)
            menuInflater.inflate(R.menu.action_bar_share_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Camera and gallery act only in FINISH; "more" always opens.
            case R.id.camera: {
                if(state == ShareState.FINISH)
                    finishToMainScreen();
            }
            break;


            case R.id.gallery: {
                if(state == ShareState.FINISH)
                    showOpenMenu(findViewById(R.id.gallery));
            }
            break;

            case R.id.more: {
                showShareMenu((View)toolbar.findViewById(R.id.more));
            }
            break;

            // Same guard rule as the Back key, but without the START and waiting states.
            case android.R.id.home: {
                if(fastBackHelper.running){
                    if(fastBackHelper.cancelable)
                        fastBackHelper.cancel();
                }else
                    finish();
            }
            break;

            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }






    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through: a running guard is cancelled if it is cancelable; START becomes
        // WAITING_FINISH_AFTER_INTERRUPTION; that waiting state ignores Back; any other state
        // closes the screen. Every case except the last returns true and consumes the key.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            if(fastBackHelper.running){
                if(fastBackHelper.cancelable)
                    fastBackHelper.cancel();
            }else {

                if(state== ShareState.START)
                    state= ShareState.WAITING_FINISH_AFTER_INTERRUPTION;
                else if(state== ShareState.WAITING_FINISH_AFTER_INTERRUPTION) {
                    // do nothing - wait...
                }else {
                    exitActivity();
                    return super.onKeyDown(keyCode, event);
                }
            }

        } else return super.onKeyDown(keyCode, event);
        return true;
    }


    @Override
    public void setTitle(CharSequence title) {
        // Kept in a static field and sent to the support action bar instead of the default title
        // handling.
        ShareImageActivity.title = title.toString();
        getSupportActionBar().setTitle(ShareImageActivity.title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while fast-back runs. The blue line shows and animates only if the policy allows
        // it and MainScreen has not disabled it.
        if(!fastBackHelper.running) {
            if (BlueLinePolicy.shouldShow(this) && !MainScreen.blueLineDisabled) {
                blueLineController.show();
                blueLineController.startAnimation();
            } else {
                blueLineController.hide();
                blueLineController.stopAnimation();
            }

            shareView.invalidate();
        }
    }



    @Override
    protected void onDestroy() {
        if (activeInstance == this) {
            activeInstance = null;
            toolbar = null;
        }
        super.onDestroy();
    }

    public void show_more_popup(View v){
    }






    /**
     * Needs toolbarTitleView, doneButton and the guard's progress bar, all set in onCreate before
     * this call.
     */
    void initListeners(){

        toolbarTitleView.setOnClickListener(new TitleClickListener(ShareImageActivity.this));


        fastBackHelper.setCallback(new HelperCallback(ShareImageActivity.this));

        doneButton.setOnClickListener(new DoneClickListener(ShareImageActivity.this));
    }

}
