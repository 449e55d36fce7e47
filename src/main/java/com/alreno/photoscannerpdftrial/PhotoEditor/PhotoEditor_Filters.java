/*
 * Offers a two-by-two grid of autofilter choices beside the editor preview and, on apply, replaces
 * the working bitmap with the chosen autofilter's output. The constructor builds the grid and
 * selects the saved default, and showOwnUI resets the pending filter to OFF and starts thumbnail
 * generation one item at a time. draw() sets up the zoom controller on the first frame after
 * showOwnUI or a size change, with lock_init keeping that check apart from onSizeChanged. Touches
 * go to the zoom controller, and apply() runs the filter on a pool thread before reporting back
 * through the OnFinish listener.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForFilters.FilterItem;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.UI.BorderedImageView;
import com.alreno.photoscannerpdftrial.Utils.BackgroundTaskRunner;
import com.alreno.photoscannerpdftrial.Utils.BitmapFilters;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

import java.util.concurrent.TimeUnit;

public class PhotoEditor_Filters implements PhotoEditorDrawAndTouchInterface {

    /**
     * Settings key for the default grid index, read in build_grid with a fallback of 0.
     */
    private final static String default_item_id_pref = "default filter id";
    private final ZoomController _zoomer = new ZoomController();

    LinearLayout scroll_layout;

    /**
     * One entry per grid cell, indexed row*2+column; the size 4 matches the two rows of two that
     * build_grid fills, and the same index is used into AppData.filterNames and
     * FilterActivity.autofilterTypes.
     */
    FilterItem[] controllers = new FilterItem[4];
    /**
     * Filter that apply() will run; OFF makes apply() finish without touching the bitmap.
     */
    private AppData.AutofilterType currentFilter;

    private int selected_item;

    FilterItem selectedImage;

    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;
    private final Object lock_init = new Object();
    private boolean initiated;
    public PhotoEditor_Filters(LinearLayout layout){
        initInterface(layout);
        initiated = false;
    }

    /**
     * Maps a tapped cell back to its index through the text of its name label, so each label must
     * match its AppData.filterNames entry; it also sets the activity title before updating the
     * selection.
     */
    private final View.OnClickListener clickListener = (view) -> {
        PhotoEditorActivity.This.Title = "Fiter";
        final String filter_name = ((TextView) view.findViewById(R.id.filter_name_tv)).getText().toString();
        int id = AppData.indexOfFilterName(filter_name);
        update_controllers(id);
    };

    /**
     * Expects the first two children of parent to be rows, each holding a left_item and a
     * right_item cell with an image, a progress bar and a name label.
     */
    private void build_grid(LinearLayout parent){
        for (int ii = 0; ii < 2; ii++) {
            RelativeLayout temp_rl1 = ((RelativeLayout) parent.getChildAt(ii).findViewById(R.id.left_item)),
                           temp_rl2 = ((RelativeLayout) parent.getChildAt(ii).findViewById(R.id.right_item));
            BorderedImageView left_bi  = (BorderedImageView) temp_rl1.findViewById(R.id.filter_iv),
                              right_bi = (BorderedImageView) temp_rl2.findViewById(R.id.filter_iv);
            TextView left_tv  = (TextView) temp_rl1.findViewById(R.id.filter_name_tv),
                     right_tv = (TextView) temp_rl2.findViewById(R.id.filter_name_tv);
            ProgressBar
                    left_pb = (ProgressBar) temp_rl1.findViewById(R.id.filter_pb),
                    right_pb = (ProgressBar) temp_rl2.findViewById(R.id.filter_pb);


            // Row ii supplies indices 2*ii and 2*ii+1, e.g. row 1 gives 2 for the left cell and 3
            // for the right.
            int id = 2*ii, id_right = 2*ii + 1;

            left_tv.setText (AppData.filterNames[id]);
            right_tv.setText(AppData.filterNames[id_right]);

            controllers[id       ] = new FilterItem(left_bi,  left_pb,  left_tv,  id);
            controllers[id_right ] = new FilterItem(right_bi, right_pb, right_tv, id_right);

            temp_rl1.setOnClickListener(clickListener);
            temp_rl2.setOnClickListener(clickListener);
        }

        // Runs only after both rows exist, so update_controllers can mark the selection on every
        // item; the stored index must lie in 0..3 to index controllers and autofilterTypes.
        int default_id = AppSettings.getInt(default_item_id_pref, 0);
        update_controllers(default_id);
    }

    private void initInterface(LinearLayout parent){
        scroll_layout = parent;

        // The central preview view is looked up in the scroll layout's parent and stored on
        // PhotoEditorActivity rather than in this object.
        PhotoEditorActivity.centralImageView = ((ImageView) ((RelativeLayout) scroll_layout.getParent()).findViewById(R.id.centralFilteredImage));

        this.build_grid(scroll_layout);
    }

    /**
     * Reads the size of Dimensions.bmpForDisplaying, so that bitmap must exist first; it also puts
     * currentFilter back to OFF, dropping any pick made before the re-init.
     */
    private void initPars(){
        _zoomer.init(PhotoEditorView.view, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView._boundsChecker, ZoomController.ZoomMode.PHOTO_EDITOR_FILTERS);
        currentFilter = AppData.AutofilterType.OFF;
    }

    private void setVisibilityForFilterType(AppData.AutofilterType type, int visibility){
        int filter_index = AppData.autofilterTypeToIndex(type);
        // Cells sit two per row: index 3 gives row 3/2 = 1 and child 3-1*2 = 1, the right cell of
        // the second row.
        int li_id = filter_index / 2;
        View item = ((RelativeLayout) ((LinearLayout) scroll_layout.getChildAt(li_id)).getChildAt(filter_index-li_id*2)).findViewById(R.id.check_rl);
        item.setVisibility(visibility);
    }

    private void startFiltering() {
        // The work is deferred until scroll_layout has been laid out.
        BackgroundTaskRunner.runAfterLayout(
                scroll_layout,
                new Runnable() {
                    @Override
                    public void run() {
                        // Each item gets its filter type in grid order, and the loop polls
                        // item.ready every 100 ms before moving on, so thumbnails are produced one
                        // at a time; an interrupt is only logged and polling continues.
                        for (int i = 0; i < controllers.length; i++){
                            FilterItem item = controllers[i];
                            item.setAutofilterType(FilterActivity.autofilterTypes[i]);
                            while (!item.ready) {
                                try {
                                    TimeUnit.MILLISECONDS.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },
                null);
    }

    /**
     * Precondition: new_item_id is 0..3. Besides currentFilter it sets the highlighted cell, and
     * null entries are skipped.
     */
    private void update_controllers(int new_item_id){
        currentFilter = FilterActivity.autofilterTypes[new_item_id];
        selected_item = new_item_id;

        selectedImage = controllers[selected_item];
        AppData.logError(AppData.logTag, "selected_item = "+selected_item);
        for(int i=0;i<controllers.length;i++){
            if(controllers[i]!=null)
                controllers[i].setSelected(i==selected_item);
        }
    }
    /**
     * Hides the check mark of the filter that was current and shows the one for new_filter; when
     * both are the same, the mark ends visible.
     */
    private void update_current_filter(AppData.AutofilterType new_filter){
        setVisibilityForFilterType(currentFilter, View.INVISIBLE);
        currentFilter = new_filter;
        setVisibilityForFilterType(currentFilter, View.VISIBLE);
    }

    @Override
    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish listener) { onFinishListener = listener; }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Taken under lock_init so the reset cannot interleave with the check-and-init in draw();
        // the next frame re-inits the zoom controller for the new size.
        synchronized (lock_init) {
            initiated = false;
        }
    }

    @Override
    public void hideOwnUI() {
        ((RelativeLayout) scroll_layout.getParent()).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOwnUI() {
        // Forces a re-init on the next draw, so zoom state and currentFilter start fresh each time
        // the mode is shown.
        initiated = false;
        ((RelativeLayout) scroll_layout.getParent()).setVisibility(View.VISIBLE);
        currentFilter = AppData.AutofilterType.OFF;
        // currentFilter is already OFF here, so both calls target the OFF item and its check mark
        // ends visible.
        update_current_filter(currentFilter);

        startFiltering();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }

    @Override
    public boolean touchListener(MotionEvent event) {
        // Every touch goes to the zoom controller, whose result is returned as it is.
        return _zoomer.handleTouch(event, PhotoEditorView._boundsChecker);
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (lock_init){
            if(!initiated) {
                initPars();
                initiated = true;
            }
        }

        // When zoomed, ZoomController draws the bitmap itself; otherwise the whole display bitmap
        // (null source rectangle) is drawn into PhotoEditorView._boundsChecker.g.
        if(_zoomer.isZoomed)
            _zoomer.drawZoomed(Dimensions.bmpForDisplaying, canvas, PhotoEditorView._boundsChecker.h, PhotoEditorView._boundsChecker.g);
        else {
            canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView._boundsChecker.g, null);
        }
    }

    @Override
    public void apply() {
        // With OFF the working bitmap is left as it is, but the listener still gets the same code
        // 1 as after a filter run.
        if(currentFilter == AppData.AutofilterType.OFF){
            // do not change anything if empty filter - just go back to activity
            onFinishListener.onFinish(1);
        }else{
            new AsyncTask<Void, Void, Void>() {
                boolean error;
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // On failure Dimensions.bmp keeps its previous value and only the error
                        // flag records it.
                        Dimensions.bmp = BitmapFilters.applyAutofilter(currentFilter, Dimensions.bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = true;
                    }
                    // Runs even after an error, so the display bitmap is rebuilt from whatever
                    // Dimensions.bmp now holds.
                    Dimensions.createBitmapForDisplaying();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (error) {
                        ToastUtils.showToast(PhotoEditorView.view.getContext(), "Filter error");
                    }
                    onFinishListener.onFinish(1);
                    PhotoEditorActivity.This.hideBeautifulBar();
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before filtering, marking the image as changed and
                    // calling showBeautifulBar() until onPostExecute hides it.
                    PhotoEditorActivity.isChangedImage = true;
                    PhotoEditorActivity.This.showBeautifulBar();
                    error = false;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
