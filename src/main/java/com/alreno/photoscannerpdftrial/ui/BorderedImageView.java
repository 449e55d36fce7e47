/*
 * Image view that can outline its bounds with a stroke in the new_accent color, toggled by
 * setShowBorder. It also carries a bitmap and an id for callers. onDraw logs each pass with
 * test_id and draws the outline after the image when the flag is set.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.R;

public class BorderedImageView extends ImageView {
    public Bitmap bitmapForDrawing;
    boolean is_show_border = false;
    public BorderedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        border_paint = new Paint();
        border_paint.setColor(getResources().getColor(R.color.new_accent));
        border_paint.setStyle(Paint.Style.STROKE);
        border_paint.setAntiAlias(true);
        // A stroke is centred on its path, so along these edges half of the 20 px width lies
        // outside the view's bounds.
        border_paint.setStrokeWidth(20);
        border_path = new Path();
    }

    public Bitmap getBitmapForDrawing() {
        return bitmapForDrawing;
    }

    Paint border_paint; Path border_path;
    public int test_id;

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        AppData.logError(AppData.logTag, "onDraw " + test_id + " ( " + BorderedImageView.class.getSimpleName() + " )");
        AppData.logError(AppData.logTag, "is_show_border = " + is_show_border);
        if(is_show_border) {
            // The path is rebuilt on each pass from the current size, so it follows any resize.
            border_path.reset();
            border_path.moveTo(0, 0);
            border_path.lineTo(getWidth(), 0);
            border_path.lineTo(getWidth(), getHeight());
            border_path.lineTo(0, getHeight());
            border_path.close();

            canvas.drawPath(border_path, border_paint);
        }
    }


    public void setBitmapForDrawing(Bitmap bitmapForDrawing) {
        this.bitmapForDrawing = bitmapForDrawing;
    }

    public void setShowBorder(boolean show_border) {
        this.is_show_border = show_border;
        AppData.logError(AppData.logTag, "set flag for id = " + test_id + ", is_show_border = " + is_show_border);
        // invalidate makes onDraw run again to add or remove the outline.
        invalidate();
    }
}
