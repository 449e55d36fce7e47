/*
 * Overlays an editable text label on the displayed photo and can burn it into the full-resolution
 * bitmap. The view calls draw and touchListener. draw lazily initialises the geometry, then paints
 * the image (zoomed or whole), the text, its rounded frame with resize handles, a dimmed surround
 * and black border bars. Touches are routed to a small state machine: a touch-down on a handle or
 * inside the text rectangle sets SCALE or MOVE. Moves then drag a corner or the whole rectangle,
 * or else pan and pinch the zoom. A long press during MOVE opens an EditText for typing
 * (INPUTING). apply prints the text onto Dimensions.bmp on a background thread and reports
 * completion on the UI thread. All of this shares the four corner vectors in angles and the single
 * textPaint.
 */
package com.alreno.photoscannerpdftrial.editor;

import app.zoom.PageZoomController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ColorIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import app.scan.ToastHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Text tool of the photo editor. Its fields are read and written by UI-thread drawing and touch
 * handling, and also by the executor thread during apply, through printTextToBitmap and
 * clearCurrentText.
 */
public class PhotoEditor_Text implements PhotoEditorDrawAndTouchInterface{
    private static final String TAG = "|||| "+PhotoEditor_Text.class.getSimpleName()+" :";

    /**
     * The two half sizes make the top-edge handle 60 wide by 20 tall and the left-edge handle 20
     * wide by 60 tall. radiusOfArc is the side of the square each rounded corner's arc is
     * inscribed in, so the drawn corner radius is 35.
     */
    private static final float
            halfWidthRectScale = 30f,
            halfHeightRectScale = 10f,
            radiusOfArc = 70f;
    /**
     * The visible frame sits 50 px outside the text rectangle on every side. The move hit-test
     * still uses the inner rectangle, areaOfText.
     */
    private static final int offsetFrameTextDraw = 50;
    /**
     * Step per button press. increaseText stops once the size reaches 200, and reduceText stops at
     * 10 or below; for example 195 goes to 200, and 200 stays at 200.
     */
    private static final float DELTA_TEXT_SIZE = 5f;

    /**
     * Static, so every instance shares one worker thread, and apply jobs run one after another in
     * the order they are submitted.
     */
    static private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private final PhotoEditorView editorView;
    private OnFinish onFinishListener;

    /**
     * Two pointer slots. Each slot's index follows the pointer index MotionEvent reports; a third
     * pointer gets no slot.
     */
    private final ForTouch[] touches = new ForTouch[2];
    /**
     * Set false in initPars and never set true here, so the move toast on ACTION_UP is shown each
     * time a text move ends.
     */
    private boolean isShowToast;
    /**
     * Geometry depends on view size and boundsChecker, so it is built on the first draw, not in
     * the constructor. showOwnUI clears this flag to force a rebuild.
     */
    private boolean initiated;
    private final Object lock_init = new Object();
    private final GestureDetector gesture;
    private final PageZoomController zoomer = new PageZoomController();
    /**
     * The two border bars cover the view outside the crop area, either above and below it or left
     * and right of it.
     */
    private final RectF[] blackRects = new RectF[2];
    private final String defaultText;

    /**
     * Null until the first draw runs initPars → clearCurrentText. After that it holds either the
     * placeholder or the last text read from the EditText. Methods that call length() on it rely
     * on draw having run first.
     */
    private String textInput;

    //region text params (size, color ...)
    static private final int defTextSize = 80;
    /**
     * This single paint is used on screen and copied for export. Its size and horizontal scale are
     * rewritten by the resize helpers and the +/- buttons.
     */
    private final Paint textPaint;
    /**
     * Target size of the text rectangle, captured by rescaleTextForScalingRect and consumed by
     * adjustTextSize and adjustTextScale.
     */
    private float mViewWidth;
    private float mViewHeight;
    //endregion

    //region input_area(UI) params
    private CustomEditText editText;
    private LinearLayout linearLayout;
    //endregion

    //region frame params (rect to draw text & two vertical/horizontal rects for its scaling
    enum TextStates{NOTHING, MOVE, SCALE, INPUTING};
    /**
     * Stays null until initPars, so the back-key handler and touchListener compare against null
     * before the first draw.
     */
    public TextStates stateOfTextArea;

    /**
     * Chosen by which handle the touch-down hit: the top-edge handle gives VERTICAL, the left-edge
     * one HORIZOZNTAL, the bottom-right circle both.
     */
    enum TypeOfScaling {HORIZOZNTAL, VERTICAL, HORIZONTAL_AND_VERTICAL};
    private TypeOfScaling currentScaleType;

    /**
     * Corners of the text rectangle: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
     * angles[3] is the text baseline origin and stays fixed whenever the rectangle is refitted to
     * the text.
     */
    private final Vector2d[] angles = new Vector2d[4];
    /**
     * The same corners pushed outward by offsetFrameTextDraw, used only to draw the frame.
     */
    private final Vector2d[] anglesDrawTextFrame = new Vector2d[4];
    /**
     * Boxes for the rounded corners: 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left.
     */
    private final RectF[] forArcs = new RectF[4];
    /**
     * These three rectangles are recomputed on every frame in drawTextFrame and reused by
     * searchNearCircleOfScale as hit areas. Touch detection therefore uses the handle positions
     * from the last drawn frame.
     */
    private final RectF scaleAreaRect = new RectF();
    private final RectF vertScaleRect = new RectF();
    private final RectF horizScaleRect = new RectF();
    /**
     * Inner text rectangle, refreshed from angles on every drawTextFrame and used for the move
     * hit-test.
     */
    private RectF areaOfText;
    private float widthAreaText, heightAreaText;
    private final Path textAreaPath;
    private final Path scaleAreaPath;

    /**
     * Recreated on each setDefaultParamsOfText, unlike the other paints, which are built once in
     * the constructor.
     */
    private Paint framePaint;
    private final Paint scaleAreaPaint, scaleXYareaPaint;
    /**
     * Translucent white laid over everything outside the frame path.
     */
    private final Paint paintDomainNotCute;
    private final Paint blackPaintForBordRect;
    //endregion

    private final Vector2d newPos = new Vector2d();
    private final Rect bounds = new Rect();
    private final Rect rectOfOneSign = new Rect();

    /**
     * Receives every event before touchListener's state switch, including events during INPUTING.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector tracking the gesture, so it can later
            // report the long press and the double tap.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.e(TAG, "onLongPress");
            // Only a long press whose touch-down landed inside the text rectangle opens editing.
            // MOVE exists only while the finger is down, because ACTION_UP resets the state to
            // NOTHING.
            if(stateOfTextArea == TextStates.MOVE){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                // The field is placed at the text's bottom-left corner through margins, so its
                // layout params must be RelativeLayout params.
                layoutParams.leftMargin = (int) angles[3].x;
                layoutParams.topMargin = (int) angles[3].y;
                editText.setLayoutParams(layoutParams);
                editText.setBackgroundColor(Color.TRANSPARENT);
                editText.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setHorizontalFadingEdgeEnabled(false);

                // Selecting the existing text means the first keystroke replaces it. The null
                // check covers a long press before the first draw.
                if(textInput!=null){
                    if (textInput.length() > 1)
                        editText.selectAll();
                }
                editText.setSelectAllOnFocus(true);
                editText.setTextColor(editorView.getContext().getResources().getColor(ColorIds.frame_color));
                editText.requestFocus();
                editText.setCursorVisible(true);

                InputMethodManager imm = (InputMethodManager) editorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                // From now on touchListener ignores touches until the back-key handler closes the
                // keyboard. The rectangle is then fitted so the paint fills it.
                stateOfTextArea = TextStates.INPUTING;
                // change UI, change state of text-input
                rescaleTextForScalingRect();
                editorView.invalidate();
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles the zoom: it resets when zoomed, otherwise it zooms toward the
            // tap point within the crop area.
            if(zoomer.isZoomed) zoomer.startResetAnimation();
            else zoomer.startZoomAnimation(e.getX(), e.getY(), PhotoEditorView.boundsChecker.cropWidth, PhotoEditorView.boundsChecker.cropHeight, PhotoEditorView.boundsChecker.localSC.origin, 10);

            return true;
        }
    }

    //region listeners (edittext etc)
    private final TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The default text is looked up on every change so it can be compared with what the
            // field now holds.
            String strDef = editorView.getContext().getResources().getString(StringIds.default_text);
            String editText_pd = editText.getText().toString();
            if (strDef.contentEquals(editText_pd))
                return;
            // Typing a character next to the default text gives it plus that char; deleting one
            // character gives default minus its last char. The second case clears the field, and
            // the first keeps only the typed part, so the placeholder never mixes with user text.
            // Calling setText re-enters this watcher, and the equality check above then returns
            // early.
            textPaint.setAlpha(255);
            if (editText_pd.contentEquals(strDef.substring(0, strDef.length() - 1))) {
                editText.setText("");
            } else {
                if (editText_pd.contains(strDef)) {
                    editText.setText(editText_pd.replace(strDef, ""));
                }
                editorView.invalidate();
            }
        }
    };



    /**
     * Only paints, scratch objects and the UI wiring are set up here. Corner positions depend on
     * view and crop sizes and are filled later by initPars during the first draw.
     */
    public PhotoEditor_Text(EditText editText, PhotoEditorView editorView, LinearLayout linearLayout){
        this.editorView = editorView;

        initInterface(editText, linearLayout);
        initiated = false;

        //region init and fill some data
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(defTextSize);

        scaleAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scaleAreaPaint.setColor(editorView.getResources().getColor(ColorIds.frame_color));
        scaleAreaPaint.setStyle(Paint.Style.STROKE);
        scaleAreaPaint.setStrokeWidth(5);

        // Copies the stroke paint's color and width, then switches to fill for the solid side
        // handles.
        scaleXYareaPaint = new Paint(scaleAreaPaint);
        scaleXYareaPaint.setStyle(Paint.Style.FILL);

        paintDomainNotCute = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDomainNotCute.setColor(Color.WHITE);
        // setAlpha comes after setColor because setColor replaces the whole ARGB value, alpha
        // included.
        paintDomainNotCute.setAlpha(50);

        blackPaintForBordRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        // TRANSPARENT is all-zero ARGB, so raising the alpha to 255 leaves opaque black for the
        // border bars.
        blackPaintForBordRect.setColor(Color.TRANSPARENT);
        blackPaintForBordRect.setAlpha(255);

        for (int i = 0; i < blackRects.length; i++)
            blackRects[i] = new RectF();

        textAreaPath = new Path();
        scaleAreaPath = new Path();

        gesture = new GestureDetector(editorView.getContext(), new PhotoEditor_Text.GestureListener());
        //endregion

        defaultText = editorView.getContext().getString(StringIds.default_text);

        // Both slots start cleared, so ACTION_POINTER_DOWN can find a free one.
        for (int i = 0; i < touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        // All corner vectors and arc boxes are allocated once and then mutated in place on every
        // frame.
        for (int i = 0; i < angles.length; i++) {
            angles[i] = new Vector2d();
            anglesDrawTextFrame[i] = new Vector2d();
            forArcs[i] = new RectF();
        }

    }

    private void initInterface(EditText editText, LinearLayout linearLayout){


        this.editText = (CustomEditText)editText;
        this.linearLayout = linearLayout;

        //region CustomEditText hard-back listener
        this.editText.setKeyPreImeListener(new CustomEditText.OnKeyPreImeListener() {
            @Override
            public boolean close_soft_keyboard() {
                if(stateOfTextArea == PhotoEditor_Text.TextStates.INPUTING) {
                    // Close soft-Keyboard
                    InputMethodManager imm = (InputMethodManager) editorView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    stateOfTextArea = PhotoEditor_Text.TextStates.NOTHING;
                    // textInput is the value drawText last read from the field. Empty, spaces-only
                    // (for example "   " trims to "") or placeholder text resets the label to its
                    // defaults.
                    if (textInput.length() <= 0 || textInput.trim().length() <= 0 || textInput.contentEquals(defaultText))
                        setDefaultParamsOfText();
                    if (editText.getVisibility() == View.VISIBLE)
                        editText.setVisibility(View.GONE);
                    editorView.invalidate();
                    return true;
                }
                return false;
            }
        });
        //endregion

        //region ImageView buttons
        ImageView btn_appearance = this.linearLayout.findViewById(ViewIds.color_button),
                btn_increase_text = this.linearLayout.findViewById(ViewIds.increase_button),
                btn_reduce_text = this.linearLayout.findViewById(ViewIds.decrease_button);

        btn_increase_text.setOnClickListener(v -> increase());
        btn_reduce_text.setOnClickListener(v -> decrease());
        btn_appearance.setOnClickListener(v -> {
            Log.e(TAG, "color button click");

            // The banner is hidden before the color dialog opens, and both dialog callbacks show
            // it again.
            PhotoEditorActivity.reference.get().hideBottomAdBanner();
            showColorMapForText();
        });
        //endregion
    }

    /**
     * Called from draw under lock_init. It needs the view laid out and boundsChecker filled. It
     * re-registers the text watcher, attaches the zoomer to the display bitmap and resets the text
     * and corners to their defaults.
     */
    private void initPars(){
        isShowToast = false;

        // The watcher is re-added here on every re-initialisation (showOwnUI resets initiated), so
        // it is removed first to keep a single registration.
        editText.removeTextChangedListener(textChangeListener);
        editText.addTextChangedListener(textChangeListener);

        zoomer.attach(editorView, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView.boundsChecker);

        setDefaultParamsOfText();

        // When viewAspect exceeds imageAspect, the bars cover the strips above and below the crop
        // area (origin.y to origin.y + cropHeight). Otherwise they cover the strips left and right
        // of it.
        if (PhotoEditorView.boundsChecker.viewAspect > PhotoEditorView.boundsChecker.imageAspect) {
            blackRects[0].set(0, 0,
                    editorView.getWidth(), PhotoEditorView.boundsChecker.localSC.origin.y);
            blackRects[1].set(0, PhotoEditorView.boundsChecker.localSC.origin.y + PhotoEditorView.boundsChecker.cropHeight,
                    editorView.getWidth(), editorView.getHeight());
        } else {
            blackRects[0].set(0, 0,
                    PhotoEditorView.boundsChecker.localSC.origin.x, editorView.getHeight());
            blackRects[1].set(PhotoEditorView.boundsChecker.localSC.origin.x + PhotoEditorView.boundsChecker.cropWidth, 0,
                    editorView.getWidth(), editorView.getHeight());
        }
        //</editor-fold>

        areaOfText = new RectF(angles[0].x, angles[0].y, angles[2].x, angles[2].y);
        stateOfTextArea = TextStates.NOTHING;
    }

    //region view-control

    @Override
    public void showOwnUI(){
        // Forces the next draw to run initPars again, which resets the text, zoom attachment and
        // bars.
        initiated = false;
        this.linearLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideOwnUI(){
        // INVISIBLE hides the toolbar but keeps its space in the layout.
        this.linearLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Centers a rectangle half the crop width wide and a tenth of the crop height tall. For a
     * 1000x800 crop in a 1080x1920 view this gives corner 2 at (790,1000), corner 3 at (290,1000),
     * corner 0 at (290,920) and corner 1 at (790,920). clearCurrentText then shrinks corners 0–2
     * to the placeholder's bounds, keeping corner 3.
     */
    public void setDefaultParamsOfText(){

        //region angles of rect for text-drawn (fill)
        widthAreaText = PhotoEditorView.boundsChecker.cropWidth * 0.5f;
        heightAreaText = PhotoEditorView.boundsChecker.cropHeight * 0.1f;
        angles[2].setV(editorView.getWidth() * 0.5f + widthAreaText * 0.5f,
                editorView.getHeight() * 0.5f + heightAreaText * 0.5f);
        angles[3].setV(angles[2].x - widthAreaText, angles[2].y);
        angles[0].setV(angles[3].x, angles[3].y - heightAreaText);
        angles[1].setV(angles[2].x, angles[2].y - heightAreaText);
        areaOfText = new RectF(angles[0].x, angles[0].y, angles[2].x, angles[2].y);
        //</editor-fold>

        //region text params
        textPaint.setColor(Color.BLACK);
        textPaint.setTextScaleX(1);
        textPaint.setTextSize(defTextSize);
        textPaint.setAlpha(180);
        //</editor-fold>

        //region frame params
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(editorView.getResources().getColor(ColorIds.frame_color));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5);
        //</editor-fold>

        clearCurrentText();
    }
    //endregion

    //region increase/decrease function
    public void increaseText(){
        // Ignored while the text is empty. After the size change, the rectangle is refitted to the
        // text, keeping its bottom-left corner.
        if(textInput.length() > 0) {
            textPaint.setTextSize(((textPaint.getTextSize() < 20f*10f) ? (textPaint.getTextSize() + DELTA_TEXT_SIZE) : (textPaint.getTextSize())));
            rescalingTextAboutInput();
            editorView.invalidate();
        }
    }
    public void reduceText(){
        if(textInput.length() > 0) {
            // Mirror of increaseText. A size of 15 drops to 10, and 10 stays at 10.
            textPaint.setTextSize(((textPaint.getTextSize() > 10f) ? (textPaint.getTextSize() - DELTA_TEXT_SIZE) : (textPaint.getTextSize())));
            rescalingTextAboutInput();
            editorView.invalidate();
        }
    }

    /**
     * Wrappers called by the toolbar buttons' click lambdas.
     */
    private void increase(){
        increaseText();
    }
    private void decrease(){
        reduceText();
    }
    //</editor-fold>

    //region draw-method
    private void drawText(Canvas canvas) {
        // Main draw function
        if (stateOfTextArea == TextStates.INPUTING) {
            textInput = editText.getText().toString();
            if(textInput.length() > 0 && !textInput.contentEquals(defaultText)) {
                rescalingTextAboutInput();
            }
            if (textInput.length() > 0)
                canvas.drawText(textInput, angles[3].x, angles[3].y, textPaint);
        } else if (textInput.length() > 0)
            canvas.drawText(textInput, angles[3].x, angles[3].y, textPaint);

        drawTextFrame(canvas);
    }

    /**
     * Builds the rounded frame around the text, the bottom-right circle handle and the two side
     * handles from the current corners. It then tints everything outside the frame.
     */
    private void drawTextFrame(Canvas canvas){

        // path for draw-text field
        areaOfText.set(angles[0].x, angles[0].y, angles[2].x, angles[2].y);

        //<editor-fold desc="fill params of draw-text frame">
        anglesDrawTextFrame[0].setV(angles[0].x - offsetFrameTextDraw, angles[0].y - offsetFrameTextDraw);
        anglesDrawTextFrame[1].setV(angles[1].x + offsetFrameTextDraw, angles[1].y - offsetFrameTextDraw);
        anglesDrawTextFrame[2].setV(angles[2].x + offsetFrameTextDraw, angles[2].y + offsetFrameTextDraw);
        anglesDrawTextFrame[3].setV(angles[3].x - offsetFrameTextDraw, angles[3].y + offsetFrameTextDraw);

        // main (draw-text) frame arcs
        forArcs[0].set(anglesDrawTextFrame[1].x - radiusOfArc, anglesDrawTextFrame[1].y,
                anglesDrawTextFrame[1].x, anglesDrawTextFrame[1].y + radiusOfArc);
        forArcs[1].set(anglesDrawTextFrame[2].x - radiusOfArc, anglesDrawTextFrame[2].y - radiusOfArc,
                anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y);
        forArcs[2].set(anglesDrawTextFrame[3].x, anglesDrawTextFrame[3].y - radiusOfArc,
                anglesDrawTextFrame[3].x + radiusOfArc, anglesDrawTextFrame[3].y);
        forArcs[3].set(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y,
                anglesDrawTextFrame[0].x + radiusOfArc, anglesDrawTextFrame[0].y + radiusOfArc);
        //</editor-fold>

        // draw main (draw-text) frame with 4 arcs and 4 rects
        textAreaPath.reset();

        // Traced clockwise: each straight edge stops 35 px short of a corner, and arcTo adds the
        // quarter circle that joins it to the next edge.
        textAreaPath.moveTo(anglesDrawTextFrame[0].x + radiusOfArc*0.5f, anglesDrawTextFrame[0].y);
        textAreaPath.lineTo(anglesDrawTextFrame[1].x - radiusOfArc * 0.5f, anglesDrawTextFrame[1].y);
        textAreaPath.arcTo(forArcs[0], 270f, 90f);
        textAreaPath.lineTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y - radiusOfArc * 0.5f);
        textAreaPath.arcTo(forArcs[1], 0f, 90f);
        textAreaPath.lineTo(anglesDrawTextFrame[3].x + radiusOfArc * 0.5f, anglesDrawTextFrame[3].y);
        textAreaPath.arcTo(forArcs[2], 90f, 90f);
        textAreaPath.lineTo(anglesDrawTextFrame[0].x, anglesDrawTextFrame[0].y + radiusOfArc * 0.5f);
        textAreaPath.arcTo(forArcs[3], 180f, 90f);
        textAreaPath.close();

        canvas.drawPath(textAreaPath, framePaint);


        //<editor-fold desc="draw scale-area">

        scaleAreaPath.reset();

        // shift angles and arcs for drawn area of scaling-frame
        anglesDrawTextFrame[2].add(15f, 15f);
        forArcs[1].left += 15f;
        forArcs[1].right += 15f;
        forArcs[1].top += 15f;
        forArcs[1].bottom += 15f;

        // draw area of scaling
        scaleAreaPath.moveTo(anglesDrawTextFrame[2].x, anglesDrawTextFrame[2].y - radiusOfArc * 0.5f);
        scaleAreaPath.arcTo(forArcs[1], 0f, 90f);
        // A 70x70 box centered on the shifted corner. The arc from 180° with a -270° sweep draws
        // three quarters of a circle counter-clockwise. This box is also the hit area for the
        // corner handle.
        scaleAreaRect.set(anglesDrawTextFrame[2].x - radiusOfArc * 0.5f, anglesDrawTextFrame[2].y - radiusOfArc * 0.5f,
                anglesDrawTextFrame[2].x + radiusOfArc * 0.5f, anglesDrawTextFrame[2].y + radiusOfArc * 0.5f);
        scaleAreaPath.arcTo(scaleAreaRect, 180f, -270f);
        scaleAreaPath.close();

        canvas.drawPath(scaleAreaPath, scaleAreaPaint);

        // draw scaling vector rect
        vertScaleRect.set((anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x) * 0.5f - halfWidthRectScale, anglesDrawTextFrame[0].y - halfHeightRectScale,
                (anglesDrawTextFrame[0].x + anglesDrawTextFrame[1].x) * 0.5f + halfWidthRectScale, anglesDrawTextFrame[0].y + halfHeightRectScale);
        horizScaleRect.set(anglesDrawTextFrame[0].x - halfHeightRectScale, (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y) * 0.5f - halfWidthRectScale,
                anglesDrawTextFrame[0].x + halfHeightRectScale, (anglesDrawTextFrame[0].y + anglesDrawTextFrame[3].y) * 0.5f + halfWidthRectScale);
        canvas.drawRect(vertScaleRect, scaleXYareaPaint);
        canvas.drawRect(horizScaleRect, scaleXYareaPaint);

        //</editor-fold>


        // domain under not-scale area bkg-color
        canvas.clipPath(textAreaPath, Region.Op.DIFFERENCE);
        canvas.drawPaint(paintDomainNotCute);
    }

    //</editor-fold>


    //<editor-fold desc="text coordinate/size rescaling">
    private void rescaleTextForScalingRect() {
        mViewWidth = angles[0].subtract(angles[1]).length();
        mViewHeight = angles[0].subtract(angles[3]).length();
        adjustTextSize();
        if (textInput.length() > 0)
            adjustTextScale();
    }

    /**
     * The inverse of rescaleTextForScalingRect. It keeps corner 3 and resizes the rectangle to the
     * text's measured bounds, adding the width of one "a" for each leading and trailing space. For
     * "  hi " with "a" 40 wide and bounds 60 wide, the width is 80 + 60 + 40 = 180.
     */
    private void rescalingTextAboutInput(){

        // assumption about left alignment
        textPaint.setTextAlign(Paint.Align.LEFT);

        // right & left gaps
        textPaint.getTextBounds(textInput, 0, textInput.length(), bounds);

        // left space gap
        float left_space_gap=0;
        boolean is_state_left = true;
        for(int i=0; i<textInput.length() && is_state_left; i++) {
            if (textInput.charAt(i) == ' ') {
                textPaint.getTextBounds("a", 0, 1, rectOfOneSign);
                left_space_gap += rectOfOneSign.width();
            }
            else {
                is_state_left = false;
            }
        }

        // right space gap
        float right_space_gap=0;
        is_state_left = true;
        // Skipped for all-space text, whose spaces were already counted as the left gap. With "a"
        // 40 wide, "   " gives left 120 and right 0.
        if(textInput.trim().length() > 0) {
            for (int i = textInput.length() - 1; i >= 0 && is_state_left; i--) {
                if (textInput.charAt(i) == ' ') {
                    textPaint.getTextBounds("a", 0, 1, rectOfOneSign);
                    right_space_gap += rectOfOneSign.width();
                }
                else {
                    is_state_left = false;
                }
            }
        }

        // The top edge is placed one bounds-height above the baseline, and the right edge one full
        // width to the right of corner 3.
        angles[0].setV(angles[3].x, angles[3].y - bounds.height());
        angles[1].setV(angles[0].x + left_space_gap + bounds.width()+right_space_gap, angles[0].y);
        angles[2].setV(angles[3].x + left_space_gap + bounds.width()+right_space_gap, angles[3].y);
    }

    /**
     * Measures at size 100 and scales linearly. A rectangle 120 tall whose text measures 70 tall
     * at size 100 gets size 120/70×100 ≈ 171.4. Empty text is measured as "a".
     */
    private void adjustTextSize() {
        textPaint.setTextSize(100);
        textPaint.setTextScaleX(1);

        if(textInput.length() > 0)
            textPaint.getTextBounds(textInput, 0, textInput.length(), bounds);
        else
            textPaint.getTextBounds("a", 0, 1, bounds);

        int boundsHeight = (bounds.bottom - bounds.top);
        float originalTextSize = 100;
        float desiredTextSize = (mViewHeight / boundsHeight) * originalTextSize;

        textPaint.setTextSize(desiredTextSize);
    }

    /**
     * Must run after adjustTextSize, since it measures at the size set there. A 500-wide rectangle
     * with text 400 wide at scale 1 gets scaleX 1.25.
     */
    void adjustTextScale(){
        textPaint.setTextScaleX(1);

        textPaint.getTextBounds(textInput, 0, textInput.length(), bounds);

        int boundsWidth = (bounds.right - bounds.left);

        float desiredTextScaleX = mViewWidth/boundsWidth;

        textPaint.setTextScaleX(desiredTextScaleX);
    }
    //</editor-fold>


    // main drawing function
    @Override
    public void draw(Canvas canvas) {
        // The lock makes the check and the one-time initPars run happen together.
        synchronized (lock_init) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }

        // display new bitmap (do scaling about portrait/landscape mode)
        if(zoomer.isZoomed)
            zoomer.drawOverview(Dimensions.bmpForDisplaying, canvas, PhotoEditorView.boundsChecker.originalRect, PhotoEditorView.boundsChecker.visibleRect);
        else
            canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView.boundsChecker.visibleRect, null);

        drawText(canvas);
        drawTextFrame(canvas);


        //region domain of bit-volume in landscape/portrait mode
        for(int i=0; i<blackRects.length; i++)
            canvas.drawRect(blackRects[i], blackPaintForBordRect);
        //</editor-fold>
    }

    @Override
    public boolean touchListener(MotionEvent event){

        Log.e(TAG, "touchListener :: motion event = " + event.toString());
        Log.e(TAG, "touchListener :: stateOfTextArea = " + stateOfTextArea);

        int num_of_touched = event.getPointerCount();

        gesture.onTouchEvent(event);

        if(stateOfTextArea != TextStates.INPUTING) {
            boolean result = true;
            final int pointerIndex = event.getActionIndex();
            int maskedAction = event.getActionMasked();

            /**
             * Handled masked actions:
             * 1. ACTION_DOWN - first pointer touches the screen
             * 2. ACTION_POINTER_DOWN - another pointer touches while one is on screen
             * 3. ACTION_MOVE - pointers move
             * 4. ACTION_POINTER_UP - a pointer leaves while others stay
             * 5. ACTION_UP - last pointer leaves the screen
             * Any other action is not consumed.
             * */

            switch (maskedAction) {
                // The first finger always takes slot 0.
                case MotionEvent.ACTION_DOWN:                                                   // fill parameters if we touch first
                    touches[0].index = pointerIndex;
                    touches[0].isActive = true;
                    touches[0].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));

                    // about scaling and draging of Area of draw-text
                    touchDownListenerForAreaText(event.getX(pointerIndex), event.getY(pointerIndex), touches[0]);

                    editorView.invalidate();
                    break;
                // A second finger takes the first free slot. If it lands at pointer index 0, the
                // finger already down moves to index 1, so slot 1's stored index is updated.
                case MotionEvent.ACTION_POINTER_DOWN:
                    for (int i = 0; i < touches.length; i++) {
                        if (!touches[i].isActive) {
                            if (pointerIndex == 0)
                                touches[1].index = 1;
                            touches[i].index = pointerIndex;
                            touches[i].isActive = true;
                            touches[i].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                            break;
                        }
                    }

                    // The slot chosen by pointer index, not the slot filled above, is passed on;
                    // an index of 2 or more has no slot and is skipped.
                    if (pointerIndex < touches.length)
                        touchDownListenerForAreaText(event.getX(pointerIndex), event.getY(pointerIndex), touches[pointerIndex]);
                    break;
                // For each active slot, a drag on the text (move or scale) takes priority.
                // Otherwise two fingers pinch-zoom around the midpoint of the slots' last
                // positions, and one finger pans only while zoomed.
                case MotionEvent.ACTION_MOVE:
                    for (ForTouch touch : touches) {
                        if ((touch.isActive) && (touch.canTouchMove)) {
                            if(touch.isMoveTextArea || touch.isScaleTextArea){
                                if (touch.isMoveTextArea)
                                    moveOfAreaText(event.getX(touch.index), event.getY(touch.index), touch);
                                else
                                    scaleOfTextArea(event.getX(touch.index), event.getY(touch.index), touch);
                                editorView.invalidate();
                            }
                            else {
                                newPos.setV(event.getX(touch.index), event.getY(touch.index));
                                if (num_of_touched > 1) {
                                    zoomer.handlePinch(touch, touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).multiplyScalarRet(0.5f), newPos);
                                    editorView.invalidate();
                                    PhotoEditorView.boundsChecker.clampRect(zoomer.visibleRect, touch.deltaTranslation);
                                }else{
                                    touch.deltaTranslation.setV(newPos.subtract(touch.oldTouchPos));
                                    if (!zoomer.isZoomed) continue;
                                    //   1. коэфициенты растяжения/сжатия
                                    float scale_coeffX = zoomer.visibleRect.width(),
                                            scale_coeffY = zoomer.visibleRect.height();
                                    //   2. сокращение смещения экрана для того, чтоб его пропорция была равна пропорции зума экрана.
                                    touch.deltaTranslation.multiplyScalar(scale_coeffX / PhotoEditorView.boundsChecker.cropWidth, scale_coeffY / PhotoEditorView.boundsChecker.cropHeight);
                                    zoomer.shiftRect(touch.deltaTranslation);
                                    editorView.invalidate();
                                    //   3. ограничение смещённого прямоугольника в пределах полигона полученного обрезкой.
                                    PhotoEditorView.boundsChecker.clampRect(zoomer.visibleRect, touch.deltaTranslation);

                                    touch.oldTouchPos.setV(newPos);
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // With fewer than three pointers, the slot whose index matches the lifted
                    // pointer is cleared. If index 0 was lifted, the remaining pointer becomes
                    // index 0, so slot 1's stored index follows.
                    if(num_of_touched < 3)
                    for (int i = 0; i < touches.length; i++) {
                        if (touches[i].index == pointerIndex) {
                            touches[i].clearValues();
                            if (pointerIndex == 0)
                                touches[1].index = 0;
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A hint toast is shown whenever a text-move gesture ends.
                    if((stateOfTextArea != TextStates.INPUTING) && (touches[0].isMoveTextArea || touches[1].isMoveTextArea) && !isShowToast){
                        ToastHelper.showTextDurationSafely(editorView.getContext(), editorView.getContext().getResources().getString(StringIds.move_text_toast), Toast.LENGTH_SHORT);
                    }

                    if (touches[0].isActive)
                        touches[0].clearValues();
                    if (touches[1].isActive)
                        touches[1].clearValues();
                    // Ending the gesture returns MOVE or SCALE to NOTHING, so a later long press
                    // cannot start editing.
                    if(stateOfTextArea != TextStates.INPUTING) {
                        stateOfTextArea = TextStates.NOTHING;
                    }
                    editorView.invalidate();
                    break;
                // Clears both slots and reports the event as not consumed.
                case MotionEvent.ACTION_CANCEL:
                    touches[0].clearValues();
                    touches[1].clearValues();
                    result = false;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
        return false;

    }

    //region touch listener functions
    private void touchDownListenerForAreaText(float x, float y, ForTouch touch){
        Log.e(TAG, "touchDownListenerForAreaText");

        if(searchNearCircleOfScale(x, y, touch)){
            stateOfTextArea = TextStates.SCALE;
            touch.isScaleTextArea = true;
        }
        else if(isHitToAreaRect(areaOfText, x, y)) {
            stateOfTextArea = TextStates.MOVE;
            touch.isMoveTextArea = true;
        }
    }


    /**
     * The corner circle is hit within its box width, 70 px, of its center, although it is drawn
     * with radius 35. Each side handle is hit within √(60·1.56·60) ≈ 74.9 px of its center. They
     * are checked in that order.
     */
    private boolean searchNearCircleOfScale(float x, float y, ForTouch touch){
        Log.e(TAG, "searchNearCircleOfScale :: touchX; touchY = "+x+"; "+y);
        Vector2d touchPos = new Vector2d(x, y);
        if(touchPos.sqrDistance(scaleAreaRect.centerX(), scaleAreaRect.centerY()) < scaleAreaRect.width() * scaleAreaRect.width()){
            // Only corner 0 or corner 2 is chosen here. Values 1 and 3 arise only from the flips
            // in scaleOfTextArea.
            touch.ID_nearAngle = 2;
            currentScaleType = TypeOfScaling.HORIZONTAL_AND_VERTICAL;
            Log.e(TAG, "searchNearCircleOfScale :: scaleAreaRect");
            return true;
        }
        if(touchPos.sqrDistance(vertScaleRect.centerX(), vertScaleRect.centerY()) < vertScaleRect.width() * 1.56f * vertScaleRect.width()){
            // Side handles drag corner 0.
            touch.ID_nearAngle = 0;
            currentScaleType = TypeOfScaling.VERTICAL;
            Log.e(TAG, "searchNearCircleOfScale :: vertScaleRect");
            return true;
        }
        if(touchPos.sqrDistance(horizScaleRect.centerX(), horizScaleRect.centerY()) < horizScaleRect.height() * 1.56f * horizScaleRect.height()){
            touch.ID_nearAngle = 0;
            currentScaleType = TypeOfScaling.HORIZOZNTAL;
            Log.e(TAG, "searchNearCircleOfScale :: horizScaleRect");
            return true;
        }
        return false;
    }




    /**
     * Strict comparisons, so a touch exactly on an edge is a miss.
     */
    private boolean isHitToAreaRect(RectF rect, float x, float y){
        return ((rect.left < x) && (x < rect.right) && (rect.top < y) && (y < rect.bottom));
    }


    /**
     * Translates all four corners by the finger's movement since the last event, then stores the
     * new position as the reference.
     */
    private void moveOfAreaText(float x, float y, ForTouch touch){
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        for (int i = 0; i < 4; i++)
            angles[i].add(touch.deltaTranslation);

        touch.oldTouchPos.setV(x, y);
    }

    /**
     * Moves the grabbed corner along the chosen axes, then realigns its two neighbours so the
     * shape stays an axis-aligned rectangle. Dragging corner 0 up by 20 lowers angles[0].y by 20,
     * after which angles[1].y and angles[3].x are copied from it.
     */
    private void scaleOfTextArea(float x, float y, ForTouch touch){
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);

        switch(currentScaleType){
            case HORIZOZNTAL:
                angles[touch.ID_nearAngle].add(touch.deltaTranslation.x, 0);
                break;
            case VERTICAL:
                angles[touch.ID_nearAngle].add(0, touch.deltaTranslation.y);
                break;
            case HORIZONTAL_AND_VERTICAL:
                angles[touch.ID_nearAngle].add(touch.deltaTranslation);
                break;
        }

        if(touch.ID_nearAngle == 0){
            angles[1].y = angles[0].y;
            angles[3].x = angles[0].x;
        } else {
            if(touch.ID_nearAngle == 1){
                angles[0].y = angles[1].y;
                angles[2].x = angles[1].x;
            }
            else {
                if(touch.ID_nearAngle == 2){
                    angles[3].y = angles[2].y;
                    angles[1].x = angles[2].x;
                }
                else {
                    angles[2].y = angles[3].y;
                    angles[0].x = angles[3].x;
                }
            }
        }

        // If the top has been dragged below the bottom, the top and bottom corner pairs are
        // swapped and the grabbed id is remapped with 3 − id (0↔3, 1↔2). Otherwise, if the left
        // has passed the right, left and right are swapped with id XOR 1 (0↔1, 2↔3). At most one
        // flip happens per event.
        if(angles[0].y > angles[3].y){
            Vector2d anglesTemp = new Vector2d();

            anglesTemp.setV(angles[0]);
            angles[0].setV(angles[3]);
            angles[3].setV(anglesTemp);

            anglesTemp.setV(angles[1]);
            angles[1].setV(angles[2]);
            angles[2].setV(anglesTemp);
            touch.ID_nearAngle = 3 - touch.ID_nearAngle;
        }else if(angles[0].x > angles[1].x){
            Vector2d anglesTemp = new Vector2d();

            anglesTemp.setV(angles[0]);
            angles[0].setV(angles[1]);
            angles[1].setV(anglesTemp);

            anglesTemp.setV(angles[3]);
            angles[3].setV(angles[2]);
            angles[2].setV(anglesTemp);
            touch.ID_nearAngle = touch.ID_nearAngle ^ 1;
        }

        widthAreaText = (angles[0].subtract(angles[1])).length();

        heightAreaText = (angles[1].subtract(angles[2])).length();

        touch.oldTouchPos.setV(x, y);

        // Non-empty text is refitted to the new rectangle on every scaling step.
        if(textInput.length() > 0)
            rescaleTextForScalingRect();
    }
    //</editor-fold>


    public void printTextToBitmap(){
        if(textInput.isEmpty())
            return;


        // A Canvas needs a mutable bitmap, so an immutable one is replaced in Dimensions.bmp by a
        // mutable ARGB_8888 copy.
        if(!Dimensions.bmp.isMutable()){
            Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas imgCanvas = new Canvas(Dimensions.bmp);
        Vector2d origin = PhotoEditorView.boundsChecker.localSC.origin;
        int cropWidth = PhotoEditorView.boundsChecker.cropWidth, cropHeight = PhotoEditorView.boundsChecker.cropHeight;
        float scaleX, scaleY;

        float x, y;

        if(zoomer.isZoomed) {
            x = zoomer.visibleRect.left + (angles[3].x-origin.x) * (zoomer.visibleRect.width() / cropWidth);
            y = zoomer.visibleRect.top + (angles[3].y-origin.y) * (zoomer.visibleRect.height() / cropHeight);
            x = x * ((float)Dimensions.bmp.getWidth() / (float)Dimensions.bmpForDisplaying.getWidth());
            y = y * ((float)Dimensions.bmp.getHeight() / (float)Dimensions.bmpForDisplaying.getHeight());
            float ratioX = zoomer.visibleRect.width()/cropWidth;
            float ratioY = zoomer.visibleRect.height()/cropHeight;
            scaleX = (ratioX ) * ((float)Dimensions.bmp.getWidth() / (float)Dimensions.bmpForDisplaying.getWidth());
            scaleY = (ratioY ) * ((float)Dimensions.bmp.getHeight() / (float)Dimensions.bmpForDisplaying.getHeight());
        }
        else {
            // rescaling text about original image (bmp)
            scaleX = (float) Dimensions.bmp.getWidth() / cropWidth;
            scaleY = (float) Dimensions.bmp.getHeight() / cropHeight;

            // compute the new text pos at bmp coords system

            x = (-origin.x + angles[3].x) * scaleX;
            y = (-origin.y + angles[3].y) * scaleY;
        }

        // draw to img (bmp)
        Paint bmpTextPaint = new Paint(textPaint);
        bmpTextPaint.setTextSize(((scaleX + scaleY) * 0.5f) * textPaint.getTextSize());
        imgCanvas.drawText(textInput, x, y, bmpTextPaint);

        // When called from apply this runs on the executor thread. Any exception from resetting
        // the text is caught and printed, so the export and the rest of the apply job still go on.
        try {
            clearCurrentText();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //region current class methods
    @Override
    public void setOnFinishListener(OnFinish onFinishListener){
        this.onFinishListener = onFinishListener;
    }

    @Override
    public void onSizeChanged() {
    }

    /**
     * Returns true when there is nothing to discard (empty or placeholder). Otherwise it resets
     * the label to its defaults, redraws and returns false.
     */
    public boolean cancelChangesAboutTextInput(){
        if(textInput.contentEquals("") || textInput.contentEquals(editorView.getContext().getString(StringIds.default_text))) return true;
        else {
            setDefaultParamsOfText();
            editorView.invalidate();
            return false;
        }
    }

    /**
     * The EditText update is posted through a Handler instead of applied directly. When it runs,
     * the watcher sees the placeholder and returns early. The rectangle is refitted to the
     * placeholder right away.
     */
    public void clearCurrentText(){
        textInput = editorView.getContext().getString(StringIds.default_text);
        new Handler().post(()-> this.editText.setText(textInput));
        rescalingTextAboutInput();
    }

    /**
     * The dialog opens on the current text color. Both OK and cancel dismiss it and restore the
     * banner.
     */
    public void showColorMapForText(){
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(editorView.getContext(), textPaint.getColor(), true, new AmbilWarnaDialog.OnAmbilWarnaListener(){
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // color is the color selected by the user.
                textPaint.setColor(color);
                editorView.invalidate();

                dialog.getDialog().dismiss();

                PhotoEditorActivity.reference.get().showBottomAdBanner();
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                dialog.getDialog().dismiss();

                PhotoEditorActivity.reference.get().showBottomAdBanner();
            }
        });

        dialog.show();
    }

    //endregion



    @Override
    public void apply(){

        if(editText.getVisibility() == View.VISIBLE)
            editText.setVisibility(View.GONE);


        if(textInput.contentEquals(defaultText)){
            onFinishListener.onFinish(1);
        }else {
            PhotoEditorActivity.isChangedImage = true;

            PhotoEditorActivity.reference.get().showBeautifulBar();

            Log.e(TAG, "apply :: textInput = " + textInput);

            // On the worker thread, the text is printed and the display bitmap rebuilt from the
            // new bmp. onFinish and hiding the bar are then posted back to the UI thread, after
            // the bitmaps are ready.
            executorService.execute(()->{
                printTextToBitmap();
                Dimensions.createBitmapForDisplaying();

                PhotoEditorActivity.reference.get().runOnUiThread(()->{
                    onFinishListener.onFinish(1);

                    PhotoEditorActivity.reference.get().hideBeautifulBar();
                });
            });
        }
    }

    @Override
    public void onApply(String filePath) {

    }

    @Override
    public void onDestroy(){}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.e(TAG, "onKeyDown (PhotoEditor_Text");
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(cancelChangesAboutTextInput()){
                return false;
            }
            else {
                return true;
            }
        }
        else
            return true;
    }

}
