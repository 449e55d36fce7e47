/*
 * GLSurfaceView that publishes its measured size in static fields shared by every instance. Once
 * given an aspect ratio, it grows one side so the surface covers the offered slot at that ratio.
 */
package com.alreno.photoscannerpdftrial.camera.Views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MyGLSurfaceView extends GLSurfaceView {

    /**
     * Written on every measure pass; they hold the last size measured by any instance, after any
     * ratio fitting.
     */
    public static float surfaceWidth, surfaceHeight;

    public MyGLSurfaceView(Context context) {
        super(context);
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A negative value means no ratio has been set, so onMeasure keeps the default size.
     */
    private float ratioWidth = -1;
    private float ratioHeight = -1;

    public void setAspectRatio(float ratioWidth, float ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        surfaceWidth = getMeasuredWidth();
        surfaceHeight = getMeasuredHeight();
        if (!(ratioWidth < 0 || ratioHeight < 0)) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();


            // With a 4:3 ratio in a 1080x1920 slot, 0.5625 < 1.333, so width becomes 2560 and the
            // static size is 2560x1920.
            float cropped_aspectRatio = ratioWidth / ratioHeight, view_aspectRatio = (float) width / (float) height;
            if (view_aspectRatio < cropped_aspectRatio) {
                width = (int) (height * cropped_aspectRatio);
                surfaceWidth = width;
                surfaceHeight = height;
            } else {
                height = (int) (width / cropped_aspectRatio);
                surfaceWidth = width;
                surfaceHeight = height;
            }

            setMeasuredDimension(width, height);

        }
    }
}
