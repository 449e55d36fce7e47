/*
 * Page-proportioned image view that shows progress by shading, in translucent black, the part of
 * the image below a line at the progress percentage measured from the top.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class OCRProgressGridImageView extends AppCompatImageView {
    private final Paint process_paint = new Paint();
    private final Paint line_paint;
    private final Rect progress_rect = new Rect();
    private int progress;
    /**
     * About the square root of two, the A-series page height-to-width ratio.
     */
    public static final float ratio = 1.4142f;
    public OCRProgressGridImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        process_paint.setColor(Color.BLACK);
        process_paint.setAlpha(175);
        process_paint.setStyle(Paint.Style.FILL);
        line_paint = new Paint();
        line_paint.setColor(Color.BLACK);
        line_paint.setAntiAlias(true);
        progress=0;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Multiplying before dividing keeps integer precision. Example: height 700 and progress 40
        // give h = 280, so rows 280 to 700 are shaded; 0 shades all of it and 100 shades none.
        int h = getHeight() * progress / 100;
        progress_rect.set(0, h, getWidth(), getHeight());
        canvas.drawRect(progress_rect, process_paint);
        canvas.drawLine(0,h,getWidth(), h,line_paint);
    }

    /**
     * Expects a percentage from 0 to 100 and redraws at once.
     */
    public void setProgress(int progress){
        this.progress=progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // Example: a measured width of 400 gives a height of 565.
        setMeasuredDimension(w, (int) (w*ratio));
    }
}
