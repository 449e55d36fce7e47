/*
 * Keeps a four-corner contour over the displayed bitmap editable by touch and draws it. initialize
 * sizes the bounds and zoom helpers from the view and bitmap, places the corners, and creates the
 * touch slots, so it must run before touchListener or draw. touchListener hit-tests each finger
 * against the centroid zone, the edge markers and the corners, then routes movement to a
 * whole-contour drag, an edge drag, a corner drag or zoom and pan. After each edit the corners are
 * copied into CheckContourView.contourPoints, the shape is tested for self-crossing, and the view
 * is invalidated so one of the draw methods repaints the bitmap, contour and magnifier. The shared
 * state is the angles array, its original_angles snapshot, the two touch slots, move_mode and the
 * static _boundsChecker.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alreno.photoscannerpdftrial.ForCheckContour.BoundsChecker;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourView;
import com.alreno.photoscannerpdftrial.ForCheckContour.ContourTransforms;
import com.alreno.photoscannerpdftrial.ForCheckContour.ContourViewTransform;
import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.engine.settings.CameraSettings;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorView;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

public class ContourManager {

    /**
     * In ARBITRARY mode a dragged corner moves by this fraction of the finger's movement: a 10 px
     * finger step moves the corner 5 px.
     */
    private static final float coeff_for_markers=0.5f;
    private View view;
    /**
     * Static, so every instance shares one checker; initialize and afterRotate resize it, and the
     * drag code clamps to it.
     */
    public static BoundsChecker _boundsChecker=new BoundsChecker();
    /**
     * Chosen at touch-down in searchNearCircleSecondRegim: ALL_CONTOUR inside the centroid grab
     * zone, CENTRAL near an edge marker, ANGLE otherwise.
     */
    enum Move_Mode{
        ALL_CONTOUR,
        ANGLE,
        CENTRAL
    }
    public Paint paintForPathFilter;

    /**
     * False after initialize; toggle_markers flips it, and true means the corners were last
     * clamped to the bounds rather than restored from the snapshot.
     */
    private boolean markersInBounds;

    /**
     * Dot products of the dragged edge marker's unit direction with the unit directions of the two
     * adjacent sides, fixed at touch-down and used to scale corner motion during an edge drag.
     */
    private float cos,cos1;

    /**
     * Two finger slots, each remembering a pointer index; they are created in initialize, so touch
     * events before that would hit null slots.
     */
    private final TouchesWithZoom[] touches=new TouchesWithZoom[2];
    /**
     * Both are set in initialize: for a 1080 px wide view radius starts at 9, radiusAlfa becomes
     * 27, and radius is then overwritten with 27 as well.
     */
    private int radius,radiusAlfa;
    /**
     * Set by badLoopVerify after every edit: true while isExistZachlesty reports the corners as
     * crossing or non-convex.
     */
    public boolean isBadLoop;

    private Move_Mode move_mode;
    /**
     * ARBITRARY routes finger moves to firstRegimeTouchMove (free quadrilateral); RECTANGLE routes
     * them to secondRegimeTouchMove, which keeps neighbouring corners sharing x or y.
     */
    public enum SHAPE_MODE{
        ARBITRARY,
        RECTANGLE,
    }
    private SHAPE_MODE shape_mode;

    /**
     * Corners in view coordinates, in order around the shape; edge i runs from angles[i] to
     * angles[(i+1)%4], which is how the edge-drag and hit-test code pairs them.
     */
    public Vector2d[] angles =new Vector2d[4];
    /**
     * Snapshot taken in initialize; markersToContour restores it, and the rotation helpers and
     * rotateAngles receive it together with angles.
     */
    private final Vector2d[] original_angles =new Vector2d[4];
    /**
     * Edge marker positions; entry i belongs to the edge from angles[i] to angles[(i+1)%4].
     * initialize creates them as zero vectors, drawContour draws them and
     * searchNearCircleSecondRegim hit-tests them.
     */
    private final Vector2d[] centersLines =new Vector2d[4];
    /**
     * Mean of the four corners, refreshed in initialize and in every drawContour; a touch inside
     * radiusChangeRegime of it grabs the whole contour.
     */
    private final Vector2d centerArea=new Vector2d();
    /**
     * dirMoveCenterMarker points from the dragged edge marker toward the opposite one; dirSupp and
     * dirSupp1 are the unit directions along which the dragged edge's two corners slide.
     */
    private final Vector2d dirMoveCenterMarker=new Vector2d(),dirSupp=new Vector2d(),dirSupp1=new Vector2d();
    private final int prime_color;
    private final Paint paintEdges,paintAngles,paintAnglesBcg,paintDomainNotCute,paintAlphaWhite,paintAim,paintForTextRegions;
    private final Path quadrangle;
    /**
     * Grab radius for the whole contour: with radiusAlfa 27, radiusChangeRegimeDraw is 35.1 and
     * radiusChangeRegime is 70.2.
     */
    private float radiusChangeRegime,radiusChangeRegimeDraw;

    public CheckContourView thisContourView;
    public boolean drawContourFlag=true;


    /**
     * Handles pinch zoom and panning; touchListener feeds every event to its gesture detector, and
     * isZoomed switches both the draw path and the touch routing.
     */
    ZoomController _zoomer=new ZoomController();
    /**
     * Sized in initialize from the same view and bitmap as _boundsChecker, but not changed by
     * afterRotate.
     */
    public BoundsChecker _initBoundsChecker=new BoundsChecker();

    /**
     * True on API levels above 17.
     */
    public boolean newDevice= Build.VERSION.SDK_INT>17;

    /**
     * Builds the paints only; geometry, touch slots and the view arrive later through initialize.
     */
    public ContourManager(int prime_c, SHAPE_MODE sh_m){
        prime_color=prime_c;
        shape_mode=sh_m;

        paintForPathFilter=new Paint(Paint.ANTI_ALIAS_FLAG);


        AppCompatActivity checkContourActivity=CheckContourActivity.instance;

        // The overlay colour is read from whichever activity instance exists, CheckContourActivity
        // first; if neither exists the paint keeps its default colour.
        if (checkContourActivity!=null)
            paintForPathFilter.setColor(checkContourActivity.getResources().getColor(R.color.blueDark));
        else if (PagerActivity.THIS!=null)
            paintForPathFilter.setColor(PagerActivity.THIS.getResources().getColor(R.color.blueDark));

        paintEdges =new Paint();
        paintEdges.setColor(prime_color);
        paintEdges.setStrokeWidth(1);
        paintEdges.setAlpha(255);
        paintEdges.setAntiAlias(true);

        paintAngles=new Paint();
        paintAngles.setColor(prime_color);
        paintAngles.setAntiAlias(true);
        paintAngles.setStyle(Paint.Style.STROKE);
        paintAngles.setStrokeWidth(4);

        paintAnglesBcg=new Paint();
        paintAnglesBcg.setColor(Color.WHITE);
        paintAnglesBcg.setAntiAlias(true);
        paintAnglesBcg.setStyle(Paint.Style.FILL);

        paintDomainNotCute=new Paint();
        paintDomainNotCute.setColor(Color.BLACK);
        paintDomainNotCute.setAlpha(150);

        paintAlphaWhite=new Paint();
        paintAlphaWhite.setColor(prime_color);
        paintAlphaWhite.setAlpha(50);

        paintAim=new Paint();
        paintAim.setColor(prime_color);
        paintAim.setStrokeWidth(5);

        paintForTextRegions=new Paint();
        paintForTextRegions.setColor(Color.BLACK);
        paintForTextRegions.setStyle(Paint.Style.STROKE);
        paintForTextRegions.setStrokeWidth(3);

        quadrangle =new Path();
    }

    /**
     * Draws each edge CameraSettings.drawSteps times, shifting copy i by i pixels along the unit
     * vector from each corner toward the centroid, so the line thickens inward; with drawSteps 3
     * the copies sit at offsets 0, 1 and 2. White discs are then drawn under all eight markers and
     * coloured rings on top of them.
     */
    private void drawContour(Canvas canvas){
        canvas.save();
        Vector2d centerQuad=new Vector2d((angles[0].x+angles[1].x+angles[2].x+angles[3].x)/ 4, (angles[0].y+angles[1].y+angles[2].y+angles[3].y)/ 4);
        Vector2d drawCenter=new Vector2d(angles[0].x,angles[0].y);
        Vector2d drawCenter2=new Vector2d(angles[1].x,angles[1].y);
        Vector2d drawCenter3=new Vector2d(angles[2].x,angles[2].y);
        Vector2d drawCenter4=new Vector2d(angles[3].x,angles[3].y);
        Vector2d drawCenterDir=drawCenter.subtract(centerQuad).normalizeVector();
        Vector2d drawCenterDir2=drawCenter2.subtract(centerQuad).normalizeVector();
        Vector2d drawCenterDir3=drawCenter3.subtract(centerQuad).normalizeVector();
        Vector2d drawCenterDir4=drawCenter4.subtract(centerQuad).normalizeVector();
        for(int i= 0; i< CameraSettings.drawSteps; i++){
            canvas.drawLine(angles[0].x+drawCenterDir.x*i,angles[0].y+drawCenterDir.y*i,angles[1].x+drawCenterDir2.x*i,angles[1].y+drawCenterDir2.y*i,paintEdges);
            canvas.drawLine(angles[1].x+drawCenterDir2.x*i,angles[1].y+drawCenterDir2.y*i,angles[2].x+drawCenterDir3.x*i,angles[2].y+drawCenterDir3.y*i,paintEdges);
            canvas.drawLine(angles[2].x+drawCenterDir3.x*i,angles[2].y+drawCenterDir3.y*i,angles[3].x+drawCenterDir4.x*i,angles[3].y+drawCenterDir4.y*i,paintEdges);
            canvas.drawLine(angles[3].x+drawCenterDir4.x*i,angles[3].y+drawCenterDir4.y*i,angles[0].x+drawCenterDir.x*i,angles[0].y+drawCenterDir.y*i,paintEdges);
        }
        // Fills come before the rings so the stroke stays visible; since initialize makes radius
        // equal to radiusAlfa, each ring outlines its disc.
        canvas.drawCircle(angles[0].x,angles[0].y,(radiusAlfa),paintAnglesBcg);
        canvas.drawCircle(angles[1].x,angles[1].y,(radiusAlfa),paintAnglesBcg);
        canvas.drawCircle(angles[2].x,angles[2].y,(radiusAlfa),paintAnglesBcg);
        canvas.drawCircle(angles[3].x,angles[3].y,(radiusAlfa),paintAnglesBcg);
        canvas.drawCircle(centersLines[0].x,centersLines[0].y,(radiusAlfa),paintAnglesBcg);
        canvas.drawCircle(centersLines[1].x,centersLines[1].y,(radiusAlfa),paintAnglesBcg);
        canvas.drawCircle(centersLines[2].x,centersLines[2].y,(radiusAlfa),paintAnglesBcg);
        canvas.drawCircle(centersLines[3].x,centersLines[3].y,(radiusAlfa),paintAnglesBcg);


        canvas.drawCircle(angles[0].x,angles[0].y,(radius),paintAngles);
        canvas.drawCircle(angles[1].x,angles[1].y,(radius),paintAngles);
        canvas.drawCircle(angles[2].x,angles[2].y,(radius),paintAngles);
        canvas.drawCircle(angles[3].x,angles[3].y,(radius),paintAngles);
        canvas.drawCircle(centersLines[0].x,centersLines[0].y,(radius),paintAngles);
        canvas.drawCircle(centersLines[1].x,centersLines[1].y,(radius),paintAngles);
        canvas.drawCircle(centersLines[2].x,centersLines[2].y,(radius),paintAngles);
        canvas.drawCircle(centersLines[3].x,centersLines[3].y,(radius),paintAngles);
        // Refreshing the centroid here keeps the whole-contour grab zone in step with the shape
        // that was just drawn.
        centerArea.setV((angles[0].x+angles[1].x+angles[2].x+angles[3].x)/ 4, (angles[0].y+angles[1].y+angles[2].y+angles[3].y)/ 4);
        canvas.restore();
    }

    /**
     * Each active finger draws its own magnified view of the bitmap with the current corners and
     * edge markers.
     */
    private void drawIncreasedViewForMarker(Canvas canvas, int canvasWidth, int canvasHeight, int rotation){
        if (touches[0].isActive)
            touches[0].touch_zoom_area.draw(canvas, Dimensions.bmpForDisplaying,angles, centersLines,_boundsChecker,canvasWidth, canvasHeight,rotation);
        if (touches[1].isActive)
            touches[1].touch_zoom_area.draw(canvas, Dimensions.bmpForDisplaying,angles, centersLines,_boundsChecker,canvasWidth, canvasHeight,rotation);
    }

    /**
     * Rotates the corners and the snapshot, then resizes the bounds checker to the view and the
     * new content size and re-initialises the zoom controller to match.
     */
    public void afterRotate(boolean clockwise, int desired_width, int desired_height) {
        ContourTransforms.afterRotation(angles,original_angles,clockwise);
        _boundsChecker.setSize(view.getWidth(),view.getHeight(), desired_width, desired_height);
        _zoomer.init(view, desired_width, desired_height, _boundsChecker, ZoomController.ZoomMode.CHECK_CONTOUR_ACTIVITY);
    }
    /**
     * Clears any zoom before the rotation helper prepares the corners and snapshot against the
     * target size.
     */
    public void beforeRotate(int desired_width, int desired_height) {
        _zoomer.reset();
        ContourTransforms.beforeRotation(angles,original_angles,desired_width,desired_height,_boundsChecker);
    }

    // moves the whole contour unless one of the corners would leave the bounds
    private void allContourMoveMode(float x, float y, ForTouch touch){
        // The shift is applied to all four corners only when isInBounds is false for every shifted
        // corner; a single true result cancels the whole step, so the shape is never distorted.
        Vector2d transl=new Vector2d(x-touch.oldTouchPos.x,y-touch.oldTouchPos.y);
        boolean isInDomain=_boundsChecker.isInBounds(angles[0].addReturnVector2d(transl))||
                _boundsChecker.isInBounds(angles[1].addReturnVector2d(transl))||
                _boundsChecker.isInBounds(angles[2].addReturnVector2d(transl))||
                _boundsChecker.isInBounds(angles[3].addReturnVector2d(transl));
        if(!isInDomain){
            for(int i= 0; i< 4; i++){
                angles[i].add(transl);
            }
        }
        // Delta and last position are updated even when the step was cancelled, so rejected motion
        // is dropped rather than applied later.
        touch.deltaTranslation.setV(transl);
        touch.oldTouchPos.setV(x,y);
        updateDscArray();
        view.invalidate();
    }
    /**
     * Reused scratch vectors; middlePoint is the zoom anchor, first the initial finger, then the
     * average of the active fingers.
     */
    Vector2d newPos =new Vector2d(),middlePoint =new Vector2d();
    Vector2d touchForNewSC =new Vector2d();
    /**
     * Projects the finger delta onto the marker-to-opposite-marker direction (val), then slides
     * the dragged edge's two corners along their adjacent sides by val*cos and val*cos1; for val
     * 10 and cos 0.8 a corner moves 8 px along its side. When isFindLine is set no corner moves,
     * and every corner is clamped afterwards.
     */
    private void firstRegimeMoveCentralMarker(ForTouch touch){
        Vector2d point;
        point=centersLines[touch.ID_nearCenter];
        float val=touch.deltaTranslation.scalarMultiplie(dirMoveCenterMarker);
        touch.deltaTranslation.normalizedByLengthVector(val);
        touch.dr.add(touch.deltaTranslation);
        if(!touch.isFindLine){
            if(touch.ID_nearCenter==0){
                angles[1].add(dirSupp.multiplyScalarRet(val * cos));
                angles[0].add(dirSupp1.multiplyScalarRet(val * cos1));
            }
            else if(touch.ID_nearCenter==1){
                angles[2].add(dirSupp.multiplyScalarRet(val * cos));
                angles[1].add(dirSupp1.multiplyScalarRet(val * cos1));
            }
            else if(touch.ID_nearCenter==2){
                angles[3].add(dirSupp.multiplyScalarRet(val * cos));
                angles[2].add(dirSupp1.multiplyScalarRet(val * cos1));
            }
            else {
                angles[0].add(dirSupp.multiplyScalarRet(val * cos));
                angles[3].add(dirSupp1.multiplyScalarRet(val * cos1));
            }

            for(int i= 0; i< 4; i++)
                _boundsChecker.clampMarker(angles[i],touch);
        }
    }
    /**
     * Free-shape move for one finger: a corner moves at half the finger's speed, an edge marker
     * goes through the projection above. The self-crossing check and the stored finger position
     * follow either way.
     */
    private void firstRegimeTouchMove(float x, float y, ForTouch touch){
        touch.deltaTranslation.setV(x-touch.oldTouchPos.x,y-touch.oldTouchPos.y);
        if(touch.isAngleNearlyCenter){
            angles[touch.ID_nearAngle].add(touch.deltaTranslation.multiplyScalarRet(coeff_for_markers));
            _boundsChecker.clampMarker(angles[touch.ID_nearAngle],touch);
        }else {
            firstRegimeMoveCentralMarker(touch);
        }

        badLoopVerify();
        touch.oldTouchPos.setV(x,y);
        updateDscArray();
        view.invalidate();
    }
    /**
     * Picks the corner with the smallest squared distance, regardless of how far away it is; the
     * <= tests make ties go to the lower index, so equal distances to corners 0 and 1 give 0.
     */
    private void searchNearCircleFirstRegim(float x, float y, ForTouch touch){
        float len1= angles[0].subtract(x, y).NormSqr();
        float len2= angles[1].subtract(x, y).NormSqr();
        float len3= angles[2].subtract(x, y).NormSqr();
        float len4= angles[3].subtract(x, y).NormSqr();
        touch.oldTouchPos.setV(x,y);

        if(len1<=len2&&len1<=len3&&len1<=len4) {
            touch.ID_nearAngle = 0;
            return;
        }
        if(len2<=len1&&len2<=len3&&len2<=len4) {
            touch.ID_nearAngle = 1;
            return;
        }
        if(len3<=len1&&len3<=len2&&len3<=len4) {
            touch.ID_nearAngle = 2;
            return;
        }
        touch.ID_nearAngle = 3;
    }
    /**
     * Hit test run at touch-down. The centroid zone wins first and returns early, skipping the
     * magnifier. Otherwise the nearest corner is stored, edge markers are checked in order 0 to 3,
     * and the first one within reach sets CENTRAL; if none is, the touch drags a corner.
     */
    private void  searchNearCircleSecondRegim(float x,float y,TouchesWithZoom touch){

        if(original_angles!=null){
            if(centerArea.subtract(x, y).NormSqr()<radiusChangeRegime*radiusChangeRegime){
                touch.oldTouchPos.setV(x,y);
                move_mode=Move_Mode.ALL_CONTOUR;
                // canTouchMove false keeps this finger out of the per-finger edit loop;
                // ACTION_MOVE instead calls allContourMoveMode while move_mode is ALL_CONTOUR.
                touch.canTouchMove=false;
                updateDscArray();
                view.invalidate();
                return;
            }
        }
        searchNearCircleFirstRegim(x, y, touch);
        // The reach of each edge marker is a fifth of its edge length, compared in squared form: a
        // 500 px edge gives eps 10000, a 100 px radius.
        float  eps=(angles[0].subtract(angles[1])).NormSqr()/25;
        float  eps1=(angles[1].subtract(angles[2])).NormSqr()/25;
        float  eps2=(angles[2].subtract(angles[3])).NormSqr()/25;
        float  eps3=(angles[3].subtract(angles[0])).NormSqr()/25;

        float delL1=centersLines[0].subtract(x,y).NormSqr();
        float delL2=centersLines[1].subtract(x,y).NormSqr();
        float delL3=centersLines[2].subtract(x,y).NormSqr();
        float delL4=centersLines[3].subtract(x,y).NormSqr();

        if(delL1<eps){
            move_mode=Move_Mode.CENTRAL;
            touch.isAngleNearlyCenter=false;
            touch.ID_nearCenter=0;

            // For edge 0 the drag axis runs toward marker 2, corner 1 slides along edge 1→2 and
            // corner 0 along edge 0→3; the other three branches rotate these indices by one.
            dirMoveCenterMarker.setV(centersLines[2].subtract(centersLines[0]));
            dirMoveCenterMarker.normalize();
            dirSupp.setV(angles[2].subtract(angles[1]).normalizeVector());
            cos =dirSupp.scalarMultiplie(dirMoveCenterMarker);

            dirSupp1.setV(angles[3].subtract(angles[0]).normalizeVector());
            cos1 =dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else if(delL2<eps1){
            move_mode=Move_Mode.CENTRAL;
            touch.isAngleNearlyCenter=false;
            touch.ID_nearCenter=1;

            dirMoveCenterMarker.setV(centersLines[3].subtract(centersLines[1]));
            dirMoveCenterMarker.normalize();
            dirSupp.setV(angles[3].subtract(angles[2]).normalizeVector());
            cos =dirSupp.scalarMultiplie(dirMoveCenterMarker);
            dirSupp1.setV(angles[0].subtract(angles[1]).normalizeVector());
            cos1 =dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else if(delL3<eps2){
            move_mode=Move_Mode.CENTRAL;
            touch.isAngleNearlyCenter=false;
            touch.ID_nearCenter=2;

            dirMoveCenterMarker.setV(centersLines[0].subtract(centersLines[2]));
            dirMoveCenterMarker.normalize();
            dirSupp.setV(angles[0].subtract(angles[3]).normalizeVector());
            cos =dirSupp.scalarMultiplie(dirMoveCenterMarker);
            dirSupp1.setV(angles[1].subtract(angles[2]).normalizeVector());
            cos1 =dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else if(delL4<eps3){
            move_mode=Move_Mode.CENTRAL;
            touch.isAngleNearlyCenter=false;
            touch.ID_nearCenter=3;

            dirMoveCenterMarker.setV(centersLines[1].subtract(centersLines[3]));
            dirMoveCenterMarker.normalize();
            dirSupp.setV(angles[1].subtract(angles[0]).normalizeVector());
            cos =dirSupp.scalarMultiplie(dirMoveCenterMarker);
            dirSupp1.setV(angles[2].subtract(angles[3]).normalizeVector());
            cos1 =dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else {
            move_mode=Move_Mode.ANGLE;
            touch.isAngleNearlyCenter=true;
        }
        // Starts this finger's magnifier; the centroid-zone branch returned before reaching it.
        touch.touch_zoom_area.begin(touch);
    }
    /**
     * Takes effect on the next move event, which picks the edit method by shape_mode.
     */
    public void setShape_mode(SHAPE_MODE _shape_mode){
        shape_mode =_shape_mode;
    }
    public boolean isProgress(){return _zoomer.inProgress;}
    /**
     * Rectangle-mode edge drag: only the corner at index ID_nearCenter, shifted by the delta, is
     * converted to content-local coordinates and tested against one limit. If it passes, both
     * corners of the edge move on one axis; if not, the axis's canSetZoomRegime flag is raised so
     * touchListener can switch to zooming.
     */
    private void secondRegimeMoveCentralMarker(ForTouch touch){
        // Uses the static checker of PhotoEditorView, not this class's _boundsChecker, to convert
        // into content-local coordinates.
        touchForNewSC.setV(PhotoEditorView._boundsChecker.localTransform.pointToLocalSC(angles[touch.ID_nearCenter].addReturnVector2d(touch.deltaTranslation)));
        if(touch.ID_nearCenter==0){
            // Edge 0 is tested only against local y > 0, edge 1 against x < contentWidth, edge 2
            // against y < contentHeight and edge 3 against x > 0.
            if(touchForNewSC.y>0){
                touch.canSetZoomRegime_Y=false;
                angles[0].y+=touch.deltaTranslation.y;
                angles[1].y+=touch.deltaTranslation.y;}
            else {
                touch.canSetZoomRegime_Y=true;
            }
        }
        else if(touch.ID_nearCenter==1) {
            if(touchForNewSC.x<PhotoEditorView._boundsChecker.contentWidth){
                touch.canSetZoomRegime_X=false;
                angles[1].x+=touch.deltaTranslation.x;
                angles[2].x+=touch.deltaTranslation.x;
            }
            else {
                touch.canSetZoomRegime_X=true;
            }
        }
        else if(touch.ID_nearCenter==2) {
            if(touchForNewSC.y<PhotoEditorView._boundsChecker.contentHeight){
                touch.canSetZoomRegime_Y=false;
                angles[2].y+=touch.deltaTranslation.y;
                angles[3].y+=touch.deltaTranslation.y;}
            else {
                touch.canSetZoomRegime_Y=true;
            }
        }
        else if (touch.ID_nearCenter==3) {
            if(touchForNewSC.x>0){
                touch.canSetZoomRegime_X=false;
                angles[3].x+=touch.deltaTranslation.x;
                angles[0].x+=touch.deltaTranslation.x;
            }
            else {
                touch.canSetZoomRegime_X=true;
            }
        }
    }

    /**
     * Rectangle-mode move: a corner follows the finger in full, is clamped inside the content in
     * local coordinates, and is converted back. A local x of -12 becomes 0 and raises
     * canSetZoomRegime_X.
     */
    private void secondRegimeTouchMove(float x, float y, ForTouch touch){
        touch.deltaTranslation.setV(x-touch.oldTouchPos.x,y-touch.oldTouchPos.y);
        if(touch.isAngleNearlyCenter){
            angles[touch.ID_nearAngle].add(touch.deltaTranslation);
            touchForNewSC.setV(PhotoEditorView._boundsChecker.localTransform.pointToLocalSC(angles[touch.ID_nearAngle]));
            if(touchForNewSC.x<0){
                touch.canSetZoomRegime_X=true;
                touchForNewSC.x=0;
            }
            else if(touchForNewSC.x>PhotoEditorView._boundsChecker.contentWidth){
                touchForNewSC.x=PhotoEditorView._boundsChecker.contentWidth;
                touch.canSetZoomRegime_X=true;
            }
            else {
                touch.canSetZoomRegime_X=false;
            }
            if(touchForNewSC.y<0){
                touchForNewSC.y=0;
                touch.canSetZoomRegime_Y=true;
            }
            else if(touchForNewSC.y>PhotoEditorView._boundsChecker.contentHeight){
                touch.canSetZoomRegime_Y=true;
                touchForNewSC.y=PhotoEditorView._boundsChecker.contentHeight;
            }
            else {
                touch.canSetZoomRegime_Y=false;
            }
            angles[touch.ID_nearAngle].setV(PhotoEditorView._boundsChecker.localTransform.pointToGlobalSC(touchForNewSC));
            // The corner's two neighbours copy its y or x so the shape stays a rectangle: corner 0
            // shares y with 1 and x with 3, corner 2 shares y with 3 and x with 1.
            if(touch.ID_nearAngle==0){
                angles[1].y=angles[0].y;
                angles[3].x=angles[0].x;
            }
            else if(touch.ID_nearAngle==1){
                angles[0].y=angles[1].y;
                angles[2].x=angles[1].x;
            }
            else if(touch.ID_nearAngle==2){
                angles[3].y=angles[2].y;
                angles[1].x=angles[2].x;
            }
            else {
                angles[2].y=angles[3].y;
                angles[0].x=angles[3].x;
            }
        }
        else {
            secondRegimeMoveCentralMarker(touch);
        }

        touch.oldTouchPos.setV(x,y);
        badLoopVerify();
        updateDscArray();
        view.invalidate();
    }
    /**
     * Pulls every corner inside the bounds held by _boundsChecker.
     */
    private void markersToBounds(){
        _boundsChecker.clampAngles(angles);
    }
    /**
     * Puts the corners back to the snapshot taken at initialize or updated by rotation.
     */
    private void markersToContour(){
        if(original_angles ==null)
            ToastUtils.showToastById(view.getContext(),R.string.null_contour, 0);
        else
            for(int i= 0; i< angles.length; i++)
                angles[i].setV(original_angles[i]);
    }
    /**
     * Every event first goes to the zoom gesture detector, whose exceptions are printed and
     * swallowed. Then the masked action is dispatched: true is returned for the five handled
     * actions, false for any other.
     */
    public boolean touchListener(MotionEvent event){
        int pointerCount = event.getPointerCount();

        if(_zoomer!=null && _zoomer.gestureDetector!=null){
            try {
                _zoomer.gestureDetector.onTouchEvent(event);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        int id = event.getActionIndex();
        int actionMasked = event.getActionMasked();

        switch(actionMasked){
            // First finger always takes slot 0 and is the zoom anchor. Unzoomed it is hit-tested,
            // which also records its position; zoomed it only records the position for panning.
            case MotionEvent.ACTION_DOWN : {
                touches[0].index=id;
                touches[0].isActive =true;
                touches[0].startTimeTouch=System.currentTimeMillis();
                middlePoint.setV(event.getX(id),event.getY(id));
                if(!_zoomer.isZoomed){
                    searchNearCircleSecondRegim(event.getX(),event.getY(),touches[0]);
                }else {
                    touches[0].oldTouchPos.setV(event.getX(id),event.getY(id));
                }
                return true;
            }
            // Ignored during a whole-contour drag. The new pointer takes the first free slot,
            // found by ending the loop through i=touches.length. If it arrives at index 0, the
            // held finger's index shifts to 1, so the other slot is updated.
            case MotionEvent.ACTION_POINTER_DOWN :{
                if (move_mode==Move_Mode.ALL_CONTOUR)return true;
                int ind=0;
                for(int i=0;i<touches.length;i++){
                    if (!touches[i].isActive){
                        if (id==0)touches[1-i].index=1;
                        touches[i].index =id;
                        touches[i].isActive =true;
                        touches[i].startTimeTouch=System.currentTimeMillis();
                        touches[i].oldTouchPos.setV(event.getX(id),event.getY(id));
                        ind=i;
                        i=touches.length;
                    }
                }
                // If both slots were busy, ind stays 0 and slot 0 is hit-tested again with this
                // pointer's coordinates.
                if (!_zoomer.isZoomed)searchNearCircleSecondRegim(event.getX(id),event.getY(id),touches[ind]);
                // The anchor becomes the midpoint of the previous anchor and the new finger:
                // (100,200) and (300,400) give (200,300).
                middlePoint.add(event.getX(id),event.getY(id));
                middlePoint.divideScalar(2);
                return true;
            }
            // A whole-contour drag follows the primary pointer through slot 0. Otherwise, while
            // unzoomed, each active movable finger edits corners or edges according to shape_mode
            // before the zoom logic runs.
            case MotionEvent.ACTION_MOVE: {
                if (move_mode==Move_Mode.ALL_CONTOUR){
                    allContourMoveMode(event.getX(),event.getY(),touches[0]);
                    return true;
                }
                if (!_zoomer.isZoomed){
                    for(int i=0;i<touches.length;i++){
                        if (touches[i].isActive&&touches[i].canTouchMove){
                            if(shape_mode==SHAPE_MODE.ARBITRARY)firstRegimeTouchMove(event.getX(touches[i].index),event.getY(touches[i].index),touches[i]);
                            else secondRegimeTouchMove(event.getX(touches[i].index),event.getY(touches[i].index),touches[i]);
                        }
                    }
                }
                // Zoom handling runs with two or more pointers or while already zoomed.
                if (pointerCount >= 2||_zoomer.isZoomed) {
                    // mode ends true only when every active movable finger has raised an X or Y
                    // limit flag, so zooming starts once all editing fingers are blocked at the
                    // content edge.
                    boolean mode=false;
                    if (!_zoomer.isZoomed) {
                        mode = true;
                        for (int i = 0; i < touches.length; i++) {
                            if (touches[i].isActive && touches[i].canTouchMove) {
                                if (mode && !(touches[i].canSetZoomRegime_X || touches[i].canSetZoomRegime_Y)) mode = false;
                            }
                        }
                    }

                    if (mode||_zoomer.isZoomed) {
                        for (int i = 0; i < touches.length; i++) {
                            if (touches[i].isActive && touches[i].canTouchMove) {
                                // Entering zoom clears the flags and rolls each finger's stored
                                // position back by its last delta, so that step feeds the zoom
                                // instead of the edit.
                                if (mode){touches[i].canSetZoomRegime_Y=false;touches[i].canSetZoomRegime_X=false;}
                                if (pointerCount>1) {
                                    if (mode) {
                                        newPos.setV(touches[i].oldTouchPos);
                                        touches[i].oldTouchPos.setV(touches[i].oldTouchPos.subtract(touches[i].deltaTranslation));
                                    } else newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));

                                    // With several pointers the zoom is anchored at middlePoint,
                                    // and the frame's delta is then clamped against the new zoom
                                    // rectangle.
                                    _zoomer.zoomAt(touches[i], middlePoint, newPos);
                                    _boundsChecker.clampDelta(_zoomer.zoomRect, touches[i].deltaTranslation);
                                    updateDscArray();
                                    view.invalidate();
                                }
                                else {
                                    if (mode) {
                                        newPos.setV(touches[i].oldTouchPos);
                                        touches[i].oldTouchPos.setV(touches[i].oldTouchPos.subtract(touches[i].deltaTranslation));
                                    } else {newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                                        touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));}
                                    if (_zoomer.isZoomed) {
                                        // A single-finger pan is scaled by the zoom ratio: a 500
                                        // px wide zoom rectangle over 1000 px of content turns a
                                        // 20 px drag into 10 px.
                                        touches[i].deltaTranslation.multiplyScalar(_zoomer.zoomRect.width() / _boundsChecker.contentWidth, _zoomer.zoomRect.height() / _boundsChecker.contentHeight);
                                        _zoomer.panBy(touches[i].deltaTranslation);
                                        _boundsChecker.clampDelta(_zoomer.zoomRect, touches[i].deltaTranslation);
                                        touches[i].oldTouchPos.setV(newPos);
                                        updateDscArray();
                                        view.invalidate();
                                    }
                                }
                            }
                        }
                    }


                }
                // The anchor is rebuilt on every move from the active fingers' positions; with
                // none active it stays at (0,0).
                middlePoint.setV(0,0);
                int activeCount=0;
                for(int i=0;i<touches.length;i++){
                    if (touches[i].isActive&&touches[i].canTouchMove){middlePoint.add(touches[i].oldTouchPos);activeCount++;}
                }
                // Dividing by the number of active moving touches gives their average position;
                // with one, middlePoint is that touch's position.
                if (activeCount>0) middlePoint.divideScalar(activeCount);
                return true;
            }
            // A whole-contour drag only clears slot 0. Otherwise both slots are cleared and, when
            // unzoomed, both magnifiers are ended before the corners are published.
            case MotionEvent.ACTION_UP: {
                if (move_mode==Move_Mode.ALL_CONTOUR){
                    touches[0].clearValues();
                    return true;
                }
                if (touches[0].isActive) touches[0].clearValues();
                if (touches[1].isActive) touches[1].clearValues();
                if (!_zoomer.isZoomed){
                    touches[0].touch_zoom_area.end(null);
                    touches[1].touch_zoom_area.end(null);
                }
                updateDscArray();
                view.invalidate();
                return true;
            }
            // Clears only the slot whose stored index matches the lifted pointer. If that index
            // was 0, the remaining finger's index shifts to 0, so its slot is updated.
            case MotionEvent.ACTION_POINTER_UP: {
                if (move_mode==Move_Mode.ALL_CONTOUR)return true;
                for(int i=0;i<touches.length;i++){
                    if (touches[i].index == id) {
                        if (!_zoomer.isZoomed){
                            touches[i].touch_zoom_area.end(touches[i]);
                            touches[i].touch_zoom_area.end(touches[i]);
                        }
                        touches[i].clearValues();
                        if (id==0) touches[1-i].index=0;
                        i=touches.length;
                    }
                }
                updateDscArray();
                view.invalidate();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Needs a laid-out view and Dimensions.bmpForDisplaying, because both sizes are read here. If
     * view is not a CheckContourView, the cast failure is only logged, thisContourView stays null,
     * and updateDscArray then publishes nothing.
     */
    public void initialize(View view, Vector2d[] imageContour) {

        AppData.logError(AppData.logTag, "START of contour static_init");

        try {
            thisContourView =(CheckContourView)view;
        }catch (Exception ex){
            Log.e("exception",ex.toString());
        }

        //*********  bounds and zoom setup for the displayed bitmap  *********//
        _initBoundsChecker.setSize(view.getWidth(), view.getHeight(), Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight());
        _boundsChecker.setSize(view.getWidth(),view.getHeight(), Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight());
        _zoomer.init(view, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), _boundsChecker, ZoomController.ZoomMode.CHECK_CONTOUR_ACTIVITY);
        this.view =view;

        // A given contour is scaled in place from view size to content size and offset by the
        // content origin: in a 1080 px wide view over 900 px of content, x 540 becomes 450 plus
        // origin.x. Only the first four points become corners.
        if (imageContour!=null){
            float w_scale = (float) _boundsChecker.contentWidth / view.getWidth();
            float h_scale = (float)_boundsChecker.contentHeight / this.view.getHeight();
            for (int i=0;i<imageContour.length;i++){
                imageContour[i].multiplyScalar(w_scale,h_scale);
                imageContour[i].add(_boundsChecker.localTransform.origin);
            }
            for (int i=0;i<angles.length;i++)
                angles[i]=new Vector2d(imageContour[i]);
        }else {
            for (int i=0;i<angles.length;i++)
                angles[i]=new Vector2d();

            // Without a contour the four corners start as zero vectors and are clamped into the
            // bounds.
            _boundsChecker.clampAngles(angles);
        }

        for (int i=0;i<angles.length;i++)
            original_angles[i]=new Vector2d(angles[i]);

        for (int i=0;i<centersLines.length;i++)
            centersLines[i]=new Vector2d();

        for (int i=0;i<touches.length;i++){
            touches[i]=new TouchesWithZoom();
            touches[i].clearValues();
        }

        //****init contour points of CheckContourView if applicable****//

        try{
            ((CheckContourView)this.view).contourPoints = new float[]{angles[0].x,angles[0].y,angles[1].x,angles[1].y,angles[2].x,angles[2].y,angles[3].x,angles[3].y};
        }
        catch (Exception ex){
            Log.e("exception",ex.toString());
        }

        // radius ends equal to radiusAlfa, three times a 120th of the view width.
        radius = (view.getWidth()/120);radiusAlfa=radius*3;
        radius=radiusAlfa;
        // Chained assignment: radiusChangeRegimeDraw is 1.3 × radiusAlfa and radiusChangeRegime is
        // twice that.
        radiusChangeRegime =(radiusChangeRegimeDraw =(radiusAlfa*1.3f))*2f;
        setColorForPaint(prime_color);
        markersInBounds = false;
        // The centroid is set here so the first touch can hit the whole-contour zone before any
        // draw.
        centerArea.setV((angles[0].x+angles[1].x+angles[2].x+angles[3].x)/4f, (angles[0].y+angles[1].y+angles[2].y+angles[3].y)/4f);
        AppData.logError(AppData.logTag, "END of contour static_init");
    }

    /**
     * While zoomed, only the zoomed bitmap is drawn, with no contour or magnifier. Otherwise the
     * bitmap is scaled into displayRect and the contour and magnifiers go on top. Any exception is
     * logged and the frame is dropped.
     */
    public void draw(Canvas canvas, int canvas_width, int canvas_height){
        int bmpWidth = Dimensions.bmpForDisplaying.getWidth();
        int bmpHeight = Dimensions.bmpForDisplaying.getHeight();
        try {
            if(_zoomer.isZoomed){
                _zoomer.drawZoomed(Dimensions.bmpForDisplaying,canvas,_boundsChecker.sourceRect,_boundsChecker.displayRect,bmpWidth,bmpHeight,0);
            }
            else {
                canvas.drawBitmap(Dimensions.bmpForDisplaying,null,_boundsChecker.displayRect,null);
                if(drawContourFlag)
                    drawContour(canvas);
                drawIncreasedViewForMarker(canvas,bmpWidth,bmpHeight,0);
            }
        } catch (Exception e) {
            AppData.logError(AppData.logTag, "Error in draw (PaperContour)");
            e.printStackTrace();
        }
    }
    /**
     * Variant driven by the shared view transform: the bitmap is drawn with
     * ContourViewTransform.drawMatrix while holding that object's lock, and the outside of the
     * contour is tinted before the markers are drawn.
     */
    public void draw(Canvas canvas, ContourViewTransform viewTransform){
        try {
            if(_zoomer.isZoomed){
                _zoomer.drawZoomed(Dimensions.bmpForDisplaying,canvas,_boundsChecker.sourceRect,_boundsChecker.displayRect,viewTransform.viewWidth,viewTransform.viewHeight,viewTransform.rotation);
            }
            else {
                Matrix matrix;
                synchronized (ContourViewTransform.drawMatrix) {
                    matrix = ContourViewTransform.drawMatrix;
                    canvas.drawBitmap(Dimensions.bmpForDisplaying,matrix,null);
                    //************* fill the area outside the paper contour *************//
                    Path p = new Path();
                    p.moveTo(((CheckContourView)view).contourPoints[0],((CheckContourView)view).contourPoints[1]);
                    p.lineTo(((CheckContourView)view).contourPoints[2],((CheckContourView)view).contourPoints[3]);
                    p.lineTo(((CheckContourView)view).contourPoints[4],((CheckContourView)view).contourPoints[5]);
                    p.lineTo(((CheckContourView)view).contourPoints[6],((CheckContourView)view).contourPoints[7]);
                    p.lineTo(((CheckContourView)view).contourPoints[0],((CheckContourView)view).contourPoints[1]);
                    p.close();
                    RectF clipRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                    Path p2 = new Path();
                    p2.addRect(clipRect, Path.Direction.CW);
                    p2.addPath(p);
                    // EVEN_ODD leaves unfilled the pixels enclosed by both the canvas rectangle
                    // and the quad, so paintForPathFilter fills only the area outside the contour.
                    p2.setFillType(Path.FillType.EVEN_ODD);
                    Paint paint = new Paint();
                    paint.setColor(Color.TRANSPARENT);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    paint.setAntiAlias(true);
                    canvas.drawPath(p2, paintForPathFilter);
                }

                if(drawContourFlag)
                    drawContour(canvas);
                drawIncreasedViewForMarker(canvas,viewTransform.viewWidth,viewTransform.viewHeight,viewTransform.rotation);
            }

        } catch (Exception e) {
            AppData.logError(AppData.logTag, "Error in draw (PaperContour)");
            e.printStackTrace();
        }
    }

    /**
     * Publishes the corners as a new flat array x0,y0,…,x3,y3; nothing happens while
     * thisContourView is null.
     */
    public void updateDscArray(){
        if (thisContourView!=null){
            thisContourView.contourPoints =new float[]{angles[0].x,angles[0].y,angles[1].x,angles[1].y,angles[2].x,angles[2].y,angles[3].x,angles[3].y};
        }
    }

    // true if the cross product of any two consecutive edges is non-negative (self-crossing or non-convex contour)
    public static boolean isExistZachlesty(Vector2d[]k){
        float valMulVec3;
        float valMulVec2;
        float valMulVec;
        float valMulVec4;
        Vector2d bg1VecSupp;
        Vector2d smVecSupp;
        bg1VecSupp= k[2].subtract(k[1]);
        smVecSupp = k[1].subtract(k[0]);
        valMulVec =bg1VecSupp.cross(smVecSupp);
        bg1VecSupp= k[3].subtract(k[2]);
        smVecSupp = k[2].subtract(k[1]);
        valMulVec3=bg1VecSupp.cross(smVecSupp);
        bg1VecSupp= k[0].subtract(k[3]);
        smVecSupp = k[3].subtract(k[2]);
        valMulVec2=bg1VecSupp.cross(smVecSupp);
        bg1VecSupp= k[1].subtract(k[0]);
        smVecSupp = k[0].subtract(k[3]);
        valMulVec4=bg1VecSupp.cross(smVecSupp);
        // A valid contour needs all four products strictly negative, so degenerate shapes are
        // flagged too: two coinciding corners make a zero edge vector, whose product is 0.
        return valMulVec>=0||valMulVec3>=0||valMulVec2>=0||valMulVec4>=0;
    }
    /**
     * Reports whether the corners are currently in the clamped-to-bounds state.
     */
    public boolean get_markers_mode(){
        return markersInBounds;
    }
    /**
     * Alternates between clamping the corners to the bounds and restoring the snapshot, re-running
     * the self-crossing check each time so the colour and message match the new shape.
     */
    public void toggle_markers(){
        if(markersInBounds) {
            markersToContour();
            badLoopVerify();
            markersInBounds = false;}
        else {
            markersToBounds();
            badLoopVerify();
            markersInBounds = true; }
    }
    /**
     * Lets messages fire only on transitions: a bad shape shows one warning, further bad moves
     * stay silent, and the next good shape shows one notice.
     */
    private boolean canMessToast=true;

    /**
     * On the first bad shape the markers turn Dimensions.redForExeptionsMarkers. On the first good
     * shape after that they switch to new_accent, not back to the constructor's colour.
     */
    private void badLoopVerify(){
        if (isExistZachlesty(angles)){
            isBadLoop=true;
            if (canMessToast){
                ToastUtils.showToast(view.getContext(),view.getContext().getString(R.string.messageBadLoop), 0);
                setColorForPaint(Dimensions.redForExeptionsMarkers);
                canMessToast=false;
            }
        }else {
            isBadLoop=false;
            if (!canMessToast) {
                ToastUtils.showToast(view.getContext(), view.getContext().getString(R.string.messageGoodLoop),0);
                setColorForPaint(view.getContext().getResources().getColor(R.color.new_accent));
                canMessToast = true;
            }
        }
    }
    /**
     * Passes both the current corners and the snapshot to the matrix helper so a later
     * markersToContour restores rotated positions.
     */
    public void rotateAngles(Matrix matrix){ContourTransforms.applyMatrix(matrix,angles,original_angles);}
    /**
     * Recolours only the corner and edge strokes; the white marker discs and the outside tint keep
     * their paints.
     */
    private void setColorForPaint(int myColor)
    {
        paintAngles.setColor(myColor);
        paintEdges.setColor(myColor);
    }

}
