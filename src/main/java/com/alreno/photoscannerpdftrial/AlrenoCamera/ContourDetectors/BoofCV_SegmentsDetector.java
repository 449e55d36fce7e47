/*
 * Finds a four-sided document outline by fitting polygons to Canny contours and keeping their long
 * sides as line segments. Quadrangles are then assembled from those segments. process_sync runs
 * that pipeline, ranks the quadrangles by Canny density and refines the best with the Sobel image.
 * It returns that quadrangle only if it passes checkContour and the contours container.
 * process_async runs the same work on the AsyncTask thread pool and drops frames while a run is
 * pending. Seek-bar listeners let a user tune the polygon-fitting parameters and minimum side
 * length at run time, under one lock shared with fitShape.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ContourDetectors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.shapes.ShapeFittingOps;
import boofcv.factory.shape.ConfigPolygonDetector;
import boofcv.struct.ConnectRule;
import boofcv.struct.PointIndex_I32;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContoursContainer;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.ContoursFromLines;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Edge;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnNonNullContour;
import com.alreno.photoscannerpdftrial.Utils.StringerCutter;
import com.alreno.photoscannerpdftrial.Utils.Timer;

import georegression.struct.point.Point2D_I32;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoofCV_SegmentsDetector {

    public Timer time_estimator = new Timer(AppData.TimeTAG + " BoofCV SD", 15);
    private ContoursContainer contoursContainer = new ContoursContainer();

    /**
     * Squared minimum side length in pixels, compared with squared vertex distances so no square
     * root is needed. Static, so every instance shares the value last set by any constructor or by
     * the length slider.
     */
    private static float min_seg_length_quad;

    List<boofcv.alg.filter.binary.Contour> contours;
    Paint paint = new Paint();
    RectF r = new RectF();

    private BoofCVContourRefinementer<GrayU8> contourRefinementer;

    /**
     * Set while a background run is pending; frames that arrive meanwhile are dropped rather than
     * queued.
     */
    public volatile boolean is_in_process;
    int w, h;
    GrayU8 binary;
    GrayU8 filtered1;

    public BoofCV_SegmentsDetector(int w, int h) {

        this.w = w;
        this.h = h;
        // Integer division happens before the cast. For a 640x480 frame, 480 / 6 = 80, giving
        // 6400, so only sides longer than 80 px are kept.
        min_seg_length_quad = (float)Math.pow(Math.min(w,h) / 6, 2);

        binary = new GrayU8(w,h);
        filtered1 = new GrayU8(w,h);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);

        ConfigPolygonDetector config = new ConfigPolygonDetector(4,4);
        config.convex = true;
        is_in_process = false;
        contourRefinementer = BoofCVContourRefinementer.CreateRefinementer(config, GrayU8.class);

        {
            is_in_process = false;

        }
    }

    public void process_async(final GrayU8 input, final GrayU8 canny, final GrayU8 sobel_of_gray, final Canvas canvas, final OnNonNullContour nonNullContourListener) {
        if (is_in_process){
            return;
        }
        new AsyncTask<Void, Void, com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour>(){
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the calling thread before the task is queued, so the flag
                // is already true when executeOnExecutor returns.
                is_in_process = true;
            }

            @Override
            protected void onCancelled() {
                // A cancelled task must clear the flag too, or process_async would refuse every
                // later frame.
                is_in_process = false;
            }

            @Override
            protected com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour doInBackground(Void... voids) {
                return process_sync(input, canny, sobel_of_gray, canvas);
            }

            @Override
            protected void onPostExecute(com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour contour) {
                // Cleared before notifying, and on a miss as well, so the next frame can start a
                // new run.
                is_in_process = false;
                if (contour!=null){
                    if (nonNullContourListener!=null)nonNullContourListener.onNewContour(contour, w, h);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private long start_time;

    /**
     * Wall-clock time of the last run that reached refinement; runs that find no quadrangle leave
     * it unchanged.
     */
    public long last_duration;

    public com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour process_sync(GrayU8 input, GrayU8 canny, GrayU8 sobel_of_gray, Canvas canvas){
        start_time = System.currentTimeMillis();
        time_estimator.tic();
        long start_now = System.currentTimeMillis();
        // Traces connected Canny pixel groups with 8-connectivity; only each group's external
        // boundary is used below.
        contours = BinaryImageOps.contour(canny,ConnectRule.EIGHT,null);
        AppData.AlrenoLog(AppData.TimeTAG, "contours from canny = " + (System.currentTimeMillis() - start_now));
        start_now = System.currentTimeMillis();

        List<Edge> edges = new ArrayList<>();

        if (canvas != null) {
            canvas.save();
            // Edges stay in frame coordinates, so the canvas is scaled from w x h to its own size
            // for drawing and restored afterwards.
            canvas.scale((float) canvas.getWidth()/w, (float) canvas.getHeight()/h);
        }

        try {
            for (boofcv.alg.filter.binary.Contour contour : contours) {
                List<Point2D_I32> points;
                points = contour.external;
                // Boundaries with fewer than 20 points are skipped before the costlier polygon
                // fit.
                if (points.size() < 20) continue;
                fitShape(points, edges, canvas);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
        if (canvas!=null){
            canvas.restore();
        }
        AppData.AlrenoLog(AppData.TimeTAG, "edges from contours = " + (System.currentTimeMillis() - start_now));
        start_now = System.currentTimeMillis();

        List<com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges> fine_quadrangles = new ArrayList<>();
        ContoursFromLines.findContours(edges, fine_quadrangles, w, h);
        AppData.AlrenoLog(AppData.TimeTAG, "quadrangles from edges = " + (System.currentTimeMillis() - start_now));
        start_now = System.currentTimeMillis();

        // With no candidate the run ends here, without calling tac or updating last_duration.
        if (fine_quadrangles.size() < 1) return null;

        for (com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges contour_me: fine_quadrangles)
            contour_me.calculate_canny_density(canny);

        AppData.AlrenoLog(AppData.TimeTAG, "sobel and canny densities time = " + (System.currentTimeMillis() - start_now));
        start_now = System.currentTimeMillis();

        // highest canny density first
        Collections.sort(fine_quadrangles, new Comparator<com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges>() {
            @Override
            public int compare(com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges contour_from_4_edges, com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges t1) {
                // Returns 1 when the first density is lower and -1 when it is higher, so the order
                // is descending. For densities 0.2 and 0.5 it returns 1, and 0.5 sorts first.
                return (contour_from_4_edges.canny_density-t1.canny_density < 0) ? 1 : ((contour_from_4_edges.canny_density==t1.canny_density)? 0 : -1);
            }
        });

        // Only the densest candidate is refined and checked; the others are dropped even if it
        // fails.
        com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges contour_me = fine_quadrangles.get(0);
        com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour contour = new com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour(contour_me.corners, w, h);

        start_now = System.currentTimeMillis();
        // Refinement is the only step that reads the Sobel image of the gray frame.
        contour.refinement(w, h, sobel_of_gray);
        AppData.AlrenoLog(AppData.TimeTAG, "refinement time = " + (System.currentTimeMillis() - start_now));

        last_duration = System.currentTimeMillis() - start_time;
        AppData.AlrenoLog(AppData.TimeTAG, "SD frame time = " + last_duration);

        time_estimator.tac();
        // A contour failing checkContour yields null. A passing one goes to the container, and the
        // container's return value becomes the result.
        if (contour.checkContour(w,h)){
            return contoursContainer.pushNewContour(contour);
        }
        return null;
    }

    /**
     * Lock guarding the fitting parameters and min_seg_length_quad, which the UI-thread listeners
     * write and fitShape reads on a background thread.
     */
    private Object sync_pars = new Object();

    private float splitFraction = .015f;
    private float minimumSideFraction = .009f;
    private int numIterations = 15;
    /**
     * Starts at 6, the same divisor the constructor uses for min_seg_length_quad.
     */
    private float length_coeff = 6f;

    private TextView splitFracTV, sidesFracTV, iteratTV, lengthTV;

    class CustomSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
        /**
         * True only between touch start and stop, so progress changes not made by dragging are
         * ignored; the fromUser argument is not consulted.
         */
        public boolean can_track_changes = false;

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) { }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            can_track_changes = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            can_track_changes = false;
        }
    }

    public CustomSeekBarChangeListener lengthCoeffListener = new CustomSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int l, boolean b) {
            super.onProgressChanged(seekBar, l, b);
            if(can_track_changes) {
                // Maps progress 0..100 to 2..15. Progress 30 gives 0.3*13+2 = 5.9; for a 480-pixel
                // short side, min_seg_length_quad becomes (480/5.9)^2, about 6619.
                float new_coeff = l/100f*13f + 2f;
                synchronized (sync_pars) {
                    length_coeff = new_coeff;
                    min_seg_length_quad = (float)Math.pow(Math.min(w,h) / length_coeff, 2);
                    update_ui();
                }
            }
        }
    };

    public CustomSeekBarChangeListener splitFractionListener = new CustomSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            super.onProgressChanged(seekBar, i, b);
            if(can_track_changes) {
                // Maps progress 0..100 to 0.005..0.1; progress 50 gives 0.5*0.095+0.005 = 0.0525.
                float new_frac = i/100f*0.095f + 0.005f;
                synchronized (sync_pars) {
                    splitFraction = new_frac;
                    update_ui();
                }
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener sidesFractionListener = new CustomSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            super.onProgressChanged(seekBar, i, b);
            if(can_track_changes) {
                // Maps progress 0..100 to 0.0025..0.05; progress 20 gives 0.2*0.0475+0.0025 =
                // 0.012.
                float new_frac = i/100f*0.0475f + 0.0025f;
                synchronized (sync_pars) {
                    minimumSideFraction = new_frac;
                    update_ui();
                }
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener iterListener = new CustomSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            super.onProgressChanged(seekBar, i, b);
            if(can_track_changes) {
                // Maps progress 0..100 to 1..30 after the cast truncates; progress 50 gives 15.5,
                // stored as 15.
                float new_iter = i/100f*29f + 1f;
                synchronized (sync_pars) {
                    numIterations = (int)new_iter;
                    update_ui();
                }
            }
        }
    };

    /**
     * Arguments are, in order, the split-fraction, side-fraction, iterations and
     * length-coefficient bars. Each bar's parent must be a LinearLayout whose first child is a
     * TextView; that TextView becomes the parameter's label.
     */
    public void attache_seekbars(SeekBar sb1, SeekBar sb2, final SeekBar sb3, final SeekBar sb4){

        sb1.setOnSeekBarChangeListener(splitFractionListener);
        sb2.setOnSeekBarChangeListener(sidesFractionListener);
        sb3.setOnSeekBarChangeListener(iterListener);
        sb4.setOnSeekBarChangeListener(lengthCoeffListener);

        splitFracTV = (TextView) ((LinearLayout)sb1.getParent()).getChildAt(0);
        sidesFracTV = (TextView) ((LinearLayout)sb2.getParent()).getChildAt(0);
        iteratTV = (TextView) ((LinearLayout)sb3.getParent()).getChildAt(0);
        lengthTV = (TextView) ((LinearLayout)sb4.getParent()).getChildAt(0);

        // Shows the current values at once; update_ui dereferences all four labels, so it cannot
        // run before they are assigned above.
        update_ui();

    }


    /**
     * Sets TextView text, so it must run on the UI thread; the listeners call it from their
     * seek-bar callbacks.
     */
    private void update_ui(){
        iteratTV.setText("iterations: " + StringerCutter.cut(String.valueOf(numIterations), 4));
        sidesFracTV.setText("sides frac: " + StringerCutter.cut(String.valueOf(minimumSideFraction), 6));
        splitFracTV.setText("split frac: " + StringerCutter.cut(String.valueOf(splitFraction), 5));
        lengthTV.setText("length coeff: " + StringerCutter.cut(String.valueOf(length_coeff), 3));
    }

    /**
     * Fits a polygon to the contour and collects its sides that are longer than
     * the minimal segment length as edges.
     */
    protected void fitShape( List<Point2D_I32> external, List<Edge> edges, Canvas canvas ) {
        // Holding the lock for the whole fit keeps a slider from changing parameters partway
        // through, so each polygon uses one consistent set.
        synchronized (sync_pars) {
            // The polygon is closed (loop true), so a side joins the last vertex back to the
            // first.
            List<PointIndex_I32> vertexes = ShapeFittingOps.fitPolygon(external, true, splitFraction, minimumSideFraction, numIterations);

            // Starts at 1 to pair each vertex with the one before it, wrapping to the first.
            for (int j = 1; j <= vertexes.size(); j++) {

                PointIndex_I32 a = vertexes.get(j - 1);
                // With four vertices j runs 1..4, and the final pair joins vertex 3 to vertex 0.
                // An empty vertex list skips the loop entirely.
                PointIndex_I32 b = vertexes.get(j % vertexes.size());

                // Squared distance, matching the squared threshold min_seg_length_quad.
                float dst = a.distance2(b);

                // The color only affects drawing; it is set even when the side is discarded or no
                // canvas is given.
                paint.setColor(getColorFromId(j));


                if (dst > min_seg_length_quad) {
                    if (canvas!=null)canvas.drawLine(a.x,a.y,b.x,b.y,paint);

                    // Edge keeps the vertex coordinates in frame pixels, independent of the canvas
                    // scaling.
                    edges.add(new Edge(a.x, a.y, b.x, b.y));

                }
            }
        }
    }

    /**
     * Cycles six opaque ARGB colors by side index; remainder 5 has no case and takes the final
     * return.
     */
    private static int getColorFromId( int i ) {
        switch( i % 6 ) {
            case 0: return 0xffff00ff;
            case 1: return 0xff00ff00;
            case 2: return 0xff0000ff;
            case 3: return 0xff00ffff;
            case 4: return 0xffffff00;
        }

        return 0xffffffff;
    }


}
