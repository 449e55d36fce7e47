package detect.quad;

import android.graphics.Canvas;

import listeners.ContourListener;
import filter.EdgeDetector;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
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

        final int matType = CvType.CV_8UC1;
        frameMat = new Mat(previewHeight, previewWidth, matType);
        smallMat = new Mat(240, 320, matType);
        smallGray = new Mat(240, 320, matType);
        contourMask = new Mat(240, 320, matType);
        edgeMat = new Mat(240, 320, matType);
        // NV21-style YUV holds a full-height luma plane plus half-height chroma, hence height *
        // 3/2 rows.
        yuvMat = new Mat(previewHeight + previewHeight / 2, previewWidth, matType);
        rgbaMat = new Mat(previewHeight, previewWidth, CvType.CV_8UC4);
        smallRgbaMat = new Mat(240, 320, CvType.CV_8UC4);

    }

    /** Processes a frame through the preprocessing pipeline. */
    private void processFrame(byte[] data) {
        // Step 0: Copy camera bytes into the yuv mat and convert them to color
        yuvMat.put(0, 0, data);
        Imgproc.cvtColor(yuvMat, rgbaMat, Imgproc.COLOR_YUV2RGBA_NV21);

        // Step 1: Downsample the color frame to 320x240
        Imgproc.resize(rgbaMat, smallRgbaMat, smallRgbaMat.size(), 0, 0, Imgproc.INTER_LINEAR);

        Imgproc.blur(smallRgbaMat, smallRgbaMat, new Size(3, 3), new Point(0, 0), Core.BORDER_DEFAULT);

        // Step 2: Copy camera bytes into the full-size mat, downsample, blur
        frameMat.put(0, 0, data);
        Imgproc.resize(frameMat, smallMat, smallMat.size(), 0, 0, Imgproc.INTER_LINEAR);
        Imgproc.blur(smallMat, smallGray, new Size(3, 3), new Point(0, 0), Core.BORDER_DEFAULT);

        // Step 3: WCD fast-path: skip Canny + edge processing if WCD already found a quad
        if (pipeline.getWcdSucceeded()) {
            return;
        }

        // Step 4: Compute Canny edges on the small gray image and scale edges and gray image by 1/255
        Imgproc.Canny(smallGray, edgeMat, 60, 180);
        Mat scaling_kernel = Mat.ones(new Size(1, 1), CvType.CV_32F);
        scaling_kernel.put(0, 0, new float[]{1.0f / 255.0f});
        // A 1x1 kernel with weight 1/255 scales the Canny edges of 0 or 255 to 0 or 1.
        Imgproc.filter2D(edgeMat, edgeMat, -1, scaling_kernel);
        Core.multiply(smallGray, new Scalar(1.0f / 255.0f), smallGray);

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
