/*
 * Image view that is always square, as tall as it is wide.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.content.Context;
import android.util.AttributeSet;

public class QuadImageView extends androidx.appcompat.widget.AppCompatImageView {

    public QuadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height from the parent's spec is dropped; a 300 x 500 measurement becomes 300 x 300.
        setMeasuredDimension(width, width);
    }

}
