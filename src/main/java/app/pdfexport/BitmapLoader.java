/*
 * Decodes image files into ARGB_8888 bitmaps in two ways: one applies the EXIF orientation through
 * BitmapRotator, the other retries at lower resolution after running out of memory. The retrying
 * path reuses the shared static defaultOptions, so its sample size stays at the last value tried
 * until the next call resets it to 1.
 */
package app.pdfexport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import app.scan.BitmapRotator;

import java.io.IOException;

public class BitmapLoader {
    private static final String tag = "|||| "+BitmapLoader.class.getSimpleName()+" :";

    public static final BitmapFactory.Options defaultOptions;
    static {
        defaultOptions = new BitmapFactory.Options();
        defaultOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        defaultOptions.inPurgeable = true;
        defaultOptions.inScaled = true;
        defaultOptions.inMutable = true;
        defaultOptions.inSampleSize = 1;
    }

    /**
     * Decodes at full size, then hands the bitmap and the EXIF Orientation tag (0 when the tag is
     * absent) to BitmapRotator; if the EXIF data cannot be read, the unrotated bitmap is returned
     * instead.
     */
    public static Bitmap decodeOriented(String path) {
        BitmapFactory.Options bmpFactoryOpt = new BitmapFactory.Options();
        bmpFactoryOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmpFactoryOpt.inSampleSize = 1;
        Bitmap bmp = BitmapFactory.decodeFile(path, bmpFactoryOpt);

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int rotation = exifInterface.getAttributeInt("Orientation", 0);
            return BitmapRotator.rotate(bmp, rotation);
        }
        catch (IOException e) { e.printStackTrace(); }

        return bmp;
    }

    public static Bitmap decodeWithRetry(String path) {
        defaultOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        defaultOptions.inSampleSize = 1;

        Bitmap bmp = null;
        boolean error;
        // every retry after an OOM error halves the decoded resolution
        for (int tries = 0; tries < 4; tries++) {
            error = false;
            try {
                // Sample sizes 1, 2, 4 and 8 are tried in turn; if all four throw, or the decoder
                // returns null without an error, the method returns null.
                defaultOptions.inSampleSize = (int) Math.pow(2, tries);

                bmp = BitmapFactory.decodeFile(path, defaultOptions);
            } catch (OutOfMemoryError e) { error = true; }
            if(!error) {
                break;
            }
        }
        return bmp;
    }
}
