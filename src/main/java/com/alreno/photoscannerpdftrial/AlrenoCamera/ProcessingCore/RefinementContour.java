/*
 * Samples evenly spaced points along each side of a quadrilateral contour, computes each side's
 * unit normal pointing away from the contour's center, and builds a parametric line along each
 * side. Sides that BoofCV_edges_filter.checkBoundary reports as touching the image boundary score
 * 1.0, and other sides go to refinementPointsForLine with their points, flag array and normal. The
 * normals, point lists and flag arrays are public static fields, overwritten on every call and
 * shared by every instance, so callers read them after refinimentContour returns. When a bitmap is
 * given, the contour and the sampled points are drawn onto it.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.camera.Structures.Contour;
import app.scan.edges.EdgeGeometry;

import georegression.struct.line.LineParametric2D_F32;

import java.util.ArrayList;
import java.util.List;

public class RefinementContour {

    public static Vector2d n1 = new Vector2d(), n2 = new Vector2d(), n3 = new Vector2d(), n4 = new Vector2d();
    public static List<Vector2d> pl1 = new ArrayList<Vector2d>(), pl2 = new ArrayList<Vector2d>(), pl3 = new ArrayList<Vector2d>(), pl4 = new ArrayList<Vector2d>();
    /**
     * Reallocated on each call, sized to the matching point list; Java fills them with false.
     */
    public static boolean[] isGoods1, isGoods2, isGoods3, isGoods4;
    private boolean isFastMode;


    static final float qualityMinimum = 0.2f;
    private final float minSobelQuality = 0.5f;
    private int normTolerDist = 5;

    /**
     * One line per side, passing through the side's first corner; changeContourPos intersects
     * neighbouring lines to rebuild corners.
     */
    private LineParametric2D_F32 l1Ap = new LineParametric2D_F32(), l2Ap = new LineParametric2D_F32(), l3Ap = new LineParametric2D_F32(), l4Ap = new LineParametric2D_F32();


    int nP1, nP2, nP3, nP4;
    /**
     * Density is count_width_points divided by width: a width of 320 gives 0.1875 points per
     * pixel, so a side of length 160 gets 30 points.
     */
    int count_width_points = 60; float density_points_per_pixel;


    private Paint nodes_paint = new Paint(), lines_paint = new Paint();




    public boolean refinimentContour(Contour cont, float width, float height, boolean isFastMode, Bitmap bitmap){

        density_points_per_pixel = count_width_points / width;

        this.isFastMode = isFastMode;

        // Each vector runs from a side's second corner to its first.
        Vector2d v12 = cont.p1.subtract(cont.p2);
        Vector2d v23 = cont.p2.subtract(cont.p3);
        Vector2d v34 = cont.p3.subtract(cont.p4);
        Vector2d v41 = cont.p4.subtract(cont.p1);

        // Mapping (x, y) to (-y, x) turns the side vector 90 degrees; normalize then makes it unit
        // length.
        n1.setV(-v12.y,v12.x);
        n2.setV(-v23.y,v23.x);
        n3.setV(-v34.y,v34.x);
        n4.setV(-v41.y,v41.x);

        n1.normalize();
        n2.normalize();
        n3.normalize();
        n4.normalize();

        // The centroid is the plain average of the four corners.
        Vector2d center = new Vector2d((cont.p1.x + cont.p2.x + cont.p3.x + cont.p4.x)*0.25f,(cont.p1.y + cont.p2.y + cont.p3.y + cont.p4.y)*0.25f);

        Vector2d nn = center.subtract(cont.p1);
        // A positive dot product with the corner-to-center vector means the normal points inward,
        // so it is flipped to point outward.
        if(nn.scalarMultiplie(n1) > 0)
            n1.multiplyScalar(-1.0f);
        nn = center.subtract(cont.p2);
        if(nn.scalarMultiplie(n2) > 0)
            n2.multiplyScalar(-1.0f);
        nn = center.subtract(cont.p3);
        if(nn.scalarMultiplie(n3) > 0)
            n3.multiplyScalar(-1.0f);
        nn = center.subtract(cont.p4);
        if(nn.scalarMultiplie(n4) > 0)
            n4.multiplyScalar(-1.0f);

        l1Ap.p.set(cont.p1.x,cont.p1.y);
        // (-n.y, n.x) turns the normal back by 90 degrees, so the line's direction is parallel to
        // its side.
        l1Ap.slope.set(-n1.y, n1.x);

        l2Ap.p.set(cont.p2.x,cont.p2.y);
        l2Ap.slope.set(-n2.y, n2.x);

        l3Ap.p.set(cont.p3.x,cont.p3.y);
        l3Ap.slope.set(-n3.y, n3.x);

        l4Ap.p.set(cont.p4.x,cont.p4.y);
        l4Ap.slope.set(-n4.y, n4.x);


        // COUNT POINTS

        pl1.clear();
        pl2.clear();
        pl3.clear();
        pl4.clear();

        // Truncated to int, so a short side can get zero points and an empty list.
        nP1 = (int)(density_points_per_pixel*cont.l1);
        nP2 = (int)(density_points_per_pixel*cont.l2);
        nP3 = (int)(density_points_per_pixel*cont.l3);
        nP4 = (int)(density_points_per_pixel*cont.l4);

        // A step of 1/(nP+1) keeps every point strictly between the corners; nP = 3 gives
        // fractions 0.25, 0.5 and 0.75.
        float step1 = 1.0f / (float)(nP1+1);
        float step2 = 1.0f / (float)(nP2+1);
        float step3 = 1.0f / (float)(nP3+1);
        float step4 = 1.0f / (float)(nP4+1);

        float alpha = step1;
        for(int i=0;i<nP1;i++){
            pl1.add(cont.p1.ratioPoint(cont.p2, alpha));
            alpha += step1;
        }

        alpha = step2;
        for(int i=0;i<nP2;i++){
            pl2.add(cont.p2.ratioPoint(cont.p3, alpha));
            alpha += step2;
        }

        alpha = step3;
        for(int i=0;i<nP3;i++){
            pl3.add(cont.p3.ratioPoint(cont.p4, alpha));
            alpha += step3;
        }

        alpha = step4;
        for(int i=0;i<nP4;i++){
            pl4.add(cont.p4.ratioPoint(cont.p1, alpha));
            alpha += step4;
        }

        isGoods1 = new boolean[pl1.size()];
        isGoods2 = new boolean[pl2.size()];
        isGoods3 = new boolean[pl3.size()];
        isGoods4 = new boolean[pl4.size()];


        // CALCULATE REFIMENT

        try {
            // Width and height are truncated to int for the boundary test.
            boolean topIsBound = BoofCV_edges_filter.checkBoundary(cont.p1, cont.p2, (int) width, (int) height);
            boolean bottomIsBound = BoofCV_edges_filter.checkBoundary(cont.p2, cont.p3, (int) width, (int) height);
            boolean rightIsBound = BoofCV_edges_filter.checkBoundary(cont.p3, cont.p4, (int) width, (int) height);
            boolean leftIsBound = BoofCV_edges_filter.checkBoundary(cont.p4, cont.p1, (int) width, (int) height);

            float topSobelQuality;
            // Sides on the image boundary skip refinement and count as full quality.
            if (!topIsBound)
                topSobelQuality = refinementPointsForLine(pl1, isGoods1, n1);
            else
                topSobelQuality = 1.0f;

            float bottomSobelQuality;
            if (!bottomIsBound)
                bottomSobelQuality = refinementPointsForLine(pl2, isGoods2, n2);
            else
                bottomSobelQuality = 1.0f;

            float rightSobelQuality;
            if (!rightIsBound)
                rightSobelQuality = refinementPointsForLine(pl3, isGoods3, n3);
            else
                rightSobelQuality = 1.0f;

            float leftSobelQuality;
            if (!leftIsBound)
                leftSobelQuality = refinementPointsForLine(pl4, isGoods4, n4);
            else
                leftSobelQuality = 1.0f;

            if(bitmap != null) {
                // Android's Canvas(Bitmap) needs a mutable bitmap; an immutable one throws, and
                // the catch below handles it.
                Canvas bitmapCanvas = new Canvas(bitmap);

                //draw filtered contour

                draw_contour(bitmapCanvas, cont);

                // draw good and bad points
                draw_nodes_to_bitmap(bitmapCanvas, isGoods1, pl1);

                draw_nodes_to_bitmap(bitmapCanvas, isGoods2, pl2);

                draw_nodes_to_bitmap(bitmapCanvas, isGoods3, pl3);

                draw_nodes_to_bitmap(bitmapCanvas, isGoods4, pl4);
            }
        } catch (Exception e){
            // Boundary checks, refinement and drawing all end here on any exception with the same
            // message, and the method still returns true.
            AppData.AlrenoLog(AppData.CommonTAG,"Error in refinementPointsForLine");
        }

        // Returns true on every path, including after a caught exception.
        return true;
    }


    private void draw_contour(Canvas canvas, Contour cont){
        // bucle for draw filtered contour
        float scaleW = (float)canvas.getWidth() / 320.0f;
        // Maps y by canvas height over 240; a 480-pixel-high canvas gives 2.
        float scaleH = (float)canvas.getHeight() / 240.0f;
        lines_paint.setStrokeWidth(3);
        lines_paint.setColor(Color.WHITE);
        // Alpha 125 out of 255 draws the lines about half transparent.
        lines_paint.setAlpha(125);
        canvas.drawLine(cont.p1.x*scaleW, cont.p1.y*scaleH, cont.p2.x*scaleW, cont.p2.y*scaleH, lines_paint);
        canvas.drawLine(cont.p2.x*scaleW, cont.p2.y*scaleH, cont.p3.x*scaleW, cont.p3.y*scaleH, lines_paint);
        canvas.drawLine(cont.p3.x*scaleW, cont.p3.y*scaleH, cont.p4.x*scaleW, cont.p4.y*scaleH, lines_paint);
        canvas.drawLine(cont.p4.x*scaleW, cont.p4.y*scaleH, cont.p1.x*scaleW, cont.p1.y*scaleH, lines_paint);
    }

    private void draw_nodes_to_bitmap(Canvas canvas, boolean[] isGoods, List<Vector2d> ln){
        // Flagged points are drawn red with radius 8 and the rest blue with radius 2; positions
        // are scaled, but radii are not.
        float r = 8;
        // bucle for draw good and bad points
        float scaleW = (float)canvas.getWidth() / 320f;
        float scaleH = (float)canvas.getHeight() / 240f;
        // Loops over isGoods, so the list must hold at least as many points; refinimentContour
        // sizes each array from its list.
        for(int i=0;i<isGoods.length;i++){

            Vector2d v = ln.get(i);

            if( isGoods[i] ) {
                nodes_paint.setColor(Color.RED);
                canvas.drawCircle(v.x * scaleW, v.y * scaleH, r, nodes_paint);
            }
            else {
                nodes_paint.setColor(Color.BLUE);
                canvas.drawCircle(v.x * scaleW, v.y * scaleH, r / 4, nodes_paint);
            }
        }
    }



    /**
     * Each corner is the intersection of the two side lines that meet there. When all four flags
     * are set, every corner is rebuilt and the method returns; otherwise each set flag rebuilds
     * its side's two corners, and a corner shared by two flagged sides is set twice to the same
     * value.
     */
    private void changeContourPos(Contour cont, boolean top, boolean bot, boolean right, boolean left){

        if(top && bot && left && right){
            // change all edges of contour
            cont.p1.setV(EdgeGeometry.intersectLines(l1Ap, l4Ap));
            cont.p2.setV(EdgeGeometry.intersectLines(l1Ap, l2Ap));
            cont.p3.setV(EdgeGeometry.intersectLines(l2Ap, l3Ap));
            cont.p4.setV(EdgeGeometry.intersectLines(l3Ap, l4Ap));
            return;
        }
        if(top){
            // change two edges of contour
            cont.p1.setV(EdgeGeometry.intersectLines(l1Ap, l4Ap));
            cont.p2.setV(EdgeGeometry.intersectLines(l1Ap, l2Ap));
        }
        if(bot){
            // change two edges of contour
            cont.p2.setV(EdgeGeometry.intersectLines(l1Ap, l2Ap));
            cont.p3.setV(EdgeGeometry.intersectLines(l2Ap, l3Ap));
        }
        if(right){
            // change two edges of contour
            cont.p3.setV(EdgeGeometry.intersectLines(l2Ap, l3Ap));
            cont.p4.setV(EdgeGeometry.intersectLines(l3Ap, l4Ap));
        }
        if(left){
            // change two edges of contour
            cont.p1.setV(EdgeGeometry.intersectLines(l1Ap, l4Ap));
            cont.p4.setV(EdgeGeometry.intersectLines(l3Ap, l4Ap));
        }
    }

    private float refinementPointsForLine(List<Vector2d> pl, boolean[] isGoods, Vector2d norm){
        return 0.0f;
    }


}
