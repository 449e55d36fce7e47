package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Text measuring for the text-mode test: the legacy graphics host measures every text as an empty
 * box; here a text is as wide as half the text size per character and as tall as the text size.
 */
@Implements(Paint.class)
public class ShadowTextBounds extends ShadowPaint {
    @RealObject
    private Paint paint;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = paint.getTextSize();
        bounds.set(0, Math.round(-size * 0.75f), Math.round((end - start) * size * 0.5f * paint.getTextScaleX()), Math.round(size * 0.25f));
    }
}
