/*
 * Keeps the four corners of a quadrilateral in a fixed slot order and moves them between image
 * space and view space. The static scaledCorners and scaledSecondCorners buffers carry points from
 * saveScaledCorners to mapCorners, so all callers share one saved state. rotateCorners shifts
 * which vector holds which corner for a primary set and an optional second set.
 */
package app.zoom;

import android.graphics.Matrix;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

//mapCorners uses the corners stored by saveScaledCorners,
// so saveScaledCorners has to be called first
public class CornerPoints {
    /**
     * Fixed at four slots, indexed by the caller's corner index in both saveScaledCorners and
     * mapCorners, so corner arrays are expected to hold four entries.
     */
    private static final Vector2d scaledCorners[] = new Vector2d[4];
    private static final Vector2d scaledSecondCorners[] = new Vector2d[4];
    /**
     * Scratch pair reused for every mapPoints call so mapping allocates nothing; being static, it
     * is shared by all callers.
     */
    static float mapBuffer[] = new float[2];

    public static void rotateCorners(Vector2d[] corners, Vector2d[] secondCorners, boolean isClockwise) {
        rotateCornerOrder(corners, isClockwise);
        if(secondCorners!=null)
            rotateCornerOrder(secondCorners, isClockwise);
    }
    /**
     * Moves values, not references, through setV, so the caller's vectors stay in place. Clockwise
     * turns A,B,C,D into D,A,B,C; counterclockwise gives B,C,D,A. temp copies the value that is
     * overwritten first.
     */
    public static void rotateCornerOrder(Vector2d[] corners, boolean isClockwise){
        Vector2d temp;
        if(isClockwise){
            temp = new Vector2d(corners[3]);
            corners[3].setV(corners[2]);
            corners[2].setV(corners[1]);
            corners[1].setV(corners[0]);
            corners[0].setV(temp);
        } else {
            temp = new Vector2d(corners[0]);
            corners[0].setV(corners[1]);
            corners[1].setV(corners[2]);
            corners[2].setV(corners[3]);
            corners[3].setV(temp);
        }
    }

    public static void mapCorners(Matrix m, Vector2d[] corners, Vector2d[] second_corners) {
        for (int i = 0; i < corners.length; i++) {
            mapBuffer[0] = scaledCorners[i].x;
            mapBuffer[1] = scaledCorners[i].y;
            // mapPoints transforms the pair in place, so the mapped x and y are read back from the
            // same buffer.
            m.mapPoints(mapBuffer);
            corners[i].setV( mapBuffer[0], mapBuffer[1] );
            if(second_corners!=null) {
                mapBuffer[0] = scaledSecondCorners[i].x;
                mapBuffer[1] = scaledSecondCorners[i].y;
                m.mapPoints(mapBuffer);
                second_corners[i].setV(mapBuffer[0], mapBuffer[1]);
            }
        }
    }

    public static void saveScaledCorners(Vector2d[] corners, Vector2d[] second_corners, int viewWidth, int viewHeight, CropArea crop_area){
        // Each corner is shifted so the crop origin becomes zero, then stretched from crop size to
        // view size; for example, with origin (0,100), crop 1000x750 and view 500x375, the point
        // (200,400) becomes (200,300) and then (100,150).
        for(int i=0; i<corners.length; i++){
            (scaledCorners[i] = new Vector2d(corners[i].subtract(crop_area.localSC.origin))).multiplyScalar( (float)viewWidth/(float)crop_area.cropWidth, (float)viewHeight/(float)crop_area.cropHeight );
            if(second_corners!=null) (scaledSecondCorners[i] = new Vector2d(second_corners[i].subtract(crop_area.localSC.origin))).multiplyScalar( (float)viewWidth/(float)crop_area.cropWidth, (float)viewHeight/(float)crop_area.cropHeight );
        }
    }
}
