// A stand-in for tess-two's com.googlecode.leptonica.android.WriteFile: turns a Leptonica image
// (org.bytedeco leptonica, any depth) into an ARGB_8888 Bitmap.
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixConvertTo32;
import static org.bytedeco.leptonica.global.leptonica.pixDestroy;
import static org.bytedeco.leptonica.global.leptonica.pixGetData;
import static org.bytedeco.leptonica.global.leptonica.pixGetHeight;
import static org.bytedeco.leptonica.global.leptonica.pixGetWidth;
import static org.bytedeco.leptonica.global.leptonica.pixGetWpl;

public class WriteFile {
    public static Bitmap writeBitmap(Pix pixs) {
        // Null input gives null here, unlike tess-two, which throws IllegalArgumentException for a
        // null Pix.
        if (pixs == null || pixs.pix == null || pixs.pix.isNull())
            return null;
        PIX pix32 = pixConvertTo32(pixs.pix);
        if (pix32 == null)
            return null;
        int w = pixGetWidth(pix32), h = pixGetHeight(pix32), wpl = pixGetWpl(pix32);
        IntPointer data = pixGetData(pix32);
        int[] row = new int[w];
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            data.position((long) y * wpl).get(row, 0, w);
            for (int x = 0; x < w; x++)
                row[x] = 0xFF000000 | (row[x] >>> 8);
            bmp.setPixels(row, 0, w, 0, y, w, 1);
        }
        pixDestroy(pix32);
        return bmp;
    }
}
