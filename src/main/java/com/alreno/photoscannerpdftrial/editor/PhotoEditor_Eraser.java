/*
 * Runs the eraser mode of the photo editor: finger strokes drawn over the image are stored as
 * white paint paths, and the same touches can instead pan or pinch-zoom the view depending on the
 * paint/zoom switch and on timing. Strokes still being drawn sit in paintPaths. The first apply
 * burns them into the display bitmap and moves them as one layer into layerPaths. A later apply,
 * with no pending strokes, replays every layer onto the full-size bitmap and reports finish. draw
 * lazily runs initPars whenever initiated is false, which showOwnUI and onSizeChanged cause. The
 * stroke list and its replacement are guarded by locking on paintPaths, and initialisation by
 * LOCK_INIT.
 */
package com.alreno.photoscannerpdftrial.editor;

import app.zoom.PageZoomController;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;

import app.scan.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps strokes in two tiers: paintPaths for the layer in progress and layerPaths for layers
 * already printed into the display bitmap but not yet into the full-size one. isHavePrinted
 * records whether that second tier has anything, which decides whether apply must run the
 * full-size pass.
 */
public class PhotoEditor_Eraser implements PhotoEditorDrawAndTouchInterface{    //class for custom painting

    // --------------------------- private classes ---------------------------

    private class printToBMPtask extends AsyncTask<Void, Void, Void> {
        /**
         * Reset in onPreExecute and read in onPostExecute on the UI thread, so a failure in the
         * background step can be reported with a toast.
         */
        boolean isExistError;
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // The layers are replayed onto Dimensions.bmp before they are cleared; swapping
                // these two steps would print nothing.
                printMarkToBMP();
                synchronized (paintPaths) {
                    remove_all_layers();
                }
                Dimensions.createBitmapForDisplaying();
                // With every layer gone there is nothing left for a later full-size pass, so apply
                // and the back key treat the mode as untouched again.
                isHavePrinted = false;
            } catch (Exception e) {
                e.printStackTrace();
                isExistError = true;
            }
            return null;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            isExistError=false;
            // Set before the work starts, so the image counts as changed even when printing then
            // fails.
            PhotoEditorActivity.isChangedImage = true;
            PhotoEditorActivity.reference.get().showBeautifulBar();
        }

        @Override
        protected void onPostExecute(Void result) {
            PhotoEditorActivity.reference.get().hideBeautifulBar();
            if(isExistError) {
                ToastHelper.showTextDurationSafely(photoEditorView.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            }
            // Finish is reported with code 1 whether or not an error occurred.
            onFinishListener.onFinish(1);
        }
    }

    /**
     * Burns the current layer into the display bitmap only. The strokes are kept in layerPaths so
     * printToBMPtask can later replay them at full resolution.
     */
    private class printToDisplayBMPtask extends AsyncTask<Void, Void, Void> {
        boolean isExistError;
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                synchronized (paintPaths) {
                    printMarkToDisplayBMP();
                    // Printing must come before remove_curr_layer, which swaps in a new empty
                    // paintPaths; reversed, no strokes would reach the bitmap.
                    remove_curr_layer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isExistError = true;
                // On failure the display bitmap is regenerated so that a partly painted copy is
                // not left on screen. Earlier layers are dropped with it, since the regenerated
                // copy no longer shows them.
                Dimensions.createBitmapForDisplaying();
                layerPaths.clear();
            }
            return null;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            PhotoEditorActivity.reference.get().showBeautifulBar();
            isExistError=false;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Follows layerPaths. It is true after a successful flush, and false if the failure
            // branch cleared the layers and none were left.
            isHavePrinted = !layerPaths.isEmpty();
            PhotoEditorActivity.reference.get().hideBeautifulBar();
            if(isExistError) {
                ToastHelper.showTextDurationSafely(photoEditorView.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            }
            photoEditorView.invalidate();
        }
    }



    //------------------------------------ definition of GLOBAL VARIABLES ---------------------------------------

    private final PageZoomController _zoomer = new PageZoomController();

    /**
     * Static, so shared by every instance. It keeps the initiated flag consistent between
     * onSizeChanged and draw.
     */
    private final static Object LOCK_INIT = new Object();

    private LinearLayout UIlayout, layoutZoomSwitch;
    private SwitchCompat paintZoomSwitch;
    private PhotoEditorView photoEditorView;

    /**
     * Two bars covering the parts of the view outside the fitted image, computed in initPars and
     * painted last in draw.
     */
    private final RectF[] blackRects = new RectF[2];
    private TextView switchText;

    /**
     * NOT_DEFINED holds from touch-down until elapsed time or a second finger decides between
     * drawing and zooming.
     */
    enum TouchRegime {NOT_DEFINED, PAINT, ZOOM}

    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;

    TouchRegime touchRegime;
    int countTouches = 0;
    /**
     * Slot 0 is the first finger and slot 1 the second; each slot's index is the finger's pointer
     * index in the current MotionEvent.
     */
    private final ForTouch[] touches = new ForTouch[2]; // touches parameters array
    boolean isHavePrinted; //flag which determines whether we applied Paint to display_version of BMP
    /**
     * While true, draw keeps the paint title and apply flushes strokes into the display bitmap
     * instead of finishing.
     */
    boolean isPrintToDisplayRegime; // flag which determines whether we now working with display_version of BMP or with original BMP

    private final GestureDetector gestureDetector;  //gesture detector for double-click for zoom

    /**
     * Brush template. Each new stroke copies it and then becomes it, so +/- size changes act on
     * the latest stroke and carry over to the next one.
     */
    PaintPathData currentPathData;
    private List<PaintPathData> paintPaths = new ArrayList<>();    //cur layer paint data (separated drawn paths)
    List<List<PaintPathData>> layerPaths = new ArrayList<>();   //all layer paint data

    private boolean initiated;  //Flag for deciding whether we must re-initialise parameters. Controls re-initialisation due to "onSizeChanged" callback


    /**
     * With 150 ms, a finger lifted after 100 ms in paint mode loses its stroke, and a second
     * finger arriving within 150 ms turns the gesture into zoom and drops the stroke.
     */
    private final short limitTime = 150; //millis to decide TouchRegime and to delete PaintPathData if the path is single point
    Vector2d newPos = new Vector2d();


    private final Paint blackPaintForBordRect;



    //------------------------------------ definition of GLOBAL VARIABLES END ---------------------------------------


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is required for the detector to go on and report the double
            // tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap toggles: when zoomed it animates back to the full view, otherwise it
            // zooms toward the tapped point within the crop area.
            if(_zoomer.isZoomed) {
                _zoomer.startResetAnimation();
            }
            else{
                _zoomer.startZoomAnimation(e.getX(), e.getY(), photoEditorView.boundsChecker.cropWidth, photoEditorView.boundsChecker.cropHeight, photoEditorView.boundsChecker.localSC.origin, 10);
            }
            return true;
        }
    }



    /**
     * PhotoEditorActivity.reference must already hold the live activity, because initInterface
     * looks up the switch views there.
     */
    public PhotoEditor_Eraser(LinearLayout initUIlayout, PhotoEditorView _photoEditorView){
        this.photoEditorView = _photoEditorView;
        initInterface(initUIlayout);    //init interface components with pointers
        initiated = false;
        gestureDetector = new GestureDetector(_photoEditorView.getContext(), new GestureListener());

        blackPaintForBordRect = new Paint();
        blackPaintForBordRect.setAntiAlias(true);
        blackPaintForBordRect.setColor(Color.BLACK);
        blackPaintForBordRect.setAlpha(255);

        for(int i=0; i<blackRects.length; i++)
            blackRects[i] = new RectF();

        // Both touch slots start cleared, so the first ACTION_DOWN and ACTION_POINTER_DOWN find
        // them inactive.
        for(int i=0; i<touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
    }


    //initializing UI-elements
    private void initInterface(LinearLayout house_layout) {
        this.UIlayout = house_layout;

        ImageView increaseBtn = UIlayout.findViewById(ViewIds.increase_button);
        ImageView reduceBtn = UIlayout.findViewById(ViewIds.reduce_button);

        // The switch views come from the activity rather than from UIlayout, so showOwnUI and
        // hideOwnUI toggle their visibility separately.
        layoutZoomSwitch = PhotoEditorActivity.reference.get().findViewById(ViewIds.layout_zoom_switch);
        switchText = PhotoEditorActivity.reference.get().findViewById(ViewIds.switch_text);
        paintZoomSwitch = PhotoEditorActivity.reference.get().findViewById(ViewIds.paint_zoom_switch);
        paintZoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean on_switched){
                // Checked means paint mode; unchecked means one finger pans and two fingers pinch.
                switchText.setText(on_switched?"paint":"zoom");
        }
        });

        layoutZoomSwitch.setOnClickListener(v->{
            paintZoomSwitch.setChecked(!paintZoomSwitch.isChecked());
        });

        increaseBtn.setOnClickListener(v->{
            increase();
            photoEditorView.invalidate();
        });

        reduceBtn.setOnClickListener(v->{
            reduce();
            photoEditorView.invalidate();
        });
    }


    //inits basic paint parameters
    private void initPars(){
        // Every re-initialisation, including after a size change, returns the switch to paint
        // mode.
        paintZoomSwitch.setChecked(true);
        // Needs Dimensions.bmpForDisplaying to exist already, since its size is passed to the
        // zoomer.
        _zoomer.attach(photoEditorView, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), photoEditorView.boundsChecker);
        // Resets the brush to the default white template, dropping any size set earlier with the
        // +/- buttons.
        currentPathData = new PaintPathData(Color.WHITE, false);
        currentPathData.clear();
        // When viewAspect exceeds imageAspect the bars lie above and below the image, otherwise
        // left and right. Example: view height 1000, origin.y 200, cropHeight 600 gives bars 0–200
        // and 800–1000.
        if(photoEditorView.boundsChecker.viewAspect > photoEditorView.boundsChecker.imageAspect) {
            blackRects[0].set(0, 0, photoEditorView.getWidth(), photoEditorView.boundsChecker.localSC.origin.y);
            blackRects[1].set(0, photoEditorView.boundsChecker.localSC.origin.y + photoEditorView.boundsChecker.cropHeight, photoEditorView.getWidth(), photoEditorView.getHeight());
        } else {
            blackRects[0].set(0, 0, photoEditorView.boundsChecker.localSC.origin.x, photoEditorView.getHeight());
            blackRects[1].set(photoEditorView.boundsChecker.localSC.origin.x+photoEditorView.boundsChecker.cropWidth, 0, photoEditorView.getWidth(), photoEditorView.getHeight());
        }
    }

    //change TouchRegim and detele PaintPathData if the path is single point
    private void deteleFreshPath(){
        // Locks the stroke list because background print tasks and draw read it.
        synchronized(paintPaths) {
            // Before removing the newest path, the one below it becomes current so that brush
            // settings continue from it; with one or zero paths a default
            // PaintPathData(Color.WHITE, false) is used instead.
            currentPathData = paintPaths.size()>1? paintPaths.get(paintPaths.size()-2) : new PaintPathData(Color.WHITE, false);
            if (paintPaths.size() > 0) paintPaths.remove(paintPaths.size() - 1);
        }
    }

    //checking for all layers paint regime
    private boolean is_clear_curr_layer(){
        // An empty layer also counts as clear, so this reports whether any stroke is pending that
        // isn't marked clear.
        for (PaintPathData pathData : paintPaths)
            if (!pathData.isClear())
                return false;
        return true;
    }






    //////////////////////////////////////////////////////////////////
    /////////// YOU CAN FIDE IN BELOW THE INTERFACING METHODS ///////////
    //////////////////////////////////////////////////////////////////


    //Init declaration: initializes all required things for current regime
    public void showOwnUI(){
        // Forces initPars to run on the next draw, after the view has its size.
        this.initiated = false;
        layoutZoomSwitch.setVisibility(View.VISIBLE);
        paintZoomSwitch.setVisibility(View.VISIBLE);
        UIlayout.setVisibility(View.VISIBLE);
    }

    //Removal declaration: removes or hides all binded to current regime components
    public void hideOwnUI(){
        layoutZoomSwitch.setVisibility(View.INVISIBLE);
        paintZoomSwitch.setVisibility(View.INVISIBLE);
        UIlayout.setVisibility(View.INVISIBLE);
    }


    //handling size change
    public void onSizeChanged(){
        synchronized (LOCK_INIT) {
            initiated = false;
        }
    }

    /// Drawing which we must handle separately in current DrawAndTouch regime and write it builtin into some Canvas object ///
    @Override
    public void draw(Canvas canvas) {
        // Initialisation happens here rather than earlier because initPars reads view width and
        // height, which are zero until the view is laid out.
        synchronized (LOCK_INIT) {
            if (!this.initiated) {
                initPars();
                initiated = true;
            }
        }


        // The image is drawn zoomed or fitted, but the strokes are drawn in view coordinates on
        // top in both cases.
        if (_zoomer.isZoomed) {
            _zoomer.drawOverview(Dimensions.bmpForDisplaying, canvas, photoEditorView.boundsChecker.originalRect, photoEditorView.boundsChecker.visibleRect);

            synchronized(paintPaths) {
            for (PaintPathData painted_path : paintPaths)
                painted_path.draw(canvas);
            }
        } else {
            canvas.drawBitmap(Dimensions.bmpForDisplaying, null, photoEditorView.boundsChecker.visibleRect, null);

            synchronized(paintPaths) {
            for (PaintPathData painted_path : paintPaths)
                painted_path.draw(canvas);
                }
        }

        //to hide exceeding parts of image:
        for(int i=0;i<blackRects.length; i++)
            canvas.drawRect(blackRects[i], blackPaintForBordRect);



        // The title changes once, on the first PAINT frame. Display mode is left only when the
        // regime isn't PAINT and no stroke is pending; both returns come after all drawing is
        // done.
        if(touchRegime == TouchRegime.PAINT){
            if(isPrintToDisplayRegime) return;
            // switch to display-regime
            isPrintToDisplayRegime = true;
            PhotoEditorActivity.reference.get().set_new_title(StringIds.eraser_paint_title);
        }
        else{
            if(!(paintPaths.isEmpty())) return;
            if(!isPrintToDisplayRegime) return;
            // leave display-regime
            isPrintToDisplayRegime = false;
            PhotoEditorActivity.reference.get().set_new_title(StringIds.default_editor_title);
        }
    }



    //
    //In case when we have completely finished working in current DrawAndTouch regime
    // and we need to apply received image to our standard system
    //
    public void apply(){
        // Two-stage flow. Example: after drawing strokes, apply flushes them as layer 1 and sets
        // isHavePrinted. On the next frame ACTION_UP has left the regime NOT_DEFINED and
        // paintPaths is empty, so draw leaves display mode. A second apply then runs
        // printToBMPtask and finishes.
        if(isPrintToDisplayRegime) {
            new printToDisplayBMPtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);     //To write painted Bitmap to memory instantly and then work on it
        }
        else {
            if (is_clear_curr_layer())
                if (isHavePrinted) {
                    //in this case we have zero layers in current regime and at least 1 performed layers all over
                    new printToBMPtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  //To finalize our actions: apply it to the original Bitmap
                } else {
                    //in this case we have not any layer in current regime and not any performed layers all over:
                    //  so, we don't need to do anything
                    onFinishListener.onFinish(1);
                }
            else
                new printToBMPtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  //To finalize our actions: apply it to the original Bitmap
        }
    }


    @Override
    public void onApply(String filePath){
    }


    //on destroy: close, interrupt, reset, remove everything which you need to be closed, interrupted, reset or removed:
    public void onDestroy(){
    }


    //HardwareKey listener
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back first undoes the newest stroke. With none pending it drops every printed layer and
        // rebuilds the display bitmap. With nothing at all it returns false so the key is handled
        // elsewhere.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(!is_clear_curr_layer()) remove_next();
            else{
                if(!isHavePrinted) return false;
                remove_all_layers();
                Dimensions.createBitmapForDisplaying();
                isHavePrinted = false;
            }
            photoEditorView.invalidate();
            return true;
        }
        return false;
    }


    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish listener){
        this.onFinishListener = listener;
    }

    @Override
    public boolean touchListener(MotionEvent event){    //Intercepts and handle TouchEvents
        // getPointerCount still counts the finger that is lifting in ACTION_POINTER_UP, hence the
        // checks against 3 below.
        countTouches = event.getPointerCount();
        // Every event goes to the gesture detector first, so double taps work in both modes.
        gestureDetector.onTouchEvent(event);

        int touch_index = event.getActionIndex();
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                //set first touch
                touches[0].index = touch_index;
                touches[0].isActive = true;
                touches[0].oldTouchPos.setV(event.getX(touch_index),event.getY(touch_index));
                touches[0].startTimeTouch = System.currentTimeMillis();
                //on activated painting regime, we should initialize new PaintPathData
                if(paintZoomSwitch.isChecked()){
                    synchronized (paintPaths) {
                        // The new stroke copies the current brush and then becomes current, so +
                        // and − adjust it while it is drawn.
                        paintPaths.add(new PaintPathData(currentPathData));
                        currentPathData = paintPaths.get(paintPaths.size()-1);
                    }
                    currentPathData.path.moveTo(event.getX(touch_index), event.getY(touch_index));
                }

                touchRegime = TouchRegime.NOT_DEFINED;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger is ignored entirely.
                if(countTouches<3) {
                    //switch TouchRegime to new depending on current toggle button status
                    if(paintZoomSwitch.isChecked()) {
                        long curr_time = System.currentTimeMillis();
                        // Example: a second finger 200 ms after the first keeps painting; at 80 ms
                        // the stroke just started is removed and the gesture becomes a zoom.
                        if (curr_time - touches[0].startTimeTouch >= limitTime) touchRegime = TouchRegime.PAINT;
                        else{
                            deteleFreshPath();
                            touchRegime = TouchRegime.ZOOM;
                        }
                    }
                    else touchRegime = TouchRegime.ZOOM;

                    //set second touch
                    for(int i=0; i<touches.length; i++)
                    if(!touches[i].isActive){
                        // When the new finger takes pointer index 0, the finger already down moves
                        // to index 1, so slot 1 is renumbered before the free slot takes index 0.
                        if(touch_index==0) touches[1].index = 1;
                        touches[i].index = touch_index;
                        touches[i].isActive = true;
                        touches[i].oldTouchPos.setV(event.getX(touch_index),event.getY(touch_index));
                        // Ends the loop after filling one free slot.
                        i = touches.length;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if(paintZoomSwitch.isChecked()) {
                    if (countTouches == 1 && touchRegime == TouchRegime.NOT_DEFINED) {
                        long curr_time = System.currentTimeMillis();
                        // A single finger held past limitTime becomes PAINT. Before that, moves
                        // still extend the stroke because the regime is not ZOOM.
                        if(curr_time - touches[0].startTimeTouch > limitTime) touchRegime = TouchRegime.PAINT;
                    }
                }


                for(int i=0; i<touches.length; i++)
                    if(touches[i].isActive && touches[i].canTouchMove){
                        if (paintZoomSwitch.isChecked()) {
                        if (touchRegime != TouchRegime.ZOOM) {
                            // Only the first finger draws; a second finger in PAINT regime adds
                            // nothing to the path.
                            if (i == 0) moveMarker(event.getX(touches[i].index), event.getY(touches[i].index), touches[i], false);
                        }
                        else{
                            newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                            // The pinch centre is the midpoint of the two fingers' last stored
                            // positions.
                            _zoomer.handlePinch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).multiplyScalarRet(0.5f), newPos);
                            photoEditorView.boundsChecker.clampRect(_zoomer.visibleRect, touches[i].deltaTranslation);
                        }
                        }
                        else {
                            if(touchRegime==TouchRegime.ZOOM&&countTouches==2){
                                newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                                _zoomer.handlePinch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).multiplyScalarRet(0.5f), newPos);
                            }
                            else{
                                Vector2d currentPos = new Vector2d(event.getX(touches[i].index), event.getY(touches[i].index));
                                touches[i].deltaTranslation.setV(currentPos.subtract(touches[i].oldTouchPos));
                                touches[i].oldTouchPos.setV(currentPos);
                                // Screen movement is scaled into visible-rect units. Example:
                                // visibleRect width 500 over cropWidth 1000 turns a 20 px drag
                                // into a 10-unit shift.
                                touches[i].deltaTranslation.multiplyScalar(_zoomer.visibleRect.width()/photoEditorView.boundsChecker.cropWidth, _zoomer.visibleRect.height()/photoEditorView.boundsChecker.cropHeight);
                                _zoomer.shiftRect(touches[i].deltaTranslation);
                            }
                            // Keeps the shifted or pinched rectangle inside the image bounds.
                            photoEditorView.boundsChecker.clampRect(_zoomer.visibleRect, touches[i].deltaTranslation);
                        }
                        photoEditorView.invalidate();
                    }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if(countTouches<3)
                    for(int i=0; i<touches.length; i++)
                        if(touches[i].index==touch_index) {
                            touches[i].clearValues();
                            // After the first finger lifts, the remaining finger becomes pointer
                            // index 0.
                            if(touch_index == 0) touches[1].index = 0;
                            i = touches.length;
                        }
                return true;
            case MotionEvent.ACTION_UP:

                if(paintZoomSwitch.isChecked()) {
                    if(touchRegime == TouchRegime.PAINT||touchRegime == TouchRegime.NOT_DEFINED){
                        long curr_time = System.currentTimeMillis();
                        // A tap shorter than limitTime removes its stroke, so tapping leaves no
                        // dot.
                        if(curr_time - touches[0].startTimeTouch < limitTime) deteleFreshPath();
                    }
                }

                touchRegime = TouchRegime.NOT_DEFINED;

                if(touches[0].isActive)
                    touches[0].clearValues();
                if(touches[1].isActive)
                    touches[1].clearValues();

                photoEditorView.invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchRegime = TouchRegime.NOT_DEFINED;
                touches[0].clearValues();
                touches[1].clearValues();
                // Cancel resets touch state but keeps any strokes already drawn.
                return false;
        }
        return false;
    }







    //////////////////////////////////////////////////////////////////////////////
    ////////// YOU CAN FIDE IN BELOW THE METHODS WHICH THEY USE //////////
    //////////////////////////////////////////////////////////////////////////////


    //bottom "+" button
    private void increase(){
        // Acts on the current brush, which is the latest stroke when one exists.
        currentPathData.increase();
        photoEditorView.invalidate();
    }

    //bottom "-" button
    private void reduce(){
        currentPathData.reduce();
        photoEditorView.invalidate();
    }


    //moving "Paint Data" coords
    private void moveMarker(float x, float y, ForTouch touch, boolean flag){
        // Extends the stroke from its last point; the path was started with moveTo on ACTION_DOWN.
        currentPathData.path.lineTo(x, y);

        // Stores this step's movement and makes the new point the reference for the next one.
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        touch.oldTouchPos.setV(x, y);
    }


    //Printing Paint
    //  to original Bitmap
    private void printMarkToBMP(){
        // Canvas can only draw into a mutable bitmap, so an immutable one is first replaced by a
        // mutable ARGB_8888 copy.
        if (!Dimensions.bmp.isMutable()) Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(Dimensions.bmp);
        for(List<PaintPathData> list_paintPathDatas: layerPaths){
            for (PaintPathData pathData : list_paintPathDatas) {
                //draw to canvas
                float scale_x, scale_y, translation_x, translation_y;
                // Strokes saved while zoomed are mapped through their zoomRect, then scaled by the
                // full-to-display size ratio. Example: zoomRect width 500, left 100, cropWidth
                // 1000, origin.x 40 give scale 0.5 and translation 80; with bmp 4000 and display
                // 1000 wide these become 2 and 320.
                if(pathData.zoomRect != null){
                    scale_x = pathData.zoomRect.width()/photoEditorView.boundsChecker.cropWidth;
                    scale_y = pathData.zoomRect.height()/photoEditorView.boundsChecker.cropHeight;
                    translation_x = pathData.zoomRect.left - photoEditorView.boundsChecker.localSC.origin.x*scale_x;
                    translation_y = pathData.zoomRect.top - photoEditorView.boundsChecker.localSC.origin.y*scale_y;

                    scale_x *= (float)Dimensions.bmp.getWidth()/Dimensions.bmpForDisplaying.getWidth();
                    scale_y *= (float)Dimensions.bmp.getHeight()/Dimensions.bmpForDisplaying.getHeight();
                    translation_x *= (float)Dimensions.bmp.getWidth()/Dimensions.bmpForDisplaying.getWidth();
                    translation_y *= (float)Dimensions.bmp.getHeight()/Dimensions.bmpForDisplaying.getHeight();
                }
                else{
                    // Unzoomed strokes map straight from crop to full size. Example: bmp width
                    // 4000, cropWidth 1000, origin.x 40 give scale 4 and translation −160.
                    scale_x = (float)Dimensions.bmp.getWidth()/photoEditorView.boundsChecker.cropWidth;
                    scale_y = (float)Dimensions.bmp.getHeight()/photoEditorView.boundsChecker.cropHeight;
                    translation_x = -photoEditorView.boundsChecker.localSC.origin.x*scale_x;
                    translation_y = -photoEditorView.boundsChecker.localSC.origin.y*scale_y;
                }
                pathData.transformAndDrawPathToRect(canvas, scale_x, scale_y, translation_x, translation_y);
            }
        }
    }

    //  to Display version of Bitmap (Bitmap with smaller sizes for faster rendering and interacting with it)
    private void printMarkToDisplayBMP(){   //is analogical to "printMarkToBMP"
        if (!Dimensions.bmpForDisplaying.isMutable()) Dimensions.bmpForDisplaying = Dimensions.bmpForDisplaying.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(Dimensions.bmpForDisplaying);
        if(_zoomer.isZoomed){
            float scale_x, scale_y, translation_x, translation_y;
            // Uses the current zoom rectangle, the same mapping printMarkToBMP later rebuilds from
            // the rect saved on each path.
            scale_x = _zoomer.visibleRect.width()/photoEditorView.boundsChecker.cropWidth;
            scale_y = _zoomer.visibleRect.height()/photoEditorView.boundsChecker.cropHeight;
            translation_x = _zoomer.visibleRect.left - photoEditorView.boundsChecker.localSC.origin.x*scale_x;
            translation_y = _zoomer.visibleRect.top - photoEditorView.boundsChecker.localSC.origin.y*scale_y;

            for (PaintPathData pathData : paintPaths) {
                pathData.transformAndDrawPathToRect(canvas, scale_x, scale_y, translation_x, translation_y);
                // Saves the zoom rectangle on each path so the full-size pass can map the stroke
                // the same way.
                pathData.saveZoomedState(_zoomer.visibleRect);
            }
        }
        else{
            float scale_x, scale_y, translation_x, translation_y;
            scale_x = (float)Dimensions.bmpForDisplaying.getWidth()/photoEditorView.boundsChecker.cropWidth;
            scale_y = (float)Dimensions.bmpForDisplaying.getHeight()/photoEditorView.boundsChecker.cropHeight;
            translation_x = -photoEditorView.boundsChecker.localSC.origin.x*scale_x;
            translation_y = -photoEditorView.boundsChecker.localSC.origin.y*scale_y;
            for (PaintPathData pathData : paintPaths){
                pathData.transformAndDrawPathToRect(canvas, scale_x, scale_y, translation_x, translation_y);
                // Null marks the stroke as drawn unzoomed, which selects the direct mapping in
                // printMarkToBMP.
                pathData.saveZoomedState(null);
            }
        }
    }

    private void remove_all_layers(){
        synchronized (paintPaths) {
            layerPaths.clear();
            paintPaths.clear();
        }

        // Also resets the brush to the default template.
        currentPathData = new PaintPathData(Color.WHITE, false);
    }

    private void remove_curr_layer(){
        // The list itself becomes the layer, and a fresh list is made for new strokes. The list
        // must not be empty: get(-1) would throw, which the calling task reports as a printing
        // error.
        layerPaths.add(paintPaths);

        // The new brush copies the last stroke, so its settings carry into the next layer.
        currentPathData = new PaintPathData(paintPaths.get(paintPaths.size()-1));
        paintPaths = new ArrayList<>();
    }

    private void remove_next(){
        synchronized (paintPaths) {
            // Callers ensure the list isn't empty: onKeyDown calls this only when a stroke that
            // isn't clear exists.
            paintPaths.remove(paintPaths.size()-1);
        }
    }
}
