/*
 * Clips an Edge's infinite line to a w by h image: the constructor builds the four border lines,
 * intersects the line with each, drops points outside the image, keeps the first and last
 * survivors as start and end, then sets length from them. The border lines must be filled before
 * the search, since newly created lines carry no border data.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.Structures;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.AlrenoCamera.geometry.LineIntersector;

import georegression.struct.line.LineParametric2D_F32;

public class Edge_On_Image extends Edge
{
    LineParametric2D_F32 leftSide = new LineParametric2D_F32();   // (0,0) with (0,1)
    LineParametric2D_F32 rightSide = new LineParametric2D_F32();  // (w,h) with (0,-1)
    LineParametric2D_F32 upSide = new LineParametric2D_F32();     // (w,0) with (-1,0)
    LineParametric2D_F32 downSide = new LineParametric2D_F32();   // (0,h) with (1,0)

    private static final int nNodes = 50;

    public int w, h;   // for bounds checking


    /**
     * For y = x/2 + 10 on a 100x50 image, left gives (0,10) and down gives (80,50), while right
     * and up fall outside, so length is about 89.4.
     */
    public Edge_On_Image(Edge edge, int w, int h)
    {
        super(edge);
        this.w = w;
        this.h = h;
        initScreenLines();

        searchStartAndEndPoints(getLine(), start, end);

        length = end.distance(start);
    }



    private boolean checkPoint(Vector2d p) // return true if point is inside image
    {
        if(p==null) return false;
        // A 0.1 pixel slack keeps border hits that float rounding pushes just outside the image.
        if(p.x < -.1f) return false;
        if(p.x >  .1f + w) return false;
        if(p.y < -.1f) return false;
        if(p.y >  .1f + h) return false;
        return true;
    }

    private boolean check_border_line(Vector2d p1, Vector2d p2)
    {
        if(is_coincide_with_line(p1, leftSide) && is_coincide_with_line(p2, leftSide))
            return true;

        if(is_coincide_with_line(p1, rightSide) && is_coincide_with_line(p2, rightSide))
            return true;

        if(is_coincide_with_line(p1, upSide) && is_coincide_with_line(p2, upSide))
            return true;

        if(is_coincide_with_line(p1, downSide) && is_coincide_with_line(p2, downSide))
            return true;

        return false;
    }

    private boolean is_coincide_with_line(Vector2d p1, LineParametric2D_F32 line)
    {
        // The unit vector from the line's anchor to p is dotted with the unit slope; a result
        // within 0.0001 of plus or minus 1 means p lies on the line, on either side of the anchor.
        Vector2d r = p1.subtract(line.p.x, line.p.y).normalizeVector();
        float v = r.scalarMultiplie(line.slope.x, line.slope.y);
        v=Math.abs(Math.abs(v)-1.f);
        return (v < .0001);
    }

    /**
     * The four borders run around the image in a loop, each from its anchor with a unit slope,
     * which the dot test in is_coincide_with_line depends on.
     */
    private void initScreenLines() {
        leftSide.p.set(0.f, 0.f);
        leftSide.slope.set(0.f, 1.f);

        rightSide.p.set(w, h);
        rightSide.slope.set(0.f, -1.f);

        upSide.p.set(w, 0.f);
        upSide.slope.set(-1.f, 0.f);

        downSide.p.set(0.f, h);
        downSide.slope.set(1.f, 0.f);
    }

    private void searchStartAndEndPoints(LineParametric2D_F32 line, Vector2d start, Vector2d end)
    {
        Vector2d[] pr = new Vector2d[4];    // points of intersection between edge and screen borders
        pr[0] = LineIntersector.intersect(line, leftSide);
        pr[1] = LineIntersector.intersect(line, rightSide);
        pr[2] = LineIntersector.intersect(line, upSide);
        pr[3] = LineIntersector.intersect(line, downSide);

        // flags for check(check if the point is inside screen coordinates)
        if(!checkPoint(pr[0])) pr[0]=null;
        if(!checkPoint(pr[1])) pr[1]=null;
        if(!checkPoint(pr[2])) pr[2]=null;
        if(!checkPoint(pr[3])) pr[3]=null;

        // assign start and end points of the edge
        boolean is_start = true;
        // Borders are scanned left, right, up, down. At a corner more than two points survive and
        // end takes the last one; with a single survivor, end keeps its earlier value.
        for(int i=0; i < 4; i++)
        {
            if(pr[i]!=null)
            {
                if(is_start)
                {
                    start.setV(pr[i]);
                    is_start =false;
                }
                else
                    end.setV(pr[i]);
            }
        }

        return;
    }


}
