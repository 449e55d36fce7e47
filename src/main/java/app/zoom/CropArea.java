/*
 * Finds the centred part of an image that matches the view's aspect ratio, then clamps points and
 * tests containment against it. fitToView has to run first: it stores the sizes, picks cropWidth
 * and cropHeight, and sets localSC's origin and axes, which clampPoint, isOutside and getCorners
 * all read. A point is moved into localSC, compared with 0..cropWidth and 0..cropHeight, and
 * written back in image coordinates. clampRect instead works against the stored view size.
 */
package app.zoom;

import android.graphics.RectF;

import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.LSC;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

public class CropArea {
    private static final String LOG_TAG = "||||" + CropArea.class.getSimpleName();

    //set through method
    public int imageWidth, imageHeight;
    int viewWidth, viewHeight;

    //whats used in actual computations
    public float viewAspect, imageAspect;
    /**
     * True when the view is at least as wide, relative to its height, as the image, so the full
     * image width is kept and the height is cropped.
     */
    boolean fitsWidth;
    public RectF visibleRect = new RectF();
    public RectF originalRect = new RectF();
    public LSC localSC = new LSC();

    public int cropWidth, cropHeight;

    /**
     * Scratch vector shared by clampPoint and isOutside, which makes those calls unsuitable for
     * concurrent use.
     */
    private final Vector2d localPoint = new Vector2d();
    /**
     * Clamps each axis on its own and writes the result back into point. When forTouch is given,
     * its X and Y flags are set to true if that axis had to be clamped and to false if it was
     * already inside; pass null to skip the flags.
     */
    public void clampPoint(Vector2d point, ForTouch forTouch){
        localSC.pointToLocalSC(point, localPoint);
        if(localPoint.x < 0f){
            if(forTouch!=null) forTouch.canSetZoomRegime_X = true;
            localPoint.x = 0;
        }
        else if(localPoint.x > cropWidth){
            if(forTouch!=null) forTouch.canSetZoomRegime_X = true;
            localPoint.x = cropWidth;
        }
        else if(forTouch!=null) forTouch.canSetZoomRegime_X = false;
        if(localPoint.y < 0f){
            if(forTouch!=null) forTouch.canSetZoomRegime_Y=true;
            localPoint.y = 0;
        }
        else if(localPoint.y > cropHeight){
            if(forTouch!=null) forTouch.canSetZoomRegime_Y=true;
            localPoint.y = cropHeight;
        }
        else if(forTouch!=null) forTouch.canSetZoomRegime_Y=false;
        localSC.pointToGlobalSC(localPoint, point);
    }

    /**
     * Slides the rect back inside 0..viewWidth by 0..viewHeight without changing its size, and
     * zeroes the matching origin component whenever it moves; for example, left -10 and right 90
     * become 0 and 100. Bottom and right are checked after top and left, so a rect larger than the
     * view ends up aligned to the bottom or right edge.
     */
    public void clampRect(RectF rect, Vector2d origin){
        if(rect.left<0f){
            rect.right-=rect.left;
            rect.left=0;
            origin.x=0;
        }
        if(rect.top<0f){
            rect.bottom-=rect.top;
            rect.top=0;
            origin.y=0;
        }
        if(rect.bottom>viewHeight){
            rect.top+=viewHeight-rect.bottom;
            rect.bottom=viewHeight;
            origin.y=0;
        }
        if(rect.right>viewWidth){
            rect.left+=viewWidth-rect.right;
            rect.right=viewWidth;
            origin.x=0;
        }
    }

    public void fitToView( int imageWidth, int imageHeight, int viewWidth, int viewHeight ){
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        viewAspect = (float) viewWidth / viewHeight;
        imageAspect = (float) imageWidth / imageHeight;

        fitsWidth = viewAspect>=imageAspect;
        if(fitsWidth) {
            // Keeps the full width and derives a height with the view's aspect ratio, centred
            // vertically; the integer division rounds the offset down.
            cropHeight = (int) (imageWidth * 1f/viewAspect);
            localSC.origin.setV(0f, (imageHeight - cropHeight)/2 );
            localSC.xAxis.setV( 1f, 0f );
            localSC.yAxis.setV( 0f, 1f );
            localSC.findoriginToLSC();

            cropWidth = imageWidth;
        } else {
            // Example: image 4000x3000 and view 1080x1920 (aspect 0.5625) give cropWidth 1687 and
            // an x origin of (4000-1687)/2 = 1156.
            cropWidth = (int) (imageHeight * viewAspect);
            localSC.origin.setV( (imageWidth - cropWidth)/2, 0f );
            localSC.xAxis.setV( 1f, 0f );
            localSC.yAxis.setV( 0f, 1f );
            localSC.findoriginToLSC();

            cropHeight = this.imageHeight;
        }

        // visibleRect is the crop rectangle in image coordinates pulled in by 4 on every side;
        // originalRect keeps the rectangle before that inset.
        visibleRect.set(  localSC.origin.x, localSC.origin.y, localSC.origin.x+cropWidth, localSC.origin.y+ cropHeight );
        originalRect.set( visibleRect );
        visibleRect.left+=4; visibleRect.right-=4; visibleRect.top+=4; visibleRect.bottom-=4;
    }

    //returns true when the image point lies outside the crop area
    public boolean isOutside(Vector2d imagePoint){
        localSC.pointToLocalSC(imagePoint, localPoint);
        // The bounds are inclusive, so a point exactly on the crop edge counts as inside.
        return ((localPoint.x<0f) || (localPoint.x>cropWidth) || (localPoint.y<0f) || (localPoint.y>cropHeight));
    }

    /**
     * Fills four preallocated vectors in image coordinates, in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    public void getCorners( Vector2d[] corners ) {
        corners[0].setV( localSC.origin );
        corners[1].setV( localSC.origin.x+cropWidth, localSC.origin.y );
        corners[2].setV( localSC.origin.x+cropWidth, localSC.origin.y+cropHeight );
        corners[3].setV( localSC.origin.x, localSC.origin.y+cropHeight );
    }
}
