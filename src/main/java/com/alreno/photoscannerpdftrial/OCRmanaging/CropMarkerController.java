/*
 * Lets the user drag a four-corner crop frame over a bitmap shown in a view, then cuts the chosen
 * region out of that bitmap. initPars must run first, once the view has a size: it fits the bitmap
 * into the view, places the corners, and creates the touch slots and midpoint vectors that draw
 * and touchListener later read. touchListener sends each of up to two pointers to either a corner
 * or a side midpoint. Each move shifts that marker, clamps it to the crop area, keeps the frame
 * axis-aligned and rechecks its shape; draw then repaints the dimmed outside, the edges and the
 * markers. crop_bmp maps the corners back into bitmap pixels and returns the cut.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import app.zoom.CropArea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.StringIds;

import app.scan.ToastHelper;

public class CropMarkerController {
    /**
     * Corners in view pixels; the inward shrink in initPars shows the order is top-left,
     * top-right, bottom-right, bottom-left. Corners i and i+1 (mod 4) bound side i, whose midpoint
     * is centersLines[i].
     */
    public Vector2d[] angles ;

    private final Paint paintEdges;
    private final Paint paintAngles;
    private final Paint paintAnglesAlfa;
    private final Paint paintAlphaWhite;
    private final Paint paintDomainNotCute;

    /**
     * Radius of the filled markers and of the outline rings; initPars sets both to the view width
     * divided by 33.
     */
    private int radius, radiusAlfa;
    /**
     * One slot per tracked pointer; a third finger gets no slot of its own.
     */
    private final ForTouch[] touches = new ForTouch[2];

    private final Path quadrangle;

    private View view;
    private Bitmap bmp;
    /**
     * Converts points between view coordinates and the crop area's local frame, which starts at
     * localSC.origin and spans cropWidth by cropHeight; every clamp and the mapping to bitmap
     * pixels go through it.
     */
    private final CropArea _boundsChecker = new CropArea();

    /**
     * Side midpoints, recomputed only inside drawContour, so touch hit tests use the positions
     * from the last drawn frame.
     */
    private final Vector2d[] centersLines = new Vector2d[4];
    private final Vector2d centerArea = new Vector2d();

    /**
     * Always true, so drawContour dims everything outside the frame through a clip.
     */
    private final boolean newDevice = true;

    private final Vector2d center = new Vector2d();

    public CropMarkerController(int _lineColor, int _markerColor, int _dimColor) {
        angles = new Vector2d[4];

        Path path = new Path();
        // Dash stamp: a 24 by 10 rounded bar that the path effect repeats every 40 px along each
        // edge, rotated to follow the line.
        path.addRoundRect(new RectF(-5, -5, 19, 5), 8.0f, 8.0f, Path.Direction.CW);

        paintEdges = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintEdges.setPathEffect(new PathDashPathEffect(path, 40, 0, PathDashPathEffect.Style.ROTATE));
        paintEdges.setColor(_lineColor);
        paintEdges.setAlpha(255);

        paintAngles = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAngles.setColor(_markerColor);
        paintAngles.setAlpha(255);

        paintAnglesAlfa = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAnglesAlfa.setColor(_lineColor);
        paintAnglesAlfa.setStyle(Paint.Style.STROKE);
        paintAnglesAlfa.setStrokeWidth(8);
        paintAnglesAlfa.setAlpha(255);

        paintAlphaWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAlphaWhite.setColor(_dimColor);
        paintAlphaWhite.setAlpha(150);

        paintDomainNotCute = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDomainNotCute.setColor(_dimColor);
        paintDomainNotCute.setAlpha(150);

        quadrangle = new Path();

    }

    /**
     * Scratch vector the move handlers reuse for points in the crop area's local frame; its
     * contents last for one call only.
     */
    Vector2d touchForNewSC = new Vector2d();

    /**
     * Latch that makes the invalid and valid toasts fire once per change of state rather than on
     * every move event.
     */
    private boolean canMessToast = true;

    /**
     * Runs after every move. The first move that makes the contour invalid shows a warning and
     * turns the markers red; the first move that makes it valid again shows the confirmation and
     * turns them blue.
     */
    private void badLoopVerify() {
        if (isExistZachlesty(angles)) {
            if (canMessToast) {
                ToastHelper.showTextDurationSafely(view.getContext(), view.getContext().getString(StringIds.cropContourInvalid), Toast.LENGTH_SHORT);
                setColorForPaint(Dimensions.redForExeptionsMarkers);
                canMessToast = false;
            }
        }else if (!canMessToast){
            ToastHelper.showTextDurationSafely(view.getContext(), view.getContext().getString(StringIds.cropContourValid), Toast.LENGTH_SHORT);
            setColorForPaint(Dimensions.colorBlueAndroid);
            canMessToast = true;
        }
    }

    /**
     * Draws in two passes, each wrapped in save/restore, so the clip set in the first pass does
     * not limit the edges and markers.
     */
    private void drawContour(Canvas canvas){

        canvas.save();

        quadrangle.reset();
        quadrangle.moveTo(angles[0].x, angles[0].y);
        quadrangle.lineTo(angles[1].x, angles[1].y);
        quadrangle.lineTo(angles[2].x, angles[2].y);
        quadrangle.lineTo(angles[3].x, angles[3].y);
        quadrangle.close();

        if(newDevice) {
            // A DIFFERENCE clip leaves only the area outside the quadrangle drawable, so drawPaint
            // dims everything except the chosen region.
            canvas.clipPath(quadrangle, Region.Op.DIFFERENCE);
            canvas.drawPaint(paintDomainNotCute);
        }else {
            canvas.drawPath(quadrangle, paintAlphaWhite);
        }

        canvas.restore();

        canvas.save();

        // The midpoints stored here are what searchNearCircleSecondRegim tests touches against.
        angles[0].ratioPoint(angles[1], .5f, centersLines[0]);
        angles[1].ratioPoint(angles[2], .5f, centersLines[1]);
        angles[2].ratioPoint(angles[3], .5f, centersLines[2]);
        angles[3].ratioPoint(angles[0], .5f, centersLines[3]);

        canvas.drawLine(angles[0].x, angles[0].y,
                        angles[1].x, angles[1].y,
                        paintEdges);
        canvas.drawLine(angles[1].x, angles[1].y,
                        angles[2].x, angles[2].y,
                        paintEdges);
        canvas.drawLine(angles[2].x, angles[2].y,
                        angles[3].x, angles[3].y,
                        paintEdges);
        canvas.drawLine(angles[3].x, angles[3].y,
                        angles[0].x, angles[0].y,
                        paintEdges);

        // Filled discs go at the corners and then at the midpoints; the stroked rings drawn after
        // them sit on top.
        canvas.drawOval(angles[0].x - radius, angles[0].y-radius, angles[0].x+radius, angles[0].y+radius, paintAngles);
        canvas.drawOval(angles[1].x - radius, angles[1].y-radius, angles[1].x+radius, angles[1].y+radius, paintAngles);
        canvas.drawOval(angles[2].x - radius, angles[2].y-radius, angles[2].x+radius, angles[2].y+radius, paintAngles);
        canvas.drawOval(angles[3].x - radius, angles[3].y-radius, angles[3].x+radius, angles[3].y+radius, paintAngles);

        canvas.drawOval(centersLines[0].x - radius, centersLines[0].y-radius, centersLines[0].x+radius, centersLines[0].y+radius, paintAngles);
        canvas.drawOval(centersLines[1].x - radius, centersLines[1].y-radius, centersLines[1].x+radius, centersLines[1].y+radius, paintAngles);
        canvas.drawOval(centersLines[2].x - radius, centersLines[2].y-radius, centersLines[2].x+radius, centersLines[2].y+radius, paintAngles);
        canvas.drawOval(centersLines[3].x - radius, centersLines[3].y-radius, centersLines[3].x+radius, centersLines[3].y+radius, paintAngles);

        canvas.drawOval(angles[0].x - radiusAlfa, angles[0].y-radiusAlfa, angles[0].x+radiusAlfa, angles[0].y+radiusAlfa, paintAnglesAlfa);
        canvas.drawOval(angles[1].x - radiusAlfa, angles[1].y-radiusAlfa, angles[1].x+radiusAlfa, angles[1].y+radiusAlfa, paintAnglesAlfa);
        canvas.drawOval(angles[2].x - radiusAlfa, angles[2].y-radiusAlfa, angles[2].x+radiusAlfa, angles[2].y+radiusAlfa, paintAnglesAlfa);
        canvas.drawOval(angles[3].x - radiusAlfa, angles[3].y-radiusAlfa, angles[3].x+radiusAlfa, angles[3].y+radiusAlfa, paintAnglesAlfa);

        canvas.drawOval(centersLines[0].x - radiusAlfa, centersLines[0].y-radiusAlfa, centersLines[0].x+radiusAlfa, centersLines[0].y+radiusAlfa, paintAnglesAlfa);
        canvas.drawOval(centersLines[1].x - radiusAlfa, centersLines[1].y-radiusAlfa, centersLines[1].x+radiusAlfa, centersLines[1].y+radiusAlfa, paintAnglesAlfa);
        canvas.drawOval(centersLines[2].x - radiusAlfa, centersLines[2].y-radiusAlfa, centersLines[2].x+radiusAlfa, centersLines[2].y+radiusAlfa, paintAnglesAlfa);
        canvas.drawOval(centersLines[3].x - radiusAlfa, centersLines[3].y-radiusAlfa, centersLines[3].x+radiusAlfa, centersLines[3].y+radiusAlfa, paintAnglesAlfa);

        canvas.restore();
    }

    /**
     * Subtracts the crop area's origin from each corner, then scales by bitmap size over crop
     * size. For example, a 2000x1500 bitmap shown at 500x375 gives k_x = k_y = 4, so a corner 100,
     * 50 px from the origin lands at 400, 200. Returns new vectors and leaves angles untouched.
     */
    private Vector2d[] get_markers_in_bmp_cs(Bitmap bmp){
        Vector2d[] markers = new Vector2d[4];
        float k_x = (float)bmp.getWidth() / _boundsChecker.cropWidth;
        float k_y = (float)bmp.getHeight() / _boundsChecker.cropHeight;
        for (int i = 0; i < 4; i++) {
            markers[i] = new Vector2d(angles[i].subtract(_boundsChecker.localSC.origin));
            markers[i].multiplyScalar(k_x, k_y);
        }
        return markers;
    }

    /**
     * Walks the corners in order and crosses each edge with the edge before it. The frame counts
     * as valid only when all four results are strictly negative, so a turn the other way, or a
     * zero from collinear or coinciding corners, makes this return true.
     */
    private static boolean isExistZachlesty(Vector2d[] angles){
        float det_0 = angles[2].subtract(angles[1]).cross(angles[1].subtract(angles[0]));
        float det_1 = angles[3].subtract(angles[2]).cross(angles[2].subtract(angles[1]));
        float det_2 = angles[0].subtract(angles[3]).cross(angles[3].subtract(angles[2]));
        float det_3 = angles[1].subtract(angles[0]).cross(angles[0].subtract(angles[3]));
        return (det_0 >= 0) || (det_1 >= 0) || (det_2 >= 0) || (det_3 >= 0);
    }

    /**
     * Picks the corner nearest to (x, y) by squared distance, which avoids square roots; on a tie
     * the lower index wins. Also records the touch as the start point for later move deltas.
     */
    private void searchNearCircleFirstRegim(float x, float y, ForTouch fT){
        float dist_0 = angles[0].subtract(x, y).lengthSqr();
        float dist_1 = angles[1].subtract(x, y).lengthSqr();
        float dist_2 = angles[2].subtract(x, y).lengthSqr();
        float dist_3 = angles[3].subtract(x, y).lengthSqr();
        fT.oldTouchPos.setV(x, y);
        int ID = 0;
        float min = dist_0;
        if(dist_1 < min){
            min = dist_1;
            ID = 1;
        }
        if(dist_2 < min){
            min = dist_2;
            ID = 2;
        }
        if(dist_3 < min){
            min = dist_3;
            ID = 3;
        }
        fT.ID_nearAngle = ID;
    }

    /**
     * Shifts side touch.ID_nearCenter along its one free axis: sides 0 and 2 move both endpoints
     * in y, sides 1 and 3 move them in x. The test takes the side's first corner advanced by the
     * full delta, in local coordinates. If that point would pass the bound checked for that side,
     * nothing moves and the matching canSetZoomRegime flag is raised instead.
     */
    private void secondRegimeMoveCentralMarker(ForTouch touch){
        touchForNewSC.setV(_boundsChecker.localSC.pointToLocalSC(angles[touch.ID_nearCenter].addReturnVector2d(touch.deltaTranslation)));
        switch (touch.ID_nearCenter){
            case 0:
                if(touchForNewSC.y > 0) {
                    touch.canSetZoomRegime_Y = false;
                    angles[0].y += touch.deltaTranslation.y;
                    angles[1].y += touch.deltaTranslation.y;
                }else {
                    touch.canSetZoomRegime_Y = true;
                }
                break;

            case 1:
                if(touchForNewSC.x < _boundsChecker.cropWidth) {
                    touch.canSetZoomRegime_X = false;
                    angles[1].x += touch.deltaTranslation.x;
                    angles[2].x += touch.deltaTranslation.x;
                }else {
                    touch.canSetZoomRegime_X = true;
                }
                break;

            case 2:
                if(touchForNewSC.y < _boundsChecker.cropHeight) {
                    touch.canSetZoomRegime_Y = false;
                    angles[2].y += touch.deltaTranslation.y;
                    angles[3].y += touch.deltaTranslation.y;
                }else {
                    touch.canSetZoomRegime_Y = true;
                }
                break;

            case 3:
                if(touchForNewSC.x > 0) {
                    touch.canSetZoomRegime_X = false;
                    angles[3].x += touch.deltaTranslation.x;
                    angles[0].x += touch.deltaTranslation.x;
                }else {
                    touch.canSetZoomRegime_X = true;
                }
                break;
        }
    }

    // a touch within a fifth of a side's length from its midpoint grabs the side marker
    private void searchNearCircleSecondRegim(float x, float y, ForTouch fT) {
        // The nearest corner is stored first, so a touch that misses every midpoint still drags
        // that corner, however far away it is.
        searchNearCircleFirstRegim(x, y, fT);

        final float k = 5.f;
        // Each threshold is the squared side length over 25, compared against a squared distance.
        // A 500 px side gives 10000, which is a 100 px radius around its midpoint.
        float delta_0 = angles[0].subtract(angles[1]).lengthSqr()/(k*k);
        float delta_1 = angles[1].subtract(angles[2]).lengthSqr()/(k*k);
        float delta_2 = angles[2].subtract(angles[3]).lengthSqr()/(k*k);
        float delta_3 = angles[3].subtract(angles[0]).lengthSqr()/(k*k);

        float dist_0 = centersLines[0].subtract(x, y).lengthSqr();
        float dist_1 = centersLines[1].subtract(x, y).lengthSqr();
        float dist_2 = centersLines[2].subtract(x, y).lengthSqr();
        float dist_3 = centersLines[3].subtract(x, y).lengthSqr();

        // Sides are tried in order 0 to 3 and the first hit wins, even when a later midpoint is
        // nearer.
        if(dist_0 < delta_0){
            fT.isAngleNearlyCenter = false;
            fT.ID_nearCenter = 0;
        }else if(dist_1 < delta_1){
            fT.isAngleNearlyCenter = false;
            fT.ID_nearCenter = 1;
        }else if(dist_2 < delta_2){
            fT.isAngleNearlyCenter = false;
            fT.ID_nearCenter = 2;
        }else if(dist_3 < delta_3){
            fT.isAngleNearlyCenter = false;
            fT.ID_nearCenter = 3;
        }else {
            // True makes secondRegimeTouchMove drag corner ID_nearAngle; false makes it drag side
            // ID_nearCenter.
            fT.isAngleNearlyCenter = true;
        }
    }

    private void secondRegimeTouchMove(float x, float y, ForTouch fT){
        // The delta is measured from this pointer's previous event, not from where the drag
        // started.
        fT.deltaTranslation.setV(x-fT.oldTouchPos.x, y - fT.oldTouchPos.y);
        if(fT.isAngleNearlyCenter) {

            angles[fT.ID_nearAngle].add(fT.deltaTranslation);
            touchForNewSC.setV(_boundsChecker.localSC.pointToLocalSC(angles[fT.ID_nearAngle]));
            // Clamps the moved corner into [0, cropWidth] by [0, cropHeight] of the local frame
            // and flags each axis that hit a bound.
            if(touchForNewSC.x < 0){
                fT.canSetZoomRegime_X = true;
                touchForNewSC.x = 0;
            }else if(touchForNewSC.x > _boundsChecker.cropWidth){
                fT.canSetZoomRegime_X = true;
                touchForNewSC.x = _boundsChecker.cropWidth;
            }else {
                fT.canSetZoomRegime_X = false;
            }
            if(touchForNewSC.y < 0){
                fT.canSetZoomRegime_Y = true;
                touchForNewSC.y = 0;
            }else if(touchForNewSC.y > _boundsChecker.cropHeight){
                fT.canSetZoomRegime_Y = true;
                touchForNewSC.y = _boundsChecker.cropHeight;
            }else {
                fT.canSetZoomRegime_Y = false;
            }
            angles[fT.ID_nearAngle].setV(_boundsChecker.localSC.pointToGlobalSC(touchForNewSC));//only for corrected point(for touchForNewSC)
            // Each neighbour takes the dragged corner's y or x, which keeps the frame an
            // axis-aligned rectangle; crop_bmp and get_center depend on that shape.
            switch (fT.ID_nearAngle){
                case 0:
                    angles[1].y = angles[0].y;
                    angles[3].x = angles[0].x;
                    break;

                case 1:
                    angles[0].y = angles[1].y;
                    angles[2].x = angles[1].x;
                    break;

                case 2:
                    angles[3].y = angles[2].y;
                    angles[1].x = angles[2].x;
                    break;

                default:
                    angles[2].y = angles[3].y;
                    angles[0].x = angles[3].x;
                    break;
            }
        }else {

            secondRegimeMoveCentralMarker(fT);

        }
        // The raw finger position is stored even after clamping, so later deltas apply to the
        // clamped corner. A finger 50 px past an edge that moves back 10 px moves the corner 10 px
        // inward at once.
        fT.oldTouchPos.setV(x, y);
        badLoopVerify();
    }

    /**
     * setColor replaces the alpha as well, which is why alpha is set after it. The rings drop to
     * alpha 120 here, below the 255 the constructor gave them.
     */
    private void setColorForPaint(int color){
        paintAngles.setColor(color);
        paintEdges.setAlpha(255);
        paintEdges.setColor(color);
        paintEdges.setAlpha(255);
        paintAnglesAlfa.setColor(color);
        paintAnglesAlfa.setAlpha(120);
    }



    /**
     * Takes left and top from corner 0, width from corners 0 to 1 and height from corners 1 to 2,
     * truncating each to int; this relies on the rectangle the move handlers keep. Mapped corners
     * 400,200 / 1600,200 / 1600,1200 give a 1200 by 1000 cut at 400, 200. When the cut spans the
     * full source, the source itself is returned.
     */
    public Bitmap crop_bmp(Bitmap src){
        Vector2d[] corners = get_markers_in_bmp_cs(src);
        int left = (int) corners[0].x;
        int top = (int) corners[0].y;
        int width = (int)(corners[1].x - corners[0].x);
        int height = (int)(corners[2].y - corners[1].y);
        if(width == src.getWidth() && height == src.getHeight())
            return src;
        else {
            return Bitmap.createBitmap(src, left, top, width, height);
        }

    }

    /**
     * Does nothing until initPars has supplied a bitmap. Otherwise it scales the bitmap into
     * visibleRect and draws the frame over it.
     */
    public void draw(Canvas canvas){
        if(_boundsChecker == null || bmp == null)
            return;

        canvas.drawBitmap(bmp, null, _boundsChecker.visibleRect, null);
        drawContour(canvas);
    }

    /**
     * Returns the midpoint of the 0–2 diagonal in a shared field that the next call overwrites, so
     * a caller that must keep it has to copy it.
     */
    public Vector2d get_center(){
        center.setV(angles[0].addReturnVector2d(angles[2]).multiplyScalarRet(.5f));//valid only for rectangle
        return center;
    }

    /**
     * Must run after the view is laid out, because it sizes everything from the view's width and
     * height. It must also run before draw or touchListener, which read the vectors and touch
     * slots it creates. Calling it again resets the corners and any touch in progress.
     */
    public void initPars(Bitmap _bmp, View view_, boolean shrink_angles){

        bmp = _bmp;
        view = view_;
        _boundsChecker.fitToView(view.getWidth(), view.getHeight(), bmp.getWidth(), bmp.getHeight());

        for (int i = 0; i < angles.length; i++) {
            angles[i] = new Vector2d();
        }
        _boundsChecker.getCorners(angles);
        if(shrink_angles) {
            // Integer margin of one sixteenth of the shorter view side: a 1080 by 1920 view gives
            // 67 px, pulling each corner inward along both axes.
            int delta_mrgn = Math.min(view.getWidth(), view.getHeight()) / 16;
            angles[0].add(delta_mrgn, delta_mrgn);
            angles[1].add(-delta_mrgn, delta_mrgn);
            angles[2].add(-delta_mrgn, -delta_mrgn);
            angles[3].add(delta_mrgn, -delta_mrgn);
        }
        for (int i = 0; i < centersLines.length; i++) {
            centersLines[i] = new Vector2d();
        }
        for (int i = 0; i < touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        // For example, 1080 / 33 = 32 px.
        radiusAlfa = view.getWidth()/33;
        radius = radiusAlfa;

        centerArea.setV((angles[0].x + angles[1].x + angles[2].x + angles[3].x)/4.f,
                        (angles[0].y + angles[1].y + angles[2].y + angles[3].y)/4.f);
    }

    /**
     * Returns true for the five handled actions so the gesture keeps coming here; any other
     * action, such as cancel, returns false and leaves the slots as they are.
     */
    public boolean touchListener(MotionEvent motionEvent) {
        int pos = motionEvent.getActionIndex();
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touches[0].index = pos;
                touches[0].isActive = true;
                touches[0].startTimeTouch = System.currentTimeMillis();

                searchNearCircleSecondRegim(motionEvent.getX(), motionEvent.getY(), touches[0]);
                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // When both slots are busy, found stays 0, so slot 0's target is chosen again from
                // the extra finger's position while slot 0 keeps its old pointer index.
                int found = 0;
                for (int i = 0; i < touches.length; i++) {
                    if (!touches[i].isActive) {
                        // When the new pointer takes index 0, slot 1's index is set to 1 before
                        // the free slot claims index 0.
                        if (pos == 0) touches[1].index = 1;
                        touches[i].index = pos;
                        touches[i].isActive = true;
                        touches[i].startTimeTouch = System.currentTimeMillis();
                        touches[i].oldTouchPos.setV(motionEvent.getX(pos), motionEvent.getY(pos));
                        found = i;
                        break;
                    }
                }
                searchNearCircleSecondRegim(motionEvent.getX(pos), motionEvent.getY(pos), touches[found]);
                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                for (int i = 0; i < touches.length; i++) {
                    if (touches[i].isActive && touches[i].canTouchMove) {
                        pos = touches[i].index;
                        // Each slot reads its own pointer index, so two fingers can drag two
                        // markers in one event.
                        secondRegimeTouchMove(motionEvent.getX(pos), motionEvent.getY(touches[i].index), touches[i]);
                    }
                }
                // The redraw also recomputes the midpoints used by the next hit test.
                view.invalidate();
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Lifting the last finger resets both slots, so no stale pointer carries into the
                // next gesture.
                if (touches[0].isActive) {
                    touches[0].clearValues();
                }
                if (touches[1].isActive) {
                    touches[1].clearValues();
                }
                view.invalidate();
                return true;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                for (int i = 0; i < touches.length; i++) {
                    // Clears the slot whose index matches the lifted pointer. When that pointer
                    // was index 0, the remaining pointer is renumbered to 0, so slot 1 takes index
                    // 0.
                    if (touches[i].index == pos) {
                        touches[i].clearValues();
                        if (pos == 0) //need to replace indices
                            touches[1].index = 0;
                        break;
                    }
                }
                view.invalidate();
                return true;
            }
        }
        return false;
    }

}
