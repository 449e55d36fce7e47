/*
 * Displays the shared display bitmap and either draws and routes touches itself or hands both to
 * an active editing regime. Static fields expose the latest instance, a crop area and a zoom
 * controller to other editor code. Without a regime, the first draw after a size change fits the
 * bitmap into the view and attaches the zoomer, with the initiated flag under lock_init. Touches
 * then go to the zoomer.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.zoom.CropArea;
import app.zoom.PageZoomController;

import com.alreno.photoscannerpdftrial.dimensions.Dimensions;

public class PhotoEditorView extends View implements View.OnTouchListener {

    /**
     * The most recently constructed instance, so only one editor view is expected at a time.
     */
    public static PhotoEditorView view;
    /**
     * fitToView fills this with the original and visible rectangles that drawing uses.
     */
    public static CropArea boundsChecker = new CropArea();
    public static PageZoomController _zoomer = new PageZoomController();

    /**
     * Null means plain viewing: the view draws and zooms the bitmap itself.
     */
    public PhotoEditorRegime currentRegime = null;

    Object lock_init = new Object();
    public boolean initiated = false;

    // public methods:
    public void setDrawableAndTouchRegime(PhotoEditorRegime regime){
        currentRegime = regime;
    }

    /**
     * Fits the bitmap first, so the crop area already holds the fit for the current size when it
     * is handed to the zoomer.
     */
    void initPars(){
        // setup vars

        boundsChecker.fitToView(this.getWidth(), this.getHeight(), Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight());
        _zoomer.attach(this, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), boundsChecker);

    }

    // constructors, overrides:

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each new instance replaces the static reference.
        view = this;

        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a display bitmap exists.
        if(boundsChecker == null || _zoomer == null || Dimensions.bmpForDisplaying==null) return; // wait...

        // An active regime draws everything, and this view's own fit is skipped.
        if(currentRegime != null){
            currentRegime.draw(canvas);
        }
        else {
            synchronized (lock_init) {   // init params (if needed)
                if (!initiated) {
                    initPars();
                    initiated = true;
                }
            }

            // standard drawing (inited zoomed)
            if (_zoomer.isZoomed) {
                // A null source rectangle draws the whole bitmap scaled into the visible
                // rectangle.
                _zoomer.drawOverview(Dimensions.bmpForDisplaying, canvas, boundsChecker.originalRect, boundsChecker.visibleRect);
            } else {
                canvas.drawBitmap(Dimensions.bmpForDisplaying, null, boundsChecker.visibleRect, null);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init){
            if(currentRegime != null){
                currentRegime.onSizeChanged();
            }
            // Clearing the flag makes the next plain draw refit the bitmap to the new size, and
            // invalidate schedules that draw.
            initiated = false;
            invalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches go to the active regime if set, otherwise to the zoomer with the shared crop
        // area.
        return (currentRegime != null) ? currentRegime.touchListener(event): _zoomer.handleTouch(event, boundsChecker);
    }

// ---------------------------------------------------------------------------------------------------------------------
}
