/*
 * Shows a 2×2 grid of filter previews for the scanned page, then applies the chosen filter and
 * opens the document pager. On first layout, startFiltering renders the four previews one after
 * another on a worker thread. An accept comes from the apply button or from the end of the
 * take-picture button's animation; it runs applyFilter, which filters the working bitmap in
 * Dimensions, saves it and opens DocumentActivity. The FilterState field ties these background
 * tasks to back and menu presses. A press or accept that arrives while previews are still
 * rendering is stored in the state and handled when the preview task finishes. Returning from
 * another activity reloads the saved bitmap and renders the previews again.
 */
package com.alreno.photoscannerpdftrial.filters;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.scan.BitmapSaver;
import app.scan.ToastHelper;

import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.check_contour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.ui.TakePictureBtn;

import java.util.concurrent.TimeUnit;

public class FilterActivity extends ActivityForPurchases {

    //region All fields
    public static FilterActivity instance;
    /**
     * Static, so applyFilter can check whether a bar is already showing; each
     * createBeautifulLoadingBar call replaces it with a new dialog.
     */
    public static AlertDialog loadingBarDialog;//loadBar on applying filter

    /**
     * Set in onCreate to forFilterView.jpg under StoragePaths.tempDir; the first preview pass
     * writes the working bitmap here and restoreBitmap reads it back.
     */
    public static String imagePath;           //path of the bitmap for filter view

    public static ImageView centralImageView; //central filtered image view

    //filters
    public static AppData.AutofilterType[] autofilterTypes = new AppData.AutofilterType[4];
    static {
        // Index i of this table is the filter rendered into grid slot i by startFiltering, and
        // that slot's label comes from AppData.filterNames[i], so both tables must stay in the
        // same order.
        autofilterTypes[0] = AppData.AutofilterType.OFF;
        autofilterTypes[1] = AppData.AutofilterType.BW;
        autofilterTypes[2] = AppData.AutofilterType.COLOUR;
        autofilterTypes[3] = AppData.AutofilterType.BW_DEWARPED;
    }
    /**
     * Both are read from the launching intent and passed on unchanged to CheckContourActivity or
     * DocumentActivity.
     */
    private String docPath;
    private int selectedId;
    /**
     * Filled by build_grid with four items indexed 0 to 3 in row-major order: top-left, top-right,
     * bottom-left, bottom-right.
     */
    FilterItem[] filterItems = new FilterItem[4];
    FilterItem currentFilter;

    LinearLayout scrollLayout;
    /**
     * Grid index of the highlighted filter; every accept path reloads currentFilter from
     * filterItems at this index, and applyFilter stores it as the default filter id.
     */
    private int selectedIndex;
    /**
     * Stays true until the user clicks a grid item, presses back or a filter is applied; while it
     * is true, the end of the take-picture button's animation accepts the highlighted filter.
     */
    public boolean autoApplyEnabled = true;
    //endregion

    enum FilterState {START, FINISH, WAITING_FINISH_AFTER_INTERRUPTION, FORCED_LOAD_SELECTED_IMAGE}
    /**
     * START means previews are rendering. FINISH means idle, so accepts and back act at once.
     * WAITING_FINISH_AFTER_INTERRUPTION means back was pressed during work, and the running task
     * returns to CheckContourActivity when it ends. FORCED_LOAD_SELECTED_IMAGE means an accept
     * arrived during rendering or applyFilter is running; the preview task calls applyFilter when
     * it ends.
     */
    FilterState state;
    private TakePictureBtn takePictureButton;
    private FirebaseAnalytics analytics;

    //_______________________________________METHODS______________________________________

    //region Methods
    ProgressDialog loadingDialog;

    //on item from grid selected
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any manual pick cancels auto-accept, so the button animation cannot apply a filter
            // the user did not confirm.
            autoApplyEnabled = false;
            // The index is recovered from the cell's label, which build_grid set from
            // AppData.filterNames at that cell's index.
            TextView filterLabelTV = (TextView) v.findViewById(R.id.filter_name_tv);
            String filterName = filterLabelTV.getText().toString();
            selectFilter(AppData.indexOfFilterName(filterName));
        }
    };

    //logic of selection new filter
    private void selectFilter(int newIndex){
        // Only records the choice and updates highlights; nothing is filtered until an accept
        // calls applyFilter.
        selectedIndex = newIndex;

        currentFilter = filterItems[newIndex];
        AppData.logError(AppData.logTag, "selected_item = "+ selectedIndex);

        // Exactly one item, the one at selectedIndex, ends up selected; for example, newIndex 3
        // clears 0, 1 and 2 and selects 3.
        for (int i=0; i<filterItems.length; i++){
            if(filterItems[i]!=null)
                filterItems[i].setSelected(i == selectedIndex);
        }
    }

    //apply chosen filter on original(raw) bitmap
    private void applyFilter(){

        // When an accept arrives during preview rendering, the START branch has already shown the
        // bar, so this check keeps a second dialog from being stacked on it.
        if(loadingBarDialog == null || !loadingBarDialog.isShowing()) {
            showBeautifulBar();
        }


        AsyncTask<Void, Void, Void> applyAsync = new AsyncTask<Void, Void, Void>() {
            private boolean hasError = false;

            @Override
            protected Void doInBackground(Void... voids) {
                try{
                    // This local startTime shadows the field of the same name that startFiltering
                    // uses.
                    long startTime = System.currentTimeMillis();
                    // Runs the selected item's filter; Dimensions.bmp is then turned into a
                    // display bitmap and written under StoragePaths.cacheRoot.
                    currentFilter.applyFilter();
                    AppData.logError(AppData.logTag, "Bitmap filtering time = "+
                            (System.currentTimeMillis() - startTime));
                    startTime = System.currentTimeMillis();
                    Dimensions.createBitmapForDisplaying();
                    BitmapSaver.saveBitmap(Dimensions.bmp, StoragePaths.cacheRoot);
                    AppData.logError(AppData.logTag, "saving filtered image time = "+
                            (System.currentTimeMillis() - startTime));

                    startTime = System.currentTimeMillis();

                }catch (Exception ex){
                    ex.printStackTrace();
                    // Any exception is only recorded; onPostExecute still saves the default,
                    // dismisses the bar and opens the pager.
                    hasError = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(hasError){
                    ToastHelper.showTextMessage(FilterActivity.this, "Filter error");
                }
                // Stored as the default even when filtering failed.
                SettingsPrefs.saveInt("default filter id", selectedIndex);
                state = FilterState.FINISH;
                // Keeps a later end of the button animation from applying the filter again.
                autoApplyEnabled = false;
                if(loadingBarDialog != null && loadingBarDialog.isShowing()){
                    loadingBarDialog.dismiss();
                }

                // This activity is not finished here; openPager finishes any CheckContourActivity
                // and CameraAlrenoActivity instances and starts DocumentActivity.
                openPager();
            }
        };
        applyAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used only for logging: set on first layout, then each preview step logs the milliseconds
     * since the previous filter started.
     */
    long startTime;

    //filters application to 4 items of grid (working with "filter_iv-s")
    private void startFiltering(boolean fromOnCreate){
        AppData.logError(AppData.logTag, "start filtering");
        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... integers) {
                for (int i = 0; i<4; i++) {
                    // Checked before each item, so a back press or an accept stops the pass after
                    // the item being rendered; the remaining previews stay reset.
                    if(state != FilterState.START) break;
                    FilterItem filterItem = filterItems[i];
                    AppData.logError(AppData.logTag, String.valueOf(System.currentTimeMillis() - startTime));
                    startTime = System.currentTimeMillis();
                    filterItem.startFiltering(autofilterTypes[i]);
                    AppData.logError(AppData.logTag, "start " + i + " filter");
                    // Polls every 100 ms until the item reports finished, which keeps the four
                    // previews running one at a time in index order.
                    while (!filterItem.finished) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only the first pass writes the working bitmap to imagePath, and only when back
                // was not pressed. restoreBitmap later decodes that file, so a later pass (flag 0)
                // keeps the file written by the first.
                if(integers[0] == 1) { // 1 == fromOnCreate
                    if (state == FilterState.START || state == FilterState.FORCED_LOAD_SELECTED_IMAGE) {
                        BitmapSaver.saveBitmap(Dimensions.bmp, imagePath);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                AppData.logError(AppData.logTag, "onPostExecute in startFiltering");
                // Acts on what happened while the pass ran. After back, it returns to
                // CheckContourActivity. After an early accept, it starts applyFilter now that the
                // previews are done. Otherwise the screen becomes idle.
                if(state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION){
                    state = FilterState.FINISH;
                    AppData.logError(AppData.logTag, "interruption of loading task (FilterActivity) in startFiltering");

                    returnToCheckContour();
                }else if(state == FilterState.FORCED_LOAD_SELECTED_IMAGE){
                    applyFilter();
                }else {
                    state = FilterState.FINISH;
                }
            }

            @Override
            protected void onPreExecute() {
                // Clears all four items on the main thread before the worker loop starts.
                for (int i = 0; i< 4; i++){
                    filterItems[i].reset();
                }
            }
        };
        // The flag travels as the task parameter: 1 for the first pass from onCreate, 0 for the
        // pass after onActivityResult.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromOnCreate ? 1 : 0);
    }

    private void finishOtherActivities(){
        // Each activity is finished only when its static instance is non-null.
        if(CheckContourActivity.instance != null){
            CheckContourActivity.instance.finish();
        }
        if(CameraAlrenoActivity.instance != null){
            CameraAlrenoActivity.instance.finish();
        }
    }

    /**
     * Row i of the grid is child i+1 of scrollLayout, each holding a left_item and a right_item
     * cell; cell (i, column) becomes filterItems[columns*i + column], so row 1's right cell gets
     * index 3.
     */
    private void build_grid(Activity act, LinearLayout scrollLayout){
        final int rows = 2, columns = 2;

        for (int i = 0; i < rows; i++){
            RelativeLayout incl1, incl2;
            incl1 = (RelativeLayout) scrollLayout.getChildAt(i+1).findViewById(R.id.left_item);
            incl2 = (RelativeLayout) scrollLayout.getChildAt(i+1).findViewById(R.id.right_item);

            //fix for static imageView
            if(i==rows-1){
                // Width 0 and weight 0 make this view take no horizontal space in its LinearLayout
                // parent.
                RelativeLayout relativeLayout = (RelativeLayout) scrollLayout.getChildAt(i+1).findViewById(R.id.right_item_relative);
                relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }

            ImageView imageView1, imageView2;
            TextView textView1, textView2;
            ProgressBar progressBar1, progressBar2;

            imageView1 = incl1.findViewById(R.id.filter_iv);
            imageView2 = incl2.findViewById(R.id.filter_iv);

            textView1 = incl1.findViewById(R.id.filter_name_tv);
            textView2 = incl2.findViewById(R.id.filter_name_tv);

            progressBar1 = incl1.findViewById(R.id.filter_pb);
            progressBar2 = incl2.findViewById(R.id.filter_pb);

            textView1.setText(AppData.filterNames[columns*i]);
            textView2.setText(AppData.filterNames[columns*i+1]);

            filterItems[columns*i] = new FilterItem(imageView1, progressBar1, textView1, columns*i);
            filterItems[columns*i+1] = new FilterItem(imageView2, progressBar2, textView2, columns*i+1);

            // Both cells share one listener, which tells them apart by their label text.
            incl1.setOnClickListener(itemClickListener);
            incl2.setOnClickListener(itemClickListener);
        }

        // The starting selection is slot 2, which autofilterTypes maps to COLOUR.
        selectFilter(2);
    }

    //go back to CheckContourActivity
    private void returnToCheckContour(){
        // When this screen was opened from CheckContourActivity, no new one is started and only
        // this activity finishes; otherwise a new CheckContourActivity receives the document path
        // and selected id.
        if (!came_from.contentEquals(CheckContourActivity.class.getSimpleName())){

            Intent checkAct = new Intent(FilterActivity.this, CheckContourActivity.class);
            checkAct.putExtra("came_from", FilterActivity.class.getSimpleName());
            checkAct.putExtra("doc_path", docPath);
            checkAct.putExtra("SELECTED_ID", selectedId);
            startActivity(checkAct);
        }
        finish();
    }

    //go to Pager
    private void openPager(){
        finishOtherActivities();

        // Carries the same came_from, doc_path and SELECTED_ID extras as returnToCheckContour,
        // with this class named as the source.
        Intent intent = new Intent(this, DocumentActivity.class);
        intent.putExtra("came_from", FilterActivity.class.getSimpleName());
        intent.putExtra("doc_path", docPath);
        intent.putExtra("SELECTED_ID", selectedId);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result; 210 dp at density 2.75 gives
        // 577.5, stored as 577 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    //endregion

    //_______________________________________ASYNC TASKS______________________________________

    //region Async Tasks

    //restore scaled bitmap after onResult (if pressed back button from RAW view)
    private void restoreBitmap(){
        AppData.logError(AppData.logTag, "restoreBitmap (FilterActivity)");
        AsyncTask<Void, Void, Void> restore = new AsyncTask<Void, Void, Void>() {
            boolean hasError = false;

            @Override
            protected Void doInBackground(Void... voids) {
                // inSampleSize 1 decodes at full size, and inMutable yields a bitmap whose pixels
                // can be changed.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inMutable = true;
                AppData.logError(AppData.logTag, "pathForLoadImage: " + imagePath);
                try {
                    // A back press during the wait skips decoding; onPostExecute sees the same
                    // state and leaves the screen.
                    if (state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION) {
                        return null;
                    }
                    Dimensions.bmp = BitmapFactory.decodeFile(imagePath, options);
                    Dimensions.createBitmapForDisplaying();
                    // decodeFile returns null when the file cannot be decoded, and that case is
                    // treated like an exception.
                    hasError =  Dimensions.bmp == null;
                }catch (RuntimeException ex){
                    hasError = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION) {
                    AppData.logError(AppData.logTag, "interruption of loading task (FilterActivity) in restoreBitmap ");

                    state = FilterState.FINISH;
                    returnToCheckContour();
                }else{

                    // On error the state leaves START, so back and menu presses act at once. On
                    // success the previews are rendered again from the reloaded bitmap, without
                    // rewriting imagePath.
                    if(hasError) {
                        state = FilterState.FINISH;
                        ToastHelper.showResourceSafely(getBaseContext(), R.string.error);
                    }else{
                        startFiltering(false);
                    }
                }
            }
        };
        restore.execute();
    }

    //check for interruption, then restore bitmap for RAW view
    private void waitForBackButton(){
        // doInBackground does nothing, so this task only postpones the state check to a later
        // main-thread callback; a back press handled before then is seen before the bitmap is
        // restored.
        AppData.logError(AppData.logTag, "waitingFastBackButtonPressed (FilterActivity)");
        AsyncTask<Void, Void, Void> waitingAsync = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION){
                    state = FilterState.FINISH;
                    AppData.logError(AppData.logTag, "interruption of loading task (FilterActivity) in waitingFastBackButtonPressed");

                    returnToCheckContour();
                }else {
                    restoreBitmap();
                }
            }
        };
        waitingAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setListeners(){
        //LISTENER FOR APPLY BUTTON
        findViewById(R.id.applyButtonSensor).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same accept logic as the end of the take-picture button's animation in
                        // onCreate, but logged as manual and not gated by autoApplyEnabled. In
                        // FINISH the filter is applied at once. In START only the bar is shown,
                        // and the preview task calls applyFilter when it ends. In other states the
                        // click is ignored.
                        if(state == FilterState.FINISH){
                            currentFilter = filterItems[selectedIndex];
                            logFilterEvent(currentFilter.filterType);
                            analytics.logEvent("filter_accept_manual",null);
                            state = FilterState.FORCED_LOAD_SELECTED_IMAGE;
                            applyFilter();
                        }else if(state == FilterState.START){
                            currentFilter = filterItems[selectedIndex];
                            state = FilterState.FORCED_LOAD_SELECTED_IMAGE;

                            showBeautifulBar();
                        }
                    }
                });
    }

    /**
     * Maps each listed filter type to its own analytics event name; a type without a case logs
     * nothing.
     */
    public void logFilterEvent(AppData.AutofilterType filterType){
        switch (filterType){
            case OFF : analytics.logEvent("filter_off",null); break;
            case BW : analytics.logEvent("filter_bw",null); break;
            case BW_DEWARPED : analytics.logEvent("filter_bw_dewarped",null); break;
            case COLOUR : analytics.logEvent("filter_colour",null); break;
            case COLOUR_DEWARPED : analytics.logEvent("filter_colour_dewarped",null); break;
            case ORIGINAL : analytics.logEvent("filter_original",null); break;
        }

    }



    //endregion

    //_______________________________________SHOW and HIDE Beautiful LOADING BAR______________________________________

    //region show and hide beautiful bar
    public void createBeautifulLoadingBar(){

        View loadingView = LayoutInflater.from(FilterActivity.this).inflate(R.layout.loadinglogolayout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new androidx.appcompat.view.ContextThemeWrapper(FilterActivity.this, null));
        builder.setView(loadingView);
        loadingBarDialog = builder.create();//LOADING LOGO
        // Not cancelable, so back does not dismiss it; applyFilter's onPostExecute is the only
        // place that dismisses it.
        loadingBarDialog.setCancelable(false);
        // A transparent window background leaves only the inflated logo visible.
        loadingBarDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingBarDialog.show();

        // Size is set after show(): the shown window's attributes are copied, then gravity and
        // size are overridden to a centered 210 dp square.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(loadingBarDialog.getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        lp.width = dpToPx(210);
        lp.height = dpToPx(210);
        loadingBarDialog.getWindow().setAttributes(lp);
    }
    //endregion

    //_______________________________________ON ACTIVITY RESULT______________________________________

    //region On Activity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppData.logError(AppData.logTag, "onActivityResult (FilterActivity)");

        // Returning from another activity restarts the screen's work: state goes back to START and
        // every item is reset before the bitmap is reloaded.
        state = FilterState.START;
        // All four entries are non-null once build_grid has run in onCreate.
        for (FilterItem filterItem : filterItems) {
            filterItem.reset();//raise creation of filteredImages
        }

        waitForBackButton();//check for interruption && setup image for rawView

    }
    //endregion

    //_______________________________________ON CREATE______________________________________

    //region ON CREATE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset on every creation, so auto-accept is armed for a fresh screen.
        autoApplyEnabled = true;
        AppData.logError(AppData.logTag, "onCreate START (FilterActivity)");
        super.onCreate(savedInstanceState);

        instance = this;

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.filter_activity_layout);
        docPath = getIntent().getStringExtra("doc_path");
        selectedId = getIntent().getIntExtra("SELECTED_ID", 0);

//region SET ALL RESOURCES && LISTENERS-----------------

        //GRID
        scrollLayout = findViewById(R.id.scroll_layout);
        //centralImageView (for items from grid)
        centralImageView = findViewById(R.id.centralFilteredImage);
        // Must run before setListeners and before any filtering, since both read filterItems.
        build_grid(this, scrollLayout);//set all "filter_iv-s" and direct their images

        setListeners();
//endregion

        //raise filtering
        scrollLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AppData.logError(AppData.logTag, "onGlobalLayout (FilterActivity)");
                // Removed at once, so filtering starts only one time, after the grid has been laid
                // out.
                scrollLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                startTime = System.currentTimeMillis();
                startFiltering(true);


            }
        });

        loadingDialog = new ProgressDialog(this.scrollLayout.getContext());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(getString(R.string.loading));


        // Both are set before the first layout callback runs startFiltering, which reads state and
        // writes to imagePath.
        imagePath = StoragePaths.tempDir + StoragePaths.separator + "forFilterView.jpg";
        state = FilterState.START;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        takePictureButton = findViewById(R.id.take_pic_btn);
        takePictureButton.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Auto-accept fires only while autoApplyEnabled is still true; the state handling
                // matches the apply button in setListeners.
                if(autoApplyEnabled){
                    if(state == FilterState.FINISH){
                        currentFilter = filterItems[selectedIndex];
                        logFilterEvent(currentFilter.filterType);
                        analytics.logEvent("filter_accept_auto",null);
                        state = FilterState.FORCED_LOAD_SELECTED_IMAGE;
                        applyFilter();
                    }else if(state == FilterState.START){
                        currentFilter = filterItems[selectedIndex];
                        state = FilterState.FORCED_LOAD_SELECTED_IMAGE;
                        showBeautifulBar();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AppData.logError(AppData.logTag, "onCreate END (FilterActivity)");
    }
    //endregion

    //_______________________________________ACTION BAR_______________________________________

    //region Action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }
    //endregion

    //_______________________________________ON DESTROY______________________________________

    //region on DESTROY
    @Override
    public void onDestroy() {
        try {
            // Clears the static source field of FilterItem when this screen is destroyed.
            FilterItem.source = null;
        }catch (Exception ex){
            AppData.logError(AppData.logTag, "Error in onDestroy (FilterActivity)");
        }
        super.onDestroy();
    }
    //endregion

    //_______________________________________ON KEY DOWN______________________________________

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during rendering is recorded and consumed, and the running task returns to
        // CheckContourActivity when it ends. A repeat press while waiting is also consumed. In
        // FINISH or FORCED_LOAD_SELECTED_IMAGE the screen returns at once, and the event still
        // reaches the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            autoApplyEnabled = false;
            if(state == FilterState.START){
                state = FilterState.WAITING_FINISH_AFTER_INTERRUPTION;
                return true;
            }else if(state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION){
                //double click -> just do nothing
                return true;
            }else {
                returnToCheckContour();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //_______________________________________ON OPTIONS ITEM SELECTED______________________________________

    //region on Action bar item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //get selected item
        switch (item.getItemId()) {
            case android.R.id.home:
            // Home and crop share this handling. Unlike the back key, a press during
            // FORCED_LOAD_SELECTED_IMAGE does nothing here, and the item is always reported as
            // handled.
            case R.id.crop:

                if(state == FilterState.START){
                    state = FilterState.WAITING_FINISH_AFTER_INTERRUPTION;
                }else if(state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION){
                    //double click -> just do nothing
                }else {
                    if(state == FilterState.FINISH){
                        returnToCheckContour();
                    }
                }
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //_______________________________________ON RESUME______________________________________

    //region on Resume
    @Override
    public void onResume() {
        super.onResume();
        AppData.logError(AppData.logTag, "onResume (FilterActivity)");

        // After one second, if auto-accept is still armed, the take-picture button's animation is
        // set to progress 0 with speed 0.75; the end of that animation triggers auto-accept in
        // onCreate's listener.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(autoApplyEnabled){
                    takePictureButton.setProgress(0);
                    takePictureButton.setSpeed(0.75F);
                }
            }
        }, 1000);
    }
    //endregion

    public void showBeautifulBar(){
        // The static instance is checked so that no dialog is built for an activity that is
        // already finishing.
        if((instance != null) && !instance.isFinishing()){
                createBeautifulLoadingBar();
        }
    }
}
