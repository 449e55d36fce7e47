/*
 * Puts the four corners of a quadrilateral into a fixed order. The corners are sorted by angle
 * around a centre, and then each adjacent pair is swapped. orderCorners writes the result into the
 * existing Vector2d objects of the array it is given. updateContour instead assigns new points to
 * the Contour's p1 to p4 and then recomputes the values derived from them.
 */
package app.scan;

import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CornerOrder {
    /**
     * Takes exactly four points: the centre divides the sum by 4, and the reads up to get(3) need
     * four entries.
     */
    public static void orderCorners(final Vector2d[] contour) {

        final Vector2d center = new Vector2d();
        for (int i = 0; i<contour.length; i++) {
            center.add(contour[i]);
        }
        center.multiplyScalar(1.f/4);

        List<Vector2d> contourList = new ArrayList<>();
        // The sorted list holds copies because the setV calls below overwrite the array's own
        // objects while the list is still being read.
        for (Vector2d point : contour) contourList.add(new Vector2d(point));
        // sort by descending angle around the center
        Collections.sort(contourList, new Comparator<Vector2d>() {
            double ang1;
            double ang2;

            @Override
            public int compare(Vector2d p1, Vector2d p2) {

                final Vector2d vect1 = p1.subtract(center).normalizeVector();
                final Vector2d vect2 = p2.subtract(center).normalizeVector();
                // atan2 gives degrees in (-180, 180]; the next two lines shift negatives into [0,
                // 360), so a vector of (0, -1) becomes 270.
                ang1 = (float) (Math.atan2(vect1.y, vect1.x) * 180 / Math.PI);
                ang2 = (float) (Math.atan2(vect2.y, vect2.x) * 180 / Math.PI);
                if (ang1 < 0) ang1 += 360;
                if (ang2 < 0) ang2 += 360;
                // A smaller first angle yields 1, so the sort places larger angles first
                // (descending order).
                return ang1 - ang2 < 0 ? 1 : ang1 == ang2 ? 0 : -1;
            }
        });
        // The order after the sort is 1, 0, 3, 2. With y growing downward, corners at 45, 135, 225
        // and 315 degrees sort to 315, 225, 135, 45 and are written as 225, 315, 45, 135. That
        // gives top-left, top-right, bottom-right, bottom-left.
        contour[0].setV(new Vector2d(contourList.get(1)));
        contour[1].setV(new Vector2d(contourList.get(0)));
        contour[2].setV(new Vector2d(contourList.get(3)));
        contour[3].setV(new Vector2d(contourList.get(2)));
    }

    public static void updateContour(Contour contour, int screenWidth, int screenHeight) {

        // The sort centre is the Contour's stored _center, not the mean of its four points as in
        // orderCorners.
        final Vector2d center = new Vector2d(contour._center);

        Vector2d[] contourArr = new Vector2d[]{
                new Vector2d(contour.p1),
                new Vector2d(contour.p2),
                new Vector2d(contour.p3),
                new Vector2d(contour.p4)
        };

        // sort by descending angle around the center
        Arrays.sort(contourArr, new Comparator<Vector2d>() {
            double ang1;
            double ang2;

            @Override
            public int compare(Vector2d p1, Vector2d p2) {

                final Vector2d vect1 = p1.subtract(center).normalizeVector();
                final Vector2d vect2 = p2.subtract(center).normalizeVector();
                ang1 = (float) (Math.atan2(vect1.y, vect1.x) * 180 / Math.PI);
                ang2 = (float) (Math.atan2(vect2.y, vect2.x) * 180 / Math.PI);
                if (ang1 < 0) ang1 += 360;
                if (ang2 < 0) ang2 += 360;
                return ang1 - ang2 < 0 ? 1 : ang1 == ang2 ? 0 : -1;
            }
        });

        // The same 1, 0, 3, 2 pair swap as in orderCorners.
        contour.p1 = contourArr[1];
        contour.p2 = contourArr[0];
        contour.p3 = contourArr[3];
        contour.p4 = contourArr[2];
        // These run after the points are replaced, so lengths, angles, screen-centre distance and
        // area match the new order.
        contour.calculateLengthsAndAngles();
        contour.calculateDistanceToCenterOfScreen(screenWidth, screenHeight);
        contour.calculateArea();
    }
}
