package detect.quad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import boofcv.alg.filter.basic.GrayImageOps;
import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.factory.shape.ConfigPolygonDetector;
import boofcv.struct.ConnectRule;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import georegression.struct.point.Point2D_F64;
import georegression.struct.shapes.Polygon2D_F64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import listeners.ContourListener;

/**
 * Quadrangle detector that fits polygons to the contours of a binary (Canny) image
 * and picks the largest large enough polygon as the result.
 *
 * Detection can run asynchronously.
 */
public class CcdQuadDetector extends QuadDetectorBase {

    /**
     * Static, so every instance shares one frame size; the most recently constructed detector sets
     * the size reported to all listeners.
     */
    private static int frameWidth, frameHeight;

    //internal data
    private Bitmap bitmap;
    //data for internal use of search algorithm
    private PolygonFinder<GrayU8> detector;
    /** Input frame throttling to prevent reenterant calls. */
    public volatile boolean running;

    static int getFrameHeight() {
        return frameHeight;
    }

    static int getFrameWidth() {
        return frameWidth;
    }

    public CcdQuadDetector(int width, int height) {
        super("BoofCV CCD", Color.RED, width, height);
        initBuffers(width, height);
    }

    /**
     * Allocates the bitmap and rebuilds the polygon finder with 4-sided, convex, border-touching
     * polygons; resets the running flag.
     */
    private void initBuffers(int fw, int fh) {
        frameWidth  = fw; frameHeight = fh;
        bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        final ConfigPolygonDetector configPolygon = new ConfigPolygonDetector(4, 4);
        configPolygon.convex               = true;
        configPolygon.canTouchBorder       = true;
        detector = PolygonFinder.create(configPolygon, GrayU8.class);
        running = false;
    }

    /**
     * Skips the frame while a previous task is in flight, so at most one task per instance is
     * started through this method.
     */
    public void detectAsync(GrayU8 input, final GrayU8 bwInput, final Canvas canvas, final ContourListener listener) {
        if (running) {
            return;
        }
        // The running flag is set in onPreExecute and cleared in onPostExecute or onCancelled, all
        // on the calling thread, so a second call before onPreExecute runs is not blocked.
        new AsyncTask<GrayU8, Void, com.alreno.photoscannerpdftrial.camera.Structures.Contour>() {

            @Override
            protected void onPreExecute() {
                running = true;
            }

            @Override
            protected void onPostExecute(com.alreno.photoscannerpdftrial.camera.Structures.Contour winner) {
                if ((winner != null) && (listener != null)) {
                    listener.onContour(winner, CcdQuadDetector.getFrameWidth(), CcdQuadDetector.getFrameHeight());
                }
                running = false;
            }

            @Override
            protected void onCancelled() {
                running = false;
            }

            @Override
            protected com.alreno.photoscannerpdftrial.camera.Structures.Contour doInBackground(GrayU8... frames) {
                // Uses the captured arguments, not the frames varargs, so the value passed to
                // executeOnExecutor has no effect.
                return detectContour(input, bwInput, canvas);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input);
    }

    /**
     * Detects {@link com.alreno.photoscannerpdftrial.camera.Structures.Contour} of object size and shape with some precision.
     *
     * @param input the grayscale input frame.
     * @param bwInput the input binary (B&W) image.
     * @param canvas canvas where to draw the found polygons.
     * @return the object {@link com.alreno.photoscannerpdftrial.camera.Structures.Contour} if success else {@code null}.
     */
    public com.alreno.photoscannerpdftrial.camera.Structures.Contour detectContour(GrayU8 input, GrayU8 bwInput, Canvas canvas) {
        startTimer();

        List<boofcv.alg.filter.binary.Contour> contours = null;
        // label image for binary blobs and find contour around each blob
        contours = BinaryImageOps.contour(bwInput, ConnectRule.EIGHT, null);

        //INVERT input grayscale image
        input = GrayImageOps.invert(input, 255, null);

        detector.process(input, contours);
        List<Polygon2D_F64> polygonsList = detector.getPolygons().toList();
        //DRAW!
        drawPolygons(canvas, polygonsList);

        // The polygon must exceed a quarter of the shorter side, squared; for 320x240 that is
        // (240/4)^2 = 3600 pixels.
        float minArea = (float)Math.pow(Math.min(frameWidth, frameHeight)/4f, 2);
        List<Polygon2D_F64> filtered = new ArrayList<>();
        for (Polygon2D_F64 poly : polygonsList)
            if (poly.areaSimple() > minArea)
                filtered.add(poly);
        // The comparator orders the polygons by area, largest first.
        Collections.sort(filtered, new Comparator<Polygon2D_F64>() {
            float areaA, areaB;
            @Override public int compare(Polygon2D_F64 a, Polygon2D_F64 b) {
                areaA = (float)a.areaSimple();
                areaB = (float)b.areaSimple();
                return Float.compare(areaB, areaA);
            }
        });

        stopTimer();

        // Only the first filtered polygon is tried; if it fails checkContour, no other candidate
        // is considered and null is returned.
        com.alreno.photoscannerpdftrial.camera.Structures.Contour winner = null;
        if (filtered.size()>0) {
            Vector2d[] corners = new Vector2d[4];
            Point2D_F64[] points = new Point2D_F64[4];
            points[0] = filtered.get(0).get(0);
            points[1] = filtered.get(0).get(1);
            points[2] = filtered.get(0).get(2);
            points[3] = filtered.get(0).get(3);
            corners[0] = new Vector2d(points[0].x, points[0].y);
            corners[1] = new Vector2d(points[1].x, points[1].y);
            corners[2] = new Vector2d(points[2].x, points[2].y);
            corners[3] = new Vector2d(points[3].x, points[3].y);
            // create Contour frame as the result
            int W = input.getWidth(), H = input.getHeight();
            winner = new com.alreno.photoscannerpdftrial.camera.Structures.Contour(corners, W, H);
            if (winner.checkContour(W, H) ) {
                return winner;
            } else winner = null;
        }

        return winner;
    }

}
