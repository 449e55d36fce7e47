/*
 * Centres a rectangle with the dst_w:dst_h aspect ratio inside a src_w by src_h area, scaled to
 * the largest size that fits, and writes it into result or a new Rect.
 */
package layout;

import android.graphics.Rect;

public class ImageLayout {

    public static Rect layout(final int src_w, final int src_h, final int dst_w, final int dst_h, final boolean cut_loose_places, Rect result) {
        final double scale_x = (double)src_w/dst_w, scale_y = (double)src_h/dst_h;
        final double scale =  Math.min(scale_x, scale_y);

        // With cut_loose_places the size is never scaled above dst. For example, src 400x300 and
        // dst 200x200 give scale 1.5, so the result is 200x200 at (100, 50) rather than 300x300 at
        // (50, 0).
        final double height = cut_loose_places? (scale < 1.0 ? dst_h*scale : dst_h) : scale*dst_h;
        final double width = cut_loose_places? (scale < 1.0 ? dst_w*scale : dst_w) : scale*dst_w;

        final int h = (int) height, w = (int) width;

        int x0, y0;
        x0 = (src_w - w) >> 1;
        y0 = (src_h - h) >> 1;

        if(result == null)
            result = new Rect(x0, y0, w + x0, h + y0);
        else result.set                               (x0, y0, w + x0, h + y0);

        return result;
    }
}
