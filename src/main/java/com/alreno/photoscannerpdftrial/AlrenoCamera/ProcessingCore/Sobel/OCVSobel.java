/*
 * Computes a Sobel gradient-magnitude image with OpenCV. X and y derivatives go into 16-bit
 * buffers, their absolute values are saturated to 8 bits, and the two are averaged into the
 * result. The constructor allocates these four buffers, and every call reuses them.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Sobel;

import android.graphics.Bitmap;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Utils.BitmapToGrayCV;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class OCVSobel {
    /**
     * Mats take rows then columns, hence h before w.
     */
    public OCVSobel(int w, int h){
        this.grad_x=new Mat(h, w, CvType.CV_16S);
        this.grad_y=new Mat(h, w, CvType.CV_16S);
        this.abs_grad_x=new Mat(h, w, CvType.CV_8U);
        this.abs_grad_y=new Mat(h, w, CvType.CV_8U);
    }

    Mat grad_x, grad_y;
    Mat abs_grad_x, abs_grad_y;

    /**
     * Overwrites gray with its own gradient magnitude.
     */
    public void apply_optimized(Mat gray) { apply_sobel(gray, gray); }
    public Mat apply_sobel(Bitmap bmp, int k){
        long d1=System.currentTimeMillis();
        Mat gray = BitmapToGrayCV.RGBAbitmapToGrayOpenCVMat(bmp); // convert bmp to 1-channel value
        AppData.AlrenoLog(AppData.CommonTAG," (Sobel) of image "+bmp.getWidth()+" x "+bmp.getHeight()+" convertToBoofcvVector bmp to OCV grayscaled = "+(System.currentTimeMillis()-d1));
        d1=System.currentTimeMillis();

        // Box blur with a centred k by k kernel to damp noise before differentiation.
        Imgproc.blur(gray, gray, new Size(k, k), new Point(-1,-1), Core.BORDER_DEFAULT); // blur
        AppData.AlrenoLog(AppData.CommonTAG," (Sobel) of image "+bmp.getWidth()+" x "+bmp.getHeight()+" Blur = "+(System.currentTimeMillis()-d1));
        d1=System.currentTimeMillis();

        // apply process
        apply_sobel(gray, gray);

        AppData.AlrenoLog(AppData.CommonTAG," (Sobel) of image "+bmp.getWidth()+" x "+bmp.getHeight()+" core = "+(System.currentTimeMillis()-d1));
        d1=System.currentTimeMillis();

        // The returned Mat is newly made from the bitmap and now holds the gradient magnitude.
        return gray;
    }
    public void apply_sobel(Mat gray, Mat result){
        final int scale = 1;
        final int delta = 0;
        // 16-bit signed output keeps negative derivatives that 8-bit output would clip to 0.
        final int ddepth = CvType.CV_16S;

        /// Gradient X
        Imgproc.Sobel(gray, grad_x, ddepth, 1, 0, /*ksize*/ 3, scale, delta, Core.BORDER_DEFAULT);
        /// Gradient Y
        Imgproc.Sobel(gray, grad_y, ddepth, 0, 1, /*ksize*/ 3, scale, delta, Core.BORDER_DEFAULT);

        // Takes absolute values and saturates to 0..255, so -300 becomes 255.
        Core.convertScaleAbs(grad_x, abs_grad_x);
        Core.convertScaleAbs(grad_y, abs_grad_y);

        // Each result pixel is 0.5*|gx| + 0.5*|gy|, so 200 and 100 give 150.
        Core.addWeighted(abs_grad_x, 0.5, abs_grad_y, 0.5, 0, result);
    }
}
