/*
 * Wraps OpenCV's Canny for several input and output forms. Most static overloads take a BoofCV
 * GrayU8, an RGBA bitmap or a Mat, optionally box-blur it, and run Canny with thresholds 60 and
 * 180, a 3x3 aperture and the L2 gradient; the bitmap overloads can also paint the edges into a
 * caller's bitmap. apply_adopted_canny instead derives its thresholds from the image's mean and
 * standard deviation. An instance holds Mats and an output bitmap sized at construction, and
 * start_filtering reuses them each frame to blur, find edges, overlay Hough lines and redraw
 * out_bmp.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Canny;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Utils.BitmapToGrayCV;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class OCVCannyDetector {
    /**
     * Only its triple is used, as the high threshold 180; the low threshold is the literal 60.
     */
    private final static int low_treshold = 60;
    int threshold=100;
    int minLineLength=80;
    int lineGap=20;
    private Mat canny,blurred,lines;
    public Bitmap out_bmp;

    /**
     * Mats are created as height rows by width columns, so start_filtering expects exactly
     * width*height bytes, one gray byte per pixel.
     */
    public OCVCannyDetector(int width, int height){
        canny=new Mat(height, width, CvType.CV_8UC1);
        blurred=new Mat(height, width, CvType.CV_8UC1);
        lines=new Mat();
        out_bmp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    }

    public static GrayU8 apply_canny(GrayU8 image){
        Mat mGr=new Mat (image.getHeight(), image.getWidth(), CvType.CV_8UC1);
        mGr.put(0,0, image.getData());
        // Runs in place on the copy, so the GrayU8 passed in is left unchanged.
        Imgproc.Canny(mGr, mGr, 60,low_treshold*3,3,true);
        GrayU8 outDetectedEdges=new GrayU8(image.getWidth(), image.getHeight());
        mGr.get(0,0, outDetectedEdges.getData());
        // Frees the native buffer; the returned GrayU8 holds its own copy of the edges.
        mGr.release();
        return outDetectedEdges;
    }
    public static GrayU8 apply_canny_to_boofcv(@Nullable Bitmap out, Bitmap inp_bmp, int kernel_size){
        Mat mGr = BitmapToGrayCV.RGBAbitmapToGrayOpenCVMat(inp_bmp);
        // An anchor of (-1,-1) centres the kernel, and border type 4 is OpenCV's reflect-101
        // border.
        Imgproc.blur(mGr, mGr, new org.opencv.core.Size(kernel_size, kernel_size), new Point(-1,-1), 4);

        Imgproc.Canny(mGr, mGr, 60,low_treshold*3,3,true);

        // The edges go through an ARGB copy and are drawn at the origin of out, which must be
        // mutable for Canvas to accept it.
        if (out!=null) {
            Bitmap tmp = Bitmap.createBitmap(inp_bmp.getWidth(), inp_bmp.getHeight(), Bitmap.Config.ARGB_8888);
            org.opencv.android.Utils.matToBitmap(mGr, tmp);

            Canvas canvas = new Canvas(out);
            Paint paint = null;
            canvas.drawBitmap(tmp, new Matrix(), paint);
        }
        GrayU8 outDetectedEdges=new GrayU8(inp_bmp.getWidth(), inp_bmp.getHeight());
        mGr.get(0,0, outDetectedEdges.getData());
        mGr.release();
        return outDetectedEdges;
    }

    /**
     * Same steps as the GrayU8 variant, but the Mat itself is returned, so the caller owns it and
     * must release it.
     */
    public static Mat apply_canny(@Nullable Bitmap out, Bitmap inp_bmp, int kernel_size){
        final Mat mGr = BitmapToGrayCV.RGBAbitmapToGrayOpenCVMat(inp_bmp);

        Imgproc.blur(mGr, mGr, new org.opencv.core.Size(kernel_size, kernel_size), new org.opencv.core.Point(-1,-1), 4);

        Imgproc.Canny(mGr, mGr, 60,low_treshold*3,3,true);

        if (out!=null) {
            final Bitmap tmp = Bitmap.createBitmap(inp_bmp.getWidth(), inp_bmp.getHeight(), Bitmap.Config.ARGB_8888);
            org.opencv.android.Utils.matToBitmap(mGr, tmp);

            final Canvas canvas = new Canvas(out);
            final Paint paint = null;
            canvas.drawBitmap(tmp, new Matrix(), paint);
        }
        return mGr;
    }


    /**
     * The variable named median receives the mean; for a mean of 120 and a standard deviation of
     * 40, Canny gets 120 and 40 as its thresholds.
     */
    public static void apply_adopted_canny(Mat mRgba, Mat mGr){
        MatOfDouble median = new MatOfDouble();
        MatOfDouble std=new MatOfDouble();
        Core.meanStdDev(mRgba, median, std);
        Imgproc.Canny(mRgba,
                mGr,
                1.*median.get(0, 0)[0],
                +std.get(0, 0)[0],
                3,
                true);
    }

    public static void apply_canny(Mat mRgba, Mat mGr){
        Imgproc.Canny(mRgba, mGr, 60,low_treshold*3,3,true);
    }


    public void start_filtering(byte data[]){

        // One gray byte per pixel fills the width x height Mat in row order.
        blurred.put(0,0, data);

        Imgproc.blur(blurred, blurred, new org.opencv.core.Size(7, 7), new org.opencv.core.Point(-1,-1), 4);

        Imgproc.Canny(blurred, canny, 60,low_treshold*3,3,true);
        // Resolution is 1 pixel in rho and 1 degree in theta with 150 votes required, and each row
        // of lines holds one (rho, theta) pair.
        Imgproc.HoughLines(canny, lines, 1, Math.PI/180, 150);

        // Draws at most the first 20 lines found.
        for(int i=0; i<Math.min(20,lines.rows()); i++) {
            double rho = lines.get(i, 0)[0];
            double theta = lines.get(i, 0)[1];
            double a = Math.cos(theta);
            double b = Math.sin(theta);
            // (x0,y0) is the line's closest point to the origin; the endpoints lie 1000 pixels
            // either side along direction (-b, a).
            double x0 = a * rho;
            double y0 = b * rho;
            org.opencv.core.Point pt1 = new org.opencv.core.Point(
                    (int) (x0 + 1000 * (-b)),
                    (int) (y0 + 1000 * (a)));
            org.opencv.core.Point pt2 = new org.opencv.core.Point(
                    (int) (x0 - 1000 * (-b)),
                    (int) (y0 - 1000 * (a)));
            // canny has one channel, so only 255 from the Scalar is used and the lines are drawn
            // white, 3 pixels wide, into the edge map itself.
            Imgproc.line(canny, pt1, pt2,
                    new Scalar(255, 0, 0),3);
        }
        // Converts the single-channel edge map to ARGB in place; out_bmp has the Mat's size
        // because both were created with the same width and height.
        org.opencv.android.Utils.matToBitmap(canny, out_bmp);
    }

    /**
     * Returns the median gray level divided by 256; if half the pixels are at or below 100, it
     * returns 100/256 ≈ 0.39.
     */
    double medianMat(Mat Input) {
        ArrayList<Mat> arrayList = new ArrayList<>();
        arrayList.add(Input);
        Mat hist = new Mat();
        MatOfInt channel1 = new MatOfInt(0);
        MatOfInt bins1 = new MatOfInt(256);
        MatOfFloat ranges = new MatOfFloat(0, 256);

        // Builds a 256-bin histogram of channel 0 over the range [0,256), as a 256x1 Mat.
        Imgproc.calcHist(arrayList, channel1, new Mat(), hist, bins1, ranges, false);

        double[] counts = new double[256];
        counts[0] = hist.get(0,0)[0];

        // The running sum makes counts[i] the number of pixels with value at most i.
        for (int i = 1; i < 256; i++)
        {
            counts[i] = hist.get(i, 0)[0];
            counts[i] += counts[i - 1];
        }
        for (int i = 0; i < counts.length; i++)
        {
            counts[i] /= Input.total();
        }
        // An empty Mat gives 0/0 = NaN fractions, so no bin passes and -1/256 is returned.
        double c = -1;
        for (int i = 0; i <= 255; i++) {
            if (counts[i] >= 0.5) {
                c = i;
                break;
            }
        }
        return c/256.0;
    }
}
