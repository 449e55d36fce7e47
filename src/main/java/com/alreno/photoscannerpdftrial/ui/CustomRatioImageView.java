/*
 * Image view that resizes one measured side from the other by a ratio. By default the height
 * becomes ratio times width; with the boolean at index 1 set false, the width becomes height
 * divided by ratio.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alreno.photoscannerpdftrial.Styleable;

public class CustomRatioImageView extends ImageView {
    public CustomRatioImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.CustomRatioView);

        try {
            is_height_moved = ta.getBoolean(1, true);
            // A missing attribute gives ratio 1, which makes the view square.
            ratio = ta.getFloat(0, 1.f);
            requestLayout();
        } finally {
            ta.recycle();
        }
    }

    private final boolean is_height_moved;
    private float ratio = -1f;
    public void setRatio(float new_ratio) {
        ratio = new_ratio;
        requestLayout();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // A ratio of 0 or less keeps the size from super.onMeasure. Example: width 400 and ratio
        // 1.5, with the height moved, give 400x600.
        if(ratio > 0)
            setMeasuredDimension(is_height_moved? w : (int) (h / ratio), is_height_moved? (int)(ratio * w) : h);
    }
}
