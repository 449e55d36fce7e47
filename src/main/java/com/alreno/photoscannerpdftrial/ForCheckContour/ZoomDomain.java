/*
 * Draws a circular magnifier showing the bitmap around the contour corner or edge centre being
 * dragged. attacheToTouch stores the touch state that draw reads. update_zoom_rects picks one of
 * eight window spots in the view that avoids covering the point. draw then maps the point from
 * view to bitmap pixels, crops around it, clamps the crop at the bitmap borders with black filling
 * the gap, undoes the display rotation and paints the crop, scaled, into the window with a
 * crosshair and a frame.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Utils.ContourUtils;

public class ZoomDomain {
    static Paint borderPaint = new Paint();

    static final float scaleFactor = 2f;
    static Paint aimPaint = new Paint();
    ForTouch listenTouch;
    /**
     * Set by each draw that passes the touch checks, to whether a non-empty crop inside the bitmap
     * size was possible.
     */
    public boolean canDraw;
    Position currentPos;

    /**
     * Replaces the static aim paint and restyles the static border paint, so all instances share
     * the latest settings.
     */
    public ZoomDomain(){
        aimPaint = new Paint();
        aimPaint.setColor(AppData.new_accent_color);
        aimPaint.setStrokeWidth(8);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(aimPaint.getColor());
        borderPaint.setStrokeWidth(12);
        borderPaint.setAntiAlias(true);
    }
    public void attacheToTouch(ForTouch _forTouch){
        listenTouch = _forTouch;
    }
    /**
     * A null argument detaches unconditionally; otherwise the stored touch is released only if it
     * has the same index.
     */
    public void detacheFromTouch(ForTouch _forTouch){
        if(_forTouch == null)listenTouch = null;
        else if(listenTouch != null && listenTouch.index == _forTouch.index) listenTouch = null;
    }
    /**
     * Kept across calls, so if the nearest id matches none of the cases the window stays where it
     * was; it starts at the top-left.
     */
    Position currPos = Position.LEFT_UP;
    Vector2d point = new Vector2d();
    private Rect rectInView;
    /**
     * Does nothing unless an active touch is attached. Crop coordinates are worked out in the
     * _bmpWidth x _bmpHeight frame and then turned by -delta_angle about the centre into
     * bmpForCheck's own frame.
     */
    public void draw(Canvas canvas, Bitmap bmpForCheck, Vector2d[] cornerPoints, Vector2d[] centerPoints,
                     BoundsChecker _boundsChecker, int _bmpWidth, int _bmpHeight, int delta_angle){
        if(listenTouch == null)return;
        if(!listenTouch.isActive) return;
        int cPointId;
        // isAngleNearlyCenter selects a corner marker; otherwise the nearest edge centre is
        // magnified.
        if (listenTouch.isAngleNearlyCenter) cPointId = listenTouch.ID_nearAngle;
        else cPointId = listenTouch.ID_nearCenter;
        Vector2d initialPoint;
        if(listenTouch.isAngleNearlyCenter) initialPoint = cornerPoints[cPointId];
        else initialPoint = centerPoints[cPointId];
        update_zoom_rects(initialPoint, cPointId, !listenTouch.isAngleNearlyCenter, _boundsChecker);
        if (listenTouch.isAngleNearlyCenter) point.setV(cornerPoints[listenTouch.ID_nearAngle].subtract(_boundsChecker.angleLSC.origin));
        else point.setV(centerPoints[listenTouch.ID_nearCenter].subtract(_boundsChecker.angleLSC.origin));
        float prop;
        // Bitmap pixels per view pixel on each axis, from the image's size in the view.
        prop = _bmpHeight / (float) _boundsChecker.heightImageInView;
        float prop2 = _bmpWidth / (float) _boundsChecker.widthImageInView;
        // The crop's half-size is half the window size converted to bitmap pixels and halved
        // again, so the crop spans half the window in view pixels and appears at twice its size.
        // Example: a 300 px window with prop2 = 2 gives a half-width of 150 and a crop 300 bitmap
        // pixels wide, which is 150 view pixels.
        int _left = (int) (point.x * prop2 - rectInView.width() / 2 * prop2 / 2);
        int _top = (int) (point.y * prop - rectInView.height() / 2 * prop / 2);
        int _bottom = (int) (point.y * prop + rectInView.height() / 2 * prop / 2);
        int _right = (int) (point.x * prop2 + rectInView.width() / 2 * prop2 / 2);
        boolean canDraw;
        Vector2d point = new Vector2d(0,0);
        // Drawing goes ahead only when the crop is non-empty and narrower and shorter than the
        // bitmap, so the shifts below can keep the target inside it.
        this.canDraw = canDraw = _right - _left < _bmpWidth && _right - _left > 0 && (_bottom - _top < _bmpHeight) && (_bottom - _top) > 0;
        if(!canDraw) return;
        // source area in the bitmap; the target area is shifted when the zoom window crosses a bitmap border
        int fromLeft = _left, fromTop = _top, fromRight = _right, fromBottom = _bottom;
        if(canDraw){
            // At a border the source (from*) is clipped while the target (_left.._right) keeps its
            // width and is shifted inside; e.g. _left = -20 and _right = 80 give source 0..80 and
            // target 0..100, leaving 20 pixels to show as black.
            if(_left < 0) {
                point.add((float)_left * rectInView.width() / (_right - _left), 0);
                fromLeft = 0;
                _right = _left*-1 + _right;
                _left = 0;
            }
            else if(_right > _bmpWidth){
                int over_right = _right - _bmpWidth;
                point.add((float)over_right * rectInView.width() / (_right - _left), 0);
                fromRight = _bmpWidth;
                _left = _left - over_right;
                _right = _bmpWidth;
            }
            if(_top < 0){
                point.add(0, (float)_top * rectInView.height() / (_bottom - _top));
                fromTop = 0;
                _bottom = _top*-1 + _bottom;
                _top = 0;
            }
            else if(_bottom > _bmpHeight){
                int down_over = _bottom - _bmpHeight;
                point.add(0, (float)down_over * rectInView.height() / (_bottom - _top));
                fromBottom = _bmpHeight;
                _top = _top - down_over;
                _bottom = _bmpHeight;
            }
        }
        int delta_angle_1 = -delta_angle;
        float halfWidth = _bmpWidth * 0.5f;
        float halfHeight = _bmpHeight * 0.5f;
        // Makes the rect relative to the displayed bitmap centre, turns it back by delta_angle,
        // then re-anchors it at bmpForCheck's centre so it addresses that bitmap's pixels.
        Rect tempRect = rotateRect(delta_angle_1, new Rect((int)(fromLeft - halfWidth), (int)(fromTop - halfHeight), (int)(fromRight - halfWidth), (int)(fromBottom - halfHeight)));
        tempRect.left = (int)(tempRect.left + bmpForCheck.getWidth()*0.5f); tempRect.right = (int)(tempRect.right + bmpForCheck.getWidth()*0.5f);
        tempRect.top = (int)(tempRect.top + bmpForCheck.getHeight()*0.5f); tempRect.bottom = (int)(tempRect.bottom + bmpForCheck.getHeight()*0.5f);
        Rect fromRect = tempRect;
        tempRect = rotateRect(delta_angle_1, new Rect((int)(_left - halfWidth), (int)(_top - halfHeight), (int)(_right - halfWidth), (int)(_bottom - halfHeight)));
        tempRect.left = (int)(tempRect.left + bmpForCheck.getWidth()*0.5f); tempRect.right = (int)(tempRect.right + bmpForCheck.getWidth()*0.5f);
        tempRect.top = (int)(tempRect.top + bmpForCheck.getHeight()*0.5f); tempRect.bottom = (int)(tempRect.bottom + bmpForCheck.getHeight()*0.5f);
        Rect toRect = tempRect;

        canvas.save();
        // The canvas turns about its origin, so the window rect is pre-rotated the other way and
        // lands back on rectInView when drawn.
        canvas.rotate(delta_angle);
        Rect aimRect = rotateRect(delta_angle_1, rectInView);
        Path clippingPath = new Path();
        clippingPath.addCircle(aimRect.centerX(), aimRect.centerY(), aimRect.width()*0.5f, Path.Direction.CCW);
        canvas.clipPath(clippingPath);
        // Sized to the unclipped target and filled black, so any part of the crop outside the
        // bitmap shows as black.
        Bitmap innerMagnifiedImage = Bitmap.createBitmap(toRect.width(), toRect.height(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas tempImage = new android.graphics.Canvas(innerMagnifiedImage);
        tempImage.drawColor(Color.BLACK);
        // Where the clipped source sits inside the target; with no rotation it is 0 when clipped
        // at the right or bottom, and for the -20 example deltaX = 100 - 80 = 20.
        int deltaX = toRect.right - fromRect.right;
        int deltaY = toRect.bottom - fromRect.bottom;
        tempImage.drawBitmap(bmpForCheck, fromRect, new Rect(deltaX, deltaY, deltaX + fromRect.width(), deltaY + fromRect.height()), null);
        canvas.drawBitmap(innerMagnifiedImage, null, aimRect, null);
        canvas.restore();

        // The crosshair arms are a twelfth of the window width long and are drawn unrotated at the
        // window centre.
        int length = aimRect.width() / 12;
        point.setV(0,0);
        canvas.drawLine(rectInView.centerX() - length + point.x, rectInView.centerY() + point.y, rectInView.centerX() + length + point.x, rectInView.centerY() + point.y, aimPaint);
        canvas.drawLine(rectInView.centerX() + point.x, rectInView.centerY() - length + point.y, rectInView.centerX() + point.x, rectInView.centerY() + length + point.y, aimPaint);

        canvas.save();
        // The frame image is drawn about 15 percent larger than the window, scaled around its
        // centre, so it reaches past the window's edges.
        canvas.scale(1.1538f,1.1538f,rectInView.centerX(),rectInView.centerY());
        canvas.drawBitmap(AppData.zoom_area_bmp, null, rectInView, null);
        canvas.restore();


    }

    /**
     * Rotates a rect's two corners about the origin and reorders them so left < right and top <
     * bottom. Only 0, -90, -180 and -270 are handled; any other value returns an empty rect.
     * Example: -90 maps (x, y) to (y, -x), so (l, t, r, b) becomes (t, -r, b, -l).
     */
    private Rect rotateRect(int value, Rect rect){
        Rect rt = new Rect();
        float[] point = new float[]{rect.left, rect.top, rect.right, rect.bottom};
        Matrix rotator = new Matrix();
        rotator.setRotate(value);
        rotator.mapPoints(point);
        if(value == 0)
            rt.set((int)point[0], (int)point[1], (int)point[2], (int)point[3]);
        if(value == -90)
            rt.set((int)point[0], (int)point[3], (int)point[2], (int)point[1]);
        if(value == -180)
            rt.set((int)point[2], (int)point[3], (int)point[0], (int)point[1]);
        if(value == -270)
            rt.set((int)point[2], (int)point[1], (int)point[0], (int)point[3]);
        return rt;
    }
    /**
     * Places a square window, 30 percent of the smaller view side, at one of eight spots inset by
     * an eighth of its size. The spot follows the view corner or edge centre nearest the point.
     * When the point is within snapRange of it, the window jumps to the vertically opposite corner
     * or the opposite edge centre so it does not cover the point.
     */
    private void update_zoom_rects(Vector2d iPoint, int id, boolean isCenter, BoundsChecker boundsChecker){

        final float center_snap_scale = 0.9f;
        final float size_scale = 0.3f;
        final int cell_cnt = 8;
        int _width = boundsChecker.widthView;
        int _height = boundsChecker.heightView;
        float size = size_scale*Math.min(_width,_height);
        // Example: a 1080x1920 view gives size 324, snapRange about 412 and cell_size 40.
        float snapRange = (float)(Math.sqrt(size*size + size*size)*center_snap_scale);
        int cell_size = (int)(size / cell_cnt);
        if(isCenter){
            ContourUtils.Info crn_info;
            crn_info = ContourUtils.getClosestCenter(iPoint, _width, _height);
            if (crn_info.id == 0) {
                currPos = Position.TOP_CENTER;
                if(crn_info.distance < snapRange)
                    currPos = Position.BOTTOM_CENTER;
            }
            else if(crn_info.id == 1) {
                currPos = Position.RIGHT_CENTER;
                if(crn_info.distance < snapRange)
                    currPos = Position.LEFT_CENTER;
            }
            else if(crn_info.id == 2) {
                currPos = Position.BOTTOM_CENTER;
                if(crn_info.distance < snapRange)
                    currPos = Position.TOP_CENTER;
            }
            else if(crn_info.id == 3) {
                currPos = Position.LEFT_CENTER;
                if(crn_info.distance < snapRange)
                    currPos = Position.RIGHT_CENTER;
            }
        }
        else{
            ContourUtils.Info crn_info;
            crn_info = ContourUtils.getClosestCorner(iPoint, _width, _height);
            if (crn_info.id == 0) {
                currPos = Position.LEFT_UP;
                if(crn_info.distance < snapRange)
                    currPos = Position.LEFT_DOWN;
            }
            else if(crn_info.id == 1) {
                currPos = Position.RIGHT_UP;
                if(crn_info.distance < snapRange)
                    currPos = Position.RIGHT_DOWN;
            }
            else if(crn_info.id == 2) {
                currPos = Position.RIGHT_DOWN;
                if(crn_info.distance < snapRange)
                    currPos = Position.RIGHT_UP;
            }
            else if(crn_info.id == 3) {
                currPos = Position.LEFT_DOWN;
                if(crn_info.distance < snapRange)
                    currPos = Position.LEFT_UP;
            }
        }
        // With that view, LEFT_UP gives (40, 40, 364, 364) and RIGHT_DOWN gives (716, 1556, 1040,
        // 1880).
        rectInView = new Rect(0, 0, (int)size, (int)size);
        switch (currPos){
            case LEFT_UP:
                rectInView.offset(0, 0);
                rectInView.offset(cell_size, cell_size);
                break;
            case LEFT_CENTER:
                rectInView.offset(0, (_height - (int)size) / 2);
                rectInView.offset(cell_size, 0);
                break;
            case LEFT_DOWN:
                rectInView.offset(0, _height - (int)size);
                rectInView.offset(cell_size, -cell_size);
                break;
            case TOP_CENTER:
                rectInView.offset((_width - (int)size)/2, 0);
                rectInView.offset(0, cell_size);
                break;
            case RIGHT_UP:
                rectInView.offset(_width - (int)size, 0);
                rectInView.offset(-cell_size, cell_size);
                break;
            case RIGHT_CENTER:
                rectInView.offset(_width - (int)size, (_height - (int)size) / 2);
                rectInView.offset(-cell_size, 0);
                break;
            case RIGHT_DOWN:
                rectInView.offset(_width - (int)size, _height - (int)size);
                rectInView.offset(-cell_size, -cell_size);
                break;
            case BOTTOM_CENTER:
                rectInView.offset((_width - (int)size)/2, _height - (int)size);
                rectInView.offset(0, -cell_size);
                break;
        }
    }
    public enum Position {
        LEFT_UP,
        RIGHT_UP,
        RIGHT_DOWN,
        LEFT_DOWN,
        LEFT_CENTER,
        RIGHT_CENTER,
        TOP_CENTER,
        BOTTOM_CENTER
    }
}
