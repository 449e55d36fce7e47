/*
 * Draws one page's bitmap through a ZoomController and BoundsChecker that scale and pan it. The
 * bitmap is either the view's own privateBMP or, once isCurrentBMP is set, the shared
 * Dimensions.bmpForDisplaying. The first draw after creation or a size change sizes both helpers.
 * setHighQualityBMP re-sizes them for the shared bitmap and redraws. A waitLoadHQbmp task can poll
 * for that switch while a progress bar shows, and reports through a listener whether it came in
 * time.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.alreno.photoscannerpdftrial.ForCheckContour.BoundsChecker;
import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;

import java.util.concurrent.TimeUnit;

public class PagerView extends View {
    /**
     * False until the next onDraw sizes the helpers; set and cleared under lock_init by onDraw and
     * onSizeChanged.
     */
    public boolean initiated;
    public BoundsChecker _boundsChecker = new BoundsChecker();
    public Bitmap privateBMP;
    public ProgressBar progressBar;
    public boolean canDrawOCRrect;
    public int id;

    ZoomController _zoomer = new ZoomController();
    // OnFinish listeners:
    private OnFinishInvalidate onFinishInvalidate;
    private OnFinishLoadHQbmp onFinishLoadHQbmpListener;

    /**
     * Static, so the two listeners are shared by every PagerView.
     */
    public static void setOcrBtnsClickListeners(OnOCRbtnClickListener ocr_click_listener_edit, OnOCRbtnClickListener ocr_click_listener_start){
        ocr_edit_click_listener = ocr_click_listener_edit;
        ocr_start_click_listener = ocr_click_listener_start;
    }

    Object lock_init = new Object();
    private boolean have_ocr;

    private final Paint rectOCRpaint = new Paint();
    static OnOCRbtnClickListener ocr_edit_click_listener, ocr_start_click_listener;
    /**
     * Written by setHighQualityBMP and clearValues and read by the polling task on a background
     * thread; volatile makes the write visible there.
     */
    public volatile boolean isCurrentBMP;

    public interface OnFinishLoadHQbmp {
        void onFinish(PagerView smartView, FinishCode f_code);
    }
    public interface OnFinishInvalidate {
        void onFinish(PagerView smartView);
    }
    public enum FinishCode {
        NORMALLY, WITH_INTERRUPTION
    }
    public interface OnOCRbtnClickListener {
        void onClick(int id_photo);
    }

    public PagerView(Context c, AttributeSet attributeSet) {
        super(c, attributeSet);
        rectOCRpaint.setColor(Dimensions.colorBlueAndroid);
        rectOCRpaint.setAntiAlias(true);
        // An alpha of 120 out of 255 draws the OCR rectangle at about 47% opacity.
        rectOCRpaint.setAlpha(120);
        isCurrentBMP = false;
        log_test_isCurrentBMP("(PagerView constructor)");
    }

    public void clearValues(){
        isCurrentBMP = false;
        log_test_isCurrentBMP("(clearValues)");
    }
    public boolean forTouchListener(MotionEvent ev){
        // Returns false, leaving the event unconsumed, when there is no zoomer.
        if (_zoomer == null){ return false; }
        return _zoomer.onTouch(ev, _boundsChecker);
    }

    /**
     * Must run after layout, since it uses getWidth and getHeight; onDraw calls it only with a
     * non-null bitmap.
     */
    public void initPars() {
        Bitmap b = isCurrentBMP ? Dimensions.bmpForDisplaying : privateBMP;
        int w = getWidth();
        int h = getHeight();
        int bw = b.getWidth();
        int bh = b.getHeight();
        _boundsChecker.setSizes(w, h, bw, bh);
        _zoomer.setup(this, bw, bh, _boundsChecker, ZoomController.ZoomMode.PAGER);
    }
    public void log_test_isCurrentBMP(String txt){
        AppData.logError(AppData.currentBmpTestTag, "id = " + id + ", isCurrentBMP = " + isCurrentBMP + txt);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        log_test_isCurrentBMP("(onDraw)");
        // isCurrentBMP stays set until clearValues, so later draws and initPars keep the shared
        // bitmap and the load task sees it arrive.
        Bitmap b = isCurrentBMP ? Dimensions.bmpForDisplaying : privateBMP;

        // Nothing is drawn while no bitmap is available, and initiated stays false, so sizing
        // waits for a draw that has one.
        if (_boundsChecker == null || _zoomer == null || b == null) return;

        synchronized (lock_init){
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }
        // Without a transform the whole bitmap is stretched to displayRect; once the zoomer is
        // transformed, it draws the sourceRect part instead.
        if (_zoomer.transformed){
            _zoomer.draw(b, canvas, _boundsChecker.sourceRect, _boundsChecker.displayRect);
        }
        else {
            canvas.drawBitmap(b, null, _boundsChecker.displayRect, null);
        }
        if (onFinishInvalidate != null) {
            // Fires after every completed draw, not only the first.
            onFinishInvalidate.onFinish(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init){
            initiated = false;
            // A size change also re-enables swiping for every pager, as the flag is static.
            CustomViewPager.swipeable = true;
            invalidate();
        }
    }

    public class waitLoadHQbmp extends AsyncTask<Void,Void, Void>{

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            long time_limit = 3000; // 3 sec => 3K milliseconds
            // Polls every 50 ms for at most 3000 ms, about 60 checks; an interrupted sleep does
            // not count toward the limit.
            while(!PagerView.this.isCurrentBMP && (time_limit > 0)) {
                try {
                    TimeUnit.MILLISECONDS.sleep(50);
                    time_limit -= 50;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Both progressBar and the HQ listener must be set before the task runs.
            progressBar.setVisibility(INVISIBLE);
            if (PagerView.this.isCurrentBMP){
                onFinishLoadHQbmpListener.onFinish(PagerView.this, FinishCode.NORMALLY);
            }
            else {
                onFinishLoadHQbmpListener.onFinish(PagerView.this, FinishCode.WITH_INTERRUPTION);
            }
        }
    }
    public void setHighQualityBMP(){
        // wait until the zoomer is no longer busy
        while (_zoomer.busy){
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isCurrentBMP = true;
        log_test_isCurrentBMP("(setHighQualityBMP)");
        _boundsChecker.setSizes(getWidth(), getHeight(), Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight());
        // Uses the setup overload without a ZoomMode, unlike initPars.
        _zoomer.setup(this, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), _boundsChecker);
        invalidate();
    }


    public void setID(int id){
        // Stores the page number in the zoomer, not in the id field used by the log line.
        _zoomer.pageId = id;
    }

    public void setOnFinishLoadHQbmpListener(OnFinishLoadHQbmp onFinishLoadHQbmpListener) {
        this.onFinishLoadHQbmpListener = onFinishLoadHQbmpListener;
    }
    public void setOnFinishInvalidateListener(OnFinishInvalidate onFinishInvalidate) {
        this.onFinishInvalidate = onFinishInvalidate;
    }

}
