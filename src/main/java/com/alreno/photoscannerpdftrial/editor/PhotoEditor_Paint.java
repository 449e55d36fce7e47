/*
 * Implements the editor's paint tool: finger strokes are recorded as paths over the displayed
 * bitmap, and a switch chooses between painting and zoom/pan. touchListener sorts each gesture
 * into PAINT or ZOOM by pointer count and a 150 ms timing rule. It then either extends paths in
 * paintPaths or moves zoomer.visibleRect. draw initializes geometry on the first frame, then
 * renders the bitmap, the paths and the black border bars. apply hands printing to a background
 * executor: either the current paths are burned into the display bitmap as a layer, or all stored
 * layers are replayed onto Dimensions.bmp before finishing. The Dimensions bitmaps and
 * PhotoEditorView.boundsChecker are shared static state read throughout.
 */
package com.alreno.photoscannerpdftrial.editor;

import app.scan.ToastHelper;
import app.zoom.PageZoomController;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PhotoEditor_Paint implements PhotoEditorDrawAndTouchInterface{
    /**
     * Holds the zoom flag and visibleRect; drawing, panning and the print mapping all read
     * visibleRect, which is in display-bitmap coordinates.
     */
    private final PageZoomController zoomer = new PageZoomController();
    /**
     * Static pool of two threads shared by every instance; both print runnables run here, off the
     * UI thread.
     */
    private final static ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(2);

    /**
     * NOT_DEFINED lasts from ACTION_DOWN until timing or a second finger decides the gesture, and
     * is restored on ACTION_UP.
     */
    enum TouchRegime {
        NOT_DEFINED,
        PAINT,
        ZOOM
    }
    TouchRegime touchRegime;
    /**
     * Set from each event's pointer count; ACTION_POINTER_DOWN and ACTION_POINTER_UP ignore events
     * with three or more pointers, so only two touch slots are ever tracked.
     */
    int countTouches = 0;
    @Override
    public boolean touchListener(MotionEvent motionEvent) {
        countTouches = motionEvent.getPointerCount();

        // The detector sees every event before the switch below, so a double tap toggles zoom
        // whatever the current regime.
        gestureDetector.onTouchEvent(motionEvent);

        int index = motionEvent.getActionIndex();
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:{
                touches[0].index = index;
                touches[0].isActive = true;
                touches[0].oldTouchPos.setV(motionEvent.getX(index), motionEvent.getY(index));

                // Start time of the first finger, the basis of every 150 ms comparison below.
                touches[0].startTimeTouch = System.currentTimeMillis();

                // In paint mode every touch starts a new path, built from currentPathData,
                // appended and made current; if the touch turns out to be a tap or a pinch,
                // deteleFreshPath drops it later.
                if(paintZoomSwitch.isChecked()) {
                    synchronized (paintPaths) {
                        paintPaths.add(new PaintPathData(currentPathData));
                        currentPathData = paintPaths.get(paintPaths.size() - 1);
                    }
                    currentPathData.path.moveTo(motionEvent.getX(index), motionEvent.getY(index));
                }

                touchRegime = TouchRegime.NOT_DEFINED;

            } break;
            case MotionEvent.ACTION_POINTER_DOWN:{
                if(countTouches<3) {
                    if(paintZoomSwitch.isChecked()) {
                        // Example: a second finger 200 ms after the first keeps painting; at 100
                        // ms the touch becomes a pinch and the path just begun is removed.
                        if (System.currentTimeMillis() - touches[0].startTimeTouch >= 150) {
                            touchRegime = TouchRegime.PAINT;
                        } else {
                            touchRegime = TouchRegime.ZOOM;
                            deteleFreshPath();
                        }
                    }
                    else
                        touchRegime = TouchRegime.ZOOM;

                    // The new pointer takes the first free slot; when it arrives at pointer index
                    // 0, slot 1's stored index is set to 1 to follow the pointer already down.
                    for (int i = 0; i < touches.length; i++)
                        if (!touches[i].isActive) {
                            if (index == 0) touches[1].index = 1;
                            touches[i].index = index;
                            touches[i].isActive = true;
                            touches[i].oldTouchPos.setV(motionEvent.getX(index), motionEvent.getY(index));

                            break;
                        }
                }
            } break;
            case MotionEvent.ACTION_MOVE:{
                // A single finger held more than 150 ms while still undecided commits to PAINT.
                if(paintZoomSwitch.isChecked() && countTouches==1 && touchRegime == TouchRegime.NOT_DEFINED
                        && System.currentTimeMillis() - touches[0].startTimeTouch > 150)
                    touchRegime = TouchRegime.PAINT;

                for (int i = 0; i < touches.length; i++)
                    if (touches[i].isActive && touches[i].canTouchMove) {
                        if(paintZoomSwitch.isChecked()) {
                            // Any regime except ZOOM extends the stroke, including NOT_DEFINED
                            // before 150 ms have passed, so the stroke is drawn without waiting.
                            if(touchRegime != TouchRegime.ZOOM) { if (i == 0) moveMarker(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index), touches[i], false); }
                            else {
                                newPos.setV(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                                // The pinch center is the midpoint of both fingers' last
                                // positions: fingers at (100,200) and (300,400) give (200,300).
                                zoomer.handlePinch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).multiplyScalarRet(0.5f), newPos);

                                // The visible rect is passed to clampRect after every zoom or pan
                                // step.
                                PhotoEditorView.boundsChecker.clampRect(zoomer.visibleRect, touches[i].deltaTranslation);
                            }
                        }
                        else {
                            if (touchRegime == TouchRegime.ZOOM && countTouches == 2) {
                                newPos.setV(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                                zoomer.handlePinch(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).multiplyScalarRet(0.5f), newPos);
                            } else {
                                // This local newPos shadows the field; the single-finger pan path
                                // in zoom mode.
                                Vector2d newPos = new Vector2d(motionEvent.getX(touches[i].index), motionEvent.getY(touches[i].index));
                                touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));
                                touches[i].oldTouchPos.setV(newPos);

                                // The screen delta is scaled by visibleRect size over crop size.
                                // Example: visibleRect width 500 and cropWidth 1000 turn a 40 px
                                // drag into 20 units.
                                touches[i].deltaTranslation.multiplyScalar(zoomer.visibleRect.width() / PhotoEditorView.boundsChecker.cropWidth, zoomer.visibleRect.height() / PhotoEditorView.boundsChecker.cropHeight);
                                zoomer.shiftRect(touches[i].deltaTranslation);
                            }

                            PhotoEditorView.boundsChecker.clampRect(zoomer.visibleRect, touches[i].deltaTranslation);
                        }

                        photoEditorView.invalidate();
                    }
            } break;
            // Clears the slot whose stored index matches the lifted pointer; when pointer 0 lifts,
            // the remaining pointer's index shifts down, so slot 1's index becomes 0.
            case MotionEvent.ACTION_POINTER_UP:{
                if(countTouches<3) {
                    for (int i = 0; i < touches.length; i++)
                        if (touches[i].index == index) {
                            touches[i].clearValues();
                            if (index == 0) touches[1].index = 0;
                            break;
                        }
                }
            } break;
            case MotionEvent.ACTION_UP:{
                if(paintZoomSwitch.isChecked()) {
                    // A paint touch released within 150 ms counts as a tap, so its path is removed
                    // and taps or double taps leave no dots.
                    if ((touchRegime == TouchRegime.PAINT || touchRegime == TouchRegime.NOT_DEFINED)
                            && (System.currentTimeMillis() - touches[0].startTimeTouch < 150))
                        deteleFreshPath();
                }

                touchRegime = TouchRegime.NOT_DEFINED;

                // Both slots are cleared so the next ACTION_DOWN starts with fresh state.
                if(touches[0].isActive)
                    touches[0].clearValues();
                if(touches[1].isActive)
                    touches[1].clearValues();

                photoEditorView.invalidate();
            } break;
            // Other actions, such as ACTION_CANCEL, are reported as not handled.
            case MotionEvent.ACTION_CANCEL:{
                touchRegime = TouchRegime.NOT_DEFINED;
                touches[0].clearValues();
                touches[1].clearValues();
            } return false;
            default: return false;
        }

        return true;
    }


    //interapp data
    private OnFinish onFinishListener;

    //interapp UI
    private PhotoEditorView photoEditorView;
    private LinearLayout UIlayout;
    private TextView switchText;
    private SwitchCompat paintZoomSwitch;

    //data
    private PaintPathData currentPathData;
    /**
     * Strokes of the current, unprinted layer; while drawing, the last entry is currentPathData.
     * remove_curr_layer replaces this list with a new one after a display print.
     */
    private List<PaintPathData> paintPaths = new ArrayList<>();
    /**
     * Layers already burned into the display bitmap, kept so printMarkToBMP can replay them onto
     * the full-resolution bitmap.
     */
    private final List<List<PaintPathData>> layerPaths = new ArrayList<>();

    //private data
    private final Paint blackPaintForBordRect;

    /**
     * Two bars covering the view area outside the image, either above and below it or left and
     * right of it.
     */
    private final RectF[] blackRects =  new RectF[2];
    private final ForTouch[] touches = new ForTouch[2];

    private final Vector2d newPos = new Vector2d();
    /**
     * Guards initiated, which draw checks before calling initPars.
     */
    private final Object lock_init = new Object();
    private boolean initiated;

    /**
     * isPrintToDisplayRegime is set once draw sees a PAINT gesture and selects apply's branch;
     * isHavePrinted records that a layer was burned into the display bitmap.
     */
    boolean isPrintToDisplayRegime, isHavePrinted;

    //exec
    private void initPars() {
        // Runs from draw after construction, a size change or showOwnUI, because it needs the
        // view's measured size and boundsChecker geometry.
        paintZoomSwitch.setChecked(true);

        zoomer.attach(photoEditorView, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView.boundsChecker);
        currentPathData = new PaintPathData(Color.RED, true);
        currentPathData.clear();

        // When viewAspect exceeds imageAspect the bars span full width above origin.y and below
        // origin.y + cropHeight; example: origin.y 100, cropHeight 800 and view height 1000 give
        // bars 0..100 and 900..1000.
        if(PhotoEditorView.boundsChecker.viewAspect > PhotoEditorView.boundsChecker.imageAspect) {
            blackRects[0].set(0, 0, photoEditorView.getWidth(), PhotoEditorView.boundsChecker.localSC.origin.y);
            blackRects[1].set(0, PhotoEditorView.boundsChecker.localSC.origin.y + PhotoEditorView.boundsChecker.cropHeight, photoEditorView.getWidth(), photoEditorView.getHeight());
        }
        else{
            blackRects[0].set(0, 0, PhotoEditorView.boundsChecker.localSC.origin.x, photoEditorView.getHeight());
            blackRects[1].set(PhotoEditorView.boundsChecker.localSC.origin.x + PhotoEditorView.boundsChecker.cropWidth, 0, photoEditorView.getWidth(), photoEditorView.getHeight());
        }
    }
    private void reduce() {
        currentPathData.reduce();
        photoEditorView.invalidate();
    }
    private void increase() {
        currentPathData.increase();
        photoEditorView.invalidate();
    }

    /**
     * Adds a line segment to the current path and records the finger's delta and position in its
     * touch slot.
     */
    private void moveMarker(float x, float y, ForTouch touch, boolean canMoveToMarkerPoint){
        //calc offset between last and prev points
        currentPathData.path.lineTo(x, y);

        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        touch.oldTouchPos.setV(x, y);
    }
    /**
     * Drops the newest path and makes the one before it current, or a new red path when fewer than
     * two exist; it does nothing to an empty list beyond resetting the current path.
     */
    private void deteleFreshPath() {
        synchronized (paintPaths){
            // The current path is chosen before removal: with three paths the second becomes
            // current and the third is removed.
            currentPathData = (paintPaths.size() > 1 ? paintPaths.get(paintPaths.size() - 2) : new PaintPathData(Color.RED, true));
            if (paintPaths.size() > 0)
                paintPaths.remove(paintPaths.size() - 1);
        }
    }

    /**
     * initInterface reads views through PhotoEditorActivity.reference, so the activity must be set
     * before construction; both touch slots start cleared.
     */
    public PhotoEditor_Paint(LinearLayout layout, PhotoEditorView photoEditorView) {
        this.photoEditorView = photoEditorView;
        initInterface(layout);
        initiated = false;
        isHavePrinted = false;

        gestureDetector = new GestureDetector(photoEditorView.getContext(), new GestureListener());

        blackPaintForBordRect = new Paint();
        blackPaintForBordRect.setAntiAlias(true);
        blackPaintForBordRect.setColor(Color.BLACK);
        blackPaintForBordRect.setAlpha(255);

        for (int i = 0; i < blackRects.length; i++) blackRects[i] = new RectF();
        for (int i = 0; i < touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Initialization is deferred to draw, which runs after layout when the view's width and
        // height are known.
        synchronized (lock_init) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }

        // When zoomed the overview is drawn; otherwise the whole bitmap is stretched into
        // visibleRect. Paths are drawn in screen coordinates in both cases.
        if(zoomer.isZoomed) {
            zoomer.drawOverview(Dimensions.bmpForDisplaying, canvas, PhotoEditorView.boundsChecker.originalRect, PhotoEditorView.boundsChecker.visibleRect);
            synchronized (paintPaths) {
                for (PaintPathData pData : paintPaths)
                    pData.draw(canvas);
            }
        }
        else {
            canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView.boundsChecker.visibleRect, null);
            synchronized (paintPaths) {
                for (PaintPathData pData : paintPaths) {
                    pData.draw(canvas);
                }
            }
        }

        // Bars are drawn after the paths, so strokes outside the image area are covered.
        for(RectF rect :  blackRects)
            canvas.drawRect(rect, blackPaintForBordRect);

        // The title switches to the paint title at the first PAINT gesture and reverts only once
        // the current layer has no paths.
        if(touchRegime == TouchRegime.PAINT) {
            if(!isPrintToDisplayRegime) {
                isPrintToDisplayRegime = true;
                PhotoEditorActivity.reference.get().set_new_title(StringIds.paint_title);
            }
        }
        else if(paintPaths.isEmpty() && isPrintToDisplayRegime){
            isPrintToDisplayRegime = false;
            PhotoEditorActivity.reference.get().set_new_title(StringIds.default_title);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true to claim the touch sequence for the detector.
            return true;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // A double tap resets zoom when zoomed, otherwise starts a zoom animation centered on
            // the tap.
            if(zoomer.isZoomed)
                zoomer.startResetAnimation();
            else
                zoomer.startZoomAnimation(e.getX(),e.getY(), PhotoEditorView.boundsChecker.cropWidth, PhotoEditorView.boundsChecker.cropHeight, PhotoEditorView.boundsChecker.localSC.origin, 10);
            return true;
        }
    }
    private final GestureDetector gestureDetector;

    /**
     * Moves paintPaths into layerPaths and starts an empty list, with a new current path built
     * from the last stroke; an empty list makes get throw, which printToDisplayBitmap catches as a
     * print error.
     */
    private void remove_curr_layer(){
        layerPaths.add(paintPaths);
        currentPathData = new PaintPathData(paintPaths.get(paintPaths.size() - 1));
        paintPaths = new ArrayList<>();
    }
    /**
     * Discards every stroke, printed or not, and resets to a red current path.
     */
    private void remove_all_layers(){
        synchronized (paintPaths) {
            layerPaths.clear();
            paintPaths.clear();
        }
        currentPathData = new PaintPathData(Color.RED, true);
    }
    /**
     * Undoes the last stroke; onKeyDown calls it only when the layer holds a non-clear path, so
     * the list is not empty.
     */
    private void remove_next() {
        synchronized (paintPaths) {
            paintPaths.remove(paintPaths.size()-1);
        }
    }
    /**
     * True for an empty list as well as for one whose paths are all clear.
     */
    private boolean is_clear_curr_layer(){
        for (PaintPathData pd : paintPaths) {
            if (!pd.isClear())
                return false;
        }
        return true;
    }

    /**
     * Burns the current strokes into the display bitmap, then archives them as a layer. On failure
     * the display bitmap is rebuilt with createBitmapForDisplaying and an error toast follows.
     */
    private final Runnable printToDisplayBitmap = () -> {
        boolean hasError = false;
        try {
            synchronized (paintPaths) {
                printMarkToDisplayBMP();
                remove_curr_layer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dimensions.createBitmapForDisplaying();
            hasError = true;
        }

        final boolean e_hasError = hasError;
        // UI work is posted back to the main thread because this runs on the executor.
        PhotoEditorActivity.reference.get().runOnUiThread(() -> {
            if(!isHavePrinted)
                isHavePrinted = true;
            PhotoEditorActivity.reference.get().hideBeautifulBar();
            if (e_hasError) ToastHelper.showTextDurationSafely(photoEditorView.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            else ToastHelper.showResourceSafely(photoEditorView.getContext(), StringIds.paint_printed);
            photoEditorView.invalidate();
        });
    };
    /**
     * Final print: replays all layers onto Dimensions.bmp, clears them and rebuilds the display
     * bitmap. onFinish(1) is called even after an error.
     */
    private final Runnable printToBitmap = () -> {
        boolean hasError = false;
        try {
            printMarkToBMP();
            synchronized (paintPaths) {
                remove_all_layers();
            }
            Dimensions.createBitmapForDisplaying();
        } catch (Exception e) {
            e.printStackTrace();
            hasError = true;
        }

        final boolean e_hasError = hasError;
        PhotoEditorActivity.reference.get().runOnUiThread(() -> {
            PhotoEditorActivity.reference.get().hideBeautifulBar();
            if (e_hasError) ToastHelper.showTextDurationSafely(photoEditorView.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            onFinishListener.onFinish(1);
        });
    };
    private void printMarkToBMP() {
        // Canvas can only draw into a mutable bitmap, so an immutable one is first replaced by a
        // mutable ARGB_8888 copy.
        if(!Dimensions.bmp.isMutable())
            Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas layer_canvas = new Canvas(Dimensions.bmp);
        float dx,dy,ds_w,ds_h;

        for(List<PaintPathData> entry : layerPaths) {
            for (PaintPathData pData : entry) {
                // A non-null zoomRect means the layer was printed while zoomed. Screen coordinates
                // map into the zoomed display rect and are then scaled by the full-to-display size
                // ratio; example: zoomRect left 100, width 500, cropWidth 1000, origin.x 0 gives
                // ds_w 0.5 and dx 100, doubling to 1.0 and 200 for a bitmap twice as wide.
                if (pData.zoomRect != null) {
                    ds_w = pData.zoomRect.width() / PhotoEditorView.boundsChecker.cropWidth;
                    ds_h = pData.zoomRect.height() / PhotoEditorView.boundsChecker.cropHeight;
                    dx = -PhotoEditorView.boundsChecker.localSC.origin.x * ds_w + pData.zoomRect.left;
                    dy = -PhotoEditorView.boundsChecker.localSC.origin.y * ds_h + pData.zoomRect.top;

                    ds_w *= Dimensions.bmp.getWidth() / (float) Dimensions.bmpForDisplaying.getWidth();
                    ds_h *= Dimensions.bmp.getHeight() / (float) Dimensions.bmpForDisplaying.getHeight();
                    dx *= Dimensions.bmp.getWidth() / (float) Dimensions.bmpForDisplaying.getWidth();
                    dy *= Dimensions.bmp.getHeight() / (float) Dimensions.bmpForDisplaying.getHeight();
                } else {
                    // Unzoomed mapping: bmp width 4000, cropWidth 1000 and origin.x 40 give ds_w 4
                    // and dx -160, so screen x 40 lands at 0 and 1040 at 4000.
                    ds_w = (float) Dimensions.bmp.getWidth() / PhotoEditorView.boundsChecker.cropWidth;
                    ds_h = (float) Dimensions.bmp.getHeight() / PhotoEditorView.boundsChecker.cropHeight;
                    dx = -PhotoEditorView.boundsChecker.localSC.origin.x * ds_w;
                    dy = -PhotoEditorView.boundsChecker.localSC.origin.y * ds_h;
                }
                pData.transformAndDrawPathToRect(layer_canvas, ds_w, ds_h, dx, dy);
            }
        }
    }
    /**
     * Same screen-to-bitmap mapping as printMarkToBMP, but onto the display bitmap;
     * saveZoomedState records visibleRect, or null when unzoomed, so the final print can reproduce
     * this mapping.
     */
    private void printMarkToDisplayBMP(){
        float dx,dy,ds_w,ds_h;

        if(!Dimensions.bmpForDisplaying.isMutable())
            Dimensions.bmpForDisplaying = Dimensions.bmpForDisplaying.copy(Bitmap.Config.ARGB_8888, true);
        Canvas bmp_canvas = new Canvas(Dimensions.bmpForDisplaying);

        if(zoomer.isZoomed) {
            ds_w = zoomer.visibleRect.width() / PhotoEditorView.boundsChecker.cropWidth;
            ds_h = zoomer.visibleRect.height() / PhotoEditorView.boundsChecker.cropHeight;
            dx = -PhotoEditorView.boundsChecker.localSC.origin.x * ds_w + zoomer.visibleRect.left;
            dy = -PhotoEditorView.boundsChecker.localSC.origin.y * ds_h + zoomer.visibleRect.top;

            for (PaintPathData pData : paintPaths) {
                pData.transformAndDrawPathToRect(bmp_canvas, ds_w, ds_h, dx, dy);
                pData.saveZoomedState(zoomer.visibleRect);
            }
        }
        else {
            ds_w = (float) Dimensions.bmpForDisplaying.getWidth() / PhotoEditorView.boundsChecker.cropWidth;
            ds_h = (float) Dimensions.bmpForDisplaying.getHeight() / PhotoEditorView.boundsChecker.cropHeight;
            dx = -PhotoEditorView.boundsChecker.localSC.origin.x * ds_w;
            dy = -PhotoEditorView.boundsChecker.localSC.origin.y * ds_h;

            for (PaintPathData pData : paintPaths) {
                pData.transformAndDrawPathToRect(bmp_canvas, ds_w, ds_h, dx, dy);
                pData.saveZoomedState(null);
            }
        }
    }

    /**
     * Only the current path's color changes, and paths started later are built from it; the ad
     * banner hidden by the color button is restored on both cancel and OK.
     */
    private void showDialogForChooseColor()
    {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(photoEditorView.getContext(), currentPathData.markerPaint.getColor(), true,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {PhotoEditorActivity.reference.get().showBottomAdBanner();}
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        currentPathData.markerPaint.setColor(color);
                        photoEditorView.invalidate();
                        PhotoEditorActivity.reference.get().showBottomAdBanner();
                    }
                });
        dialog.show();
    }
    /**
     * Wires the tool panel buttons and the paint/zoom switch, which lives in the activity's layout
     * rather than in the given layout.
     */
    private void initInterface(LinearLayout layout) {
        this.UIlayout = layout;
        ImageView colorChooserButton = UIlayout.findViewById(ViewIds.color_button);
        ImageView increase = UIlayout.findViewById(ViewIds.increase_button);
        ImageView reduce = UIlayout.findViewById(ViewIds.reduce_button);

        layoutZoomSwitch = PhotoEditorActivity.reference.get().findViewById(ViewIds.zoom_switch_layout);
        switchText = PhotoEditorActivity.reference.get().findViewById(ViewIds.zoom_switch_text);
        paintZoomSwitch = PhotoEditorActivity.reference.get().findViewById(ViewIds.paint_zoom_switch);
        paintZoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the label in step with the switch, including the setChecked(true) call in
                // initPars.
                switchText.setText(isChecked ? "paint" : "zoom");
            }
        });
        // Tapping anywhere on the switch's row toggles it.
        layoutZoomSwitch.setOnClickListener(v -> {
            paintZoomSwitch.setChecked(!paintZoomSwitch.isChecked());
        });

        increase.setOnClickListener(v -> {
            increase();
            photoEditorView.invalidate();
        });
        reduce.setOnClickListener(v -> {
            reduce();
            photoEditorView.invalidate();
        });
        colorChooserButton.setOnClickListener(v -> {
            PhotoEditorActivity.reference.get().hideBottomAdBanner();
            showDialogForChooseColor();
        });
    }

    private LinearLayout layoutZoomSwitch;

    @Override
    public void setOnFinishListener(OnFinish onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
    /**
     * Three outcomes: print strokes to the display bitmap after a paint gesture; finish directly
     * when nothing is drawn or printed; otherwise mark the image changed and print everything to
     * the full bitmap.
     */
    @Override
    public void apply() {
        if(isPrintToDisplayRegime) {
            PhotoEditorActivity.reference.get().showBeautifulBar();
            EXECUTOR_SERVICE.execute(printToDisplayBitmap);
        }
        else {
            if (is_clear_curr_layer() && !isHavePrinted)
                onFinishListener.onFinish(1);
            else {
                PhotoEditorActivity.isChangedImage = true;
                PhotoEditorActivity.reference.get().showBeautifulBar();
                EXECUTOR_SERVICE.execute(printToBitmap);
            }
        }
    }

    @Override
    public void onApply(String filePath) {}

    /**
     * Back undoes the last stroke. With an empty layer but printed layers, it discards them all
     * and rebuilds the display bitmap. Otherwise it returns false so the default back handling
     * runs.
     */
    @Override
    public boolean onKeyDown(int ketCode, KeyEvent keyEvent) {
        if(ketCode == KeyEvent.KEYCODE_BACK) {
            if (!is_clear_curr_layer())
                remove_next();
            else {
                if(isHavePrinted) {
                    remove_all_layers();
                    Dimensions.createBitmapForDisplaying();
                    isHavePrinted = false;
                }
                else
                    return false;
            }
            photoEditorView.invalidate();
            return true;
        }
        return false;
    }

    /**
     * Forces initPars on the next draw so the bars and zoomer match the new size.
     */
    @Override
    public void onSizeChanged() {
        synchronized (lock_init) {
            initiated = false;
        }
    }
    @Override
    public void hideOwnUI() {
        layoutZoomSwitch.setVisibility(View.INVISIBLE);
        paintZoomSwitch.setVisibility(View.INVISIBLE);
        UIlayout.setVisibility(View.INVISIBLE);
    }
    @Override
    public void showOwnUI() {
        // Also forces re-initialization on the next draw, here without taking lock_init.
        initiated = false;
        layoutZoomSwitch.setVisibility(View.VISIBLE);
        paintZoomSwitch.setVisibility(View.VISIBLE);
        UIlayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroy() {

    }

}
