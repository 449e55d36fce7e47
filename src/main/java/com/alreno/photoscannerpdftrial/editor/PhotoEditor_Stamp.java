/*
 * Places a stamp bitmap over the photo being edited, lets the user move and resize it, and then
 * burns it into the full-resolution image. setStampBitmap sets the preview bitmap and centres a
 * starting rectangle on the view. draw lazily attaches the zoom controller, paints the page and
 * then the stamp inside its rounded frame and resize handles. touchListener routes each finger to
 * moving the stamp, resizing it, or pinch-zooming and panning the page. apply maps the four
 * corners from view space to bitmap space on a background thread, draws the decoded original stamp
 * file there and reports back on the UI thread.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.pdfexport.BitmapLoader;
import app.zoom.PageZoomController;

import com.alreno.photoscannerpdftrial.ColorIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public
class PhotoEditor_Stamp implements PhotoEditorDrawAndTouchInterface {

    /**
     * Static, so every stamp tool shares one worker thread and apply jobs run one after another in
     * the order they were submitted.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    ///////////////////////////                     Logic Vars for Stamp and Rect-area frame:                   ///////////////////////////

    ///// Which handle is scaling the stamp area:
    enum TypeOfScaling { HORIZOZNTAL, VERTICAL, HORIZONTAL_AND_VERTICAL; }
    /**
     * Set by searchNearCircleOfScale when a finger lands on a handle; it decides which axes
     * scaleOfTextArea lets the grabbed corner move along.
     */
    TypeOfScaling currentScaleType;
    /**
     * Stays null until the first draw runs initPars; after that it is rebuilt from angles[0]
     * (top-left) and angles[2] (bottom-right) before each use.
     */
    private RectF signArea;

    /**
     * Refreshed from the event's pointer count at the start of every touchListener call.
     */
    private int countTouches = 0;
    /**
     * Two finger slots; a third simultaneous pointer is ignored by the pointer down and up
     * branches.
     */
    private final ForTouch[] touches = new ForTouch[2];
    /**
     * Stamp corners in view pixels: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, the
     * order rescaleTextArea sets up and scaleOfTextArea restores after a flip.
     */
    private final Vector2d[] angles = new Vector2d[4];
    /**
     * Scratch corners of the outer frame, recomputed from angles on every drawTextFrame call.
     */
    private      final Vector2d[] anglesDrawTextFrame = new Vector2d[4];
    /**
     * The frame sits this many pixels outside the stamp on every side, so the stamp keeps a margin
     * inside it.
     */
    private final static int offsetFrameTextDraw = 50;
    /**
     * radiusOfArc is the side of each corner's arc box, so the drawn corner radius is half of it
     * (35). The other two are half-extents of the edge handles, giving 60 by 20 bars.
     */
    private final static float radiusOfArc = 70, halfWidthRectScale = 30, halfHeightRectScale = 10;

    private final Paint paintBackgrSign;

    /**
     * Owns the zoom state (isZoomed, visibleRect) used for drawing, pinch, pan and the coordinate
     * mapping in printStampToBMP.
     */
    private final PageZoomController _zoomer = new PageZoomController();
    private final PhotoEditorView photoEditorView;

    /**
     * Preview bitmap drawn while editing; apply sets it to null once it has burned the stamp in.
     */
    private Bitmap stampBMP;
    /**
     * File decoded at full size when the stamp is burned into the image, so the final result does
     * not depend on the preview's resolution.
     */
    private String pathToOriginalBMP;

    private OnFinish onFinishListener;

    /**
     * Guards initiated, which draw reads and sets and onSizeChanged clears, possibly from
     * different threads.
     */
    Object lock_init = new Object();
    private boolean initiated = false;
    /**
     * True from apply until the next setStampBitmap; while set, draw shows only the page. Volatile
     * so a write is seen by any thread that reads it.
     */
    private volatile boolean applying = false;

    private final GestureDetector gestureDetector;


    ///////////////////////////                     Logic Vars for TEXTBOX frame:                   ///////////////////////////

        private final RectF[] forArcs = new RectF[4];
        /**
         * Hit boxes for the three resize handles, filled by drawTextFrame and read by
         * searchNearCircleOfScale, so hit testing follows what was last drawn.
         */
        private final RectF scaleAreaRect = new RectF();
        private final RectF vertScaleRect = new RectF();
        private final RectF horizScaleRect = new RectF();
            /**
             * Reused each frame and reset before rebuilding, so no Path is allocated per draw.
             */
            private Path textAreaPath = null;
            private Path scaleAreaPath = null;
    /**
     * paintDomainNotCute is translucent white, used to wash out everything outside the frame.
     */
    private  final Paint scaleAreaPaint, scaleXYareaPaint, paintDomainNotCute;
    private      final Paint framePaint;




    public
    PhotoEditor_Stamp(PhotoEditorView photoEditorView) {
        this.photoEditorView = photoEditorView;
        // Fed every touch event so double taps toggle zoom alongside the normal touch handling.
        gestureDetector = new GestureDetector(photoEditorView.getContext(), new GestureListener());




        paintBackgrSign = new Paint();
        paintBackgrSign.setColor(Color.LTGRAY);
        paintBackgrSign.setAlpha(255);




        ///////////////////////////                     Rect-Area frame:                   ///////////////////////////
        scaleAreaPaint = new Paint();
        scaleAreaPaint.setAntiAlias(true);
        scaleAreaPaint.setColor(photoEditorView.getResources().getColor(ColorIds.frameColor));
        scaleAreaPaint.setStyle(Paint.Style.STROKE);
        scaleAreaPaint.setStrokeWidth(5);

        // Copies the handle stroke settings but fills, so the edge handle bars come out solid.
        scaleXYareaPaint = new Paint(scaleAreaPaint);
        scaleXYareaPaint.setStyle(Paint.Style.FILL);

        paintDomainNotCute = new Paint();
        paintDomainNotCute.setColor(Color.WHITE);
        paintDomainNotCute.setAlpha(50);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(photoEditorView.getResources().getColor(ColorIds.frameColor));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5);

        textAreaPath = new Path();
        scaleAreaPath = new Path();

        // Slots start cleared, so no finger counts as active or as holding the stamp before the
        // first ACTION_DOWN.
        for(int i = 0; i<touches.length; ++i){
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        // The four arrays are filled in one loop; each holds exactly four elements, one per
        // corner.
        for(int i = 0; i<angles.length; ++i) {
            angles[i] = new Vector2d();
            anglesDrawTextFrame[i] = new Vector2d();
            forArcs[i] = new RectF();
        }
    }



    /////////                     Draw Features:                        /////////

        private void drawTextFrame(Canvas canvas){
            // Builds the rounded frame, the corner circle and the two edge bars from the current
            // corners, and stores the handle boxes for hit testing. It also refreshes signArea, so
            // it must run after angles have changed.
            signArea.set(
                    angles[0].x,
                    angles[0].y,
                    angles[2].x,
                    angles[2].y
            );
            // Corners grow outward: with offset 50, a top-left corner at (200, 300) gives a frame
            // corner at (150, 250).
            anglesDrawTextFrame[0].setV(angles[0].x - offsetFrameTextDraw, angles[0].y - offsetFrameTextDraw);
            anglesDrawTextFrame[1].setV(angles[1].x + offsetFrameTextDraw, angles[1].y - offsetFrameTextDraw);
            anglesDrawTextFrame[2].setV(angles[2].x + offsetFrameTextDraw, angles[2].y + offsetFrameTextDraw);
            anglesDrawTextFrame[3].setV(angles[3].x - offsetFrameTextDraw, angles[3].y + offsetFrameTextDraw);
            // forArcs holds corner boxes for top-right, bottom-right, bottom-left and top-left in
            // that order, each touching the frame corner on its two edges.
            forArcs[0].set(anglesDrawTextFrame[1].x - radiusOfArc, anglesDrawTextFrame[1].y,
                    anglesDrawTextFrame[1].x, anglesDrawTextFrame[1].y + radiusOfArc);
            forArcs[1].set(anglesDrawTextFrame[2].x - radiusOfArc, anglesDrawTextFrame[2].y - radiusOfArc,
                    anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y);
            forArcs[2].set(anglesDrawTextFrame[3].x, anglesDrawTextFrame[3].y - radiusOfArc,
                    anglesDrawTextFrame[3].x + radiusOfArc, anglesDrawTextFrame[3].y);
            forArcs[3].set(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y, anglesDrawTextFrame[0].x + radiusOfArc, anglesDrawTextFrame[0].y + radiusOfArc);

            // Traced clockwise: top edge, top-right arc, right edge, bottom-right arc, bottom
            // edge, bottom-left arc, left edge, top-left arc. Each straight edge stops half an arc
            // box short of the corner so it meets the arc.
            textAreaPath.reset();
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
            canvas.drawPath(textAreaPath, framePaint);


            scaleAreaPath.reset();
            // Pushes the bottom-right corner and its arc box 15 pixels further out so the resize
            // circle sits off the frame. Both arrays are rebuilt at the top of the next call, so
            // the shift does not build up.
            anglesDrawTextFrame[2].add(15,15);
            forArcs[1].left += 15;
            forArcs[1].right += 15;
            forArcs[1].top += 15;
            forArcs[1].bottom += 15;

            scaleAreaPath.moveTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y - radiusOfArc / 2);
            scaleAreaPath.arcTo(forArcs[1], 0f, 90f);

            scaleAreaRect.set(anglesDrawTextFrame[2].x - radiusOfArc / 2, anglesDrawTextFrame[2].y - radiusOfArc / 2,
                    anglesDrawTextFrame[2].x + radiusOfArc / 2, anglesDrawTextFrame[2].y + radiusOfArc / 2);
            // Sweeping -270 degrees from the left side of a 70-pixel box centred on the shifted
            // corner draws most of a circle, leaving the quarter that the arc above already drew.
            scaleAreaPath.arcTo(scaleAreaRect, 180f, -270f); // круг
            scaleAreaPath.close();
            canvas.drawPath(scaleAreaPath, scaleAreaPaint);


            // The vertical-resize bar is centred on the frame's top edge (60 wide, 20 tall) and
            // the horizontal-resize bar on its left edge (20 wide, 60 tall).
            vertScaleRect.set((anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x) * 0.5f - halfWidthRectScale, anglesDrawTextFrame[0].y - halfHeightRectScale,
                    (anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x) * 0.5f + halfWidthRectScale, anglesDrawTextFrame[0].y + halfHeightRectScale);
            horizScaleRect.set(anglesDrawTextFrame[0].x - halfHeightRectScale, (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y) * 0.5f - halfWidthRectScale,
                    anglesDrawTextFrame[0].x + halfHeightRectScale, (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y) * 0.5f + halfWidthRectScale);
            canvas.drawRect(vertScaleRect, scaleXYareaPaint);
            canvas.drawRect(horizScaleRect, scaleXYareaPaint);


            // Clipping to everything outside the frame, then filling, dims only the page around
            // the stamp. It comes last so the clip cannot cut into the frame or handles drawn
            // above.
            canvas.clipPath(textAreaPath, Region.Op.DIFFERENCE);
            canvas.drawPaint(paintDomainNotCute);

        }




    private
    void initPars() {
        // Needs the display bitmap and the shared bounds checker to exist; draw calls this lazily,
        // and again after onSizeChanged clears the flag.
        _zoomer.attach(photoEditorView, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView.boundsChecker);
        // Relies on setStampBitmap having already placed the corners; otherwise this is an empty
        // rectangle at the origin.
        signArea = new RectF(angles[0].x, angles[0].y, angles[2].x, angles[2].y);

    }

    private
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles: a zoomed page animates back, an unzoomed one zooms in around the
            // tapped point inside the current crop area.
            if(_zoomer.isZoomed) _zoomer.startResetAnimation();
            else _zoomer.startZoomAnimation(e.getX(), e.getY(),
                    PhotoEditorView.boundsChecker.cropWidth, PhotoEditorView.boundsChecker.cropHeight,
                    PhotoEditorView.boundsChecker.localSC.origin, 10);
            return true;
        }
        @Override
        public boolean onDown(MotionEvent e) { return true; }
    }






    @Override
    public
    void hideOwnUI() {

    }

    @Override
    public
    void showOwnUI() {

    }

    @Override
    public
    void onSizeChanged() {
        // Only clears the flag; the zoomer is re-attached with the new sizes on the next draw,
        // under the same lock draw uses.
        synchronized (lock_init){
            initiated = false;
        }
    }




    /////////                     Other Functions:                        /////////


        private
        boolean isHitToAreaRect(RectF rectF, float x, float y){
            // Strict comparisons, so a point exactly on an edge is a miss; this assumes left is
            // below right and top below bottom, which the flip handling in scaleOfTextArea keeps.
            return (rectF.left < x)&&(x < rectF.right)&&(rectF.top < y)&&(y < rectF.bottom);
        }

        private
        void moveOfAreaText(float newX, float newY, ForTouch forTouch){
            // Moves all four corners by the finger's step since the last event, then stores the
            // new position, so each call adds only the new movement.
            forTouch.deltaTranslation.setV(newX - forTouch.oldTouchPos.x, newY - forTouch.oldTouchPos.y);
            for(int i = 0; i<4; ++i){
                angles[i].add(forTouch.deltaTranslation);
            }
            forTouch.oldTouchPos.setV(newX,newY);
        }


        private
        void printStampToBMP(){

            // A canvas can only draw into a mutable bitmap, so an immutable one is replaced by an
            // ARGB_8888 mutable copy first.
            if(!Dimensions.bmp.isMutable()) Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(Dimensions.bmp);
            if(_zoomer.isZoomed){
                float widthAtView = PhotoEditorView.boundsChecker.cropWidth;
                float heightAtView = PhotoEditorView.boundsChecker.cropHeight;
                float widthAtZoomRect = _zoomer.visibleRect.width();
                float heightAtZoomRect = _zoomer.visibleRect.height();
                // When zoomed, a view point first maps into the visibleRect of bmpForDisplaying. It
                // is then scaled up to bmp size. For example, a view 1000 wide with a visibleRect 500
                // wide gives a ratio of 0.5. With bmp 4000 and bmpForDisplaying 1000 wide, the
                // second ratio is 4.
                float RATIO_WIDTH = widthAtZoomRect / widthAtView;
                float RATIO_HEIGHT = heightAtZoomRect / heightAtView;
                float offsetW = _zoomer.visibleRect.left;
                float offsetH = _zoomer.visibleRect.top;

                // Corners are changed in place, so after this they are in bitmap pixels; draw
                // skips them while applying, and setStampBitmap places them again.
                for (int i = 0; i<4; ++i){
                    angles[i].subtractVoid(PhotoEditorView.boundsChecker.localSC.origin);
                    angles[i].multiplyScalar(RATIO_WIDTH, RATIO_HEIGHT);
                    angles[i].add(offsetW, offsetH);
                }
                // Second step: display-bitmap units to full-bitmap units, the same ratio on each
                // corner.
                RATIO_WIDTH = (float)Dimensions.bmp.getWidth() / Dimensions.bmpForDisplaying.getWidth();
                RATIO_HEIGHT = (float)Dimensions.bmp.getHeight() / Dimensions.bmpForDisplaying.getHeight();
                for (int i = 0; i<4; ++i){
                    angles[i].multiplyScalar(RATIO_WIDTH, RATIO_HEIGHT);
                }
            }
            else {
                // Unzoomed, the crop area shows the whole image, so one ratio per axis is enough.
                // Example: bmp 4000 wide in a 1000-wide crop gives 4, so a corner 100 px right of
                // the crop origin lands at x = 400.
                float RATIO_WIDTH = (float)Dimensions.bmp.getWidth() / (float)PhotoEditorView.boundsChecker.cropWidth;
                float RATIO_HEIGHT = (float)Dimensions.bmp.getHeight() / (float)PhotoEditorView.boundsChecker.cropHeight;
                for (int i = 0; i<4; ++i){
                    angles[i].subtractVoid(PhotoEditorView.boundsChecker.localSC.origin);
                    angles[i].multiplyScalar(RATIO_WIDTH, RATIO_HEIGHT);
                }
            }
            // Same corners as the preview, so the stamp lands where the frame was, scaled to the
            // bitmap.
            signArea.set(angles[0].x, angles[0].y, angles[2].x, angles[2].y);

            // Changes the shared default decode options so the stamp file is decoded at full size
            // in ARGB_8888 before being stretched into signArea.
            BitmapLoader.defaultOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapLoader.defaultOptions.inSampleSize = 1;
            canvas.drawBitmap(BitmapFactory.decodeFile(pathToOriginalBMP, BitmapLoader.defaultOptions), null, signArea, null);
        }


        private
        void rescaleTextArea(){

            // Starts from 30% of the crop area and shrinks one side to keep the stamp's aspect
            // ratio. A 1000 by 800 crop with a 200 by 100 stamp gives 300 by 150; a 100 by 200
            // stamp gives 120 by 240.
            float imageAreaWidth = (PhotoEditorView.boundsChecker.cropWidth * 0.3f);
            float imageAreaHeight = (PhotoEditorView.boundsChecker.cropHeight * 0.3f);
            float aspectRatio = (float) stampBMP.getWidth() / (float) stampBMP.getHeight();
            if (aspectRatio > 1.0f)
                imageAreaHeight = imageAreaWidth / aspectRatio;
            else
                imageAreaWidth = imageAreaHeight * aspectRatio;


            // Centres the rectangle on the view's middle, then derives the other three corners
            // from the bottom-right one, giving the 0 to 3 clockwise order from the top-left.
            angles[2].setV(photoEditorView.getWidth() * 0.5f + imageAreaWidth * 0.5f, photoEditorView.getHeight() * 0.5f + imageAreaHeight * 0.5f);
            angles[3].setV(angles[2].addReturnVector2d(-imageAreaWidth, 0));
            angles[0].setV(angles[3].addReturnVector2d(0, -imageAreaHeight));
            angles[1].setV(angles[2].addReturnVector2d(0, -imageAreaHeight));
        }


        private void scaleOfTextArea(float newX, float newY, ForTouch forTouch){
            // Delta since the last event; the branch below applies both parts for the corner
            // circle, only x for the left bar and only y for the top bar.
            forTouch.deltaTranslation.setV(newX - forTouch.oldTouchPos.x, newY - forTouch.oldTouchPos.y);
            switch (currentScaleType) {
                case HORIZONTAL_AND_VERTICAL:
                    angles[forTouch.ID_nearAngle].add(forTouch.deltaTranslation);
                    break;
                case HORIZOZNTAL:
                    angles[forTouch.ID_nearAngle].add(forTouch.deltaTranslation.x, 0);
                    break;
                case VERTICAL:
                    angles[forTouch.ID_nearAngle].add(0, forTouch.deltaTranslation.y);
                    break;
            }
            // After moving one corner, its two neighbours copy its x or y so the four corners stay
            // an axis-aligned rectangle.
            if(forTouch.ID_nearAngle == 0){
                angles[1].y = angles[0].y;
                angles[3].x = angles[0].x;
            }
            else if(forTouch.ID_nearAngle == 1){
                angles[0].y = angles[1].y;
                angles[2].x = angles[1].x;
            }
            else if(forTouch.ID_nearAngle == 2){
                angles[3].y = angles[2].y;
                angles[1].x = angles[2].x;
            }
            else{
                angles[2].y = angles[3].y;
                angles[0].x = angles[3].x;
            }



            // If dragging pulled the top past the bottom, the rows are swapped and the held corner
            // id is remapped with 3 - id (0 and 3, 1 and 2 trade places), so the same finger keeps
            // the corner under it.
            if(angles[0].y > angles[3].y) {
                Vector2d temp = new Vector2d();
                temp.setV(angles[0]);
                angles[0].setV(angles[3]);
                angles[3].setV(temp);
                temp.setV(angles[1]);
                angles[1].setV(angles[2]);
                angles[2].setV(temp);
                forTouch.ID_nearAngle = 3 - forTouch.ID_nearAngle;
            }
            else if(angles[0].x > angles[1].x){
                Vector2d temp = new Vector2d();
                temp.setV(angles[0]);
                angles[0].setV(angles[1]);
                angles[1].setV(temp);
                temp.setV(angles[3]);
                angles[3].setV(angles[2]);
                angles[2].setV(temp);
                forTouch.ID_nearAngle = forTouch.ID_nearAngle ^ 1;
            }

            // Saved last so the next move measures only new movement.
            forTouch.oldTouchPos.setV(newX,newY);
        }


        private
        boolean searchNearCircleOfScale(float newX, float newY, ForTouch forTouch){
            Vector2d newPos = new Vector2d(newX, newY);
            // Checked in order, corner circle first. The circle's reach is its box width, 70 px,
            // twice the drawn radius. The bars use 1.56 times their long side squared, 60 squared
            // times 1.56 = 5616, about 75 px.
            if(newPos.sqrDistance(scaleAreaRect.centerX(), scaleAreaRect.centerY()) < scaleAreaRect.width() * scaleAreaRect.width()){
                forTouch.ID_nearAngle = 2;
                currentScaleType = TypeOfScaling.HORIZONTAL_AND_VERTICAL;
                return true;
            }
            else if(newPos.sqrDistance(vertScaleRect.centerX(), vertScaleRect.centerY()) < vertScaleRect.width() * 1.56f * vertScaleRect.width()){
                forTouch.ID_nearAngle = 0;
                currentScaleType = TypeOfScaling.VERTICAL;
                return true;
            }
            else if(newPos.sqrDistance(horizScaleRect.centerX(), horizScaleRect.centerY()) < horizScaleRect.height() * 1.56f * horizScaleRect.height()){
                forTouch.ID_nearAngle = 0;
                currentScaleType = TypeOfScaling.HORIZOZNTAL;
                return true;
            }
            else
                return false;
        }

        private
        void touchDownListnerForAreaText(float newX, float newY, ForTouch forTouch, MotionEvent event) {
            // Handles win over the body, and their hit zones reach outside signArea. A touch on
            // neither leaves both flags false, so its moves go to zoom and pan.
            if(searchNearCircleOfScale(newX, newY, forTouch))  forTouch.isScaleTextArea = true;
            else if(isHitToAreaRect(signArea, newX, newY)) forTouch.isMoveTextArea = true;
        }



    /////////                     Implementing OnTouch methods:                        /////////

    @Override
    public
    void setOnFinishListener(OnFinish onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    public
    boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are not consumed here.
        return false;
    }

    private
    Vector2d newPos = new Vector2d();

    @Override
    public
    boolean touchListener(MotionEvent event) {
        // Read before the switch so every branch sees the pointer count of this event.
        countTouches = event.getPointerCount();
        gestureDetector.onTouchEvent(event);

        int pointerIndex = event.getActionIndex();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                // The first finger always takes slot 0 and is tested against the handles and the
                // stamp body at once.
                touches[0].index = pointerIndex;
                touches[0].isActive = true;
                touches[0].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                touchDownListnerForAreaText(event.getX(pointerIndex), event.getY(pointerIndex), touches[0], event);

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Only when there are at most two pointers. The free slot takes the new pointer;
                // if it arrived at index 0, the finger already down moves to index 1, so slot 1's
                // index is updated.
                if(countTouches < 3){
                    for (int i = 0; i < touches.length; ++i){
                        if(!touches[i].isActive){
                            if(pointerIndex==0) touches[1].index = 1;
                            touches[i].index = pointerIndex;
                            touches[i].isActive = true;
                            touches[i].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                            break;
                        }
                    }

                    // The slot is picked by pointer index, which is 0 or 1 with at most two
                    // pointers.
                    touchDownListnerForAreaText(event.getX(pointerIndex), event.getY(pointerIndex), touches[pointerIndex], event);
                }
                return true;


            case MotionEvent.ACTION_UP:
                // The last finger lifted ends every gesture, so both slots are cleared.
                if(touches[0].isActive) touches[0].clearValues();
                if(touches[1].isActive) touches[1].clearValues();
                break;

            // Clears both slots and returns false without redrawing.
            case MotionEvent.ACTION_CANCEL:
                touches[0].clearValues();
                touches[1].clearValues();
                return false;

            case MotionEvent.ACTION_POINTER_UP:
                //delete values for leaving pointIndex
                if(countTouches < 3){
                    for(int i = 0; i<touches.length; ++i)
                        if(touches[i].index == pointerIndex){
                            touches[i].clearValues();
                            if(pointerIndex == 0)touches[1].index = 0;
                            break;
                        }
                }
                return true;

            case MotionEvent.ACTION_MOVE:

                // Each active slot is handled on its own: a finger holding the stamp moves or
                // resizes it, any other finger zooms or pans.
                for(int i = 0; i<touches.length; ++i)
                    if(touches[i].isActive && touches[i].canTouchMove) {
                        if(!touches[i].isMoveTextArea && !touches[i].isScaleTextArea) {
                            // With two fingers down, each moving finger feeds the pinch, which
                            // uses the midpoint of both fingers' last positions, and the visible
                            // rectangle is then kept within bounds.
                            if (countTouches > 1) { //pinch zoom
                                newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                                _zoomer.handlePinch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).multiplyScalarRet(0.5f), newPos);
                                PhotoEditorView.boundsChecker.clampRect(_zoomer.visibleRect, touches[i].deltaTranslation);
                                photoEditorView.invalidate();
                            } else  {//one-finger scrolling of the zoomed image
                                // One free finger pans only while zoomed; unzoomed, the move is
                                // computed but not applied.
                                newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                                touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));
                                if (_zoomer.isZoomed) {
                                    // The finger delta is converted from view pixels to visibleRect
                                    // units, so the image follows the finger. Panning only happens
                                    // while zoomed.
                                    touches[i].deltaTranslation.multiplyScalar(_zoomer.visibleRect.width() / PhotoEditorView.boundsChecker.cropWidth, _zoomer.visibleRect.height() / PhotoEditorView.boundsChecker.cropHeight);
                                    _zoomer.shiftRect(touches[i].deltaTranslation);
                                    PhotoEditorView.boundsChecker.clampRect(_zoomer.visibleRect, touches[i].deltaTranslation);
                                    touches[i].oldTouchPos.setV(newPos);
                                    photoEditorView.invalidate();
                                }
                            }
                        }
                        else{
                            //move textArea:
                            if (touches[i].isMoveTextArea)
                                moveOfAreaText(event.getX(touches[i].index), event.getY(touches[i].index), touches[i]);
                                //scale textArea:
                            else
                                scaleOfTextArea(event.getX(touches[i].index), event.getY(touches[i].index), touches[i]);
                            // Redraws at once so the frame follows the finger during the drag.
                            photoEditorView.invalidate();
                        }
                    }

                return true;

            default:
                return false;
        }
        // Reached only from ACTION_DOWN and ACTION_UP; other branches return earlier.
        photoEditorView.invalidate();
        return true;
    }

    @Override
    public
    void draw(Canvas canvas) {
        // Init runs lazily inside the lock so a concurrent onSizeChanged cannot be lost between
        // the check and the set.
        synchronized (lock_init){
            if(!initiated){
                initPars();
                initiated = true;
            }
        }

        // Zoomed, the zoomer draws the visible part of the display bitmap; otherwise the whole
        // bitmap is stretched into the bounds checker's visible rectangle.
        if(_zoomer.isZoomed)
        {
            _zoomer.drawOverview(Dimensions.bmpForDisplaying, canvas,
                    PhotoEditorView.boundsChecker.originalRect, PhotoEditorView.boundsChecker.visibleRect);
        }
        else
        {
            canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView.boundsChecker.visibleRect, null);
        }

        // While a job is burning the stamp in, the corners are in bitmap space and stampBMP may
        // already be null, so only the page is drawn.
        if(applying) return;
        /////////                     Draw current Sign Bitmap:                        /////////
        signArea.set(angles[0].x, angles[0].y, angles[2].x, angles[2].y);
        canvas.drawBitmap(stampBMP, null, signArea, null);

        /////////                     Draw Text-Area Frame:                        /////////
        drawTextFrame(canvas);
    }


    @Override
    public
    void apply() {
        // Marks the image as changed and shows the busy bar before the background work starts.
        PhotoEditorActivity.isChangedImage = true;
        PhotoEditorActivity.reference.get().showBeautifulBar();
        // Set before the job is queued so any redraw during the work skips the stamp.
        applying = true;
        EXECUTOR_SERVICE.execute(() -> {
                printStampToBMP();
                // Runs on the worker thread after drawing; the preview bitmap is released once the
                // stamp is in the image.
                stampBMP = null;
                // Rebuilds the display bitmap from the modified full image so the result shows
                // once the tool finishes.
                Dimensions.createBitmapForDisplaying();

                // Listener and bar calls are posted back to the view's UI thread, after the bitmap
                // work is done.
                photoEditorView.post(() -> {
                    onFinishListener.onFinish(1);
                    PhotoEditorActivity.reference.get().hideBeautifulBar();
                });
        });
    }

    @Override
    public void onApply(String filePath) {
    }

    @Override
    public void onDestroy() {
    }





    public void setStampBitmap(Bitmap bitmap, String pathToOriginalBMP){
        stampBMP = bitmap;
        this.pathToOriginalBMP = pathToOriginalBMP;
        // Places a fresh centred rectangle sized to this bitmap, replacing any corners left in
        // bitmap space by an earlier apply.
        rescaleTextArea();
        // Re-enables drawing of the stamp and frame that apply turned off.
        applying = false;
        photoEditorView.invalidate();
    }





}
