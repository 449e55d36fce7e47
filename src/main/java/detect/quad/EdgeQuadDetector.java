package detect.quad;

import contour.ContourConverter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;

import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.filter.binary.Contour;
import boofcv.alg.shapes.ShapeFittingOps;
import boofcv.factory.shape.ConfigPolygonDetector;
import boofcv.struct.ConnectRule;
import boofcv.struct.PointIndex_I32;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour_from_4_edges;
import com.alreno.photoscannerpdftrial.camera.Structures.Edge;

import georegression.struct.point.Point2D_I32;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.scan.edges.EdgeContourBuilder;
import listeners.ContourListener;

/**
 * Quadrangle detector based on edges:
 *
 * 1. Trace contours of a binary image
 * 2. Fit a polygon to each long enough contour and keep its long sides as edges
 * 3. Build quadrangles from four edges
 * 4. Choose the quadrangle with the highest edge density, refine and check it
 */
public class EdgeQuadDetector {
    /**
     * Re-entrancy guard for detectAsync; it is cleared before the listener is called.
     */
    public volatile boolean running;
    private final ContourConverter converter = new ContourConverter();
    private final Object lock = new Object();
    Paint paint = new Paint();
    /**
     * Static, so the last constructed instance sets the minimum for all; integer division happens
     * first, e.g. 240/6 = 40, giving 1600.
     */
    private static float minEdgeLengthSq;
    int width, height;

    List<Contour> contours;

    public EdgeQuadDetector(int width, int height) {
        this.width = width;
        this.height = height;
        minEdgeLengthSq = (float) Math.pow(Math.min(width, height)/6, 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);
        // The config is built but never stored or passed on, so it does not affect detection.
        ConfigPolygonDetector configPolygon = new ConfigPolygonDetector(4, 4);
        configPolygon.convex               = true;
        running = false;
    }

    /** Returns a color for edge visualization, cycling through 6 colors. */
    private static int colorOf(int index) {
        switch (index % 6) {
            case 0: return Color.MAGENTA;
            case 1: return Color.GREEN;
            case 2: return Color.BLUE;
            case 3: return Color.CYAN;
            case 4: return Color.YELLOW;
            default: return Color.WHITE;
        }
    }

    /**
     * Fits a polygon to the contour points and adds its sides longer than the minimum
     * length to the output edges, drawing them on the canvas if one is given.
     */
    protected void fitEdges(List<Point2D_I32> contour, List<Edge> output, Canvas canvas) {
        // fitEdges shares one paint and this lock serializes calls; the output list is not
        // guarded.
        synchronized (lock) {
            // Open (non-loop) fit, so the closing side from the last point back to the first is
            // never considered.
            List<PointIndex_I32> polygon = ShapeFittingOps.fitPolygon(contour, false, 0.0150f, 0.009f, 15);
            int i = 1;
            while (i < polygon.size()) {
                Point2D_I32 p0 = polygon.get(i - 1), p1 = polygon.get(i);
                float edgeLengthSq = p0.distance2(p1);
                paint.setColor(colorOf(i));
                // Compares squared lengths, avoiding a square root; a side must be longer than
                // min(width,height)/6 pixels.
                if (edgeLengthSq > minEdgeLengthSq) {
                    if (canvas != null) canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);
                    output.add(new Edge(p0.x, p0.y, p1.x, p1.y));
                }
                ++i;
            }
        }
    }


    public void detectAsync(GrayU8 cannyImage, GrayU8 binaryImg, GrayU8 grayImage, Canvas canvas, final ContourListener listener) {
        if (running) {
            return;
        }
        new AsyncTask<Void, Void, com.alreno.photoscannerpdftrial.camera.Structures.Contour>() {
            @Override
            protected com.alreno.photoscannerpdftrial.camera.Structures.Contour doInBackground(Void... params) {
                // The arguments are captured by reference, so a caller overwriting the buffers
                // during the run changes what is read.
                return detectContour(cannyImage, binaryImg, grayImage, canvas);
            }

            @Override
            protected void onPostExecute(com.alreno.photoscannerpdftrial.camera.Structures.Contour result) {
                running = false;
                if (result != null && listener != null) listener.onContour(result, width, height);
            }

            @Override
            protected void onCancelled() {
                running = false;
            }

            @Override
            protected void onPreExecute() {
                running = true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Detects {@link com.alreno.photoscannerpdftrial.camera.Structures.Contour} with edges.
     *
     * @param cannyImage not used by the detection.
     * @param binaryImg  binary (B&W) image whose contours give the edges and the edge density.
     * @param grayImage  image used to refine the chosen contour.
     * @param canvas     canvas where to draw the edges.
     * @return the object {@link com.alreno.photoscannerpdftrial.camera.Structures.Contour} if success else {@code null}.
     */
    public com.alreno.photoscannerpdftrial.camera.Structures.Contour detectContour(GrayU8 cannyImage, GrayU8 binaryImg, GrayU8 grayImage, Canvas canvas) {
        contours = BinaryImageOps.contour(binaryImg, ConnectRule.EIGHT, null);

        ArrayList<Edge> edges = new ArrayList<>();
        if (canvas!=null) {
            canvas.save();
            // Scales the drawing from detector coordinates to canvas size and is undone by restore
            // below.
            canvas.scale((float) canvas.getWidth() / width, (float) canvas.getHeight() / height);
        }
        // An exception stops edge collection part-way but detection continues with the edges found
        // so far.
        try {
            for (Contour contour : contours) {
                // Contours under 20 points are too short to give edges of the required length.
                if (contour.external.size()<20) continue;
                fitEdges(contour.external, edges, canvas);
            }
        } catch (Exception e) { e.printStackTrace(); }
        if (canvas!=null)  canvas.restore();

        // build quadrangles out of the collected edges
        List<com.alreno.photoscannerpdftrial.camera.Structures.Contour_from_4_edges> finalContours = new ArrayList<>();
        EdgeContourBuilder.buildContours(edges, finalContours, width, height);
        if (finalContours.size()<1) return null;

        for (Contour_from_4_edges contour : finalContours) contour.calculate_canny_density(binaryImg);

        // sort by edge density, highest first
        Collections.sort(finalContours, new Comparator<Contour_from_4_edges>() {
            @Override public int compare(Contour_from_4_edges a, Contour_from_4_edges b) {
                float comp = a.canny_density - b.canny_density;
                // Orders by density, highest first; equal densities compare as 0.
                return comp < 0 ? 1 : (a.canny_density == b.canny_density ? 0 : -1);
            }
        });
        com.alreno.photoscannerpdftrial.camera.Structures.Contour res_contour = new com.alreno.photoscannerpdftrial.camera.Structures.Contour(finalContours.get(0).corners, width, height);


        int W = width, H = height;
        // Refinement changes the chosen contour using the grayscale image before the final check.
        res_contour.refinement(W, H, grayImage);
        if (res_contour.checkContour(W, H)) {
            return converter.convert(res_contour);
        }

        return null;
    }
}
