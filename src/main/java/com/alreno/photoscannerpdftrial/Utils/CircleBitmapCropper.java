/*
 * Returns a new ARGB_8888 bitmap the same size as the source, with the source drawn inside the
 * largest centred circle and every pixel outside it left transparent; the source bitmap is not
 * changed.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

public class CircleBitmapCropper {
    public static Bitmap GetBitmapClippedCircle(Bitmap m_bitmap) {
        //creating bitmap with round shape
        final int width = m_bitmap.getWidth();
        final int height = m_bitmap.getHeight();
        final Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Path path = new Path();
        // Uses integer division: a 300x200 bitmap gets centre (150,100) and radius 100.
        path.addCircle(width/2, height/2, Math.min((width/2), (height/2)), Path.Direction.CCW);

        final Canvas canvas = new Canvas(outputBitmap);
        canvas.clipPath(path);
        canvas.drawBitmap(m_bitmap, 0, 0, null);
        return outputBitmap;
    }
}
