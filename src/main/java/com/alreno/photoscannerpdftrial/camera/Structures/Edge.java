/*
 * Represents a line segment as start, end, a direction from start to end and its length. The
 * constructors and scale_and_translate normalise dir while length keeps the original size. Methods
 * intersect the segment with a line given by a point and a direction vector, test two edges for
 * near-parallelism, convert it to a georegression parametric line, rescale it, and draw lists of
 * edges in per-index colours.
 */
package com.alreno.photoscannerpdftrial.camera.Structures;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Vector2D_F32;

import java.io.Serializable;
import java.util.List;

public class Edge implements Serializable {
    public Vector2d start, end, dir;
    public float length;

    public Edge(float x1, float y1, float x2, float y2) {
        start = new Vector2d(x1, y1);
        end = new Vector2d(x2, y2);
        dir = end.subtract(start);
        length = dir.normalizeAndRetLength();
    }

    /**
     * The fields are null on entry, so only the new Vector2d branches run.
     */
    public Edge(Vector2d start, Vector2d end) {
        if (this.start == null)
            this.start = new Vector2d(start);
        else
            this.start.setV(start);
        if (this.end == null)
            this.end = new Vector2d(end);
        else
            this.end.setV(end);
        this.dir = this.end.subtract(this.start);
        length = this.dir.normalizeAndRetLength();
    }

    public Edge(Edge edge) {
        this.start = new Vector2d(edge.start);
        end = new Vector2d(edge.end);
        dir = new Vector2d(edge.dir);
        length = edge.length;
    }

    /**
     * The slope is the normalised dir, so the line parameter measures pixels along the edge from
     * start.
     */
    public LineParametric2D_F32 getLine() {
        LineParametric2D_F32 result = new LineParametric2D_F32();
        result.p = new Point2D_F32(this.start.x, this.start.y);
        result.slope = new Vector2D_F32(this.dir.x, this.dir.y);
        return result;
    }

    /**
     * Solves for the point start + t·dir whose offset from p is parallel to normal, using K as the
     * x/y ratio of normal. t is not clamped, so the point can lie beyond the segment.
     */
    public Vector2d get_intersection_and_correct (Vector2d p, Vector2d normal){
        float K = normal.x / normal.y;

        float t = ((start.y - p.y) * K - start.x + p.x) / (dir.x - dir.y*K);
        return start.addReturnVector2d(dir.multiplyScalarRet(t));
    }

    /**
     * Solves start + t·dir = p + u·normal and accepts only 0 ≤ t ≤ length and 0 ≤ u ≤ 1. For
     * example, start (0,0), dir (1,0), length 10, p (4,-1) and normal (1,2) give B = 9, C = 2, t =
     * 4.5 and u = 0.5, so the point is (4.5,0).
     */
    public Vector2d is_cross_by_line(Vector2d p, Vector2d normal) {
        //check parallels
        {
            Vector2d normal_normalized = normal.normalizeVector();
            if (Math.abs(normal_normalized.scalarMultiplie(dir))>0.7071) return null; // |cos(angle)| > 0.7071 means the angle is below 45 degrees
        }

        float K = normal.x / normal.y;
        float B = (start.y - p.y)*normal.x - (start.x - p.x)*normal.y;
        float C = dir.x*normal.y - normal.x*dir.y;

        float t = B/C;
        float u = (start.x + t*dir.x - p.x)/normal.x;

        if (u > 1 || u<0 || t>length||t<0) return null;

        return start.addReturnVector2d(dir.multiplyScalarRet(t));
    }

    /**
     * The dot product of the two stored dirs serves as the cosine of their angle, which holds
     * because both are normalised.
     */
    public static boolean isParallel (Edge e1, Edge e2){
        return Math.abs(e1.dir.scalarMultiplie(e2.dir)) > 0.9397f; //angle = 20 degree
    }

    /**
     * Scaling comes before the offset, so tx and ty are not scaled. For example, start (10,20)
     * with K (2,0.5) and offset (5,5) becomes (25,15). dir and length are recomputed because both
     * change.
     */
    public void scale_and_translate (float K_x, float K_y, float tx, float ty){
        start.multiplyScalar(K_x,K_y);
        end.multiplyScalar(K_x, K_y);
        start.offset(tx,ty);
        end.offset(tx,ty);
        dir = end.subtract(start);
        length = dir.normalizeAndRetLength();
    }

    /**
     * Ids 0 to 5 map to distinct colours; any other id, negatives included, gives white.
     */
    public static int getColorFromId (int id){
        switch (id) {
            case 0:
                return Color.RED;
            case 1:
                return Color.GREEN;
            case 2:
                return Color.BLUE;
            case 3:
                return Color.CYAN;
            case 4:
                return Color.BLACK;
            case 5:
                return Color.YELLOW;

            default:
                return Color.WHITE;
        }
    }

    public static void draw (List<Edge> edges_mass, Canvas canvas){
        draw(edges_mass, canvas, 1.0f, 1.0f);
    }
    public static void draw (List<Edge> edges_mass, Canvas canvas, float x_scale, float y_scale){

        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        p.setStrokeWidth(10);

        int i = 0;
        for (Edge edge : edges_mass) {

            // The check below tests i before incrementing it, so the colours run through ids 0 to
            // 6, with 6 giving white, before wrapping back to 0.
            p.setColor(getColorFromId(i));

            canvas.drawLine(edge.start.x*x_scale,edge.start.y*y_scale, edge.end.x*x_scale,edge.end.y * y_scale, p);
            // cycle through the colors
            if (i++>5) i = 0;
        }

    }
}
