// A stand-in for VuDroid's codec page (org.vudroid.core.codec.CodecPage, carried in the app under
// org.lanreren.core.codec): one page of an opened document, rendered to a bitmap.
package org.lanreren.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface CodecPage {
    /** Page width in PDF points. */
    int getWidth();

    /** Page height in PDF points. */
    int getHeight();

    Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);
}
