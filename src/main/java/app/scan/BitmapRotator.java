package app.scan;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Turns a decoded bitmap upright according to its EXIF Orientation value (1..8). */
public class BitmapRotator {

    /** Returns {@code bmp} unchanged for orientation 0/1 (or unknown values) and for a null bitmap. */
    public static Bitmap rotate(Bitmap bmp, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2: matrix.setScale(-1, 1); break;                              // flip horizontal
            case 3: matrix.setRotate(180); break;
            case 4: matrix.setRotate(180); matrix.postScale(-1, 1); break;      // flip vertical
            case 5: matrix.setRotate(90); matrix.postScale(-1, 1); break;       // transpose
            case 6: matrix.setRotate(90); break;
            case 7: matrix.setRotate(-90); matrix.postScale(-1, 1); break;      // transverse
            case 8: matrix.setRotate(-90); break;
            default: return bmp;
        }
        if (bmp == null) return null;
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        if (rotated != bmp) bmp.recycle();
        return rotated;
    }
}
