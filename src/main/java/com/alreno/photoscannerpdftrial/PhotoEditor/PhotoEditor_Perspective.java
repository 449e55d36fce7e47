/*
 * Runs the perspective-crop stage of the photo editor: four corner markers, four edge-midpoint
 * markers and a centre marker are drawn over the displayed bitmap and dragged with up to two
 * fingers. draw() initializes lazily on its first call and again after onSizeChanged, then paints
 * the bitmap, the contour and a magnifier for each active pointer; drawContour also recomputes the
 * midpoints that touch handling later hit-tests. A touch-down picks either a corner or an edge
 * midpoint, each move shifts the contour and rechecks its shape, and the bad-shape state is
 * flagged through colour and toasts. apply() maps the corners from view to bitmap pixels, warps
 * the bitmap in the background to the chosen paper's height/width ratio and then reports through
 * the finish listener. Bitmaps, scale factors and bounds are shared through static fields of
 * Dimensions and PhotoEditorView.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForCheckContour.CenterArrows;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchesWithZoom;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.UI.PaperFormat.PaperFormatModel;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

/**
 * setOnFinishListener must be called before apply, because onPostExecute calls the listener with
 * no null check.
 */
public class PhotoEditor_Perspective{


    /**
     * Derived in initPars from the marker radius: the draw value is 1.3 times it and the other is
     * twice that.
     */
    private float radiusChangeRegime, radiusChangeRegimeDraw;

    /**
     * One slot per finger. Each slot's index is the pointer's current index in the MotionEvent, so
     * it is patched by hand whenever pointer 0 goes down or up and the other pointer's index
     * shifts.
     */
    private final TouchesWithZoom[] touches = new TouchesWithZoom[2];
    /**
     * Ring radius and filled-background radius of every marker, in view pixels.
     */
    private int radius, radiusAlfa;

    /**
     * Corner markers in view coordinates, in contour order: edges run 0-1, 1-2, 2-3 and 3-0.
     * apply() overwrites them in place with bitmap coordinates.
     */
    public Vector2d[] angles = new Vector2d[4];
    private final Vector2d
            centerArea = new Vector2d();
    /**
     * Static scratch buffer shared by all instances, letting getBMPdimensions convert corners
     * without changing angles.
     */
    static Vector2d[] angles_copy = new Vector2d[4];
    /**
     * Midpoint i lies on the edge from corner i to corner (i+1)%4. It is refreshed by every
     * drawContour call, so hit-tests use the positions from the last frame.
     */
    private final Vector2d[] centersLines = new Vector2d[4];

    private boolean markersInBounds;

    /**
     * Captured at touch-down on a midpoint: the unit direction toward the opposite midpoint and
     * the unit directions of the two side edges the grabbed edge slides along.
     */
    private final Vector2d dirMoveCenterMarker = new Vector2d(),dirSupp = new Vector2d(),
            dirSupp1 = new Vector2d();

    /**
     * Dot products of each side direction with the move direction, used to scale how far each
     * corner of the grabbed edge travels.
     */
    private float cos, cos1;
    private final CenterArrows arrows_center = new CenterArrows();

    private final Paint paintEdges, paintAngles, paintAnglesBcg, paint_domain_not_cute;
    private final Paint paint_alpha_white, paintAim;
    private final Path triangle;

    /**
     * Latch that makes each toast appear only when the contour changes between good and bad, not
     * on every move.
     */
    private boolean canMessToast = true;

    /**
     * True on API levels above 17.
     */
    public boolean newDevice = (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) ? true : false;

    Vector2d newPos = new Vector2d();

    /**
     * initiated false makes the next draw rerun initPars, which resets the corners. isBadLoop
     * stays true while the contour fails the shape test.
     */
    public boolean initiated, isBadLoop;

    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;

    static {
        // Fills the buffer once so getBMPdimensions can write into it with setV.
        for (int i = 0; i < angles_copy.length; i++)
            angles_copy[i] = new Vector2d();
    }
    public PhotoEditor_Perspective(){
        // All paints start with the accent colour; the edge and ring paints are recoloured by
        // setColorForPaint during initPars and shape checks.
        int ContourColor = AppData.accentColor;

        initiated = false;

        paintEdges = new Paint();
        paintEdges.setColor(ContourColor);
        paintEdges.setStrokeWidth(8);
        paintEdges.setAlpha(255);
        paintEdges.setAntiAlias(true);
        paintAngles = new Paint();
        paintAngles.setColor(ContourColor);
        paintAngles.setAntiAlias(true);
        paintAngles.setStyle(Paint.Style.STROKE);
        paintAngles.setStrokeWidth(4);
        paintAnglesBcg = new Paint();
        paintAnglesBcg.setColor(Color.WHITE);
        paintAnglesBcg.setAntiAlias(true);
        paintAnglesBcg.setStyle(Paint.Style.FILL);

        paint_domain_not_cute = new Paint();
        paint_domain_not_cute.setColor(Color.BLACK);
        paint_domain_not_cute.setAlpha(150);

        paint_alpha_white = new Paint();
        paint_alpha_white.setColor(ContourColor);
        paint_alpha_white.setAlpha(50);

        paintAim = new Paint();
        paintAim.setColor(ContourColor);
        paintAim.setStrokeWidth(5);

        triangle = new Path();
    }
    private final Vector2d[] initContour = null;
    private void startContourSearch(){

    }
    /**
     * Runs on the thread pool, so the warp work stays off the UI thread; the pre and post
     * callbacks run on the main thread.
     */
    public void apply() {
        new AsyncTask<Void, Void, Void>() {
            @Override protected void onPreExecute() {
                PhotoEditorActivity.isChangedImage = true;
                PhotoEditorActivity.This.showBeautifulBar();
            }
            @Override protected Void doInBackground(Void... params) {
                // Scale from view to bitmap pixels: a 3000 px wide bitmap shown 1000 px wide gives
                // k_w = 3, so a corner at view x 250 with frame origin x 50 maps to (250 - 50) * 3
                // = 600.
                float k_w = ((float) Dimensions.bmp.getWidth()) /  PhotoEditorView._boundsChecker.displayWidth,
                        k_h = ((float) Dimensions.bmp.getHeight()) / PhotoEditorView._boundsChecker.displayHeight;
                // Converts angles in place, so after this loop they hold bitmap coordinates rather
                // than the view positions the markers were drawn at.
                for(int i = 0; i < angles.length; i++) {
                    angles[i].subtractVoid( PhotoEditorView._boundsChecker.imageFrame.origin);
                    angles[i].multiplyScalar(k_w, k_h);
                }
                // The warp receives the full bitmap size and the selected paper format's
                // height/width ratio, and its result replaces the shared bitmap.
                Dimensions.bmp = PerspectiveCorrector.startPerspectveConversion(Dimensions.bmp, angles, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), PaperFormatModel.getChecked(AppSettings.selectedPaperFormat).getFormatHWratio());

                // Rebuilds the display copy so the next draw shows the warped image.
                Dimensions.createBitmapForDisplaying();
                return null;
            }
            @Override protected void onPostExecute(Void result) {
                // Reports completion with code 1 before hiding the progress bar shown in
                // onPreExecute.
                onFinishListener.onFinish(1);
                PhotoEditorActivity.This.hideBeautifulBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void markersToBounds(){
        PhotoEditorView._boundsChecker.setToBounds(angles);
    }
    /**
     * Uses the same view-to-bitmap mapping as apply(), but into angles_copy, so the markers stay
     * where they are drawn.
     */
    private void getBMPdimensions(TextView tv_w, TextView tv_h, int maxDigits){
        String buf;
        float   k_w = ((float) Dimensions.bmp.getWidth()) /  PhotoEditorView._boundsChecker.displayWidth,
                k_h = ((float) Dimensions.bmp.getHeight()) / PhotoEditorView._boundsChecker.displayHeight;
        for(int i = 0; i < angles.length; i++) {
            angles_copy[i].setV(angles[i].subtract( PhotoEditorView._boundsChecker.imageFrame.origin));
            angles_copy[i].multiplyScalar(k_w, k_h);
        }
        Vector2d newSize = PerspectiveCorrector.getNewBmpDimensions(Dimensions.bmp, angles_copy, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight());
        int w = ((int) newSize.x);
        int h = ((int) newSize.y);
        buf = String.valueOf(w);
        // Keeps at most maxDigits leading characters: a width of 12345 with maxDigits 3 is shown
        // as "123".
        int n = Math.min(buf.length(), maxDigits);
        buf = buf.substring(0, n);
        tv_w.setText("w_new: "+buf);
        buf = String.valueOf(h);
        n = Math.min(buf.length(), maxDigits);
        buf = buf.substring(0, n);
        tv_h.setText("h_new: "+buf);
    }
    private void setColorForPaint(int color){
        paintAngles.setColor(color);
        paintEdges.setColor(color);
    }

    /**
     * Takes the cross product at each corner, pairing the incoming and outgoing edge vectors. The
     * contour counts as good only when all four are strictly negative, meaning every corner turns
     * the same way. A zero, from three collinear corners, is also reported as bad.
     */
    private  static boolean isExistZachlesty(Vector2d[] angles){

        float   z1 = (angles[2].subtract(angles[1]).cross(angles[1].subtract(angles[0]))),
                z2 = (angles[3].subtract(angles[2]).cross(angles[2].subtract(angles[1]))),
                z3 = (angles[0].subtract(angles[3]).cross(angles[3].subtract(angles[2]))),
                z4 = (angles[1].subtract(angles[0]).cross(angles[0].subtract(angles[3])));

        return z1 >= 0.0f || z2 >= 0.0f || z3 >= 0.0f || z4 >= 0.0f ;
    }
    /**
     * Shows the bad-shape toast and switches to red only on the first bad move. The good-shape
     * toast and the switch back to blue come only when the shape recovers after that.
     */
    private void badLoopVerify(){
        if( isExistZachlesty(angles) ) {
            isBadLoop = true;
            if(canMessToast) {
                ToastUtils.show(PhotoEditorView.view.getContext(), PhotoEditorView.view.getContext().getString(R.string.messageBadLoop), 0);
                setColorForPaint(Dimensions.redForExeptionsMarkers);
                canMessToast = false;
            }
        }
        else {
            isBadLoop = false;
            if(!canMessToast){
                ToastUtils.show(PhotoEditorView.view.getContext(), PhotoEditorView.view.getContext().getString(R.string.messageGoodLoop), 0);
                setColorForPaint(Dimensions.colorBlueAndroid);
                canMessToast = true;
            }
        }
    }
    /**
     * Needs the view laid out and the bounds checker ready, because it reads the view width and
     * places the corners through setToBounds; for that reason draw() calls it rather than the
     * constructor.
     */
    private void initPars(){
        AppData.logError(AppData.logTag, "START of PhotoEditor_Perspective static_init");
        for(int i = 0; i < angles.length; i++)
            angles[i] = new Vector2d();

        PhotoEditorView._boundsChecker.setToBounds(angles);

        for(int i = 0; i < centersLines.length; i++)
            centersLines[i] = new Vector2d();

        for (int i = 0; i < touches.length; i++) {
            touches[i] = new TouchesWithZoom();
            touches[i].clearValues();
        }

        // Integer division: a 1080 px wide view gives 1080/120 = 9, so radius becomes 27, and
        // radiusAlfa is then set to that same 27.
        radius = (radiusAlfa = (PhotoEditorView.view.getWidth()/120));
        radius *= 3;
        radiusAlfa = radius;

        // With radius 27, radiusChangeRegimeDraw is 35.1 and radiusChangeRegime is 70.2.
        radiusChangeRegime = (radiusChangeRegimeDraw = radius*1.3f)*2.0f;

        setColorForPaint(Dimensions.colorBlueAndroid);
        markersInBounds = false;

        // The centre marker is the plain average of the four corners.
        centerArea.setV(
                (angles[0].x+angles[1].x+angles[2].x+angles[3].x)/4,
                (angles[0].y+angles[1].y+angles[2].y+angles[3].y)/4
        );

        arrows_center.setPosition(centerArea);

        AppData.logError(AppData.logTag, "END of PhotoEditor_Perspective static_init");
    }

    /**
     * Consumes every down, pointer-down, move and up event; any other action returns false.
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean touchListener(MotionEvent event) {
        event.getPointerCount();
        int pId = event.getActionIndex();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first finger always takes slot 0.
                touches[0].index = pId;
                touches[0].isActive = true;
                touches[0].startTimeTouch = System.currentTimeMillis();
                searchNearCircleSecondRegim(event.getX(),event.getY(), touches[0]);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                int ID_of_out_touch = 0;
                for (int i = 0; i < touches.length; i++)
                    if (!touches[i].isActive) {
                        // A new pointer at index 0 pushes the existing pointer to index 1. When
                        // slot 0 is the free one, slot 1 holds that existing pointer, so its index
                        // is corrected. Setting i to the length ends the loop after the first free
                        // slot.
                        if(pId == 0) touches[1].index = 1;
                        touches[i].index = pId;
                        touches[i].isActive = true;
                        touches[i].startTimeTouch = System.currentTimeMillis();
                        touches[i].oldTouchPos.setV(event.getX(pId), event.getY(pId));
                        ID_of_out_touch = i;
                        i = touches.length;

                    }
                // If both slots are busy, ID_of_out_touch stays 0 and the search runs on slot 0
                // with the new pointer's position.
                searchNearCircleSecondRegim(event.getX(pId),event.getY(pId), touches[ID_of_out_touch]);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reads each tracked pointer at its stored index; canTouchMove is not set here.
                for (int i = 0; i < touches.length; i++)
                    if (touches[i].isActive && touches[i].canTouchMove)
                        firstRegimeTouchMove(
                                event.getX(touches[i].index),
                                event.getY(touches[i].index),
                                touches[i]
                        );
                PhotoEditorView.view.invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                for (int i = 0; i < touches.length; i++)
                    if (touches[i].index == pId) {
                        touches[i].touch_zoom_area.unbind(touches[i]);
                        touches[i].touch_zoom_area.unbind(touches[i]);
                        touches[i].clearValues();
                        if(pId == 0) touches[1].index = 0;
                        i = touches.length;
                    }
                PhotoEditorView.view.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Last finger up: both slots are reset and both magnifiers unbound.
                if (touches[0].isActive) touches[0].clearValues();
                if (touches[1].isActive) touches[1].clearValues();
                touches[0].touch_zoom_area.unbind(null);
                touches[1].touch_zoom_area.unbind(null);
                PhotoEditorView.view.invalidate();
                return true;
        }
        return false;
    }

    /**
     * Moves are incremental: each event applies only the offset since the previous event, measured
     * from oldTouchPos.
     */
    private void firstRegimeTouchMove(float x, float y, ForTouch touch){
        //вектор (текущая точка - предыдущая точка)
        touch.deltaTranslation.setV(
                x - touch.oldTouchPos.x,
                y - touch.oldTouchPos.y
        );

        //если двигаем угол или заметно близко
        if(touch.isAngleNearlyCenter) {
            // A corner follows the finger scaled by Dimensions.moveCoeff and is then clamped into
            // the image bounds.
            angles[touch.ID_nearAngle].add(
                    touch.deltaTranslation.multiplyScalarRet(Dimensions.moveCoeff)
            );
            //ограничивам эти точки!
            PhotoEditorView._boundsChecker.clampToBounds( angles[touch.ID_nearAngle], touch );
        }
        //если двигаем центр
        else
            firstRegimeMoveCentralMarker(touch);
        // The shape is rechecked after every move. oldTouchPos is updated only after the delta has
        // been used, otherwise the next delta would be measured from the wrong point.
        badLoopVerify();
        //старая позиция для вектора (текущая точка - предыдущая точка)
        touch.oldTouchPos.setV(x, y);
        PhotoEditorView.view.invalidate();
    }

    /**
     * Slides the grabbed edge along its two side edges by the drag's component toward the opposite
     * midpoint, so sideways finger motion is ignored.
     */
    private void firstRegimeMoveCentralMarker(ForTouch touch){
        // Projection onto the unit move direction: a 10 px drag straight toward the opposite
        // midpoint gives 10, and a drag at right angles gives 0.
        float moveProjToDirCenterMove = touch.deltaTranslation.scalarMultiplie(dirMoveCenterMarker);

        // Accumulates the raw drag on the touch in addition to the per-event move.
        touch.dr.add(touch.deltaTranslation);

        // isFindLine is not set in this class; while it is true the midpoint drag changes nothing.
        if(!touch.isFindLine) {
            int ID = touch.ID_nearCenter;

            // Each corner of edge ID moves along its own side, scaled by that side's cosine. With
            // a projection of 10 and cos 0.8, the corner moves 8 px along its side. Any ID other
            // than 0 to 2 takes the edge 3-0 branch.
            if (ID == 0) {
                angles[1].add(dirSupp.multiplyScalarRet(cos * moveProjToDirCenterMove));
                angles[0].add(dirSupp1.multiplyScalarRet(cos1 * moveProjToDirCenterMove));
            } else if (ID == 1) {
                angles[2].add(dirSupp.multiplyScalarRet(cos * moveProjToDirCenterMove));
                angles[1].add(dirSupp1.multiplyScalarRet(cos1 * moveProjToDirCenterMove));
            } else if (ID == 2) {
                angles[3].add(dirSupp.multiplyScalarRet(cos * moveProjToDirCenterMove));
                angles[2].add(dirSupp1.multiplyScalarRet(cos1 * moveProjToDirCenterMove));
            } else {
                angles[0].add(dirSupp.multiplyScalarRet(cos * moveProjToDirCenterMove));
                angles[3].add(dirSupp1.multiplyScalarRet(cos1 * moveProjToDirCenterMove));
            }

            // All four corners are clamped, including the two that did not move.
            for (int j = 0; j < 4; j++) {
                PhotoEditorView._boundsChecker.clampToBounds(angles[j], touch);
            }
        }
    }

    /**
     * Each active finger gets its own magnified view of the display bitmap with the current
     * contour.
     */
    private void drawIncreasedViewForMarker(Canvas canvas) {
        if (touches[0].isActive) {
            touches[0].touch_zoom_area.draw
                    (
                            canvas, Dimensions.bmpForDisplaying,
                            angles, centersLines,
                             PhotoEditorView._boundsChecker, Dimensions.bmpForDisplaying.getWidth(),
                            Dimensions.bmpForDisplaying.getHeight(),
                            0
                    );
        }

        if (touches[1].isActive) {
            touches[1].touch_zoom_area.draw
                    (
                            canvas, Dimensions.bmpForDisplaying,
                            angles, centersLines,
                            PhotoEditorView._boundsChecker, Dimensions.bmpForDisplaying.getWidth(),
                            Dimensions.bmpForDisplaying.getHeight(),
                            0
                    );
        }
    }

    /**
     * Compares squared distances, so no square roots are needed. The decision tree keeps the
     * nearer candidate at each step, and on ties it picks the lower index.
     */
    private void searchNearCircleFirstRegim(float x, float y, ForTouch touch)
    {
        float d0 = angles[0].subtract(x, y).NormSqr(),
                d1 = angles[1].subtract(x, y).NormSqr(),
                d2 = angles[2].subtract(x, y).NormSqr(),
                d3 = angles[3].subtract(x, y).NormSqr();

        // Sets the reference point so the first move's delta is measured from the touch-down
        // point.
        touch.oldTouchPos.setV(x, y);

        if (d0 > d1) {
            if (d1 > d2) {
                if (d2 > d3)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 2;
            } else {
                if (d1 > d3)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 1;
            }
        }
        else
        {
            if (d0 > d2) {
                if (d2 > d3)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 2;
            } else {
                if (d0 > d3)
                    touch.ID_nearAngle = 3;
                else
                    touch.ID_nearAngle = 0;
            }
        }
    }

    /**
     * Always finds the nearest corner first, then replaces corner mode with midpoint mode when the
     * touch is close enough to an edge midpoint.
     */
    private void searchNearCircleSecondRegim(float x, float y, TouchesWithZoom touch){
        searchNearCircleFirstRegim(x,y, touch);

        // Squared edge length over 25, so a touch counts as on a midpoint when it lies within one
        // fifth of that edge's length. For a 500 px edge that is 100 px.
        float   d01 = angles[0].subtract(angles[1]).NormSqr()/25,
                d12 = angles[1].subtract(angles[2]).NormSqr()/25,
                d23 = angles[2].subtract(angles[3]).NormSqr()/25,
                d30 = angles[3].subtract(angles[0]).NormSqr()/25;

        // Midpoints are tested in order 0 to 3 and the first hit wins.
        if(centersLines[0].subtract(x, y).NormSqr() < d01) {
            touch.isAngleNearlyCenter = false;
            touch.ID_nearCenter = 0;

            // The direction and cosine fields are shared by both touch slots, so the last finger
            // to land on a midpoint sets them for every later midpoint move.
            dirMoveCenterMarker.setV(centersLines[2].subtract(centersLines[0]));
            dirMoveCenterMarker.normalize();

            // Side directions always point from the grabbed edge's corners toward the opposite
            // edge: here 1 to 2 and 0 to 3.
            dirSupp.setV(angles[2].subtract(angles[1]).normalizeVector());
            cos = dirSupp.scalarMultiplie(dirMoveCenterMarker);

            dirSupp1.setV(angles[3].subtract(angles[0]).normalizeVector());
            cos1 = dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else if(centersLines[1].subtract(x, y).NormSqr() < d12) {
            touch.isAngleNearlyCenter = false;
            touch.ID_nearCenter = 1;

            dirMoveCenterMarker.setV(centersLines[3].subtract(centersLines[1]));
            dirMoveCenterMarker.normalize();

            dirSupp.setV(angles[3].subtract(angles[2]).normalizeVector());
            cos = dirSupp.scalarMultiplie(dirMoveCenterMarker);

            dirSupp1.setV(angles[0].subtract(angles[1]).normalizeVector());
            cos1 = dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else if(centersLines[2].subtract(x, y).NormSqr() < d23) {
            touch.isAngleNearlyCenter = false;
            touch.ID_nearCenter = 2;

            dirMoveCenterMarker.setV(centersLines[0].subtract(centersLines[2]));
            dirMoveCenterMarker.normalize();

            dirSupp.setV(angles[0].subtract(angles[3]).normalizeVector());
            cos = dirSupp.scalarMultiplie(dirMoveCenterMarker);

            dirSupp1.setV(angles[1].subtract(angles[2]).normalizeVector());
            cos1 = dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else if(centersLines[3].subtract(x, y).NormSqr() < d30){
            touch.isAngleNearlyCenter = false;
            touch.ID_nearCenter = 3;

            dirMoveCenterMarker.setV(centersLines[1].subtract(centersLines[3]));
            dirMoveCenterMarker.normalize();

            dirSupp.setV(angles[1].subtract(angles[0]).normalizeVector());
            cos = dirSupp.scalarMultiplie(dirMoveCenterMarker);

            dirSupp1.setV(angles[2].subtract(angles[3]).normalizeVector());
            cos1 = dirSupp1.scalarMultiplie(dirMoveCenterMarker);
        }
        else
            touch.isAngleNearlyCenter = true;

        // Attaches the magnifier to this touch whichever mode was chosen.
        touch.touch_zoom_area.bind(touch);
    }

    /**
     * The editing content ID is not used in this method.
     */
    public void draw(Canvas canvas, int activeEditingContentID){
        // Deferred to the first draw so layout sizes are known; onSizeChanged clears the flag to
        // re-run it.
        if(!initiated){
            initPars();
            initiated = true;
        }

        // Draw order matters: bitmap first, then the contour over it, then the magnifiers on top.
        canvas.drawBitmap(Dimensions.bmpForDisplaying, null,  PhotoEditorView._boundsChecker.imageRect, null);

        drawContour(canvas);
        drawIncreasedViewForMarker(canvas);


    }
    private void drawContour(Canvas canvas){
        // Midpoints are recomputed here on every frame from the current corners; touch hit-tests
        // depend on them.
        canvas.save();

        //center Lines
        angles[0].ratioPoint(angles[1], 0.5f, centersLines[0]);
        angles[1].ratioPoint(angles[2], 0.5f, centersLines[1]);
        angles[2].ratioPoint(angles[3], 0.5f, centersLines[2]);
        angles[3].ratioPoint(angles[0], 0.5f, centersLines[3]);


        // Edges are drawn before the markers so the markers cover the line ends.
        canvas.drawLine(angles[0].x, angles[0].y, angles[1].x, angles[1].y, paintEdges);
        canvas.drawLine(angles[1].x, angles[1].y, angles[2].x, angles[2].y, paintEdges);
        canvas.drawLine(angles[2].x, angles[2].y, angles[3].x, angles[3].y, paintEdges);
        canvas.drawLine(angles[3].x, angles[3].y, angles[0].x, angles[0].y, paintEdges);


        // White filled discs go under the coloured rings, hiding the edge lines inside each
        // marker.
        canvas.drawCircle(angles[0].x, angles[0].y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(angles[1].x, angles[1].y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(angles[2].x, angles[2].y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(angles[3].x, angles[3].y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(centersLines[0].x, centersLines[0].y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(centersLines[1].x, centersLines[1].y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(centersLines[2].x, centersLines[2].y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(centersLines[3].x, centersLines[3].y, radiusAlfa, paintAnglesBcg);


        canvas.drawCircle(angles[0].x, angles[0].y, radius, paintAngles);
        canvas.drawCircle(angles[1].x, angles[1].y, radius, paintAngles);
        canvas.drawCircle(angles[2].x, angles[2].y, radius, paintAngles);
        canvas.drawCircle(angles[3].x, angles[3].y, radius, paintAngles);
        canvas.drawCircle(centersLines[0].x, centersLines[0].y, radius, paintAngles);
        canvas.drawCircle(centersLines[1].x, centersLines[1].y, radius, paintAngles);
        canvas.drawCircle(centersLines[2].x, centersLines[2].y, radius, paintAngles);
        canvas.drawCircle(centersLines[3].x, centersLines[3].y, radius, paintAngles);

        //рисуем центр перспективы
        centerArea.setV(
                (angles[0].x+angles[1].x+angles[2].x+angles[3].x)/4,
                (angles[0].y+angles[1].y+angles[2].y+angles[3].y)/4
        );
        // Drawn last, so the centre marker sits above any edge crossing it.
        canvas.drawCircle(centerArea.x, centerArea.y, radiusAlfa, paintAnglesBcg);
        canvas.drawCircle(centerArea.x, centerArea.y, radius, paintAngles);

        canvas.restore();
    }
    /**
     * Only marks the state for re-initialization; the next draw resets the corners to the new
     * bounds.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh){
        initiated = false;
    }


    /**
     * The listener receives code 1 from apply() once the warp has finished.
     */
    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
}
