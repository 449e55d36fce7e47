package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.alreno.photoscannerpdftrial.Styleable;

/**
 * View whose height is limited to a maximum when one is set in XML.
 */
public class MaxHeightView extends View {

    private int maxHeight = 0;

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attr_max_height_view = context.obtainStyledAttributes(attrs, Styleable.MaxHeightView);
        try {
            // -1 when the attribute is missing, which turns the limit off.
            maxHeight = attr_max_height_view.getDimensionPixelOffset(0,-1);
            requestLayout();
        } finally {
            attr_max_height_view.recycle();
        }
    }

    @Override
    protected void onMeasure(int measureSpecWidth, int measureSpecHeight) {
        // AT_MOST keeps the height within maxHeight whatever spec the parent passed.
        super.onMeasure(measureSpecWidth, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : measureSpecHeight);
    }
}
