package com.alreno.photoscannerpdftrial;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Threshold kernel: each RGBA pixel whose luminance is above the level (the paper) becomes opaque
 * white; darker pixels (the ink) keep their colour. Runs in Java over the allocations' RGBA bytes.
 */
public class ThresholdScript {
    private int width, height;
    private float level;

    public ThresholdScript(RenderScript rs) {
    }

    /** level is 0..1 of full brightness. */
    public void setParameters(int width, int height, float level) {
        this.width = width;
        this.height = height;
        this.level = level;
    }

    public void apply(Allocation in, Allocation out) {
        byte[] px = new byte[width * height * 4];
        in.copyTo(px);
        float threshold = level * 255f;
        for (int i = 0; i < px.length; i += 4) {
            float lum = 0.299f * (px[i] & 0xff) + 0.587f * (px[i + 1] & 0xff) + 0.114f * (px[i + 2] & 0xff);
            if (lum > threshold) {
                px[i] = (byte) 255;
                px[i + 1] = (byte) 255;
                px[i + 2] = (byte) 255;
            }
            px[i + 3] = (byte) 255;
        }
        out.copyFrom(px);
    }

    public void destroy() {
    }
}
