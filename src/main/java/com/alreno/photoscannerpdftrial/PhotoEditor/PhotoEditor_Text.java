/*
 * Places a text label over the photo being edited and, on apply, draws it into the full-resolution
 * bitmap. The constructor wires the buttons and paints, and the first draw runs initPars, which
 * sets up the zoomer, the letterbox rects, the default frame and the placeholder text. Touches go
 * through touchListener: pressing inside the frame moves it, the three handles resize it, a long
 * press opens the edit field and keyboard, and other drags pan or pinch-zoom the photo. The four
 * corners in angles are shared by drawing, hit testing and export. The TextWatcher and drawText
 * keep textInput and the frame in sync with what is typed.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PhotoEditor_Text implements PhotoEditorDrawAndTouchInterface{
    /**
     * Removes the placeholder string from the edit field as soon as the user types, so the field
     * ends up holding only the typed characters.
     */
    private final TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String default_text_insign_mode = PhotoEditorView.view.getContext().getResources().getString(R.string.defaulttextinsignmode);

            String string = textEditArea.getText().toString();

            //if nothing is changed
            if(default_text_insign_mode.contentEquals(string)) {
                return;
            }

            // The placeholder is drawn at alpha 180 (set in setDefaultParamsOfText), so any real
            // edit switches the text back to fully opaque.
            textPaint.setAlpha(255);

            //if char was deleted
            if(string.contentEquals(default_text_insign_mode.substring(0, default_text_insign_mode.length()-1))){
                // A backspace on the placeholder leaves it one character short; that exact string
                // is taken as a delete and the field is emptied.
                textEditArea.setText("");
                return;
            }

            // A typed character next to the placeholder gives a string that contains it; the
            // placeholder is cut out and the typed part kept, so "xxxxxxxxxxA" and "Axxxxxxxxxx"
            // both become "A". setText fires this watcher again with the shorter string.
            if(string.contains(default_text_insign_mode)){
                textEditArea.setText(string.replace(default_text_insign_mode, ""));
            }

            PhotoEditorView.view.invalidate();
        }
    };

    BcgButtonView colorBtn, increaseBtn, decreaseBtn;
    LinearLayout UIlayout;
    private boolean initiated;
    /**
     * Guards the lazy call to initPars in draw so that it runs once per initiated cycle.
     */
    final Object lock_init = new Object();

    /**
     * Handles double-tap zoom, pinch and pan of the displayed bitmap; its zoomRect is also used to
     * map the text position back to bitmap pixels in printTextToBitmap.
     */
    ZoomController _zoomer = new ZoomController();

    GestureDetector gestureDetector;
    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;

    /**
     * Current label text in screen drawing; it holds the placeholder string whenever nothing real
     * has been typed, and is read by nearly every method without a null check, so initPars must
     * run before any touch or button input.
     */
    private String textInput;
    private final String defaultText;
    private CustomEditText textEditArea;
    /**
     * Drives the touch logic: MOVE and SCALE are set on touch down, INPUTING while the edit field
     * has focus, and NOTHING after the finger lifts or the keyboard closes.
     */
    public TextStates stateOftextArea;
    /**
     * Ensures the keyboard hint toast appears at most once per initPars cycle.
     */
    private boolean isShowToast;
    private float offsXtextArea, offsYtextArea;
    private float widthAreaText, heightAreaText;

    /**
     * Axis-aligned copy of the frame corners, used to hit-test a press for moving; drawTextFrame
     * refreshes it every frame.
     */
    private RectF areaOfText;

    /**
     * Frame corners pushed outward by offsetFrameTextDraw, so the drawn rounded frame sits 50 px
     * outside the text box on every side.
     */
    private final Vector2d[] anglesDrawTextFrame = new Vector2d[4];

    private Path textAreaPath = null;
    private Path scaleAreaPath = null;

    /**
     * Square bounding boxes of the four rounded corners; a 70 px box gives a corner arc of radius
     * 35, which matches the radiusOfArc/2 insets used on the straight edges.
     */
    private final RectF[] forArcs = new RectF[4];
    /**
     * Resize handles rebuilt on every drawTextFrame: the corner circle, the bar on the top edge
     * and the bar on the left edge. searchNearCircleOfScale hit-tests them, so touches use the
     * positions from the last drawn frame.
     */
    private final RectF scaleAreaRect = new RectF(), vertScaleRect = new RectF(), horizScaleRect = new RectF();

    private static final int offsetFrameTextDraw = 50;
    /**
     * halfWidthRectScale and halfHeightRectScale give the edge handles a 60 by 20 px bar, laid
     * flat on the top edge and upright on the left edge.
     */
    private static final float radiusOfArc=70, halfWidthRectScale = 30, halfHeightRectScale = 10;

    private final Paint scaleAreaPaint, scaleXYareaPaint;
    private final Paint paintDomainNotCute;
    private final Paint blackPaintForBordRect;
    /**
     * Bands of the view outside the displayed image, painted last in draw.
     */
    private final RectF[] blackRects = new RectF[2];

    /**
     * VERTICAL moves only the top edge, HORIZOZNTAL only the left edge, and
     * HORIZONTAL_AND_VERTICAL drags the corner stored in the touch.
     */
    enum TypeOfScaling {
        HORIZOZNTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
    }

    /**
     * Reused to measure the width of "a", which stands in for each leading or trailing space.
     */
    Rect rectOfOneSign = new Rect();

    Vector2d newPos = new Vector2d();

    private final Vector2d touchForNewSC = new Vector2d();


    /**
     * Set by searchNearCircleOfScale on touch down and read by scaleOfTextArea on each move.
     */
    TypeOfScaling currentScaleType;

    /**
     * Step in pixels of text size for the increase and reduce buttons.
     */
    private final float deltaTextSize = 5;

    float mViewWidth, mViewHeight;

    private final Paint textPaint;

    private Paint framePaint;

    private static final int defTextSize = 80;

    /**
     * Two pointer slots; each records its pointer index, last position and whether it is moving or
     * scaling the frame.
     */
    private final ForTouch[] touches = new ForTouch[2];
    int countTouches = 0;
    /**
     * Screen corners of the text box in the order top-left, top-right, bottom-right, bottom-left;
     * the text baseline starts at angles[3].
     */
    private final Vector2d[] angles = new Vector2d[4];

    Rect bounds = new Rect();


    /**
     * Builds paints and reusable geometry objects only; view-size-dependent setup waits for
     * initPars on the first draw, because the view and bounds checker sizes are read there.
     */
    public PhotoEditor_Text(CustomEditText text, View view, LinearLayout linearLayout){
        initInterface(text, linearLayout);

        initiated = false;

		//init Paints
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(defTextSize);
        textPaint.setAntiAlias(true);

        scaleAreaPaint  = new Paint();
        scaleAreaPaint.setAntiAlias(true);
        scaleAreaPaint.setColor(PhotoEditorView.view.getResources().getColor(R.color.green_dark));
        scaleAreaPaint.setStyle(Paint.Style.STROKE);
        scaleAreaPaint.setStrokeWidth(5);
        scaleXYareaPaint = new Paint(scaleAreaPaint);
        scaleXYareaPaint.setStyle(Paint.Style.FILL);

        paintDomainNotCute = new Paint();
        paintDomainNotCute.setColor(Color.WHITE);
        // Translucent white laid over everything outside the frame path, which dims the photo
        // around the label.
        paintDomainNotCute.setAlpha(50);

        blackPaintForBordRect = new Paint();
        blackPaintForBordRect.setAntiAlias(true);
        blackPaintForBordRect.setColor(Color.TRANSPARENT);
        blackPaintForBordRect.setAlpha(255);

        for (int i = 0; i < blackRects.length; i++) blackRects[i] = new RectF();

        textAreaPath = new Path();
        scaleAreaPath = new Path();

        // Receives every event from touchListener, even in INPUTING state, so double-tap zoom and
        // long press keep working.
        gestureDetector = new GestureDetector(PhotoEditorView.view.getContext(), new GestureListener());


        //Init touch front-ends
        defaultText = PhotoEditorView.view.getContext().getString(R.string.defaulttextinsignmode);
        for(int i = 0; i < touches.length; i++){
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        for(int i = 0; i < angles.length; i++) {
            angles[i] = new Vector2d();
            anglesDrawTextFrame[i] = new Vector2d();
            forArcs[i] = new RectF();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }
        /**
         * A double tap resets the zoom when zoomed; otherwise it zooms in around the tap point
         * inside the displayed image bounds.
         */
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if(_zoomer.isZoomed){
                _zoomer.reset();
            }
            else{
                _zoomer.zoomAt(event.getX(),event.getY(),PhotoEditorView._boundsChecker.width,PhotoEditorView._boundsChecker.height,PhotoEditorView._boundsChecker.displayRect.origin,10);
            }
            return true;
        }

        /**
         * Works only while a press inside the frame has set MOVE; it turns the label into the edit
         * field and keyboard and switches to INPUTING, which makes touchListener stop moving the
         * frame.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if(stateOftextArea == TextStates.MOVE){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditArea.getLayoutParams();
                // Places the edit field's top-left margin at the bottom-left corner of the frame.
                layoutParams.leftMargin = (int) angles[3].x;
                layoutParams.topMargin = (int) angles[3].y;
                textEditArea.setLayoutParams(layoutParams);
                textEditArea.setBackgroundColor(Color.TRANSPARENT);

                if(textEditArea.getVisibility() == View.INVISIBLE){
                    textEditArea.setVisibility(View.VISIBLE);
                }
                textEditArea.setFocusable(true);
                textEditArea.setFocusableInTouchMode(true);
                textEditArea.setHorizontalFadingEdgeEnabled(false);
                // Preselects existing text longer than one character, so typing replaces it.
                if(textInput!=null&&textInput.length()>1){
                    textEditArea.selectAll();
                }
                textEditArea.setSelectAllOnFocus(true);
                textEditArea.setTextColor(PhotoEditorView.view.getContext().getResources().getColor(R.color.green_dark));

                textEditArea.requestFocus();
                textEditArea.setCursorVisible(true);
                InputMethodManager inputMethodManager = (InputMethodManager) PhotoEditorActivity.This.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard even though the focus change came from code
                // rather than a tap on the field.
                inputMethodManager.showSoftInput(textEditArea, InputMethodManager.SHOW_FORCED);

                stateOftextArea = TextStates.INPUTING;
                // Fits the text size and horizontal scale to the current frame before the next
                // draw.
                rescaleTextForScalingRect();
                PhotoEditorView.view.invalidate();
            }
        }
    }


    /**
     * Links the edit field back to this object and hooks the three toolbar buttons to size and
     * color actions; the buttons act on touch up.
     */
    private void initInterface(CustomEditText text, LinearLayout linearLayout){
        textEditArea = text;
        UIlayout = linearLayout;

        textEditArea.set_owner(this);

        colorBtn = UIlayout.findViewById(R.id.colorBtn);
        increaseBtn = UIlayout.findViewById(R.id.increaseBtn);
        decreaseBtn = UIlayout.findViewById(R.id.reduceBtn);

        increaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                increase();
            }
        });
        decreaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                decrease();
            }
        });
        colorBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                showDialogForColorSelect();
            }
        });
    }

    /**
     * Runs on the first draw after construction or after showOwnUI. It needs the view laid out,
     * because the default frame and the letterbox bands come from the view size and the bounds
     * checker.
     */
    private void initPars(){
        isShowToast = false;

        // Registered here rather than in the constructor, so the placeholder set later in
        // setDefaultParamsOfText goes through the same watcher.
        textEditArea.addTextChangedListener(textChangeListener);

        _zoomer.init(PhotoEditorView.view,Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView._boundsChecker, ZoomController.ZoomMode.PHOTO_EDITOR_TEXT);

        setDefaultParamsOfText();

        //InitAreas of Black
        if(PhotoEditorView._boundsChecker.fitWidth>PhotoEditorView._boundsChecker.fitHeight){
            // When fitWidth exceeds fitHeight, the bands lie above and below the image's display
            // rect; otherwise they lie to its left and right. Example: origin.y 300 and height
            // 1000 in a 1920 px tall view give bands 0 to 300 and 1300 to 1920.
            blackRects[0].set(0,0,PhotoEditorView.view.getWidth(), PhotoEditorView._boundsChecker.displayRect.origin.y);
            blackRects[1].set(0, PhotoEditorView._boundsChecker.displayRect.origin.y+PhotoEditorView._boundsChecker.height, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        }
        else{
            blackRects[0].set(0,0, PhotoEditorView._boundsChecker.displayRect.origin.x, PhotoEditorView.view.getHeight());
            blackRects[1].set(PhotoEditorView._boundsChecker.displayRect.origin.x+PhotoEditorView._boundsChecker.width, 0, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        }

        areaOfText = new RectF(angles[0].x, angles[0].y, angles[2].x, angles[2].y);

        // Resets any state left from an earlier session, because this runs again after showOwnUI.
        stateOftextArea = TextStates.NOTHING;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldW, int oldH) {
        synchronized(lock_init){

        }
    }

    /**
     * Back with nothing typed returns false so the caller can handle the key; back with real text
     * resets the label and returns true. Any other key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppData.logError(AppData.logTag,"onKeyDown (PhotoEditor_Text");
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return !cancelChangesAboutTextInput();
        }
        return true;
    }

    /**
     * Paints in order: the photo (zoomed view or fitted), the text and its frame, then the
     * letterbox bands on top.
     */
    @Override
    public void draw(Canvas canvas) {
        synchronized(lock_init){
            if(!initiated){
                initPars();
                initiated = true;
            }
        }

        // srcRect and dstRect come from the bounds checker; the zoomed path lets the zoomer pick
        // the visible part.
        if(_zoomer.isZoomed) _zoomer.drawZoomed(Dimensions.bmpForDisplaying, canvas, PhotoEditorView._boundsChecker.srcRect, PhotoEditorView._boundsChecker.dstRect);
        else canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView._boundsChecker.dstRect, null);

        drawText(canvas);
        drawTextFrame(canvas);

        for(int i = 0; i < blackRects.length; i++)   canvas.drawRect(blackRects[i], blackPaintForBordRect);
    }

    /**
     * Fits the text to the frame: its height sets the text size, then its width sets the
     * horizontal scale for that size. The order matters, because adjustTextScale measures the text
     * at the size just chosen.
     */
    private void rescaleTextForScalingRect(){
        mViewWidth = angles[0].subtract(angles[1]).Norm();
        mViewHeight = angles[0].subtract(angles[3]).Norm();
        adjustTextSize();
        if(textInput.length()>0){
            adjustTextScale();
        }
    }

    /**
     * While typing, the frame is refitted to the text on every draw; in other states the text is
     * drawn as it stands, with its baseline at the bottom-left corner.
     */
    private void drawText(Canvas canvas){
        if(stateOftextArea == TextStates.INPUTING){

            textInput = textEditArea.getText().toString();

            // The empty string and the placeholder keep the frame as it is, so the default box
            // stays visible before any typing.
            if(!textInput.contentEquals("")&&!textInput.contentEquals(defaultText)) {
                rescalingTextAboutInput();
            }
            if(textInput.length()>0) canvas.drawText(textInput, angles[3].x, angles[3].y,  textPaint);
        }
        else {
            if(textInput.length()>0) canvas.drawText(textInput, angles[3].x, angles[3].y, textPaint);
        }

        drawTextFrame(canvas);
    }

    /**
     * Sets scaleX so that the measured ink width fills the frame. Example: ink width 300 and frame
     * width 450 give scaleX 1.5. Scale is reset to 1 first, so the measure is not skewed by the
     * previous stretch.
     */
    void adjustTextScale() {
        textPaint.setTextScaleX(1.0f);
        textPaint.getTextBounds(textInput, 0, textInput.length(), bounds);
        int desiredWidth = bounds.right - bounds.left;
        float ratio = (float)mViewWidth/desiredWidth;
        textPaint.setTextScaleX(1.0f*ratio);
    }

    /**
     * Measures at size 100 and scales the size linearly to the frame height. Example: ink height
     * 70 and frame height 140 give ratio 2 and size 200. Empty text is measured as "a" so that the
     * ratio has a nonzero height.
     */
    private void adjustTextSize() {
        float textSize = 100;
        textPaint.setTextSize(textSize);
        textPaint.setTextScaleX(1.0f);
        if(textInput.length()>0)
            textPaint.getTextBounds(textInput, 0, textInput.length(), bounds);
        else
            textPaint.getTextBounds("a", 0, 1, bounds);
        int desiredHeight = bounds.bottom - bounds.top;
        float ratio = (float)mViewHeight/desiredHeight;
        textSize = textSize * ratio;
        textPaint.setTextSize(textSize);
    }

    /**
     * Rebuilds the frame outline, the resize handles and the dimming mask from the current corners
     * on every draw.
     */
    private void drawTextFrame(Canvas canvas) {

        areaOfText.set(angles[0].x, angles[0].y, angles[2].x, angles[2].y);
        // Offsets run outward: top corners go up, bottom corners go down, left corners go left and
        // right corners go right, each by 50 px.
        anglesDrawTextFrame[0].setV(angles[0].x-offsetFrameTextDraw, angles[0].y-offsetFrameTextDraw);
        anglesDrawTextFrame[1].setV(angles[1].x+offsetFrameTextDraw, angles[1].y-offsetFrameTextDraw);
        anglesDrawTextFrame[2].setV(angles[2].x+offsetFrameTextDraw, angles[2].y+offsetFrameTextDraw);
        anglesDrawTextFrame[3].setV(angles[3].x-offsetFrameTextDraw, angles[3].y+offsetFrameTextDraw);

        // Each arc box sits inside its frame corner, so with radius 70 the corner is cut back by
        // 35 px on both edges.
        forArcs[0].set(anglesDrawTextFrame[1].x-radiusOfArc, anglesDrawTextFrame[1].y, anglesDrawTextFrame[1].x, anglesDrawTextFrame[1].y+radiusOfArc);
        forArcs[1].set(anglesDrawTextFrame[2].x-radiusOfArc, anglesDrawTextFrame[2].y-radiusOfArc, anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y);
        forArcs[2].set(anglesDrawTextFrame[3].x, anglesDrawTextFrame[3].y-radiusOfArc, anglesDrawTextFrame[3].x+radiusOfArc, anglesDrawTextFrame[3].y);
        forArcs[3].set(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y, anglesDrawTextFrame[0].x+radiusOfArc, anglesDrawTextFrame[0].y+radiusOfArc);

        // Traced clockwise from the top edge: each straight run stops 35 px short of the corner
        // and arcTo sweeps 90 degrees into the next edge.
        textAreaPath.reset();
        textAreaPath.moveTo(anglesDrawTextFrame[0].x+radiusOfArc/2, anglesDrawTextFrame[0].y);
        textAreaPath.lineTo(anglesDrawTextFrame[1].x-radiusOfArc/2, anglesDrawTextFrame[1].y);
        textAreaPath.arcTo(forArcs[0], 270, 90);
        textAreaPath.lineTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y-radiusOfArc/2);
        textAreaPath.arcTo(forArcs[1], 0, 90);
        textAreaPath.lineTo(anglesDrawTextFrame[3].x+radiusOfArc/2, anglesDrawTextFrame[3].y);
        textAreaPath.arcTo(forArcs[2], 90, 90);
        textAreaPath.lineTo(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y+radiusOfArc/2);
        textAreaPath.arcTo(forArcs[3], 180, 90);
        textAreaPath.close();

        canvas.drawPath(textAreaPath, framePaint);

        scaleAreaPath.reset();
        // Moves the corner handle 15 px further out along the diagonal, shifting both the copied
        // arc box and the circle centre, so the handle sits off the frame's corner.
        anglesDrawTextFrame[2].add(halfWidthRectScale/2, halfWidthRectScale/2);
        forArcs[1].left +=halfWidthRectScale/2;
        forArcs[1].right +=halfWidthRectScale/2;
        forArcs[1].top +=halfWidthRectScale/2;
        forArcs[1].bottom +=halfWidthRectScale/2;
        scaleAreaPath.moveTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y-radiusOfArc/2);
        scaleAreaPath.arcTo(forArcs[1], 0, 90);
        scaleAreaRect.set(anglesDrawTextFrame[2].x-radiusOfArc/2, anglesDrawTextFrame[2].y-radiusOfArc/2, anglesDrawTextFrame[2].x+radiusOfArc/2, anglesDrawTextFrame[2].y+radiusOfArc/2);
        // A 70 px circle centred on the shifted corner, with a negative sweep of 270 degrees,
        // joins the corner arc into one closed handle shape.
        scaleAreaPath.arcTo(scaleAreaRect, 180, -270);

        scaleAreaPath.close();

        canvas.drawPath(scaleAreaPath, scaleAreaPaint);

        // Top-edge bar centred on the midpoint of the top edge; the left-edge bar is the same size
        // turned upright, centred on the midpoint of the left edge.
        vertScaleRect.set((anglesDrawTextFrame[0].x+anglesDrawTextFrame[1].x)*0.5f-halfWidthRectScale, anglesDrawTextFrame[0].y-halfHeightRectScale,
                (anglesDrawTextFrame[0].x+anglesDrawTextFrame[1].x)*0.5f+halfWidthRectScale, anglesDrawTextFrame[0].y+halfHeightRectScale);
        horizScaleRect.set(anglesDrawTextFrame[0].x - halfHeightRectScale, (anglesDrawTextFrame[0].y+anglesDrawTextFrame[3].y)*0.5f-halfWidthRectScale,
                anglesDrawTextFrame[0].x+halfHeightRectScale, (anglesDrawTextFrame[0].y+anglesDrawTextFrame[3].y)*0.5f+halfWidthRectScale);

        canvas.drawRect(vertScaleRect, scaleXYareaPaint);
        canvas.drawRect(horizScaleRect, scaleXYareaPaint);

        // Clipping to everything outside the frame path, then filling with the translucent paint,
        // dims only the area around the label.
        canvas.clipPath(textAreaPath, Region.Op.DIFFERENCE);
        canvas.drawPaint(paintDomainNotCute);
    }

    /**
     * Returns false while typing, so gestures reach only the detector. Otherwise it tracks up to
     * two pointers: pointers that start on the frame move or resize it, and other pointers pan or
     * pinch-zoom the photo.
     */
    @Override
    public boolean touchListener(MotionEvent event) {
        countTouches = event.getPointerCount();

        // Called before the INPUTING check, so a long press can start input and a double tap can
        // zoom in any state.
        gestureDetector.onTouchEvent(event);

        if(stateOftextArea == TextStates.INPUTING){
            return false;
        }

        int pointerIndex = event.getActionIndex();
        int maskedAction=event.getActionMasked();

        switch (maskedAction) {
            // The first finger always takes slot 0, and the hit test decides whether it moves or
            // resizes the frame.
            case MotionEvent.ACTION_DOWN: {
                touches[0].index = pointerIndex;
                touches[0].isActive = true;
                touches[0].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                touchDownListnerForAreaText(event.getX(pointerIndex), event.getY(pointerIndex), touches[0], event);
                PhotoEditorView.view.invalidate();
            }
            break;
            // Takes the first free slot. When the new pointer has index 0, slot 1's stored index
            // is set to 1, because the earlier pointer's index shifts up by one.
            case MotionEvent.ACTION_POINTER_DOWN: {
                for(int i = 0; i < touches.length; i++){
                    if(!touches[i].isActive){
                        if(pointerIndex==0) touches[1].index = 1;
                        touches[i].index = pointerIndex;
                        touches[i].isActive = true;
                        touches[i].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                        i = touches.length;
                    }
                }
                // A pointer index of 2 or more has no slot and is skipped.
                if (pointerIndex < touches.length)
                    touchDownListnerForAreaText(event.getX(pointerIndex), event.getY(pointerIndex), touches[pointerIndex], event);
            }
            break;
            // Each active slot that started on the frame moves or scales it. Otherwise two fingers
            // pinch-zoom around the midpoint of their last positions, and one finger pans only
            // while zoomed in.
            case MotionEvent.ACTION_MOVE: {
                for(int i = 0; i < touches.length; i++) {
                    if (touches[i].isActive) {
                        if(touches[i].canTouchMove) {
                            if (touches[i].isMoveTextArea||touches[i].isScaleTextArea){
                                if (touches[i].isMoveTextArea) {
                                    moveOfAreaText(event.getX(touches[i].index), event.getY(touches[i].index),touches[i]);
                                } else if (touches[i].isScaleTextArea) {
                                    scaleOfTextArea(event.getX(touches[i].index), event.getY(touches[i].index),touches[i]);
                                }

                                PhotoEditorView.view.invalidate();
                            }
                            else {
                                if(countTouches>1){
                                    newPos.setV(event.getX(touches[i].index),event.getY(touches[i].index));
                                    // The pinch centre is the average of both slots' stored
                                    // positions, not the current event positions.
                                    _zoomer.zoomByPinch(touches[i],touches[0]. oldTouchPos.addReturnVector2d(touches[1]. oldTouchPos).divideScalarRetVec(2),newPos);
                                    PhotoEditorView._boundsChecker.clampOffset(_zoomer.zoomRect,touches[i].deltaTranslation);
                                    PhotoEditorView.view.invalidate();
                                }else{
                                    newPos.setV(event.getX(touches[i].index),event.getY(touches[i].index));
                                    touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));
                                    if(_zoomer.isZoomed) {
                                        // Converts a screen drag into zoomRect units. Example:
                                        // zoomRect width 250 over a 1000 px display makes a 40 px
                                        // drag pan 10 units.
                                        touches[i].deltaTranslation.multiplyScalar(_zoomer.zoomRect.width() / PhotoEditorView._boundsChecker.width, _zoomer.zoomRect.height() / PhotoEditorView._boundsChecker.height);
                                        _zoomer.pan(touches[i].deltaTranslation);
                                        PhotoEditorView._boundsChecker.clampOffset(_zoomer.zoomRect, touches[i].deltaTranslation);
                                        touches[i].oldTouchPos.setV(newPos);
                                        PhotoEditorView.view.invalidate();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            break;
            // Lifting the pointer at index 0 makes the remaining pointer's index 0, so slot 1 is
            // remapped to keep reading the right coordinates.
            case MotionEvent.ACTION_POINTER_UP:
                if(countTouches<3) {
                    for (int i = 0; i < touches.length; i++) {
                        if (touches[i].index == pointerIndex) {
                            touches[i].clearValues();

                            if (pointerIndex == 0) touches[1].index = 0;
                            i = touches.length;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(stateOftextArea!=TextStates.INPUTING) {
                    // After the first drag of the frame, a one-time toast suggests the long press
                    // that opens the keyboard.
                    if ((touches[0].isMoveTextArea || touches[1].isMoveTextArea) && !isShowToast) {
                        ToastUtils.show(PhotoEditorView.view.getContext(), PhotoEditorView.view.getContext().getResources().getString(R.string.messageShowKeyboard), Toast.LENGTH_LONG);
                        isShowToast = true;
                    }
                }

                if(touches[0].isActive){
                    touches[0].clearValues();
                }
                if(touches[1].isActive) {
                    touches[1].clearValues();
                }

                // Ends any MOVE or SCALE state, but keeps INPUTING so that typing continues after
                // the finger lifts.
                if(stateOftextArea != TextStates.INPUTING){
                    stateOftextArea = TextStates.NOTHING;
                }

                PhotoEditorView.view.invalidate();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Handles are checked before the box, so a press on a handle that also lies inside the box
     * resizes rather than moves.
     */
    private void touchDownListnerForAreaText(float x, float y, ForTouch touch, MotionEvent event){
        //if you are scaling
        if (searchNearCircleOfScale(x, y, touch)) {
            stateOftextArea = TextStates.SCALE;
            touch.isScaleTextArea = true;
        }
        else{
            //if you are moving
            if(isHitToAreaRect(areaOfText, x, y)){
                stateOftextArea = TextStates.MOVE;
                touch.isMoveTextArea = true;
            }
        }
    }

    /**
     * Strict inequalities, so a press exactly on an edge of the box is a miss.
     */
    private boolean isHitToAreaRect(RectF areaOfText, float x, float y) {
        if(areaOfText.left < x && x < areaOfText.right && areaOfText.top < y && y < areaOfText.bottom){
            return true;
        }
        else   return false;
    }

    /**
     * Shifts all four corners by the finger's motion since the last event, then stores the new
     * position so the next move is relative.
     */
    private void moveOfAreaText(float x, float y, ForTouch touch) {
        touch.deltaTranslation.setV(x- touch.oldTouchPos.x,y- touch.oldTouchPos.y);
        for(int i = 0; i < 4; i++){
            angles[i].add(touch.deltaTranslation);
        }

        touch.oldTouchPos.setV(x, y);
    }

    /**
     * Applies the finger delta to the edges chosen by currentScaleType, snaps the neighbouring
     * corners back to a rectangle, and refits the text to the new box.
     */
    private void scaleOfTextArea(float x, float y, ForTouch touch) {
        touch.deltaTranslation.setV(x- touch.oldTouchPos.x, y- touch.oldTouchPos.y);

        // The edge handles move only the top or left edge; the corner handle moves the corner
        // whose number is in touch.ID_nearAngle.
        switch (currentScaleType){
            case HORIZOZNTAL: { angles[0].add(touch.deltaTranslation.x, 0); angles[3].add(touch.deltaTranslation.x, 0); } break;
            case VERTICAL: { angles[0].add(0, touch.deltaTranslation.y); angles[1].add(0, touch.deltaTranslation.y); } break;
            case HORIZONTAL_AND_VERTICAL:{    angles[touch.ID_nearAngle].add(touch.deltaTranslation); } break;
        }

        //rectify
        if(touch.ID_nearAngle==0){
            // Keeps the box axis-aligned by copying the moved corner's y to its horizontal
            // neighbour and its x to its vertical neighbour. Example: corner 2 dragged by (20, 10)
            // drags corner 3's y and corner 1's x along with it.
            angles[1].y = angles[0].y;
            angles[3].x = angles[0].x;
        }
        else if(touch.ID_nearAngle==1){
            angles[0].y = angles[1].y;
            angles[2].x = angles[1].x;
        }
        else if(touch.ID_nearAngle==2){
            angles[3].y = angles[2].y;
            angles[1].x = angles[2].x;
        }
        else {
            angles[2].y = angles[3].y;
            angles[0].x = angles[3].x;
        }

        // If an edge is dragged past the opposite edge, rows or columns are swapped so that
        // angles[0] stays top-left. Only one swap happens per move.
        if(angles[0].y>angles[3].y){
            Vector2d tempVec = new Vector2d();
            tempVec.setV(angles[0]);
            angles[0].setV(angles[3]);
            angles[3].setV(tempVec);
            tempVec.setV(angles[1]);
            angles[1].setV(angles[2]);
            angles[2].setV(tempVec);
        }else if(angles[0].x>angles[1].x){
            Vector2d tempVec = new Vector2d();
            tempVec.setV(angles[0]);
            angles[0].setV(angles[1]);
            angles[1].setV(tempVec);
            tempVec.setV(angles[3]);
            angles[3].setV(angles[2]);
            angles[2].setV(tempVec);
        }

        // Width is taken along the top edge and height along the right edge.
        widthAreaText = angles[0].subtract(angles[1]).Norm();
        heightAreaText = angles[1].subtract(angles[2]).Norm();

        touch.oldTouchPos.setV(x, y);

        // Empty text is left unscaled, because adjustTextScale would measure zero width.
        if(textInput.length()>0){
            rescaleTextForScalingRect();
        }
    }

    /**
     * Runs on the apply background thread. It maps the baseline corner from screen to full-bitmap
     * pixels, scales the text size by the mean of the two axis factors, draws the text, then
     * resets to the placeholder.
     */
    public void printTextToBitmap(){
        if(textInput.isEmpty()) return;
        // A Canvas can only draw into a mutable bitmap, so an immutable bitmap is replaced with a
        // mutable ARGB_8888 copy first.
        if(!Dimensions.bmp.isMutable()) Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(Dimensions.bmp);

        float posX,posY, kx, ky;

        // Zoomed: the screen offset goes into the zoomRect's coordinates on the display bitmap,
        // then up to full size. kx combines both steps, so the text size follows the zoom level as
        // well.
        if(_zoomer.isZoomed){
            posX = _zoomer.zoomRect.left+(angles[3].x- PhotoEditorView._boundsChecker.displayRect.origin.x)*(_zoomer.zoomRect.width()/ PhotoEditorView._boundsChecker.width);
            posY= _zoomer.zoomRect.top+(angles[3].y- PhotoEditorView._boundsChecker.displayRect.origin.y)*(_zoomer.zoomRect.height()/ PhotoEditorView._boundsChecker.height);

            posX *= (float)Dimensions.bmp.getWidth()/Dimensions.bmpForDisplaying.getWidth();
            posY *= (float)Dimensions.bmp.getHeight()/Dimensions.bmpForDisplaying.getHeight();

            kx = (_zoomer.zoomRect.width()/PhotoEditorView._boundsChecker.width)*((float)Dimensions.bmp.getWidth()/Dimensions.bmpForDisplaying.getWidth());
            ky = (_zoomer.zoomRect.height()/PhotoEditorView._boundsChecker.height)*((float)Dimensions.bmp.getHeight()/Dimensions.bmpForDisplaying.getHeight());
        }
        else {
            // Unzoomed example: a bitmap 4000 px wide shown 1000 px wide gives kx 4, so baseline x
            // 290 with origin 40 maps to (290 - 40) * 4 = 1000.
            kx = (float)Dimensions.bmp.getWidth()/PhotoEditorView._boundsChecker.width;
            ky = (float)Dimensions.bmp.getHeight()/PhotoEditorView._boundsChecker.height;

            posX = (angles[3].x- PhotoEditorView._boundsChecker.displayRect.origin.x)*kx;
            posY = (angles[3].y- PhotoEditorView._boundsChecker.displayRect.origin.y)*ky;
        }

        // With kx and ky both 4, a screen size of 80 becomes 320 in the output bitmap.
        textPaint.setTextSize(textPaint.getTextSize()*(kx+ky)/2);

        c.drawText(textInput, posX,posY,textPaint);
        // The reset also writes to the edit field from this background thread; any exception it
        // throws is printed, not passed to the task.
        try {
            clearCurrentText();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Fits the frame around the text with angles[3] kept as the baseline anchor. Ink bounds do not
     * count leading or trailing spaces, so each one adds the width of "a". Example: ink 300 wide
     * and 60 high with two leading spaces of "a" width 40 gives a frame 380 wide and 60 high.
     */
    private void rescalingTextAboutInput(){
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(textInput, 0, textInput.length(), bounds);

        boolean wasFoundtStart = true, wasFoundtEnd = true;
        float widthStart=0, widthEnd = 0;

        // Counts leading spaces until the first other character.
        for(int i = 0; i < textInput.length(); i++){
            if(wasFoundtStart){
                if(textInput.charAt(i)==' '){
                    textPaint.getTextBounds("a", 0, 1, rectOfOneSign);

                    widthStart += rectOfOneSign.width();
                }
                else wasFoundtStart = false;
            }
            else break;
        }
        // Trailing spaces are counted only when the text is not all spaces; otherwise the leading
        // pass has already counted every character.
        if(textInput.trim().length()>0){
            for(int i = textInput.length()-1; i >=0; i--){
                if(wasFoundtEnd){
                    if(textInput.charAt(i)==' '){
                        textPaint.getTextBounds("a", 0, 1, rectOfOneSign);

                        widthEnd += rectOfOneSign.width();
                    }
                    else wasFoundtEnd = false;
                }
                else break;
            }
        }

        // The top edge is set from the ink height, and both right corners from the total width, so
        // the bottom-left corner is never moved.
        angles[0].setV(angles[3].x, angles[3].y-bounds.height());
        angles[1].setV(angles[0].x+widthStart+bounds.width()+widthEnd, angles[0].y);
        angles[2].setV(angles[3].x+widthStart+bounds.width()+widthEnd, angles[3].y);
    }

    /**
     * After a size change the frame is refitted around the text at the new size, rather than the
     * text being refitted to the frame.
     */
    private void rescaleRectAfterIncreaseOrReduceText(){
        rescalingTextAboutInput();
    }

    /**
     * Tests the press against the handle positions from the last drawn frame, in the order corner,
     * top bar, left bar, and records which scaling applies.
     */
    private boolean searchNearCircleOfScale(float x, float y, ForTouch touch) {
        boolean wasFounded = false;
        Vector2d touchPos = new Vector2d(x, y);

        // The corner circle accepts presses within its own 70 px width of its centre, since
        // squared distances are compared.
        if(touchPos.sqrDistance(scaleAreaRect.centerX(),scaleAreaRect.centerY())<scaleAreaRect.width()*scaleAreaRect.width()){
            touch.ID_nearAngle=2;
            wasFounded=true;
            currentScaleType=TypeOfScaling.HORIZONTAL_AND_VERTICAL;
        }
        else if(touchPos.sqrDistance(vertScaleRect.centerX(),vertScaleRect.centerY())<vertScaleRect.width()*1.56f*vertScaleRect.width()){
            // The top bar is 60 px wide, so the limit is 60 * 1.56 * 60 = 5616, about 75 px from
            // its centre.
            currentScaleType =TypeOfScaling.VERTICAL;
            wasFounded = true;
        }
        else if(touchPos.sqrDistance(horizScaleRect.centerX(),horizScaleRect.centerY())<horizScaleRect.width()*1.56f*horizScaleRect.width()){
            // The left bar is 20 px wide, so the limit is 20 * 1.56 * 20 = 624, about 25 px from
            // its centre.
            currentScaleType =TypeOfScaling.HORIZOZNTAL;
            wasFounded = true;
        }
        return wasFounded;
    }

    enum TextStates{
        NOTHING, MOVE, SCALE, INPUTING
    }

    /**
     * Leaves input mode and hides the edit field. If nothing real was typed (empty, only spaces,
     * or the placeholder), the frame, paint and placeholder are reset to their defaults.
     */
    public void close_soft_keyboard(){
        stateOftextArea = TextStates.NOTHING;
        if(textInput.length()>0 && textInput.trim().length()>0 && !textInput.contentEquals(defaultText)){

        }
        else{
            setDefaultParamsOfText();
        }
        if (textEditArea.getVisibility() == View.VISIBLE) textEditArea.setVisibility(View.INVISIBLE);
        PhotoEditorView.view.invalidate();
    }

    /**
     * Adds 5 px while the size is below 200, so from the default 80 it stops at 200. The frame is
     * then regrown around the text.
     */
    public void increaseText(){
        if(textInput.length()>0) {
            textPaint.setTextSize(textPaint.getTextSize()<200? textPaint.getTextSize() + deltaTextSize: textPaint.getTextSize());

            rescaleRectAfterIncreaseOrReduceText();

            PhotoEditorView.view.invalidate();
        }
    }

    private void increase() {
        increaseText();
    }

    /**
     * Removes 5 px while the size is above 10, then shrinks the frame to fit the text.
     */
    public void reduceText(){
        if(textInput.length()>0) {
            textPaint.setTextSize(textPaint.getTextSize()>10? textPaint.getTextSize() - deltaTextSize: textPaint.getTextSize());

            rescaleRectAfterIncreaseOrReduceText();

            PhotoEditorView.view.invalidate();
        }
    }

    private void decrease() {
        reduceText();
    }

    /**
     * Resets the frame to a box half the display width and a tenth of its height, centred in the
     * view, and resets paint, frame style and the placeholder text.
     */
    public void setDefaultParamsOfText(){
        widthAreaText = PhotoEditorView._boundsChecker.width*0.5f;
        heightAreaText = PhotoEditorView._boundsChecker.height*0.1f;

        // Example: display 1000 by 800 in a 1080 by 1920 view gives a 500 by 80 box whose
        // bottom-right corner is (790, 1000) and whose top-left corner is (290, 920).
        angles[2].setV(PhotoEditorView.view.getWidth()*0.5f+widthAreaText* 0.5f, PhotoEditorView.view.getHeight()*0.5f+heightAreaText* 0.5f);
        angles[3].setV(angles[2].x-widthAreaText, angles[2].y);
        angles[0].setV(angles[3].x, angles[3].y-heightAreaText);
        angles[1].setV(angles[2].x, angles[2].y-heightAreaText);

        areaOfText = new RectF(angles[0].x, angles[0].y, angles[2].x, angles[2].y);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextScaleX(1.0f);
        textPaint.setTextSize(defTextSize);
        // The placeholder is drawn translucent; the watcher restores full opacity once real text
        // is typed.
        textPaint.setAlpha(180);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(PhotoEditorView.view.getResources().getColor(R.color.green_dark));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5);

        // Putting the placeholder back also refits the frame to the placeholder at the default
        // size, so the box computed above is replaced by the text bounds.
        clearCurrentText();
    }

    /**
     * Returns true when there is nothing to discard (empty or placeholder). Otherwise it resets
     * the label and returns false.
     */
    public boolean cancelChangesAboutTextInput(){
        String state = PhotoEditorView.view.getContext().getString(R.string.defaulttextinsignmode);
        boolean noChanges = textInput.contentEquals("") || textInput.contentEquals( state);
        if(noChanges){
            return true;
        }else{

            setDefaultParamsOfText();
            PhotoEditorView.view.invalidate();
        }
        return false;
    }

    /**
     * Setting the field's text fires the watcher, which returns early because the string equals
     * the placeholder.
     */
    public void clearCurrentText() {
        textInput = PhotoEditorView.view.getContext().getString(R.string.defaulttextinsignmode);
        textEditArea.setText(textInput);
        rescalingTextAboutInput();
    }

    private void showDialogForColorSelect() {
        showColorMapForText();
    }

    /**
     * Opens a color picker preset to the current text color; only OK changes the paint, and cancel
     * keeps the previous color.
     */
    public void showColorMapForText(){
        new AmbilWarnaDialog(PhotoEditorView.view.getContext(), textPaint.getColor(), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                textPaint.setColor(color);
                PhotoEditorView.view.invalidate();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) { }
        }).show();
    }



    /**
     * With only the placeholder present, it finishes at once without touching the bitmap.
     * Otherwise it draws the text and rebuilds the display bitmap on the thread pool, and calls
     * the finish listener once that work is done.
     */
    @Override
    public void apply() {
        if(textInput.contentEquals(defaultText)){
            onFinishListener.onFinish(1);
            return;
        }
        // onPreExecute and onPostExecute run on the UI thread around the background work, so the
        // progress bar is shown before drawing starts and hidden after the finish callback.
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void[] objects) {
                printTextToBitmap();
                Dimensions.createBitmapForDisplaying();
                return null;
            }
            @Override
            protected void onPreExecute() {
                PhotoEditorActivity.isChangedImage = true;
                PhotoEditorActivity.This.showBeautifulBar();
            }

            @Override
            protected void onPostExecute(Void result) {
                onFinishListener.onFinish(1);
                PhotoEditorActivity.This.hideBeautifulBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    public void hideOwnUI() {
        UIlayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Clearing initiated makes the next draw run initPars again, which restores the default frame,
     * the placeholder and the zoom setup.
     */
    @Override
    public void showOwnUI() {
        initiated = false;
        UIlayout.setVisibility(View.VISIBLE);
    }
}
