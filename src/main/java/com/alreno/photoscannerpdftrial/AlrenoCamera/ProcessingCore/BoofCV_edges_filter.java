/*
 * Filters polygon segments against an 8-bit image using a gradient test, and merges neighbouring
 * parallel edges. For a segment that does not lie along the image border, evenly spaced sample
 * points are placed between its endpoints. calculateSobelQuality then searches along a direction
 * vector through each sample for the strongest Scharr-style gradient, and the segment is kept when
 * enough samples pass. A segment with both ends within 2 pixels of some image border is accepted
 * without sampling. removeNonPerpendicularEdges merges runs of parallel neighbours around a closed
 * loop of finished edges, and checkRealityContour applies the same sampling test to a finished set
 * of edges and votes on the whole contour.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import boofcv.struct.PointIndex_I32;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.camera.Structures.Edge;

import java.util.ArrayList;
import java.util.List;

public class BoofCV_edges_filter {


    /**
     * Half-length of the gradient search in calculateSobelQuality: the walk starts 10 direction
     * steps on one side of a sample and takes 20 steps, ending 9 steps past it on the other side.
     */
    static final int countPixels_for_sobel         = 10;
    /**
     * Samples per segment in the two contour filters; with 10 samples each segment is sampled at
     * ratios 1/11 through 10/11.
     */
    static final int count_checked_points          = 10;
    /**
     * Samples per edge in checkRealityContour; at the 0.55 limit an edge needs at least 11 of 20
     * passing samples.
     */
    static final int count_checked_points_for_last_contour = 20;
    /**
     * Fraction of samples that must pass; with 10 samples this means at least 6, since 5 of 10
     * gives only 0.5.
     */
    static final float minimum_edge_quality        = .55f;
    /**
     * Minimum for the squared gradient divided by 255*255, so a sample passes when its best
     * squared response is at least about 14305.
     */
    static final float qualityMinimum              = 0.22f;



    /**
     * Requires at least one edge, since the first and last entries are read without a size check.
     * The list is treated as a closed loop: an edge parallel to the last kept edge replaces it if
     * longer, and any other edge starts a new kept edge. Example: A, then B parallel to A and
     * longer, then C parallel to neither; A and C differ, so the scan starts at A, B replaces A,
     * and C is appended, giving B, C.
     */
    public static List<Edge> removeNonPerpendicularEdges(List<Edge> source_edges){
        List<Edge> new_edges = new ArrayList<>();

        int start_edge_id = 0;
        // If the first and last edges meet at a corner, no parallel run wraps across the list end,
        // so the scan can start at index 0.
        boolean edge_is_found =  !Edge.isParallel(source_edges.get(0), source_edges.get(source_edges.size() - 1));
        if(edge_is_found) new_edges.add(new Edge(source_edges.get(start_edge_id = 0)));
        else {
            // Otherwise the scan starts from the edge after the first corner found between
            // neighbours, so the run wrapping the list's end is merged last.
            for (int i = 1; i < source_edges.size() && !edge_is_found; i++) {
                Edge edge = source_edges.get(i-1);
                if(!Edge.isParallel(edge, source_edges.get(i))){
                    new_edges.add(new Edge(source_edges.get(i)));
                    edge_is_found = true;
                    start_edge_id = i;
                }
            }
        }
        // Every neighbouring pair is parallel, so there is no corner and an empty list is
        // returned.
        if(!edge_is_found) return new_edges;


        // The source edge after the start, wrapping to 0 when the start is the last entry.
        int index = (start_edge_id == source_edges.size()-1)?0:start_edge_id + 1;
        int lastEdgeIndex = 0;
        // Visits the remaining size-1 edges once each in circular order. Each is compared with the
        // last kept edge, not the previous source edge, so a whole parallel run collapses to its
        // longest member.
        for(int i=1; i < source_edges.size(); i++){
            Edge edge1 = new_edges.get(lastEdgeIndex);
            Edge edge2 = source_edges.get(index);
            if(Edge.isParallel(edge1, edge2)){
                if(edge1.length < edge2.length) new_edges.set(lastEdgeIndex, new Edge(edge2));
            }
            else{
                new_edges.add(new Edge(edge2));
                lastEdgeIndex++;
            }
            if(index == source_edges.size()-1) index = 0;
            else index++;
        }

        return new_edges;
    }


    /**
     * Appends the first point to the caller's contour to close the loop, so the list grows by one
     * on each call and the final segment runs from the last original point back to the first.
     * Returns the segments that pass, or an empty list when three or fewer pass.
     */
    public static List<Edge> removeNonRealityEdgesFromContour_and_RefineHim(List<PointIndex_I32> contour, float junction_threshold_sqr, GrayU8 standard_binary_image){
        List<Edge> new_edges = new ArrayList<>();
        contour.add(contour.get(0));
        final int n = contour.size();

        Vector2d new_start_point = new Vector2d();
        Vector2d new_end_point   = new Vector2d();
        Vector2d initial_vector  = new Vector2d();

        Vector2d[] checked_points = new Vector2d[count_checked_points];
        for(int j=0; j<checked_points.length; j++) checked_points[j] = new Vector2d();

        for(int i=1; i<n; i++) {
            new_start_point.setV(contour.get(i - 1).x, contour.get(i - 1).y);
            new_end_point.setV(contour.get(i).x, contour.get(i).y);
            // Segments shorter than the square root of junction_threshold_sqr are dropped without
            // testing; comparing squared lengths avoids a square root.
            if(new_start_point.sqrDistance(new_end_point) < junction_threshold_sqr) continue; //fast extreme junction


            // Both ends lie within 2 pixels of some border (see isPointInBoundary); such segments
            // are kept without reading the image.
            if(checkBoundary(new_start_point, new_end_point, standard_binary_image.getWidth(), standard_binary_image.getHeight())) {
                new_edges.add(new Edge(new Vector2d(new_start_point), new Vector2d(new_end_point))); //boundary not be filtered
            }
            else{
                // The direction calculateSobelQuality steps along, scaled to unit length so that
                // each step moves about one pixel.
                initial_vector = new_end_point.subtract(new_start_point).getNormVector();
                initial_vector.normalize();
                // With 10 samples the step is 1/11, so no sample falls on either endpoint.
                final float step = 1f / (float) (checked_points.length + 1);
                float ratio = step;
                for(int j=0; j<checked_points.length; j++, ratio += step)
                    new_end_point.ratioPoint(new_start_point, ratio, checked_points[j]);

                // calculateSobelQuality also overwrites the samples with the best pixels it finds;
                // the array is refilled for the next segment, and the stored edge keeps the
                // original endpoints.
                if(calculateSobelQuality(checked_points, initial_vector, standard_binary_image) >= minimum_edge_quality)
                    new_edges.add(new Edge(new Vector2d(new_start_point), new Vector2d(new_end_point)));

            }
        }

        // At least four surviving segments are needed to describe a quadrilateral; otherwise
        // nothing is returned.
        if(new_edges.size() > 3) return new_edges;
        else return new ArrayList<>();
    }

    /**
     * Performs the same steps as removeNonRealityEdgesFromContour_and_RefineHim, including
     * appending the first point to the caller's list.
     */
    public static List<Edge> removeNonRealityEdges(List<PointIndex_I32> contour, float junction_threshold_sqr, GrayU8 standard_binary_image){
        List<Edge> new_edges = new ArrayList<>();
        contour.add(contour.get(0));
        final int n = contour.size();

        Vector2d new_start_point = new Vector2d();
        Vector2d new_end_point   = new Vector2d();
        Vector2d initial_vector  = new Vector2d();

        Vector2d[] checked_points = new Vector2d[count_checked_points];
        for(int j=0; j<checked_points.length; j++) checked_points[j] = new Vector2d();

        for(int i=1; i<n; i++) {
            new_start_point.setV(contour.get(i - 1).x, contour.get(i - 1).y);
            new_end_point.setV(contour.get(i).x, contour.get(i).y);
            if(new_start_point.sqrDistance(new_end_point) < junction_threshold_sqr) continue; //fast extreme junction

            if(checkBoundary(new_start_point, new_end_point, standard_binary_image.getWidth(), standard_binary_image.getHeight())) {
                new_edges.add(new Edge(new Vector2d(new_start_point), new Vector2d(new_end_point))); //boundary not be filtered
            }
            else{
                initial_vector = new_end_point.subtract(new_start_point).getNormVector();
                initial_vector.normalize();
                final float step = 1f / (float) (checked_points.length + 1);
                float ratio = step;
                for(int j=0; j<checked_points.length; j++, ratio += step)
                    new_end_point.ratioPoint(new_start_point, ratio, checked_points[j]);

                if(calculateSobelQuality(checked_points, initial_vector, standard_binary_image) >= minimum_edge_quality)
                    new_edges.add(new Edge(new Vector2d(new_start_point), new Vector2d(new_end_point)));

            }
        }

        if(new_edges.size() > 3) return new_edges;
        else return new ArrayList<>();
    }


    /**
     * Tests each edge with 20 samples, and a border edge counts both as a border edge and as a
     * real edge. The contour is accepted when at most two edges lie on the border and more than
     * two are real. For example, four edges with two on the border plus one passing interior edge
     * give 3 real edges and pass, while three border edges always fail.
     */
    public static boolean checkRealityContour(List<Edge> contour, GrayU8 standard_binary_image){
        final int edges_count = contour.size();

        Vector2d initial_vector = new Vector2d();

        Vector2d[] checked_points = new Vector2d[count_checked_points_for_last_contour];
        for(int j=0; j<checked_points.length; j++) checked_points[j] = new Vector2d();

        int boundaries_count = 0, real_edges_count = 0;
        for(int i=0; i < edges_count; i++) {
            Vector2d new_end_point   = contour.get(i).end;
            Vector2d new_start_point = contour.get(i).start;

            if(checkBoundary(new_start_point, new_end_point, standard_binary_image.getWidth(), standard_binary_image.getHeight())) {
                boundaries_count++; //boundary not be filtered
                real_edges_count++;
            }
            else{
                initial_vector = new_end_point.subtract(new_start_point).getNormVector();
                initial_vector.normalize();
                final float step = 1f / (float) (checked_points.length + 1);
                float ratio = step;
                for(int j=0; j<checked_points.length; j++, ratio += step)
                    new_end_point.ratioPoint(new_start_point, ratio, checked_points[j]);
                if(calculateSobelQuality(checked_points, initial_vector, standard_binary_image) >= minimum_edge_quality)
                    real_edges_count++;
            }
        }

        return (boundaries_count <= 2) && (real_edges_count > 2);
    }




    public static boolean checkBoundary(Vector2d p1, Vector2d p2, int width, int height){
        return isPointInBoundary(p1, width, height) && isPointInBoundary(p2, width, height);
    }

    public static boolean isPointInBoundary(Vector2d p, int width, int height){
        // True when the point lies within 2 pixels of x=0, y=0, x=width or y=height; the absolute
        // value makes points just outside the image count too. As a result, checkBoundary can
        // accept a segment whose two ends sit on different borders.
        return (Math.abs(p.x) < 2.) || (Math.abs(p.y) < 2.) || (Math.abs(p.x - width) < 2.) || (Math.abs(p.y - height) < 2.);
    }




    /**
     * For each sample, checks the sample itself and then scans 20 steps back along the vector
     * starting from sample + 10·vector, keeping the pixel with the largest squared gradient and
     * skipping pixels too close to the border. A passing sample is moved to that pixel. Returns
     * the passing fraction, e.g. 7 of 10 gives 0.7. A pass needs a positive maximum, so
     * max_sobel_pixel_point is always set when it is used.
     */
    private static float calculateSobelQuality(Vector2d[] checked_point, Vector2d initial_vector, GrayU8 standard_binary_image) {
        int good_points_count = 0;

        for(int i=0; i<checked_point.length; i++) {
            long max_sobel = 0;
            Vector2d max_sobel_pixel_point = null;

            if(!checkPointPosition((int) checked_point[i].x, (int)checked_point[i].y, standard_binary_image)) {
                max_sobel = getSobelForReduceImage((int) checked_point[i].x, (int) checked_point[i].y, standard_binary_image);
                max_sobel_pixel_point = new Vector2d(checked_point[i]);
            }
            // Coordinates are truncated to int for the lookup, while the stored best point keeps
            // its fractional position.
            Vector2d p = checked_point[i].addReturnVector2d(initial_vector.multiplyScalarRet(countPixels_for_sobel));
            for(int j=0; j<2*countPixels_for_sobel; j++){
                int x = (int) p.x;
                int y = (int) p.y;
                if(!checkPointPosition(x, y, standard_binary_image)) {
                    long sobel = getSobelForReduceImage(x, y, standard_binary_image);
                    if(max_sobel < sobel){
                        if(max_sobel_pixel_point == null) max_sobel_pixel_point = new Vector2d(p.x, p.y);
                        else max_sobel_pixel_point.setV(p.x, p.y);
                        max_sobel          = sobel;
                    }
                }
                p.subtractVoid(initial_vector);
            }


            // For example, a pixel whose only bright neighbour (255) lies directly to the right
            // has grad_x = 2550, squared 6502500, which is about 100 times 255*255 and well above
            // the 0.22 minimum.
            if( ((float) max_sobel / (255 * 255)) < qualityMinimum) continue;
            good_points_count++;
            checked_point[i].setV(max_sobel_pixel_point);
        }

        return (float) good_points_count / (float) checked_point.length;
    }


    private static boolean checkPointPosition(int x, int y, GrayU8 standard_binary_image){
        // Keeps the 3x3 neighbourhood read by getSobelForReduceImage inside the image: only x from
        // 2 to width-3 and y from 2 to height-3 are evaluated.
        return  (x < 2) || (x > standard_binary_image.getWidth() - 3) || (y < 2) || (y > standard_binary_image.getHeight() - 3);
    }


    private static long getSobelForReduceImage(int x, int y, GrayU8 standard_binary_image){
        final int p11 = standard_binary_image.get(x-1, y-1);
        final int p12 = standard_binary_image.get(x, y-1);
        final int p13 = standard_binary_image.get(x+1, y-1);

        final int p21 = standard_binary_image.get(x-1, y);
        final int p23 = standard_binary_image.get(x+1, y);

        final int p31 = standard_binary_image.get(x-1, y+1);
        final int p32 = standard_binary_image.get(x, y+1);
        final int p33 = standard_binary_image.get(x+1, y+1);

        // Scharr-like kernel: vertical and horizontal gradients
        final int grad_y = (p31 + p33 - p11 - p13) * 3 + (p32 - p12) * 10;
        final int grad_x = (p13 + p33 - p11 - p31) * 3 + (p23 - p21) * 10;

        // Returns the squared gradient magnitude. For 0..255 input each gradient is at most 4080
        // in magnitude, so the int sum stays below about 33.3 million and cannot overflow.
        return grad_y * grad_y + grad_x * grad_x;
    }


}
