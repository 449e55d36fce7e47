/*
 * Adds a hand-drawn signature onto the photo in two phases. In the create phase, single-finger
 * touches go to a SignatureView drawn over a grey background. The first apply() renders the
 * strokes into a view-sized bitmap, centres a four-corner frame on screen and switches to
 * placement, where the user drags or resizes the frame and can pan or zoom the photo. The second
 * apply() runs a background task that maps the corners from screen to source-bitmap pixels, draws
 * the transformed signature path into Dimensions.bmp and then calls the finish listener. The
 * angles array is shared by touch handling, drawing and printing, and initPars runs lazily on the
 * first draw after initiated is cleared.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.signature.SignatureView;

public class PhotoEditor_Sign implements PhotoEditorDrawAndTouchInterface {


    /**
     * radiusOfArc is the side of the square box each rounded frame corner is drawn in, so the
     * corner radius is half of it (35); it is also the side of the resize-handle box. The half
     * sizes give the edge handle bars a 60 by 20 shape.
     */
    private final static float radiusOfArc = 70,
                        halfWidthRectScale = 30, halfHeightRectScale = 10;
    /**
     * Distance in pixels by which the drawn frame sits outside the signature rectangle on every
     * side.
     */
    private final static int offsetFrameTextDraw = 50;
    private final static int defTextSize = 80;

    /**
     * Cleared by onSizeChanged and showOwnUI so that the next draw reruns initPars with the
     * current view size.
     */
    private boolean initiated;
    enum State {
        SIGN_CREATE,
        SIGN_PLACEMENT
    }
    /**
     * Tells scaleOfTextArea which axes of a finger's movement reach the dragged corner.
     */
    enum TypeOfScaling {
        HORIZOZNTAL,
        VERTICAL,
        HORIZONTAL_AND_VERTICAL
    }


    private State currentState;
    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;
    private final SignatureView signatureView;
    /**
     * View-sized bitmap of the strokes, drawn stretched into signArea during placement; set to
     * null once the signature has been printed.
     */
    private Bitmap signBMP;
    /**
     * True while the background print runs; it stops a repeated apply from starting a second task
     * and stops draw from touching signBMP after it is nulled.
     */
    private boolean isApplying;


    public PhotoEditor_Sign(LinearLayout _UIlayout) {

        initInterface(_UIlayout);                   // UI initiation

        initiated = false;
        currentState = State.SIGN_CREATE;
        signatureView = new SignatureView(PhotoEditorView.view);

        // Only double taps are acted on; they toggle the zoom.
        gestureDetector = new GestureDetector(PhotoEditorView.view.getContext(), new GestureListener());

            paintBackgrSign = new Paint();
            paintBackgrSign.setColor(Color.LTGRAY);
            paintBackgrSign.setAlpha(255);

            scaleAreaPaint = new Paint();
            scaleAreaPaint.setAntiAlias(true);
            scaleAreaPaint.setColor(PhotoEditorView.view.getResources().getColor(R.color.green_dark));
            scaleAreaPaint.setStyle(Paint.Style.STROKE);
            scaleAreaPaint.setStrokeWidth(5);

            scaleXYareaPaint = new Paint(scaleAreaPaint);
            scaleXYareaPaint.setStyle(Paint.Style.FILL);

            // Translucent white wash painted over everything outside the frame during placement.
            paintDomainNotCute = new Paint();
            paintDomainNotCute.setColor(Color.WHITE);
            paintDomainNotCute.setAlpha(50);

            framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setColor(PhotoEditorView.view.getResources().getColor(R.color.green_dark));
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(5);

        textAreaPath = new Path();
        scaleAreaPath = new Path();

        // Two preallocated pointer slots; clearValues puts each in its idle state before the first
        // event.
        for (int i = 0; i < touches.length; ++i) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        // angles, anglesDrawTextFrame and forArcs all hold four items, so one loop fills all
        // three.
        for (int i = 0; i < angles.length; ++i) {
            angles[i] = new Vector2d();
            anglesDrawTextFrame[i] = new Vector2d();
            forArcs[i] = new RectF();
        }
    }

    private final Paint
            paintBackgrSign,
            scaleAreaPaint, scaleXYareaPaint, framePaint,
            paintDomainNotCute;
    private Path textAreaPath, scaleAreaPath;
    private final RectF scaleAreaRect = new RectF();
    /**
     * Bounding squares of the four rounded corners, rebuilt on every frame draw.
     */
    private final RectF[] forArcs = new RectF[4];
    private final RectF vertScaleRect = new RectF(), horizScaleRect = new RectF();

    /**
     * Axis-aligned rectangle from angles[0] (top-left) to angles[2] (bottom-right); it stays null
     * until initPars runs.
     */
    private RectF signArea;

    /**
     * Corner order is 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. Corner 0 at
     * (100,200) becomes (50,150) in the expanded frame.
     */
    private void drawTextFrame(Canvas canvas) {
        signArea.set(angles[0].x, angles[0].y, angles[2].x, angles[2].y);


        anglesDrawTextFrame[0].setV(angles[0].x - offsetFrameTextDraw, angles[0].y - offsetFrameTextDraw);
        anglesDrawTextFrame[1].setV(angles[1].x + offsetFrameTextDraw, angles[1].y - offsetFrameTextDraw);
        anglesDrawTextFrame[2].setV(angles[2].x + offsetFrameTextDraw, angles[2].y + offsetFrameTextDraw);
        anglesDrawTextFrame[3].setV(angles[3].x - offsetFrameTextDraw, angles[3].y + offsetFrameTextDraw);

        forArcs[0].set(anglesDrawTextFrame[1].x - radiusOfArc, anglesDrawTextFrame[1].y, anglesDrawTextFrame[1].x, anglesDrawTextFrame[1].y + radiusOfArc);
        forArcs[1].set(anglesDrawTextFrame[2].x - radiusOfArc, anglesDrawTextFrame[2].y - radiusOfArc, anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y);
        forArcs[2].set(anglesDrawTextFrame[3].x, anglesDrawTextFrame[3].y - radiusOfArc, anglesDrawTextFrame[3].x + radiusOfArc, anglesDrawTextFrame[3].y);
        forArcs[3].set(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y, anglesDrawTextFrame[0].x + radiusOfArc, anglesDrawTextFrame[0].y + radiusOfArc);

        textAreaPath.reset();
        // The path runs clockwise: it starts half an arc box into the top edge, and each arcTo
        // sweeps 90 degrees round one corner before the next straight edge.
        textAreaPath.moveTo(anglesDrawTextFrame[0].x + radiusOfArc/2, anglesDrawTextFrame[0].y);
        textAreaPath.lineTo(anglesDrawTextFrame[1].x - radiusOfArc/2, anglesDrawTextFrame[1].y);
        textAreaPath.arcTo(forArcs[0], 270, 90);
        textAreaPath.lineTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y - radiusOfArc/2);
        textAreaPath.arcTo(forArcs[1], 0, 90);
        textAreaPath.lineTo(anglesDrawTextFrame[3].x + radiusOfArc/2, anglesDrawTextFrame[3].y);
        textAreaPath.arcTo(forArcs[2], 90, 90);
        textAreaPath.lineTo(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y + radiusOfArc/2);
        textAreaPath.arcTo(forArcs[3], 180, 90);
        textAreaPath.close();
        canvas.drawPath(textAreaPath, framePaint);



        // The bottom-right point and its arc box are pushed 15 px outward so the resize handle
        // sits just outside the frame corner; both are rebuilt on the next call, so this shift
        // does not build up.
        scaleAreaPath.reset();
        anglesDrawTextFrame[2].add(15, 15);
        forArcs[1].left += 15;
        forArcs[1].right +=15;
        forArcs[1].top += 15;
        forArcs[1].bottom +=15;
        scaleAreaPath.moveTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y - radiusOfArc/2);
        scaleAreaPath.arcTo(forArcs[1], 0, 90);
        // scaleAreaRect is a 70 px square centred on the shifted corner, and
        // searchNearCircleOfScale hit-tests against it, so the handle works only after at least
        // one placement draw.
        scaleAreaRect.set(anglesDrawTextFrame[2].x - radiusOfArc/2, anglesDrawTextFrame[2].y - radiusOfArc/2,
                anglesDrawTextFrame[2].x + radiusOfArc/2, anglesDrawTextFrame[2].y + radiusOfArc/2);
        scaleAreaPath.arcTo(scaleAreaRect, 180, -270);
        scaleAreaPath.close();
        canvas.drawPath(scaleAreaPath, scaleAreaPaint);


        // A 60 by 20 bar centred on the top edge; grabbing it resizes vertically through corner 0.
        vertScaleRect.set((anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x)*0.5f - halfWidthRectScale, anglesDrawTextFrame[0].y - halfHeightRectScale,
                (anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x)*0.5f + halfWidthRectScale, anglesDrawTextFrame[0].y + halfHeightRectScale);

        // A 20 by 60 bar centred on the left edge; grabbing it resizes horizontally through corner
        // 0.
        horizScaleRect.set(anglesDrawTextFrame[0].x - halfHeightRectScale, (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y)*0.5f - halfWidthRectScale,
                anglesDrawTextFrame[0].x + halfHeightRectScale, (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y)*0.5f + halfWidthRectScale);

        canvas.drawRect(vertScaleRect, scaleXYareaPaint);

        canvas.drawRect(horizScaleRect, scaleXYareaPaint);




        // The clip is not saved or restored, so this has to stay the last drawing step; drawPaint
        // then dims only the area outside the frame.
        canvas.clipPath(textAreaPath, Region.Op.DIFFERENCE);
        canvas.drawPaint(paintDomainNotCute);
    }

    /**
     * View-sized rectangle filled grey behind the strokes in the create phase.
     */
    private Rect backgroudForSignCreate;


    private LinearLayout UIlayout;
    private BcgButtonView backBtn, colorBtn, increaseBtn, decreaseBtn;
    private RelativeLayout bord1, bord2, bord3;

    private void initInterface(LinearLayout _UIlayout) {
        UIlayout = _UIlayout;

        backBtn = UIlayout.findViewById(R.id.backBtn);
        colorBtn = UIlayout.findViewById(R.id.colorBtn);
        increaseBtn = UIlayout.findViewById(R.id.increaseBtn);
        decreaseBtn = UIlayout.findViewById(R.id.reduceBtn);

        // The three borders are taken by child position (3, 5, 7), so they depend on the order of
        // views in the layout.
        bord1 = (RelativeLayout) UIlayout.getChildAt(3);
        bord2 = (RelativeLayout) UIlayout.getChildAt(5);
        bord3 = (RelativeLayout) UIlayout.getChildAt(7);

        // Going back discards the strokes and returns to drawing, but the zoom and frame corners
        // are left as they are.
        backBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                signatureView.clear();
                currentState = State.SIGN_CREATE;
                showCreateSignUI();
                PhotoEditorView.view.invalidate();
            }
        });

        increaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                signatureView.increaseStrokeWidth();
                PhotoEditorView.view.invalidate();
            }
        });

        decreaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                signatureView.decreaseStrokeWidth();
                PhotoEditorView.view.invalidate();
            }
        });

        // The picker is given only a context, so no redraw is requested here.
        colorBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                signatureView.showColorPicker(PhotoEditorView.view.getContext());
            }
        });
    }


    /**
     * Guards initiated between draw and onSizeChanged.
     */
    Object lock_init = new Object();
    /**
     * Needs the laid-out view size, so it runs from draw rather than from the constructor.
     */
    private void initPars() {
        currentState = State.SIGN_CREATE;
        isApplying = false;

        backgroudForSignCreate = new Rect(0, 0, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        zoomer.init(PhotoEditorView.view, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(),
                PhotoEditorView._boundsChecker, ZoomController.ZoomMode.PHOTO_EDITOR_SIGN);

        signatureView.clear();

        // signArea is created here and then set again from angles on every placement draw.
        signArea = new RectF(angles[0].x, angles[0].y, angles[2].x, angles[2].y);
    }


    //region ZOOM
    private final ZoomController zoomer = new ZoomController();
    private final GestureDetector gestureDetector;

    /**
     * onDown returns true so the detector keeps receiving the gesture and can report double taps.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            // A double tap while zoomed resets the zoom; otherwise it zooms toward the tap point
            // inside the bounds frame.
            if(zoomer.isZoomed)
                zoomer.resetZoom();
            else
                zoomer.zoomTo(event.getX(), event.getY(), PhotoEditorView._boundsChecker.width, PhotoEditorView._boundsChecker.height, PhotoEditorView._boundsChecker.frame.origin, 10);

            return true;
        }
    }
    //endregion

    TypeOfScaling currentScaleType;
    /**
     * Each slot's index is the pointer index inside the MotionEvent and is shifted by hand when
     * lower pointers lift.
     */
    private final ForTouch[] touches = new ForTouch[2];
    private int countTouches=0;


//region Area of text
    private final Vector2d[] angles = new Vector2d[4], anglesDrawTextFrame = new Vector2d[4];

    /**
     * Adds the finger's movement to all four corners. A finger moving from (300,400) to (310,395)
     * shifts every corner by (10,-5).
     */
    private void moveOfAreaText(float X, float Y, ForTouch touch) {
        touch.deltaTranslation.setV(X - touch.oldTouchPos.x, Y - touch.oldTouchPos.y);

        for (int i=0; i<4; ++i) angles[i].add(touch.deltaTranslation);

        touch.oldTouchPos.setV(X, Y);
    }

    private boolean isHitToAreaRect(RectF rect, float X, float Y) {
        // Strict comparisons, so a touch exactly on an edge does not count as inside.
        return rect.left < X && X < rect.right && rect.top < Y && Y < rect.bottom;
    }

    /**
     * Checked in priority order: corner handle, top bar, left bar. The corner handle accepts
     * points within 70 px of its centre, since the squared width is compared with a squared
     * distance. Each bar accepts about 75 px, because 60 × 1.56 × 60 = 5616 and the square root of
     * 5616 is about 74.9.
     */
    private boolean searchNearCircleOfScale(float X, float Y, ForTouch touch) {
        Vector2d curV = new Vector2d(X, Y);
        if ( curV.sqrDistance(scaleAreaRect.centerX(), scaleAreaRect.centerY()) < scaleAreaRect.width() * scaleAreaRect.width()) {
            touch.ID_nearAngle = 2;
            currentScaleType = TypeOfScaling.HORIZONTAL_AND_VERTICAL;

            return true;
        } else if (curV.sqrDistance(vertScaleRect.centerX(), vertScaleRect.centerY()) < (vertScaleRect.width() * 1.56f) * vertScaleRect.width()) {
            touch.ID_nearAngle = 0;
            currentScaleType = TypeOfScaling.VERTICAL;

            return true;
        } else if (curV.sqrDistance(horizScaleRect.centerX(), horizScaleRect.centerY()) < (horizScaleRect.height() * 1.56f) * horizScaleRect.height()) {
            // The left bar also drags corner 0, but only along x.
            touch.ID_nearAngle = 0;
            currentScaleType = TypeOfScaling.HORIZOZNTAL;

            return true;
        }
        else return false;
    }

    /**
     * Moves the chosen corner by the finger movement limited to the allowed axes, realigns its
     * neighbours, then renumbers the corners if the drag turned the frame over.
     */
    private void scaleOfTextArea(float X, float Y, ForTouch touch) {
        touch.deltaTranslation.setV(X - touch.oldTouchPos.x, Y - touch.oldTouchPos.y);
        switch (currentScaleType) {
            case HORIZONTAL_AND_VERTICAL:
                angles[touch.ID_nearAngle].add(touch.deltaTranslation);
                break;
            case HORIZOZNTAL:
                angles[touch.ID_nearAngle].add(touch.deltaTranslation.x, 0);
                break;
            case VERTICAL:
                angles[touch.ID_nearAngle].add(0, touch.deltaTranslation.y);
                break;
        }

        // keep the frame rectangular: align the neighbours of the dragged corner
        if (touch.ID_nearAngle == 0) {
            angles[1].y = angles[0].y;
            angles[3].x = angles[0].x;
        } else if (touch.ID_nearAngle == 1) {
            angles[0].y = angles[1].y;
            angles[2].x = angles[1].x;
        } else if (touch.ID_nearAngle == 2) {
            angles[3].y = angles[2].y;
            angles[1].x = angles[2].x;
        } else {
            angles[2].y = angles[3].y;
            angles[0].x = angles[3].x;
        }

        // Dragging the bottom edge above the top swaps the rows (0↔3, 1↔2) and maps the dragged
        // index with 3 - id, so a finger on corner 2 keeps dragging the same physical corner as 1.
        // A sideways flip swaps the columns and uses id ^ 1 (2 becomes 3). Because of the else-if,
        // a vertical and a horizontal flip in the same move are fixed one per move.
        Vector2d vecMiddle = new Vector2d();
        if (angles[0].y > angles[3].y) {
            vecMiddle.setV(angles[0]);
            angles[0].setV(angles[3]);
            angles[3].setV(vecMiddle);

            vecMiddle.setV(angles[1]);
            angles[1].setV(angles[2]);
            angles[2].setV(vecMiddle);
            touch.ID_nearAngle = 3 - touch.ID_nearAngle;
        } else if (angles[0].x > angles[1].x) {
            vecMiddle.setV(angles[0]);
            angles[0].setV(angles[1]);
            angles[1].setV(vecMiddle);

            vecMiddle.setV(angles[3]);
            angles[3].setV(angles[2]);
            angles[2].setV(vecMiddle);
            touch.ID_nearAngle = touch.ID_nearAngle ^ 1;
        }

        touch.oldTouchPos.setV(X, Y);
    }
//endregion


    @Override
    public boolean touchListener(MotionEvent event) {

        // With one pointer in the create phase, events go straight to the signature; a second
        // pointer sends even create-phase events down the zoom and pan path.
        countTouches = event.getPointerCount();


        if (currentState == State.SIGN_CREATE && countTouches < 2) {

           return signatureView.onTouch(event);

        } else {

            // Every event is fed to the detector so double taps are seen alongside the manual
            // tracking below.
            gestureDetector.onTouchEvent(event);

            int indexTouch = event.getActionIndex(), i;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The first pointer always takes slot 0 and is tested against the handles and
                    // the frame body.
                    touches[0].index = indexTouch;
                    touches[0].isActive = true;
                    touches[0].oldTouchPos.setV(event.getX(indexTouch), event.getY(indexTouch));

                    touchDownListnerForAreaText(event.getX(indexTouch), event.getY(indexTouch), touches[0], event);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:

                    // Only a second pointer is tracked; with three or more fingers the extra
                    // pointer is ignored.
                    if (countTouches < 3) {

                        for(i = 0; i < touches.length; ++i) {
                            if(!touches[i].isActive)
                            {
                                // If the new pointer landed at index 0, the finger already down
                                // has shifted to index 1, so slot 1 is updated before the free
                                // slot takes index 0.
                                if(indexTouch==0)
                                    touches[1].index = 1;
                                touches[i].index = indexTouch;
                                touches[i].isActive = true;
                                touches[i].oldTouchPos.setV(event.getX(indexTouch), event.getY(indexTouch));

                                break;
                            }
                        }


                        touchDownListnerForAreaText(event.getX(indexTouch), event.getY(indexTouch), touches[indexTouch], event);
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:

                    // For each active slot, in order: frame move or resize if it began on the
                    // frame; otherwise a two-finger pinch zoom; otherwise a one-finger pan, which
                    // only happens when zoomed.
                    for(i = 0; i < touches.length; ++i) {
                        if (touches[i].isActive && touches[i].canTouchMove) {

                            if (touches[i].isMoveTextArea || touches[i].isScaleTextArea) {

                                if (touches[i].isMoveTextArea)
                                    moveOfAreaText(event.getX(touches[i].index), event.getY(touches[i].index), touches[i]);
                                else
                                    scaleOfTextArea(event.getX(touches[i].index), event.getY(touches[i].index), touches[i]);

                                PhotoEditorView.view.invalidate();

                            } else if (countTouches > 1) {

                                newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));

                                // The pinch centre is the midpoint of both old positions. For
                                // example, (100,200) and (300,400) give (200,300).
                                zoomer.zoomByTouches(touches[i],
                                        touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).divideScalarRetVec(2),
                                        newPos);

                                PhotoEditorView._boundsChecker.checkBounds(zoomer.zoomRect, touches[i].deltaTranslation);

                                PhotoEditorView.view.invalidate();

                            } else {

                                newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                                touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));


                                if (zoomer.isZoomed) {
                                    // Screen movement is scaled by zoomRect over bounds size. With
                                    // a zoomRect 500 wide in bounds 1000 wide, a 20 px drag pans
                                    // 10 units.
                                    touches[i].deltaTranslation.
                                            multiplyScalar(zoomer.zoomRect.width() / PhotoEditorView._boundsChecker.width,
                                                    zoomer.zoomRect.height() / PhotoEditorView._boundsChecker.height);
                                    zoomer.translate(touches[i].deltaTranslation);
                                    PhotoEditorView._boundsChecker.checkBounds(zoomer.zoomRect, touches[i].deltaTranslation);

                                    // The reference point advances only after a pan that is
                                    // applied; without a zoom it stays at the touch-down point.
                                    touches[i].oldTouchPos.setV(newPos);

                                    PhotoEditorView.view.invalidate();
                                }
                            }
                        }
                    }

                    return true;

                case MotionEvent.ACTION_POINTER_UP:
                    // Frees the slot of the lifted pointer. When index 0 lifts, the remaining
                    // finger moves down to index 0, so slot 1's index is corrected.
                    if (countTouches < 3)
                        for (i = 0; i < touches.length; ++i)
                            if(touches[i].index == indexTouch) {
                                touches[i].clearValues();
                                if (indexTouch == 0)
                                    touches[1].index = 0;
                                break;
                            }
                    return true;

                case MotionEvent.ACTION_UP:
                    // This falls through to the shared redraw below and returns true.
                    if (touches[0].isActive) touches[0].clearValues();
                    if (touches[1].isActive) touches[1].clearValues();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Both slots are cleared, and returning false reports the cancelled event as
                    // unhandled.
                    touches[0].clearValues();
                    touches[1].clearValues();
                    return false;

                default:
                    return false;
            }

            PhotoEditorView.view.invalidate();

            return true;
        }
    }
    /**
     * Reused on every move so no position object is allocated per event.
     */
    Vector2d newPos = new Vector2d();


    /**
     * Handles take priority over the frame body. A touch on neither leaves both flags false, so
     * its moves pan or zoom instead.
     */
    private void touchDownListnerForAreaText(float X, float Y, ForTouch touch, MotionEvent event) {
        if (searchNearCircleOfScale(X, Y, touch))
            touch.isScaleTextArea = true;
        else if (isHitToAreaRect(signArea, X, Y))
            touch.isMoveTextArea = true;


    }

    public void createSignBitmap() {
        // The bitmap is as large as the view, so the strokes keep their screen coordinates; draw
        // later stretches it into signArea.
        signBMP = Bitmap.createBitmap(PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(signBMP);

        signatureView.drawSignature(canvas, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());

        rescaleTextArea();
    }

    // Rescaling ArrarPos
    private void rescaleTextArea() {
        // Fits the frame inside 30% of the bounds width and height while keeping the bitmap's
        // aspect. With bounds 1000×800 and a 1080×1920 view, the ratio is 0.5625, so the height
        // stays 240 and the width becomes 135.
        float maxSideOfFrame = PhotoEditorView._boundsChecker.width*0.3f,
                myReversSideOfFrame = PhotoEditorView._boundsChecker.height*0.3f;


        float ratioOfLanscape = (float) signBMP.getWidth() / signBMP.getHeight();
        if (ratioOfLanscape > 1)
            myReversSideOfFrame = maxSideOfFrame / ratioOfLanscape;
        else
            maxSideOfFrame = myReversSideOfFrame * ratioOfLanscape;

        // right bottom angle :
        angles[2].setV(PhotoEditorView.view.getWidth()*0.5f + maxSideOfFrame*0.5f, PhotoEditorView.view.getHeight()*0.5f + myReversSideOfFrame*0.5f);
        // Corner 2 is placed at the view centre plus half the frame size, and the other corners
        // are derived from it, so the frame is centred.
        angles[3].setV(angles[2].addReturnVector2d(-maxSideOfFrame, 0));

        angles[0].setV(angles[3].addReturnVector2d(0, -myReversSideOfFrame));
        angles[1].setV(angles[2].addReturnVector2d(0, -myReversSideOfFrame));
    }


    @Override
    public void apply() {
        // The first apply finishes right away if nothing was drawn; otherwise it moves to
        // placement.
        if (currentState == State.SIGN_CREATE) {
            if (!signatureView.isEmpty()) {
                currentState = State.SIGN_PLACEMENT;
                createSignBitmap();

                showPlacementSignUI();
                PhotoEditorView.view.invalidate();
            } else {
                onFinishListener.onFinish(1);
            }
        } else if (!isApplying) {
            // Later applies run once. printSignToBMP and the bitmap rebuild run off the main
            // thread, while onPreExecute and onPostExecute run on it.
            isApplying = true;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    printSignToBMP();
                    signBMP = null;
                    Dimensions.createBitmapForDisplaying();
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    PhotoEditorActivity.isChangedImage = true;
                    PhotoEditorActivity.This.showBeautifulBar();

                }

                @Override
                protected void onPostExecute(Void unused) {
                    onFinishListener.onFinish(1);
                    PhotoEditorActivity.This.hideBeautifulBar();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void printSignToBMP() {
        // A Canvas can only draw into a mutable bitmap, so an immutable source is swapped for a
        // mutable ARGB_8888 copy.
        if(!Dimensions.bmp.isMutable())
            Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(Dimensions.bmp);

        // Corners are converted in place from screen to source pixels, so afterwards they no
        // longer match the screen. That is why draw skips the frame while isApplying is set.
        if (zoomer.isZoomed) {
            float ratioW = zoomer.zoomRect.width() / PhotoEditorView._boundsChecker.width,
                    ratioH = zoomer.zoomRect.height() / PhotoEditorView._boundsChecker.height,
                    offDx = zoomer.zoomRect.left, offDy = zoomer.zoomRect.top;

            // When zoomed: subtract the frame origin, scale by the zoomRect-to-bounds ratio and
            // add the zoomRect's top-left to get display-bitmap coordinates, then scale by the
            // source-to-display size ratio.
            for (int i = 0; i < 4; ++i) {
                angles[i].subtractVoid(PhotoEditorView._boundsChecker.frame.origin);

                angles[i].multiplyScalar(ratioW, ratioH);

                angles[i].add(offDx, offDy);
            }

            float ratioW_ = (float) Dimensions.bmp.getWidth() / Dimensions.bmpForDisplaying.getWidth(),
                    ratioH_ = (float) Dimensions.bmp.getHeight() / Dimensions.bmpForDisplaying.getHeight();

            for (int i = 0; i < 4; ++i)
                angles[i].multiplyScalar(ratioW_, ratioH_);
        } else {
            // When not zoomed, one scale is used. With bounds 1000 wide, a bmp 4000 wide and an
            // origin x of 40, a corner at x 540 maps to (540 - 40) × 4 = 2000.
            float ratioW = (float) Dimensions.bmp.getWidth() / PhotoEditorView._boundsChecker.width,
                    ratioH = (float) Dimensions.bmp.getHeight() / PhotoEditorView._boundsChecker.height;
            for (int i = 0; i < 4; ++i) {
                angles[i].subtractVoid(PhotoEditorView._boundsChecker.frame.origin);
                angles[i].multiplyScalar(ratioW, ratioH);
            }
        }
        signArea.set(angles[0].x, angles[0].y, angles[2].x, angles[2].y);

        // The strokes were drawn in view-sized space, so scaling by signArea over the view size
        // and shifting to signArea's top-left places them where the stretched signBMP appeared.
        signatureView.transform(signArea.width() / PhotoEditorView.view.getWidth(), signArea.height() / PhotoEditorView.view.getHeight(), signArea.left, signArea.top);
        canvas.drawPath(signatureView.getPath(), signatureView.getPaint());
    }

    @Override
    public void draw(Canvas canvas) {

        // Initialisation is lazy because the view size is only known once drawing starts.
        synchronized (lock_init) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }


        if(currentState == State.SIGN_CREATE) {
            canvas.drawRect(backgroudForSignCreate, paintBackgrSign);

            signatureView.draw(canvas);

        } else {

            // The photo is drawn first, through the zoom window when zoomed, so the signature and
            // frame land on top of it.
            if (zoomer.isZoomed)
                zoomer.drawZoomed(Dimensions.bmpForDisplaying, canvas, PhotoEditorView._boundsChecker.imageRect, PhotoEditorView._boundsChecker.displayRect);
            else
                canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView._boundsChecker.displayRect, null);

            // Skipped while applying, because signBMP is nulled and the corners are rewritten in
            // bitmap space by then.
            if (!isApplying) {
                // signArea is refreshed from the corners so the stretched signature follows every
                // drag and resize.
                signArea.set(angles[0].x, angles[0].y, angles[2].x, angles[2].y);
                canvas.drawBitmap(signBMP, null, signArea, null);
                drawTextFrame(canvas);
            }
        }
    }

    // методы для общения с главной Активити

    private void showCreateSignUI() {
        // While drawing, back is hidden and the stroke tools and borders are shown.
        backBtn.setVisibility(View.INVISIBLE);
        colorBtn.setVisibility(View.VISIBLE);
        increaseBtn.setVisibility(View.VISIBLE);
        decreaseBtn.setVisibility(View.VISIBLE);

        bord1.setVisibility(View.VISIBLE);
        bord2.setVisibility(View.VISIBLE);
        bord3.setVisibility(View.VISIBLE);
    }

    private void showPlacementSignUI() {
        // During placement, only back is shown.
        backBtn.setVisibility(View.VISIBLE);
        colorBtn.setVisibility(View.INVISIBLE);
        increaseBtn.setVisibility(View.INVISIBLE);
        decreaseBtn.setVisibility(View.INVISIBLE);

        bord1.setVisibility(View.INVISIBLE);
        bord2.setVisibility(View.INVISIBLE);
        bord3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setOnFinishListener(OnFinish onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change makes the next draw rerun initPars, which also returns to the create phase
        // and clears the strokes.
        synchronized (lock_init) {
            initiated = false;
        }
    }


    @Override
    public void showOwnUI() {

        // Reopening the tool makes the next draw start over from initPars.
        initiated = false;

        UIlayout.setVisibility(View.VISIBLE);

        showCreateSignUI();
    }

    @Override
    public void hideOwnUI() {
        UIlayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key undoes the last stroke when strokes exist, in either phase, and false is
        // returned so the key is reported unhandled.
        if (!signatureView.isEmpty()) {
            signatureView.undo();
            PhotoEditorView.view.invalidate();
        }
        return false;
    }
}
