package filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The photo editor's page filters. Filter 0 is the original page, 1 black and white (Otsu
 * threshold of the grey levels), 2 enhanced colour (each channel's levels stretched to the full
 * range) and 3 grey. A controller holds the page's display bitmap and makes previews of it.
 */
public class FilterController {

    private Bitmap source;
    private final Bitmap[] previews = new Bitmap[4];

    public FilterController(Bitmap source) {
        this.source = source;
    }

    /** The display bitmap with the given filter, made once per filter; null without a bitmap. */
    public Bitmap previewFilter(int filterMode) {
        if (source == null || filterMode < 0 || filterMode >= previews.length)
            return null;
        if (previews[filterMode] == null)
            previews[filterMode] = applyFilter(filterMode, source);
        return previews[filterMode];
    }

    public void release() {
        for (int i = 0; i < previews.length; i++)
            previews[i] = null;
        source = null;
    }

    /** Returns a new bitmap: src with the filter applied (an unchanged copy for filter 0). */
    public static Bitmap applyFilter(int filterMode, Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        switch (filterMode) {
            case 1: blackAndWhite(px); break;
            case 2: enhanceColour(px); break;
            case 3: grey(px); break;
            default: break;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }

    private static int luma(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static void grey(int[] px) {
        for (int i = 0; i < px.length; i++) {
            int l = luma(px[i]);
            px[i] = Color.argb(Color.alpha(px[i]), l, l, l);
        }
    }

    private static void blackAndWhite(int[] px) {
        int[] hist = new int[256];
        for (int c : px) hist[luma(c)]++;
        int level = otsuLevel(hist, px.length);
        for (int i = 0; i < px.length; i++)
            px[i] = luma(px[i]) > level ? Color.WHITE : Color.BLACK;
    }

    /** The grey level that best splits the histogram into two classes (Otsu). */
    private static int otsuLevel(int[] hist, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) sum += (long) i * hist[i];
        long sumB = 0;
        int wB = 0, level = 127;
        double best = -1;
        for (int t = 0; t < 256; t++) {
            wB += hist[t];
            if (wB == 0) continue;
            int wF = total - wB;
            if (wF == 0) break;
            sumB += (long) t * hist[t];
            double mB = (double) sumB / wB, mF = (double) (sum - sumB) / wF;
            double between = (double) wB * wF * (mB - mF) * (mB - mF);
            if (between > best) {
                best = between;
                level = t;
            }
        }
        return level;
    }

    private static void enhanceColour(int[] px) {
        int[] min = {255, 255, 255}, max = {0, 0, 0};
        for (int c : px) {
            int[] v = {Color.red(c), Color.green(c), Color.blue(c)};
            for (int k = 0; k < 3; k++) {
                min[k] = Math.min(min[k], v[k]);
                max[k] = Math.max(max[k], v[k]);
            }
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int[] v = {Color.red(c), Color.green(c), Color.blue(c)};
            for (int k = 0; k < 3; k++)
                v[k] = max[k] > min[k] ? (v[k] - min[k]) * 255 / (max[k] - min[k]) : v[k];
            px[i] = Color.argb(Color.alpha(c), v[0], v[1], v[2]);
        }
    }
}
