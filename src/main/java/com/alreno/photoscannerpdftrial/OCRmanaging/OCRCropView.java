/*
 * Draws crop markers over the shared display bitmap, with a pill-shaped label centred in the crop
 * area, and turns touches into marker moves. CropMarkerController holds the marker state and does
 * both drawing and cropping; this view only forwards to it. Marker layout waits for the first draw
 * after the display bitmap exists, and it is redone after a size change or when the owner clears
 * initiated. A one-shot listener can be notified when a draw completes.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.alreno.photoscannerpdftrial.GeneralView;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ColorIds;

public class OCRCropView extends GeneralView implements View.OnTouchListener {
    private final Paint text_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text_bcg_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Padding in pixels added on every side of the text bounds to size the label background.
     */
    private static final int MARGIN = 48;
    private OnInvalidateFinish invalidate_finish_listener=null;
    private final Rect text_bounds = new Rect();
    private final RectF rounded_rect = new RectF();
    @NonNull
    private final CropMarkerController cropMarkerController;
    private static final String PREF_OCR_CROP_MARKERS = "OcrCropMarkers";
    /**
     * Static, so the initiated check-and-set is serialised across all instances of this view.
     */
    private static final Object LOCK_INIT = new Object();
    private String text_area_string;

    public OCRCropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        cropMarkerController = new CropMarkerController(Color.WHITE, getResources().getColor(ColorIds.g), getResources().getColor(ColorIds.e));

        initiated = false;
        // Text is 70 px high with a negative skew, which slants the glyphs to the right.
        text_paint.setTextSize(70);
        text_paint.setTextSkewX(-0.15f);
        text_paint.setColor(Color.WHITE);

        text_bcg_paint.setColor(getResources().getColor(ColorIds.g));
        text_bcg_paint.setAlpha(150);
        text_bcg_paint.setStyle(Paint.Style.FILL);

        setOnTouchListener(this);
    }

    public Bitmap crop_bmp(Bitmap original_bmp){
        return cropMarkerController.crop_bmp(original_bmp);
    }

    private void draw_text(Canvas canvas){
        // getTextBounds measures relative to a baseline at y=0, so top is negative and bottom is
        // near zero.
        text_paint.getTextBounds(text_area_string, 0, text_area_string.length(), text_bounds);
        Vector2d c = cropMarkerController.get_center();
        // Example: bounds of 300 by 50 give a 396 by 146 rectangle. Placing its top 0.7 of that
        // height (about 102 px) above the centre puts the text baseline, drawn at c.y, inside the
        // pill.
        rounded_rect.set(text_bounds.left-MARGIN, text_bounds.top-MARGIN, text_bounds.right+MARGIN, text_bounds.bottom+MARGIN);
        rounded_rect.offsetTo(c.x-rounded_rect.width()*0.5f, c.y-rounded_rect.height()*0.7f);
        // A corner radius of half the height turns the rectangle into a pill with round ends.
        canvas.drawRoundRect(rounded_rect, rounded_rect.height()/2, rounded_rect.height()/2, text_bcg_paint);

        canvas.drawText(text_area_string,
                c.x-text_bounds.width()*0.5f, c.y,
                text_paint);
    }

    private void initPars(){
        if(cropMarkerController != null) {
            // Markers are laid out against the display bitmap, which must already be set; onDraw
            // ensures this.
            cropMarkerController.initPars(Dimensions.bmpForDisplaying, this, true);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn and initiated stays false until the display bitmap exists, so the
        // layout happens on the first draw after it appears.
        if(Dimensions.bmpForDisplaying==null)
            return;


        synchronized (LOCK_INIT) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }
        if(cropMarkerController != null) {
            cropMarkerController.draw(canvas);
            draw_text(canvas);
        }
        // The listener fires once, after the first completed draw following its registration, and
        // is then cleared.
        if(invalidate_finish_listener!=null) {
            invalidate_finish_listener.onFinish();
            invalidate_finish_listener=null;
        }

    }

    @Override
    protected void onSizeChanged (int width,
                                  int height,
                                  int oldwidth,
                                  int oldheight) {
        synchronized (LOCK_INIT) {
            // A new size invalidates the marker layout, so the next draw recomputes it.
            initiated = false;
            invalidate();
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(cropMarkerController != null) {
            // Any exception from the controller is printed and the touch reported as unhandled.
            try {
                return cropMarkerController.touchListener(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    //set interface before calling invalidate
    public void setOnInvalidateFinishListener(OnInvalidateFinish invalidate_finish_listener){
        this.invalidate_finish_listener=invalidate_finish_listener;
    }

    //interface for invalidate listener
    public interface OnInvalidateFinish {
        void onFinish();
    }

    /**
     * Must be called before the first draw, since draw_text measures this string without a null
     * check.
     */
    public void setText(@NonNull String text) {
        text_area_string = text;
    }
}
