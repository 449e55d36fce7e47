/*
 * Turns four corner points of a document in a bitmap into a corrected bitmap, or only computes
 * that bitmap's size. A near-rectangle is handled by an axis-aligned crop. Any other shape is set
 * up through the shared Dimensions.workWithPoints and run through a RenderScript kernel, chosen by
 * whether that setup reports a parallelogram. The RenderScript objects, allocations and builder
 * are the static ones in Dimensions, so initialize_renderscript must have run, and every call
 * overwrites that shared state.
 */
package com.alreno.photoscannerpdftrial.dimensions;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import app.scan.CornerOrder;

public class PerspectiveCorrector {
    /**
     * Returned by getNewBmpDimensions, so each call overwrites the vector handed out by the
     * previous one.
     */
    static Vector2d ouDim = new Vector2d();
    // sin(1 degree): largest allowed cosine between neighbouring sides of a rectangle
    static final float maxCosAngleForRectangleCheck = 0.017452406f;
    /**
     * Reused scratch corners; filled here and given to SetBeginSettings below.
     */
    static Vector2d[] copyAngles = new Vector2d[4];
    static {
        for (int i = 0; i < 4; i++) copyAngles[i] = new Vector2d();
    }

    /**
     * Corners are expected in consecutive order. For a near-rectangle the size is the lengths of
     * edges 0-1 and 1-2; otherwise a copy of the corners, with y flipped against _height, sets up
     * workWithPoints, whose pixel sizes are returned. The caller's corners stay unchanged on that
     * path, and any exception gives null.
     */
    public static Vector2d getNewBmpDimensions(Bitmap bmpFull, Vector2d[] angles, int _width, int _height){
        try {
            if (isRectangleShape(angles)){
                float bmpW = angles[1].subtract(angles[0]).Norm();
                float bmpH = angles[2].subtract(angles[1]).Norm();

                ouDim.setV(bmpW, bmpH);
                return ouDim;
            }

            for (int i = 0; i < 4; i++) copyAngles[i].setV(angles[i]);
            for (int i = 0; i < 4; i++) copyAngles[i].y = _height - copyAngles[i].y;
            Dimensions.workWithPoints.SetBeginSettings(copyAngles[0], copyAngles[1], copyAngles[2], copyAngles[3],
                    0.5f * _width, bmpFull.getWidth(), bmpFull.getHeight(), _width, _height, Dimensions.A4);

            // Density is set for the non-parallelogram case before the sizes are read, matching
            // the order in startPerspectveConversion.
            if (!Dimensions.workWithPoints.isAreParallelogramm)
                Dimensions.workWithPoints.setDensityImage(true);

            ouDim.setV(Dimensions.workWithPoints.xPixelsSize, Dimensions.workWithPoints.yPixelsSize);
            return ouDim;
        }
        catch (Exception e){return null;}
    }

    /**
     * Tests each of the four corners by the cosine between its two edges, which must be within
     * about 1 degree of a right angle. Example: edges (100,2) and (0,1) give a cosine of about
     * 0.020, above the limit, so the shape is rejected.
     */
    public static boolean isRectangleShape(Vector2d[] angles){
        Vector2d v0 = angles[1].subtract(angles[0]);
        Vector2d v1 = angles[2].subtract(angles[1]);
        Vector2d v2 = angles[3].subtract(angles[2]);
        Vector2d v3 = angles[0].subtract(angles[3]);

        v0.normalize();
        v1.normalize();
        v2.normalize();
        v3.normalize();

        float absCos;
        absCos = Math.abs(v0.scalarMultiplie(v1));
        if(absCos > maxCosAngleForRectangleCheck) return false;
        absCos = Math.abs(v1.scalarMultiplie(v2));
        if(absCos > maxCosAngleForRectangleCheck) return false;
        absCos = Math.abs(v2.scalarMultiplie(v3));
        if(absCos > maxCosAngleForRectangleCheck) return false;
        absCos = Math.abs(v3.scalarMultiplie(v0));
        if(absCos > maxCosAngleForRectangleCheck) return false;

        return true;
    }

    private static Bitmap changeAspectRatio(Bitmap inbmp){
        return Bitmap.createBitmap(inbmp, 0,0, inbmp.getWidth(), (int)(inbmp.getHeight() * 1.5f));
    }

    private static Bitmap perspectiveConversion(Bitmap bmp) {
        try {
            Dimensions.builderType.setX(Dimensions.workWithPoints.xPixelsSize);
            Dimensions.builderType.setY((Dimensions.workWithPoints.yPixelsSize));

            // Output size comes from workWithPoints, so SetBeginSettings and setDensityImage must
            // have run first; the static allocations are replaced on every call.
            Dimensions.mInAllocation = Allocation.createFromBitmap(Dimensions.renderScript, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Dimensions.mInAllocation.syncAll(Allocation.USAGE_SCRIPT);

            // Create the output allocation
            Dimensions.mOutAllocation = Allocation.createTyped(Dimensions.renderScript, Dimensions.builderType.create());

            // Set the kernel and its input
            Dimensions.mScript.setInputAllocation(Dimensions.mInAllocation);
            Dimensions.workWithPoints.setSettingsToRenderScript(Dimensions.mScript, Dimensions.renderScript);

            // Run the script and wait for it to finish
            Dimensions.mScript.runKernel(Dimensions.mOutAllocation, Dimensions.mOutAllocation);
            Dimensions.renderScript.finish();

            // Create output bitmap and copy to it
            Bitmap outpbmp = Bitmap.createBitmap(Dimensions.workWithPoints.xPixelsSize,
                    Dimensions.workWithPoints.yPixelsSize, Bitmap.Config.ARGB_8888);
            Dimensions.mOutAllocation.copyTo(outpbmp);

            return outpbmp;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    private static Bitmap perspectiveConversionForParall(Vector2d[] corners, Bitmap bmp) {
        try {
            Dimensions.mInAllocation = Allocation.createFromBitmap(Dimensions.renderScript, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Dimensions.mInAllocation.syncAll(Allocation.USAGE_SCRIPT);

            // Set the kernel and its input
            Dimensions.mScriptParall.setInputAllocation(Dimensions.mInAllocation);
            Dimensions.workWithPoints.setSettingsToRenderScript(Dimensions.mScriptParall, Dimensions.renderScript, corners);

            // Create the output allocation
            Dimensions.builderType.setX(Dimensions.workWithPoints.xPixelsSize);
            Dimensions.builderType.setY((Dimensions.workWithPoints.yPixelsSize));
            Dimensions.mOutAllocation = Allocation.createTyped(Dimensions.renderScript, Dimensions.builderType.create());

            // Run the script and wait for it to finish
            Dimensions.mScriptParall.runKernel(Dimensions.mOutAllocation, Dimensions.mOutAllocation);
            Dimensions.renderScript.finish();

            // Create output bitmap and copy to it
            Bitmap outpbmp = Bitmap.createBitmap(Dimensions.workWithPoints.xPixelsSize,
                    Dimensions.workWithPoints.yPixelsSize, Bitmap.Config.ARGB_8888);
            Dimensions.mOutAllocation.copyTo(outpbmp);

            return outpbmp;
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Corners in bitmap pixels: the bitmap itself is the reference frame.
     */
    public static Bitmap startPerspectveConversion(Bitmap bmpFull, Vector2d[] angles, float A4) {
        return startPerspectveConversion(bmpFull, angles, bmpFull.getWidth(), bmpFull.getHeight(), A4);
    }

    /*_________________________MAIN IMAGE-CORRECTING METHOD__________________________*/
    public static Bitmap startPerspectveConversion(Bitmap bmpFull, Vector2d[] angles, int _width , int _height, float A4 ) {
        float bmpWidth = _width;
        float bmpHeight = _height;

        // Ordering comes first because both the rectangle test and the edge lengths below rely on
        // consecutive corners.
        CornerOrder.orderCorners(angles);

        if(isRectangleShape(angles)){
            int resultBmpWidth = (int) angles[1].subtract(angles[0]).Norm();
            int resultBmpHeight = (int) angles[2].subtract(angles[1]).Norm();
            int startX = (int) angles[0].x;
            int endX = startX+resultBmpWidth;
            int startY = (int) angles[0].y;
            int endY = startY+resultBmpHeight;

            // The crop is axis-aligned from angles[0] and clamped to the bitmap: with angles[0] at
            // (-5,10) and a width of 100 on an 80-wide bitmap, startX becomes 0 and endX 80,
            // giving width 80. When the clamped area is the whole bitmap, the same object is
            // returned uncopied.
            if (startX<0) startX=0;
            if (endX>bmpFull.getWidth()) endX=bmpFull.getWidth();
            if(startY<0) startY=0;
            if(endY>bmpFull.getHeight()) endY=bmpFull.getHeight();
            if (!(startX==0&&startY==0&&endX==bmpFull.getWidth()&&endY==bmpFull.getHeight()))
                bmpFull = Bitmap.createBitmap(bmpFull, startX, startY, endX-startX, endY-startY);

            return bmpFull;
        }

        // Flips y in the caller's array itself, unlike getNewBmpDimensions, which works on a copy;
        // _width and _height describe the frame the corners are given in.
        for(int i = 0; i < 4; i++) angles[i].y = bmpHeight - angles[i].y;
        Dimensions.workWithPoints.SetBeginSettings(angles[0], angles[1], angles[2],angles[3], 0.5f*bmpWidth,
                bmpFull.getWidth(), bmpFull.getHeight(), _width, _height, A4);

        // Non-parallelograms get the density step and the general kernel; parallelograms go to the
        // kernel that also takes the flipped corners.
        if(!Dimensions.workWithPoints.isAreParallelogramm) {
            Dimensions.workWithPoints.setDensityImage(true);
            return perspectiveConversion(bmpFull);
        }
        else {
            return perspectiveConversionForParall(angles, bmpFull);
        }
    }
    /*________________________________________________________________________________*/
}
