/*
 * Turns each preview frame into reduced 320×240 images for BoofCV_DocumentDetectorManager. The
 * frame's leading bytes are copied into a w_p×h_p single-channel Mat, downscaled, and blurred with
 * a 3×3 box. Canny and Sobel edge images are then computed only when the manager reports no
 * detection that makes them unnecessary. All Mats are allocated once in the constructor and
 * overwritten on each frame, so a stage that is skipped leaves its Mat holding the last frame that
 * computed it.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ContourDetectors;

import android.graphics.Canvas;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Sobel.OCVSobel;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnNonNullContour;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PreviewContourDetector {

    /**
     * Fixed working resolution for all reduced images and for the detector manager.
     */
    public static final int w_small = 320;
    public static final int h_small = 240;
    private int w_p, h_p;
    private BoofCV_DocumentDetectorManager boofCV_documentDetectorManager;
    private OCVSobel ocvReducedSobel;

    // MATS
    private Mat original_mat, reduced_mat, reduced_blurred_mat, reduced_sobel_mat, reduced_canny_mat;

    public PreviewContourDetector(int w_p, int h_p){
        this.w_p = w_p;
        this.h_p = h_p;
        boofCV_documentDetectorManager = new BoofCV_DocumentDetectorManager(w_small, h_small);
        ocvReducedSobel = new OCVSobel(w_small, h_small);

        original_mat = new Mat(this.h_p,this.w_p, CvType.CV_8UC1);
        reduced_mat = new Mat(h_small,w_small, CvType.CV_8UC1);
        reduced_blurred_mat = new Mat(h_small,w_small, CvType.CV_8UC1);
        reduced_sobel_mat = new Mat(h_small,w_small, CvType.CV_8UC1);
        reduced_canny_mat = new Mat(h_small,w_small, CvType.CV_8UC1);
    }

    /**
     * Runs preprocessing first so the reduced, Sobel and Canny Mats are up to date before the
     * manager reads them.
     */
    public void startNextFrame(Canvas canvas, byte[] mYuvFrameData, OnNonNullContour nonNullContour) {
        AppData.AlrenoLog(AppData.TimeTAG," ---------------- NEW FRAME -------------- ");
        long frame_start = System.currentTimeMillis();

        // GENERAL PREPROCESSING CORE
        preprocessing(mYuvFrameData);

        // RUN BOOFCV MANAGER WITH GENERATED REDUCED EDGES
        boofCV_documentDetectorManager.run_next_frame(canvas, reduced_mat, reduced_sobel_mat, reduced_canny_mat, nonNullContour);
        // The total frame time is logged only when the manager's is_sync() returns true.
        if (boofCV_documentDetectorManager.is_sync()) {
            AppData.AlrenoLog(AppData.TimeTAG, " __________ frame time = " + (System.currentTimeMillis() - frame_start));
        }
    }

    private void preprocessing(byte[] mYuvFrameData) {
        long start = System.currentTimeMillis();

        // ACCESS TO ORIGINAL [W x H] BYTE DATA
        AppData.AlrenoLog(AppData.ContourCommonTAG, "general_case_core (Preview)");
        boolean general_case_processing = true;
        long preprocessing_time = System.currentTimeMillis();

        // FILL ORIGINAL MAT (GRAYSCALE)
        start = System.currentTimeMillis();
        // Fills the single-channel Mat from the start of the byte array; in a YUV preview frame
        // the first w_p*h_p bytes are luminance, so this gives the grayscale image.
        original_mat.put(0,0,mYuvFrameData);

        AppData.AlrenoLog(AppData.TimeTAG, "put bytes to Mat = " + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // DOWNSCALE
        Imgproc.resize(original_mat, reduced_mat, reduced_mat.size(), 0,0,1);

        AppData.AlrenoLog(AppData.TimeTAG, "Downscaling = " + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // BLUR
        Imgproc.blur(reduced_mat, reduced_blurred_mat, new Size(3,3), new Point(0,0), Core.BORDER_DEFAULT);

        AppData.AlrenoLog(AppData.TimeTAG, "Blur = " + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // CALCULATE CANNY
        if(boofCV_documentDetectorManager.is_white_paper_detected()){
            general_case_processing = false;
            AppData.AlrenoLog(AppData.TimeTAG, "preprocessing time = " + (System.currentTimeMillis() - preprocessing_time));
        }else {
            // Hysteresis thresholds of 60 and 180, a 1:3 ratio.
            Imgproc.Canny(reduced_blurred_mat, reduced_canny_mat, 60.f, 3 * 60.f);

            // scales Canny output from 0/255 to 0/1
            Mat filter = Mat.zeros(new Size(1, 1), CvType.CV_32FC1);
            filter.put(0, 0, new float[]{1.f / 255});
            // A depth of -1 keeps the output 8-bit, so edge pixels become 1 and others stay 0.
            Imgproc.filter2D(reduced_canny_mat, reduced_canny_mat, -1, filter);

            AppData.AlrenoLog(AppData.TimeTAG, "Canny = " + (System.currentTimeMillis() - start));
            start = System.currentTimeMillis();
        }

        // CALCULATE SOBEL
        if(general_case_processing) {
            // A detected closed polygon skips only Sobel, while Canny still runs.
            if(boofCV_documentDetectorManager.is_closed_polygon_detected()){
                general_case_processing = false;
                AppData.AlrenoLog(AppData.TimeTAG, "preprocessing time = " + (System.currentTimeMillis() - preprocessing_time));
            }
            else {
                ocvReducedSobel.apply_sobel(reduced_blurred_mat,reduced_sobel_mat);

                AppData.AlrenoLog(AppData.TimeTAG, "Sobel = " + (System.currentTimeMillis() - start));

                AppData.AlrenoLog(AppData.TimeTAG, "preprocessing time = " + (System.currentTimeMillis() - preprocessing_time));
            }
        }
    }
}
