package detect.quad;

import android.graphics.Canvas;

import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import listeners.ContourListener;

/**
 * Runs the threshold (WCD), CCD and edge-based quadrangle detectors on a frame.
 *
 * While WCD or CCD keeps finding a quadrangle and stays healthy, only that detector
 * runs, synchronously; otherwise all three detectors are started asynchronously.
 */
public class DetectionPipeline {
    /**
     * Private Mats that receive copies of the input so the async detectors do not read the
     * caller's buffers.
     */
    private final Mat frameMat;
    private final Mat cannyMat;
    private final Mat binMat;
    private final GrayU8 grayFrame, grayBuffer, grayCopy;
    private final GrayU8 threshImage, cannyImage, binaryImage;
    private final int frameWidth, frameHeight;

    /** Whether WCD detected a quad in the last frame. */
    private volatile boolean wcdSucceeded;
    /** Whether CCD detected a quad in the last frame. */
    private volatile boolean ccdSucceeded;

    ThresholdQuadDetector wcdDetector;
    CcdQuadDetector ccdDetector;
    EdgeQuadDetector edgeDetector;

    public DetectionPipeline(int previewWidth, int previewHeight) {
        // All three working Mats share one type with the frame buffers in FrameProcessor.
        final int matType = CvType.CV_8UC1;
        frameMat = new Mat(previewHeight, previewWidth, matType);
        cannyMat = new Mat(previewHeight, previewWidth, matType);
        binMat = new Mat(previewHeight, previewWidth, matType);

        grayFrame = new GrayU8(previewWidth, previewHeight);
        grayBuffer = new GrayU8(previewWidth, previewHeight);
        grayCopy = new GrayU8(previewWidth, previewHeight);

        threshImage = new GrayU8(previewWidth, previewHeight);
        cannyImage = new GrayU8(previewWidth, previewHeight);
        binaryImage = new GrayU8(previewWidth, previewHeight);

        frameWidth = previewWidth;
        frameHeight = previewHeight;
        wcdSucceeded = false;
        ccdSucceeded = false;

        wcdDetector = new ThresholdQuadDetector(frameWidth, frameHeight);
        ccdDetector = new CcdQuadDetector(frameWidth, frameHeight);
        edgeDetector = new EdgeQuadDetector(frameWidth, frameHeight);
    }

    /**
     * Process a frame through the detection pipeline.
     * The Mats are copied into pre-allocated GrayU8 buffers before detection.
     */
    public void process(Canvas canvas, Mat smallRgb, Mat cannyMat, Mat grayMat, ContourListener listener) {
        // Fast path: while WCD keeps succeeding, only WCD runs and it runs synchronously on the
        // calling thread.
        if (wcdSucceeded) {
            // WCD last succeeded — faster re-check
            smallRgb.get(0, 0, grayFrame.getData());
            Contour result = wcdDetector.detectContour(grayFrame, canvas);
            if (result != null) {
                wcdSucceeded = true;
                if (listener != null)
                    listener.onContour(result, frameWidth, frameHeight);
            } else {
                wcdSucceeded = false;
            }
            // Pipeline health check: if WCD overran even for fast-path, force full pipeline
            if (!wcdDetector.isHealthy()) {
                wcdSucceeded = false;
            }
        } else if (ccdSucceeded) {
            // CCD last succeeded — faster re-check
            smallRgb.get(0, 0, grayFrame.getData());
            // CCD needs the gray Mat as its binary input in addition to the small frame.
            grayMat.get(0, 0, grayCopy.getData());
            Contour result = ccdDetector.detectContour(grayFrame, grayCopy, canvas);
            if (result != null) {
                ccdSucceeded = true;
                if (listener != null)
                    listener.onContour(result, frameWidth, frameHeight);
            } else {
                ccdSucceeded = false;
            }
            // Pipeline health check
            if (!ccdDetector.isHealthy()) {
                ccdSucceeded = false;
            }
        } else {
            // Full pipeline — run all detectors async in parallel
            smallRgb.get(0, 0, grayFrame.getData());
            grayMat.get(0, 0, grayCopy.getData());
            cannyMat.get(0, 0, grayBuffer.getData());

            // Copy the input Mats for the detectors
            smallRgb.copyTo(frameMat);
            // The small RGB frame, not the Canny Mat argument, is copied into the field of the
            // same name.
            smallRgb.copyTo(this.cannyMat);
            grayMat.copyTo(binMat);

            // Convert to GrayU8 for all detectors
            frameMat.get(0, 0, threshImage.getData());
            this.cannyMat.get(0, 0, cannyImage.getData());
            binMat.get(0, 0, binaryImage.getData());

            // Launch all detectors async — WCD and CCD update their success flags via listener
            wcdDetector.detectAsync(grayFrame.clone(), null, new ContourListener() {
                @Override
                public void onContour(Contour contour, int width, int height) {
                    setWcdSucceeded(DetectionPipeline.this, true);
                    if (listener != null)
                        listener.onContour(contour, width, height);
                    if (!wcdDetector.isHealthy())
                        setWcdSucceeded(DetectionPipeline.this, false);
                }
            });
            // CCD gets a copy of threshImage (copied from the frame) as grayscale and a copy of
            // grayCopy as binary, so later frames do not overwrite them.
            ccdDetector.detectAsync(threshImage.clone(), grayCopy.clone(), null, new ContourListener() {
                @Override
                public void onContour(Contour contour, int width, int height) {
                    setCcdSucceeded(DetectionPipeline.this, true);
                    if (listener != null)
                        listener.onContour(contour, width, height);
                    if (!ccdDetector.isHealthy())
                        setCcdSucceeded(DetectionPipeline.this, false);
                }
            });
            edgeDetector.detectAsync(cannyImage.clone(), binaryImage.clone(), grayBuffer.clone(), null, new ContourListener() {
                @Override
                public void onContour(Contour contour, int width, int height) {
                    if (listener != null)
                        listener.onContour(contour, width, height);
                }
            });
        }
    }

    /**
     * Static setters take the pipeline explicitly so the anonymous listeners can write the
     * volatile flags.
     */
    static void setWcdSucceeded(DetectionPipeline pipeline, boolean succeeded) {
        pipeline.wcdSucceeded = succeeded;
    }

    static void setCcdSucceeded(DetectionPipeline pipeline, boolean succeeded) {
        pipeline.ccdSucceeded = succeeded;
    }

    public boolean getWcdSucceeded() {
        return wcdSucceeded;
    }

    public boolean getCcdSucceeded() {
        return ccdSucceeded;
    }
}
