/*
 * Lets the user paint eraser strokes over the displayed photo, with zoom and pan, and later burn
 * those strokes into the image bitmaps. Touch events build PaintPathData strokes in paintPaths. A
 * 150 ms hold, or a second finger arriving after it, marks the gesture as painting; a quicker
 * second finger turns it into a pinch zoom driven by the ZoomController. Each Apply after painting
 * bakes the current layer into Dimensions.bmpForDisplaying and moves it into layerPaths. The final
 * Apply replays every stored layer onto the full-size Dimensions.bmp and reports through
 * onFinishListener. draw lazily runs initPars after every show or resize.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alreno.photoscannerpdftrial.ForCheckContour.BoundsChecker;
import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditor_Eraser implements PhotoEditorDrawAndTouchInterface {

    /**
     * Receives onFinish(1) when the tool is done, so it must be set through setOnFinishListener
     * before apply can reach a finishing branch.
     */
    private OnFinish onFinishListener;


    /**
     * Its isZoomed and zoomRect are read by draw, by the touch handlers and by
     * printMarkToDisplayBMP to map screen strokes onto bitmap pixels.
     */
    private final ZoomController _zoomer = new ZoomController();

    /**
     * A gesture starts as NOT_DEFINED on every ACTION_DOWN and goes back to it on ACTION_UP; PAINT
     * or ZOOM is chosen from the switch, the pointer count and the 150 ms limitTime.
     */
    enum TouchRegime {NOT_DEFINED, PAINT, ZOOM}

    TouchRegime touchRegime;
    /**
     * Two bars cover the parts of the view outside the fitted image; initPars recomputes them and
     * draw paints them last, over any stroke.
     */
    private final RectF[] blackRects = new RectF[2];
    private final Paint blackPaintForBordRect;

    /**
     * Strokes of the layer not yet baked into the display bitmap; draw renders them live each
     * frame.
     */
    List<PaintPathData> paintPaths = new ArrayList<>();
    /**
     * Layers already baked into bmpForDisplaying, kept in order so printMarkToBMP can replay them
     * onto the full-size bitmap.
     */
    List<List<PaintPathData>> layerPaths = new ArrayList<>();
    /**
     * Stroke that moveMarker extends and that increase/reduce change; each new stroke is
     * constructed from it.
     */
    PaintPathData currentPathData;

    int countTouches = 0;

    /**
     * isHavePrinted becomes true once any layer is baked into the display bitmap;
     * isPrintToDisplayRegime becomes true after a PAINT gesture and sends apply into the
     * bake-layer branch instead of finishing.
     */
    boolean isHavePrinted, isPrintToDisplayRegime;
    /**
     * True while a print task runs; touch input is ignored meanwhile.
     */
    boolean isPrinting;

    private LinearLayout UIlayout,
            layoutZoomSwitch;

    private BcgButtonView
            increaseBtn,
            decreaseBtn;

    private SwitchCompat paintZoomSwitch;
    private TextView switchText;
    private final ForTouch[] touches = new ForTouch[2];
    /**
     * Milliseconds separating a tap or quick second finger (zoom) from a deliberate paint stroke.
     */
    private final short limitTime = 150;
    private final GestureDetector gestureDetector;

    /**
     * Guarded by lock_init; false makes the next draw call initPars again.
     */
    private boolean initiated;

    /**
     * PhotoEditorView.view and PhotoEditorActivity.This must already be set, because initInterface
     * and the GestureDetector read them here.
     */
    public PhotoEditor_Eraser(LinearLayout uilayout){
        initInterface(uilayout);
        initiated = false;
        gestureDetector = new GestureDetector(PhotoEditorView.view.getContext(), new GestureListener());

        blackPaintForBordRect = new Paint();
        blackPaintForBordRect.setAntiAlias(true);
        blackPaintForBordRect.setColor(Color.BLACK);
        blackPaintForBordRect.setAlpha(255);
        for(int i=0;i<blackRects.length;i++)
            blackRects[i] = new RectF();
        for (int i=0;i<touches.length;i++){
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
    }
    /**
     * Undoes the newest stroke and makes the one before it current, or a new PaintPathData(-1,
     * false) when at most one exists; with 3 strokes, index 1 becomes current and index 2 is
     * removed.
     */
    private void deteleFreshPath(){
        synchronized (paintPaths) {
            currentPathData = paintPaths.size() > 1 ? paintPaths.get(paintPaths.size() - 2) : new PaintPathData(-1, false);
            if (paintPaths.size() > 0)
                paintPaths.remove(paintPaths.size() - 1);
        }
    }
    /**
     * Reused scratch vector for pinch moves, so no object is allocated per move event in zoom
     * mode.
     */
    Vector2d newPos = new Vector2d();
    Object lock_init = new Object();
    /**
     * Looks up the size buttons and the paint/zoom switch; a checked switch means paint mode, and
     * its label text follows the checked state.
     */
    private void initInterface(LinearLayout uilayout){
        UIlayout = uilayout;
        increaseBtn = UIlayout.findViewById(R.id.increaseBtn);
        decreaseBtn = UIlayout.findViewById(R.id.reduceBtn);
        layoutZoomSwitch = PhotoEditorActivity.This.findViewById(R.id.pe_switch_layout);
        switchText = PhotoEditorActivity.This.findViewById(R.id.switch_text_view);
        paintZoomSwitch = PhotoEditorActivity.This.findViewById(R.id.pe_switch_paint);
        paintZoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchText.setText(isChecked ? "paint" : "zoom");
            }
        });
        // A tap anywhere on the switch row flips the switch.
        layoutZoomSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paintZoomSwitch.setChecked(!paintZoomSwitch.isChecked());
            }
        });

        increaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                increase();
                PhotoEditorView.view.invalidate();
            }
        });
        decreaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                reduce();
                PhotoEditorView.view.invalidate();
            }
        });
    }

    /**
     * Runs from draw rather than the constructor because it needs the laid-out view size and the
     * bounds checker's fitted image frame; it also forces paint mode back on.
     */
    private void initPars(){paintZoomSwitch.setChecked(true);
        _zoomer.init(PhotoEditorView.view, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView._boundsChecker, ZoomController.ZoomMode.PHOTO_EDITOR_ERASER);
        currentPathData = new PaintPathData(-1, false);
        currentPathData.clear();

        if(PhotoEditorView._boundsChecker.viewAspect>PhotoEditorView._boundsChecker.imageAspect){
            //bars above and below the image
            blackRects[0].set(0, 0, PhotoEditorView.view.getWidth(), PhotoEditorView._boundsChecker.imageFrame.origin.y);
            // The second bar starts at the image's far edge (origin plus displayed size) and runs
            // to the view's edge.
            blackRects[1].set(0, PhotoEditorView._boundsChecker.imageFrame.origin.y+PhotoEditorView._boundsChecker.imageHeight, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        }
        else {
            //bars left and right of the image
            blackRects[0].set(0, 0, PhotoEditorView._boundsChecker.imageFrame.origin.x, PhotoEditorView.view.getHeight());
            blackRects[1].set(PhotoEditorView._boundsChecker.imageFrame.origin.x+PhotoEditorView._boundsChecker.imageWidth, 0, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        }
    }
    /**
     * True when every stroke in the current layer reports clear, and also for an empty list.
     */
    private boolean is_clear_curr_layer(){
        for(PaintPathData paintPath: paintPaths)
            if(!paintPath.isClear())return false;
        return true;
    }
    /**
     * Always extends currentPathData, whichever touch moved, and stores the move delta on that
     * touch.
     */
    private void moveMarker(float x, float y, ForTouch touch, boolean isFinish){
        currentPathData.path.lineTo(x, y);
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);

        touch.oldTouchPos.setV(x, y);
    }
    private void increase(){
        currentPathData.increase();
        PhotoEditorView.view.invalidate();
    }
    private void reduce(){
        currentPathData.reduce();
        PhotoEditorView.view.invalidate();
    }
    /**
     * Replays all baked layers, in order, onto the full-size bitmap, first swapping in a mutable
     * ARGB_8888 copy when needed. Without zoom, a displayed imageWidth of 1000 with a 4000-px bmp
     * and origin.x 40 gives scaleX 4 and transX -160, so screen x 290 lands on (290-40)*4 = 1000.
     */
    private void printMarkToBMP() {
        if (!Dimensions.bmp.isMutable())
            Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(Dimensions.bmp);
        float scaleX=0, scaleY=0, transX=0, transY=0;
        for(List<PaintPathData> list_paints: layerPaths)
            for(PaintPathData paint_path: list_paints){
                // A stroke baked while zoomed keeps its zoomRect. For zoomRect width 500 and left
                // 100, imageWidth 1000 and origin.x 40, the scale is 0.5 and the shift is -20+100
                // = 80. Both are then multiplied by bmp/display width, for example 4000/2000 = 2,
                // giving scale 1 and shift 160.
                if(paint_path.zoomRect!=null) {
                    scaleX =(paint_path.zoomRect.width() / PhotoEditorView._boundsChecker.imageWidth);
                    scaleY =(paint_path.zoomRect.height() / PhotoEditorView._boundsChecker.imageHeight);
                    transX = (-PhotoEditorView._boundsChecker.imageFrame.origin.x*scaleX+paint_path.zoomRect.left) ;
                    transY = (-PhotoEditorView._boundsChecker.imageFrame.origin.y*scaleY+paint_path.zoomRect.top);
                    //----------------for bmp size-------------------
                    scaleX *= ((float) Dimensions.bmp.getWidth() / Dimensions.bmpForDisplaying.getWidth());
                    scaleY *= ((float) Dimensions.bmp.getHeight() / Dimensions.bmpForDisplaying.getHeight());
                    transX *= ((float) Dimensions.bmp.getWidth() / Dimensions.bmpForDisplaying.getWidth());
                    transY *= ((float) Dimensions.bmp.getHeight() / Dimensions.bmpForDisplaying.getHeight());
                }
                else{
                    scaleX = (float) Dimensions.bmp.getWidth() / PhotoEditorView._boundsChecker.imageWidth;
                    scaleY = (float) Dimensions.bmp.getHeight() / PhotoEditorView._boundsChecker.imageHeight;
                    transX = -PhotoEditorView._boundsChecker.imageFrame.origin.x*scaleX;
                    transY = -PhotoEditorView._boundsChecker.imageFrame.origin.y*scaleY;
                }
                paint_path.transformAndDrawPathToRect(canvas, scaleX, scaleY, transX, transY);
            }
    }

    /**
     * Bakes the current layer into the display bitmap with the current zoom mapping. It records
     * that zoom state on each stroke (or null when unzoomed), so printMarkToBMP can later replay
     * the stroke with the same mapping.
     */
    private void printMarkToDisplayBMP() {
        if (!Dimensions.bmpForDisplaying.isMutable())
            Dimensions.bmpForDisplaying = Dimensions.bmpForDisplaying.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(Dimensions.bmpForDisplaying);
            //----------------------------------------ZOOM MODE: paint pathes------------------------------------
        float scaleX, scaleY, transX, transY;
        if(_zoomer.isZoomed){
            scaleX = (_zoomer.zoomRect.width() / PhotoEditorView._boundsChecker.imageWidth);
            scaleY = (_zoomer.zoomRect.height() / PhotoEditorView._boundsChecker.imageHeight);
            transX = (-PhotoEditorView._boundsChecker.imageFrame.origin.x*scaleX+_zoomer.zoomRect.left);
            transY = (-PhotoEditorView._boundsChecker.imageFrame.origin.y*scaleY+_zoomer.zoomRect.top);
            for(PaintPathData path_paint: paintPaths){
                path_paint.transformAndDrawPathToRect(canvas, scaleX, scaleY, transX, transY);
                path_paint.saveZoomedState(_zoomer.zoomRect);
            }
        }else{
            scaleX = (float) Dimensions.bmpForDisplaying.getWidth() / PhotoEditorView._boundsChecker.imageWidth;
            scaleY = (float) Dimensions.bmpForDisplaying.getHeight() / PhotoEditorView._boundsChecker.imageHeight;
            transX = -PhotoEditorView._boundsChecker.imageFrame.origin.x*scaleX;
            transY = -PhotoEditorView._boundsChecker.imageFrame.origin.y*scaleY;
            for(PaintPathData path_paint: paintPaths){
                path_paint.transformAndDrawPathToRect(canvas, scaleX, scaleY, transX, transY);
                path_paint.saveZoomedState(null);
            }
        }
    }

    /**
     * Drops every stroke and layer; used after the full-size print and when Back undoes all baked
     * layers.
     */
    private void remove_all_layers(){
        synchronized (paintPaths) {
            layerPaths.clear();
            paintPaths.clear();
        }
        currentPathData = new PaintPathData(-1, false);
    }
    /**
     * Archives the current list as a baked layer and starts an empty one, seeding the next stroke
     * from the last one. On an empty list, get(-1) throws IndexOutOfBoundsException, which the
     * calling task catches.
     */
    private void remove_curr_layer(){
        layerPaths.add(paintPaths);
        currentPathData = new PaintPathData(paintPaths.get(paintPaths.size()-1));
        paintPaths = new ArrayList<>();
    }
    /**
     * Only reached when is_clear_curr_layer is false, so the list has at least one stroke.
     */
    private void remove_next(){
        synchronized (paintPaths) {
            paintPaths.remove(paintPaths.size()-1);
        }
    }
    @Override
    public void apply() {
        if(!isPrintToDisplayRegime) {
            if(is_clear_curr_layer() && !isHavePrinted)
                onFinishListener.onFinish(1);
            else new printToBMPtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else new printToDisplayBMPtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the image as changed, prints all layers to bmp off the UI thread, then rebuilds the
     * display bitmap; onFinish(1) runs even after an error, which only adds a toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class printToBMPtask extends AsyncTask<Void, Void, Void>{
        boolean isExistError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isExistError = false;
            isPrinting = true;
            PhotoEditorActivity.isChangedImage = true;
            PhotoEditorActivity.This.showBeautifulBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                printMarkToBMP();
                synchronized (paintPaths) {
                    remove_all_layers();
                }
                Dimensions.createBitmapForDisplaying();
            }
            catch (Exception e){ e.printStackTrace(); isExistError=true; }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PhotoEditorActivity.This.hideBeautifulBar();
            if(isExistError) ToastUtils.showToast(PhotoEditorView.view.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            isPrinting = false;
            onFinishListener.onFinish(1);
        }
    }
    /**
     * Bakes the current layer off the UI thread; on failure it rebuilds the display bitmap through
     * Dimensions.createBitmapForDisplaying, and isHavePrinted is set either way.
     */
    @SuppressLint("StaticFieldLeak")
    private class printToDisplayBMPtask extends AsyncTask<Void, Void, Void>{
        boolean isExistError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PhotoEditorActivity.This.showBeautifulBar();
            isExistError = false;
            isPrinting = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                printMarkToDisplayBMP();
                remove_curr_layer();
            }
            catch (Exception e){ e.printStackTrace(); isExistError=true; Dimensions.createBitmapForDisplaying(); }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(!isHavePrinted)isHavePrinted=true;
            isPrinting = false;
            PhotoEditorActivity.This.hideBeautifulBar();
            if(isExistError) ToastUtils.showToast(PhotoEditorView.view.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            PhotoEditorView.view.invalidate();
        }
    }
    @Override
    public void draw(Canvas canvas) {
        // initiated can be cleared by onSizeChanged, so the check and set are done under the same
        // lock.
        synchronized (lock_init) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }

        //----------------------------------------ZOOM MODE: bitmap------------------------------------
        if(_zoomer.isZoomed) {
            _zoomer.drawZoomed(Dimensions.bmpForDisplaying, canvas, PhotoEditorView._boundsChecker.sourceRect, PhotoEditorView._boundsChecker.destRect);
            synchronized (paintPaths) {
                for (PaintPathData path_paint : paintPaths)
                    path_paint.draw(canvas);
            }
        }
        else{
            canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView._boundsChecker.destRect, null);
            synchronized (paintPaths) {
                for (PaintPathData path_paint : paintPaths)
                    path_paint.draw(canvas);
            }
        }
        for(int i=0;i<blackRects.length;i++)canvas.drawRect(blackRects[i], blackPaintForBordRect);

        if(touchRegime==TouchRegime.PAINT){
            if(!isPrintToDisplayRegime) {
                isPrintToDisplayRegime = true;
                PhotoEditorActivity.This.set_new_title(R.string.printMarkerToBitmap);
            }
        }else {
            if (paintPaths.isEmpty() && isPrintToDisplayRegime) {
                isPrintToDisplayRegime = false;
                PhotoEditorActivity.This.set_new_title(R.string.Apply);
            }
        }
    }

    @Override
    public void hideOwnUI() {
        layoutZoomSwitch.setVisibility(View.INVISIBLE);
        paintZoomSwitch.setVisibility(View.INVISIBLE);
        UIlayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(!is_clear_curr_layer())remove_next();
            else {
                if (isHavePrinted) {
                    remove_all_layers();
                    Dimensions.createBitmapForDisplaying();
                    isHavePrinted = false;
                } else return false;
            }
            PhotoEditorView.view.invalidate();
            return true;
        }
        else return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init) {
            initiated = false;
        }

    }

    @Override
    public void setOnFinishListener(OnFinish listener) {
        onFinishListener = listener;
    }

    @Override
    public void showOwnUI() {
        // Reset so initPars runs again on the first draw after the tool is shown.
        initiated = false;
        layoutZoomSwitch.setVisibility(View.VISIBLE);
        paintZoomSwitch.setVisibility(View.VISIBLE);
        UIlayout.setVisibility(View.VISIBLE);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(_zoomer.isZoomed)_zoomer.resetZoom();
            else _zoomer.zoomToPoint(e.getX(), e.getY(), PhotoEditorView._boundsChecker.imageWidth, PhotoEditorView._boundsChecker.imageHeight, PhotoEditorView._boundsChecker.imageFrame.origin, 10);
            return true;
        }
    }

    @Override
    public boolean touchListener(MotionEvent motionEvent) {
        if (isPrinting) {
            touchRegime = TouchRegime.NOT_DEFINED;
            touches[0].clearValues();
            touches[1].clearValues();
            return true;
        }
        countTouches = motionEvent.getPointerCount();
        gestureDetector.onTouchEvent(motionEvent);
        int action = motionEvent.getAction();
        int index = motionEvent.getActionIndex();
        switch (action & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN: {
                touches[0].index = index;
                touches[0].isActive = true;
                touches[0].oldTouchPos.setV(motionEvent.getX(index), motionEvent.getY(index));
                touches[0].startTimeTouch = System.currentTimeMillis();
                // In paint mode a stroke starts at once; ACTION_UP or a quick second finger may
                // remove it again.
                if(paintZoomSwitch.isChecked())
                {
                    paintPaths.add(new PaintPathData(currentPathData));
                    currentPathData = paintPaths.get(paintPaths.size()-1);
                    currentPathData.path.moveTo(motionEvent.getX(index), motionEvent.getY(index));
                }
                touchRegime = TouchRegime.NOT_DEFINED;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A third or later finger is ignored. If the first finger has already been down
                // 150 ms or more, the gesture stays PAINT; a second finger after, say, 100 ms
                // removes the new stroke and switches to ZOOM.
                if(countTouches<3) {
                    if (paintZoomSwitch.isChecked()) {
                        if (System.currentTimeMillis() - touches[0].startTimeTouch >= limitTime)
                            touchRegime = TouchRegime.PAINT;
                        else {
                            deteleFreshPath();
                            touchRegime = TouchRegime.ZOOM;
                        }
                    } else touchRegime = TouchRegime.ZOOM;
                    for (int i = 0; i < touches.length; i++)
                        if (!touches[i].isActive) {
                            // A new pointer taking index 0 shifts the existing one, so slot 1 is
                            // renumbered to 1; setting i to the array length ends the loop after
                            // the first free slot.
                            if(index == 0)touches[1].index=1;
                            touches[i].index = index;
                            touches[i].isActive = true;
                            touches[i].oldTouchPos.setV(motionEvent.getX(index), motionEvent.getY(index));
                            i = touches.length;
                        }
                    return true;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // A single finger held longer than limitTime in paint mode becomes PAINT without
                // needing a second finger.
                if(touchRegime == TouchRegime.NOT_DEFINED && paintZoomSwitch.isChecked() && countTouches==1)
                    if(System.currentTimeMillis() - touches[0].startTimeTouch > limitTime)
                        touchRegime = TouchRegime.PAINT;
                for (int i = 0; i < touches.length; i++) {
                    if (touches[i].isActive && touches[i].canTouchMove) {
                        if (paintZoomSwitch.isChecked()) {
                            if (touchRegime != TouchRegime.ZOOM) {
                                if (i == 0)
                                    moveMarker(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index), touches[i], false);
                            }
                            else {
                                newPos.setV(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                                // The zoom centre is the midpoint of the two last stored finger
                                // positions.
                                _zoomer.zoomByTouch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).divideScalarRetVec(2f), newPos);
                                PhotoEditorView._boundsChecker.checkBounds(_zoomer.zoomRect, touches[i].deltaTranslation);
                            }
                        } else {
                            // With the switch off, two fingers pinch and one finger pans.
                            if (touchRegime == TouchRegime.ZOOM && countTouches == 2) {
                                newPos.setV(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                                _zoomer.zoomByTouch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).divideScalarRetVec(2f), newPos);
                                PhotoEditorView._boundsChecker.checkBounds(_zoomer.zoomRect, touches[i].deltaTranslation);
                            } else {
                                Vector2d newTouchPos = new Vector2d(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                                touches[i].deltaTranslation.setV(newTouchPos.subtract(touches[i].oldTouchPos));
                                touches[i].oldTouchPos.setV(newTouchPos);
                                // The pan delta is scaled by zoomRect size over displayed image
                                // size; with zoomRect width 500 and imageWidth 1000, a 10-px drag
                                // moves the zoom window 5 units.
                                touches[i].deltaTranslation.multiplyScalar(_zoomer.zoomRect.width() / PhotoEditorView._boundsChecker.imageWidth, _zoomer.zoomRect.height() / PhotoEditorView._boundsChecker.imageHeight);
                                _zoomer.translate(touches[i].deltaTranslation);
                                PhotoEditorView._boundsChecker.checkBounds(_zoomer.zoomRect, touches[i].deltaTranslation);
                            }
                        }
                        PhotoEditorView.view.invalidate();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Frees the lifted pointer's slot; if index 0 lifts, the remaining pointer becomes
                // index 0.
                if(countTouches<3) {
                    for (int i = 0; i < touches.length; i++)
                        if (touches[i].index == index) {
                            touches[i].clearValues();
                            if (index == 0) touches[1].index = 0;
                            i = touches.length;
                        }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A paint touch shorter than limitTime counts as a tap (also each tap of a double
                // tap), so its stroke is removed.
                if(paintZoomSwitch.isChecked() && (touchRegime==TouchRegime.PAINT || touchRegime==TouchRegime.NOT_DEFINED))
                    if(System.currentTimeMillis() - touches[0].startTimeTouch < limitTime)
                        deteleFreshPath();
                touchRegime = TouchRegime.NOT_DEFINED;

                if(touches[0].isActive)touches[0].clearValues();
                    if(touches[1].isActive)touches[1].clearValues();

                PhotoEditorView.view.invalidate();return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                touchRegime = TouchRegime.NOT_DEFINED;
                touches[0].clearValues();
                touches[1].clearValues();
                return false;
            }
        }
        return false;
    }

}
