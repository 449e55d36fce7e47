/*
 * Draws the page bitmap fitted and centred in the view, and outlines the current word in yellow.
 * onDraw fits the page bounds once per view size into the shared BoundsChecker. It then scales the
 * word box from full-bitmap coordinates into those bounds. A listener set beforehand fires once
 * after the draw.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.alreno.photoscannerpdftrial.GeneralView;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;

/**
 * Shows the page being recognised (Dimensions.bmpForDisplaying, fitted and centred) and frames
 * the word the engine is working on. Word boxes arrive in the coordinates of Dimensions.bmp.
 */
public class OCRRecognizeView extends GeneralView {

    /** Where the page is drawn in the view. */
    public static class BoundsChecker {
        public final RectF boundsRect = new RectF();

        void fitToView(int viewWidth, int viewHeight, int bmpWidth, int bmpHeight) {
            // The smaller ratio keeps the page's aspect inside the view. For example, a 1080x1920
            // view and a 2000x3000 bitmap give a scale of 0.54, a 1080x1620 page and bounds (0,
            // 150, 1080, 1770).
            float scale = Math.min((float) viewWidth / bmpWidth, (float) viewHeight / bmpHeight);
            float w = bmpWidth * scale, h = bmpHeight * scale;
            boundsRect.set((viewWidth - w) / 2f, (viewHeight - h) / 2f, (viewWidth + w) / 2f, (viewHeight + h) / 2f);
        }
    }

    /**
     * Static, so every view of this class writes and reads the same bounds.
     */
    public static final BoundsChecker _boundsChecker = new BoundsChecker();

    private final Paint word_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF word_rect = new RectF();
    private final RectF word_on_view = new RectF();
    private boolean has_word = false;
    private OnInvalidateFinish invalidate_finish_listener = null;

    public OCRRecognizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        word_paint.setColor(Color.YELLOW);
        word_paint.setStyle(Paint.Style.STROKE);
        word_paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bmp = Dimensions.bmpForDisplaying;
        // Nothing is drawn until a bitmap exists and the view has a size.
        if (bmp == null || getWidth() == 0 || getHeight() == 0)
            return;
        if (!initiated) {
            _boundsChecker.fitToView(getWidth(), getHeight(), bmp.getWidth(), bmp.getHeight());
            initiated = true;
        }
        RectF bounds = _boundsChecker.boundsRect;
        canvas.drawBitmap(bmp, null, bounds, null);
        if (has_word && Dimensions.bmp != null) {
            // The width ratio scales both axes. With bounds 1080 wide and a bitmap 4000 wide, the
            // scale is 0.27, so a word left at 1000 lands 270 px right of bounds.left.
            float scale = bounds.width() / Dimensions.bmp.getWidth();
            word_on_view.set(bounds.left + word_rect.left * scale, bounds.top + word_rect.top * scale,
                    bounds.left + word_rect.right * scale, bounds.top + word_rect.bottom * scale);
            canvas.drawRect(word_on_view, word_paint);
        }
        if (invalidate_finish_listener != null) {
            OnInvalidateFinish listener = invalidate_finish_listener;
            // Fires once, after the first draw that has laid out the bounds.
            invalidate_finish_listener = null;
            listener.onFinish();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Clearing the flag makes the next draw refit the bounds to the new size.
        initiated = false;
        invalidate();
    }

    public void set_current_word_rect(float left, float right, float top, float bottom) {
        // The parameters come as left, right, top, bottom and are reordered here for RectF.
        word_rect.set(left, top, right, bottom);
        has_word = true;
        invalidate();
    }

    //set interface before calling invalidate
    public void setOnInvalidateFinishListener(OnInvalidateFinish invalidate_finish_listener) {
        this.invalidate_finish_listener = invalidate_finish_listener;
    }

    public interface OnInvalidateFinish {
        void onFinish();
    }
}
