/*
 * Holds a four-vertex quadrilateral for a detected document outline, with its area, its vertex
 * centroid and that centroid's squared distance from the image centre. Constructors and setContour
 * fill the vertices, and calculateArea, calculateDistanceToCenterOfScreen and
 * calculateLengthsAndAngles derive the cached measures from them. Predicates such as checkContour,
 * isGoodContour and isSimilar read those cached fields, so the derived values must be computed
 * after the vertices change. The transform methods move the vertices in place without refreshing
 * the cached area, centre or angles. refinement snaps each edge to image gradients, fits a line to
 * each, and replaces the vertices with the lines' intersections.
 */
package com.alreno.photoscannerpdftrial.camera.Structures;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.start_screen.AppData;

import app.scan.edges.EdgeGeometry;
import app.scan.edges.EdgePointSnapper;
import app.scan.edges.LineFitter;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;

public class Contour {


    public Vector2d p1, p2, p3, p4;//vertexes
    public float l1, l2, l3, l4;//lengthes
    float alpha1, alpha2, alpha3, alpha4;//corner angles
    public float area;//contour area

    /**
     * Threshold that each of the four edge_N_Quality values is compared against in
     * isBadEdgeQuality.
     */
    public float minQuality = 0.5f;

    public int idLine, idParall, idPerp1, idPerp2;
    public boolean isNotGood, containScreenLine;
    public double quality;
    public int meanGray;
    /**
     * The value is squared, so it can be compared without a square root. For example, a 640x480
     * image with centroid (400,300) gives 80² + 60² = 10000.
     */
    public float ro;//squared distance to center of screen

    public float edge_1_Quality, edge_2_Quality, edge_3_Quality, edge_4_Quality;
    int numberOfEdgePoints = 10;
    private static final float angle_tolerance = (float) Math.toRadians(8);//8 degrees
    private static final float angle_tolerance_very_small = (float) Math.toRadians(20);//20 degrees
    private static final float angle_tolerance_for_contour = (float) Math.toRadians(20);//20 degrees
    private static final float ratio_tolerance = 0.1f;

    public Contour() {
    }

    public Vector2d _center;

    /**
     * Builds a contour from four line ids only, with no vertices, and flags it isNotGood so that
     * vertex-based checks reject it.
     */
    public Contour(int idLinger, int idPerp1_, int idPerp2_, int idParall_) {
        idLine = idLinger;
        idPerp1 = idPerp1_;
        idPerp2 = idPerp2_;
        idParall = idParall_;
        isNotGood = true;
    }

    /**
     * Needs at least four points and uses the first four in order. The alpha angles are not
     * computed here and stay at 0 until calculateLengthsAndAngles runs.
     */
    public Contour(List<Point2D_F32> points, int detected_image_width, int detected_image_height) {
        p1 = new Vector2d(points.get(0).x, points.get(0).y);
        p2 = new Vector2d(points.get(1).x, points.get(1).y);
        p3 = new Vector2d(points.get(2).x, points.get(2).y);
        p4 = new Vector2d(points.get(3).x, points.get(3).y);
        calculateArea();
        calculateDistanceToCenterOfScreen(detected_image_width, detected_image_height);

        isNotGood = false;
        containScreenLine = false;
    }

    public Contour(Vector2d[] vec, int detected_image_width, int detected_image_height) {
        isNotGood = false;
        containScreenLine = false;
        p1 = new Vector2d(vec[0]);
        p2 = new Vector2d(vec[1]);
        p3 = new Vector2d(vec[2]);
        p4 = new Vector2d(vec[3]);
        calculateArea();
        calculateDistanceToCenterOfScreen(detected_image_width, detected_image_height);
        calculateLengthsAndAngles();
    }

    /**
     * Copies vertices, lengths, angles, ids, flags, area, ro and centre into fresh Vector2d
     * objects. quality, meanGray and the edge qualities are left at their defaults.
     */
    public Contour(Contour c) {
        p1 = new Vector2d(c.p1);
        p2 = new Vector2d(c.p2);
        p3 = new Vector2d(c.p3);
        p4 = new Vector2d(c.p4);
        l1 = c.l1;
        l2 = c.l2;
        l3 = c.l3;
        l4 = c.l4;
        idLine = c.idLine;
        idParall = c.idParall;
        idPerp1 = c.idPerp1;
        idPerp2 = c.idPerp2;
        alpha1 = c.alpha1;
        alpha2 = c.alpha2;
        alpha3 = c.alpha3;
        alpha4 = c.alpha4;
        isNotGood = c.isNotGood;
        containScreenLine = c.containScreenLine;
        area = c.area;
        ro = c.ro;
        _center = new Vector2d(c._center);
    }

    /**
     * Reuses this contour's existing vertex objects when p1 is already allocated. _center is
     * assigned by reference, so both contours share one centre object. Lengths and angles are not
     * copied.
     */
    public void setContour(Contour c) {
        if (p1 == null) {
            p1 = new Vector2d(c.p1);
            p2 = new Vector2d(c.p2);
            p3 = new Vector2d(c.p3);
            p4 = new Vector2d(c.p4);
        } else {
            p1.setV(c.p1);
            p2.setV(c.p2);
            p3.setV(c.p3);
            p4.setV(c.p4);
        }
        idLine = c.idLine;
        idParall = c.idParall;
        idPerp1 = c.idPerp1;
        idPerp2 = c.idPerp2;
        isNotGood = c.isNotGood;
        containScreenLine = c.containScreenLine;
        area = c.area;
        ro = c.ro;
        _center = c._center;
    }

    /**
     * Only the vertices move. area is unaffected, while _center and ro keep their old values until
     * calculateDistanceToCenterOfScreen runs again.
     */
    public void translate_contour_angles(float x_, float y_) {
        p1.add(x_, y_);
        p2.add(x_, y_);
        p3.add(x_, y_);
        p4.add(x_, y_);
    }

    /**
     * Scales x and y separately. Angles and area can therefore change, and none of the cached
     * fields are refreshed.
     */
    public void scale_contour_angles(float scale_x, float scale_y) {
        p1.multiplyScalar(scale_x, scale_y);
        p2.multiplyScalar(scale_x, scale_y);
        p3.multiplyScalar(scale_x, scale_y);
        p4.multiplyScalar(scale_x, scale_y);
    }

    /**
     * Mirrors vertically inside a span of height h, so y becomes h - y; for example, with h = 480
     * a vertex at y = 100 moves to 380.
     */
    public void inverse_vert_contour_angles(float h) {
        p1.setV(p1.x, h - p1.y);
        p2.setV(p2.x, h - p2.y);
        p3.setV(p3.x, h - p3.y);
        p4.setV(p4.x, h - p4.y);
    }

    public void calculateDistanceToCenterOfScreen(int width, int height) {
        // The centre is the plain mean of the four vertices, not the area centroid.
        _center = new Vector2d((p1.x + p2.x + p3.x + p4.x) / 4.0f, (p1.y + p2.y + p3.y + p4.y) / 4.0f);
        ro = _center.subtract(width / 2f, height / 2f).NormSqr();
    }

    public void calculateArea() {
        // Splits the quadrilateral along the p2–p4 diagonal and sums the two triangle areas. Each
        // triangle is half the absolute 2D cross product of two of its sides. Unit square
        // (0,0),(1,0),(1,1),(0,1): the terms are |1| and |-1|, giving 0.5·(1+1) = 1.
        area = 0.5f * (Math.abs(p2.subtract(p1).vectorMutliply(p4.subtract(p1))) + Math.abs(p2.subtract(p3).vectorMutliply(p4.subtract(p3))));
    }

    public void calculateLengthsAndAngles() {
        // Returns early for an isNotGood contour, so the lengths and angles keep whatever values
        // they had before.
        if (this.isNotGood) return;
        Vector2d p12 = p1.subtract(p2);
        Vector2d p23 = p2.subtract(p3);
        Vector2d p34 = p3.subtract(p4);
        Vector2d p41 = p4.subtract(p1);

        l1 = p12.normalizeAndRetLength();
        l2 = p23.normalizeAndRetLength();
        l3 = p34.normalizeAndRetLength();
        l4 = p41.normalizeAndRetLength();

        // Each alpha is π minus the angle between two consecutive side directions, which is the
        // interior angle at their shared vertex: alpha1 is at p2, alpha2 at p3, alpha3 at p4 and
        // alpha4 at p1. In a rectangle, consecutive sides have dot 0, acos gives π/2, and so each
        // alpha is π/2.
        alpha1 = (float) (Math.PI - Math.acos(p12.scalarMultiplie(p23)));
        alpha2 = (float) (Math.PI - Math.acos(p23.scalarMultiplie(p34)));
        alpha3 = (float) (Math.PI - Math.acos(p34.scalarMultiplie(p41)));
        alpha4 = (float) (Math.PI - Math.acos(p41.scalarMultiplie(p12)));
    }

    public void draw(Canvas canvas, Path path, Paint paint) {
        // Returns silently if any argument is null. The caller's Path is reset and overwritten on
        // every call.
        if (path == null) return;
        if (canvas == null) return;
        if (paint == null) return;
        path.reset();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p4.x, p4.y);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Averages vertices pairwise by index, so both contours must list their corners in the same
     * order; for example (0,0) and (10,4) give (5,2). The cached area and centre are not updated.
     */
    public void merge(Contour contour) {
        p1.setV(0.5f * (p1.x + contour.p1.x), 0.5f * (p1.y + contour.p1.y));
        p2.setV(0.5f * (p2.x + contour.p2.x), 0.5f * (p2.y + contour.p2.y));
        p3.setV(0.5f * (p3.x + contour.p3.x), 0.5f * (p3.y + contour.p3.y));
        p4.setV(0.5f * (p4.x + contour.p4.x), 0.5f * (p4.y + contour.p4.y));
    }

    /**
     * Indexes 0–3 map to p1–p4, and any other index falls back to p1.
     */
    private Vector2d get(int i) {
        switch (i) {
            case 0:
                return p1;
            case 1:
                return p2;
            case 2:
                return p3;
            case 3:
                return p4;
            default:
                return p1;
        }
    }

    public void calculateOfEdgesQuality(Mat mat) {
        final float min_wh = (float) Math.min(mat.rows(), mat.cols());
        // Samples are spaced about one fiftieth of the smaller image side apart. With 480 rows,
        // the step is 9.6 px, so a 96 px edge gives delta 0.1 and eleven samples from t = 0 to 1.
        float step = min_wh / ((float) 50);
        quality = 0;
        for (int i = 0; i < 5; i++) {
            int j = i + 1;
            float delta = 1.0f / ((int) (get(i).distance(get(j)) / step));
            for (float t = 0; t <= 1; t += delta) {
                Vector2d pt = get(i).ratioPoint(get(j), t);
                // OpenCV's Mat.get takes row then column, hence y before x. Only the first channel
                // is summed into quality.
                quality += mat.get((int) pt.y, (int) pt.x)[0];
            }
        }
    }

    public void flipHorizontally(float imageWidth, float imageHeight) {
        float[] m = new float[8];
        // Mirrors each x across the image width, so x becomes imageWidth - x (for example, 640 -
        // 100 = 540), while y is kept.
        m[0] = imageWidth - p1.x;
        m[1] = p1.y;
        m[2] = imageWidth - p2.x;
        m[3] = p2.y;
        m[4] = imageWidth - p3.x;
        m[5] = p3.y;
        m[6] = imageWidth - p4.x;
        m[7] = p4.y;
        p1.setV(m[0], m[1]);
        p2.setV(m[2], m[3]);
        p3.setV(m[4], m[5]);
        p4.setV(m[6], m[7]);
    }

    public void rotateAndOffset(float angle, Vector2d offset) {
        Matrix mat = new Matrix();
        // Android's Matrix takes the angle in degrees and rotates about the origin. The offset is
        // applied after rotation, so 90° maps (1,0) to (0,1) and then adds the offset.
        mat.setRotate(angle, 0, 0);
        mat.postTranslate(offset.x, offset.y);
        float[] m = new float[8];
        m[0] = p1.x;
        m[1] = p1.y;
        m[2] = p2.x;
        m[3] = p2.y;
        m[4] = p3.x;
        m[5] = p3.y;
        m[6] = p4.x;
        m[7] = p4.y;
        mat.mapPoints(m);
        p1.setV(m[0], m[1]);
        p2.setV(m[2], m[3]);
        p3.setV(m[4], m[5]);
        p4.setV(m[6], m[7]);
    }

    private boolean is_this_contour(int id_0, int id_1, int id_2, int id_3) {
        boolean matches = false;
        if ((idLine == id_0 && idLine == id_1) || idLine == id_2 || idLine == id_3) {
            if ((idParall == id_0 && idParall == id_1) || idParall == id_2 || idParall == id_3)
                if ((idPerp1 == id_0 && idPerp1 == id_1) || idPerp1 == id_2 || idPerp1 == id_3)
                    if ((idPerp2 == id_0 && idPerp2 == id_1) || idPerp2 == id_2 || idPerp2 == id_3)
                        matches = true;
        }
        return matches;
    }

    /**
     * Reads the alpha fields, so calculateLengthsAndAngles must have run. An angle is accepted
     * only between 20° and 110°.
     */
    private boolean isExistSmallOrBigAngles() {
        if (Math.abs(alpha1) < angle_tolerance_for_contour || Math.abs(alpha1) > Math.PI / 2 + angle_tolerance_for_contour)
            return true;
        if (Math.abs(alpha2) < angle_tolerance_for_contour || Math.abs(alpha2) > Math.PI / 2 + angle_tolerance_for_contour)
            return true;
        if (Math.abs(alpha3) < angle_tolerance_for_contour || Math.abs(alpha3) > Math.PI / 2 + angle_tolerance_for_contour)
            return true;
        if (Math.abs(alpha4) < angle_tolerance_for_contour || Math.abs(alpha4) > Math.PI / 2 + angle_tolerance_for_contour)
            return true;
        return false;
    }

    public boolean isExistFarPoint(int width, int height) {
        if (farAnalyze(p1, width, height)) return true;
        if (farAnalyze(p2, width, height)) return true;
        if (farAnalyze(p3, width, height)) return true;
        if (farAnalyze(p4, width, height)) return true;
        return false;
    }

    /**
     * Coordinates exactly on 0 or on width/height count as inside.
     */
    private boolean farAnalyze(Vector2d p, int width, int height) {
        if (p.x < 0 || p.x > (width)) return true;
        return p.y < 0 || p.y > (height);
    }

    public boolean isExistZachlesty() {
        // Each z is the cross product of two consecutive edges, which gives the turn direction at
        // one vertex. A simple convex quadrilateral turns the same way at every vertex.
        float z1 = p3.subtract(p2).cross(p2.subtract(p1));
        float z2 = p4.subtract(p3).cross(p3.subtract(p2));
        float z3 = p1.subtract(p4).cross(p4.subtract(p3));
        float z4 = p2.subtract(p1).cross(p1.subtract(p4));

        // Mixed signs mean a self-crossing or non-convex outline. A z1 of exactly 0 takes the else
        // branch, which rejects any positive turn.
        if (z1 > 0) {
            if (z2 < 0 || z3 < 0 || z4 < 0)
                return true;
        } else {
            if (z2 > 0 || z3 > 0 || z4 > 0)
                return true;
        }
        return false;
    }

    private boolean is_out_of_range(Vector2d p, int width, int height) {
        if (p.x < 0 || p.y < 0) return true;
        return p.x > (width) || p.y > (height);
    }

    /**
     * Accepts a quadrilateral only when all of these hold: every vertex lies inside the image, and
     * each side is at least 25% of the smaller image dimension. Any two sides must differ by at
     * most a factor of 3, and every interior angle must be at least 30°. The area must also exceed
     * the square of that 25% length. It overwrites area as a side effect.
     */
    public boolean checkContour(int detected_image_width, int detected_image_height) {

        Vector2d[] vertexes = new Vector2d[4];
        vertexes[0] = p1;
        vertexes[1] = p2;
        vertexes[2] = p3;
        vertexes[3] = p4;
        Vector2d[] sides = {vertexes[0].subtract(vertexes[1]), vertexes[1].subtract(vertexes[2]), vertexes[2].subtract(vertexes[3]), vertexes[3].subtract(vertexes[0])};

        for (int j = 0; j < 4; j++) {
            if (vertexes[j] == null) return false;
        }
        for (int j = 0; j < 4; j++) {
            if (is_out_of_range(vertexes[j], detected_image_width, detected_image_height))
                return false;
        }

        Vector2d[] sides_normalized = new Vector2d[4];
        for (int j = 0; j < 4; j++)
            sides_normalized[j] = sides[j].normalizeVector();

        float[] side_lengths = {sides[0].length(), sides[1].length(), sides[2].length(), sides[3].length()};
        // With a 640x480 image, this is 120 px, so the area must exceed 14400.
        float min_precent_25 = 0.25f * Math.min(detected_image_width, detected_image_height);
        for (int j = 0; j < 4; j++)
            if (side_lengths[j] < min_precent_25)
                return false;
        // Checks every pair of sides once; for example, sides of 130 and 400 give a ratio of 3.08
        // and are rejected.
        for (int j = 0; j < 4; j++)
            for (int i = j + 1; i < 4; i++)
                if (side_lengths[j] / side_lengths[i] > 3f || side_lengths[j] / side_lengths[i] < 1 / 3f)
                    return false;


        float[] angles = {(float) (Math.PI - Math.acos(sides_normalized[0].scalarMultiplie(sides_normalized[1]))),
                (float) (Math.PI - Math.acos(sides_normalized[1].scalarMultiplie(sides_normalized[2]))),
                (float) (Math.PI - Math.acos(sides_normalized[2].scalarMultiplie(sides_normalized[3]))),
                (float) (Math.PI - Math.acos(sides_normalized[3].scalarMultiplie(sides_normalized[0])))};

        if (angles[0] < (Math.PI / 6f) || angles[1] < (Math.PI / 6f) || angles[2] < (Math.PI / 6f) || angles[3] < (Math.PI / 6f))
            return false;

        area = 0.5f * (Math.abs(vertexes[1].subtract(vertexes[0]).vectorMutliply(vertexes[3].subtract(vertexes[0]))) + Math.abs(vertexes[1].subtract(vertexes[2]).vectorMutliply(vertexes[3].subtract(vertexes[2]))));
        return area > min_precent_25 * min_precent_25;
    }

    private float pow2(float x) {
        return x * x;
    }

    /**
     * Requires the area ratio to be within 5% and each matching corner angle to be within 20°.
     * Both contours need their angles computed, and c.area should be non-zero.
     */
    public boolean isVerySimilar(Contour c) {

        if (Math.abs(1.0f - (area / c.area)) > 0.05) {
            return false;
        }
        if (Math.abs(alpha1 - c.alpha1) > angle_tolerance_for_contour) return false;
        if (Math.abs(alpha2 - c.alpha2) > angle_tolerance_for_contour) return false;
        if (Math.abs(alpha3 - c.alpha3) > angle_tolerance_for_contour) return false;
        if (Math.abs(alpha4 - c.alpha4) > angle_tolerance_for_contour) return false;

        return true;
    }

    public boolean isSimilar(Contour c, int width, int height) {
        if (c == null) return false;
        if (c.isNotGood) return false;
        // The 5% tolerance is taken from this contour's area, so the test is not symmetric between
        // the two contours.
        if (Math.abs(area - c.area) > 0.05f * area) return false;
        // Both contours need _center set. With a 640x480 image, the centres must be within
        // 0.065·480 = 31.2 px of each other.
        if (_center.distance(c._center) > 0.065f * Math.min(height, width))
            return false;

        return true;
    }

    public boolean centerIsNearlyToViewCenter(Contour c) {
        // Comparing squared distances gives the same order as comparing plain distances. Both ro
        // values must already be computed.
        return ro < c.ro;
    }

    public boolean isBadEdgeQuality() {
        return edge_1_Quality < minQuality || edge_2_Quality < minQuality || edge_3_Quality < minQuality || edge_4_Quality < minQuality;
    }

    public boolean isVerySmall(int width, int height) {
        float sqr_dist12 = p1.sqrDistance(p2);
        float sqr_dist23 = p2.sqrDistance(p3);
        float sqr_dist34 = p3.sqrDistance(p4);
        float sqr_dist41 = p4.sqrDistance(p1);
        // The limit is the square of 20% of the smaller dimension; for 480 that is 96² = 9216.
        // Comparing against squared side lengths avoids square roots.
        float limit = (float) Math.pow(Math.min(width, height) * 0.2, 2);
        if (sqr_dist12 < limit) return true;
        if (sqr_dist23 < limit) return true;
        if (sqr_dist34 < limit) return true;
        if (sqr_dist41 < limit) return true;
        // Recomputes and stores area before the final test. The area bound of 4·limit equals the
        // square of 40% of the smaller side.
        this.calculateArea();
        return area < 4.0 * limit;
    }


    public boolean isGoodContour(int width, int height) {

        // The checks run in order and stop at the first failure. The angle test relies on alphas
        // already computed by calculateLengthsAndAngles, which the Vector2d-array constructor
        // does.
        if (isNotGood) return false;

        if (isExistFarPoint(width, height)) return false;

        if (isExistZachlesty()) return false;

        if (isVerySmall(width, height)) return false;

        if (isExistSmallOrBigAngles()) return false;

        return true;
    }


    /**
     * Returns the contour's own vertex objects, so changing them moves the contour.
     */
    public Vector2d[] to_Vector_array() {
        Vector2d[] points_c = new Vector2d[4];
        points_c[0] = p1;
        points_c[1] = p2;
        points_c[2] = p3;
        points_c[3] = p4;
        return points_c;
    }

    /**
     * Returns fresh Vector2d objects, so callers can change them without touching this contour's
     * vertex objects.
     */
    public Vector2d[] getPointers() {
        Vector2d[] points_c = new Vector2d[4];
        points_c[0] = new Vector2d(p1);
        points_c[1] = new Vector2d(p2);
        points_c[2] = new Vector2d(p3);
        points_c[3] = new Vector2d(p4);
        return points_c;
    }

    public void refinement(int image_width, int image_height, GrayU8 image) {

        // Lengths are needed to size the sample count per edge.
        this.calculateLengthsAndAngles();

        float[] lengthes = {l1, l2, l3, l4};
        Vector2d[] points = new Vector2d[5];
        points[0] = p1;
        points[1] = p2;
        points[2] = p3;
        points[3] = p4;
        // Repeating p1 at index 4 lets edge 3 run from p4 back to p1 with the same points[i] to
        // points[i+1] pattern as the other edges.
        points[4] = p1;
        LineParametric2D_F32[] lines = new LineParametric2D_F32[4];
        for (int i = 0; i < 4; i++) lines[i] = new LineParametric2D_F32();

        // Gives about 50 samples along an edge as long as the larger image side. For 1280x720, a
        // 640 px edge gets 25 + 1 = 26 points with delta_r 1/25.
        float min_ratio_to_treat = 50F / ((float) Math.max(image_width, image_height)); // sample points per pixel of edge length

        // Converts contour coordinates into the GrayU8 image's pixel grid, which may have a
        // different resolution.
        final float ratio_float_x = ((float) image.getWidth()) / ((float) image_width),
                ratio_float_y = ((float) image.getHeight()) / ((float) image_height);

        long total_sobel_sortings_time = 0;
        long total_regression_time = 0;

        int bad_lines_count = 0;

        for (int id_edge = 0; id_edge < 4; id_edge++) {
            int numberOfPoints = (int) (min_ratio_to_treat * lengthes[id_edge]) + 1;
            boolean[] detect_bool_list = new boolean[numberOfPoints];
            Vector2d[] array_of_points = new Vector2d[numberOfPoints];
            float delta_r = 1F / ((float) (numberOfPoints - 1)), r_current = 0;

            for (int i = 0; i < numberOfPoints; i++) {
                array_of_points[i] = points[id_edge].ratioPoint(points[id_edge + 1], r_current);
                array_of_points[i].multiplyScalar(ratio_float_x, ratio_float_y);
                detect_bool_list[i] = false;
                r_current += delta_r;
            }
            // Edge points are searched along this unit normal, across the edge.
            Vector2d normal = points[id_edge + 1].subtract(points[id_edge]).getNormVector().normalizeVector();

            // This is a static field, so setting it affects every other user of EdgePointSnapper.
            EdgePointSnapper.searchDivisor = 40;
            long start_sobel_sort = System.currentTimeMillis();
            EdgePointSnapper.snapPointsToGradient(array_of_points, detect_bool_list, null, normal, image, false);
            total_sobel_sortings_time += System.currentTimeMillis() - start_sobel_sort;

            // The snapper marks each point it placed on a gradient. Fewer than four marked points
            // are treated as too few to fit a line, so the edge is rejected.
            if (countTrue(detect_bool_list) < 4) {
                AppData.logError(AppData.logTag, "bad line (postfilter), id = " + id_edge);
                lines[id_edge] = null;
                bad_lines_count += 1;
                continue;
            }
            long startTimeApproxLine = System.currentTimeMillis();
            LineFitter.fitLine(Arrays.asList(array_of_points), detect_bool_list,
                    points[id_edge], points[id_edge + 1],
                    lines[id_edge], EdgePointSnapper.searchRadius, true);
            total_regression_time += System.currentTimeMillis() - startTimeApproxLine;
            // The fitter can clear flags, so the count is checked again after fitting.
            if (countTrue(detect_bool_list) < 4) {
                AppData.logError(AppData.logTag, "bad line (approx), id = " + id_edge);
                bad_lines_count += 1;
                lines[id_edge] = null;
            }
        }
        AppData.logError(AppData.timeTestTag, "sobel nodes time = " + total_sobel_sortings_time);
        AppData.logError(AppData.timeTestTag, "regression time = " + total_regression_time);
        AppData.logError(AppData.logTag, "good_lines_count = " + bad_lines_count);

        // A single rejected edge marks the whole contour isNotGood and leaves the vertices
        // unchanged.
        if (bad_lines_count > 0)
            isNotGood = true;
        else {
            p1.setV(EdgeGeometry.intersectLines(lines[0], lines[3]));
            p2.setV(EdgeGeometry.intersectLines(lines[0], lines[1]));
            p3.setV(EdgeGeometry.intersectLines(lines[1], lines[2]));
            p4.setV(EdgeGeometry.intersectLines(lines[2], lines[3]));
            // Intersections are in GrayU8 coordinates, so the inverse ratios bring the vertices
            // back to contour coordinates.
            scale_contour_angles(1f / ratio_float_x, 1f / ratio_float_y);
        }
    }

    private static int countTrue(boolean[] flags) {
        int count = 0;
        for (boolean flag : flags) if (flag) count++;
        return count;
    }
}
