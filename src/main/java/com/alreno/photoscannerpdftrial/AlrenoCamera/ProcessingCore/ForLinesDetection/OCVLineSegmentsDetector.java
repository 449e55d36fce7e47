/*
 * Finds straight segments with OpenCV's LSD detector and returns them as Edge lists or BoofCV
 * parametric lines. Bitmap overloads convert to a one-channel gray Mat and then call the static
 * Mat version. That version detects segments, drops short ones, can keep only the longest N, and
 * can draw the result on a canvas scaled to the image. The result also records the Mat's width and
 * height. scale_bmp_to_process resizes bitmaps to fit 320 pixels beforehand, and fromEdgesToLines
 * converts edges for BoofCV code.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.ForLinesDetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.Utils.BitmapToGrayCV;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Edge;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.LineSegmentDetector;

/**
 * ---- OpenCV, LSD (Line Segment Detector) ----
 * class with native OpenCV class for lines detection, using LSD algorithm
 * */
public class OCVLineSegmentsDetector {

    /**
     * Longest side, in pixels, that scale_bmp_to_process produces.
     */
    private static final int scaled_dim=320;

    private static Paint testPaint = new Paint();

    static {
        testPaint.setStyle(Paint.Style.STROKE);
        testPaint.setStrokeWidth(10f);
    }

    /**
     * Tuned detector used only by start_lines; the instance start_segments overloads forward to
     * the static method, which builds its own default detector instead.
     */
    LineSegmentDetector lsd = Imgproc.createLineSegmentDetector(
            2, // refine mode
            0.8, // scale
            0.6, // sigma scale
            2.0, // bound to the quantization error on the gradient norm
            22.5, // gradient angle tolerance in degrees
            0.0, // detection threshold
            0.5, // minimal density of aligned region points
            1024); // num bins

    /**
     * Scales the bitmap so that it fits into scaled_dim x scaled_dim, keeping the aspect ratio.
     * */
    public static Bitmap scale_bmp_to_process(Bitmap out){
        // Picks the smaller ratio so both sides fit: 640x480 gives min(0.5, 0.667) = 0.5, so
        // 320x240. Smaller images are enlarged the same way, so 160x120 becomes 320x240.
        float scale=Math.min(
                (float)scaled_dim / (float)out.getWidth(),
                (float)scaled_dim / (float)out.getHeight()
        );
        // Sizes are truncated by the int cast, and filter=false skips bilinear smoothing.
        return Bitmap.createScaledBitmap(
                out,
                (int)((float)out.getWidth()*scale), (int)((float)out.getHeight()*scale),
                false);
    }

    /** Converts edges into BoofCV parametric lines **/
    public static List<LineParametric2D_F32> fromEdgesToLines(List<Edge> edges_scaled) {
        List<LineParametric2D_F32> res=new ArrayList<>();
        // Each line passes through the edge's start point along its dir vector, keeping the edges'
        // order.
        for (int i=0; i<edges_scaled.size(); i++) {
            LineParametric2D_F32 line = new LineParametric2D_F32();
            line.slope.set(edges_scaled.get(i).dir.convertToBoofcvVector());
            line.p.set(edges_scaled.get(i).start.convertToBoofcvPoint());
            res.add(line);
        }
        return res;
    }

    /**
     * Holds the kept edges and the cols (width) and rows (height) of the Mat they were found in.
     */
    public static class LSDresult implements Serializable {
        public List<Edge> edges;
        public int w_src, h_src;
        public LSDresult(List<Edge> edges, int w_src, int h_src) {
            this.edges = edges;
            this.w_src = w_src;
            this.h_src = h_src;
        }
    }

    public static LSDresult start_segments(
            Bitmap orig_bitmap,
            @Nullable Canvas canvas,
            int max_returning_segments,
            float minLength_for_returning
    )
    {
        Mat im = BitmapToGrayCV.RGBAbitmapToGrayOpenCVMat(orig_bitmap);
        return start_segments(im, canvas, max_returning_segments, minLength_for_returning);
    }

    public LSDresult start_segments(Bitmap orig_bitmap, int max_returning_segments, float minLength_for_returning){
        Mat im = BitmapToGrayCV.RGBAbitmapToGrayOpenCVMat(orig_bitmap);
        // The minimum length argument is passed on, so segments not longer than it are dropped.
        return start_segments(im, null, max_returning_segments, minLength_for_returning);
    }
    public LSDresult start_segments(Bitmap orig_bitmap, int max_returning_segments){
        Mat im = BitmapToGrayCV.RGBAbitmapToGrayOpenCVMat(orig_bitmap);
        // A minimum length of -1 turns off the length filter.
        return start_segments(im, null, max_returning_segments, -1);
    }
    /**
     * Detects all line segments on the image.
     * If 'canvas' is provided it draws result (for testing mostly).
     * */
    public static LSDresult start_segments(Mat im, Canvas canvas){
        // Passing -1 for both limits keeps every detected segment, in detection order.
        return start_segments(im, canvas, -1, -1);
    }

    public static LSDresult start_segments(
            Mat im,
            @Nullable Canvas canvas,
            int max_returning_segments,
            float minLength_for_returning
    )
    {
        // A new default-parameter detector is made on each call, since this static method cannot
        // reach the instance field.
        LineSegmentDetector lsd = Imgproc.createLineSegmentDetector();
        Mat lines = new Mat();
        // LSD fills one row per segment, each holding x1, y1, x2, y2.
        lsd.detect(im, lines);


        if(null!=canvas){
            canvas.save();
            // Maps image pixels onto the whole canvas, so a 320x240 Mat on a 640x480 canvas is
            // drawn at scale 2; the save is undone by restore in both branches below.
            canvas.scale((float)canvas.getWidth()/(float)im.cols(), (float)canvas.getHeight()/(float)im.rows());
        }

        List<Edge> all_edges = new ArrayList<>();
        for (int i = 0; i < lines.rows(); i++) {
            double data[] = lines.get(i, 0);
            final Vector2d
                    start=new Vector2d(data[0], data[1]),
                    fin=new Vector2d(data[2], data[3]);
            Edge new_edge = new Edge(start, fin);
            // Keeps segments strictly longer than the limit; any negative limit keeps everything,
            // while a limit of 0 still drops zero-length segments.
            if(new_edge.length>minLength_for_returning || minLength_for_returning<0.){
                all_edges.add(new_edge);
            }
        }

        // A positive cap keeps only the longest segments; zero or a negative value returns all
        // survivors unsorted.
        if(max_returning_segments>0) {
            // sort lines
            Collections.sort(all_edges, new Comparator<Edge>() {
                @Override
                public int compare(Edge edge, Edge t1) {
                    // Sorts longest first; equal lengths compare as equal.
                    return Double.compare(t1.length, edge.length);
                }
            });

            // form new lines
            List<Edge> lines_sorted = new ArrayList<>();
            // Takes the first cap entries of the sorted list, or fewer when fewer segments
            // survived.
            for (int i = 0; i < Math.min(all_edges.size(), max_returning_segments); i++)
                lines_sorted.add(all_edges.get(i));

            if(null!=canvas) {
                Edge.draw(lines_sorted, canvas);
                canvas.restore();
            }

            return new LSDresult(lines_sorted, im.cols(), im.rows());
        }
        else{
            if(null!=canvas) {
                Edge.draw(all_edges, canvas);
                canvas.restore();
            }
            return new LSDresult(all_edges, im.cols(), im.rows());
        }
    }


    /**
     * Unlike start_segments, this uses the tuned detector and takes the first segments in detector
     * order, with no sorting or length filter. A cap of zero or less returns an empty list.
     */
    public List<LineParametric2D_F32> start_lines(Mat im, int max_returning_segments){
        Mat lines=new Mat();
        lsd.detect(im, lines);
        List<LineParametric2D_F32> res_lines = new ArrayList<>();
        for (int i = 0; i < Math.min(max_returning_segments, lines.rows()); i++) {
            double[] data = lines.get(i, 0);
            double x1 = data[0];
            double y1 = data[1];
            double x2 = data[2];
            double y2 = data[3];

            LineParametric2D_F32 line= new LineParametric2D_F32();
            line.setP(new Point2D_F32((float)x1, (float)y1));
            // The slope is the raw end-minus-start vector, not normalized, so p plus slope lands
            // on the second endpoint.
            line.setSlope(new Vector2D_F32((float)(x2-x1), (float)(y2-y1)));
            res_lines.add(line);
        }

        return res_lines;
    }
}
