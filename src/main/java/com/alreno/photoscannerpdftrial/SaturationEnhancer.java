package com.alreno.photoscannerpdftrial;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Saturation kernel: moves each RGBA pixel away from (saturation above 1) or toward (below 1) its
 * grey luminance; alpha is kept. Runs in Java over the allocations' RGBA bytes.
 */
public class SaturationEnhancer {
    private float saturation = 1f;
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
        byte[] px = new byte[in.getType().getX() * in.getType().getY() * 4];
        in.copyTo(px);
        for (int i = 0; i < px.length; i += 4) {
            float r = px[i] & 0xff, g = px[i + 1] & 0xff, b = px[i + 2] & 0xff;
            float lum = 0.299f * r + 0.587f * g + 0.114f * b;
            px[i] = clamp(lum + (r - lum) * saturation);
            px[i + 1] = clamp(lum + (g - lum) * saturation);
            px[i + 2] = clamp(lum + (b - lum) * saturation);
        }
        out.copyFrom(px);
    }

    private static byte clamp(float v) {
        return (byte) Math.max(0, Math.min(255, Math.round(v)));
    }
}
