// A stand-in for BoofCV's Android helper boofcv.android.ConvertBitmap (org.boofcv:android reads
// pixels through copyPixelsToBuffer, which Robolectric's legacy graphics gives in another byte
// order): reads the pixels through getPixels.
package boofcv.android;

import android.graphics.Bitmap;

import boofcv.struct.image.GrayU8;

public class ConvertBitmap {

    /**
     * Grey value of each pixel as the mean of its red, green and blue, as BoofCV computes it.
     * Creates the output when it is null; storage is unused.
     */
    public static GrayU8 bitmapToGray(Bitmap input, GrayU8 output, byte[] storage) {
        int w = input.getWidth(), h = input.getHeight();
        if (output == null) output = new GrayU8(w, h);
        else output.reshape(w, h);
        int[] argb = new int[w * h];
        input.getPixels(argb, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int gray = (((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff)) / 3;
                output.data[output.startIndex + y * output.stride + x] = (byte) gray;
            }
        }
        return output;
    }
}
