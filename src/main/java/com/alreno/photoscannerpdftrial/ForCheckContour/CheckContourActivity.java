/*
 * Screen where the user checks the detected document contour before cropping. onCreate decides
 * where the image and contour come from: a saved contour, a fresh detection or a reloaded bitmap.
 * resetProgressDelayed then starts the take-picture button countdown, whose end calls applyContour
 * unless autoAccept has been cleared. applyContour converts the contour corners to bitmap
 * coordinates and starts an AlphaFadeTask, which calls mapContourToView repeatedly to animate the
 * view toward the page frame before the crop runs in the background. The Phase field coordinates a
 * back press with loading work: back during START only marks the screen, and the loading code then
 * closes it.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.Archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.CustomActivities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.ForDimensions.ContourManager;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Views.ContourView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.detection.ContourDetector;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppPaths;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.UI.PaperFormat.PaperFormatAdapter;
import com.alreno.photoscannerpdftrial.UI.PaperFormat.PaperFormatModel;
import com.alreno.photoscannerpdftrial.UI.TakePictureBtn;
import com.alreno.photoscannerpdftrial.Utils.BackgroundTaskRunner;
import com.alreno.photoscannerpdftrial.Utils.ContourAdjuster;
import com.alreno.photoscannerpdftrial.Utils.StringUtils;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;
import com.alreno.photoscannerpdftrial.Utils.ViewAnimations;
import com.alreno.photoscannerpdftrial.Utils.listeners.AnimationEndListener;
import com.alreno.photoscannerpdftrial.imaging.BitmapDecodeConfig;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class CheckContourActivity extends ActivityForPurchases {
    /**
     * Static handle set in onCreate to the newest instance.
     */
    public static CheckContourActivity instance = null;
    ProgressBar progressBar;

    /**
     * Read by the back key, the buttons and the loading callbacks. Only FINISH lets applyContour,
     * rotation and the back button act.
     */
    Phase state;
    /**
     * START is set after returning from the filter screen, while a quick back press is awaited.
     * WAITING_FINISH_AFTER_INTERRUPTION records a back press during START, so the pending load
     * closes the screen instead of showing it.
     */
    enum Phase {
        START,
        FINISH,
        WAITING_FINISH_AFTER_INTERRUPTION
    }

    private TakePictureBtn takePictureBtn;
    /**
     * Static flag that lets the end of the take-picture button animation apply the contour by
     * itself. A back press, a return from the filter screen or an arrival from it clears the flag,
     * and onCreate sets it again.
     */
    public static boolean autoAccept = true;

    CheckContourView contourView;
    /**
     * Set by AlphaStepRunnable when the fade finishes, so the crop starts only once. onCreate and
     * onResume reset it.
     */
    public boolean finalized = false;






    BcgButtonView applyBtn,moreBtn, backBtn, rotateLeftBtn,rotateRightBtn,docFormatBtn, contourBtn;
    TextView formatNameTv;
    LinearLayout moreToolbar;
    RelativeLayout paperFormatLayout;
    ListView paperFormatList;
    PaperFormatAdapter paperFormatAdapter;

    private FirebaseAnalytics analytics;





    /**
     * Moves the four contour corners a fraction step_index/max_step of the way from their bitmap
     * positions to the frame between the toolbars. It converts that quad to view coordinates and
     * stores a matrix that maps the original quad onto it. AlphaStepRunnable calls it with
     * step_index rising from 0 to 1000 and max_step 1000, so the last call lands exactly on the
     * frame.
     */
    final void mapContourToView(float mul, Vector2d[] checkContourActivityPoints, float step_index, int max_step) {
        // Corners are truncated to ints. These become both the start of the interpolation and the
        // source quad for the matrix.
        final int[] pts_arr_2 = new int[]{(int) checkContourActivityPoints[0].x, (int) checkContourActivityPoints[0].y, (int) checkContourActivityPoints[1].x, (int) checkContourActivityPoints[1].y, (int) checkContourActivityPoints[2].x, (int) checkContourActivityPoints[2].y, (int) checkContourActivityPoints[3].x, (int) checkContourActivityPoints[3].y};

        /**
         * translate points for space of checkActivity
         *  */
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        View toolbar = findViewById(R.id.measuredUpperToolbar);
        View bottombar=findViewById(R.id.measuredBottomToolbar);
        int bottomestimated=dpToPx(107);
        // The toolbar bottom and the bottom bar top are view pixels. The next lines rescale them
        // to bitmap rows by multiplying by bitmap height over view height.
        int top=toolbar.getBottom();
        int bottom=bottombar.getTop();
        float top_f=(float)(Dimensions.bmpForDisplaying.getHeight())*top/contourView.getHeight();
        float bottom_f=(float)(Dimensions.bmpForDisplaying.getHeight())*((float) bottom/contourView.getHeight());
        // Fraction of the view width left on each side when a frame of height bottom-top, with the
        // checked paper's height-to-width ratio, is centred. Example: a view 1080 wide, bottom-top
        // of 1400 and a ratio of 1.414 give a frame about 990 wide, so leftPadding is
        // (1080-990)/1080/2, about 0.042.
        float leftPadding=(contourView.getWidth()-(((float)bottom-top)/ PaperFormatModel.getChecked(AppSettings.paperFormats).getFormatHWratio()))/contourView.getWidth()/2;
        float left=Dimensions.bmpForDisplaying.getWidth()*leftPadding;
        float rigth=Dimensions.bmpForDisplaying.getWidth()*(1-leftPadding);
        Log.e("sizes","displayHeight: "+height);
        Log.e("sizes","displayWidth: "+width);
        Log.e("sizes","thisViewHeight: "+contourView.getHeight());
        Log.e("sizes","thisViewWidth: "+contourView.getWidth());
        Log.e("sizes","bitmapHeight: "+Dimensions.bmpForDisplaying.getHeight());
        Log.e("sizes","bitmapWidth: "+Dimensions.bmpForDisplaying.getWidth());
        Log.e("sizes","bottomestimated: "+bottomestimated);
        Log.e("sizes","bottommeasured: "+top);

        Vector2d lt,rt,lb,rb;
        // Target corners in bitmap coordinates.
        lt=new Vector2d(left,top_f);
        rt=new Vector2d(rigth,top_f);
        lb=new Vector2d(left,bottom_f);
        rb=new Vector2d(rigth,bottom_f);

        // Offset from each current corner to its target. Contour points 0 to 3 pair with lt, rt,
        // rb, lb, so the contour runs clockwise from the top left.
        Vector2d v1 = new Vector2d(lt.x - pts_arr_2[0], lt.y - pts_arr_2[1]);
        Vector2d v2 = new Vector2d(rt.x - pts_arr_2[2], rt.y - pts_arr_2[3]);
        Vector2d v3 = new Vector2d(rb.x - pts_arr_2[4], rb.y - pts_arr_2[5]);
        Vector2d v4 = new Vector2d(lb.x - pts_arr_2[6], lb.y - pts_arr_2[7]);


        // Per-step deltas. Example: a corner at x 100 with target 40 and max_step 1000 gives dX
        // -0.06, so step_index 500 puts it at 70.
        float dX0 = ((v1.x ) / max_step);
        float dX1 = ((v2.x ) / max_step);
        float dX2 = ((v3.x ) / max_step);
        float dX3 = ((v4.x ) / max_step);
        float dY0 = ((v1.y ) / max_step);
        float dY1 = ((v2.y ) / max_step);
        float dY2 = ((v3.y ) / max_step);
        float dY3 = ((v4.y ) / max_step);
        v1.normalize();
        v2.normalize();
        v4.normalize();
        v3.normalize();




        float[] src = {(float) pts_arr_2[0], (float) pts_arr_2[1], (float) pts_arr_2[2], (float) pts_arr_2[3], (float) pts_arr_2[4], (float) pts_arr_2[5], (float) pts_arr_2[6], (float) pts_arr_2[7]};
        // mul is the bitmap-width-per-bounds-width factor from applyContour, so x is divided back
        // by it. y uses the bounds-height to bitmap-height ratio directly.
        float scale = 1 / mul;
        // Interpolated corners, still in bitmap coordinates, written into the view's point array.
        contourView.contourPoints = new float[]{(checkContourActivityPoints[0].x + (dX0 * step_index)), ((checkContourActivityPoints[0].y + (dY0 * step_index))), (checkContourActivityPoints[1].x + (dX1 * step_index)), ((checkContourActivityPoints[1].y + (dY1 * step_index))), (checkContourActivityPoints[2].x + (dX2 * step_index)), ((checkContourActivityPoints[2].y + (dY2 * step_index))), (checkContourActivityPoints[3].x + (dX3 * step_index)), ((checkContourActivityPoints[3].y + (dY3 * step_index)))};

        // Even indices are x and odd indices are y. They are scaled separately because the two
        // axes use different factors.
        for (int p = 0; p < 8; p++) contourView.contourPoints[p] *= (p % 2 == 0) ? scale : (float) ContourManager._boundsChecker.height / Dimensions.bmpForDisplaying.getHeight();


        // Adding the bounds origin undoes the subtraction done in applyContour, so the points are
        // placed in view space.
        contourView.contourPoints[0] += ContourManager._boundsChecker.bounds.origin.x;
        contourView.contourPoints[2] += ContourManager._boundsChecker.bounds.origin.x;
        contourView.contourPoints[4] += ContourManager._boundsChecker.bounds.origin.x;
        contourView.contourPoints[6] += ContourManager._boundsChecker.bounds.origin.x;

        contourView.contourPoints[1] += ContourManager._boundsChecker.bounds.origin.y;
        contourView.contourPoints[3] += ContourManager._boundsChecker.bounds.origin.y;
        contourView.contourPoints[5] += ContourManager._boundsChecker.bounds.origin.y;
        contourView.contourPoints[7] += ContourManager._boundsChecker.bounds.origin.y;

        Matrix matrix = new Matrix();
        // Maps the bitmap-space quad onto the interpolated view quad. The matrix is published
        // through the static ContourViewTransform.matrix, and the view is invalidated to redraw.
        matrix.setPolyToPoly(src, 0, contourView.contourPoints, 0, 4);
        ContourViewTransform.matrix = matrix;
        contourView.invalidate();

    }




    private void setContourLoaded(boolean flag) {
        // does nothing at present
        return;
    }

    /**
     * Starts the accept sequence. It is ignored unless state is FINISH, and it refuses while the
     * view animates or when the contour manager reports a bad loop. Otherwise it hides the contour
     * drawing, converts the corners and starts the fade timer.
     */
    private void applyContour(){
        if(state != Phase.FINISH)
            return;

        if(isPanelVisible())
            hidePanels();
        if (!contourView.isAnimating()) {
            if (contourView.contourManager.isBadLoop) {
                ToastUtils.showText(contourView.getContext(), contourView.getContext().getString(R.string.messageBadLoop), Toast.LENGTH_SHORT);
                return;
            }
            // Contour drawing stays off until onResume sets this flag back.
            contourView.contourManager.drawContourFlag = false;

            final Matrix m = ContourViewTransform.matrix;
            Vector2d points[] = new Vector2d[]{new Vector2d(contourView.contourManager.angles[0]), new Vector2d(contourView.contourManager.angles[1]), new Vector2d(contourView.contourManager.angles[2]), new Vector2d(contourView.contourManager.angles[3])};
            // Factors from the view's drawing bounds to bitmap pixels. They are the inverses of
            // the factors used in mapContourToView.
            float x_mul = (float)(Dimensions.bmpForDisplaying.getWidth()) / ContourManager._boundsChecker.width;
            float y_mul = (float)(Dimensions.bmpForDisplaying.getHeight()) / ContourManager._boundsChecker.height;

            // Converts each corner from view to bitmap coordinates. Example: a bounds origin x of
            // 60, bounds width 900 and bitmap width 1800 give x_mul 2, so a corner at view x 150
            // becomes (150-60)*2 = 180.
            for(int i=0;i<4;i++)
            {
                points[i].subtractVoid(ContourManager._boundsChecker.bounds.origin);
                points[i].multiplyScalar(x_mul, y_mul);
            }
            ContourAdjuster.adjust(points);

            // Ticks every 5 ms starting now. Each tick posts one fade step to the UI thread, and
            // the task cancels itself once the crop starts.
            Timer myTimer = new Timer();
            myTimer.schedule(new AlphaFadeTask(this, x_mul, points), 0, 5);
        }
        else ToastUtils.showMessage(contourView.getContext(), R.string.wait, Toast.LENGTH_SHORT);
    }

    /**
     * Runs contour detection on the display bitmap through BackgroundTaskRunner and saves the
     * result under the key "contour". The finish callback shows the view, clears its initiated
     * flag, invalidates it and starts the countdown.
     */
    private void detectContour(){
        final long start = System.currentTimeMillis();

        BackgroundTaskRunner.execute(contourView,
                new Runnable() {
                    @Override
                    public void run() {

                        final Vector2d[] points = ContourDetector.detect(Dimensions.bmpForDisplaying);

                        int min_side = Math.min(Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight());
                        // The saved flag is whether detection returned points, so a failed
                        // detection is stored as not found.
                        AppSettings.saveContour(points, "contour", Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), points != null);
                    }

                },
                //onFinish
                new Runnable() {
                    @Override
                    public void run() {
                        // Reads back the flag saved by the background step, with false as the
                        // default.
                        boolean loadedFlag = AppSettings.readContourFlag("contour", false);
                        setContourLoaded(loadedFlag);
                        contourView.setVisibility(View.VISIBLE);
                        contourView.initiated = false;
                        contourView.invalidate();
                        resetProgressDelayed();
                    }

                }
        );

        AppData.logError(AppData.logTag, "detector time = " + (System.currentTimeMillis() - start));
    }

    /**
     * Collapses open panels and resets their button icons in the end callbacks. With the format
     * panel open, both it and the more toolbar close. Otherwise, only a visible more toolbar
     * closes.
     */
    private void hidePanels(){
        if(paperFormatLayout.getVisibility() == View.VISIBLE){
            ViewAnimations.collapse(paperFormatLayout,200,0, View.GONE, new AnimationEndListener() {
                @Override
                public void onFinish() {
                    docFormatBtn.setImageResource(R.drawable.a4_96, R.drawable.a4_96_active);
                }
            });
            ViewAnimations.collapse(moreToolbar,200, 60, View.GONE, new AnimationEndListener() {
                @Override
                public void onFinish() {
                    moreBtn.setImageResource(R.drawable.more_96, R.drawable.more_96_active);
                }
            });
        }
        else {
            if(moreToolbar.getVisibility() == View.VISIBLE)
                ViewAnimations.collapse(moreToolbar,200, 0, View.GONE, new AnimationEndListener() {
                    @Override
                    public void onFinish() {
                        moreBtn.setImageResource(R.drawable.more_96, R.drawable.more_96_active);
                    }
                });
        }
    }

    /**
     * True when either panel is showing. applyContour, the back key and the more and back buttons
     * check this first.
     */
    private boolean isPanelVisible(){
        boolean res = moreToolbar.getVisibility() == View.VISIBLE || paperFormatLayout.getVisibility() == View.VISIBLE;
        return res;
    }

    /**
     * Reloads the full image from disk and rebuilds the display bitmap. If a background task is
     * busy, it only shows the contour and marks the screen ready. If back was pressed meanwhile,
     * it skips loading and closes the screen.
     */
    private void restoreBitmap(){
        Log.e("came", "restore");

        // While another background task runs, no reload starts. The view is shown with what is
        // already in memory, and the screen is marked ready.
        if(BackgroundTaskRunner.isBusy) {
            contourView.setVisibility(View.VISIBLE);
            state = Phase.FINISH;
            return;
        }

        BackgroundTaskRunner.executeExclusive(contourView, new Runnable() {
            @Override
            public void run() {
                if (state == Phase.WAITING_FINISH_AFTER_INTERRUPTION)
                    return;

                Dimensions.bmp = BitmapDecodeConfig.decodeBitmap(AppPaths.imagePath);
                Dimensions.createBitmapForDisplaying();
            }
        }, new Runnable() {
                    @Override
                    public void run() {
                        // Both branches set FINISH, so the buttons and the back key act normally
                        // afterwards.
                        if (state == Phase.WAITING_FINISH_AFTER_INTERRUPTION) {
                            AppData.logError(AppData.logTag, "interruption of loading task (CheckContourActivity) in restoreBitmap ");
                            state = Phase.FINISH;
                            returnToPreviousActivity();
                        } else {
                            state = Phase.FINISH;
                            contourView.setVisibility(View.VISIBLE);
                            contourView.invalidate();
                            resetProgressDelayed();
                        }
                    }
                }
                , false);
    }



    /**
     * Shows a short form of the checked format's name. A dot is appended only when truncate
     * returned something shorter than the full name.
     */
    private void updateFormatName(){
        PaperFormatModel pfm = PaperFormatModel.getChecked(AppSettings.paperFormats);
        String fullName = pfm.getFormat_name();
        String formatName = StringUtils.truncate(fullName, 3);
        String formated_name = formatName.length() < fullName.length() ? formatName+"." : formatName;
        formatNameTv.setText(formated_name);
    }

    /**
     * Dialog for a custom paper size. Width and height must parse as floats, be whole and be
     * positive; otherwise a wrong-format toast shows and nothing changes. An empty field fails the
     * parse. On success, the new format becomes the only checked one, is inserted before the last
     * list entry (the add-new item) and is saved.
     */
    private void showAddFormatDialog(){
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.add_page_format_layout, null);
        final EditText nameEt = dialogView.findViewById(R.id.format_name_et);
        final EditText widthEt = (EditText ) dialogView.findViewById(R.id.width_format_et);
        final EditText heightEt = (EditText ) dialogView.findViewById(R.id.height_format_et);

        // Focusing a size field puts the cursor before its last character. Math.max keeps the
        // index at 0 for an empty field.
        widthEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    widthEt.setSelection(Math.max(0, widthEt.getText().length() - 1));
                }
            }
        });

        heightEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    heightEt.setSelection(Math.max(0, heightEt.getText().length() - 1));
                }
            }
        });
        nameEt.setSelection(nameEt.getText().length() - 1);

        final AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.action_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String name = nameEt.getText().toString();

                float width;
                float height;
                try {
                    width = Float.valueOf(widthEt.getText().toString());
                    height = Float.valueOf(heightEt.getText().toString());
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    ToastUtils.showMessageDefault(CheckContourActivity.this, R.string.wrong_format);
                    return;
                }
                // check for whole numbers
                if(width - (int)width != 0 || height - (int)height != 0){
                    ToastUtils.showMessageDefault(CheckContourActivity.this, R.string.wrong_format);
                    return;
                }
                // check on positive values
                if(width <= 0 || height <= 0){
                    ToastUtils.showMessageDefault(CheckContourActivity.this, R.string.wrong_format);
                    return;
                }

                for (int j = 0; j < AppSettings.paperFormats.size(); j++) {
                    AppSettings.paperFormats.get(j).setIs_checked(false);
                }
                // Inserting at size-1 keeps the add-new entry last. Example: with four formats
                // plus that entry, size is 5, so the new format goes to index 4 and size becomes
                // 6. That makes size-2 below its index.
                AppSettings.paperFormats.add(AppSettings.paperFormats.size() - 1, new PaperFormatModel(name, new Vector2d(width, height), true));

                AppSettings.saveFormats("Docs formats", AppSettings.paperFormats);
                paperFormatAdapter.notifyDataSetChanged();
                paperFormatAdapter.set_active_id(AppSettings.paperFormats.size()-2);
                updateFormatName();
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        final Dialog dialog = builder.create();
        dialog.setCancelable(true);
        // A transparent window background means only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Cleared after show so the text fields can take focus and raise the keyboard, which the
        // next line keeps visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams. FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams. SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Gives the user up to 300 ms, polled every 20 ms on a pool thread, to press back after
     * returning from the filter screen. onKeyDown moves state from START to
     * WAITING_FINISH_AFTER_INTERRUPTION, which ends the wait early and makes onPostExecute close
     * the screen. Otherwise, auto-accept is turned off and the image is reloaded.
     */
    private void waitForFastBack(){
        AppData.logError(AppData.logTag, "waitingFastBackButtonPressed (CheckContourActivity)");


        new AsyncTask<Void,Void,Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                final long WAITING_TIME = 300;
                long sTime = WAITING_TIME;
                // At most 15 sleeps. An interrupted sleep does not count down, so the loop simply
                // retries.
                while (sTime>0 && state == Phase.START) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(20);
                        sTime -= 20;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result)
            {
                if(state == Phase.WAITING_FINISH_AFTER_INTERRUPTION) {
                    state = Phase.FINISH;
                    AppData.logError(AppData.logTag, "interruption of loading task (CheckContourActiity) in waitingFastBackButtonPressed");
                    returnToPreviousActivity();
                }
                else{
                    autoAccept = false;
                    restoreBitmap();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * After one second, if auto-accept is still on, restarts the take-picture button from progress
     * 0 at speed 0.75. The end of that animation calls applyContour through the listener set in
     * onCreate.
     */
    public void resetProgressDelayed(){
        final Handler progressHandler = new Handler();
        progressHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (autoAccept) {
                    takePictureBtn.setProgress(0);
                    takePictureBtn.setSpeed(0.75f);
                }
            }
        }, 1000);
    }

    /**
     * Converts dp to pixels using the horizontal physical density xdpi over the 160 dpi baseline,
     * not the logical density. Example: an xdpi of 320 turns 107 dp into 214 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppData.logError(AppData.logTag, "onActivityResult (CheckContourActivity)");

        contourView.setVisibility(View.INVISIBLE);
        state = Phase.START;
        waitForFastBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        autoAccept = true;
        // The static autoAccept and ContourView.alpha keep their values from earlier instances, so
        // they are reset here.
        ContourView.alpha = ContourView.defaultAlpha;
        instance = this;

        analytics = FirebaseAnalytics.getInstance(this);
        finalized = false;
        setContentView(R.layout.checkcontour_activity_3);

        contourView = (CheckContourView) findViewById(R.id.checkContourView);


        applyBtn = (BcgButtonView) findViewById(R.id.apply_btn);
        moreBtn = (BcgButtonView) findViewById(R.id.more_btn);
        backBtn = (BcgButtonView) findViewById(R.id.back_btn);
        formatNameTv = (TextView) findViewById(R.id.format_icon_name_tv);

        rotateLeftBtn=(BcgButtonView)findViewById(R.id.rotate_left);
        rotateRightBtn=(BcgButtonView)findViewById(R.id.rotate_right);
        moreToolbar= (LinearLayout) findViewById(R.id.more_toolbar);
        docFormatBtn=(BcgButtonView)findViewById(R.id.doc_format_btn);
        contourBtn=(BcgButtonView)findViewById(R.id.contour_btn);
        paperFormatLayout = findViewById(R.id.paper_format_rl);
        paperFormatList = (ListView) findViewById(R.id.paper_format_lv);

        // set layout height
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int mHeight = displaymetrics.heightPixels;
        LinearLayout bottom_bar = (LinearLayout) findViewById(R.id.bottomPartOfCheckActivity);

        // The bottom bar height is the CameraAlrenoActivity.bottomPartRatio share of the screen
        // height, pinned to the parent bottom.
        float bh = CameraAlrenoActivity.bottomPartRatio;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mHeight *bh));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_bar.setLayoutParams(params);




        updateFormatName();

        paperFormatAdapter = new PaperFormatAdapter(this, R.layout.page_format_item, AppSettings.paperFormats);
        paperFormatList.setAdapter(paperFormatAdapter);


        progressBar = (ProgressBar) findViewById(R.id.pb_CheckActivity);
        // came_from names the screen that opened this one. From the camera, a saved contour is
        // reused if loadContour finds one; otherwise detection runs. From the filter screen, the
        // image is reloaded with auto-accept off. From the pager or archive, the pager is finished
        // and detection runs. Any other origin just shows the view.
        if(came_from.contentEquals(CameraAlrenoActivity.class.getSimpleName()))
        {
            if(CameraAlrenoActivity.loadingDialog != null && CameraAlrenoActivity.loadingDialog.isShowing())
                CameraAlrenoActivity.loadingDialog.cancel();


            boolean loadedFlag = AppSettings.loadContour("contour");
            if(!loadedFlag)
                detectContour();
            else
            {
                contourView.setVisibility(View.VISIBLE);
                contourView.initiated = false;
                contourView.invalidate();
                resetProgressDelayed();
            }
            setContourLoaded(loadedFlag);
        }
        else if(came_from.contentEquals(FilterActivity.class.getSimpleName()))
        {
            autoAccept = false;
            restoreBitmap();
        }
        else if(came_from.contentEquals(PagerActivity.class.getSimpleName()) || came_from.contentEquals(ArchiveActivity.class.getSimpleName())) {
            if(PagerActivity.THIS != null)
                PagerActivity.THIS.finish();
            detectContour();
            setContourLoaded(false);
        }
        else contourView.setVisibility(View.VISIBLE);

        // Set after the branches start their work, so buttons and applyContour are allowed from
        // here on.
        state = Phase.FINISH;

        takePictureBtn = (TakePictureBtn) findViewById(R.id.take_pic_btn);
        // The end of the countdown animation accepts automatically only while autoAccept is still
        // true.
        takePictureBtn.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(autoAccept) {
                    analytics.logEvent("check_cont_automatic_accept", null);
                    applyContour();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        setListeners();
        AppData.logError(AppData.logTag, "onCreate (CheckContourActivity)");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back press turns auto-accept off. During START, it only marks the interruption and
        // consumes the key, so the load in progress closes the screen, and repeat presses are
        // consumed until then. Otherwise, open panels close first, and only then does the screen
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            autoAccept = false;
            if (state == Phase.START) {
                state = Phase.WAITING_FINISH_AFTER_INTERRUPTION;
                return true;
            } else if(state == Phase.WAITING_FINISH_AFTER_INTERRUPTION) {
                return true;
            }
            else if(isPanelVisible())
            {
                hidePanels();
                return true;
            }
            else
            {
                returnToPreviousActivity();
            }



        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        AppData.logError(AppData.logTag, "onResume (CheckContourActivity)");
        ContourView.alpha = ContourView.defaultAlpha;
        finalized = false;
        if(contourView != null) {
            contourView.contourManager.drawContourFlag = true;
            contourView.contourManager.paintForPathFilter.setAlpha(ContourView.alpha);
            contourView.invalidate();
        }

    }
    void returnToPreviousActivity() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    void setListeners(){
        paperFormatAdapter.setOnAddNewFormatDialog(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                showAddFormatDialog();

            }
        });
        // The last list position is the add-new entry. Every other position becomes the checked
        // format.
        paperFormatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(i != AppSettings.paperFormats.size()-1){
                    paperFormatAdapter.set_active_id(i);
                    updateFormatName();
                }
                else showAddFormatDialog();
            }
        });
        rotateLeftBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                // Rotation works only when the screen is ready and no contour animation is
                // running; otherwise a wait toast shows.
                if(state == Phase.FINISH && contourView != null) {
                    if (!contourView.isAnimating()) contourView.rotateLeft();
                    else ToastUtils.showMessage(contourView.getContext(), R.string.wait, Toast.LENGTH_SHORT);
                }
            }
        });
        rotateRightBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                if(state == Phase.FINISH && contourView != null) {
                    if (!contourView.isAnimating()) contourView.rotateRight();
                    else ToastUtils.showMessage(contourView.getContext(), R.string.wait, Toast.LENGTH_SHORT);
                }
            }
        });
        contourBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                // Icons follow the toggled state: cancel icons when no contour is set, set icons
                // otherwise.
                contourView.toggleContour();
                contourBtn.setImageResource((!contourView.isContourSet())?R.drawable.contour_cancel_96:R.drawable.contour_set_96);
                contourBtn.setActive_drawable((!contourView.isContourSet())?R.drawable.contour_cancel_96_active:R.drawable.contour_set_96_active);

            }
        });
        docFormatBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                // Closing the format panel saves the formats, so a choice made in the list is
                // persisted. Opening the panel scrolls the list to the top and hides the short
                // name.
                if(paperFormatLayout.getVisibility() == View.VISIBLE) {
                    AppSettings.saveFormats("Docs formats", AppSettings.paperFormats);
                    ViewAnimations.slideOut(paperFormatLayout,200,0,View.GONE, new AnimationEndListener() {
                        @Override
                        public void onFinish() {
                            formatNameTv.setVisibility(View.VISIBLE);
                            docFormatBtn.setImageResource(R.drawable.empty_96, R.drawable.empty_active_96);
                        }
                    });
                }
                else {
                    ViewAnimations.slideIn(paperFormatLayout,200,0, new AnimationEndListener() {
                        @Override
                        public void onFinish() {
                            paperFormatList.setSelection(0);
                            formatNameTv.setVisibility(View.INVISIBLE);
                            docFormatBtn.setImageResource(R.drawable.close_paper_96, R.drawable.close_paper_active_96);
                        }
                    });
                }
            }
        });
        moreBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                // The same button closes any open panel instead of opening the more toolbar.
                if(isPanelVisible()){
                    hidePanels();
                }
                else {
                    ViewAnimations.expand(moreToolbar,200,0, new AnimationEndListener() {
                        @Override
                        public void onFinish() {
                            moreBtn.setImageResource(R.drawable.cancel_96, R.drawable.cancel_96_active);
                        }
                    });
                }
            }
        });
        backBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                // Ignored until loading finishes; the back key handles the START case.
                if (state != Phase.FINISH) return;
                if(isPanelVisible())
                    hidePanels();

                returnToPreviousActivity();
            }
        });
        // Manual accept. It goes through the same state, animation and bad-loop checks as the
        // automatic path.
        findViewById(R.id.applyButtonSensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("check_cont_manual_accept", null);
                applyContour();
            }
        });
    }

}
