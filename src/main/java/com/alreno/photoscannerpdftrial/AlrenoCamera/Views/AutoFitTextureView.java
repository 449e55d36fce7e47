/*
 * A TextureView that, once given an aspect ratio, measures itself to that ratio by enlarging one
 * side past the space offered.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A zero in either value turns the fitting off.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With a 3:4 ratio in a 1080x1920 slot, 0.5625 < 0.75, so width grows to 1440; a wider
        // slot grows the height instead, so the view covers the slot and can overflow it.
        if (ratioWidth != 0 && ratioHeight != 0) {
            float cropped_aspectRatio = ((float)ratioWidth/(float)ratioHeight), view_aspectRatio = (float)width/(float)height;
            if (view_aspectRatio < cropped_aspectRatio) {
                width = (int) (height * cropped_aspectRatio);
            }
            else {
                height = (int) (width / cropped_aspectRatio);
            }


        }

        setMeasuredDimension(width, height);
    }

}
