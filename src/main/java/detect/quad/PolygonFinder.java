package detect.quad;

import boofcv.alg.filter.binary.Contour;
import boofcv.alg.shapes.ShapeFittingOps;
import boofcv.factory.shape.ConfigPolygonDetector;
import boofcv.struct.PointIndex_I32;
import boofcv.struct.image.ImageGray;

import georegression.struct.point.Point2D_I32;
import georegression.struct.shapes.Polygon2D_F64;

import org.ddogleg.struct.FastQueue;

import java.util.List;

/**
 * Fits polygons to contours the caller has already traced, with the rules of BoofCV's
 * BinaryPolygonDetector (which traces its own): number of sides, convexity, border contact, minimum
 * contour length, and shapes darker inside than outside along their sides in the gray image.
 */
public class PolygonFinder<T extends ImageGray> {

    private final ConfigPolygonDetector config;
    private final FastQueue<Polygon2D_F64> polygons = new FastQueue<>(Polygon2D_F64.class, true);

    private PolygonFinder(ConfigPolygonDetector config) {
        this.config = config;
    }

    public static <T extends ImageGray> PolygonFinder<T> create(ConfigPolygonDetector config, Class<T> imageType) {
        return new PolygonFinder<>(config);
    }

    public void process(T gray, List<Contour> contours) {
        polygons.reset();
        final int minContour = (int) (config.minContourImageWidthFraction * gray.width);
        for (Contour contour : contours) {
            List<Point2D_I32> points = contour.external;
            if (points.size() < minContour) continue;
            if (!config.canTouchBorder && touchesBorder(points, gray.width, gray.height)) continue;

            List<PointIndex_I32> fit = ShapeFittingOps.fitPolygon(points, true,
                    config.contour2Poly_splitFraction, config.contour2Poly_minimumSideFraction, config.contour2Poly_iterations);
            if (fit.size() < config.minimumSides || fit.size() > config.maximumSides) continue;

            Polygon2D_F64 polygon = new Polygon2D_F64(fit.size());
            for (int i = 0; i < fit.size(); i++) polygon.set(i, fit.get(i).x, fit.get(i).y);
            if (config.convex && !polygon.isConvex()) continue;
            // Image y points down, so a polygon that is CCW in the math sense is clockwise on screen.
            if (config.clockwise != polygon.isCCW()) polygon.flip();
            if (edgeContrast(gray, polygon) < config.minimumEdgeIntensity) continue;

            polygons.grow().set(polygon);
        }
    }

    public FastQueue<Polygon2D_F64> getPolygons() {
        return polygons;
    }

    private static boolean touchesBorder(List<Point2D_I32> points, int width, int height) {
        for (Point2D_I32 p : points)
            if (p.x <= 0 || p.y <= 0 || p.x >= width - 1 || p.y >= height - 1) return true;
        return false;
    }

    /**
     * Mean of (outside - inside) gray values sampled 2 pixels either side of every side; samples
     * falling off the image are skipped.
     */
    private static double edgeContrast(ImageGray gray, Polygon2D_F64 polygon) {
        double cx = 0, cy = 0;
        for (int i = 0; i < polygon.size(); i++) { cx += polygon.get(i).x; cy += polygon.get(i).y; }
        cx /= polygon.size(); cy /= polygon.size();

        double sum = 0;
        int count = 0;
        for (int i = 0; i < polygon.size(); i++) {
            double x0 = polygon.get(i).x, y0 = polygon.get(i).y;
            double x1 = polygon.get((i + 1) % polygon.size()).x, y1 = polygon.get((i + 1) % polygon.size()).y;
            double len = Math.hypot(x1 - x0, y1 - y0);
            if (len < 1) continue;
            double nx = -(y1 - y0) / len, ny = (x1 - x0) / len;
            // point the normal away from the centre
            if (((x0 + x1) / 2 - cx) * nx + ((y0 + y1) / 2 - cy) * ny < 0) { nx = -nx; ny = -ny; }
            int samples = Math.max(2, (int) (len / 2));
            for (int s = 1; s < samples; s++) {
                double t = s / (double) samples;
                double px = x0 + (x1 - x0) * t, py = y0 + (y1 - y0) * t;
                int ox = (int) Math.round(px + 2 * nx), oy = (int) Math.round(py + 2 * ny);
                int ix = (int) Math.round(px - 2 * nx), iy = (int) Math.round(py - 2 * ny);
                if (!gray.isInBounds(ox, oy) || !gray.isInBounds(ix, iy)) continue;
                sum += value(gray, ox, oy) - value(gray, ix, iy);
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private static double value(ImageGray gray, int x, int y) {
        return boofcv.core.image.GeneralizedImageOps.get(gray, x, y);
    }
}
