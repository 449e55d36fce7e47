/*
 * Provides the crop tool of the photo editor: the user picks a rectangular or a free four-corner
 * (perspective) contour with two radio buttons, and a ContourManager draws that contour on the
 * shared PhotoEditorView and handles its touches. The initiated flag, guarded by lock_init, makes
 * the next draw re-initialize the contour manager against the view; mode switches, showing the UI
 * and size changes clear it. apply() maps the contour corners from screen coordinates to bitmap
 * pixels on a background thread. It then either cuts an axis-aligned region out of Dimensions.bmp
 * or perspective-corrects it, rebuilds the display bitmap and reports to the finish listener.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.ContourManager;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.UI.PaperFormat.PaperFormatModel;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

public class PhotoEditor_Crop implements PhotoEditorDrawAndTouchInterface {

    // vars:
    private final Object lock_init = new Object();
    /**
     * False means the next draw calls initPars before drawing, so the contour is rebuilt for the
     * current mode and view size.
     */
    private boolean initiated;
    /**
     * Mirrors the radio buttons; apply() reads it to choose between a plain crop and a perspective
     * correction.
     */
    enum CurrReg{
        RECT, PERSPECTIVE
    }
    CurrReg currentRegime;

    ContourManager contourManager;

    private LinearLayout optionsLayout;

    private OnFinish onFinishListener;
    private RadioButton perspectiveCheck, rectangleCheck;

// -------------------------------------------------------------------------------------------------

    private void initInterface(LinearLayout layout){

        optionsLayout = layout;

        // Relies on a fixed layout: child 0 of the options layout is a RelativeLayout, and its
        // child 0 is the container; each radio button is child 0 of the RelativeLayout at
        // container index 0 or 1.
        LinearLayout container = (LinearLayout)((RelativeLayout)optionsLayout.getChildAt(0)).getChildAt(0);

        rectangleCheck     = (RadioButton)((RelativeLayout)container.getChildAt(0)).getChildAt(0);
        perspectiveCheck   = (RadioButton)((RelativeLayout)container.getChildAt(1)).getChildAt(0);


        // The two listeners keep the buttons exclusive: unchecking one selects the other mode.
        // Because perspectiveCheck()/rectangleCheck() only call setChecked when the state differs,
        // the chain of listener calls stops after one round.
        rectangleCheck    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) rectangleCheck();
                else          perspectiveCheck();
            }
        });
        perspectiveCheck  .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) perspectiveCheck();
                else          rectangleCheck();
            }
        });

    }
    // init and setup vars and params:
    private void initPars(){
        // setup vars
        contourManager.initialize(PhotoEditorView.view, null);
    }

    /**
     * initInterface must run first, because is_arbitrary_check reads the radio button it assigns;
     * the starting mode follows whichever button the layout has checked.
     */
    public PhotoEditor_Crop(LinearLayout options_layout){
        int color = AppData.accentColor;

        initInterface(options_layout);
        initiated = false;
        contourManager = new ContourManager(color, is_arbitrary_check() ? ContourManager.SHAPE_MODE.ARBITRARY: ContourManager.SHAPE_MODE.RECTANGLE);
        currentRegime = is_arbitrary_check() ? CurrReg.PERSPECTIVE : CurrReg.RECT;

    }

    private boolean is_arbitrary_check(){
        return perspectiveCheck.isChecked();
    }
    /**
     * The invalidate triggers a draw, which re-initializes the contour manager in the new shape
     * mode because initiated was cleared.
     */
    private void perspectiveCheck(){
        if(!perspectiveCheck.isChecked()) perspectiveCheck.setChecked(true);
        if(rectangleCheck.isChecked())    rectangleCheck.setChecked(false);
        currentRegime = CurrReg.PERSPECTIVE;
        contourManager.setShape_mode(ContourManager.SHAPE_MODE.ARBITRARY);
        // let`s force the update
        initiated = false;
        PhotoEditorView.view.invalidate();
    }
    private void rectangleCheck(){
        if(!rectangleCheck.isChecked())    rectangleCheck.setChecked(true);
        if(perspectiveCheck.isChecked())   perspectiveCheck.setChecked(false);
        currentRegime = CurrReg.RECT;
        contourManager.setShape_mode(ContourManager.SHAPE_MODE.RECTANGLE);
        // let`s force the update
        initiated = false;
        PhotoEditorView.view.invalidate();
    }

// -------------------------------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        // The same lock guards the corner rescaling in apply(), so a draw never runs while the
        // corners are half converted.
        synchronized (lock_init) {   // init params (if needed)
            if (!initiated) {
                initPars();
                initiated = true;
            }

            contourManager.draw(canvas, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        }
    }

    @Override
    public boolean touchListener(MotionEvent event) {
        return contourManager.touchListener(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No keys are handled here.
        return false;
    }

    @Override
    public void showOwnUI(){
        // Forces the contour to be rebuilt the next time the tool is drawn after being shown
        // again.
        initiated = false;
        optionsLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideOwnUI(){
        optionsLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init){
            initiated = false;
        }
    }

    @Override
    public void apply() {
        // A contour flagged as a bad loop is refused with a short message, and nothing is cropped.
        if (contourManager.isBadLoop) {
            ToastUtils.show(PhotoEditorView.view.getContext(), PhotoEditorView.view.getContext().getString(R.string.messageBadLoop), Toast.LENGTH_SHORT);
            return;
        }

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the work starts: marks the image as changed and
                // shows the progress bar.
                PhotoEditorActivity.isChangedImage = true;
                PhotoEditorActivity.This.showBeautifulBar();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Ratio of bitmap pixels to displayed pixels per axis. For example, a bitmap 2000
                // wide shown 500 wide gives scaleX 4, so a corner at display x 150 with crop
                // origin x 50 maps to (150-50)*4 = 400.
                float scaleX = (float) Dimensions.bmp.getWidth() / PhotoEditorView._boundsChecker.displayWidth, scaleY = (float) Dimensions.bmp.getHeight() / PhotoEditorView._boundsChecker.displayHeight;
                Vector2d[] angles = contourManager.angles;

                synchronized (lock_init) {
                    for(int i=0; i<angles.length; i++){
                        // Converts the contour manager's own corner objects in place, so after
                        // this loop its points are in bitmap pixels.
                        angles[i].subtractVoid(PhotoEditorView._boundsChecker.cropRegion.origin);
                        angles[i].multiplyScalar(scaleX, scaleY);
                    }
                }

                // Perspective mode passes a copy of the corner array, the full bitmap size and the
                // height/width ratio of the chosen paper format. Rectangle mode takes corner 0 as
                // the top-left, width from corners 0 and 1 and height from corners 0 and 2. For
                // example, (400,200), (1600,200) and y 1000 give a 1200x800 region at 400,200.
                Dimensions.bmp = (currentRegime == CurrReg.PERSPECTIVE) ? PerspectiveCorrector.startPerspectveConversion(Dimensions.bmp, contourManager.angles.clone(), Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(),
                                                                            PaperFormatModel.getChecked(AppSettings.paperFormat).getFormatHWratio())
                                                                        : Bitmap.createBitmap(Dimensions.bmp, (int)angles[0].x, (int)angles[0].y, (int)Math.abs(angles[1].x-angles[0].x), (int)Math.abs(angles[2].y-angles[0].y));

                // The display bitmap is regenerated from the new Dimensions.bmp so the view shows
                // the result.
                Dimensions.createBitmapForDisplaying();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread; setOnFinishListener must have been called before apply().
                onFinishListener.onFinish(1);
                PhotoEditorActivity.This.hideBeautifulBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setOnFinishListener(OnFinish of) {
        onFinishListener = of;
    }
}
