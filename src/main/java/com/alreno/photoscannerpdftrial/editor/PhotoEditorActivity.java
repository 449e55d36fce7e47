/*
 * Activity that edits one page image of a document. It reads the page index and the "doc_path"
 * folder from the intent, decodes that page into the shared Dimensions.bmp, and builds a list of
 * named modes, each wrapping a tool and its layout. A button in the options bar starts the mode
 * whose name equals the button's label; stamp mode first asks the user to pick an image and
 * decodes it on a background thread. Back and home either apply the active mode or apply the whole
 * edit, which saves the bitmap to the page file and finishes. Whether the image has changed is
 * kept in a static flag.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.pdfexport.BitmapLoader;

import app.scan.BitmapSaver;
import app.scan.FilePathResolver;
import app.scan.ToastHelper;

import documents.DocumentFolder;

import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.DimenIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEditorActivity extends AdBannerAndToolbarActivity{
    /**
     * Intent extra key for the index of the page to edit within the document folder's page list.
     */
    public static final String SELECTED_ID = "selected id photo editor";

    /**
     * Static, so every instance shares these two threads; they decode the stamp image and save the
     * page off the main thread.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(2);

    private int selected_id;
    private String docPath;
    private List<PageItem> pageItems;
    private PhotoEditorView photoEditorView;
    /**
     * Filled once in initPossiblesRegimes; buttons look up modes here by name, and the first equal
     * name wins.
     */
    private final List<PhotoEditorRegime> _regimes = new ArrayList<>();
    private PhotoEditorRegime currentRegime;
    /**
     * Static weak reference set in onCreate, so other code can reach the running editor without
     * keeping it alive.
     */
    public static WeakReference<PhotoEditorActivity> reference;

    private HorizontalScrollView optionsScrollView;

    /**
     * Static, so it is shared with any code that marks the image as edited; onCreate and apply
     * reset it, and while it is true back opens the exit dialog.
     */
    public static boolean isChangedImage = false;

    private String selectedImagePath;

    private AlertDialog beautifulLoadingBar;

    public void set_new_title(int StringID){
        setTitle(getResources().getString(StringID));
    }
    public void set_new_title(String str){
        setTitle(str);
    }

    /**
     * Request code 1; onActivityResult does not check the code, so any successful result is
     * treated as a picked stamp image.
     */
    private void startOpenImageFromGalleryActivity(){
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent();
        // Set Intent Type to images
        galleryIntent.setType("image/*");
        // Set Intent Action to Pick an image from the storage
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Start the Intent
        startActivityForResult(Intent.createChooser(galleryIntent, "Select Pictures"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing; a Uri that cannot be resolved to a path shows a toast,
        // and stamp mode is not started.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();

            String uriString = FilePathResolver.resolve(getBaseContext(), uri);
            selectedImagePath = uriString;
            if(uriString != null) {
                loadImageForStamp();

            }else{
                ToastHelper.showTextDurationOnUiThread(PhotoEditorActivity.this,getResources().getString(StringIds.k0),Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoragePaths.initStoragePaths(this);

        Intent intent = getIntent();
        if(intent != null) {
            // -1 marks a missing extra and is caught by the check below; with no intent at all,
            // selected_id stays 0 but docPath stays null, so the activity still finishes.
            selected_id = intent.getIntExtra(SELECTED_ID,-1);
            docPath = intent.getStringExtra("doc_path");
            // selected_id indexes this list through getPageItem, which returns null for an
            // out-of-range index.
            pageItems = new DocumentFolder(docPath).getPages();

            PageItem pageItem = getPageItem(selected_id);
            if(pageItem != null) {
                // Decoded with retry here; initPossiblesRegimes decodes the same file again and
                // replaces this bitmap.
                Dimensions.bmp = BitmapLoader.decodeWithRetry(pageItem.getPath());
                Dimensions.createBitmapForDisplaying();
            }
        }
        if(selected_id < 0 || docPath == null){
            ToastHelper.showTextOnUiThread(this,"getIntExtra fail!");
            finish();
            return;
        }

        reference = new WeakReference<>(PhotoEditorActivity.this);

        isChangedImage = false;
        setContentView(LayoutIds.L);
        set_new_title(getResources().getString(StringIds.h));

        photoEditorView = (PhotoEditorView) findViewById(ViewIds.U1);

        optionsScrollView = (HorizontalScrollView) findViewById(ViewIds.F3);
        optionsScrollView.setHorizontalFadingEdgeEnabled(true);

        // Creating and then cancelling the dialog at once leaves beautifulLoadingBar non-null but
        // hidden.
        showBeautifulBar();
        hideBeautifulBar();

        initPossiblesRegimes();

        setListeners();
    }

    /**
     * Each call builds, shows and stores a new dialog, replacing the previous reference;
     * hideBeautifulBar can only cancel the one stored last.
     */
    public void createBeautifulLoadingBar(){
        AlertDialog.Builder a_builder = new AlertDialog.Builder(new ContextThemeWrapper(PhotoEditorActivity.this, null));
        LayoutInflater layoutInflater = LayoutInflater.from(PhotoEditorActivity.this);
        final View progress_view = layoutInflater.inflate(LayoutIds.v, null);

        a_builder.setView(progress_view);
        beautifulLoadingBar = a_builder.create();
        beautifulLoadingBar.setCancelable(true);
        beautifulLoadingBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        beautifulLoadingBar.show();

        WindowManager.LayoutParams wm_lp = new WindowManager.LayoutParams();
        wm_lp.copyFrom(beautifulLoadingBar.getWindow().getAttributes());
        wm_lp.gravity = Gravity.CENTER;
        // A 110 dp square in pixels from the system density: at density 2.0 the dialog is 220 by
        // 220 px.
        int sz = (int) (110.0f * Resources.getSystem().getDisplayMetrics().density);
        wm_lp.height = wm_lp.width = sz;
        beautifulLoadingBar.getWindow().setAttributes(wm_lp);
    }

    public void showBeautifulBar(){
        // A finishing activity gets no dialog, so no window is shown on a closing screen.
        if(!isFinishing())
            createBeautifulLoadingBar();
    }

    public void hideBeautifulBar(){
        if(beautifulLoadingBar != null) {
            if(beautifulLoadingBar.isShowing()) {
                beautifulLoadingBar.cancel();
            }
        }
    }

    /**
     * Each mode's name must equal the label of its options-bar button, because the click listener
     * finds modes by text. If the page index is invalid, Dimensions.bmp keeps whatever it held
     * before.
     */
    private void initPossiblesRegimes(){

        PageItem pageItem = getPageItem(selected_id);
        if(pageItem != null) {
            Dimensions.bmp = BitmapFactory.decodeFile(pageItem.getPath());
            Dimensions.createBitmapForDisplaying();
        }

        //Crop-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.z0),
                        new PhotoEditor_Crop((LinearLayout) findViewById(ViewIds.F1),photoEditorView))
        );

        //Scale-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.F0),
                        new PhotoEditor_Scale((HorizontalScrollView) findViewById(ViewIds.O1),photoEditorView))
        );

        //Rotate-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.E0),
                        new PhotoEditor_Rotate((LinearLayout) findViewById(ViewIds.N1),photoEditorView))
        );

        //Lighting-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.y0),
                        new PhotoEditor_Lighting((LinearLayout) findViewById(ViewIds.H1),photoEditorView))
        );

        //filters-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.C0),
                        new PhotoEditor_Filters((ImageView) findViewById(ViewIds.c2),(RadioGroup) findViewById(ViewIds.Q0),photoEditorView))
        );

        //annotation-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.D0),
                        new PhotoEditor_Text((EditText) findViewById(ViewIds.T1),photoEditorView,
                                (LinearLayout) findViewById(ViewIds.S1)))
        );

        //paint pen -mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.A0),
                        new PhotoEditor_Paint((LinearLayout) findViewById(ViewIds.M1),photoEditorView))
        );

        //Eraser-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.B0),
                        new PhotoEditor_Eraser((LinearLayout) findViewById(ViewIds.G1),photoEditorView))
        );

        //sign-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.G0),
                        new PhotoEditor_Sign((LinearLayout) findViewById(ViewIds.P1),photoEditorView))
        );

        //stamp-mode
        _regimes.add(
                new PhotoEditorRegime(getResources().getString(StringIds.H0),
                        new PhotoEditor_Stamp(photoEditorView))
        );
    }

    /**
     * The options bar is hidden before the mode shows its own controls; a null regime only hides
     * the bar and sets the title.
     */
    private void setUIforCurrentRegime(PhotoEditorRegime regime){

        optionsScrollView.setVisibility(View.INVISIBLE);
        set_new_title(StringIds.a);
        if(regime != null) {
            regime.showOwnUI();
        }
    }

    private void setListeners(){
        if(toolbar_tv != null)
            toolbar_tv.setOnClickListener((click)->{home_btn_implementation();});

        //generalized onClickListener for general buttons
        final View.OnClickListener general_opts_touchup_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FrameLayout frameView = (FrameLayout)v;
                TextView tView = (TextView)frameView.getChildAt(0);
                String btn_name = tView.getText().toString();

                // Stamp is only remembered here; it starts in loadImageForStamp once the picked
                // image has been decoded.
                if(btn_name.contentEquals(getResources().getString(StringIds.H0))) {
                    for (PhotoEditorRegime r : _regimes) {
                        if (r.name.contentEquals(btn_name)) {
                            currentRegime = r;
                            break;
                        }
                    }

                    startOpenImageFromGalleryActivity();

                }else {
                    // Any other label starts the first mode with the same name; a label that
                    // matches no mode does nothing.
                    for (PhotoEditorRegime r : _regimes)
                        if (r.name.contentEquals(btn_name)) {
                            setUIforCurrentRegime(r);
                            r.startThisRegime(photoEditorView);
                            break;
                        }
                }

            }
        };

        // All ten option buttons share one listener, which tells them apart only by label text.
        optionsScrollView.findViewById(ViewIds.m2).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.V1).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.r2).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.s2).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.W1).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.f2).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.t2).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.Z1).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.X1).setOnClickListener(general_opts_touchup_listener);
        optionsScrollView.findViewById(ViewIds.Y1).setOnClickListener(general_opts_touchup_listener);

        findViewById(ViewIds.d).setOnClickListener((click)->{home_btn_implementation();});
    }

    private void loadImageForStamp(){
        showBeautifulBar();
        EXECUTOR_SERVICE.execute(() -> {
            // BitmapLoader.defaultOptions is a single shared object, so these settings also apply to any
            // other decode that uses it.
            BitmapFactory.Options options = BitmapLoader.defaultOptions;

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 4 decodes a quarter of the width and height, so a 4000 x 3000 image
            // becomes 1000 x 750 with one sixteenth of the pixels.
            options.inSampleSize = 4;

            Bitmap bmp = BitmapFactory.decodeFile(selectedImagePath, options);
            // View and mode changes run back on the main thread. The mode remembered on the stamp
            // click is started first, so the view's current tool is the stamp tool when it is cast
            // to receive the bitmap and path.
            runOnUiThread(() -> {
                hideBeautifulBar();
                setUIforCurrentRegime(currentRegime);
                currentRegime.startThisRegime(photoEditorView);
                ((PhotoEditor_Stamp) photoEditorView.currentRegime.currentListeners).setStampBitmap(bmp, selectedImagePath);
            });
        });
    }

    /**
     * Leaving a mode clears the view's active mode, hides that mode's controls, restores the main
     * title and options bar, resets the view's initiated flag and redraws.
     */
    private void returnToOrdinaryUIregime(PhotoEditorRegime regime){
        photoEditorView.setDrawableAndTouchRegime(null);
        if(regime != null){
            regime.hideOwnUI();
        }
        set_new_title(StringIds.h);
        optionsScrollView.setVisibility(View.VISIBLE);
        photoEditorView.initiated = false;
        photoEditorView.invalidate();
    }

    /**
     * Writes Dimensions.bmp over the page file and saves the item on a worker thread. The runnable
     * and the final hide run on that thread too, and run only when the page index is valid.
     */
    private void returnToPagerWithSaving(Runnable runnable){
        showBeautifulBar();
        EXECUTOR_SERVICE.execute(() -> {
            PageItem item = getPageItem(selected_id);
            if(item != null) {
                BitmapSaver.saveBitmap(Dimensions.bmp, item.getPath());
                item.saveChanges();
                if (runnable != null)
                    runnable.run();
                hideBeautifulBar();
            }
        });
    }

    private void returnToPreviousActivity(){
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    /**
     * With changes, each mode applies its work to the page path. Saving and finishing follow only
     * when came_from names DocumentActivity; for any other value nothing more happens here.
     * Without changes, the activity just closes.
     */
    private void apply_btn_implementation(){
        if(isChangedImage){
            isChangedImage = false;

            PageItem currentItem = getPageItem(selected_id);
            if(currentItem != null) {
                for (PhotoEditorRegime regime : _regimes) {
                    if (regime == null)
                        continue;
                    regime.onApplyClicked(currentItem.getPath());
                }
            }

            if(came_from.contentEquals(DocumentActivity.class.getSimpleName())){
                returnToPagerWithSaving(() -> {
                    hideBeautifulBar();
                    returnToPreviousActivity();
                });
            }
        }else{
            returnToPreviousActivity();
        }
    }

    /**
     * The finish listener is set before apply so the mode can return the screen to the options bar
     * when it completes. If apply throws, a toast is shown and the screen returns at once.
     */
    private void apply_btn_for_regime_implementation(){
        photoEditorView.currentRegime.setOnFinishListener(new PhotoEditorDrawAndTouchInterface.OnFinish() {
            @Override
            public void onFinish(int funcID) {
                returnToOrdinaryUIregime(photoEditorView.currentRegime);
            }
        });

        try {
            photoEditorView.currentRegime.apply();
        } catch (Exception e){
            e.printStackTrace();
            ToastHelper.showTextDurationOnUiThread(PhotoEditorActivity.this,"Error in apply function",Toast.LENGTH_SHORT);
            returnToOrdinaryUIregime(photoEditorView.currentRegime);
        }

    }

    /**
     * Valid indices are 0 to size minus 1; anything else gives null, and callers then skip their
     * page work.
     */
    private PageItem getPageItem(int id){
        if(id >= 0 && id < pageItems.size()){
            return pageItems.get(id);
        }
        return null;
    }

    /**
     * The banner is hidden while the dialog is up. The positive button applies and saves, the
     * negative one leaves without saving, and cancelling brings the banner back.
     */
    private void showExitDialog() {
        // Create an alert builder
        hideBottomAdBanner();
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,DimenIds.a))
                .setMessage(StringIds.c1)
                .setPositiveButton(StringIds.i, (dialogInterface, whichButton) -> apply_btn_implementation())
                .setNegativeButton(StringIds.b, (dialogInterface, whichButton) -> returnToPreviousActivity())
                .setOnCancelListener((dialogInterface ->{
                    showBottomAdBanner();
                }))
                .create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Each mode gets onDestroy before the activity's own teardown; null entries are skipped.
        for (PhotoEditorRegime r: _regimes){
            if(r == null)
                continue;
            r.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();

        photoEditorView.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            home_btn_implementation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back goes first to the active mode; if the mode does not consume it, the mode is closed
        // instead. With no active mode, unsaved changes open the exit dialog; otherwise the
        // activity finishes and the key also reaches super.onKeyDown.
        if((keyCode == KeyEvent.KEYCODE_BACK)){
            if(photoEditorView.currentRegime != null){
                if (photoEditorView.currentRegime.onKeyDown(keyCode, event))
                    return true;
                else {
                    returnToOrdinaryUIregime(photoEditorView.currentRegime);
                    return true;
                }
            }else{
                if(isChangedImage) {
                    showExitDialog();
                    return true;
                } else {
                    returnToPreviousActivity();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * home_btn_implementation is called from the toolbar text, the home menu item and a second
     * home view, so all three behave the same.
     */
    private void home_btn_implementation(){
        // When the title matches AppData.mainModeTitle, the whole edit is applied; otherwise only the
        // active mode is applied.
        if(title.contentEquals(AppData.mainModeTitle))
            apply_btn_implementation();
        else
            apply_btn_for_regime_implementation();
    }
}
