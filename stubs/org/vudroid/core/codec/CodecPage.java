// A stand-in for VuDroid's codec page (org.vudroid.core.codec.CodecPage): one page of an opened
// document, rendered to a bitmap.
package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface CodecPage {
    /** Page width in PDF points. */
    int getWidth();

    /** Page height in PDF points. */
    int getHeight();

    Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);
}
