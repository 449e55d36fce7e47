/*
 * Works out the largest bitmap size the device's graphics stack accepts, and scale factors that
 * shrink a bitmap to fit it. getMaxBitmapDimensions stores the limit in maxW and maxH, which start
 * at 0 and must be filled before the scale helpers are used. setMaxBitmapDimensions runs the same
 * probe only once and writes the result into the Dimensions canvas fields instead. The probe reads
 * the OpenGL maximum texture size and, when that yields 0, falls back to the largest EGL pbuffer
 * width across the display's configs.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.opengl.GLES10;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class MaxSupportedBitmapSize {
    public static long maxW, maxH;
    /**
     * Pixel budget for on-screen bitmaps, used to shrink a bitmap by its area rather than by side
     * length.
     */
    public static final int maxPixelsForDisplaying = 2000000;
    /**
     * Returns 1 when the bitmap already fits both limits; otherwise returns the largest factor
     * that brings both sides within them. For example, with limits of 4096 x 4096, an 8192 x 2048
     * bitmap gives fw 2 and fh 0.5, so the result is min(0.5, 2) = 0.5.
     */
    public static float getDowscaleFactor(Bitmap bmp){
        float  fw = bmp.getWidth() / (float)maxW,
                fh = bmp.getHeight() / (float)maxH;

        if(fw <= 1 && fh <= 1)  return 1;
        else if(fw == fh)       return 1f / fw;
        else                    return Math.min(1f / fw, 1f / fh);
    }
    public static float getDowscaleFactorForDisplaying(Bitmap bmp){
        // For a 4000 x 3000 bitmap, 2,000,000 / 12,000,000 = 0.1667, and its square root 0.408
        // brings the pixel count down to about 2,000,000. The smaller of this and the side-limit
        // factor wins, and when fc >= 1 only the side limit applies.
        float fc = (float)Math.sqrt((float)maxPixelsForDisplaying / (bmp.getWidth() * bmp.getHeight()));
        if(fc >= 1) return getDowscaleFactor(bmp);
        else        return Math.min(fc, getDowscaleFactor(bmp));
    }
    public static void getMaxBitmapDimensions(){
        int[] size = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
        maxW = maxH = size[0];
        // The size array starts at 0, so 0 here means the texture query gave nothing usable and
        // the EGL fallback runs.
        if(maxW == 0){
            EGL10 egl = (EGL10)EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            int[] configCount = new int[1];
            // This first call passes a null array and only fills configCount, which then sizes the
            // array for the second call.
            egl.eglGetConfigs(display, null, 0, configCount);
            EGLConfig[] configs = new EGLConfig[configCount[0]];
            egl.eglGetConfigs(display, configs, configCount[0], configCount);
            int[] value = new int[1];
            int maxSize = 0;
            for (int i = 0; i < configCount[0]; i++) {
                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                if (maxSize < value[0])
                    maxSize = value[0];
            }
            egl.eglTerminate(display);
            // The result is never below 2048, even when no config reports a pbuffer width.
            maxW = Math.max(maxSize, 2048);
            maxH = maxW;
        }
        if(maxW == 0) {
            maxW = 32_000;
            maxH = 32_000;
        }
        AppData.AlrenoLog(AppData.CommonTAG, "Max bitmap dimensions for displaying is : " + String.valueOf(maxW)+" X " + String.valueOf(maxH));
    }

    /**
     * Makes setMaxBitmapDimensions probe only on its first call. Later calls leave the Dimensions
     * fields unchanged.
     */
    private static boolean isSetCanvDim = false;
    public static void setMaxBitmapDimensions(){
        if(!isSetCanvDim){
            int[] size = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, size, 0);
            Dimensions.canvasMaxBitmapWidthDim = Dimensions.canvasMaxBitmapHeightDim = size[0];
            if(Dimensions.canvasMaxBitmapWidthDim == 0){
                EGL10 egl = (EGL10)EGLContext.getEGL();
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(display, new int[2]);
                int[] configCount = new int[1];
                egl.eglGetConfigs(display, null, 0, configCount);
                EGLConfig[] configs = new EGLConfig[configCount[0]];
                egl.eglGetConfigs(display, configs, configCount[0], configCount);
                int[] value = new int[1];
                int maxSize = 0;
                for (int i = 0; i < configCount[0]; i++) {
                    egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                    if (maxSize < value[0])
                        maxSize = value[0];
                }
                egl.eglTerminate(display);
                Dimensions.canvasMaxBitmapWidthDim = Math.max(maxSize, 2048);
                Dimensions.canvasMaxBitmapHeightDim = Dimensions.canvasMaxBitmapWidthDim;
            }
            if(Dimensions.canvasMaxBitmapWidthDim == 0)
                Dimensions.canvasMaxBitmapWidthDim = Dimensions.canvasMaxBitmapHeightDim = 32_000;
            isSetCanvDim = true;
        }
    }
}
