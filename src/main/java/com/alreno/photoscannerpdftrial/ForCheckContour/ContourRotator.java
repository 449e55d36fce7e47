/*
 * Moves contour markers from view coordinates into image pixel coordinates, reorders them after
 * the image turns, and maps them through a matrix. sendMarkersToCenterImage_CS must run before
 * rotateAngles, because it fills the static buffers that rotateAngles reads. The buffers hold four
 * points, so input arrays longer than four overflow them.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Matrix;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;

public class ContourRotator {
    /**
     * Static, so all callers share these buffers, and each send call replaces the entries.
     */
    static Vector2d[] rotateAngles = new Vector2d[4];
    static Vector2d[] rotateAngles_for_init_contour = new Vector2d[4];
    static float buf[] = new float[2];
    /**
     * Each marker has the image origin subtracted and is scaled by w_img over the displayed width,
     * and h_img over the displayed height. Example: with origin (0,240), a displayed size of
     * 1080x1440 and a 3000x4000 image, (540,960) becomes (1500,2000).
     */
    public static void sendMarkersToCenterImage_CS(Vector2d[] angles, Vector2d[] init_angles,
                                                    int w_img, int h_img, BoundsChecker boundsChecker){
        for(int i=0;i<angles.length;i++){
            rotateAngles[i] = new Vector2d(angles[i].subtract(boundsChecker.angleLSC.origin));
            rotateAngles[i].multiplyScalar((float)w_img/(float)boundsChecker.widthImageInView,
                    (float)h_img/(float)boundsChecker.heightImageInView);

            if(init_angles != null){
                rotateAngles_for_init_contour[i] = new Vector2d(init_angles[i].subtract(boundsChecker.angleLSC.origin));
                rotateAngles_for_init_contour[i].multiplyScalar((float)w_img/(float)boundsChecker.widthImageInView,
                        (float)h_img/(float)boundsChecker.heightImageInView);
            }
        }
    }

    public static void changeMarkersOrderAfterImageRotate(Vector2d[] angles, Vector2d[] init_angles, boolean isCounter){
        changeOrdering(angles, isCounter);
        if(init_angles!=null) changeOrdering(init_angles, isCounter);
    }

    /**
     * Shifts values in place with setV, so the Vector2d objects stay the same. (A,B,C,D) becomes
     * (D,A,B,C) when isCounter is true and (B,C,D,A) otherwise.
     */
    public static void changeOrdering(Vector2d[] angles, boolean isCounter){
        if(isCounter){
            Vector2d swap = new Vector2d(angles[3]);
            angles[3].setV(angles[2]);
            angles[2].setV(angles[1]);
            angles[1].setV(angles[0]);
            angles[0].setV(swap);
        }else {
            Vector2d swap = new Vector2d(angles[0]);
            angles[0].setV(angles[1]);
            angles[1].setV(angles[2]);
            angles[2].setV(angles[3]);
            angles[3].setV(swap);
        }
    }

    /**
     * Writes each buffered point, mapped through cameraMatrix, into angles. A non-null init_angles
     * requires that the preceding send call also had a non-null init_angles, otherwise its buffer
     * entries are null.
     */
    public static void rotateAngles(Matrix cameraMatrix, Vector2d[] angles, Vector2d[] init_angles){
        for(int i=0;i<angles.length;i++){
            buf[0] = rotateAngles[i].x;
            buf[1] = rotateAngles[i].y;
            cameraMatrix.mapPoints(buf);
            angles[i].setV(buf[0],buf[1]);

            if(init_angles != null){
                buf[0] = rotateAngles_for_init_contour[i].x;
                buf[1] = rotateAngles_for_init_contour[i].y;
                cameraMatrix.mapPoints(buf);
                init_angles[i].setV(buf[0],buf[1]);
            }
        }
    }

}
