/*
 * Finds a quadrangle in a grayscale frame. findContours picks a global Otsu threshold, removes
 * point noise and labels 4-connected contours into preallocated buffers. detectContour then
 * inverts the frame, fits convex four-sided polygons to those contours, keeps those above a
 * minimum area and returns the largest as a Contour if it passes checkContour. detectAsync runs
 * detectContour on the thread pool executor, with the inherited busy flag so only one task is
 * started at a time. The threshold, clean, label and inverted buffers are reused by every call.
 */
package detect.quad;

import android.graphics.Canvas;
import android.os.AsyncTask;

import boofcv.alg.filter.basic.GrayImageOps;
import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.filter.binary.Contour;
import boofcv.alg.filter.binary.GThresholdImageOps;
import boofcv.alg.filter.binary.LinearContourLabelChang2004;
import boofcv.alg.filter.binary.ThresholdImageOps;
import boofcv.factory.shape.ConfigPolygonDetector;
import boofcv.struct.ConnectRule;
import boofcv.struct.image.GrayS32;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.start_screen.AppData;

import georegression.struct.point.Point2D_F64;
import georegression.struct.shapes.Polygon2D_F64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import listeners.ContourListener;

/**
 * Quadrangle detector that thresholds the frame with a global Otsu threshold,
 * labels the contours of the binary image with the Chang algorithm and fits
 * polygons to them, picking the largest large enough polygon as the result.
 *
 * Detection can run asynchronously.
 */
public class ThresholdQuadDetector extends QuadDetectorBase {


    /**
     * Configured for exactly four sides (minimum and maximum both 4), convex only and allowed to
     * touch the image border, so every returned polygon has four vertices.
     */
    private final PolygonFinder<GrayU8> detector;
    private final LinearContourLabelChang2004 contourLabeler = new LinearContourLabelChang2004(ConnectRule.FOUR);
    private final GrayU8 thresholdImage;
    private final GrayS32 labelImage;
    private final GrayU8 invertedImage;
    private final GrayU8 cleanImage;

    public ThresholdQuadDetector(int width, int height) {
        super("BoofCV WCD", AppData.thresholdDebugColor, width, height);
        final ConfigPolygonDetector configPolygon = new ConfigPolygonDetector(4, 4);
        configPolygon.convex               = true;
        configPolygon.canTouchBorder       = true;
        configPolygon.minContourImageWidthFraction = 0.5;
        detector = PolygonFinder.create(configPolygon, GrayU8.class);

        // Sized to the constructor's width and height; the input frame must have these dimensions
        // because the threshold and invert steps write into these buffers.
        thresholdImage = new GrayU8(width, height);
        labelImage = new GrayS32(width, height);
        invertedImage = new GrayU8(width, height);
        cleanImage = new GrayU8(width, height);
    }

    /**
     * Threshold and find contours of each blob.
     */
    private List<Contour> findContours(GrayU8 input) {

        // Otsu chooses one threshold for the whole frame from its 0..255 histogram; with down set
        // to false, the pixels above it become 1 in the binary image.
        int thresh = GThresholdImageOps.computeOtsu(input, 0, 255);
        ThresholdImageOps.threshold(input, thresholdImage, thresh, false);
        // Single isolated pixels are cleared so they do not produce tiny contours.
        BinaryImageOps.removePointNoise(thresholdImage, cleanImage);
        // Label image regions
        contourLabeler.process(cleanImage, labelImage);
        // The labeler keeps its contour storage across calls, so the list reflects only the latest
        // processed frame.
        return contourLabeler.getContours().toList();
    }

    public void detectAsync(GrayU8 input, final Canvas canvas, final ContourListener listener) {
        // Drops the frame while a task is in flight; onPreExecute runs on the calling thread
        // before executeOnExecutor returns, so a call right after this one already sees busy as
        // true.
        if (busy) {
            return;
        }
        new AsyncTask<Void, Void, com.alreno.photoscannerpdftrial.camera.Structures.Contour>() {
            @Override
            protected void onPreExecute() {
                busy = true;
            }

            @Override
            protected void onPostExecute(com.alreno.photoscannerpdftrial.camera.Structures.Contour winner) {
                // Runs on the main thread; the listener is called before busy is cleared.
                if ((winner != null) && (listener != null)) {
                    listener.onContour(winner, width, height);
                }
                busy = false;
            }

            @Override
            protected void onCancelled() {
                busy = false;
            }

            @Override
            protected com.alreno.photoscannerpdftrial.camera.Structures.Contour doInBackground(Void... params) {
                // Works on the input captured from the enclosing call, so the caller must not
                // modify it until the task ends.
                return detectContour(input, canvas);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Detects {@link com.alreno.photoscannerpdftrial.camera.Structures.Contour} of object size and shape with some precision.
     *
     * @param input the grayscale input frame.
     * @param canvas canvas where to draw the found polygons.
     * @return the object {@link com.alreno.photoscannerpdftrial.camera.Structures.Contour} if success else {@code null}.
     */
    public com.alreno.photoscannerpdftrial.camera.Structures.Contour detectContour(GrayU8 input, Canvas canvas) {
        // The timer covers thresholding through sorting; the health checks in the base class read
        // the elapsed time recorded by stopTimer.
        startTimer();

        List<Contour> contours = null;
        contours = findContours(input);

        //INVERT input grayscale image
        GrayImageOps.invert(input, 255, invertedImage);

        // find polygons that approximate contours
        detector.process(invertedImage, contours);
        List<Polygon2D_F64> polygonsList = detector.getPolygons().toList();

        //DRAW!
        drawPolygons(canvas, polygonsList);

        // A quarter of the shorter side, squared: for 320x240 this is (240/4)^2 = 3600 square
        // pixels, and only polygons strictly larger pass.
        float minArea = (float)Math.pow(Math.min(width, height)/4f, 2);
        List<Polygon2D_F64> filtered = new ArrayList<>();
        for (Polygon2D_F64 poly : polygonsList)
            if (poly.areaSimple() > minArea)
                filtered.add(poly);

        // Descending by area, so index 0 holds the largest polygon.
        Collections.sort(filtered, new Comparator<Polygon2D_F64>() {
            @Override
            public int compare(Polygon2D_F64 p1, Polygon2D_F64 p2) {
                // Largest area first; the first element is the one chosen.
                return Double.compare(p2.areaSimple(), p1.areaSimple());
            }
        });

        stopTimer();

        com.alreno.photoscannerpdftrial.camera.Structures.Contour winner = null;
        if (filtered.size()>0) {
            Vector2d[] corners = new Vector2d[4];
            Point2D_F64[] points = new Point2D_F64[4];
            // Four vertices are guaranteed by the four-sided detector configuration, so indices 0
            // to 3 are valid.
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
            // Built in input-image coordinates; if checkContour rejects it, null is returned even
            // when smaller candidates remain.
            winner = new com.alreno.photoscannerpdftrial.camera.Structures.Contour(corners, W, H);
            if (winner.checkContour(W, H))
                return winner;
            else winner = null;
        }

        return winner;
    }
}
