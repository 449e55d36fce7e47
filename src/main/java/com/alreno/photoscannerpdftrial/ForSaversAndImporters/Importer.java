/*
 * Decodes an image file from a path into a Bitmap at full resolution, either rotated to match its
 * EXIF orientation through BitmapUtils or retried at coarser sample sizes when memory runs out.
 * The retry method reuses and changes the shared static decodeOptions, so all callers of it share
 * one options object.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.alreno.photoscannerpdftrial.Utils.BitmapUtils;

import java.io.IOException;

public class Importer {
    /**
     * Set up once in the static block; importHQbmpWithOOMchecking rewrites inSampleSize on every
     * call, so the value left behind is whatever the last decode used.
     */
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inPurgeable = true;
        decodeOptions.inScaled = true;
        decodeOptions.inMutable = true;
        decodeOptions.inSampleSize = 1;
    }

    public static Bitmap importHQbmp(String path){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        final Bitmap bmp = BitmapFactory.decodeFile(path, options);

        try {
            // Read the EXIF data
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag yields ORIENTATION_UNDEFINED, which is passed to the
            // rotation helper like any other value.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
            );

            return BitmapUtils.rotateBasedOnExifOrientation(bmp, orientation);

        } catch (IOException e) {
            // Handle I/O exception
            e.printStackTrace();
            // If the EXIF data can't be read, the decoded bitmap is returned unrotated.
            return bmp;
        }
    }

    public static Bitmap importHQbmpWithOOMchecking(final String path){
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inSampleSize = 1;
        Bitmap result = null;

        // Tries sample sizes 1, 2, 4 and 8 (2^i for i = 0..3), moving on only after an
        // OutOfMemoryError; a photo that fails at 1 may decode at 4 with a sixteenth of the
        // pixels. If all four fail, or decodeFile returns null, the result is null.
        for(int i = 0; i < 4; i++){
            boolean not_successful = false;
            try{
                decodeOptions.inSampleSize = (int)Math.pow(2, i);
                result = BitmapFactory.decodeFile(path, decodeOptions);
            }catch (OutOfMemoryError e){ not_successful = true; }

            if(!not_successful) break;
        }
        return result;
    }

}
