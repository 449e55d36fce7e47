package filter;

import android.graphics.Bitmap;

import app.scan.ImageFilter;

/**
 * The photo editor's page filters. Filter 0 is the original page, 1 black and white, 2 colour and
 * 3 black and white dewarped. A controller holds the page's display bitmap and makes previews of it.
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

    /**
     * Returns src with the filter applied, through the app's page filters (app.scan.ImageFilter,
     * whose profiles are AppData's autofilter indexes: 1 original, 2 black and white, 3 colour,
     * 4 black and white dewarped).
     */
    public static Bitmap applyFilter(int filterMode, Bitmap src) {
        return ImageFilter.applyFilter(filterMode + 1, src);
    }
}
