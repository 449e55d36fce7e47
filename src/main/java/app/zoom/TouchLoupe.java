/*
 * Draws a round magnifier showing the bitmap around the corner or edge being dragged.
 * setActiveTouch and releaseTouch choose which ForTouch to follow, and drawLoupe draws nothing
 * unless that touch is set and active. On each draw, layoutLoupe places a square loupe in one of
 * eight anchor spots, avoiding the side the focus is close to. drawLoupe then cuts a window around
 * the focus, clips it to the bitmap, turns it into the bitmap's unrotated frame by the display
 * angle, copies those pixels into a temporary bitmap and stretches it into a circular clip with a
 * white crosshair on top.
 */
package app.zoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import app.scan.CornerDistance;

public class TouchLoupe {
    private static final String LOG_TAG = "|||| "+TouchLoupe.class.getSimpleName()+" :";
    public enum AnchorPosition {LEFT_UP,RIGHT_UP,RIGHT_DOWN,LEFT_DOWN,LEFT_CENTER,RIGHT_CENTER,TOP_CENTER,BOTTOM_CENTER};
    private ForTouch activeTouch;

    private AnchorPosition anchor = AnchorPosition.LEFT_UP;
    private Rect loupeRect;

    public TouchLoupe(){
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(6.f);
    }

    /**
     * Rotates the top-left and bottom-right points about the origin, then reorders the coordinates
     * so that left is no greater than right and top no greater than bottom. For example, at -90
     * the rect (10,20,30,40) becomes (20,-30,40,-10). Only 0, -90, -180 and -270 are handled; any
     * other angle returns an empty Rect.
     */
    private Rect rotateRect(int angle, Rect rect){
        Rect r = new Rect();
        float dst[] = new float[4];
        dst[0] = rect.left;dst[1] = rect.top;dst[2] = rect.right;dst[3] = rect.bottom;
        Matrix m = new Matrix();
        m.setRotate(angle);m.mapPoints(dst);
        if(angle==0)
            r.set((int)dst[0],(int)dst[1],(int)dst[2],(int)dst[3]);
        if(angle==-90){
            r.set((int)dst[0],(int)dst[3],(int)dst[2],(int)dst[1]);
        }
        if(angle==-180) {
            r.set((int) dst[2], (int) dst[3], (int) dst[0], (int) dst[1]);
        }
        if(angle==-270) {
            r.set((int) dst[2], (int) dst[1], (int) dst[0], (int) dst[3]);
        }
        return r;
    }

    private  final Vector2d focusPoint = new Vector2d();
    /**
     * The loupe side is 30% of the shorter image side, the flip threshold is 0.9 of its diagonal,
     * and the margin is one eighth of the side; for 3000x4000 this gives 900, about 1145 and 112.
     */
    private void layoutLoupe(Vector2d pt, int id, boolean isEdge, CropArea crop_area){
        int bmpW = crop_area.imageWidth;
        int bmpH = crop_area.imageHeight;
        int minRes = Math.min(bmpW, bmpH);
        float rawSize = minRes*0.3f;
        int size = (int) rawSize;
        final float loupeRadius = (float) (Math.sqrt(rawSize*rawSize+rawSize*rawSize) * (0.9f));
        int dist = (int)(rawSize/8f);

        // An edge touch anchors the loupe at the middle of the nearest edge, unless the point lies
        // within loupeRadius of that edge; then the loupe moves to the opposite edge so it does
        // not cover the point.
        if(isEdge){
            CornerDistance.EdgeDistance edgeDistance = CornerDistance.nearestEdge(pt, bmpW, bmpH);
            if(edgeDistance.index == 0){//top
                anchor = AnchorPosition.TOP_CENTER;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.BOTTOM_CENTER;
            }
            else if(edgeDistance.index == 1){//right
                anchor = AnchorPosition.RIGHT_CENTER;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.LEFT_CENTER;
            }
            else if(edgeDistance.index == 2){//bottom
                anchor = AnchorPosition.BOTTOM_CENTER;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.TOP_CENTER;
            }
            else if(edgeDistance.index == 3){//left
                anchor = AnchorPosition.LEFT_CENTER;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.RIGHT_CENTER;
            }
        } else {
            // A corner touch anchors at the nearest corner, or at the corner above or below it on
            // the same side when the point is too close to it.
            CornerDistance.EdgeDistance edgeDistance = CornerDistance.nearestCorner(pt, bmpW, bmpH);
            if(edgeDistance.index == 0){//left top corner
                anchor = AnchorPosition.LEFT_UP;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.LEFT_DOWN;
            }
            else if(edgeDistance.index == 1){//right top corner
                anchor = AnchorPosition.RIGHT_UP;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.RIGHT_DOWN;
            }
            else if(edgeDistance.index == 2){//right bottom corner
                anchor = AnchorPosition.RIGHT_DOWN;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.RIGHT_UP;
            }
            else if(edgeDistance.index == 3){//left bottom corner
                anchor = AnchorPosition.LEFT_DOWN;
                if(edgeDistance.distance<loupeRadius) anchor = AnchorPosition.LEFT_UP;
            }
        }
        // The loupe is placed in image coordinates at its anchor, then pulled inward by dist from
        // each edge it touches.
        loupeRect = new Rect(0, 0, size, size);
        switch (anchor){
            case RIGHT_DOWN:
                loupeRect.offset(bmpW-size, bmpH-size);
                loupeRect.offset(-dist, -dist);
                break;
            case RIGHT_UP:
                loupeRect.offset(bmpW-size, 0);
                loupeRect.offset(-dist, dist);
                break;
            case RIGHT_CENTER:
                loupeRect.offset(bmpW-size, (bmpH-size)/2);
                loupeRect.offset(-dist, 0);
                break;
            case LEFT_DOWN:
                loupeRect.offset(0, bmpH-size);
                loupeRect.offset(dist, -dist);
                break;
            case LEFT_UP:
                loupeRect.offset(0, 0);
                loupeRect.offset(dist, dist);
                break;
            case LEFT_CENTER:
                loupeRect.offset(0, (bmpH-size)/2);
                loupeRect.offset(dist, 0);
                break;
            case TOP_CENTER:
                loupeRect.offset((bmpW-size)/2, 0);
                loupeRect.offset(0, dist);
                break;
            case BOTTOM_CENTER:
                loupeRect.offset((bmpW-size)/2, bmpH-size);
                loupeRect.offset(0, -dist);
                break;
            default:
                break;
        }
    }

    public void setActiveTouch(ForTouch t){
        activeTouch = t;
    }
    /**
     * A null argument clears the touch in every case; otherwise the touch is cleared only when its
     * index matches the active one.
     */
    public void releaseTouch(ForTouch t){
        if(t==null)
            activeTouch = null;
        else if(activeTouch!=null && activeTouch.index == t.index)
            activeTouch = null;
    }

    /**
     * Static, so it is shared by all instances, and each constructor sets the same colour and
     * width again.
     */
    private static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void drawLoupe(Canvas canvas, Bitmap bmp, Vector2d corners[], CropArea crop_area, int bmpW, int bmpH, int angle) {
        if(activeTouch==null) return;
        if(!activeTouch.isActive) return;

        int bw = bmp.getWidth();int bh = bmp.getHeight();
        // For a corner this is the corner index; for an edge it is the edge from corners[id] to
        // the next corner, wrapping from the last corner back to the first.
        int id = activeTouch.isAngleNearlyCenter ? activeTouch.ID_nearAngle : activeTouch.ID_nearCenter;

        // For an edge touch, the layout and the focus use the midpoint of the dragged edge.
        Vector2d edgePt = new Vector2d();
        if(!activeTouch.isAngleNearlyCenter){
            Vector2d edgeStart = corners[id], edgeEnd = corners[(id+1)%corners.length];
            edgePt.setV(edgeStart);
            edgePt.add((edgeEnd.x-edgeStart.x)*0.5f, (edgeEnd.y-edgeStart.y)*0.5f);
        }
        layoutLoupe(activeTouch.isAngleNearlyCenter ? corners[id] : edgePt, id, !activeTouch.isAngleNearlyCenter, crop_area);

        // The focus is kept in crop-local coordinates, so it can be scaled by kscW and kscH below.
        if(activeTouch.isAngleNearlyCenter)
            focusPoint.setV(corners[activeTouch.ID_nearAngle].subtract( crop_area.localSC.origin ));
        else focusPoint.setV( edgePt.subtract( crop_area.localSC.origin ) );

        // Maps crop coordinates to display coordinates. The window around the focus is half the
        // loupe size (after integer halving) times the scale, so it is drawn at about twice its
        // size; for example, a 900 loupe at scale 0.5 gives a 225-pixel-wide window.
        float kscW = (float)(bmpW)/(float)crop_area.cropWidth;
        float kscH = (float)(bmpH)/(float)crop_area.cropHeight;
        int l = (int)(focusPoint.x*kscW - (loupeRect.width()/2*kscW)/2);
        int t = (int)(focusPoint.y*kscH - (loupeRect.height()/2*kscH)/2);
        int b = (int)(focusPoint.y*kscH + (loupeRect.height()/2*kscH)/2);
        int r = (int)(focusPoint.x*kscW + (loupeRect.width()/2*kscW)/2);

        Vector2d offset = new Vector2d(0,0);

        // target rectangle keeps the full size, the source rectangle is clipped to the bitmap
        int dl = l, dt = t, dr = r, db = b;
        // Clipping is applied only when the window is smaller than the bitmap. The source edge is
        // clamped, while the destination keeps the full window size, so the clipped part stays
        // empty.
        if(r-l<bmpW && r-l>0 && b-t<bmpH && b-t>0) {
            if (l < 0) {offset.add((float)l*loupeRect.width()/(r-l), 0f);dr = r-l;dl = 0;l=0;}
            else if (r > bmpW){offset.add((float)(r-bmpW)*loupeRect.width()/(r-l), 0);int per = (r- bmpW);dl=l-per;dr=bmpW;r=bmpW;}
            if (t < 0) {offset.add(0, (float)t*loupeRect.height()/(b-t));db = b-t;dt = 0;t=0;}
            else if (b > bmpH){offset.add(0, (float)(b-bmpH)*loupeRect.height()/(b-t));int per = (b-bmpH);dt=t-per;db=bmpH;b=bmpH;}
        }

        Rect srcRect = new Rect(l, t, r, b);
        Rect dstRect = new Rect(dl, dt, dr, db);

        // The rects are shifted to be centred on the display centre, turned back by the display
        // angle, then recentred on the bitmap's own size, which turns display coordinates into
        // pixel coordinates of the unrotated bitmap.
        srcRect = rotateRect(-angle, new Rect((int)(srcRect.left-bmpW*.5f), (int)(srcRect.top-bmpH*.5f), (int)(srcRect.right-bmpW*.5f), (int)(srcRect.bottom-bmpH*.5f)));
        srcRect.left+=(bw*.5f);srcRect.right+=(bw*.5f);srcRect.top+=(bh*.5f);srcRect.bottom+=(bh*.5f);
        dstRect = rotateRect(-angle, new Rect((int)(dstRect.left-bmpW*.5f), (int)(dstRect.top-bmpH*.5f), (int)(dstRect.right-bmpW*.5f), (int)(dstRect.bottom-bmpH*.5f)));
        dstRect.left+=(bw*.5f);dstRect.right+=(bw*.5f);dstRect.top+=(bh*.5f);dstRect.bottom+=(bh*.5f);

        // With the canvas rotated by angle, drawing into loupeR, which is loupeRect turned back,
        // lands on loupeRect on screen.
        canvas.save();canvas.rotate(angle);
        Rect loupeR = rotateRect(-angle, loupeRect);

        Path path = new Path();
        path.addCircle(loupeR.centerX(), loupeR.centerY(), loupeR.width()*0.5f, Path.Direction.CCW);
        canvas.clipPath(path);

        int dst_w = dstRect.width();int dst_h = dstRect.height();
        Bitmap subBmp;
        // The temporary bitmap has the destination's size, and a negative width or height is
        // replaced by 0.
        if(dst_w<0 && dst_h<0)subBmp = Bitmap.createBitmap(0, 0,Bitmap.Config.ARGB_8888);
        else if(dst_w<0)subBmp = Bitmap.createBitmap(0, dst_h,Bitmap.Config.ARGB_8888);
        else if(dst_h<0)subBmp = Bitmap.createBitmap(dst_w, 0,Bitmap.Config.ARGB_8888);
        else subBmp = Bitmap.createBitmap(dst_w, dst_h,Bitmap.Config.ARGB_8888);

        {
            Canvas cc = new Canvas(subBmp);
            // A black fill makes the clipped-off part of the window show as black.
            cc.drawColor(Color.BLACK);
            // Lines up the right and bottom edges of source and destination, so when the window
            // was clipped at the left or top, the pixels shift right or down and the black gap is
            // left on the clipped side.
            int diff_x = dstRect.right - srcRect.right;
            int diff_y = dstRect.bottom - srcRect.bottom;
            Rect dst = new Rect(diff_x, diff_y, diff_x+srcRect.width(), diff_y+srcRect.height());
            if(diff_x!=0 || diff_y!=0)
                cc.drawBitmap(bmp, srcRect, dst, null);
            else
                cc.drawBitmap(bmp, srcRect, new Rect(0, 0, srcRect.width(), srcRect.height()), null);
            // Stretching the window into the full loupe is what produces the magnification.
            canvas.drawBitmap(subBmp, null, loupeR, null);
        }
        // Restoring removes the rotation and the circular clip, so the crosshair is drawn upright
        // at loupeRect in screen coordinates.
        canvas.restore();

        {
            // Each crosshair arm is one twelfth of the loupe width, so each line spans one sixth
            // of it.
            int sz = (int) (loupeR.width() / (3f*4f));

            offset.setV(0f, 0f);
            canvas.drawLine(loupeRect.centerX() - sz + offset.x, loupeRect.centerY() + offset.y, loupeRect.centerX() + sz + offset.x, loupeRect.centerY() + offset.y, strokePaint);
            canvas.drawLine(loupeRect.centerX() + offset.x, loupeRect.centerY() - sz + offset.y, loupeRect.centerX() + offset.x, loupeRect.centerY() + sz + offset.y, strokePaint);

            float ksc = 1.1538f;
            canvas.save();
            canvas.scale(ksc, ksc, loupeRect.centerX(), loupeRect.centerY());
            canvas.restore();
        }
    }
}
