/*
 * Base class for quadrangle detectors that holds the frame size, the shared is_in_process flag, a
 * stroke paint for drawing polygons, and frame timing. Subclasses call start_processing and
 * end_processing around each frame. The last duration and the Timer average fed by that pair
 * decide checkAlgTime.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ContourDetectors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Utils.Timer;

import georegression.struct.point.Point2D_F64;
import georegression.struct.shapes.Polygon2D_F64;

import java.util.List;

public class FastQuadrangleDetector {

    public int w, h;
    /**
     * Volatile because the background task and the caller's thread both read and write it.
     */
    public volatile boolean is_in_process;

    Paint paint;
    private String detector_tag;
    private long start_time, last_duration;
    private Timer time_estimator;

    /**
     * Upper limit on the averaged frame time, in milliseconds.
     */
    private static final int critical_synch_time = 40; //[millis]

    public FastQuadrangleDetector(String detector_tag, int color, int w, int h){
        this.w = w;
        this.h = h;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        this.detector_tag = detector_tag;
        time_estimator = new Timer(AppData.TimeTAG + " " + detector_tag, 20);
        is_in_process = false;
    }

    public void start_processing(){
        start_time = System.currentTimeMillis();
        time_estimator.tic();
    }
    public void end_processing(){
        time_estimator.tac();
        last_duration = System.currentTimeMillis() - start_time;
        AppData.AlrenoLog(AppData.TimeTAG, detector_tag + " frame time = " + last_duration);
    }
    /**
     * True only when the last frame took 100 ms or less and the averaged time does not exceed 40
     * ms.
     */
    public boolean checkAlgTime(){
        return !is_last_iteration_too_slow() && !is_mean_duration_too_large();
    }
    public boolean is_last_iteration_too_slow(){
        return (last_duration>100);
    }
    public boolean is_mean_duration_too_large(){
        // Until the Timer reports enough samples, the average never counts as too large.
        return time_estimator.has_enough_data() && time_estimator.last_averaged_duration > critical_synch_time;
    }

    public void draw_contours(Canvas canvas, final List<Polygon2D_F64> list){
        // With no canvas, nothing is drawn, so detection can run without a preview.
        if (canvas == null) return;

        float scale_x = (float)canvas.getWidth() /w;
        float scale_y = (float) canvas.getHeight()/h;
        int save = canvas.save();
        canvas.scale(1,1);
        try {
            for(Polygon2D_F64 poly: list) {
                // Empty polygons are skipped because moveTo needs a first vertex.
                if(poly.size()<1) continue;
                Path path = new Path();
                path.moveTo((float)poly.get(0).x, (float)poly.get(0).y);
                for (int k = 1; k < poly.size(); k++) {
                    Point2D_F64 p = poly.get(k);
                    path.lineTo((float)p.x,(float)p.y);
                }
                // Closing the path joins the last vertex back to the first.
                path.close();
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
            canvas.restore();
        }
        // Restores the canvas to the state saved before drawing.
        canvas.restoreToCount(save);
    }
}
