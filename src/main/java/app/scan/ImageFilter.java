/*
 * Turns a scanned page bitmap into a filtered bitmap chosen by an integer capture profile.
 * applyFilter dispatches to one of three paths. The first is a Leptonica native binarization. The
 * other two compute an Otsu level with OpenCV and then run ThresholdScript over RenderScript
 * allocations. Those RenderScript paths need Dimensions.renderScript prepared beforehand, and they
 * keep their allocations in the shared static fields Dimensions.mInAllocation and mOutAllocation,
 * which each call overwrites and destroys before returning.
 */
package app.scan;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRcontrollerNew;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ThresholdScript;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageFilter {

    /**
     * Apply image filter to bitmap to create new bitmap with effect
     * @param captureProfile   id of filter
     * @param src   bitmap to process
     * @return filtered image, or a copy of src if no filter applies or filtering fails
     */
    public static Bitmap applyFilter(int captureProfile, Bitmap src) {

        // The starting value is whatever Bitmap.createBitmap(src) returns, which Android may make
        // src itself for an immutable source; profiles other than 2, 3, 4 and 5 (for example 0 or
        // 1) return it untouched.
        Bitmap result = Bitmap.createBitmap(src);

        try {
            if (captureProfile == 2)
                result = enhanceContrast(result);
            else if (captureProfile == 4) {
                result = ocrBinarize(result);
            } else if (captureProfile == 3 || captureProfile == 5) {
                result = enhanceContrastFast(result);
            }
        }
        catch (Throwable e){
            // Any Throwable, native and out-of-memory errors included, is recorded and swallowed;
            // because result is only reassigned after a filter returns, a failing filter leaves
            // the unfiltered bitmap as the answer.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /** Apply threshold to image with OCR classic algorithm (Leptonica) */
    public static Bitmap ocrBinarize(Bitmap src)
    {
        Pix pix = ReadFile.readBitmap(src);
        // The native call takes the Leptonica image built from src, and its result is wrapped in a
        // new Pix before WriteFile turns it back into a Bitmap.
        Pix binarized = new Pix(OCRcontrollerNew.nativeOCRbook(pix, false));
        pix.recycle();
        Bitmap result = WriteFile.writeBitmap(binarized);
        binarized.recycle();
        return result;
    }

    /** Apply Otsu threshold level to the converted image (RenderScript) */
    public static Bitmap enhanceContrast(Bitmap src)
    {
        Mat equalizeMat1;
        Mat equalizeMat2;

        equalizeMat1 = new Mat();
        equalizeMat2 = new Mat();

        Utils.bitmapToMat(src, equalizeMat1);
        Imgproc.cvtColor(equalizeMat1, equalizeMat2, Imgproc.COLOR_RGBA2GRAY);

        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dstBitmap = Bitmap.createBitmap(width, height, src.getConfig());
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, src.getConfig());

        // The script later reads tempBitmap, which is equalizeMat2 written back into a bitmap of
        // src's size and config, rather than src itself as enhanceContrastFast does.
        Utils.matToBitmap(equalizeMat2, tempBitmap);

        Mat otsuMat = new Mat();
        double threshold_low = 0;
        double threshold_high = 255;
        // With THRESH_OTSU the 0 passed as threshold is ignored and the level OpenCV picks is
        // returned; only that returned level is used afterwards.
        double threshold_otsu_level = Imgproc.threshold(equalizeMat2, otsuMat, threshold_low, threshold_high, Imgproc.THRESH_OTSU);
        // The script expects a 0..1 level, e.g. an Otsu level of 128 becomes 128 / 255 ≈ 0.502.
        float normalizedLevel = (float) threshold_otsu_level / 255.0f;

        Dimensions.mInAllocation = Allocation.createFromBitmap(Dimensions.renderScript, tempBitmap);
        Dimensions.mOutAllocation = Allocation.createFromBitmap(Dimensions.renderScript, dstBitmap);
        ThresholdScript thresholdInstance = new ThresholdScript(Dimensions.renderScript);
        thresholdInstance.setParameters(width, height, normalizedLevel);
        thresholdInstance.apply(Dimensions.mInAllocation, Dimensions.mOutAllocation);
        // The output allocation is copied into dstBitmap before both allocations are destroyed, so
        // the returned bitmap keeps the script's result.
        Dimensions.mOutAllocation.copyTo(dstBitmap);

        Dimensions.mOutAllocation.destroy();
        Dimensions.mInAllocation.destroy();
        thresholdInstance.destroy();
        equalizeMat1.release();
        equalizeMat2.release();
        otsuMat.release();

        return dstBitmap;
    }

    /** Apply Otsu threshold level to the source image directly (RenderScript) */
    public static Bitmap enhanceContrastFast(Bitmap src)
    {
        Mat equalizeMat1 = new Mat();
        Mat equalizeMat2 = new Mat();

        Utils.bitmapToMat(src, equalizeMat1);
        Imgproc.cvtColor(equalizeMat1, equalizeMat2, Imgproc.COLOR_RGBA2GRAY);

        Mat otsuMat = new Mat();
        double threshold_low = 0;
        double threshold_high = 255;
        double threshold_otsu_level = Imgproc.threshold(equalizeMat2, otsuMat, threshold_low, threshold_high, Imgproc.THRESH_OTSU);
        float normalizedLevel = (float) threshold_otsu_level / 255.0f;

        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dstBitmap = Bitmap.createBitmap(width, height, src.getConfig());

        // Here the script reads src directly, so no intermediate bitmap is created.
        Dimensions.mInAllocation = Allocation.createFromBitmap(Dimensions.renderScript, src);
        Dimensions.mOutAllocation = Allocation.createFromBitmap(Dimensions.renderScript, dstBitmap);
        ThresholdScript thresholdInstance = new ThresholdScript(Dimensions.renderScript);
        thresholdInstance.setParameters(width, height, normalizedLevel);
        thresholdInstance.apply(Dimensions.mInAllocation, Dimensions.mOutAllocation);
        Dimensions.mOutAllocation.copyTo(dstBitmap);

        Dimensions.mOutAllocation.destroy();
        Dimensions.mInAllocation.destroy();
        thresholdInstance.destroy();
        equalizeMat1.release();
        equalizeMat2.release();
        otsuMat.release();

        return dstBitmap;
    }

}
