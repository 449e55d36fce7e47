/*
 * Provides the angle test and the line intersection used when assembling edge contours.
 * classifyAngleBetweenLines sorts a dot product into parallel, perpendicular or other. The two
 * find2LinesIntersectionPoint overloads solve the same two-line system by Cramer's rule, one for
 * georegression parametric lines and one for Edge start points and directions.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Edge;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Vector2D_F32;

public class LineParametric2D_F32_Analyzer {

    //classify angle between two normalized lines by their dot product
    public static LinesAnalyzer.linesCorrelation classifyAngleBetweenLines(float dot_prod){
        // Compares the value exactly as given; ContoursFromLines passes the absolute dot product.
        // For example, 0.7 falls between the thresholds and is Other, and any negative value
        // counts as Perpendicular.
        return (dot_prod > 0.819152f)?(LinesAnalyzer.linesCorrelation.Parallel):( (dot_prod < 0.57357645f)?(LinesAnalyzer.linesCorrelation.Perpendicular):(LinesAnalyzer.linesCorrelation.Other) );
    }



    //find the intersection of two lines line_1(point + slope) = line_2(point + slope)
    public static Vector2d find2LinesIntersectionPoint(LineParametric2D_F32 line_1, LineParametric2D_F32 line_2) {
        Vector2d intersection_point = new Vector2d();

        // Cross product of the slopes. It is zero for parallel slopes, where float division gives
        // infinite or NaN coordinates rather than an exception. Example: p=(0,0) with slope (1,0)
        // and p=(2,-1) with slope (0,1) give det 1 and intersection (2,0).
        final float det = VectorMult(line_1.slope, line_2.slope);
        intersection_point.setV( (  ( line_1.p.y * line_1.slope.x - line_2.p.y * line_1.slope.x - line_1.p.x * line_1.slope.y )*line_2.slope.x + line_2.p.x*line_1.slope.x*line_2.slope.y )/det,
                (  line_2.p.y*line_1.slope.y*line_2.slope.x - line_2.slope.y*( line_1.p.y*line_1.slope.x + line_2.p.x*line_1.slope.y - line_1.p.x*line_1.slope.y )  )/-det  );

        return intersection_point;
    }
    /**
     * Applies the same formula using each edge's start as the point and its dir as the slope; edge
     * lengths are ignored, so the result may lie beyond both segments.
     */
    public static Vector2d find2LinesIntersectionPoint(Edge edge1, Edge edge2) {
        Vector2d intersection_point = new Vector2d();

        Vector2d edge1_slope   =  edge1.dir   ;
        Vector2d edge2_slope   =  edge2.dir   ;
        Vector2d edge1_point   =  edge1.start ;
        Vector2d edge2_point   =  edge2.start ;

        final float det = VectorMult(edge1_slope, edge2_slope);
        intersection_point.setV( (  ( edge1_point.y * edge1_slope.x - edge2_point.y * edge1_slope.x - edge1_point.x * edge1_slope.y )*edge2_slope.x + edge2_point.x*edge1_slope.x*edge2_slope.y )/det,
                (  edge2_point.y*edge1_slope.y*edge2_slope.x - edge2_slope.y*( edge1_point.y*edge1_slope.x + edge2_point.x*edge1_slope.y - edge1_point.x*edge1_slope.y )  )/-det  );

        return intersection_point;
    }

    //vector multiplication of vectors (x,y,0) and (p,q,0) z-component
    private static float VectorMult(Vector2D_F32 a, Vector2D_F32 b){
        return a.x*b.y - a.y*b.x;
    }
    /**
     * Computes the same product for the project's Vector2d type.
     */
    private static float VectorMult(Vector2d a, Vector2d b){
        return a.x*b.y - a.y*b.x;
    }
}
