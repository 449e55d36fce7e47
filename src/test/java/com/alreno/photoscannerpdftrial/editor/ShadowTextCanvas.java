package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Text drawing for the text-mode test: the legacy graphics host keeps drawn text only in the
 * canvas; here it is also written into the description of the bitmap drawn on.
 */
@Implements(Canvas.class)
public class ShadowTextCanvas extends ShadowLegacyCanvas {
    @Implementation
    @Override
    protected void drawText(String text, float x, float y, Paint paint) {
        super.drawText(text, x, y, paint);
        appendDescription("Text " + text + " at " + Math.round(x) + "," + Math.round(y) + " alpha " + paint.getAlpha());
    }
}
