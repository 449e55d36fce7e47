/*
 * Fits an image into a view while keeping its aspect ratio, then keeps points and rectangles
 * within the image's displayed area. initialize must be called first. It computes the displayed
 * size, the centering offset stored as angleLSC's origin, and the image-to-view scales that the
 * other methods read. Marker checks convert points into angleLSC's local system, test or clamp
 * them against the displayed size, and convert them back. Every check overwrites the shared
 * scratch vector touchForNewSC.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.RectF;

import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.LSC;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ProcessingCore.ForLinesDetection.OCVLineSegmentsDetector;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Structures.Edge;

public class BoundsChecker {
    /**
     * rectIV is the displayed image area inset by widthBorder on each side. borderRect is the same
     * area without the inset.
     */
    public RectF rectIV;
    public RectF borderRect;
    public LSC angleLSC;
    public float arView, arImage;
    public int widthView, heightView, widthImageInView, heightImageInView;
    int widthImage, heightImage;
    public float scale_image_to_view_x, scale_image_to_view_y;

    private static final int widthBorder = 4;
    /**
     * True when the image is relatively at least as wide as the view, so it spans the full view
     * width with bars above and below.
     */
    boolean isOccupeAllWidth;

    /**
     * Scratch vector reused by each point check to hold local coordinates.
     */
    Vector2d touchForNewSC = new Vector2d();
    public BoundsChecker() {
        rectIV = new RectF();borderRect = new RectF();
        angleLSC = new LSC();
    }
    /**
     * Example: a 1080x1920 view and a 3000x4000 image give arImage 0.75 and arView 0.5625, so the
     * image fills the width. The displayed height is 1440, the origin is (0,240), both scales are
     * 0.36, and rectIV becomes (4,244,1076,1676).
     */
    public void initialize(int width_view, int height_view, int width_image, int height_image) {
        widthView = width_view; heightView = height_view;
        widthImage = width_image; heightImage = height_image;
        arImage = (float) widthImage / heightImage;
        arView = (float) widthView / heightView;
        isOccupeAllWidth = arImage >= arView;
        if (isOccupeAllWidth) {
            heightImageInView = (int) ((1.0f / arImage) * widthView);
            // Integer division centers the image, so an odd leftover puts the extra pixel below
            // it.
            angleLSC.origin.setV(0, (int) ((heightView - heightImageInView) / 2));
            angleLSC.xAxis.setV(1,0);angleLSC.yAxis.setV(0,1);
            angleLSC.findoriginToLSC();

            widthImageInView = widthView;
        } else {
            widthImageInView = (int) (arImage * heightView);
            angleLSC.origin.setV((int)((widthView - widthImageInView) / 2), 0);
            angleLSC.xAxis.setV(1,0);angleLSC.yAxis.setV(0,1);
            angleLSC.findoriginToLSC();

            heightImageInView = heightView;
        }
        // scale from image to view coordinates
        scale_image_to_view_x = (float) widthImageInView / widthImage;
        scale_image_to_view_y = (float) heightImageInView / heightImage;

        rectIV.set(angleLSC.origin.x,angleLSC.origin.y,angleLSC.origin.x + widthImageInView,angleLSC.origin.y+heightImageInView);
        borderRect.set(rectIV);
        rectIV.left += widthBorder;rectIV.right -= widthBorder;
        rectIV.top += widthBorder;rectIV.bottom -= widthBorder;
    }

    /**
     * Points exactly on the border count as inside, because only strictly smaller or larger
     * coordinates are treated as out.
     */
    public boolean is_out_of_image(Vector2d cp) {
        angleLSC.pointToLocalSC(cp,touchForNewSC);
        return touchForNewSC.x < 0 || touchForNewSC.x > widthImageInView
                || touchForNewSC.y < 0 || touchForNewSC.y > heightImageInView;
    }

    /**
     * Scales each edge from the detector's source size to the displayed size and offsets it by the
     * image's origin in the view.
     */
    public void transform_edges(OCVLineSegmentsDetector.LSDresult res){
        float scale_for_x = (float)widthImageInView / res.w_src;
        float scale_for_y = (float)heightImageInView / res.h_src;
        for(Edge edge : res.edges)
            edge.scale_and_translate(scale_for_x,scale_for_y,angleLSC.origin.x,angleLSC.origin.y);
    }

    /**
     * Clamps the marker in place to the displayed image area, one axis at a time. A zoom flag is
     * set true on an axis that needed clamping and false otherwise. A null touchStr only skips the
     * flags. Example: a local x of -15 becomes 0 and sets canSetZoomRegime_X to true.
     */
    public void checkPos_Angle_Marker(Vector2d angle, ForTouch touchStr) {
        angleLSC.pointToLocalSC(angle,touchForNewSC);
        if (touchForNewSC.x < 0) { if
        (touchStr!=null)touchStr.canSetZoomRegime_X = true; touchForNewSC.x = 0; }
        else if (touchForNewSC.x > widthImageInView) { if
        (touchStr!=null)touchStr.canSetZoomRegime_X = true; touchForNewSC.x = widthImageInView; }
        else if(touchStr!=null)touchStr.canSetZoomRegime_X = false;

        if (touchForNewSC.y < 0) { if
        (touchStr!=null)touchStr.canSetZoomRegime_Y = true; touchForNewSC.y = 0; }
        else if (touchForNewSC.y > heightImageInView) { if
        (touchStr!=null)touchStr.canSetZoomRegime_Y = true; touchForNewSC.y = heightImageInView; }
        else if(touchStr!=null)touchStr.canSetZoomRegime_Y = false;
        angleLSC.pointToGlobalSC(touchForNewSC,angle);
    }
    /**
     * Slides the rectangle back inside the image's own pixel bounds, not the view, keeping its
     * width and height. It zeroes the translation on any axis that was pushed back. Example: left
     * -10 and right 290 become left 0 and right 300, with dirTr.x set to 0.
     */
    public void checkZoomRect(RectF zoomr, Vector2d dirTr) {
        if (zoomr.left < 0) {
            zoomr.right -= zoomr.left; zoomr.left = 0; dirTr.x = 0;
        }
        if (zoomr.top < 0) {
            zoomr.bottom -= zoomr.top; zoomr.top = 0; dirTr.y = 0;
        }
        if (zoomr.bottom > heightImage) {
            zoomr.top += (heightImage - zoomr.bottom); zoomr.bottom = heightImage;
            dirTr.y = 0;
        }
        if (zoomr.right > widthImage) {
            zoomr.left += (widthImage - zoomr.right);
            zoomr.right = widthImage;
            dirTr.x = 0;
        }
    }
    /**
     * Needs at least four non-null vectors. They are moved to the corners of the displayed image,
     * clockwise from the top-left.
     */
    public void markersToBound(Vector2d[] markers){
        markers[0].setV(angleLSC.origin.x,angleLSC.origin.y);                                                                           // LT
        markers[1].setV(angleLSC.origin.x+ widthImageInView,angleLSC.origin.y);                                                         //RT
        markers[2].setV(angleLSC.origin.x+ widthImageInView,angleLSC.origin.y+heightImageInView);   //RB
        markers[3].setV(angleLSC.origin.x,angleLSC.origin.y+heightImageInView);                                                         //LB
    }
}
