/*
 * Image view kept at A-series page proportions, with height equal to width times 1.4142 (about the
 * square root of two), and a black 4 px frame drawn over the image.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class OCRGridImageView extends AppCompatImageView {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OCRGridImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(4f);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the frame sits on top of the image. The stroke is centred on the
        // view edge, so about half of it is clipped.
        canvas.drawRect(0,0,getWidth(), getHeight(), borderPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // Example: a measured width of 500 gives a height of 707.
        setMeasuredDimension(w, (int) (w*1.4142f));
    }
}
