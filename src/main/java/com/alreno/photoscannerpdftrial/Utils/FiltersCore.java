/*
 * Applies one of four document filters to a bitmap; applyAutofilter picks which. The
 * black-and-white filters convert the bitmap to a Leptonica Pix, pass it to a native routine in
 * OCRcontrollerNew, and return the new bitmap it produces. The colour filters run the same native
 * step to get a mask, then feed the mask and the original into the enhSaturWithoutBCG RenderScript
 * kernel held in Dimensions and write the result back into src. Each filter logs how long it took.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRcontrollerNew;

public class FiltersCore {

    static int meanGray;
    static boolean isFirstBMP = true;


    public static Bitmap BWdewarped(Bitmap src) {
        AppData.AlrenoLog(AppData.CommonTAG, "start BW dewarped");
        long t1 = System.currentTimeMillis();
        // Each Pix is recycled as soon as it is no longer needed, which releases its native
        // memory.
        com.googlecode.leptonica.android.Pix src_pix = com.googlecode.leptonica.android.ReadFile.readBitmap(src);
        // The Pix constructor wraps the pointer returned by the native call. The returned bitmap
        // is a new object, and src is left as it is.
        com.googlecode.leptonica.android.Pix result_pix = new com.googlecode.leptonica.android.Pix(OCRcontrollerNew.nativeOCRbook(src_pix, false));
        src_pix.recycle();
        Bitmap bitmap = com.googlecode.leptonica.android.WriteFile.writeBitmap(result_pix);
        result_pix.recycle();
        long t2 = System.currentTimeMillis() - t1;
        AppData.AlrenoLog(AppData.CommonTAG, "BW dewarped: " + t2 + " mills");
        return bitmap;
    }

    public static Bitmap BW(Bitmap src) {
        AppData.AlrenoLog(AppData.CommonTAG, "start BW");
        long t1 = System.currentTimeMillis();
        com.googlecode.leptonica.android.Pix src_pix = com.googlecode.leptonica.android.ReadFile.readBitmap(src);
        com.googlecode.leptonica.android.Pix result_pix = new com.googlecode.leptonica.android.Pix(OCRcontrollerNew.nativeBinarize(src_pix));
        src_pix.recycle();
        Bitmap bitmap = com.googlecode.leptonica.android.WriteFile.writeBitmap(result_pix);
        result_pix.recycle();
        long t2 = System.currentTimeMillis() - t1;
        AppData.AlrenoLog(AppData.CommonTAG, "BW: " + t2 + " mills");
        return bitmap;
    }

    public static Bitmap Colour(Bitmap src){
        AppData.AlrenoLog(AppData.CommonTAG, "start Colour");
        long t1 = System.currentTimeMillis();
        //получаем полутоновое изоображение для наложения маски
        com.googlecode.leptonica.android.Pix src_pix = com.googlecode.leptonica.android.ReadFile.readBitmap(src);
        com.googlecode.leptonica.android.Pix result_pix = new com.googlecode.leptonica.android.Pix(OCRcontrollerNew.nativeBinarize(src_pix));
        src_pix.recycle();
        Bitmap result_BW_bitmap = com.googlecode.leptonica.android.WriteFile.writeBitmap(result_pix);
        result_pix.recycle();
        //с помощью рендер скрипта делаем картинку более яркой и наоборот уменьшаем яркость, если нужно
        Allocation bitmapBW = Allocation.createFromBitmap(Dimensions.mRS, result_BW_bitmap);
        Dimensions.enhSaturWithoutBCG.set_saturation(35f);
        //создаем Allocation для рендер скрипта
        Dimensions.mInAllocation = Allocation.createFromBitmap(Dimensions.mRS, src, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT );
        Dimensions.mOutAllocation = Allocation.createTyped(Dimensions.mRS, Dimensions.mInAllocation.getType());
        //указываем входящий аллокейшен
        Dimensions.enhSaturWithoutBCG.set_gIn(Dimensions.mInAllocation);
        //вызываем рендер скрипт
        Dimensions.enhSaturWithoutBCG.forEach_root(bitmapBW,Dimensions.mOutAllocation);
        // Waits for the kernel to finish. The output is then copied over src, so the caller's
        // bitmap is changed in place, and that same bitmap is returned.
        Dimensions.mRS.finish();
        //записываем результат в результируюущий битмап
        Dimensions.mOutAllocation.copyTo(src);
        // Releases the three allocations and the mask bitmap; src is kept because it is returned.
        bitmapBW.destroy();
        Dimensions.mInAllocation.destroy();
        Dimensions.mOutAllocation.destroy();
        result_BW_bitmap.recycle();

        long t2 = System.currentTimeMillis() - t1;
        AppData.AlrenoLog(AppData.CommonTAG, "Colour: " + t2 + " mills");
        return src;
    }

    public static Bitmap ColourDewarped(Bitmap src){
        AppData.AlrenoLog(AppData.CommonTAG, "start ColourDewarped");
        long t1 = System.currentTimeMillis();
        //получаем полутоновое изоображение для наложения маски
        com.googlecode.leptonica.android.Pix src_pix = com.googlecode.leptonica.android.ReadFile.readBitmap(src);
        // Same as Colour, except that the mask comes from the book routine instead of plain
        // binarization.
        com.googlecode.leptonica.android.Pix result_pix = new com.googlecode.leptonica.android.Pix(OCRcontrollerNew.nativeOCRbook(src_pix, false));
        src_pix.recycle();
        Bitmap result_BW_bitmap = com.googlecode.leptonica.android.WriteFile.writeBitmap(result_pix);
        result_pix.recycle();
        //с помощью рендер скрипта делаем картинку более яркой и наоборот уменьшаем яркость, если нужно
        Allocation bitmapBW = Allocation.createFromBitmap(Dimensions.mRS, result_BW_bitmap);
        Dimensions.enhSaturWithoutBCG.set_saturation(35f);
        //создаем Allocation для рендер скрипта
        Dimensions.mInAllocation = Allocation.createFromBitmap(Dimensions.mRS, src, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT );
        Dimensions.mOutAllocation = Allocation.createTyped(Dimensions.mRS, Dimensions.mInAllocation.getType());
        //указываем входящий аллокейшен
        Dimensions.enhSaturWithoutBCG.set_gIn(Dimensions.mInAllocation);
        //вызываем рендер скрипт
        Dimensions.enhSaturWithoutBCG.forEach_root(bitmapBW,Dimensions.mOutAllocation);
        Dimensions.mRS.finish();
        //записываем результат в результируюущий битмап
        Dimensions.mOutAllocation.copyTo(src);
        bitmapBW.destroy();
        Dimensions.mInAllocation.destroy();
        Dimensions.mOutAllocation.destroy();
        result_BW_bitmap.recycle();

        long t2 = System.currentTimeMillis() - t1;
        AppData.AlrenoLog(AppData.CommonTAG, "ColourDewarped: " + t2 + " mills");
        return src;
    }


    /**
     * A null type throws NullPointerException in the switch, and an enum value with no case
     * returns the bitmap unchanged. The colour types modify src; the black-and-white types leave
     * it as it is.
     */
    public static Bitmap applyAutofilter(AppData.AutofilterType type, Bitmap bitmap){
        switch (type) {
            case COLOUR:
                return Colour(bitmap);
            case BW:
                return BW(bitmap);
            case BW_DEWARPED:
                return BWdewarped(bitmap);
            case COLOUR_DEWARPED:
                return ColourDewarped(bitmap);
        }
        return bitmap;
    }


}
