/*
 * Converts NV21 camera frames into one 32-bit value per pixel with RenderScript's YUV-to-RGB
 * intrinsic. The constructor creates the intrinsic, and init then sizes the input, output and int
 * buffer for one frame size; both must run before convert or convertToBMP, since these use the
 * static allocations. convert leaves the pixels in mGLRgbBuffer under lock_preview, and
 * convertToBMP writes them into a Bitmap. All buffers are static, so a later init or constructor
 * call replaces them for every caller.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Utils;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.IntBuffer;

    public class NV21_to_RGBA_convertor {
    static public Allocation nv21_Allocation, rgba_I32_Allocation;
    static public IntBuffer mGLRgbBuffer;
    static ScriptIntrinsicYuvToRGB yuvTorgbConvertor;
    public static Object lock_preview = new Object();
    RenderScript rs;
    public NV21_to_RGBA_convertor(RenderScript rs) {
        this.rs = rs;
        yuvTorgbConvertor = ScriptIntrinsicYuvToRGB.create(this.rs, Element.U8_4(this.rs));
    }

    public void init(int width, int height) {
        // NV21 holds a full-size Y plane plus interleaved VU samples at quarter resolution, so one
        // frame is width*height*3/2 bytes, e.g. 640x480 gives 640*3*480/2 = 460800.
        Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(width * 3 * height / 2);
        nv21_Allocation = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

        // Output is a 2D grid with one 32-bit int per pixel, matching the width*height ints of
        // mGLRgbBuffer.
        Type.Builder rgbaType = new Type.Builder(rs, Element.I32(rs)).setX(width).setY(height);
        rgba_I32_Allocation = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);

        mGLRgbBuffer = IntBuffer.allocate(width * height);
    }

    public void convert(byte[] data) {
        // data must be one whole NV21 frame of the size last passed to init.
        nv21_Allocation.copyFromUnchecked(data);

        yuvTorgbConvertor.setInput(nv21_Allocation);
        yuvTorgbConvertor.forEach(rgba_I32_Allocation);

        // Other code that locks the same public object while reading mGLRgbBuffer only sees a
        // fully copied frame.
        synchronized (lock_preview) {
            if (mGLRgbBuffer != null) {
                try {
                    // IntBuffer.allocate gives a buffer backed by an array, so the pixels land
                    // directly in mGLRgbBuffer's storage.
                    rgba_I32_Allocation.copyTo(mGLRgbBuffer.array());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            rs.finish();
        }

    }

    static public void convertToBMP(Bitmap bmp, byte[] data) {
        try {
            nv21_Allocation.copyFromUnchecked(data);
            yuvTorgbConvertor.setInput(nv21_Allocation);
            yuvTorgbConvertor.forEach(rgba_I32_Allocation);
            // The bitmap's width*height must equal the size given to init, and the bitmap must use
            // 32 bits per pixel for copyPixelsFromBuffer to accept the array; errors are only
            // printed.
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            rgba_I32_Allocation.copyTo(pixels);
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
