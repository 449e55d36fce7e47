/*
 * Runs a Canny pipeline through the RenderScript kernels in ScriptC_canny. The constructor builds
 * all buffers once for a fixed frame size on the shared context Dimensions.mRS and binds the blur,
 * edge and Hough buffers to script globals. start_filter then loads a gray frame into the edge
 * buffer, runs blur, edge and thin over shrinking pixel ranges, renders according to mMode and
 * copies the result into out_bmp. processImage is a one-shot variant: it creates and destroys its
 * own context, converts a bitmap to luminance, adds a hysteresis pass and writes the rendering
 * back into the same bitmap.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Canny;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;
import android.util.Log;

import com.google.android.gms.common.images.Size;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ScriptC_canny;

@SuppressLint("NewApi")
public class RSCannyDetector {

    private static final String TAG = "TEST";

    //RenderScript
    private volatile int mMode = 1;

    private ScriptC_canny mScriptCanny;
    private Allocation mInputAllocation;
    private Allocation mOutputAllocation;
    public Allocation mHoughOutput;
    public Allocation mHoughSlices;

    private Allocation mBlurAllocation;
    private Allocation mEdgeAllocation;

    // Performance Counting
    int mCount;
    /**
     * Frames-per-second counter: once more than 1000 ms have passed, mFps becomes
     * frames*1000/elapsed, so 25 frames in 1250 ms give 20. mLastTime starts at 0, so the first
     * call resets it and reports 0.
     */
    float mFps;
    long mLastTime;

    /**
     * Read once per instance, so Dimensions.mRS must already exist before a detector is
     * constructed.
     */
    RenderScript rs= Dimensions.mRS;
    Size dimensions;

    public Bitmap out_bmp;

    public RSCannyDetector(Size dimensions){
        this.dimensions=dimensions;
        out_bmp=Bitmap.createBitmap(dimensions.getWidth(), dimensions.getHeight(), Bitmap.Config.ARGB_8888);
        Log.d(TAG, ">>>>>>>>>>>>  "+dimensions.getWidth()+"x"+dimensions.getHeight());
        Type.Builder tb = new Type.Builder(rs, Element.RGBA_8888(rs));
        tb.setX(dimensions.getWidth());
        tb.setY(dimensions.getHeight());
        // Same width and height as out_bmp, so the final copyTo fits.
        mOutputAllocation = Allocation.createTyped(rs, tb.create(), Allocation.USAGE_SCRIPT );

        Type.Builder tbU8 = new Type.Builder(rs, Element.U8(rs));
        tbU8.setX(dimensions.getWidth());
        tbU8.setY(dimensions.getHeight());
        mBlurAllocation = Allocation.createTyped(rs, tbU8.create());
        mEdgeAllocation = Allocation.createTyped(rs, tbU8.create());
        // The three U8 buffers hold one byte per pixel at frame size.
        mInputAllocation = Allocation.createTyped(rs, tbU8.create(), Allocation.USAGE_SCRIPT);

        //// Initialize Canny  filter.
        mScriptCanny = new ScriptC_canny(rs);
        mScriptCanny.set_blurImage(mBlurAllocation);
        mScriptCanny.set_edgeImage(mEdgeAllocation);

        // Construct a slice descriptor for each slice
        int houghSlices[] = new int[16];
        // Splits 360 degrees into 8 bands of 45; band i stores [i*45, (i+1)*45] as two ints, so
        // band 2 is [90,135]. The 16 ints fill the 8 two-int elements of mHoughSlices.
        int NUMHOUGHBANDS = 8;
        int MAXWEIGHT = 800;
        for (int i = 0; i < NUMHOUGHBANDS; i++) {
            int minAngle = i * 360 / NUMHOUGHBANDS;
            int maxAngle = (i + 1) * 360 / NUMHOUGHBANDS ;
            houghSlices[i * 2] = minAngle;
            houghSlices[i * 2 + 1] = maxAngle;
        }

        // Initialize HoughLine filter
        Type.Builder tbUA = new Type.Builder(rs, Element.I32_2(rs));
        tbUA.setX(NUMHOUGHBANDS);
        mHoughSlices = Allocation.createTyped(rs, tbUA.create(), Allocation.USAGE_SCRIPT);
        mHoughSlices.copyFrom(houghSlices);

        Type.Builder tbHo = new Type.Builder(rs, Element.U8(rs));
        // A U8 accumulator 800 wide by 360 high, which the default render mode clears and then
        // fills.
        tbHo.setX(MAXWEIGHT);
        tbHo.setY(360);
        mHoughOutput = Allocation.createTyped(rs, tbHo.create());

        mScriptCanny.set_hough_output(mHoughOutput);

    }




    public void start_filter(byte inp_data[]){

        // Copies width*height bytes into the edge buffer with no element-type check; inp_data must
        // hold at least that many bytes.
        mEdgeAllocation.copy1DRangeFromUnchecked(0, (int) (dimensions.getWidth()*dimensions.getHeight()), inp_data);

        long curTime = System.currentTimeMillis();
        long elapsedTime = (curTime - mLastTime);
        if (elapsedTime > 1000) {
            mLastTime += elapsedTime;
            mFps = mCount * 1000.f / elapsedTime;
            mCount = 0;
        }
        mCount++;

        // Launch ranges shrink by one pixel per pass, from 2 to 3 to 4 on each side; for a
        // 640-wide frame, blur covers x in [2,638), and pixels outside a range are not written by
        // that pass.
        Script.LaunchOptions opt = new Script.LaunchOptions();
        opt.setX(2, mBlurAllocation.getType().getX() -2);
        opt.setY(2, mBlurAllocation.getType().getY() -2);
        mScriptCanny.forEach_blur_uchar(mBlurAllocation, opt);

        opt.setX(3, mBlurAllocation.getType().getX() -3);
        opt.setY(3, mBlurAllocation.getType().getY() -3);
        mScriptCanny.forEach_edge(mEdgeAllocation, opt);

        opt.setX(4, mBlurAllocation.getType().getX() -4);
        opt.setY(4, mBlurAllocation.getType().getY() -4);
        mScriptCanny.forEach_thin(mBlurAllocation, opt);

        // Render the result according to the current mode; the default mode
        // runs the hough transform into the hough output allocation.
        int mode = mMode % 6;
        // mMode starts at 1, so forEach_toRGB runs by default; modes 1 to 5 reuse the 4-pixel
        // margin, while the default branch launches over whole allocations.
        switch (mode) {
            case 1:
                mScriptCanny.forEach_toRGB(mOutputAllocation, opt);
                break;
            case 2:
                mScriptCanny.forEach_toRGBfuzz(mOutputAllocation, opt);
                break;


            case 3:
                mScriptCanny.forEach_toWhiteRGBfuzz(mOutputAllocation, opt);
                break;


            case 4:
                mScriptCanny.forEach_toWhiteRGB(mOutputAllocation, opt);
                break;


            case 5:
                mScriptCanny.forEach_toCartoon(mOutputAllocation, opt);
                break;


            default:
                System.nanoTime();
                mScriptCanny.forEach_black_uchar(mHoughOutput);
                mScriptCanny.forEach_hough(mHoughSlices);
                // Blocks the calling thread until the queued clear and vote kernels finish, before
                // hough_map reads the accumulator.
                rs.finish();
                mScriptCanny.forEach_hough_map(mOutputAllocation);
        }



        // out_bmp is public; if it is set to null, the output stays only in the allocation.
        if (out_bmp!=null) mOutputAllocation.copyTo(out_bmp);

    }

    /**
     * The bitmap must suit createFromBitmap, for example ARGB_8888, and is overwritten in place.
     * Every call pays for creating and destroying a whole RenderScript context.
     */
    public static void processImage(Bitmap bitmap, Context context, int mode) {
        RenderScript rs = RenderScript.create(context);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        System.nanoTime();
        Allocation inputAllocation = Allocation.createFromBitmap(rs, bitmap);

        Type.Builder tb = new Type.Builder(rs, Element.U8(rs));
        tb.setX(width);
        tb.setY(height);
        Allocation blurAllocation = Allocation.createTyped(rs, tb.create());
        Allocation edgeAllocation = Allocation.createTyped(rs, tb.create());

        ScriptC_canny script = new ScriptC_canny(rs);
        script.set_blurImage(blurAllocation);
        script.set_edgeImage(edgeAllocation);
        // Fills the edge buffer with the luminance of the RGBA input.
        script.forEach_getLum(inputAllocation, edgeAllocation);

        Script.LaunchOptions opt = new Script.LaunchOptions();
        opt.setX(2, blurAllocation.getType().getX() -2);
        opt.setY(2, blurAllocation.getType().getY() -2);
        script.forEach_blur_uchar(blurAllocation, opt);


        opt.setX(3, blurAllocation.getType().getX() - 3);
        opt.setY(3, blurAllocation.getType().getY() - 3);
        script.forEach_edge(edgeAllocation, opt);

        opt.setX(4, blurAllocation.getType().getX() - 4);
        opt.setY(4, blurAllocation.getType().getY() - 4);

        script.forEach_thin(blurAllocation, opt);

        // The hysteresis pass and the render that follows both skip a 5-pixel border, so those
        // border pixels keep their original values from the bitmap.
        opt.setX(5, blurAllocation.getType().getX() - 5);
        opt.setY(5, blurAllocation.getType().getY() -5);
        script.forEach_hysteresis(blurAllocation, edgeAllocation, opt);


        // Modes 0, 1 and default all use toRGB; a negative mode stays negative after %, so -1
        // falls to the default. Mode 5 uses inputAllocation as both input and output.
        int mode2 = mode % 6;
        switch (mode2) {
            case 0:
            case 1:
                script.forEach_toRGB(inputAllocation, opt);
                break;
            case 2:
                script.forEach_toRGBfuzz(inputAllocation, opt);
                break;



            case 5:
                script.forEach_toRGBCartoon (inputAllocation, inputAllocation,opt);
                break;


            case 3:
                script.forEach_toWhiteRGBfuzz(inputAllocation, opt);
                break;




            case 4:
                script.forEach_toWhiteRGB(inputAllocation, opt);
                break;


            default:
                script.forEach_toRGB(inputAllocation, opt);
        }

        // Copies the result back first, because destroying the allocations and the context
        // afterwards frees their memory.
        inputAllocation.copyTo(bitmap);
        inputAllocation.destroy();
        blurAllocation.destroy();
        edgeAllocation.destroy();
        script.destroy();
        rs.destroy();
    }

}
