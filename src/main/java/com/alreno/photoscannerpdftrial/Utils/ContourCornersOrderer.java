/*
 * Puts the four corners of a quadrilateral into a fixed order by sorting them on their angle
 * around a centre. Both methods take each corner's atan2 angle from the centre in degrees, mapped
 * to [0,360), and sort by descending angle. They then swap neighbouring pairs, so in y-down image
 * coordinates the order becomes top-left, top-right, bottom-right, bottom-left.
 * setClockwiseLeftUpStartOrientation uses the corners' mean as centre, while
 * setClockwiseOrientation uses the contour's stored centre and then calls the contour's
 * calculation methods.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Contour;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContourCornersOrderer {

    public static void setClockwiseLeftUpStartOrientation(Vector2d[] points)
    {
        Vector2d quadrangle_center = new Vector2d();
        for (int i = 0; i < points.length; i++)
            quadrangle_center.add(points[i]);
        // The 0.25 factor gives the mean only for four points, so the array must hold exactly four
        // corners.
        quadrangle_center.multiplyScalar(0.25f);

        // Sorting copies leaves the original objects untouched until the setV calls write the new
        // order into them.
        Vector2d[] copies = new Vector2d[points.length];
        for (int i = 0; i < points.length; i++)
            copies[i] = new Vector2d(points[i]);
        List<Vector2d> list = Arrays.asList(copies);
        Collections.sort(list, new Comparator<Vector2d>() {
            double angle_left, angle_right;
            @Override
            public int compare(Vector2d lhs, Vector2d rhs) {
                Vector2d delta_left = lhs.subtract(quadrangle_center).normalizeVector();
                Vector2d delta_right = rhs.subtract(quadrangle_center).normalizeVector();
                angle_left = (float) (Math.atan2(delta_left.y, delta_left.x) * 180d / Math.PI);
                angle_right = (float)(Math.atan2(delta_right.y, delta_right.x) * 180d / Math.PI);
                if (angle_left < 0)
                    angle_left += 360d;
                if (angle_right < 0)
                    angle_right += 360d;

                double diff = angle_left - angle_right;
                // The larger angle sorts first.
                return diff < 0 ? +1 : diff == 0 ? 0 : -1;
            }
        });

        // Example with centre (0,0) and corners (1,1),(-1,1),(-1,-1),(1,-1): the angles
        // 45,135,225,315 sort to 315,225,135,45. The swaps then give (-1,-1),(1,-1),(1,1),(-1,1).
        points[0].setV(new Vector2d(list.get(1)));
        points[1].setV(new Vector2d(list.get(0)));
        points[2].setV(new Vector2d(list.get(3)));
        points[3].setV(new Vector2d(list.get(2)));
    }

    public static void setClockwiseOrientation(Contour m_contour, final int width, final int height){
        final Vector2d image_center = new Vector2d(m_contour._center);
        Vector2d[] points = {
                new Vector2d(m_contour.p1),
                new Vector2d(m_contour.p2),
                new Vector2d(m_contour.p3),
                new Vector2d(m_contour.p4)
        };
        // Arrays.asList is backed by the array, so sorting the list reorders points itself.
        List<Vector2d> list = Arrays.asList(points);
        Collections.sort(list, new Comparator<Vector2d>() {
            double angle_left, angle_right;
            @Override
            public int compare(Vector2d lhs, Vector2d rhs) {
                Vector2d delta_left = lhs.subtract(image_center).normalizeVector();
                Vector2d delta_right = rhs.subtract(image_center).normalizeVector();
                angle_left = (float) (Math.atan2(delta_left.y, delta_left.x) * 180d / Math.PI);
                angle_right = (float)(Math.atan2(delta_right.y, delta_right.x) * 180d / Math.PI);
                if (angle_left < 0)
                    angle_left += 360d;
                if (angle_right < 0)
                    angle_right += 360d;

                double diff = angle_left - angle_right;
                return diff < 0 ? +1 : diff == 0 ? 0 : -1;
            }
        });

        m_contour.p1 = points[1];
        m_contour.p2 = points[0];
        m_contour.p3 = points[3];
        m_contour.p4 = points[2];

        // These run after p1 to p4 are reassigned, so they use the new corner order. width and
        // height are used only by the distance step.
        m_contour.calculateLengthsAndAngles();

        m_contour.calculateDistanceToCenterOfScreen(width, height);

        m_contour.calculateArea();
    }
}
