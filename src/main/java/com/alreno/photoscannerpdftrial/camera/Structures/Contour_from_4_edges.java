/*
 * Builds a quadrilateral candidate from four edges and scores it. The constructor intersects
 * consecutive edges to get the corners and derives side vectors, lengths and the perimeter. It
 * then runs checks in order, clearing isGood at the first failure: every corner present and inside
 * the w×h image, each side at least 30% of the shorter image dimension, no two sides more than
 * threefold apart, and every interior angle at least 30°. Only a contour that passes gets an area,
 * and any exception during construction also clears isGood. The two density methods then score how
 * well the sides lie on edge images.
 */
package com.alreno.photoscannerpdftrial.camera.Structures;

import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import app.scan.edges.EdgeGeometry;

import georegression.struct.point.Point2D_I32;

import java.util.List;

public class Contour_from_4_edges {

    public Vector2d[] corners;
    public List<Edge> edges;

    private Vector2d[] dirs;
    private Vector2d[] dirs_normalized;

    private float[] angles, sides;
    public float area, perimeter;

    public boolean isGood;


    /**
     * Sample points per pixel of side length. For 1000×800 this is 50/1000 = 0.05, so a 400-pixel
     * side gets dt = 1/(400·0.05+1) = 1/21, about 22 samples.
     */
    private final float average_sobel_nodes_density;

    public float
            canny_density, sobel_density;
    public int w,h;

    /**
     * Coordinates equal to w or h still count as inside.
     */
    private boolean is_out_of_range(Vector2d point){
        return point.x < 0 || point.y < 0 || point.x > w || point.y > h;
    }

    public Contour_from_4_edges (List<Edge> edges, int w, int h){
        this.w = w;
        this.h = h;
        average_sobel_nodes_density = 50.0f/Math.max(w,h);
        this.edges = edges;

        isGood =true;
        {
            try{
                searchCorners();
                calculateContourPars();
            }catch (Exception e){
                e.printStackTrace();
                isGood =false;
            }
        }
    }

    public void calculateContourPars(){

        for (int i = 0; i < sides.length; i++) {
            if (corners[i]==null){
                isGood =false;
                return;
            }
        }

        //out of range (if part of doc is out of range)
        {

            for (int i = 0; i < sides.length; i++) {
                if (is_out_of_range(corners[i])){
                    isGood =false;
                    return;
                }
            }
        }


        //sides
        {
            // For example, 640×480 gives a minimum side of 144 pixels.
            float min_size = 0.3f * Math.min(w,h);
            for (int i = 0; i < sides.length; i++) {
                if (sides[i]<min_size){
                    isGood =false;
                    return;
                }
            }
        }
        //compare sides
        {
            for (int i = 0; i < sides.length; i++) {
                for (int j = i + 1; j < sides.length; j++) {
                    // For example, sides of 600 and 150 give K = 4, which rejects the contour.
                    float K = sides[i]/sides[j];
                    if (K > 3 || K < 1.0f/3){
                        isGood =false;
                        return;
                    }
                }
            }
        }
        //angles
        {
            // Entry k is the interior angle at corner k+1. dirs[k] points from that corner to
            // corner k, and dirs[k+1] is the negated ray to corner k+2, so π minus acos of their
            // dot product is the angle between the two rays. A right angle gives a dot product of
            // 0 and an angle of π/2.
            angles = new float[]{
                    (float) (Math.PI - Math.acos(dirs_normalized[0].scalarMultiplie(dirs_normalized[1]))),
                    (float) (Math.PI - Math.acos(dirs_normalized[1].scalarMultiplie(dirs_normalized[2]))),
                    (float) (Math.PI - Math.acos(dirs_normalized[2].scalarMultiplie(dirs_normalized[3]))),
                    (float) (Math.PI - Math.acos(dirs_normalized[3].scalarMultiplie(dirs_normalized[0])))
            };

            float delta = 0.5235987755982989f; //PI/6  <- 30 degree;

            if (    angles[0]<delta || angles[1]<delta || angles[2]<delta || angles[3]<delta){
                isGood =false;
                return;
            }
        }




        //area
        {
            Vector2d basis , height;

            // Splits the quad along the corner 1 to corner 3 diagonal, with one term anchored at
            // corner 0 and one at corner 2. Each term is the absolute product of the two vectors
            // leaving its anchor, and their mean is stored.
            basis = corners[1].subtract(corners[0]);
            height = corners[3].subtract(corners[0]);
            float area_1 = Math.abs(basis.vectorMutliply(height));

            basis = corners[1].subtract(corners[2]);
            height = corners[3].subtract(corners[2]);
            float area_2 = Math.abs(basis.vectorMutliply(height));

            area = (area_1+area_2)/2;
        }

    }

    /**
     * Needs the corners, sides and perimeter from construction. It walks each side from corner i
     * to the next corner (corner 3 wraps to 0) in steps of dt, sums the pixel values and divides
     * by the perimeter.
     */
    public void calculateSobelDensity (GrayU8 sobel){

        float dens = 0;

        float dt = 1.0f;
        Vector2d v;

        for (int i = 0; i < dirs.length; i++) {
            dt = 1.0f / (sides[i]* average_sobel_nodes_density +1);

            // The 0.5·dt slack keeps the sample near t = 1 despite float accumulation, so each
            // side is sampled up to its far corner.
            for (float t = 0; t < 1 + 0.5*dt; t+=dt){
                v = corners[i].ratioPoint(corners[i+1 == corners.length?0:i+1], t);

                // Samples outside the image throw, are skipped and add nothing.
                try{
                    dens += sobel.get((int) v.x, (int) v.y);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        sobel_density = dens/perimeter;
    }

    /**
     * Counts sample points that have a nonzero Canny pixel within a short strip across the side,
     * divided by the perimeter.
     */
    public void calculate_canny_density (GrayU8 Canny){

        int candidates_count = 0;

        float dt = 1.0f;
        Vector2d v,dir;

        for (int i = 0; i < dirs.length; i++) {
            dt = 1.0f / (sides[i]* average_sobel_nodes_density +1);

            for (float t = 0; t < 1 + 0.5*dt; t+=dt){
                v = corners[i].ratioPoint(corners[i+1 == corners.length?0:i+1], t);

                // The probe runs along the side's normal from offset -3 to 2.5 in 0.5 steps, 12
                // positions. Setting step to 3 ends it, so each sample point adds at most one.
                dir = dirs_normalized[i].getNormVector();

                // probe across the side; stop at the first edge pixel found
                for (float step = -3; step<3; step+=0.5f) {
                    try{
                        Point2D_I32 pos = new Point2D_I32((int) (v.x+dir.x*step), (int) (v.y+dir.y*step));
                        if (Canny.get(pos.x,pos.y)>0){
                            candidates_count++;
                            step=3;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }


            }
        }

        canny_density = candidates_count/perimeter;
    }

    /**
     * edges must hold at least four entries ordered around the quad. Corner k is the intersection
     * of edge k with edge k+1, and the last corner wraps back to edge 0.
     */
    public void searchCorners () {
        Edge e0 = edges.get(0);
        Edge e1 = edges.get(1);
        Edge e2 = edges.get(2);
        Edge e3 = edges.get(3);

        corners = new Vector2d[] {
                EdgeGeometry.intersectEdges(e0, e1),
                EdgeGeometry.intersectEdges(e1, e2),
                EdgeGeometry.intersectEdges(e2, e3),
                EdgeGeometry.intersectEdges(e3, e0)
        };

        // dirs[k] runs from corner k+1 to corner k, and its length is side k.
        dirs = new Vector2d[] {
                corners[0].subtract(corners[1]),
                corners[1].subtract(corners[2]),
                corners[2].subtract(corners[3]),
                corners[3].subtract(corners[0])
        };

        dirs_normalized = new Vector2d[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            dirs_normalized[i]=dirs[i].normalizeVector();
        }

        sides = new float[]{dirs[0].length(), dirs[1].length(), dirs[2].length(), dirs[3].length()};

        perimeter = sides[0]+sides[1]+sides[2]+sides[3];
    }

}
