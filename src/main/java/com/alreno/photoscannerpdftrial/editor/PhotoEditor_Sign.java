/*
 * Lets the user draw a signature and then place it on the document image, working in two states.
 * In SIGN_CREATE, single-pointer touches go to a SignatureView drawn over a light gray background
 * that covers the view, and apply() renders the strokes into a view-sized bitmap and fits a frame
 * around it. In SIGN_PLACEMENT, draw() shows the document bitmap, the signature bitmap stretched
 * into the frame, and the frame's handles. Meanwhile touchListener() moves or resizes the frame
 * through the four shared corner points in angles, or pans and zooms the page through the zoom
 * controller. A second apply() snapshots the corners and, on one background thread, maps them to
 * full-resolution bitmap coordinates and draws the signature path into Dimensions.bmp before
 * finishing on the main thread. Setup that depends on layout waits for the first draw after
 * showOwnUI() or onSizeChanged() clears the initiated flag.
 */
package com.alreno.photoscannerpdftrial.editor;

import app.zoom.PageZoomController;

import signature.SignatureView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alreno.photoscannerpdftrial.ColorIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEditor_Sign implements PhotoEditorDrawAndTouchInterface {
    /**
     * Side of the square boxes used for the frame's rounded corners, so the real corner radius is
     * half of it, 35 px. The frame's straight edges stop radiusOfArc / 2 short of each corner to
     * meet those arcs.
     */
    private static final float radiusOfArc = 70;
    /**
     * Gap in pixels between the signature rectangle and the frame drawn around it; each frame
     * corner is pushed 50 px outward on both axes.
     */
    private static final int offsetFrameTextDraw = 50;
    /**
     * Half sizes of the edge handles: the top-edge bar is 60 x 20 px and the left-edge bar, with
     * the values swapped, is 20 x 60 px.
     */
    private static final float halfWidthRectScale = 30f, halfHeightRectScale = 10f;
    private static final int defTextSize = 80;

    /**
     * One static worker thread shared by all instances, so image prints run one at a time in the
     * order they are submitted.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    //Views from interface:
    private LinearLayout uiLayout;
    private ImageView backBtn;
    private ImageView colorBtn;
    private ImageView increaseBtn, decreaseBtn;
    private Paint paintBackgrSign;//background during signing
    /**
     * Covers the whole view in SIGN_CREATE; sized in initPars from the view's width and height at
     * that moment.
     */
    private Rect backgroudForSignCreate;

    enum State {SIGN_CREATE, SIGN_PLACEMENT}

    /**
     * Chooses how draw, apply and touchListener behave; the back button returns to SIGN_CREATE and
     * a non-empty apply moves to SIGN_PLACEMENT.
     */
    private State currentState;
    /**
     * Signature strokes rendered at full view size. Created when placement starts, drawn stretched
     * into signArea, and set to null once the print has finished.
     */
    private Bitmap signBMP;

    private final SignatureView signatureView;

    /**
     * Cleared by showOwnUI and onSizeChanged so the next draw reruns initPars with the current
     * view size; onSizeChanged and draw touch it under lockInit.
     */
    private boolean initiated;

    private final GestureDetector gestureDetector;

    //For touches:
    private int countTouches = 0;
    /**
     * Two slots, one per tracked pointer. A slot's index field holds the pointer index inside
     * MotionEvent, which the pointer up and down cases keep in step as Android renumbers pointers.
     */
    private final ForTouch[] touches = new ForTouch[2];
    enum TypeOfScaling {HORIZOZNTAL, VERTICAL, HORIZONTAL_AND_VERTICAL}

    /**
     * Set by searchNearCircleOfScale when a handle is hit, and read by scaleOfTextArea while that
     * drag continues.
     */
    private TypeOfScaling currentScaleType;

    //frame
    private final Vector2d[] angles = new Vector2d[4];
    /**
     * Frame corners pushed outward by offsetFrameTextDraw, in the same order as angles: 0
     * top-left, 1 top-right, 2 bottom-right, 3 bottom-left, as rescaleTextArea builds them.
     * Rebuilt on every drawTextFrame call.
     */
    private final Vector2d[] anglesDrawTextFrame = new Vector2d[4];
    /**
     * Snapshot of angles taken on the main thread in apply, so the worker reads fixed corners;
     * printSignToBMP overwrites them in place with bitmap coordinates.
     */
    private final Vector2d[] printAngles = new Vector2d[4];
    private final RectF printArea = new RectF();
    /**
     * Signature rectangle from corner 0 to corner 2 in view coordinates; used both as the target
     * rectangle for signBMP and as the hit area for moving the frame.
     */
    private RectF signArea;
    private final RectF[] forArcs = new RectF[4];
    /**
     * Circle-shaped grab area of the bottom-right resize handle, a 70 x 70 px box around the frame
     * corner after it is shifted by 15 px.
     */
    private final RectF scaleAreaRect = new RectF();
    /**
     * Bars for resizing along one axis: vertScaleRect sits on the middle of the top frame edge,
     * horizScaleRect on the middle of the left frame edge.
     */
    private final RectF vertScaleRect = new RectF();
    private final RectF horizScaleRect = new RectF();
    // Paints for the frame and scale handles
    private final Paint scaleAreaPaint, scaleXYareaPaint;
    private final Paint framePaint;
    // path for drawing text frame
    private Path textAreaPath = null;
    private Path scaleAreaPath = null;

    /**
     * Reused scratch vector for the current pointer position in ACTION_MOVE, so no vector is
     * allocated per event.
     */
    private final Vector2d newPos = new Vector2d();
    private final Object lockInit = new Object();
    private OnFinish onFinishListener;
    /**
     * Translucent white, alpha 50 of 255, painted over everything outside the frame to dim it.
     */
    private final Paint paintDomainNotCute;
    /**
     * Main-thread handler used to finish the print back on the UI thread once the worker is done.
     */
    private final Handler handler;
    private final PhotoEditorView photoEditorView;
    private final PageZoomController zoomer = new PageZoomController();

    public PhotoEditor_Sign(LinearLayout layout, PhotoEditorView photoEditorView) {
        this.photoEditorView = photoEditorView;
        // The click listeners set here read signatureView only when clicked, so this can run
        // before signatureView is assigned below.
        initInterface(layout);
        initiated = false;

        currentState = State.SIGN_CREATE;
        signatureView = new SignatureView(photoEditorView);

        gestureDetector = new GestureDetector(photoEditorView.getContext(), new GestureListener());

        paintBackgrSign = new Paint();
        paintBackgrSign.setColor(Color.LTGRAY);
        paintBackgrSign.setAlpha(255);

        scaleAreaPaint = new Paint();
        scaleAreaPaint.setAntiAlias(true);
        scaleAreaPaint.setColor(photoEditorView.getResources().getColor(ColorIds.frameColor));
        scaleAreaPaint.setStyle(Paint.Style.STROKE);
        scaleAreaPaint.setStrokeWidth(5.0f);

        // Copies the stroke color and width from scaleAreaPaint and then fills, so the edge bars
        // are solid while the corner handle is outlined.
        scaleXYareaPaint = new Paint(scaleAreaPaint);
        scaleXYareaPaint.setStyle(Paint.Style.FILL);

        paintDomainNotCute = new Paint();
        paintDomainNotCute.setColor(Color.WHITE);
        paintDomainNotCute.setAlpha(50);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(photoEditorView.getResources().getColor(ColorIds.frameColor));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5.0f);
        //init
        textAreaPath = new Path();
        scaleAreaPath = new Path();
        //touches
        for (int i = 0; i < touches.length; ++i) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        // Every slot and corner vector is allocated once here and changed in place afterwards;
        // other methods expect none of them to be null.
        for (int i = 0; i < angles.length; ++i) {
            angles[i] = new Vector2d();
            anglesDrawTextFrame[i] = new Vector2d();
            printAngles[i] = new Vector2d();
            forArcs[i] = new RectF();
        }

        //main handler
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Draws a rounded rectangle 50 px outside the signature corners, a bottom-right resize knob
     * and two edge bars, then dims the rest of the canvas. It also stores the handle rectangles
     * that searchNearCircleOfScale tests on the next touch, so hit tests use the positions from
     * the last draw.
     */
    private void drawTextFrame(Canvas canvas) {
        signArea.set(
                angles[0].x,
                angles[0].y,
                angles[2].x,
                angles[2].y
        );
        anglesDrawTextFrame[0].setV(
                angles[0].x - offsetFrameTextDraw,
                angles[0].y - offsetFrameTextDraw
        );
        anglesDrawTextFrame[1].setV(
                angles[1].x + offsetFrameTextDraw,
                angles[1].y - offsetFrameTextDraw
        );
        anglesDrawTextFrame[2].setV(
                angles[2].x + offsetFrameTextDraw,
                angles[2].y + offsetFrameTextDraw
        );
        anglesDrawTextFrame[3].setV(
                angles[3].x - offsetFrameTextDraw,
                angles[3].y + offsetFrameTextDraw
        );
        // set rect for circle...
        forArcs[0].set(anglesDrawTextFrame[1].x - radiusOfArc, anglesDrawTextFrame[1].y, anglesDrawTextFrame[1].x,
                anglesDrawTextFrame[1].y + radiusOfArc);
        // Each arc box is a 70 px square tucked inside one frame corner: forArcs[0] top-right, [1]
        // bottom-right, [2] bottom-left, [3] top-left, in the order the path visits them.
        forArcs[1].set(anglesDrawTextFrame[2].x - radiusOfArc, anglesDrawTextFrame[2].y - radiusOfArc, anglesDrawTextFrame[2].x,
                anglesDrawTextFrame[2].y);
        forArcs[2].set(anglesDrawTextFrame[3].x, anglesDrawTextFrame[3].y - radiusOfArc, anglesDrawTextFrame[3].x + radiusOfArc,
                anglesDrawTextFrame[3].y);
        forArcs[3].set(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y, anglesDrawTextFrame[0].x + radiusOfArc,
                anglesDrawTextFrame[0].y + radiusOfArc);
        // draw frame rectangle
        textAreaPath.reset();
        // Starts 35 px right of the top-left corner and runs clockwise. Each arcTo sweeps 90
        // degrees from where the previous straight edge ends; for example, 270 is the top of the
        // top-right box.
        textAreaPath.moveTo(anglesDrawTextFrame[0].x + radiusOfArc / 2, anglesDrawTextFrame[0].y);
        textAreaPath.lineTo(anglesDrawTextFrame[1].x - radiusOfArc / 2, anglesDrawTextFrame[1].y);
        textAreaPath.arcTo(forArcs[0], 270f, 90f);
        textAreaPath.lineTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y - radiusOfArc / 2);
        textAreaPath.arcTo(forArcs[1], 0f, 90f);
        textAreaPath.lineTo(anglesDrawTextFrame[3].x + radiusOfArc / 2, anglesDrawTextFrame[3].y);
        textAreaPath.arcTo(forArcs[2], 90f, 90f);
        textAreaPath.lineTo(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y + radiusOfArc / 2);
        textAreaPath.arcTo(forArcs[3], 180f, 90f);
        textAreaPath.close();
        //draw frame
        canvas.drawPath(textAreaPath, framePaint);

        //scale path
        scaleAreaPath.reset();
        // Shifts the bottom-right corner and its arc box 15 px down and right after the frame path
        // is built, so only the knob is offset. anglesDrawTextFrame[2] stays shifted until the
        // next call resets it.
        anglesDrawTextFrame[2].add(15, 15);
        forArcs[1].left += 15;
        forArcs[1].right += 15;
        forArcs[1].top += 15;
        forArcs[1].bottom += 15;

        scaleAreaPath.moveTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y - radiusOfArc / 2);
        scaleAreaPath.arcTo(forArcs[1], 0f, 90f);
        scaleAreaRect.set(anglesDrawTextFrame[2].x - radiusOfArc / 2, anglesDrawTextFrame[2].y - radiusOfArc / 2,
                anglesDrawTextFrame[2].x + radiusOfArc / 2, anglesDrawTextFrame[2].y + radiusOfArc / 2);
        // A sweep of -270 goes counterclockwise from the circle's left point through its bottom
        // and right to its top, three quarters of the 70 px circle, forming a knob off the shifted
        // corner.
        scaleAreaPath.arcTo(scaleAreaRect, 180f, -270f);
        scaleAreaPath.close();
        //draw scale path
        canvas.drawPath(scaleAreaPath, scaleAreaPaint);
        //draw scale form
        vertScaleRect.set(
                (anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x) * 0.5f - halfWidthRectScale,
                anglesDrawTextFrame[0].y - halfHeightRectScale,
                (anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x) * 0.5f + halfWidthRectScale,
                anglesDrawTextFrame[0].y + halfHeightRectScale
        );
        // Both bars are centered on frame edge midpoints: with frame corners at x 100 and 400, the
        // top bar spans x 220 to 280 and 10 px above and below the top edge.
        horizScaleRect.set(
                anglesDrawTextFrame[0].x - halfHeightRectScale,
                (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y) * 0.5f - halfWidthRectScale,
                anglesDrawTextFrame[0].x + halfHeightRectScale,
                (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y) * 0.5f + halfWidthRectScale
        );
        canvas.drawRect(vertScaleRect, scaleXYareaPaint);
        canvas.drawRect(horizScaleRect, scaleXYareaPaint);

        // shade everything outside the frame
        canvas.clipPath(textAreaPath, Region.Op.DIFFERENCE);
        // The DIFFERENCE clip is not restored, so anything drawn on this canvas after
        // drawTextFrame would only show outside the frame; keep this call last in draw.
        canvas.drawPaint(paintDomainNotCute);
    }

    private void initInterface(LinearLayout layout) {
        uiLayout = layout;
        //get access to sign UI
        backBtn = uiLayout.findViewById(ViewIds.backButton);
        colorBtn = uiLayout.findViewById(ViewIds.colorButton);
        increaseBtn = uiLayout.findViewById(ViewIds.increaseButton);
        decreaseBtn = uiLayout.findViewById(ViewIds.decreaseButton);
        // listeners
        backBtn.setOnClickListener(view -> {
            // Back discards the strokes and returns to drawing; signBMP and the corners are left
            // as they are, and the next apply rebuilds both.
            signatureView.clear();
            currentState = State.SIGN_CREATE;
            showCreateSignUI();
            photoEditorView.invalidate();
        });
        increaseBtn.setOnClickListener(view -> {
            signatureView.increaseStrokeWidth();
            photoEditorView.invalidate();
        });
        decreaseBtn.setOnClickListener(view -> {
            signatureView.decreaseStrokeWidth();
            photoEditorView.invalidate();
        });

        colorBtn.setOnClickListener(view -> {
            // Hides the activity's bottom banner through the static reference before the color
            // picker opens; the picker itself belongs to SignatureView.
            PhotoEditorActivity.reference.get().hideBottomAdBanner();
            signatureView.showColorPicker(photoEditorView.getContext());
        });
    }

    /**
     * Runs from draw on the first frame after initiated is cleared, when the view has its real
     * size. It resets to SIGN_CREATE, sizes the background, attaches the zoom controller to the
     * display bitmap and clears earlier strokes.
     */
    private void initPars() {
        currentState = State.SIGN_CREATE;
        //create rect for signature creation:
        backgroudForSignCreate = new Rect(0, 0, photoEditorView.getWidth(), photoEditorView.getHeight());

        //zoom controller
        zoomer.attach(photoEditorView, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView.boundsChecker);

        signatureView.clear();
        // signArea gets its instance here from whatever the corners hold; in placement, draw
        // overwrites it from the corners on every frame.
        signArea = new RectF(
                angles[0].x,
                angles[0].y,
                angles[2].x,
                angles[2].y
        );
    }

    /**
     * Strict comparisons, so a touch exactly on an edge of the rectangle counts as outside.
     */
    private boolean isHitToAreaRect(RectF toolRect, float x, float y) {
        return (toolRect.left < x) && (x < toolRect.right) && (toolRect.top < y) && (y < toolRect.bottom);
    }

    /**
     * Runs on EXECUTOR_SERVICE and reads printAngles rather than angles, then draws the signature
     * path into the full-resolution Dimensions.bmp.
     */
    private void printSignToBMP() {
        // A Canvas needs a mutable bitmap; an immutable one is replaced by a mutable ARGB_8888
        // copy, so Dimensions.bmp may point to a new object afterwards.
        if (!Dimensions.bmp.isMutable())
            Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(Dimensions.bmp);
        // These locals hide the fields of the same name, so the mapping below works on the
        // snapshot.
        Vector2d[] angles = printAngles;
        RectF signArea = printArea;

        // When the view is zoomed, corner points go from screen space through the visible part of
        // the display bitmap and then on to the full-resolution bitmap. This overwrites the copied
        // corners in place, so the copy cannot be reused after printing.
        if (zoomer.isZoomed) {
            // get local scales for x and y
            float scX = zoomer.visibleRect.width() / PhotoEditorView.boundsChecker.cropWidth;
            float scY = zoomer.visibleRect.height() / PhotoEditorView.boundsChecker.cropHeight;
            // Example: a crop width of 1000 and a visible width of 500 give scX 0.5, so a corner
            // 400 px right of the origin maps to 200 + visibleRect.left in display-bitmap pixels.
            float x0 = zoomer.visibleRect.left;
            float y0 = zoomer.visibleRect.top;
            // transform from current view coordinates to view coordinates on image before scaling
            for (int i = 0; i < angles.length; ++i) {
                angles[i].subtractVoid(PhotoEditorView.boundsChecker.localSC.origin);
                angles[i].multiplyScalar(scX, scY);
                angles[i].add(x0, y0);
            }

            // get global scales for x and y
            float ScaleWidth = ((float) Dimensions.bmp.getWidth()) / Dimensions.bmpForDisplaying.getWidth();
            // A 4000 px wide full bitmap over a 1000 px display bitmap gives 4, so a display x of
            // 400 becomes 1600.
            float ScaleHeight = ((float) Dimensions.bmp.getHeight()) / Dimensions.bmpForDisplaying.getHeight();
            // transform from view coordinates on image before scaling to its bitmap coordinates
            for (int i = 0; i < angles.length; ++i) {
                angles[i].multiplyScalar(ScaleWidth, ScaleHeight);
            }
        } else {
            // get global scales for x and y
            float ScaleWidth = ((float) Dimensions.bmp.getWidth()) / PhotoEditorView.boundsChecker.cropWidth;
            float ScaleHeight = ((float) Dimensions.bmp.getHeight()) / PhotoEditorView.boundsChecker.cropHeight;
            // transform from view coordinates to coordinates on image
            for (int i = 0; i < angles.length; ++i) {
                angles[i].subtractVoid(PhotoEditorView.boundsChecker.localSC.origin);
                angles[i].multiplyScalar(ScaleWidth, ScaleHeight);
            }
        }

        signArea.set(
                angles[0].x,
                angles[0].y,
                angles[2].x,
                angles[2].y
        );
        // The strokes were drawn across the whole view, so the path is scaled by sign size over
        // view size and moved to the sign's top-left. This lands it on the same rectangle signBMP
        // was stretched into; a 270 px wide sign area on a 1080 px view scales x by 0.25.
        signatureView.scaleAndTranslate(signArea.width()/photoEditorView.getWidth(),
                signArea.height()/photoEditorView.getHeight(), signArea.left, signArea.top);

        //draw sign
        canvas.drawPath(signatureView.getPath(), signatureView.getPaint());
    }

    /**
     * Sizes the frame to 30 percent of the crop area on its limiting side, keeps signBMP's aspect
     * ratio, and centers it in the view. Example: crop 1000 x 1400 with a 1080 x 1920 signBMP
     * gives ratio 0.5625, so the height stays 420 and the width becomes about 236.
     */
    private void rescaleTextArea() {
        float halfHalfSign_widthScreenBitRatio = 0.3f, halfHalfSign_heightScreenBitRatio = 0.3f;
        float signWidth = PhotoEditorView.boundsChecker.cropWidth * halfHalfSign_widthScreenBitRatio;
        float signHeight = PhotoEditorView.boundsChecker.cropHeight * halfHalfSign_heightScreenBitRatio;
        float ratio = ((float) signBMP.getWidth()) / signBMP.getHeight();
        if (ratio > 1) signHeight = signWidth / ratio;
        else signWidth = signHeight * ratio;
        angles[2].setV(photoEditorView.getWidth() * 0.5f + signWidth * 0.5f, photoEditorView.getHeight() * 0.5f + signHeight * 0.5f);
        // Corners are built from corner 2, bottom-right: 3 lies left of it, 0 above 3 and 1 above
        // 2, which fixes the order used everywhere else.
        angles[3].setV(angles[2].addReturnVector2d(-signWidth, 0));
        angles[0].setV(angles[3].addReturnVector2d(0, -signHeight));
        angles[1].setV(angles[2].addReturnVector2d(0, -signHeight));
    }

    /**
     * Adds the pointer's movement since the last event to all four corners, so the frame moves
     * without changing size.
     */
    private void moveOfAreaText(float x, float y, ForTouch touch) {
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        for (int i = 0; i < angles.length; ++i)
            angles[i].add(touch.deltaTranslation);
        // update old x, y
        touch.oldTouchPos.setV(x, y);
    }

    /**
     * Moves one corner by the drag, limited to one axis for the edge bars, then squares the
     * rectangle up by copying that corner's x and y to its two neighbours.
     */
    private void scaleOfTextArea(float x, float y, ForTouch touch) {
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);

        switch (currentScaleType) {
            case HORIZONTAL_AND_VERTICAL:
                angles[touch.ID_nearAngle].add(touch.deltaTranslation);
                break;
            // The horizontal bar moves the dragged corner's x and the vertical bar its y; its
            // neighbour on that edge is squared up below.
            case HORIZOZNTAL:
                angles[touch.ID_nearAngle].add(touch.deltaTranslation.x, 0);
                break;
            case VERTICAL:
                angles[touch.ID_nearAngle].add(0, touch.deltaTranslation.y);
                break;
        }
        //correct rect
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
        //rev
        Vector2d tmp = new Vector2d();
        // When a drag pushes a corner past the opposite side, corners are swapped back into
        // top-left-first order and ID_nearAngle follows, so the same pointer keeps dragging the
        // same corner. A vertical flip pairs 0 with 3 and 1 with 2 (3 - id); a horizontal flip
        // pairs 0 with 1 and 2 with 3 (id ^ 1).
        if (angles[0].y > angles[3].y) {
            tmp.setV(angles[0]);
            angles[0].setV(angles[3]);
            angles[3].setV(tmp);

            tmp.setV(angles[1]);
            angles[1].setV(angles[2]);
            angles[2].setV(tmp);
            touch.ID_nearAngle = 3 - touch.ID_nearAngle;
        } else if (angles[0].x > angles[1].x) {
            tmp.setV(angles[0]);
            angles[0].setV(angles[1]);
            angles[1].setV(tmp);

            tmp.setV(angles[3]);
            angles[3].setV(angles[2]);
            angles[2].setV(tmp);
            touch.ID_nearAngle = touch.ID_nearAngle ^ 1;
        }
        // update old x, y
        touch.oldTouchPos.setV(x, y);
    }

    /**
     * Tests the handles in a fixed order, corner knob first, against positions stored by the last
     * drawTextFrame; the first hit sets the corner index and scale type.
     */
    private boolean searchNearCircleOfScale(float x, float y, ForTouch touch) {
        Vector2d pos = new Vector2d(x, y);

        // The grab radius equals the knob box width, 70 px, compared against the square of that
        // width.
        if (pos.sqrDistance(scaleAreaRect.centerX(), scaleAreaRect.centerY()) < scaleAreaRect.width() * scaleAreaRect.width()) {
            // The corner handle drags corner 2; the edge handles drag corner 0, and that index
            // picks which corner is squared up in scaleOfTextArea.
            touch.ID_nearAngle = 2;
            currentScaleType = TypeOfScaling.HORIZONTAL_AND_VERTICAL;
            return true;
        } else if (pos.sqrDistance(vertScaleRect.centerX(), vertScaleRect.centerY()) < 1.56f * vertScaleRect.width() * vertScaleRect.width()) {
            touch.ID_nearAngle = 0;
            currentScaleType = TypeOfScaling.VERTICAL;
            return true;
        } else if (pos.sqrDistance(horizScaleRect.centerX(), horizScaleRect.centerY()) < 1.56f * horizScaleRect.height() * horizScaleRect.height()) {
            touch.ID_nearAngle = 0;
            currentScaleType = TypeOfScaling.HORIZOZNTAL;
            return true;
        }
        return false;
    }

    /**
     * Handles double taps for the placement touches; touchListener feeds it every event that does
     * not go to the signature view.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // zoom or reset, based on current zoom state
            if (zoomer.isZoomed) {
                zoomer.startResetAnimation();
            } else {
                zoomer.startZoomAnimation(
                        motionEvent.getX(),
                        motionEvent.getY(),
                        PhotoEditorView.boundsChecker.cropWidth,
                        PhotoEditorView.boundsChecker.cropHeight,
                        PhotoEditorView.boundsChecker.localSC.origin,
                        10
                );
            }
            return true;
        }
    }

    private void showCreateSignUI() {
        backBtn.setVisibility(View.GONE);
        colorBtn.setVisibility(View.VISIBLE);

        increaseBtn.setVisibility(View.VISIBLE);
        decreaseBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Placement hides the drawing controls with INVISIBLE, keeping their layout space, while
     * creation removes the back button with GONE.
     */
    private void showPlacementSignUI() {
        backBtn.setVisibility(View.VISIBLE);
        colorBtn.setVisibility(View.INVISIBLE);

        increaseBtn.setVisibility(View.INVISIBLE);
        decreaseBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * A handle hit takes priority over a hit inside the sign rectangle. A touch on neither leaves
     * both flags off, so ACTION_MOVE treats it as pan or pinch.
     */
    private void touchDownListnerForAreaText(float x, float y, ForTouch touch, MotionEvent event) {
        if (this.searchNearCircleOfScale(x, y, touch))
            touch.isScaleTextArea = true;
        else {
            // check for touch in sign area
            if (isHitToAreaRect(signArea, x, y)) {
                touch.isMoveTextArea = true;
            }
        }
    }

    /**
     * Clearing initiated makes the next draw call initPars, which resets the state and clears any
     * earlier strokes.
     */
    @Override
    public void showOwnUI() {
        initiated = false;
        // show sign UI, which was initially invisible:
        uiLayout.setVisibility(View.VISIBLE);
        showCreateSignUI();
    }

    @Override
    public void hideOwnUI() {
        uiLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Defers setup to the next draw, where the view's new width and height are read.
     */
    @Override
    public void onSizeChanged() {
        synchronized (lockInit) {
            initiated = false;
        }
    }

    /**
     * Any key undoes one stroke while strokes remain; keyCode is not checked and false is returned
     * in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (!signatureView.isEmpty()) {
            signatureView.undo();
            photoEditorView.invalidate();
        }
        return false;
    }

    @Override
    public void setOnFinishListener(OnFinish onFinish) {
        onFinishListener = onFinish;
    }

    @Override
    public void onApply(String filePath) {}

    /**
     * Called twice per signing: first to leave SIGN_CREATE, then to print. An empty signature
     * finishes at once without changing the image.
     */
    @Override
    public void apply() {
        if (currentState == State.SIGN_CREATE) {
            // switch to sign placement --------------------------------------------
            if (signatureView.isEmpty())
                onFinishListener.onFinish(1);
            else {
                currentState = State.SIGN_PLACEMENT;
                // get bitmap of signature to place it on image
                createSignBitmap();
                showPlacementSignUI();
                photoEditorView.invalidate();
            }
        }
        // sign placement is finished ----------------------------------------------------
        else {
            //accept changes and apply changes to the image:
            PhotoEditorActivity.isChangedImage = true;
            // show beautiful bar
            PhotoEditorActivity.reference.get().showBeautifulBar();
            // Corners are copied on the main thread before the task is queued, so later frame
            // drags cannot change what the worker prints.
            for (int i = 0; i < angles.length; ++i)
                printAngles[i].setV(angles[i]);
            // execute image modification:
            EXECUTOR_SERVICE.execute(() -> {
                printSignToBMP();

                // The display bitmap is rebuilt on the worker after printing so the screen shows
                // the signed image.
                Dimensions.createBitmapForDisplaying();

                // Finishing goes back to the main thread because it touches views and the
                // listener.
                handler.post(() -> {
                    signBMP = null;
                    onFinishListener.onFinish(1);

                    // hide beautiful bar
                    PhotoEditorActivity.reference.get().hideBeautifulBar();
                });
            });
        }
    }


    /**
     * signBMP must exist before rescaleTextArea runs, since that method reads its width and height
     * for the aspect ratio.
     */
    public void createSignBitmap() {
        //get sign bitmap:
        signBMP = Bitmap.createBitmap(photoEditorView.getWidth(), photoEditorView.getHeight(), Bitmap.Config.ARGB_8888);

        // get canvas from bitmap and draw sign path on it:
        signatureView.drawSignature(new Canvas(signBMP), photoEditorView.getWidth(), photoEditorView.getHeight());

        rescaleTextArea();
    }

    @Override
    public void draw(Canvas canv) {
        // Setup needs the view's measured size, so it runs lazily here under lockInit rather than
        // in the constructor.
        synchronized (lockInit) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }
        if (currentState == State.SIGN_CREATE) {
            canv.drawRect(backgroudForSignCreate, paintBackgrSign);
            // draw sign path on screen
            signatureView.draw(canv);
        }
        // this is sign placement mode ---------------------------------------------------
        else {
            // draw current document bitmap
            if (zoomer.isZoomed)
                zoomer.drawOverview(Dimensions.bmpForDisplaying, canv, PhotoEditorView.boundsChecker.originalRect, PhotoEditorView.boundsChecker.visibleRect);
            else
                canv.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView.boundsChecker.visibleRect, null);
            // signArea is refreshed from corners 0 and 2 on each frame, so frame drags made
            // between draws apply before signBMP is stretched into it.
            signArea.set(
                    angles[0].x,
                    angles[0].y,
                    angles[2].x,
                    angles[2].y
            );
            //draw sign bitmap
            canv.drawBitmap(signBMP, null, signArea, null);
            //draw text frame
            drawTextFrame(canv);
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Routes drawing touches to SignatureView. All other events go through the double-tap detector
     * and then to the pointer slots that move the frame, scale it, pinch-zoom or pan.
     */
    @Override
    public boolean touchListener(MotionEvent motionEvent) {
        countTouches = motionEvent.getPointerCount();

        // A second finger in SIGN_CREATE falls through to the placement logic below instead of
        // drawing.
        if (currentState == State.SIGN_CREATE && countTouches < 2) {
            return signatureView.onTouchEvent(motionEvent);
        }
        //here is gesture detector:
        gestureDetector.onTouchEvent(motionEvent);
        // get pointer index from the event object
        int pointerIndex = motionEvent.getActionIndex();
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // We have a new pointer. Lets add it to the list of pointers
                touches[0].index = pointerIndex;
                touches[0].isActive = true;
                touches[0].oldTouchPos.setV(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
                this.touchDownListnerForAreaText(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), touches[0], motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second pointer is tracked; a third or later one is ignored apart from
                // returning true.
                if (countTouches < 3) {
                    // We have a new pointer. Lets add it to the list of pointers
                    for (int i = 0; i < touches.length; ++i) {
                        if (!touches[i].isActive) {
                            // A new pointer at index 0 pushes the existing one to index 1, so slot
                            // 1's index is updated to match.
                            if (pointerIndex == 0) touches[1].index = 1;
                            touches[i].index = pointerIndex;
                            touches[i].isActive = true;
                            touches[i].oldTouchPos.setV(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex));
                            break;
                        }
                    }
                    this.touchDownListnerForAreaText(motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), touches[pointerIndex], motionEvent);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < touches.length; ++i) {
                    if (touches[i].isActive && touches[i].canTouchMove) {
                        if (touches[i].isMoveTextArea || touches[i].isScaleTextArea) {
                            float x = motionEvent.getX(touches[i].index);
                            // call the listener function to handle the event
                            if (touches[i].isMoveTextArea) this.moveOfAreaText(x, motionEvent.getY(touches[i].index), touches[i]);
                            else this.scaleOfTextArea(x, motionEvent.getY(touches[i].index), touches[i]);
                            photoEditorView.invalidate();//redraw canvas
                        }
                        else if(countTouches > 1){// pinch
                            // The pinch centers on the midpoint of both slots' previous positions,
                            // and the resulting visible rect is clamped to the image bounds.
                            newPos.setV(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                            // zoom controller
                            zoomer.handlePinch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).multiplyScalarRet(0.5f), newPos);
                            PhotoEditorView.boundsChecker.clampRect(zoomer.visibleRect, touches[i].deltaTranslation);

                            photoEditorView.invalidate();
                        }
                        else {// move
                            // A single finger outside the frame pans only while zoomed. Example: a
                            // visible width of 250 over a crop width of 1000 turns a 40 px drag
                            // into a 10 px shift of the visible rect.
                            newPos.setV(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                            touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));
                            // if zoomed
                            if (zoomer.isZoomed) {
                                // relative scale factor depending on current zoom factor
                                touches[i].deltaTranslation.multiplyScalar(zoomer.visibleRect.width() / PhotoEditorView.boundsChecker.cropWidth, zoomer.visibleRect.height() / PhotoEditorView.boundsChecker.cropHeight);
                                zoomer.shiftRect(touches[i].deltaTranslation);
                                // check if we're outside the image
                                PhotoEditorView.boundsChecker.clampRect(zoomer.visibleRect, touches[i].deltaTranslation);
                                // update old position for next event
                                touches[i].oldTouchPos.setV(newPos);

                                // render
                                photoEditorView.invalidate();
                            }
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // release the touch that belongs to the lifted pointer
                if (countTouches < 3)
                    for (int i = 0; i < touches.length; ++i) {
                        // When index 0 lifts, Android renumbers the remaining pointer to 0, so
                        // slot 1's index is set to 0 to keep reading it.
                        if (touches[i].index == pointerIndex) {
                            touches[i].clearValues();
                            if (pointerIndex == 0) touches[1].index = 0;
                            break;
                        }
                    }
                return true;
            // ACTION_UP breaks rather than returns, so the view is redrawn once more below.
            case MotionEvent.ACTION_UP:
                // clear params for all touches
                for (ForTouch touch : touches) {
                    if (touch.isActive)
                        touch.clearValues();
                }
                break;
            // Cancel drops both slots and reports the event as unhandled.
            case MotionEvent.ACTION_CANCEL:
                touches[0].clearValues();
                touches[1].clearValues();
                return false;
            default:
                return false;
        }
        photoEditorView.invalidate();
        return true;
    }
}
