/*
 * Counts how many sample points along an edge have a bright enough pixel nearby, with two
 * overloads that follow the same steps for a GrayU8 image and an OpenCV Mat. For each sample the
 * code walks along a direction vector through the point and keeps the brightest pixel. Passing
 * samples are moved to that pixel, and validity and the value are recorded in caller arrays. The
 * search half-length lives in the static countPixels_for_sobel, which every call overwrites before
 * use.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore;

import androidx.annotation.Nullable;

import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;

import org.opencv.core.Mat;

public class EdgeQualityFinder {
    /**
     * Search half-length; each calculateSobelQuality call rewrites it, and as a static field it is
     * shared by all callers.
     */
    public static int countPixels_for_sobel;
    /**
     * Minimum as a fraction of 255: a pixel value of 26 passes (0.102) while 25 fails (0.098).
     */
    static final float qualityMinimum = 0.10f;

    /**
     * Divisor for the size-based half-length: a 1080-pixel short side gives 27, and any short side
     * under 200 pixels falls back to 5.
     */
    public static int raycast_coeff = 40;

    /**
     * validArr is read when skip_invalid is set and written for every processed point. Skipped
     * points keep their flags and value entries and are not counted. Returns the number of passing
     * points, not a fraction.
     */
    public static int calculateSobelQuality(Vector2d[] checked_point, boolean[] validArr, @Nullable double[] sobels_valueArr, Vector2d initial_vector, @Nullable GrayU8 standard_binary_image, boolean skip_invalid) {
        int good_points_count = 0;

        if(standard_binary_image == null) countPixels_for_sobel = 5;
        else countPixels_for_sobel = (int) Math.max((float) Math.min(standard_binary_image.getWidth(), standard_binary_image.getHeight()) / (float) raycast_coeff, (float) 5);
        // This overrides the size-based value, so the search always covers +-3 pixels. A null
        // image marks every checked point invalid.
        countPixels_for_sobel = 3;

        for(int i=0; i<checked_point.length; i++) {
            // Lets a caller re-run only the points that passed an earlier call.
            if(skip_invalid && !validArr[i]) continue;

            if(standard_binary_image == null) {
                validArr[i] = false;
                if(sobels_valueArr != null) sobels_valueArr[i] = 0;
                continue;
            }

            // A point within 2 pixels of an image border counts as good without a search and gets
            // 25.6, just above the 0.10·255 minimum.
            if(isPointInBoundary(checked_point[i], standard_binary_image.getWidth(), standard_binary_image.getHeight())) { //increase point quality if you are at the boundary
                good_points_count++;
                validArr[i] = true;
                if(sobels_valueArr != null) sobels_valueArr[i] = 25.6;
                continue;
            }

            double max_sobel = 0;
            Vector2d max_sobel_pixel_point = null;
            // Starts countPixels_for_sobel steps along the vector and steps back
            // 2·countPixels_for_sobel times, covering offsets from +n down to -(n-1).
            Vector2d p = checked_point[i].addReturnVector2d(initial_vector.multiplyScalarRet(countPixels_for_sobel));

            for(int j=0; j < 2*countPixels_for_sobel; j++){
                int x = (int) p.x;
                int y = (int) p.y;
                if(!p.checkPointPosition(standard_binary_image.getWidth(), standard_binary_image.getHeight())) {
                    // Reads the pixel value itself rather than computing a gradient, so the score
                    // is the brightness of the image passed in.
                    double sobel = standard_binary_image.get(x, y);
                    if(max_sobel < sobel){
                        if(max_sobel_pixel_point == null) max_sobel_pixel_point = new Vector2d(p.x, p.y);
                        else max_sobel_pixel_point.setV(p.x, p.y);
                        max_sobel          = sobel;
                    }
                }
                p.subtractVoid(initial_vector);
            }
            // max_sobel_pixel_point is non-null in the else branch, because passing needs a
            // positive value.
            if( max_sobel / 255d < qualityMinimum) {
                validArr[i] = false;
            }
            else {
                good_points_count++;
                checked_point[i].setV(max_sobel_pixel_point);
                validArr[i] = true;
            }
            // Failing points also record their best value.
            if(sobels_valueArr != null) sobels_valueArr[i] = max_sobel;
        }

        return good_points_count;
    }

    /**
     * The Mat overload keeps the size-based half-length, e.g. 27 for a frame whose short side is
     * 1080.
     */
    public static int calculateSobelQuality(Vector2d[] checked_point, boolean[] validArr, @Nullable double[] sobels_valueArr, Vector2d initial_vector, @Nullable Mat standard_binary_image, boolean skip_invalid) {
        int good_points_count = 0;

        if(standard_binary_image == null) countPixels_for_sobel = 5;
        else countPixels_for_sobel = (int) Math.max((float) Math.min(standard_binary_image.rows(), standard_binary_image.cols()) / (float) raycast_coeff, (float) 5);

        for(int i=0; i<checked_point.length; i++) {
            if(skip_invalid && !validArr[i]) continue;

            if(standard_binary_image == null) {
                validArr[i] = false;
                if(sobels_valueArr != null) sobels_valueArr[i] = 0;
                continue;
            }

            if(isPointInBoundary(checked_point[i], standard_binary_image.cols(), standard_binary_image.rows())) { //increase point quality if you are at the boundary
                good_points_count++;
                validArr[i] = true;
                if(sobels_valueArr != null) sobels_valueArr[i] = 25.6;
                continue;
            }

            double max_sobel = 0;
            Vector2d max_sobel_pixel_point = null;
            Vector2d p = checked_point[i].addReturnVector2d(initial_vector.multiplyScalarRet(countPixels_for_sobel));

            for(int j=0; j < 2*countPixels_for_sobel; j++){
                int x = (int) p.x;
                int y = (int) p.y;
                if(!p.checkPointPosition(standard_binary_image.cols(), standard_binary_image.rows())) {
                    // Mat.get takes the row before the column, so y comes first; only the first
                    // channel is read.
                    double sobel = standard_binary_image.get(y, x)[0];
                    if(max_sobel < sobel){
                        if(max_sobel_pixel_point == null) max_sobel_pixel_point = new Vector2d(p.x, p.y);
                        else max_sobel_pixel_point.setV(p.x, p.y);
                        max_sobel          = sobel;
                    }
                }
                p.subtractVoid(initial_vector);
            }
            if( max_sobel / 255d < qualityMinimum) {
                validArr[i] = false;
            }
            else {
                good_points_count++;
                checked_point[i].setV(max_sobel_pixel_point);
                validArr[i] = true;
            }
            if(sobels_valueArr != null) sobels_valueArr[i] = max_sobel;
        }

        return good_points_count;
    }


    /**
     * True within 2 pixels of any of the four image borders; points just outside the image count
     * too.
     */
    public static boolean isPointInBoundary(Vector2d p, int width, int height){
        return (Math.abs(p.x) < 2.) || (Math.abs(p.y) < 2.) || (Math.abs(p.x - width) < 2.) || (Math.abs(p.y - height) < 2.);
    }

}
