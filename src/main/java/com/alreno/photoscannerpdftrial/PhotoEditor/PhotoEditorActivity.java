/*
 * Hosts the photo editor for one document page, chosen by the SELECTED_ID extra, and switches
 * between a toolbar of tool buttons and one active tool at a time. Each tool is a
 * PhotoEditorRegime looked up by the text of the tapped button's label; starting one hides the
 * toolbar, sets the Apply title and hands drawing and touch to PhotoEditorView. The Apply, back
 * and home actions either finish the active tool or, once back in toolbar mode, save
 * Dimensions.bmp on a background task. The static isChangedImage flag decides whether leaving asks
 * to save, and it is reset in onCreate.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.alreno.photoscannerpdftrial.CustomActivities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentActivity;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForSlider.PagerStateAdapter;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.Utils.BitmapStore;
import com.alreno.photoscannerpdftrial.Utils.UriPathResolver;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;
import com.alreno.photoscannerpdftrial.bitmap.BitmapDecodeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The public static fields are shared with other code, and This always points at the most recently
 * created editor instance.
 */
public class PhotoEditorActivity extends AdBannerAndToolbarActivity {

    public static final String SELECTED_ID = "slected id photo editor";

    private PhotoEditorView _thisView;
    /**
     * Holds one regime per tool, and each name is the localized label string that
     * general_opts_touchup_listener matches against the tapped button's text.
     */
    private final List<PhotoEditorRegime> _regimes = new ArrayList<>();
    int selected_id;
    private HorizontalScrollView _generalOptions;
    /**
     * Set only for the stamp tool, so that onActivityResult and loadImageForStamp know which
     * regime to start once the picked image is decoded.
     */
    PhotoEditorRegime currentRegime;
    String selectedImagePath;

    public static int touch_down_color;
    public static int default_color;

    public static PhotoEditorActivity This;

    public static AlertDialog beautifulLoadingBar;
    public static ProgressDialog progressDialogLoading;
    public static ImageView centralImageView;
    public static boolean isChangedImage = false;


    // Private functions

    private void initPossiblesRegimes()
    {
        // The static context must be set before any tool object is constructed, and each panel is
        // looked up by id, so this has to run after setContentView and after _thisView is
        // assigned.
        PhotoEditorRegime.ctx = this;
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.action_crop), new PhotoEditor_Crop((LinearLayout)findViewById(R.id.pe_crop))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.action_scale), new PhotoEditor_Scale((HorizontalScrollView)findViewById(R.id.pe_scale))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.action_rotate_left), new PhotoEditor_Rotate((RelativeLayout)findViewById(R.id.pe_rotate))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.iconLighting), new PhotoEditor_Lighting((RelativeLayout)findViewById(R.id.pe_lighting))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.action_filters), new PhotoEditor_Filters((LinearLayout) findViewById(R.id.scroll_layout))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.iconInsertText), new PhotoEditor_Text((CustomEditText)findViewById(R.id.pe_textEditArea), _thisView, (LinearLayout)findViewById(R.id.pe_text))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.iconTextMarkers), new PhotoEditor_Paint((LinearLayout)findViewById(R.id.pe_paint))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.iconClean), new PhotoEditor_Eraser((LinearLayout)findViewById(R.id.pe_eraser))));
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.iconInsertSign), new PhotoEditor_Sign((LinearLayout)findViewById(R.id.pe_sign))));
        // The stamp tool gets no panel view; its bitmap arrives later through setStampBitmap.
        _regimes.add(new PhotoEditorRegime(getResources().getString(R.string.iconStamp), new PhotoEditor_Stamp()));
    }

    private void setListeners() {
        if(toolbar_tv!=null)
            toolbar_tv.setOnClickListener(v -> home_btn_implementation());

        // Only odd-indexed children of the row are treated as buttons: each one is a
        // RelativeLayout whose child 1 is the BcgButtonView and whose child 0 is the label
        // TextView that the touch-up listener reads.
        LinearLayout opt_buttons_container = (LinearLayout) _generalOptions.getChildAt(0);
        for (int i = 0; i < opt_buttons_container.getChildCount(); i++) {
            if (i % 2 != 0) {
                BcgButtonView current_btn = (BcgButtonView) ((RelativeLayout) opt_buttons_container.getChildAt(i)).getChildAt(1);
                current_btn.setOnTouchUpListener(general_opts_touchup_listener);
            }
        }

        BcgButtonView back_arrow_view = findViewById(R.id.back_btn);
        back_arrow_view.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                // While a tool is open, the tool sees back first; if it returns false, the editor
                // goes back to toolbar mode instead of leaving.
                if(_thisView.currentRegime!=null)
                {
                    if(!_thisView.currentRegime.onKeyDown(KeyEvent.KEYCODE_BACK, null))
                        returnToOrdinaryUIregime(_thisView.currentRegime);
                }
                else {
                    if (isChangedImage)
                        showExitDialog();
                    else
                        returnToPreviousActivity();
                }
            }
        });

        View apply_btn = findViewById(R.id.applyButtonSensor);
        apply_btn.setOnClickListener(v -> home_btn_implementation());
    }
    private void home_btn_implementation() {
        // The title acts as the mode flag. A title matching AppData.readyMessage saves or closes
        // the whole edit, and any other title, such as the Apply title set by
        // setUIforCurrentRegime, applies the open tool.
        if(Title.contentEquals(AppData.readyMessage))
            apply_btn_implementation();
        else
            apply_btn_for_regime_implementation();
    }
    private void apply_btn_implementation() {
        if (isChangedImage){
            // The flag is cleared before saving. If came_from matches neither activity name,
            // nothing is saved and the activity stays open.
            isChangedImage = false;
            if (came_from.contentEquals(DocumentActivity.class.getSimpleName()))
                returnToMainMenuWithSaving();
            else if (came_from.contentEquals(PagerActivity.class.getSimpleName()))
                returnToPagerWithSaving();
        } else
            returnToPreviousActivity();
    }
    private void apply_btn_for_regime_implementation() {
        // The finish listener is registered before apply(), so a tool that completes later still
        // brings the UI back to toolbar mode through onFinish.
        _thisView.currentRegime.setOnFinishListener(new PhotoEditorDrawAndTouchInterface.OnFinish() {
            @Override
            public void onFinish(int result_code) {
                returnToOrdinaryUIregime(_thisView.currentRegime);
            }
        });
        try {
            _thisView.currentRegime.apply();
        }catch (Exception e){
            ToastUtils.showToast(_thisView.getContext(),"Error in apply function", Toast.LENGTH_SHORT);
            returnToOrdinaryUIregime(_thisView.currentRegime);
        }
    }

    private void startOpenImageFromGalleryActivity() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is the only one started here, so onActivityResult does not check it.
        startActivityForResult(Intent.createChooser(intent, "Select Pictures"), 1);
    }



    // --------------------------------------------------------------------


    // OVERRIDE METHODS

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //INIT SELECTED ID VARIABLE
        Intent intent = getIntent();
        // With a null intent, selected_id keeps its default of 0 and passes the check below, but a
        // missing extra gives -1 and closes the activity before any view is set up.
        if(intent!=null)
            selected_id = intent.getIntExtra(SELECTED_ID, -1);
        else
            AppData.logError(AppData.logTag, "Intent is null " + PhotoEditorActivity.class.getSimpleName());
        if(selected_id<0) {
            ToastUtils.showToast(this,"getIntExtra fail!");
            finish();
            return;
        }
        This = this;

        // The flag is static and outlives earlier editor instances, so it is cleared for each new
        // page.
        isChangedImage = false;

        AppData.logError(AppData.logTag, "onCreate (PhotoEditorActivity)");

        setContentView(R.layout.photo_editor_layout);

        set_new_title(getResources().getString(R.string.Ready));

        getSupportActionBar().a(getResources().getDrawable(R.drawable.ic_done_small));

        {
            // SET MEASUREMENTS
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;

            LinearLayout bllc = findViewById(R.id.bottom_layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (screenHeight * CameraAlrenoActivity.bottomPanelHeightRatio));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bllc.setLayoutParams(params);
        }

        default_color = getResources().getColor(R.color.transparent_color);
        touch_down_color = getResources().getColor(R.color.color_accent);

        _thisView = findViewById(R.id.photoEditorView);

        _generalOptions = findViewById(R.id.sv_photo_editor_general);
        _generalOptions.setHorizontalFadingEdgeEnabled(true);

        // Create a progressdialog
        progressDialogLoading = new ProgressDialog(_thisView.getContext());
        progressDialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogLoading.setCancelable(false);
        progressDialogLoading.setMessage(getString(R.string.loading));

        // Builds the loading dialog and cancels it straight away, so beautifulLoadingBar refers to
        // a dialog created for this activity.
        showBeautifulBar();
        hideBeautifulBar();


        // Tools are created before the listeners that look them up by name are attached.
        initPossiblesRegimes();
        setListeners();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked
                home_btn_implementation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Back is consumed while a tool is open, or while the exit dialog is shown for unsaved
            // changes.
            if(_thisView.currentRegime!=null)
            {
                if(!_thisView.currentRegime.onKeyDown(keyCode, event))
                    returnToOrdinaryUIregime(_thisView.currentRegime);
                return true;
            }
            else
            {
                if (isChangedImage) {
                    showExitDialog();
                    return true;
                }
                else
                    returnToPreviousActivity();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The picked content Uri is resolved to a file path because the stamp bitmap is
            // decoded from a path.
            Uri selectedUri = data.getData();
            // Get the path from the Uri and set it as the image path
            selectedImagePath = UriPathResolver.getPath(getBaseContext(), selectedUri);

            if(selectedImagePath!=null) {
                // The stamp tool itself starts only after decoding finishes, in onPostExecute.
                new loadImageForStamp().execute();
            }
            else {
                ToastUtils.showToast(_thisView.getContext(), getResources().getString(R.string.messageNullStringPath), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces a redraw on return, for example after the gallery picker closes.
        _thisView.invalidate();
    }

    //------------------------------------------------------------------------


    // UI Functions

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates; for example, 110 dp at density 2.75 gives
        // 302.5, stored as 302.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    public void hideBeautifulBar() {
        // Safe to call when no dialog exists yet, and a dialog that is already hidden is left
        // alone.
        if(beautifulLoadingBar!=null) {
            if(beautifulLoadingBar.isShowing()) {
                beautifulLoadingBar.cancel();
            }
        }
        return;
    }
    public void showBeautifulBar() {
        //if activity is finished, returns
        if(isFinishing())
            return;
        createBeautifulLoadingBar();
    }
    /**
     * Each call builds a new dialog and replaces the static reference. Its width and height are
     * set to a centered 110 dp square after show().
     */
    public void createBeautifulLoadingBar() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.loadinglogolayout,
                null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, null));

        builder.b(view);

        beautifulLoadingBar = builder.a();

        // The dialog is cancelable, so back can dismiss the loading bar while a save or decode is
        // still running.
        beautifulLoadingBar.setCancelable(true);
        beautifulLoadingBar.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        beautifulLoadingBar.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = beautifulLoadingBar.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.gravity = Gravity.CENTER;
        lp.width = dpToPx(110);
        lp.height = dpToPx(110);

        window.setAttributes(lp);
    }

    public void set_new_title(int rid)
    {
        setTitle(getResources().getString(rid));
    }
    public void set_new_title(String new_title)
    {
        setTitle(new_title);
    }


    //------------------------------------------------------------------------


    // MAIN LOGIC Functions

    private void returnToOrdinaryUIregime(PhotoEditorRegime currentReg)
    {
        // Clearing the view's regime comes first, so the view stops forwarding draw and touch
        // events to the tool before its panel is hidden.
        _thisView.setDrawableAndTouchRegime(null);
        if(currentReg!=null)
            currentReg.hideOwnUI();
        set_new_title(R.string.Ready);
        _generalOptions.setVisibility(View.VISIBLE);

        // Resets the view's initiated flag before the redraw.
        _thisView.initiated = false;
        _thisView.invalidate();
    }

    private void setUIforCurrentRegime(PhotoEditorRegime reg)
    {
        // INVISIBLE rather than GONE keeps the toolbar's layout space while a tool panel is shown.
        _generalOptions.setVisibility(View.INVISIBLE);
        set_new_title(R.string.Apply);
        if(reg!=null)
            reg.showOwnUI();
    }

    // Listeners

    private final BcgButtonView.onTouchUpListener general_opts_touchup_listener = new BcgButtonView.onTouchUpListener() {
        @Override
        public void onTouchUp(View view) {
            // The tool name is the text of the TextView at child 0 of the button's parent, the
            // same layout that setListeners walks.
            String name = ((TextView)((RelativeLayout)view.getParent()).getChildAt(0)).getText().toString();
            // The stamp tool needs an image first, so it is only remembered here and the gallery
            // picker is opened.
            if(name.contentEquals(getResources().getString(R.string.iconStamp)))
            {
                for (PhotoEditorRegime regime: _regimes)
                    if(regime.name.contentEquals(name))
                    {
                        currentRegime = regime;
                        break;
                    }
                startOpenImageFromGalleryActivity();
                return;
            }
            // Other tools start at once. If no regime name matches the label, nothing happens.
            for (PhotoEditorRegime regime: _regimes)
                if(regime.name.contentEquals(name))
                {
                    setUIforCurrentRegime(regime);
                    regime.startThisRegime(_thisView);
                    break;
                }

            return;
        }
    };

    private final View.OnTouchListener general_opts_item_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    v.setBackgroundColor(touch_down_color);
                    return true;
                }


                case MotionEvent.ACTION_UP: {
                    v.setBackgroundColor(default_color);
                    v.performClick();
                    AppData.logError(AppData.logTag, "Touch register (general_opts_item_listener)");

                    String name = ((TextView)((RelativeLayout)v).getChildAt(0)).getText().toString();
                    if(name.contentEquals(getResources().getString(R.string.iconStamp)))
                    {
                        for (PhotoEditorRegime regime: _regimes)
                            if(regime.name.contentEquals(name))
                            {
                                currentRegime = regime;
                                break;
                            }
                        startOpenImageFromGalleryActivity();
                        return false;
                    }

                    for (PhotoEditorRegime regime: _regimes)
                        if(regime.name.contentEquals(name))
                        {
                            setUIforCurrentRegime(regime);
                            regime.startThisRegime(_thisView);
                            break;
                        }

                    return true;
                }

                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_SCROLL:
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_EXIT: {
                    v.setBackgroundColor(default_color);
                    return true;
                }
            }
            return false;
        }
    };


    // ACTIVITY RETURN METHODS

    class loadImageForStamp extends AsyncTask< Void , Void , Void > {

        // variable for bitmap
        Bitmap bmp;
        @Override
        protected void onPreExecute() {

            showBeautifulBar();
        }

        protected Void doInBackground(Void... arg0) {

            // These settings are written into the shared BitmapDecodeConfig.options object, so
            // later users of it see them too.
            BitmapFactory.Options opt = BitmapDecodeConfig.options;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 4 quarters each dimension: a 4000x3000 photo decodes to 1000x750,
            // one sixteenth of the pixels.
            opt.inSampleSize = 4;

            // Runs off the UI thread. The bitmap may be null if decoding fails, and it is passed
            // on as it is.
            bmp = BitmapFactory.decodeFile(selectedImagePath, opt);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            hideBeautifulBar();

            // Runs on the UI thread after decoding. The cast below holds because currentRegime is
            // the stamp regime found by name, and startThisRegime has just made it the view's
            // current regime.
            setUIforCurrentRegime(currentRegime);
            currentRegime.startThisRegime(_thisView);
            PhotoEditor_Stamp cur_lstnrs = (PhotoEditor_Stamp)_thisView.currentRegime.currentListeners;
            cur_lstnrs.setStampBitmap(bmp,selectedImagePath);

        }
    }

    private void returnToShareViewWithSaving()
    {
        this.showBeautifulBar();
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... aVoid) {
                BitmapStore.saveBitmap(Dimensions.bmp, DocumentStore.pages.get(selected_id).getPath());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                hideBeautifulBar();
                returnToPreviousActivity();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used when the editor was opened from PagerActivity: it saves the full bitmap, rebuilds the
     * page preview and copies that preview into the pager item at selected_id, so the slider shows
     * the edit.
     */
    private void returnToPagerWithSaving()
    {
        this.showBeautifulBar();
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... aVoid) {
                BitmapStore.saveBitmap(Dimensions.bmp, DocumentStore.pages.get(selected_id).getPath());
                BitmapStore.updatePreview(Dimensions.bmp, DocumentStore.pages.get(selected_id));
                PagerStateAdapter.get(selected_id).privateBMP = DocumentStore.pages.get(selected_id).getPreview();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                hideBeautifulBar();
                returnToPreviousActivity();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used when the editor was opened from DocumentActivity: it saves the bitmap and preview in
     * the background, then refreshes the document page adapter on the UI thread before closing.
     */
    private void returnToMainMenuWithSaving()
    {
        this.showBeautifulBar();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... aVoid) {
                BitmapStore.saveBitmap(Dimensions.bmp, DocumentStore.pages.get(selected_id).getPath());
                BitmapStore.updatePreview(Dimensions.bmp, DocumentStore.pages.get(selected_id));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                hideBeautifulBar();
                DocumentActivity.pageAdapter.refresh();
                returnToPreviousActivity();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void returnToPreviousActivity()
    {

        finish();
        // Replaces the default transition with a fade when closing.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Yes takes the same path as Apply in toolbar mode, saving according to came_from; No closes
     * without saving.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));

        builder.c(R.string.save_changes_message);

        builder.b(R.string.Yes,
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                    apply_btn_implementation();
        }
        });

        builder.a(R.string.No,
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                    returnToPreviousActivity();
        }
        });

        AlertDialog alertDialog = builder.a();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}
