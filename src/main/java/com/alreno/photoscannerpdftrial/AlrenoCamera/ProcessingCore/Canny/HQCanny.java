/*
 * Turns an image into a binary edge map with values 0 or 1 in one static call. The steps run in
 * order: bilateral smoothing, Gaussian adaptive thresholding, median blur, a black border drawn
 * round the frame, then Canny and a final rescale, each timed and logged. Filter sizes grow in
 * proportion to the larger image side relative to 800 pixels. dst is overwritten at every step
 * after the first, so only src keeps the input.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Canny;

import com.alreno.photoscannerpdftrial.start_screen.AppData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class HQCanny {

    private static final double default_sigmaSpace=75.;
    private static final double default_sigmaColor =75.;
    private static final int default_blockSize=115;
    private static final int default_d_bilaterial=9;
    private static final int default_median_radius=11;
    private static final int default_size=800;
    /**
     * Adds one to even values so the kernel sizes passed to adaptiveThreshold and medianBlur are
     * odd; for example 230 becomes 231 and 57 stays 57.
     */
    private static int fix_even_number(int n){
        return n % 2 == 0 ? n + 1 : n;
    }
    public static void process(Mat src, Mat dst){
        // Worked example: a 1600x1200 image gives k=2, both sigmas 150, blockSize 230→231,
        // bilateral diameter 18 and median size 22→23; an 800-pixel side gives exactly the
        // defaults.
        float k= Math.max(src.cols(), src.rows())/(float)default_size;
        int sigmaColor=(int) (k*default_sigmaColor);
        int sigmaSpace=(int) (k*default_sigmaSpace);
        int blockSize=(int) (k*default_blockSize);
        // The bilateral diameter is clamped to 3..25, so k=4 would give 36 but 25 is used.
        int d_bilaterial = Math.max(3,(Math.min((int) (k*default_d_bilaterial), 25)));
        blockSize = fix_even_number(blockSize);
        int radius_median = (int) (k*default_median_radius);
        radius_median= fix_even_number(Math.max(3,radius_median));
        int w=src.cols(),h=src.rows();

        long time=System.currentTimeMillis();

        Imgproc.bilateralFilter(src,
                dst,
                d_bilaterial,
                sigmaColor,
                sigmaSpace);

        AppData.AlrenoLog(AppData.TimeTAG, "bilateralFilter = " + (System.currentTimeMillis() - time));

        time=System.currentTimeMillis();
        // Each pixel becomes 255 when it is above its Gaussian-weighted blockSize neighbourhood
        // mean minus 4, and 0 otherwise.
        Imgproc.adaptiveThreshold(dst,
                dst,
                255,
                Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY,
                blockSize, 4);
        AppData.AlrenoLog(AppData.TimeTAG, "adaptiveThreshold = " + (System.currentTimeMillis() - time));

        time=System.currentTimeMillis();
        Imgproc.medianBlur(dst,
                dst,
                radius_median);
        AppData.AlrenoLog(AppData.TimeTAG, "medianBlur = " + (System.currentTimeMillis() - time));

        // Closes a polygon along the image edges and draws it 2 pixels thick in black, so white
        // areas reaching the frame edge end in a 0/255 step there.
        time=System.currentTimeMillis();
        List<MatOfPoint> contourList = new ArrayList<>();
        MatOfPoint frame = new MatOfPoint();
        frame.fromList(Arrays.asList(
                new Point(0, 0),
                new Point(w, 0),
                new Point(w, h),
                new Point(0, h),
                new Point(0, 0)));
        contourList.add(frame);
        Imgproc.drawContours(dst,
                contourList,
                0,
                new Scalar(0, 0, 0),
                2);
        AppData.AlrenoLog(AppData.TimeTAG, "drawContours = " + (System.currentTimeMillis() - time));
        time=System.currentTimeMillis();
        // On this 0/255 image every step exceeds both thresholds, so Canny keeps every boundary
        // between black and white.
        Imgproc.Canny(dst, dst, 200, 250);
        AppData.AlrenoLog(AppData.TimeTAG, "Canny = " + (System.currentTimeMillis() - time));

        time=System.currentTimeMillis();

        // 1x1 kernel that scales the edge map from 0..255 down to 0..1
        Mat scale = Mat.zeros(new org.opencv.core.Size(1, 1), CvType.CV_32F);
        scale.put(0, 0, new float[]{1f / 255});
        // ddepth -1 keeps the 8-bit type, so after multiplying by 1/255 edge pixels hold 1 and all
        // others hold 0.
        Imgproc.filter2D(dst, dst, -1, scale);
        AppData.AlrenoLog(AppData.TimeTAG, "scale canny = " + (System.currentTimeMillis() - time));
    }
}
