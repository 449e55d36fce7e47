package com.alreno.photoscannerpdftrial;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The "enhance saturation without background" kernel: the allocation it runs over is a
 * black-and-white mask of the page; where the mask is white (paper) the output is white, elsewhere
 * it is the colour of gIn with its saturation raised by the given percent. Runs in Java over the
 * allocations' RGBA bytes.
 */
public class SaturationEnhancer {
    private float saturation;
    private Allocation gIn;

    public SaturationEnhancer(RenderScript rs) {
    }

    public void set_saturation(float saturation) {
        this.saturation = saturation;
    }

    public void set_gIn(Allocation gIn) {
        this.gIn = gIn;
    }

    public void forEach_root(Allocation in, Allocation out) {
        byte[] mask = new byte[in.getType().getX() * in.getType().getY() * 4];
        in.copyTo(mask);
        byte[] px = new byte[mask.length];
        gIn.copyTo(px);
        float factor = 1f + saturation / 100f;
        for (int i = 0; i < px.length; i += 4) {
            if ((mask[i] & 0xff) > 127) {
                px[i] = px[i + 1] = px[i + 2] = (byte) 255;
            } else {
                float r = px[i] & 0xff, g = px[i + 1] & 0xff, b = px[i + 2] & 0xff;
                float lum = 0.299f * r + 0.587f * g + 0.114f * b;
                px[i] = clamp(lum + (r - lum) * factor);
                px[i + 1] = clamp(lum + (g - lum) * factor);
                px[i + 2] = clamp(lum + (b - lum) * factor);
            }
            px[i + 3] = (byte) 255;
        }
        out.copyFrom(px);
    }

    private static byte clamp(float v) {
        return (byte) Math.max(0, Math.min(255, Math.round(v)));
    }
}
