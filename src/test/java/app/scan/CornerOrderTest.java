/*
 * Tests two geometry helpers used in scanning. CornerOrder.orderCorners reorders four corner
 * points in place into top-left, top-right, bottom-right, bottom-left. LineFitter.fitLine refines
 * a line through sample points and clears the inlier flag of points it drops. The second test also
 * checks that a dropped point keeps its coordinates.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.scan.edges.LineFitter;
import georegression.struct.line.LineParametric2D_F32;

public class CornerOrderTest {
    @Test
    public void cornersComeOutTopLeftTopRightBottomRightBottomLeft() {
        Vector2d[] tilted = {new Vector2d(380, 500), new Vector2d(60, 470), new Vector2d(110, 90), new Vector2d(330, 130)};
        CornerOrder.orderCorners(tilted);
        assertCorners(tilted, 110, 90, 330, 130, 380, 500, 60, 470);

        // a page turned almost 45 degrees: each corner is taken by its angle around the centre
        Vector2d[] diamond = {new Vector2d(200, 10), new Vector2d(390, 200), new Vector2d(10, 190), new Vector2d(210, 390)};
        CornerOrder.orderCorners(diamond);
        // The leftmost point (10,190) is expected first, then the top (200,10), the right
        // (390,200) and the bottom (210,390).
        assertCorners(diamond, 10, 190, 200, 10, 390, 200, 210, 390);
    }

    @Test
    public void lineFitGivesBackThePointsItDropsUnmoved() {
        // six samples along y = 10, one of them 30 px off the edge: the refinement drops it
        List<Vector2d> points = new ArrayList<>();
        for (int x = 0; x <= 100; x += 20) points.add(new Vector2d(x, x == 60 ? 40 : 10));
        boolean[] inliers = {true, true, true, true, true, true};
        LineFitter.fitLine(points, inliers, new Vector2d(0, 10), new Vector2d(100, 10), new LineParametric2D_F32(), 5, true);
        assertFalse(inliers[3]);
        // Index 3 is the x = 60 sample, and its y of 40 must come back as it was.
        assertEquals(60, points.get(3).x, 1e-3f);
        assertEquals(40, points.get(3).y, 1e-3f);
    }

    private static void assertCorners(Vector2d[] c, float... xy) {
        for (int i = 0; i < 4; i++) {
            assertEquals(xy[2 * i], c[i].x, 0f);
            assertEquals(xy[2 * i + 1], c[i].y, 0f);
        }
    }
}
