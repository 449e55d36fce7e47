/*
 * Finds the largest convex four-sided bright region in a grayscale frame and turns it into a
 * document Contour. process_sync binarizes the frame with an Otsu threshold, removes point noise
 * and labels contours. It then gives the inverted frame and those contours to the polygon
 * detector, draws every polygon found, keeps those with area above (min(w,h)/4)^2, sorts them
 * largest first and returns the biggest if Contour.checkContour accepts it. process_async runs the
 * same work on the AsyncTask thread pool, skips the frame while the inherited is_in_process flag
 * is set, and reports a non-null result through the callback. All image buffers are allocated once
 * at w×h and reused on every call.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ContourDetectors;

import android.graphics.Canvas;
import android.os.AsyncTask;

import boofcv.abst.filter.binary.InputToBinary;
import boofcv.alg.filter.basic.GrayImageOps;
import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.filter.binary.GThresholdImageOps;
import boofcv.alg.filter.binary.LinearContourLabelChang2004;
import boofcv.alg.filter.binary.ThresholdImageOps;
import boofcv.alg.shapes.ShapeFittingOps;
import boofcv.factory.filter.binary.FactoryThresholdBinary;
import boofcv.factory.shape.ConfigPolygonDetector;
import boofcv.struct.ConnectRule;
import boofcv.struct.PointIndex_I32;
import boofcv.struct.image.GrayS32;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.BoofCV_edges_filter;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour_from_4_edges;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Edge;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnNonNullContour;

import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point2D_I32;
import georegression.struct.shapes.Polygon2D_F64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BoofCV_WhiteSquareDetector extends FastQuadrangleDetector {

    private InputToBinary<GrayU8> grayToBinary;
    private LinearContourLabelChang2004 contourFinder;
    private LinearContourLabelChang2004 contourFinder2;
    private GrayU8 binary;
    private GrayU8 filtered_binary;
    private GrayS32 labeled;
    private GrayU8 brighter;
    private GrayU8 inverted;
    private BoofCVContourFinder<GrayU8> binaryPolygonDetector;

    public BoofCV_WhiteSquareDetector(int w, int h) {
        super("BoofCV WCD", AppData.new_accent_color, w, h);
        grayToBinary = FactoryThresholdBinary.globalOtsu(0, 255, true, GrayU8.class);
        contourFinder = new LinearContourLabelChang2004(ConnectRule.FOUR);
        contourFinder2 = new LinearContourLabelChang2004(ConnectRule.FOUR);
        binary = new GrayU8(w,h);
        labeled = new GrayS32(w,h);
        brighter = new GrayU8(w,h);
        inverted = new GrayU8(w,h);
        filtered_binary = new GrayU8(w,h);
        // Exactly four sides (minimum and maximum both 4), convex only, allowed to touch the image
        // border, with the minimum contour size set to half the image width.
        ConfigPolygonDetector config = new ConfigPolygonDetector(4,4);
        config.convex = true;
        config.canTouchBorder = true;
        config.minContourImageWidthFraction = 0.5;
        binaryPolygonDetector = BoofCVContourFinder.create(config, GrayU8.class);
    }

    public void process_async(final GrayU8 image, final Canvas canvas, final OnNonNullContour nonNullContour) {
        // A frame that arrives while a previous one is still being processed is dropped, so
        // callbacks never overlap.
        if (is_in_process) return;
        new AsyncTask<Void, Void, Contour>(){

            @Override
            protected void onPreExecute() {
                is_in_process = true;
            }

            @Override
            protected Contour doInBackground(Void... voids) {
                return process_sync(image, canvas);
            }

            @Override
            protected void onCancelled() {
                is_in_process = false;
            }

            @Override
            protected void onPostExecute(Contour contour) {
                if(contour!=null && nonNullContour!=null) {
                    // The detector's own w and h are passed as the frame size, so the corners are
                    // in the reduced detector coordinates.
                    nonNullContour.onNewContour(contour, w, h);
                }
                // The flag is cleared after a null result too; otherwise every later frame would
                // be skipped.
                is_in_process = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public Contour process_sync(final GrayU8 image, final Canvas canvas) {
        super.start_processing();

        long start = System.currentTimeMillis();
        List<boofcv.alg.filter.binary.Contour> contours = contour_binarize_core(image);
        AppData.AlrenoLog(AppData.TimeTAG, "contours finding = " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        // Each pixel becomes 255 minus its value, so the polygon detector receives the negative of
        // the frame along with the contours found on the thresholded original.
        GrayImageOps.invert(image, 255, inverted);
        binaryPolygonDetector.process(inverted, contours);
        AppData.AlrenoLog(AppData.TimeTAG, "poly detection = " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        List<Polygon2D_F64> list = binaryPolygonDetector.getFoundPolygons().toList();
        // Every detected polygon is drawn before the area filter, so rejected candidates are
        // visible on the preview too.
        draw_contours(canvas, list);
        // Minimum area is a quarter of the shorter side, squared; for 320×240 that is (240/4)^2 =
        // 3600 square pixels, so smaller quadrilaterals are discarded.
        float threshold = (float)Math.pow(Math.min(w,h)/4.f,2);
        List<Polygon2D_F64> filtered_list = new ArrayList<>();
        for(Polygon2D_F64 polygon: list){
            if(polygon.areaSimple()>threshold) {
                filtered_list.add(polygon);
            }
        }

        // Sorted by descending area, so index 0 is the largest candidate; the areas are recomputed
        // on every comparison.
        Collections.sort(filtered_list, new Comparator<Polygon2D_F64>() {
            float left_area, right_area;
            @Override
            public int compare(Polygon2D_F64 left, Polygon2D_F64 right) {
                left_area  = (float)left.areaSimple();
                right_area = (float)right.areaSimple();
                // largest area first
                return Float.compare(right_area, left_area);
            }
        });
        AppData.AlrenoLog(AppData.TimeTAG, "postprocessing = " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        // Timing stops here, so building and checking the Contour is not counted in the frame
        // time.
        super.end_processing();

        Contour contour = null;

        if(filtered_list.size()>0) {
            Polygon2D_F64 poly = filtered_list.get(0);
            // Reads exactly four vertices, which relies on the four-side limit set in the
            // constructor.
            Point2D_F64[] points = {poly.get(0),poly.get(1),poly.get(2),poly.get(3)};
            Vector2d[] corners = { new Vector2d(points[0].x, points[0].y),
                    new Vector2d(points[1].x, points[1].y),
                    new Vector2d(points[2].x, points[2].y),
                    new Vector2d(points[3].x, points[3].y)};
            Contour new_contour = new Contour(corners, image.getWidth(), image.getHeight());
            // If the candidate fails the check, the method returns null even when other, smaller
            // candidates passed the area filter.
            if (new_contour.checkContour(image.getWidth(), image.getHeight())) contour = new_contour;
        }

        return contour;
    }

    private List<boofcv.alg.filter.binary.Contour> contour_binarize_core(final GrayU8 image) {
        // global threshold computed using Otsu's method
        int threshold = GThresholdImageOps.computeOtsu(image, 0, 255);
        // With down=false, pixels brighter than the Otsu threshold become 1, so white paper ends
        // up in the foreground.
        ThresholdImageOps.threshold(image, binary, threshold, false);
        // Isolated single pixels are removed so they do not produce tiny contours.
        BinaryImageOps.removePointNoise(binary, filtered_binary);
        // Labels connected regions with 4-connectivity into the labeled image and collects their
        // contours, which are returned as a list.
        contourFinder2.process(filtered_binary, labeled);
        return contourFinder2.getContours().toList();
    }

    /**
     * Alternative search that fits polygons to each large external contour, keeps four-edge
     * candidates that pass the edge filters, and returns the one with the largest area.
     */
    private Contour old_filtering_alg(final GrayU8 image, List<boofcv.alg.filter.binary.Contour> contours) {
        if (contours.size()<1) return null;
        long working_start_time = System.currentTimeMillis();
        List<Contour_from_4_edges> posible_contours = new ArrayList<>();
        for (boofcv.alg.filter.binary.Contour contour : contours) {
            // Stops scanning after about 500 ms and evaluates only the candidates collected so
            // far.
            if(System.currentTimeMillis()-working_start_time>500){
                break;
            }
            List<Point2D_I32> cont_points = contour.external;
            // Contours with fewer than 200 external points are skipped as too small.
            if( cont_points.size() < 200) continue;
            // Squared minimum edge length is one tenth of the shorter side; for 320×240 that is
            // 24^2 = 576.
            float min_distance = (float) Math.pow(Math.min(0.1f * w, 0.1f * h), 2);
            float _005percent_width = (float) Math.min(0.005f * w, 0.005f * h);
            List<PointIndex_I32> polygon = ShapeFittingOps.fitPolygon(cont_points, true, 0.1, 0.025f, 10);
            if (polygon.size() < 1) continue;
            List<Edge> edges = BoofCV_edges_filter.removeNonRealityEdges(polygon, min_distance, image);
            if (edges.size() > 3) {
                List<Edge> edges_filtered = BoofCV_edges_filter.removeNonPerpendicularEdges(edges);
                // Only a set of exactly four edges left after the perpendicularity filter can form
                // a candidate.
                if (edges_filtered.size() == 4) {
                    Contour_from_4_edges contour_ = new Contour_from_4_edges(edges_filtered, w, h);
                    if (contour_.isGood)
                        posible_contours.add(contour_);
                }
            }
        }
        if(posible_contours.size()==0) return null;
        // Ascending area order, so the last element is the largest candidate.
        Collections.sort(posible_contours, new Comparator<Contour_from_4_edges>() {
            @Override
            public int compare(Contour_from_4_edges o1, Contour_from_4_edges o2) {
                if(o1.area<o2.area){
                    return -1;
                }
                else if(o1.area==o2.area){
                    return 0;
                }
                else {
                    return 1;
                }
            }
        });
        Contour_from_4_edges contour = posible_contours.get(posible_contours.size() - 1);
        if (contour.isGood) {
            // The chosen candidate's edges are checked against the image once more; on failure
            // null is returned rather than trying the next-largest candidate.
            if(!BoofCV_edges_filter.checkRealityContour(contour.edges, image)) {
                return null;
            }
            return new Contour(contour.corners, w, h);
        }
        return null;
    }

}
