/*
 * Runs document-contour detection on each camera frame, choosing between tracking one detector and
 * searching with three. While neither flag is set, run_next_frame copies the OpenCV gray, Sobel
 * and Canny frames into BoofCV images. It then starts the white-square, closed-contour and
 * segments detectors in the background, each on its own clones. When a white-square or
 * closed-contour callback reports a contour, it sets that detector's flag. Later frames then run
 * only that detector synchronously, with the canvas, until it finds nothing or its checkAlgTime
 * test fails. Every contour found, by either path, goes to the caller's listener with the frame
 * size.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ContourDetectors;

import android.graphics.Canvas;
import android.widget.SeekBar;

import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnNonNullContour;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class BoofCV_DocumentDetectorManager {
    BoofCV_WhiteSquareDetector whiteSquareDetector;
    BoofCV_CannyContourFinder closedContourFinder;
    BoofCV_SegmentsDetector segmentsDetector;

    /**
     * BoofCV mirrors of the frame Mats, all w_s by h_s; the clone buffers are the inputs handed to
     * the background detectors.
     */
    private GrayU8 gray_boofcv, sobel_boofcv, canny_boofcv, gray_clone1_boofcv, gray_clone2_boofcv, canny_clone1_boofcv;

    private Mat gray_clone1_mat, gray_clone2_mat, canny_clone1_mat;

    private int w_s, h_s;

    /**
     * Volatile because the background callbacks write these while run_next_frame reads them once
     * per frame. If both are set, the white-square path wins because it is tested first.
     */
    private volatile boolean is_white_paper_detected, is_closed_polygon_detected;
    /**
     * True when the next frame will take a synchronous tracking path instead of starting the
     * background search.
     */
    public boolean is_sync(){ return is_white_paper_detected||is_closed_polygon_detected; }
    public boolean is_white_paper_detected(){ return is_white_paper_detected; }
    public boolean is_closed_polygon_detected(){ return is_closed_polygon_detected; }

    public BoofCV_DocumentDetectorManager(int w_s, int h_s){
        // Mats have h_s rows and w_s columns, the same pixel count as the GrayU8 buffers, so one
        // Mat.get call fills a buffer's whole data array.
        this.gray_clone1_mat = new Mat(h_s, w_s, CvType.CV_8UC1);
        this.gray_clone2_mat = new Mat(h_s, w_s, CvType.CV_8UC1);
        this.canny_clone1_mat = new Mat(h_s, w_s, CvType.CV_8UC1);

        this.gray_boofcv = new GrayU8(w_s, h_s);
        this.sobel_boofcv = new GrayU8(w_s, h_s);
        this.canny_boofcv = new GrayU8(w_s, h_s);
        this.gray_clone1_boofcv = new GrayU8(w_s, h_s);
        this.gray_clone2_boofcv = new GrayU8(w_s, h_s);
        this.canny_clone1_boofcv = new GrayU8(w_s, h_s);

        this.w_s = w_s;
        this.h_s = h_s;

        this.is_white_paper_detected = false;
        this.is_closed_polygon_detected = false;

        whiteSquareDetector = new BoofCV_WhiteSquareDetector(this.w_s, this.h_s);
        closedContourFinder = new BoofCV_CannyContourFinder(this.w_s, this.h_s);
        segmentsDetector = new BoofCV_SegmentsDetector(this.w_s, this.h_s);

        // Needs CameraAlrenoActivity.This to hold the seek bars with these ids when the manager
        // is constructed.
        segmentsDetector.attache_seekbars(
                (SeekBar) CameraAlrenoActivity.This.findViewById(R.id.seek_split_fraction),
                (SeekBar) CameraAlrenoActivity.This.findViewById(R.id.seek_sides_fraction),
                (SeekBar) CameraAlrenoActivity.This.findViewById(R.id.seek_iterations),
                (SeekBar) CameraAlrenoActivity.This.findViewById(R.id.seek_min_length)
                );

    }

    /**
     * Input Mats must be single-channel 8-bit at w_s by h_s, because their bytes are copied
     * straight into the preallocated GrayU8 arrays. The canvas reaches only the synchronous
     * detector calls; the background ones get null.
     */
    public void run_next_frame(Canvas canvas, final Mat gray_mat, Mat sobel_mat, Mat canny_mat, final OnNonNullContour nonNullContourListener){
        // Tracking mode: rerun only the white-square detector on this frame. A miss clears the
        // flag, so the next frame falls back to the full search.
        if (is_white_paper_detected){
            gray_mat.get(0,0, gray_boofcv.getData());
            Contour contour = whiteSquareDetector.process_sync(gray_boofcv, canvas);
            if (contour!=null){
                AppData.AlrenoLog(AppData.ContourBoofcvTAG, "new contour!!! (white square detector)  - sync");
                is_white_paper_detected = true;
                if (nonNullContourListener!=null)nonNullContourListener.onNewContour(contour, w_s, h_s);
            } else {
                is_white_paper_detected = false;
            }
            // Even after a hit, a failed time check clears the flag, so a detector that has become
            // too slow hands control back to the three-way search.
            if (!whiteSquareDetector.checkAlgTime()){
                AppData.AlrenoLog(AppData.ContourBoofcvTAG, "WCD algorithm time test failed. Flag was reseted");
                is_white_paper_detected = false;
            }
        } else if (is_closed_polygon_detected){
            AppData.AlrenoLog(AppData.ContourBoofcvTAG, "new contour!!! (closed polygon detector) - sync");

            gray_mat.get(0,0, gray_boofcv.getData());
            canny_mat.get(0,0, canny_boofcv.getData());
            Contour contour = closedContourFinder.process_sync(gray_boofcv, canny_boofcv, canvas);
            if (contour!=null){
                is_closed_polygon_detected = true;
                if (nonNullContourListener!=null)nonNullContourListener.onNewContour(contour, w_s, h_s);
            } else {
                is_closed_polygon_detected = false;
            }
            if (!closedContourFinder.checkAlgTime()){
                AppData.AlrenoLog(AppData.ContourBoofcvTAG, "CCD algorithm time test failed. Flag was reseted");
                is_closed_polygon_detected = false;
            }
        } else {
            // Search mode: no detector is being tracked, so all three are started in the
            // background on this frame.
            long start_now = System.currentTimeMillis();

            gray_mat.get(0,0, gray_boofcv.getData());
            canny_mat.get(0,0, canny_boofcv.getData());
            sobel_mat.get(0,0, sobel_boofcv.getData());

            AppData.AlrenoLog(AppData.TimeTAG,"convertion to boofcv (gray, sobel, canny) time = " + (System.currentTimeMillis() - start_now));
            start_now = System.currentTimeMillis();

            // each async detector gets its own copy of the frame data
            gray_mat.copyTo(gray_clone1_mat);
            gray_mat.copyTo(gray_clone2_mat);
            canny_mat.copyTo(canny_clone1_mat);

            // These buffers feed the closed-contour finder (gray_clone1) and the segments detector
            // (gray_clone2, canny_clone1).
            gray_clone1_mat.get(0,0, gray_clone1_boofcv.getData());
            gray_clone2_mat.get(0,0, gray_clone2_boofcv.getData());
            canny_clone1_mat.get(0,0, canny_clone1_boofcv.getData());

            AppData.AlrenoLog(AppData.TimeTAG,"cloning (gray-twice, sobel-once, canny-once) time = " + (System.currentTimeMillis() - start_now));

            {
                // Receives its own copy of gray_boofcv, so the next frame does not overwrite it.
                whiteSquareDetector.process_async(gray_boofcv.clone(), null, new OnNonNullContour() {
                    @Override
                    public void onNewContour(Contour contour, int w, int h) {
                        AppData.AlrenoLog(AppData.ContourBoofcvTAG, "new contour!!! (white square detector)  - Async");
                        // Setting the flag switches the following frames to the synchronous
                        // white-square path.
                        is_white_paper_detected = true;
                        if (nonNullContourListener != null) nonNullContourListener.onNewContour(contour, w, h);
                        // The time check runs right after the hit, so a slow detector never takes
                        // over tracking.
                        if (!whiteSquareDetector.checkAlgTime()){
                            AppData.AlrenoLog(AppData.ContourBoofcvTAG, "WCD algorithm time test failed. Flag was reseted");
                            is_white_paper_detected = false;
                        }
                    }
                });
            }
            {
                // Receives its own copy of canny_boofcv. canny_clone1_boofcv goes to the
                // segments detector.
                closedContourFinder.process_async(gray_clone1_boofcv.clone(), canny_boofcv.clone(), null, new OnNonNullContour() {
                    @Override
                    public void onNewContour(Contour contour, int w, int h) {
                        AppData.AlrenoLog(AppData.ContourBoofcvTAG, "new contour!!! (closed polygon detector) - Async");
                        // Setting the flag switches the following frames to the synchronous
                        // closed-contour path, unless the time check below clears it again.
                        is_closed_polygon_detected = true;
                        if (nonNullContourListener != null) nonNullContourListener.onNewContour(contour, w, h);
                        if (!closedContourFinder.checkAlgTime()){
                            AppData.AlrenoLog(AppData.ContourBoofcvTAG, "CCD algorithm time test failed. Flag was reseted");
                            is_closed_polygon_detected = false;
                        }
                    }
                });
            }

            {
                // The segments detector sets no flag, so its hits never switch later frames to
                // tracking; it runs again on every search-mode frame.
                segmentsDetector.process_async(gray_clone2_boofcv.clone(), canny_clone1_boofcv.clone(), sobel_boofcv.clone(), null, new OnNonNullContour() {
                    @Override
                    public void onNewContour(Contour contour, int w, int h) {
                        AppData.AlrenoLog(AppData.ContourBoofcvTAG, "new contour!!! (closed general case) - Async");
                        if (nonNullContourListener!=null)nonNullContourListener.onNewContour(contour, w, h);
                    }
                });
            }
        }

    }
}
