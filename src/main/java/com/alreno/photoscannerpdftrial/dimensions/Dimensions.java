/*
 * Holds process-wide static state for image processing: one RenderScript context with its
 * conversion scripts, a saturation enhancer and an RGBA_8888 type builder, a shared
 * WorkWithPoints, two theme colours, and the current bitmap with a display-sized copy.
 * initialize_renderscript must run before the scripts, builderType or colours are used. It creates
 * each RenderScript object only while still null, so repeat calls reuse them, while the colours
 * are read again on every call.
 */
package com.alreno.photoscannerpdftrial.dimensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.SaturationEnhancer;
import com.alreno.photoscannerpdftrial.ScriptC_imageConversion;
import com.alreno.photoscannerpdftrial.ScriptC_imageConversionParall;

import app.scan.TextureScaler;

public class Dimensions {
    static public float moveCoeff=0.6f;
    public boolean initiated = false;
    public static float A4 = 1.4148571f;
    // RS elements
    public static RenderScript renderScript;
    public static Allocation mInAllocation;
    public static Allocation mOutAllocation;

    public static ScriptC_imageConversion mScript;
    public static ScriptC_imageConversionParall mScriptParall;
    public static SaturationEnhancer enhSaturWithoutBCG;

    /**
     * Shared builder whose X and Y are reset before each output allocation is created; mipmaps
     * stay off.
     */
    public static Type.Builder builderType;
    // end of RS elements

    public static WorkWithPoints workWithPoints = new WorkWithPoints();

    public static int idCurrImage = 0;
    public static int colorBlueAndroid, redForExeptionsMarkers;
    public static int canvasMaxBitmapHeightDim, canvasMaxBitmapWidthDim;
    public static Bitmap bmp, bmpForDisplaying;

    /**
     * Scales by TextureScaler.getFitScale, truncating both sides to int and with no filtering;
     * returns a new bitmap and leaves the static fields alone.
     */
    public static Bitmap createBitmapForDisplaying(Bitmap bmp){
        float scaleCoeff = TextureScaler.getFitScale(bmp);
        return Bitmap.createScaledBitmap(bmp,
                (int)(bmp.getWidth() * scaleCoeff),
                (int)(bmp.getHeight() * scaleCoeff), false);
    }
    /**
     * Same scaling, but reads the static bmp, which must be set first, and stores the result in
     * bmpForDisplaying.
     */
    public static void createBitmapForDisplaying(){
        float scaleCoeff = TextureScaler.getFitScale(bmp);
        bmpForDisplaying = Bitmap.createScaledBitmap(bmp,
                (int)(bmp.getWidth() * scaleCoeff),
                (int)(bmp.getHeight() * scaleCoeff), false);
    }

    public static void initialize_renderscript(Context context){
        if(renderScript==null)renderScript=RenderScript.create(context);

        colorBlueAndroid = context.getResources().getColor(R.color.blueAndroid);
        redForExeptionsMarkers = context.getResources().getColor(R.color.redExMarkers);

        if(mScript==null)mScript = new ScriptC_imageConversion(renderScript);
        if(builderType==null) {
            builderType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
            builderType.setMipmaps(false);
        }

        if(mScriptParall==null)mScriptParall = new ScriptC_imageConversionParall(renderScript);
        if (enhSaturWithoutBCG == null) enhSaturWithoutBCG = new SaturationEnhancer(renderScript);

    }
}
