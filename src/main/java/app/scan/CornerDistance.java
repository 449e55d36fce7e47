/*
 * Finds which side midpoint, or which corner, of a screen rectangle lies closest to a point, and
 * returns its index with the distance. Both methods measure four distances and test them in index
 * order, so a tie goes to the lower index.
 */
package app.scan;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

public class CornerDistance {
    /**
     * Candidates are the midpoints of the sides: index 0 at (w/2, 0), 1 at (w, h/2), 2 at (w/2,
     * h), 3 at (0, h/2). Integer division truncates odd sizes, so a width of 1081 gives x = 540.
     */
    public static EdgeDistance nearestEdge(Vector2d point, int screenWidth, int screenHeight) {
        float distance0 = point.distance(screenWidth / 2, 0);
        float distance2 = point.distance(screenWidth, screenHeight / 2);
        float distance4 = point.distance(screenWidth / 2, screenHeight);
        float distance6 = point.distance(0, screenHeight / 2);

        // Ties go to the earlier test: a point at the centre of a square screen is equally far
        // from all four midpoints and gets index 0.
        if (distance0 <= distance2 && distance0 <= distance4 && distance0 <= distance6) {
            return new EdgeDistance(0, distance0);
        }
        if (distance2 <= distance0 && distance2 <= distance4 && distance2 <= distance6) {
            return new EdgeDistance(1, distance2);
        }
        if (distance4 <= distance0 && distance4 <= distance2 && distance4 <= distance6) {
            return new EdgeDistance(2, distance4);
        }
        return new EdgeDistance(3, distance6);
    }
    /**
     * Candidates are the corners: index 0 at (0, 0), 1 at (w, 0), 2 at (w, h), 3 at (0, h).
     */
    public static EdgeDistance nearestCorner(Vector2d point, int screenWidth, int screenHeight) {
        float distance0 = point.distance(0, 0);
        float distance2 = point.distance(screenWidth, 0);
        float distance4 = point.distance(screenWidth, screenHeight);
        float distance6 = point.distance(0, screenHeight);

        if (distance0 <= distance2 && distance0 <= distance4 && distance0 <= distance6) {
            return new EdgeDistance(0, distance0);
        }
        if (distance2 <= distance0 && distance2 <= distance4 && distance2 <= distance6) {
            return new EdgeDistance(1, distance2);
        }
        if (distance4 <= distance0 && distance4 <= distance2 && distance4 <= distance6) {
            return new EdgeDistance(2, distance4);
        }
        return new EdgeDistance(3, distance6);
    }
    /**
     * index is the 0 to 3 position chosen above; distance is the distance measured to that
     * candidate.
     */
    public static class EdgeDistance{
        public int index;
        public float distance;

        public EdgeDistance(int index, float distance) {
            this.index = index;
            this.distance = distance;
        }
    }
}
