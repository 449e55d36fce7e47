/*
 * Binds a compiled RenderScript script to a given RenderScript context. The constructor hands the
 * script name and both bitcode arrays from SaturationBitCode to ScriptC, then builds three Element
 * types on the same context. Construction needs a live RenderScript context, and the elements
 * belong to it.
 */
package com.alreno.photoscannerpdftrial;

import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Extends the platform ScriptC class, so loading the bitcode and running kernels come from
 * android.renderscript.
 */
public class SaturationScript extends ScriptC {
    /**
     * Element describing a single 32-bit float, created in the constructor.
     */
    private Element floatElement;
    /**
     * Element describing a value that is itself an Allocation.
     */
    private Element allocationElement;
    /**
     * Element of four unsigned 8-bit components, the shape of a packed four-channel pixel.
     */
    private Element uchar4Element;

    public SaturationScript(RenderScript renderScript) {
        // 32-bit and 64-bit bitcode of the compiled script
        super(renderScript, "enhsaturwithoutbcg", SaturationBitCode.getBitCode32(), SaturationBitCode.getBitCode64());
        // The elements are built only after super returns, because Java runs the superclass
        // constructor first; each call ties its element to renderScript.
        this.floatElement = Element.F32(renderScript);
        this.allocationElement = Element.ALLOCATION(renderScript);
        this.uchar4Element = Element.U8_4(renderScript);
    }
}
