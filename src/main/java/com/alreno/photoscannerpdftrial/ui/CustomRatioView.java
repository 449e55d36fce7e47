/*
 * Plain view that keeps a height/width ratio read from XML, which setRatio can change later. By
 * default the height follows the measured width; with the flag false, the width follows the
 * height.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.alreno.photoscannerpdftrial.Styleable;

public class CustomRatioView extends View {

    /**
     * At or below zero, measurement keeps the size chosen by super.
     */
    private float ratio = -1;
    private final boolean is_height_moved;

    public CustomRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attr_custom_ratio_view = context.obtainStyledAttributes(attrs, Styleable.CustomRatioView);
        try {
            // Unlike the video view, the default here is height-from-width.
            is_height_moved = attr_custom_ratio_view.getBoolean(1,true);
            ratio = attr_custom_ratio_view.getFloat(0,1);
            requestLayout();
        } finally {
            attr_custom_ratio_view.recycle();
        }
    }
    @Override
    protected void onMeasure(int measureSpecWidth, int measureSpecHeight)
    {
        super.onMeasure(measureSpecWidth, measureSpecHeight);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // With ratio 0.5, a measured width of 600 gives height 300; with the flag false, a
        // measured height of 300 gives width 600.
        if(ratio>0) {
            if (is_height_moved) {
                height = (int)(width*ratio);
                // the width is taken from the incoming width spec
                width = measureSpecWidth;
            } else
                width =(int)(height/ratio);
            setMeasuredDimension(width, height);
        }
    }

    /**
     * The axis flag is final, so only the ratio can change after construction.
     */
    public void setRatio(float new_ratio){
        ratio = new_ratio;
        requestLayout();
    }
}
