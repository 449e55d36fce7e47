package detect.quad;

import android.graphics.Canvas;

import callback.ContourListener;
import filter.EdgeDetector;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Frame preprocessing for quadrangle detection.
 *
 * Downsamples the camera frame, blurs it, computes Canny edges
 * on the downsampled version, and normalizes the gray mat for detectors.
 *
 * All buffers are pre-allocated.
 */
public class FrameProcessor {
    private final int width, height;

    /** Pre-allocated buffers for downsampling the camera frame. */
    private final Mat frameMat, smallMat, smallGray, contourMask, edgeMat;
    /** Preallocated YUV and color buffers for OpenCV color conversion. */
    public Mat yuvMat, rgbaMat, smallRgbaMat;

    private final DetectionPipeline pipeline;
    private final EdgeDetector edgeDetector;

    public FrameProcessor(int previewWidth, int previewHeight) {
        width = previewWidth;
        height = previewHeight;
        // Detection runs at a fixed 320x240 regardless of preview size, matching the downsampled
        // Mats.
        pipeline = new DetectionPipeline(320, 240);
        edgeDetector = new EdgeDetector(320, 240);

        final int matType = j4.b_2.a;
        frameMat = new Mat(previewHeight, previewWidth, matType);
        smallMat = new Mat(240, 320, matType);
        smallGray = new Mat(240, 320, matType);
        contourMask = new Mat(240, 320, matType);
        edgeMat = new Mat(240, 320, matType);
        // NV21-style YUV holds a full-height luma plane plus half-height chroma, hence height *
        // 3/2 rows.
        yuvMat = new Mat(previewHeight + previewHeight / 2, previewWidth, matType);
        rgbaMat = new Mat(previewHeight, previewWidth, j4.b_2.d);
        smallRgbaMat = new Mat(240, 320, j4.b_2.d);

    }

    /** Processes a frame through the preprocessing pipeline. */
    private void processFrame(byte[] data) {
        // Step 0: Copy camera bytes into the yuv mat and convert them to color
        yuvMat.j(0, 0, data);
        Imgproc.f(yuvMat, rgbaMat, 92);

        // Step 1: Downsample the color frame to 320x240
        Imgproc.k(rgbaMat, smallRgbaMat, smallRgbaMat.o(), 0, 0, 1);

        Imgproc.e(smallRgbaMat, smallRgbaMat, new j4.f_2(3, 3), new j4.d_2(0, 0), 4);

        // Step 2: Copy camera bytes into the full-size mat, downsample, blur
        frameMat.j(0, 0, data);
        Imgproc.k(frameMat, smallMat, smallMat.o(), 0, 0, 1);
        Imgproc.e(smallMat, smallGray, new j4.f_2(3, 3), new j4.d_2(0, 0), 4);

        // Step 3: WCD fast-path: skip Canny + edge processing if WCD already found a quad
        if (pipeline.getWcdSucceeded()) {
            return;
        }

        // Step 4: Compute Canny edges on the small gray image and scale edges and gray image by 1/255
        Imgproc.a(smallGray, edgeMat, 60, 180);
        Mat sharpening_kernel = Mat.r(new j4.f_2(1, 1), 5);
        sharpening_kernel.k(0, 0, new float[]{1.0f / 255.0f});
        // A 1x1 kernel with weight 1/255 scales the Canny edges of 0 or 255 to 0 or 1.
        Imgproc.i(edgeMat, edgeMat, -1, sharpening_kernel);
        Core.l(smallGray, new j4.e_2(1.0f / 255.0f), smallGray);

        // Step 5: CCD fast-path: skip edge detector if CCD already found a quad
        if (pipeline.getCcdSucceeded()) {
            return;
        }

        // Step 6: Run the edge detector on the scaled gray image
        edgeDetector.detect(smallGray, contourMask);
    }

    /** Processes a camera frame with async contour detection. */
    public void process(Canvas canvas, byte[] data, final ContourListener listener) {
        processFrame(data);
        // Passes edgeMat as the gray argument and contourMask as the Canny argument, so the
        // detectors see the edge map as binary input.
        pipeline.process(canvas, smallMat, contourMask, edgeMat, listener);
    }
}
