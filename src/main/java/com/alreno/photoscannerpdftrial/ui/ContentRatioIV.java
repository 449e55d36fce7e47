/*
 * Image view whose width follows its measured height divided by a height-to-width ratio. The ratio
 * starts at 1.4142 and is replaced by the ratio of each non-null bitmap that is set.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ContentRatioIV extends ImageView {
    public ContentRatioIV(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private float ratio = 1.4142F;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight();
        // Example: height 1414 with the default ratio gives width 1414/1.4142 = 999 after
        // truncation.
        setMeasuredDimension((int) (h / ratio), h);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            ratio = (float)bm.getHeight() / (float)bm.getWidth();
        }
        requestLayout();
    }
}
