/*
 * Builds an edge from a prototype Edge for an image of w by h pixels. The constructor sets the
 * four image borders as parametric lines, intersects the edge's line with them, and stores the
 * resulting start, end and length in the inherited fields. Border lines are per-instance fields,
 * so edges made for differently sized images keep separate frames.
 */
package com.alreno.photoscannerpdftrial.camera.Structures;

import app.scan.edges.EdgeGeometry;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import georegression.struct.line.LineParametric2D_F32;

public class Edge_On_Image extends Edge {
    private static final int nNodes=50;

    public int w, h;

    LineParametric2D_F32 leftSide  =new  LineParametric2D_F32();
    LineParametric2D_F32 rightSide  =new  LineParametric2D_F32();
    LineParametric2D_F32 upSide  =new  LineParametric2D_F32();
    LineParametric2D_F32 downSide  =new  LineParametric2D_F32();
    /**
     * w and h must be set before initScreenLines places the right and bottom borders at them, and
     * the borders must exist before clipping.
     */
    public Edge_On_Image(Edge proto_edge, int w, int h){
        super(proto_edge);
        this.w = w;
        this.h = h;
        initScreenLines();
        searchStartAndEndPoints(getLine(), start, end);
        length = end.distance(start);
    }

    private boolean checkPoint(Vector2d p){
        // A null crossing counts as outside the image; the 0.1-pixel tolerance keeps crossings
        // that fall exactly on a border.
        if (p==null) return false;
        if (p.x < -0.1f) return false;
        if (p.x > w +0.1f) return false;
        if (p.y < -0.1f) return false;
        if (p.y > h +0.1f) return false;
        return true;
    }

    private boolean check_border_line(Vector2d p0, Vector2d p1){
        if (is_coincide_with_line(p0, leftSide) && is_coincide_with_line(p1, leftSide)) return true;
        if (is_coincide_with_line(p0, rightSide) && is_coincide_with_line(p1, rightSide)) return true;
        if (is_coincide_with_line(p0, upSide) && is_coincide_with_line(p1, upSide)) return true;
        if (is_coincide_with_line(p0, downSide) && is_coincide_with_line(p1, downSide)) return true;
        return false;
    }

    private void initScreenLines(){
        // Borders run from (0,0) downward on the left, from (w,h) upward on the right, from (w,0)
        // leftward along the top and from (0,h) rightward along the bottom.
        leftSide.p.set(0f,0f); leftSide.slope.set(0f,1f);
        rightSide.p.set(w, h); rightSide.slope.set(0f,-1f);
        upSide.p.set(w,0f); upSide.slope.set(-1f,0f);
        downSide.p.set(0f, h); downSide.slope.set(1f,0f);
    }

    private boolean is_coincide_with_line(Vector2d p, LineParametric2D_F32 line_model){
        // The unit direction from the anchor to p must have a dot product with the slope whose
        // magnitude is within 1e-4 of 1, meaning the two are parallel.
        Vector2d v=p.subtract(line_model.p.x, line_model.p.y).normalizeVector();
        return Math.abs(Math.abs(v.scalarMultiply(line_model.slope.x, line_model.slope.y))-1)<1e-4;
    }

    /**
     * p0 gets the first in-image crossing in the order left, right, top, bottom, and p1 gets the
     * last one. There is no minimum distance between them, so a line through a corner can give p1
     * equal to p0. With fewer than two crossings, the vectors not reached keep their previous
     * values.
     */
    private void searchStartAndEndPoints(LineParametric2D_F32 _line, Vector2d p0, Vector2d p1){
        Vector2d[] pts = new Vector2d[4];
        pts[0]=EdgeGeometry.intersectLines(_line, leftSide);
        pts[1]=EdgeGeometry.intersectLines(_line, rightSide);
        pts[2]=EdgeGeometry.intersectLines(_line, upSide);
        pts[3]=EdgeGeometry.intersectLines(_line, downSide);
        if (!checkPoint(pts[0])) pts[0]=null;
        if (!checkPoint(pts[1])) pts[1]=null;
        if (!checkPoint(pts[2])) pts[2]=null;
        if (!checkPoint(pts[3])) pts[3]=null;

        boolean first=true;
        for (int pi=0; pi<4; pi++) {
            if (pts[pi] == null) continue;
            if (first) {
                p0.setV(pts[pi]);
                first = false;
            } else {
                p1.setV(pts[pi]);
            }
        }
    }
}
