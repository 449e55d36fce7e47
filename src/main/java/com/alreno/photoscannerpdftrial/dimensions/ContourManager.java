/*
 * Lets the user edit a four-corner document contour over a displayed bitmap, then draws the image,
 * the contour, its corner markers and a magnified loupe for each active finger. initialize fits
 * the shared crop bounds to the view, places the corners and creates the two touch slots, so it
 * must run before draw or touchListener. touchListener sends each event to the zoom helper and
 * then either translates the whole contour, drags one corner (free in arbitrary mode; in rectangle
 * mode a corner or an edge), or pans and pinches the zoomed image. Every edit re-checks the corner
 * order, then copies the corners into the check view's flat point array and invalidates the view.
 * beforeRotate, rotateAngles and afterRotate carry the corners through a rotation using
 * original_angles as the saved copy.
 */
package com.alreno.photoscannerpdftrial.dimensions;

import app.zoom.CornerPoints;
import app.zoom.CropArea;
import app.zoom.PageZoomController;
import app.zoom.RotateAnimator;

import app.scan.ToastHelper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.check_contour.CheckContourView;
import com.alreno.photoscannerpdftrial.editor.PhotoEditorView;
import com.alreno.photoscannerpdftrial.StringIds;

import java.util.Arrays;

public class ContourManager {

    /**
     * Log prefix shared by every log call in this class.
     */
    private static final String TAG = "|||| "+ContourManager.class.getSimpleName()+" :";
    /**
     * Values for shape_mode: SHAPE_MODE_ARBITRARY selects free corner dragging, and any other
     * value selects the rectangle-keeping drag.
     */
    public static final int
        SHAPE_MODE_RECTANGLE = 24,
        SHAPE_MODE_ARBITRARY = 21;

    /**
     * Static and public, so every instance and any outside code reading them shares the same crop
     * bounds; INIT_BOUNDS_CHECKER is fitted once in initialize and is not changed again in this
     * class.
     */
    public static final CropArea BOUNDS_CHECKER = new CropArea(), INIT_BOUNDS_CHECKER = new CropArea();

    /**
     * Static paints, so the constructor, setMarkerInnerColor and setColorForPaint recolour them
     * for every instance at once.
     */
    private static final Paint
            PAINT_EDGES = new Paint(Paint.ANTI_ALIAS_FLAG),
            PAINT_ANGLES = new Paint(Paint.ANTI_ALIAS_FLAG),
            PAINT_ANGLES_BCG = new Paint(Paint.ANTI_ALIAS_FLAG),
            PAINT_FOR_PATH_FILTER = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Factor used to average two touch points into middlePoint.
     */
    private static final float COEFF_FOR_MARKERS = 0.5f;

    private final int mainColor;
    private int markerInnerColor, shape_mode;

    private View view;
    private CheckContourView checkContourView;

    /**
     * Both radii get the same value in initialize; radiusChangeRegime is the distance from the
     * contour centre within which a press grabs the whole contour.
     */
    private int radius, radiusAlfa;
    private float radiusChangeRegime;

    /**
     * Exactly two finger slots; a third finger gets no slot of its own.
     */
    private final TouchesWithZoom[] touches = new TouchesWithZoom[2];
    private boolean markersInBounds;
    public boolean isBadLoop;

    /**
     * ALL_CONTOUR translates all four corners together and ignores extra fingers; ANGLE edits
     * single corners or edges, with pinch and pan allowed.
     */
    enum Move_Mode {
        ALL_CONTOUR,
        ANGLE,
    }
    private Move_Mode move_mode;

    /**
     * The live corner positions in view coordinates, edited in place by the touch handlers and
     * read by draw and by updateDscArray.
     */
    public Vector2d[] angles = new Vector2d[4];
    /**
     * Snapshot of the corners, filled in initialize and then handed to CornerPoints as working
     * storage during rotation.
     */
    private final Vector2d[] original_angles = new Vector2d[4];
    /**
     * Average of the four corners, hit-tested on press to choose ALL_CONTOUR mode; it is
     * recomputed on every drawContour.
     */
    private final Vector2d centerArea = new Vector2d();

    public boolean drawContourFlag = true;

    // Helper class for pinch-zoom logic
    private final PageZoomController _zoomer = new PageZoomController();

    /**
     * Static so the strings loaded in the latest initialize are shared by all instances;
     * canMessToast makes each message toast only when the loop state flips.
     */
    private static String badLoopMessage, goodLoopMessage;
    private boolean canMessToast = true;

    public ContourManager(int mainColor, int pathFilterColor, int shape_mode){
        this.mainColor = mainColor;
        this.shape_mode = shape_mode;
        PAINT_FOR_PATH_FILTER.setColor(pathFilterColor);

        Path path = new Path();
        // A radius-6 circle stamped every 24 px draws each contour edge as a row of dots.
        path.addCircle(0, 0, 6, Path.Direction.CW);
        PAINT_EDGES.setColor(mainColor);
        PAINT_EDGES.setPathEffect(new PathDashPathEffect(path, 24, 0, PathDashPathEffect.Style.TRANSLATE));

        PAINT_ANGLES.setColor(mainColor);
        PAINT_ANGLES.setStyle(Paint.Style.STROKE);
        PAINT_ANGLES.setStrokeWidth(8);
        // The corners must exist before initialize calls setV on them.
        for(int i=0; i<angles.length; i++)
            angles[i] = new Vector2d();
        // markerInnerColor still holds its default 0 here, which is Color.TRANSPARENT, so the
        // marker fill stays invisible until setMarkerInnerColor is called.
        PAINT_ANGLES_BCG.setColor(markerInnerColor);
        PAINT_ANGLES_BCG.setStyle(Paint.Style.FILL);
    }

    public void setMarkerInnerColor(int markerInnerColor) {
        this.markerInnerColor = markerInnerColor;
        ContourManager.PAINT_ANGLES_BCG.setColor(markerInnerColor);
    }
    public void setShape_mode(int shape_mode) {
        this.shape_mode = shape_mode;
    }

    /**
     * Unzoomed, this draws the bitmap into the visible rect, then the contour and the loupes with
     * no rotation; zoomed, the zoom helper draws the image alone and the contour is hidden.
     * orientationW and orientationH are not read here, because the loupe gets the bitmap's own
     * size.
     */
    public void draw(Canvas canvas, int orientationW, int orientationH) {
        final int W = Dimensions.bmpForDisplaying.getWidth();
        final int H = Dimensions.bmpForDisplaying.getHeight();
        try {
            if(!_zoomer.isZoomed) {
                canvas.drawBitmap(Dimensions.bmpForDisplaying, null, BOUNDS_CHECKER.visibleRect, null);
                if(drawContourFlag)
                    drawContour(canvas);
                drawIncreasedViewForMarker(canvas, W, H, 0);
            }
            else {
                _zoomer.drawRotated(Dimensions.bmpForDisplaying, canvas, BOUNDS_CHECKER.originalRect, BOUNDS_CHECKER.visibleRect, W, H, 0);
            }
        }
        catch (Exception e){
            Log.e(TAG, "Error in draw (PaperContour)");
            e.printStackTrace();
        }
    }

    /**
     * Used while a rotation animation runs: the bitmap goes through the matrix that RotateAnimator
     * shares, and the loupes get the animator's bitmap size and angle.
     */
    public void draw(Canvas canvas, RotateAnimator rotateAnimator) {
        try {
            if(!_zoomer.isZoomed) {
                // Holding the lock on the shared matrix stops it from changing while the bitmap is
                // drawn with it.
                synchronized (RotateAnimator.sharedMatrix) {
                    canvas.drawBitmap(Dimensions.bmpForDisplaying, RotateAnimator.sharedMatrix, null);
                    // Cover everything outside the contour with the filter paint
                    Path path = new Path();
                    // The cast requires the attached view to be a CheckContourView; with any other
                    // view the cast throws and the catch below drops the frame.
                    path.moveTo(((CheckContourView) view).contourPoints[0], ((CheckContourView) view).contourPoints[1]);
                    path.lineTo(((CheckContourView) view).contourPoints[2], ((CheckContourView) view).contourPoints[3]);
                    path.lineTo(((CheckContourView) view).contourPoints[4], ((CheckContourView) view).contourPoints[5]);
                    path.lineTo(((CheckContourView) view).contourPoints[6], ((CheckContourView) view).contourPoints[7]);
                    path.lineTo(((CheckContourView) view).contourPoints[0], ((CheckContourView) view).contourPoints[1]);
                    path.close();
                    Path p = new Path();
                    p.addRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Path.Direction.CW);
                    p.addPath(path);
                    // With even-odd filling, the canvas rectangle minus the contour polygon is
                    // painted, so only the area outside the contour gets PAINT_FOR_PATH_FILTER.
                    p.setFillType(Path.FillType.EVEN_ODD);

                    Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pp.setColor(Color.TRANSPARENT);
                    pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawPath(p, PAINT_FOR_PATH_FILTER);
                }
                if (drawContourFlag)
                    drawContour(canvas);
                drawIncreasedViewForMarker(canvas, rotateAnimator.bitmapWidth, rotateAnimator.bitmapHeight, rotateAnimator.rotationAngle);
            }
            else {
                _zoomer.drawRotated(Dimensions.bmpForDisplaying, canvas, BOUNDS_CHECKER.originalRect, BOUNDS_CHECKER.visibleRect, rotateAnimator.bitmapWidth, rotateAnimator.bitmapHeight, rotateAnimator.rotationAngle);
            }
        }
        catch (Exception e){
            Log.e(TAG, "Error in draw (PaperContour)");
            e.printStackTrace();
        }
    }

    /**
     * corners holds view-space points and is rescaled in place, so the caller's array is changed;
     * with null, the corners of the fitted crop rect are used. View width and height must already
     * be laid out, because both the fit and the marker size depend on them.
     */
    public void initialize(View v, Vector2d[] corners) {
        Log.e(TAG, "initialize :: view class = " + v.getClass());
        boolean isCheckContour = (v instanceof CheckContourView);
        if(isCheckContour)
            checkContourView = (CheckContourView) v;
        view = v;
        badLoopMessage = v.getContext().getString(StringIds.badLoopErrorMessage);
        goodLoopMessage = v.getContext().getString(StringIds.goodLoopErrorMessage);

        // Both checkers are fitted to the same view and bitmap size; only BOUNDS_CHECKER is later
        // refitted on rotation and used for clamping.
        INIT_BOUNDS_CHECKER.fitToView(v.getWidth(), v.getHeight(), Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight());
        BOUNDS_CHECKER.fitToView(v.getWidth(), v.getHeight(), Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight());

        _zoomer.attach(view, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), BOUNDS_CHECKER);
        if(corners!=null) {
            // Ratios that map full view size onto the fitted crop size, e.g. cropWidth 900 in a
            // 1080 px wide view gives k_x of about 0.833, after which each corner is shifted by
            // the crop origin.
            float k_x = (float) BOUNDS_CHECKER.cropWidth / view.getWidth() , k_y = (float) BOUNDS_CHECKER.cropHeight / view.getHeight();
            for (int i = 0; i < corners.length; i++) {
                corners[i].multiplyScalar(k_x , k_y);
                corners[i].add(BOUNDS_CHECKER.localSC.origin);
            }
            for (int i = 0; i < angles.length; i++)
                angles[i].setV(corners[i]);
        }
        else
            BOUNDS_CHECKER.getCorners(angles);

        for(int i=0; i<angles.length; i++)
            original_angles[i] = new Vector2d(angles[i]);

        // Slots are created fresh on every initialize, so any touch state left from before is
        // dropped.
        for(int i=0; i<touches.length; i++){
            touches[i] = new TouchesWithZoom();
            touches[i].clearValues();
        }
        // Flattened as x0,y0,x1,y1,x2,y2,x3,y3 in corner order, the layout that draw(Canvas,
        // RotateAnimator) reads.
        if(isCheckContour)
            checkContourView.contourPoints = new float[]{ angles[0].x , angles[0].y,
                                              angles[1].x , angles[1].y,
                                              angles[2].x , angles[2].y,
                                              angles[3].x , angles[3].y };
        // Marker size scales with view width, e.g. 1080 px gives 1080/33 = 32 px radius and a
        // whole-contour grab radius of 2.6 * 32 = 83.2 px.
        int markerRadius = v.getWidth() / 33;
        radius = markerRadius; radiusAlfa = markerRadius;
        radiusChangeRegime = 2.6f * markerRadius;

        setColorForPaint(mainColor);
        markersInBounds = false;

        // Seeds the centre so the first press can hit-test it before any drawContour has run.
        centerArea.setV(    (angles[0].x + angles[1].x + angles[2].x + angles[3].x) / 4,
                            (angles[0].y + angles[1].y + angles[2].y + angles[3].y) / 4);
    }

    /**
     * Reused vectors that avoid allocating on every move event; middlePoint is the pinch centre
     * passed to handlePinch.
     */
    private final Vector2d newPos = new Vector2d(), middlePoint = new Vector2d();
    /**
     * Always returns true for the handled action types and false for any other; the gesture
     * detector sees every event first, and its exceptions are only printed.
     */
    public boolean touchListener(MotionEvent event) {
        if(_zoomer.gestureDetector != null) {
            try {
                _zoomer.gestureDetector.onTouchEvent(event);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        int countPointers = event.getPointerCount();
        int pointerIndex_event = event.getActionIndex();
        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // The first finger always takes slot 0; the press picks between whole-contour and
                // corner mode only when unzoomed.
                touches[0].index = pointerIndex_event;
                touches[0].isActive = true;
                touches[0].startTimeTouch = System.currentTimeMillis();
                middlePoint.setV(event.getX(pointerIndex_event), event.getY(pointerIndex_event));
                if(!_zoomer.isZoomed)
                    searchNearCircleSecondRegim(event.getX(), event.getY(), touches[0]);
                else
                    touches[0].oldTouchPos.setV(event.getX(pointerIndex_event), event.getY(pointerIndex_event));
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // While the whole contour is being dragged, extra fingers are ignored.
                if(move_mode == Move_Mode.ALL_CONTOUR)
                    return true;
                int id_newTouch = 0;
                // Takes the first free slot and stops the loop by jumping i to the end; if both
                // slots are already active, nothing is taken and id_newTouch stays 0.
                for(int i=0; i<touches.length; i++)
                    if(!touches[i].isActive) {
                        // A new pointer at index 0 pushes the existing pointer to index 1, so the
                        // other slot's stored index is updated to match.
                        if(pointerIndex_event == 0)
                            touches[1 - i].index = 1;
                        touches[i].index = pointerIndex_event;
                        touches[i].isActive = true;
                        touches[i].startTimeTouch = System.currentTimeMillis();
                        touches[i].oldTouchPos.setV(event.getX(pointerIndex_event), event.getY(pointerIndex_event));
                        id_newTouch = i;
                        i = touches.length;
                    }
                if(!_zoomer.isZoomed)
                    searchNearCircleSecondRegim(event.getX(pointerIndex_event), event.getY(pointerIndex_event), touches[id_newTouch]);
                // Averages the first press point with the new finger, e.g. (100,200) and (300,400)
                // give (200,300).
                middlePoint.add(event.getX(pointerIndex_event), event.getY(pointerIndex_event));
                middlePoint.multiplyScalar(COEFF_FOR_MARKERS);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Whole-contour drags follow the first pointer only.
                if(move_mode == Move_Mode.ALL_CONTOUR) {
                    allContourMoveMode(event.getX(), event.getY(), touches[0]);
                    return true;
                }
                // Arbitrary mode moves corners freely; the other mode keeps them on a rectangle
                // and can move whole edges.
                if(!_zoomer.isZoomed)
                    for (ForTouch touch : touches)
                        if (touch.isActive && touch.canTouchMove)
                            if (shape_mode == SHAPE_MODE_ARBITRARY)
                                firstRegimeTouchMove(event.getX(touch.index), event.getY(touch.index), touch);
                            else
                                secondRegimeTouchMove(event.getX(touch.index), event.getY(touch.index), touch);

                // A single finger enters this block only when zoomed, where it pans; two fingers
                // enter it always, where they pinch.
                if(countPointers >=2 || _zoomer.isZoomed) {
                    // True only when unzoomed and every active movable finger has pushed its
                    // corner or edge against a crop bound on some axis, which turns the gesture
                    // from corner editing into zooming.
                    boolean isNotMoveAngles = !_zoomer.isZoomed;
                    if(!_zoomer.isZoomed)
                        for (ForTouch touch : touches)
                            if (touch.isActive && touch.canTouchMove)
                                isNotMoveAngles = isNotMoveAngles && (touch.canSetZoomRegime_X || touch.canSetZoomRegime_Y);
                    if (isNotMoveAngles || _zoomer.isZoomed) {
                        for (ForTouch touch : touches) {
                            if (touch.isActive && touch.canTouchMove) {
                                if(isNotMoveAngles){
                                    // The bound flags are cleared so the switch to zoom happens
                                    // once, and they are set again only by a later corner move.
                                    touch.canSetZoomRegime_X = touch.canSetZoomRegime_Y = false;
                                }
                                if (countPointers > 1) {
                                    if (isNotMoveAngles){
                                        // On the switching event the finger's position is rebuilt
                                        // by stepping its last point back by its last delta,
                                        // rather than taken from the event.
                                        newPos.setV(touch.oldTouchPos);
                                        touch.oldTouchPos.setV(touch.oldTouchPos.subtract(touch.deltaTranslation));
                                    }
                                    else
                                        newPos.setV(event.getX(touch.index), event.getY(touch.index));
                                    // The pinch is measured against middlePoint, after which the
                                    // visible rect is clamped to the crop bounds.
                                    _zoomer.handlePinch(touch, middlePoint, newPos);
                                    BOUNDS_CHECKER.clampRect(_zoomer.visibleRect, touch.deltaTranslation);
                                }
                                else {
                                    if (isNotMoveAngles) {
                                        newPos.setV(touch.oldTouchPos);
                                        touch.oldTouchPos.setV(touch.oldTouchPos.subtract(touch.deltaTranslation));
                                    } else {
                                        newPos.setV(event.getX(touch.index), event.getY(touch.index));
                                        touch.deltaTranslation.setV(newPos.subtract(touch.oldTouchPos));
                                    }
                                    // Without zoom there is nothing to pan, so the single-finger
                                    // path stops here.
                                    if (!_zoomer.isZoomed) continue;
                                    // Converts the finger delta from view pixels into visible-rect
                                    // units, e.g. a 450 wide visible rect over a 900 crop halves a
                                    // 40 px move to 20.
                                    touch.deltaTranslation.multiplyScalar(_zoomer.visibleRect.width() / BOUNDS_CHECKER.cropWidth, _zoomer.visibleRect.height() / BOUNDS_CHECKER.cropHeight);
                                    _zoomer.shiftRect(touch.deltaTranslation);
                                    BOUNDS_CHECKER.clampRect(_zoomer.visibleRect, touch.deltaTranslation);
                                    touch.oldTouchPos.setV(newPos);
                                }
                                updateDscArray();
                                view.invalidate();
                            }
                        }
                    }
                }
                // middlePoint becomes the mean of the active movable fingers' last points, ready
                // for the next pinch step; when none are active it stays at the origin.
                middlePoint.setV(0, 0);
                int activeCount = 0;
                for(ForTouch touch : touches)
                    if(touch.isActive && touch.canTouchMove) {
                        middlePoint.add(touch.oldTouchPos);
                        activeCount++;
                    }
                if (activeCount > 0) middlePoint.multiplyScalar(1f / activeCount);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if(move_mode == Move_Mode.ALL_CONTOUR)
                    return true;
                // Only the slot whose index matches the lifted pointer is cleared; if that pointer
                // was index 0, the remaining finger moves to index 0.
                for(int i=0; i<touches.length; i++)
                    if(touches[i].index == pointerIndex_event) {
                        if(!_zoomer.isZoomed) {
                            touches[i].zoomDomain.releaseTouch(touches[i]);
                            touches[i].zoomDomain.releaseTouch(touches[i]);
                        }
                        touches[i].clearValues();
                        if(pointerIndex_event == 0)
                            touches[1 - i].index = 0;
                        i = touches.length;
                    }
                updateDscArray();
                view.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // In whole-contour mode only slot 0 is in use, so only it is cleared.
                if(move_mode == Move_Mode.ALL_CONTOUR){
                    touches[0].clearValues();
                    return true;
                }
                if(touches[0].isActive)
                    touches[0].clearValues();
                if(touches[1].isActive)
                    touches[1].clearValues();
                // Lifting the last finger ends every loupe; releaseTouch gets null because both
                // slots were already cleared above.
                if(!_zoomer.isZoomed) {
                    touches[0].zoomDomain.releaseTouch(null);
                    touches[1].zoomDomain.releaseTouch(null);
                }
                updateDscArray();
                view.invalidate();
                return true;
        }
        return false;
    }

    //draw big view for active touch
    private void drawIncreasedViewForMarker(Canvas canvas, int orientationW, int orientationH, int rotate){
        // One loupe per active slot, so two fingers show two loupes.
        if(touches[0].isActive)
            touches[0].zoomDomain.drawLoupe(canvas, Dimensions.bmpForDisplaying, angles, BOUNDS_CHECKER, orientationW, orientationH, rotate);
        if(touches[1].isActive)
            touches[1].zoomDomain.drawLoupe(canvas, Dimensions.bmpForDisplaying, angles, BOUNDS_CHECKER, orientationW, orientationH, rotate);
    }

    /**
     * A press within radiusChangeRegime of the contour centre grabs the whole contour and marks
     * the finger as unable to move corners; otherwise the nearest corner is picked and the finger
     * drives a loupe.
     */
    private void searchNearCircleSecondRegim(float x, float y, TouchesWithZoom touch) {
        if(centerArea.subtract(x, y).lengthSqr() < radiusChangeRegime*radiusChangeRegime){
            touch.oldTouchPos.setV(x, y);
            move_mode = Move_Mode.ALL_CONTOUR;
            touch.canTouchMove = false;
            updateDscArray();
            view.invalidate();
        }
        else {
            searchNearCircleFirstRegim(x, y, touch);
            move_mode = Move_Mode.ANGLE;
            touch.isAngleNearlyCenter = true;
            touch.zoomDomain.setActiveTouch(touch);
        }
    }
    /**
     * Compares squared distances from the press to each corner to pick the nearest one without
     * square roots; on a tie the lower-numbered corner wins.
     */
    private void searchNearCircleFirstRegim(float x, float y, ForTouch touch) {
        Log.e(TAG, "searchNearCircleFirstRegim :: angles = "+Arrays.toString(angles));
        float sqr1 = angles[0].subtract(x,y).lengthSqr();
        float sqr2 = angles[1].subtract(x,y).lengthSqr();
        float sqr3 = angles[2].subtract(x,y).lengthSqr();
        float sqr4 = angles[3].subtract(x,y).lengthSqr();

        touch.oldTouchPos.setV(x, y);

        if(sqr1>sqr2){
            if(sqr2>sqr3){
                if(sqr3>sqr4)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 2;
            }else {
                if (sqr2 > sqr4)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 1;
            }
        }
        else {
            if(sqr1>sqr3){
                if(sqr3>sqr4)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 2;
            }else {
                if(sqr1>sqr4)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 0;
            }
        }
    }

    /**
     * Clamps every corner back into the crop bounds unless the touch is marked isFindLine.
     */
    private void firstRegimeMoveCentralMarker(ForTouch touch){
        if(!touch.isFindLine)
            for(int i=0; i<4; i++)
                BOUNDS_CHECKER.clampPoint(angles[i], touch);
    }

    /**
     * Arbitrary mode: the chosen corner moves by the finger delta scaled by 0.5, so a 20 px drag
     * moves it 10 px, and is then clamped into the bounds; the loop is then re-checked before the
     * new finger position is stored.
     */
    private void firstRegimeTouchMove(float x, float y, ForTouch touch){
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        if(touch.isAngleNearlyCenter) {
            angles[touch.ID_nearAngle].add(touch.deltaTranslation.multiplyScalarRet(0.5f));
            BOUNDS_CHECKER.clampPoint(angles[touch.ID_nearAngle], touch);
        } else
            firstRegimeMoveCentralMarker(touch);
        badLoopVerify();
        touch.oldTouchPos.setV(x, y);
        updateDscArray();
        view.invalidate();
    }

    /**
     * The move is all or nothing: if any shifted corner would fall outside the bounds, none move,
     * but oldTouchPos still advances, so that part of the drag is lost instead of being applied
     * later.
     */
    private void allContourMoveMode(float x, float y, ForTouch touch) {
        Vector2d delta = new Vector2d(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        if(!(BOUNDS_CHECKER.isOutside(angles[0].addReturnVector2d(delta)) ||
                BOUNDS_CHECKER.isOutside(angles[1].addReturnVector2d(delta)) ||
                BOUNDS_CHECKER.isOutside(angles[2].addReturnVector2d(delta)) ||
                BOUNDS_CHECKER.isOutside(angles[3].addReturnVector2d(delta))))
            for (int i = 0; i < 4; i++)
                angles[i].add(delta);
        touch.deltaTranslation.setV(delta);
        touch.oldTouchPos.setV(x, y);
        updateDscArray();
        view.invalidate();
    }

    /**
     * Edge drag for rectangle mode: ID_nearCenter picks the edge, and both of its corners move
     * along one axis only while the shifted corner stays inside the crop in local coordinates; at
     * the bound the axis flag is set, which can start a zoom.
     */
    private void secondRegimeMoveCentralMarker(ForTouch touch){
        Log.e(TAG, "secondRegimeMoveCentralMarker :: angles = "+Arrays.toString(angles));
        touchForNewSC.setV(PhotoEditorView.boundsChecker.localSC.pointToLocalSC(angles[touch.ID_nearCenter].addReturnVector2d(touch.deltaTranslation)));
        switch (touch.ID_nearCenter){
            case 0:
                if(touchForNewSC.y > 0) {
                    touch.canSetZoomRegime_Y = false;
                    angles[0].y += touch.deltaTranslation.y;
                    angles[1].y += touch.deltaTranslation.y;
                }
                else
                    touch.canSetZoomRegime_Y = true;
                break;
            case 1:
                if(touchForNewSC.x < PhotoEditorView.boundsChecker.cropWidth) {
                    touch.canSetZoomRegime_X = false;
                    angles[1].x += touch.deltaTranslation.x;
                    angles[2].x += touch.deltaTranslation.x;
                }
                else
                    touch.canSetZoomRegime_X = true;
                break;
            case 2:
                if(touchForNewSC.y < PhotoEditorView.boundsChecker.cropHeight) {
                    touch.canSetZoomRegime_Y = false;
                    angles[2].y += touch.deltaTranslation.y;
                    angles[3].y += touch.deltaTranslation.y;
                }
                else
                    touch.canSetZoomRegime_Y = true;
                break;
            case 3:
                if(touchForNewSC.x > 0) {
                    touch.canSetZoomRegime_X = false;
                    angles[3].x += touch.deltaTranslation.x;
                    angles[0].x += touch.deltaTranslation.x;
                }
                else
                    touch.canSetZoomRegime_X = true;
                break;
        }
    }
    private final Vector2d touchForNewSC = new Vector2d();
    /**
     * Rectangle mode: the dragged corner is clamped into the crop in local coordinates, each
     * clamped axis sets its flag, and the neighbours are then aligned so that corners 0 and 1
     * share y, 1 and 2 share x, 2 and 3 share y, and 3 and 0 share x.
     */
    private void secondRegimeTouchMove(float x, float y, ForTouch touch){
        Log.e(TAG, "secondRegimeTouchMove :: angles = "+Arrays.toString(angles));
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        if(touch.isAngleNearlyCenter) {
            angles[touch.ID_nearAngle].add(touch.deltaTranslation);
            touchForNewSC.setV(PhotoEditorView.boundsChecker.localSC.pointToLocalSC(angles[touch.ID_nearAngle]));
            // Example: a local x of -15 becomes 0 and sets canSetZoomRegime_X, while an x inside
            // 0..cropWidth clears it.
            if (touchForNewSC.x < 0) {
                touchForNewSC.x = 0;
                touch.canSetZoomRegime_X = true;
            } else if (touchForNewSC.x > PhotoEditorView.boundsChecker.cropWidth) {
                touchForNewSC.x = PhotoEditorView.boundsChecker.cropWidth;
                touch.canSetZoomRegime_X = true;
            } else
                touch.canSetZoomRegime_X = false;
            if (touchForNewSC.y < 0) {
                touchForNewSC.y = 0;
                touch.canSetZoomRegime_Y = true;
            } else if (touchForNewSC.y > PhotoEditorView.boundsChecker.cropHeight) {
                touchForNewSC.y = PhotoEditorView.boundsChecker.cropHeight;
                touch.canSetZoomRegime_Y = true;
            } else
                touch.canSetZoomRegime_Y = false;
            angles[touch.ID_nearAngle].setV(PhotoEditorView.boundsChecker.localSC.pointToGlobalSC(touchForNewSC));

            switch (touch.ID_nearAngle) {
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
        }
        else
            secondRegimeMoveCentralMarker(touch);
        touch.oldTouchPos.setV(x, y);
        badLoopVerify();
        updateDscArray();
        view.invalidate();
    }

    /**
     * Takes the cross product at each of the four turns of the polygon 0-1-2-3; the contour passes
     * only when all four are strictly negative, so a zero from collinear corners also counts as
     * bad.
     */
    public static boolean isExistZachlesty(Vector2d[] angles){
        float s1 = angles[2].subtract(angles[1]).cross(angles[1].subtract(angles[0]));
        float s2 = angles[3].subtract(angles[2]).cross(angles[2].subtract(angles[1]));
        float s3 = angles[0].subtract(angles[3]).cross(angles[3].subtract(angles[2]));
        float s4 = angles[1].subtract(angles[0]).cross(angles[0].subtract(angles[3]));
        return s1>=0 || s2>=0 || s3>=0 || s4>=0;
    }

    /**
     * Updates isBadLoop on every call, but toasts and recolours the contour only when the state
     * changes between good and bad, tracked by canMessToast.
     */
    private void badLoopVerify(){
        if(isExistZachlesty(angles)){
            isBadLoop = true;
            if(canMessToast){
                ToastHelper.showTextDurationSafely(view.getContext(), badLoopMessage, Toast.LENGTH_SHORT);
                setColorForPaint(Dimensions.redForExeptionsMarkers);
                canMessToast = false;
            }
        }
        else{
            isBadLoop = false;
            if(!canMessToast){
                ToastHelper.showTextDurationSafely(view.getContext(), goodLoopMessage, Toast.LENGTH_SHORT);
                setColorForPaint(mainColor);
                canMessToast = true;
            }
        }
    }

    /**
     * Recolours the static edge and marker-outline paints; the marker fill keeps its own colour.
     */
    private void setColorForPaint(int color){
        PAINT_ANGLES.setColor(color);
        PAINT_EDGES.setColor(color);
    }

    /**
     * Draws the dotted edges, then the marker fills and then the outlines on top, and refreshes
     * centerArea for the next press hit-test.
     */
    private void drawContour(Canvas canvas){
        canvas.save();
        canvas.drawLine(angles[0].x, angles[0].y, angles[1].x, angles[1].y, PAINT_EDGES);
        canvas.drawLine(angles[1].x, angles[1].y, angles[2].x, angles[2].y, PAINT_EDGES);
        canvas.drawLine(angles[2].x, angles[2].y, angles[3].x, angles[3].y, PAINT_EDGES);
        canvas.drawLine(angles[3].x, angles[3].y, angles[0].x, angles[0].y, PAINT_EDGES);

        //draw marker fill and outline at each corner
        canvas.drawCircle(angles[0].x, angles[0].y, radiusAlfa, PAINT_ANGLES_BCG);
        canvas.drawCircle(angles[1].x, angles[1].y, radiusAlfa, PAINT_ANGLES_BCG);
        canvas.drawCircle(angles[2].x, angles[2].y, radiusAlfa, PAINT_ANGLES_BCG);
        canvas.drawCircle(angles[3].x, angles[3].y, radiusAlfa, PAINT_ANGLES_BCG);

        canvas.drawCircle(angles[0].x, angles[0].y, radius, PAINT_ANGLES);
        canvas.drawCircle(angles[1].x, angles[1].y, radius, PAINT_ANGLES);
        canvas.drawCircle(angles[2].x, angles[2].y, radius, PAINT_ANGLES);
        canvas.drawCircle(angles[3].x, angles[3].y, radius, PAINT_ANGLES);

        centerArea.setV(    (angles[0].x + angles[1].x + angles[2].x + angles[3].x) / 4,
                            (angles[0].y + angles[1].y + angles[2].y + angles[3].y) / 4);
        canvas.restore();
    }

    /**
     * Builds a new array on each call, so a reader holding the old array keeps the old points;
     * nothing is done when no check view is attached.
     */
    public void updateDscArray(){
        if(checkContourView!=null)
            checkContourView.contourPoints = new float[]{ angles[0].x , angles[0].y,
                                               angles[1].x , angles[1].y,
                                               angles[2].x , angles[2].y,
                                               angles[3].x , angles[3].y };
    }
    /**
     * Runs after the rotation: corners are rebuilt from original_angles, and the bounds and zoom
     * helper are refitted to the new orientation size.
     */
    public void afterRotate(boolean rotateRight, int orientationW, int orientationH){
        CornerPoints.rotateCorners(angles, original_angles, rotateRight);
        BOUNDS_CHECKER.fitToView(view.getWidth(), view.getHeight(), orientationW, orientationH);
        _zoomer.attach(view, orientationW, orientationH, ContourManager.BOUNDS_CHECKER);
    }
    /**
     * Runs before the rotation: it resets to the full view first, so the saved corners are not
     * measured against a zoomed rect.
     */
    public void beforeRotate(int orientationW, int orientationH){
        _zoomer.resetToFullView();
        CornerPoints.saveScaledCorners(angles, original_angles, orientationW, orientationH, BOUNDS_CHECKER);
    }
    /**
     * Maps the saved corners through the animation matrix into angles for each animation frame.
     */
    public void rotateAngles(Matrix m){
        CornerPoints.mapCorners(m, angles, original_angles);
    }
    /**
     * Reports whether the zoom helper is still animating.
     */
    public boolean isProgress(){
        return _zoomer.isAnimating;
    }
}
