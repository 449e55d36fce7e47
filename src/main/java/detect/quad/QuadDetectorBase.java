package detect.quad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.scan.SampleTimer;

import georegression.struct.shapes.Polygon2D_F64;

import java.util.List;

/**
 * Base class for all quadrangle detectors.
 * Provides shared drawing, health checking, and timer utilities.
 */
public class QuadDetectorBase {
    private final SampleTimer timer;
    private long startTime, elapsedMs;
    public int width, height;

    Paint paint;
    /** Whether a detection is currently running. */
    public volatile boolean busy;

    public QuadDetectorBase(String timerName, int color, int width, int height) {
        this.width = width;
        this.height = height;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        // A 20-sample frame timer whose average feeds isTimerOverrun.
        timer = new SampleTimer("FastQuadrangleDetector :: Timer :: " + timerName, 20);
        busy = false;
    }

    /** Determines whether a frame took too long to process (elapsed > 100ms). */
    public boolean isSlowFrame() {
        // Uses the wall-clock time of the last startTimer/stopTimer pair; it stays 0 until a frame
        // has been timed.
        return elapsedMs > 100;
    }

    /** Determines whether the internal timer is ready and its average exceeds 40. */
    public boolean isTimerOverrun() {
        // Reported only once the timer has enough samples, so early frames never count as an
        // overrun.
        return timer.isFinished() && (timer.average > 40.0);
    }

    /** Determines whether this detector is healthy: no slow frames and timer within limits. */
    public boolean isHealthy() {
        return !isSlowFrame() && !isTimerOverrun();
    }

    /**
     * Draws all polygons on canvas.
     */
    public void drawPolygons(Canvas canvas, List<Polygon2D_F64> polyList) {
        if (canvas != null) {
            canvas.save();
            // A scale of 1 has no effect; coordinates are drawn unscaled.
            canvas.scale(1, 1);
            try {
                for (Polygon2D_F64 square : polyList) {
                    if (square.size()<1) continue;

                    Path path = new Path();
                    path.moveTo((float) square.get(0).x, (float) square.get(0).y);
                    for(int i=1;i<square.size();i++)
                        path.lineTo((float) square.get(i).x, (float) square.get(i).y);
                    path.close();

                    canvas.drawPath(path, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.restore();
        }
    }

    public void stopTimer() {
        timer.tick();
        elapsedMs = System.currentTimeMillis() - startTime;
    }

    public void startTimer() {
        startTime = System.currentTimeMillis();
        timer.start();
    }
}
