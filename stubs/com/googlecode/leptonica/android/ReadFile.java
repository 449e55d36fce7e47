// A stand-in for tess-two's com.googlecode.leptonica.android.ReadFile: builds a 32 bpp Leptonica
// image (org.bytedeco leptonica) from a Bitmap's pixels.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixCreate;
import static org.bytedeco.leptonica.global.leptonica.pixGetData;
import static org.bytedeco.leptonica.global.leptonica.pixGetWpl;

public class ReadFile {
    /** Leptonica keeps a 32 bpp pixel as 0xRRGGBBAA; Android as 0xAARRGGBB. */
    public static Pix readBitmap(Bitmap bmp) {
        if (bmp == null)
            return null;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] row = new int[w];
        PIX pix = pixCreate(w, h, 32);
        if (pix == null)
            return null;
        IntPointer data = pixGetData(pix);
        int wpl = pixGetWpl(pix);
        for (int y = 0; y < h; y++) {
            bmp.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++)
                row[x] = (row[x] << 8) | (row[x] >>> 24);
            data.position((long) y * wpl).put(row, 0, w);
        }
        return new Pix(pix);
    }
}
