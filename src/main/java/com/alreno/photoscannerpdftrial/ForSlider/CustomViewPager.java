/*
 * Extends ViewPager so that touch paging can be switched off through a flag shared by all
 * instances, and runs the delayed loading of a page's full-quality image. A request first waits on
 * the thread pool. If the pager is still idle afterwards, a second task decodes the page's file
 * into the shared Dimensions bitmaps. It then tells the PagerView registered for that position to
 * switch to them. A one-permit semaphore keeps those decodes one at a time.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.imaging.BitmapDecodeConfig;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CustomViewPager extends ViewPager {

    public static int width, height;

    public static volatile boolean swipeable = true;
    public static volatile boolean isIdle;
    /**
     * Taken in the HQ task's background step and released only in its post step, so each
     * decode-and-swap finishes before the next one starts.
     */
    private static final Semaphore hqLock = new Semaphore(1);

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Scales by the horizontal physical dpi over the 160 baseline, e.g. 10 dp at an xdpi of
        // 320 gives 20 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off this returns false without asking the base class, so the pager
        // neither takes touches from its pages nor scrolls.
        return swipeable && super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeable && super.onTouchEvent(ev);
    }
    public void setSwipeable(boolean b){
        swipeable = b;
    }

    public void loadHQForSlider(int position){
        new CustomViewPager.loadHQImage().execute(position);
    }

    public void loadImageForSlider(int position){
        new CustomViewPager.loadImageForSlider().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }

    public class loadImageForSlider extends AsyncTask<Integer, Void, Integer> {
        int lastPos;
        @Override
        protected void onPreExecute() {
            Log.e("adapter", "reload request");
        }
        @Override
        protected Integer doInBackground(Integer... urls) {
            lastPos = urls[0];
            // Waits 701 ms only when idle; onPostExecute checks isIdle again, so a swipe that
            // clears it during the wait stops the HQ load.
            if (isIdle) {
                try {
                    TimeUnit.MILLISECONDS.sleep(701);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (isIdle){
                new loadHQImage().execute(lastPos); // if nothing interrupted => load HQBitmap
            }
        }
    }

    public class loadHQImage extends AsyncTask<Integer, Void, Integer> {
        int lastPos;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Integer doInBackground(Integer... urls) {
            lastPos = urls[0];
            hqLock.acquireUninterruptibly();
            try {
                // Any exception here, such as a position outside DocumentStore.documents, is
                // caught, and onPostExecute still runs and frees the lock.
                Dimensions.bmp = BitmapDecodeConfig.decode(DocumentStore.documents.get(lastPos).getFilePath());
                Dimensions.createBitmapForDisplaying();
            } catch (Exception i){}
            return 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.e("adapter", "set HQpostExecute");
            Log.e("adapter", Integer.toString(lastPos));
            try {
                // Runs on the main thread; if no view is registered for lastPos, the lookup gives
                // null, the exception is logged, and finally still releases the semaphore.
                PagerStateAdapter.get(lastPos).setHighQualityBMP();
            } catch (Exception e){
                Log.e("error", e.getMessage());
            } finally {
                hqLock.release();
            }
        }
    }

}
