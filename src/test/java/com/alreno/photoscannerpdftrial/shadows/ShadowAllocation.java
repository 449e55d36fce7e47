/*
 * Gives each shadowed Allocation a byte array holding 4 bytes per pixel in red, green, blue, alpha
 * order. createFromBitmap and both copyFrom methods fill the array. Both copyTo methods read it
 * out. Bitmaps go through toRgba on the way in and are rebuilt as ARGB ints on the way out.
 */
package com.alreno.photoscannerpdftrial.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Robolectric keeps no data in a RenderScript Allocation (its natives do nothing). This shadow
 * gives each Allocation the RGBA bytes a device would hold, so the app's kernels, which read and
 * write allocations through copyTo/copyFrom, compute on real pixels. Registered for all tests in
 * robolectric.properties.
 */
@Implements(Allocation.class)
public class ShadowAllocation {
    /**
     * null until createFromBitmap or a copyFrom has run; both copyTo methods leave their
     * destination untouched while it is null.
     */
    private byte[] data;

    @Implementation
    protected static Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage) {
        // The @Direct reflector calls Allocation's own createFromBitmap instead of this shadow, so
        // the call does not loop back here. It builds the object, and the shadow is then given the
        // bitmap's bytes.
        Allocation allocation = reflector(AllocationReflector.class).createFromBitmap(rs, b, mips, usage);
        ((ShadowAllocation) Shadow.extract(allocation)).data = toRgba(b);
        return allocation;
    }

    @Implementation
    protected void copyFrom(Bitmap b) {
        data = toRgba(b);
    }

    @Implementation
    protected void copyFrom(byte[] d) {
        // Cloned, so later writes to the caller's array do not change this allocation's data.
        data = d.clone();
    }

    @Implementation
    protected void copyTo(byte[] d) {
        // Only the shorter length is copied. A larger destination keeps its own bytes past the end
        // of the data.
        if (data != null) System.arraycopy(data, 0, d, 0, Math.min(d.length, data.length));
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        if (data == null) return;
        int w = b.getWidth(), h = b.getHeight();
        int[] argb = new int[w * h];
        // The loop stops at whichever ends first, pixels or data. Pixels without data stay 0,
        // which is transparent black.
        for (int i = 0; i < argb.length && 4 * i + 3 < data.length; i++) {
            // The bytes are rebuilt as ARGB: byte 3 becomes alpha, and bytes 0, 1 and 2 become
            // red, green and blue. For example {0x28, 0x28, 0x28, 0xff} gives 0xff282828.
            argb[i] = ((data[4 * i + 3] & 0xff) << 24) | ((data[4 * i] & 0xff) << 16)
                    | ((data[4 * i + 1] & 0xff) << 8) | (data[4 * i + 2] & 0xff);
        }
        b.setPixels(argb, 0, w, 0, 0, w, h);
    }

    private static byte[] toRgba(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] argb = new int[w * h];
        b.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Each byte cast keeps only the low 8 bits. The unsigned shift brings alpha down, so
            // 0xffd2d2d2 becomes d2, d2, d2, ff.
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        return rgba;
    }

    /**
     * The reflector used to call Allocation's static createFromBitmap directly instead of this
     * shadow.
     */
    @ForType(Allocation.class)
    interface AllocationReflector {
        @Static
        @Direct
        Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage);
    }
}
