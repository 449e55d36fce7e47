// A stand-in for tess-two's com.googlecode.leptonica.android.Pix: a handle on a Leptonica image,
// here a PIX of the org.bytedeco leptonica binding, identified by its native address.
package com.googlecode.leptonica.android;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixDestroy;

public class Pix {
    final PIX pix;

    /** Wraps the Leptonica image at the native address nativePix. */
    public Pix(long nativePix) {
        this(new PIX(new Pointer() { { address = nativePix; } }));
    }

    Pix(PIX pix) {
        this.pix = pix;
    }

    /** The native address of the wrapped Leptonica image. */
    public long getNativePix() {
        return pix.address();
    }

    /** Frees the Leptonica image; the Pix is unusable afterwards. */
    public void recycle() {
        pixDestroy(pix);
    }
}
