/*
 * Geometry helpers for edge directions. They classify the angle between two unit directions from
 * the absolute value of their dot product. They also intersect two lines, each given as a point
 * and a direction, for both the app's Edge and Vector2d types and georegression's
 * LineParametric2D_F32.
 */
package app.scan.edges;

import com.alreno.photoscannerpdftrial.camera.Structures.Edge;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import georegression.struct.GeoTuple2D_F32;
import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Vector2D_F32;

public class EdgeGeometry {

    /**
     * This is the z part of the 2D cross product; it is zero for parallel directions, and dividing
     * by it then gives infinite or NaN coordinates.
     */
    private static float crossProduct(Vector2d u, Vector2d v) {
        return u.x*v.y - u.y*v.x;
    }

    private static float crossProduct(Vector2D_F32 u, Vector2D_F32 v) {
        return u.x*v.y - u.y*v.x;
    }

    /**
     * Values between the two thresholds count as Other; for example, a 45 degree angle gives |cos|
     * = 0.707, which is Other.
     */
    public static EdgeAngleType classifyAngle(float absDotProduct) {
        // 平行: 35deg 未満（cos(35deg)=0.819152）、垂直: 55deg 超（cos(55deg)=0.573576）
        if (absDotProduct > 0.819152f) {
            return EdgeAngleType.Parallel;
        }
        if (absDotProduct < 0.57357645f) {
            return EdgeAngleType.Perpendicular;
        }
        return EdgeAngleType.Other;
    }

    /**
     * 2つの Edge（始点＋方向ベクトル）の交点を求める。
     */
    public static Vector2d intersectEdges(Edge a, Edge b) {
        Vector2d intersection_point = new Vector2d();

        final Vector2d da = a.dir;
        final Vector2d db = b.dir;
        final Vector2d pa = a.start;
        final Vector2d pb = b.start;

        float d = crossProduct(da, db);

        // Solves pa + s·da = pb + t·db in closed form. For example, pa = (0,0), da = (1,0), pb =
        // (2,5) and db = (0,1) give d = 1, xi = 2 and yi = 0, so the lines meet at (2,0).
        float xi =  ((pa.y * da.x - pb.y * da.x - pa.x * da.y) * db.x + pb.x * da.x * db.y) / d;
        float yi =  (pb.y * da.y * db.x - db.y * (pa.y * da.x + pb.x * da.y - pa.x * da.y)) / -d;

        intersection_point.setV(xi, yi);

        return intersection_point;
    }

    public static Vector2d intersectLines(LineParametric2D_F32 la, LineParametric2D_F32 lb) {
        Vector2d intersection_point = new Vector2d();

        final Vector2D_F32 da = la.slope;
        final Vector2D_F32 db = lb.slope;
        final GeoTuple2D_F32 pa = la.p;
        final GeoTuple2D_F32 pb = lb.p;

        float d = crossProduct(da, db);

        // Uses the same closed form as intersectEdges, with the line's p as the point and its
        // slope as the direction.
        float x_sec = ((pa.y * da.x - pb.y * da.x - pa.x * da.y) * db.x + pb.x * da.x * db.y) / d;
        float y_sec = (pb.y * da.y * db.x - db.y * (pa.y * da.x + pb.x * da.y - pa.x * da.y)) / -d;

        intersection_point.setV(x_sec, y_sec);

        return intersection_point;
    }
}
