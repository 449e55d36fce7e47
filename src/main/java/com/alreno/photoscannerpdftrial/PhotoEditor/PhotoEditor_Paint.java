/*
 * Lets the user paint freehand marker strokes over the photo in the editor, with pan and zoom, and
 * burns them into the image. Touch events go to touchListener, which decides per gesture whether
 * to paint or zoom. Strokes collect in paintPaths; a print draws them onto the display bitmap and
 * moves them into layerPaths. apply then redraws every stored layer at full size onto
 * Dimensions.bmp. draw runs initPars lazily, and it flips isPrintToDisplayRegime, which chooses
 * which of the two prints apply starts.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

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

import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController;
import com.alreno.photoscannerpdftrial.ForCheckContour.ZoomController.ZoomMode;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.BcgButtonView;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

// paint interface
public class PhotoEditor_Paint implements PhotoEditorDrawAndTouchInterface {

    /**
     * The stroke whose settings (color, width) the buttons and color dialog change. After a paint
     * touch starts, it is the last element of paintPaths, and later strokes are copied from it.
     */
    PaintPathData currentPathData;

    /**
     * Strokes drawn since the last print to the display bitmap. draw and deteleFreshPath lock on
     * this list while they read or change it.
     */
    List<PaintPathData> paintPaths = new ArrayList<>();
    /**
     * Layers already printed onto the display bitmap, each one an earlier paintPaths list. They
     * are kept so printMarkToBMP can redraw them at full size.
     */
    List<List<PaintPathData>> layerPaths = new ArrayList<>();

    /**
     * NOT_DEFINED lasts from the first finger down until the timing or a second finger settles the
     * gesture as painting or zooming.
     */
    enum TouchRegime {
        NOT_DEFINED,
        PAINT,
        ZOOM
    }

    /**
     * Pointer count of the last event, read again in every branch of touchListener.
     */
    int countTouches = 0;
    final private ZoomController _zoomer = new ZoomController();

    /**
     * Milliseconds that separate a tap or a fast two-finger start (under 150) from a real stroke.
     * A single finger held longer than 150 ms becomes PAINT.
     */
    private final short limitTime = 150;
    /**
     * Two pointer slots. Each stores the MotionEvent pointer index it follows, so slots must be
     * re-indexed when pointer 0 goes down or up.
     */
    private final ForTouch[] touches = new ForTouch[2];

    /**
     * Two bars that cover the view outside the displayed image. initPars places them and draw
     * paints them over everything else.
     */
    private final RectF[] blackRects = new RectF[2];
    private final Paint blackPaintForBordRect;
    TouchRegime touchRegime;
    private final GestureDetector gestureDetector;

    // Menu Views
    private LinearLayout UIlayout, layoutZoomSwitch;
    private BcgButtonView colorBtn, increaseBtn, decreaseBtn;
    private SwitchCompat paintZoomSwitch;
    private TextView switchText;


    /**
     * PhotoEditorView.view and PhotoEditorActivity.This must already exist, because both are used
     * here for the context and the views. initiated is false, so the first draw runs initPars.
     */
    public PhotoEditor_Paint(LinearLayout UIlayout) {
        initInterface(UIlayout);

        initiated = false;
        isHavePrinted = false;

        gestureDetector = new GestureDetector(PhotoEditorView.view.getContext(), new GestureListener());

        blackPaintForBordRect = new Paint();
        blackPaintForBordRect.setAntiAlias(true);
        blackPaintForBordRect.setColor(Color.BLACK);
        blackPaintForBordRect.setAlpha(255);

        for (int i = 0; i < blackRects.length; i++)
            blackRects[i] = new RectF();

        for (int i = 0; i < touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
    }

    /**
     * The touch-up listener below invalidates the view again after this.
     */
    private void increase() {
        currentPathData.increase();
        PhotoEditorView.view.invalidate();
    }

    private void reduce() {
        currentPathData.reduce();
        PhotoEditorView.view.invalidate();
    }

    /**
     * The switch is checked in paint mode and unchecked in zoom mode. Tapping the surrounding
     * layout toggles it, and its label follows the checked state.
     */
    private void initInterface(LinearLayout UIlayout) {
        this.UIlayout = UIlayout;

        colorBtn = this.UIlayout.findViewById(R.id.colorBtn);
        increaseBtn = this.UIlayout.findViewById(R.id.increaseBtn);
        decreaseBtn = this.UIlayout.findViewById(R.id.reduceBtn);

        layoutZoomSwitch = PhotoEditorActivity.This.findViewById(R.id.pe_switch_layout);
        switchText = PhotoEditorActivity.This.findViewById(R.id.switch_text_view);

        paintZoomSwitch = PhotoEditorActivity.This.findViewById(R.id.pe_switch_paint);
        paintZoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchText.setText(isChecked ? "paint" : "zoom");
            }
        });
        layoutZoomSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintZoomSwitch.setChecked(!paintZoomSwitch.isChecked());
            }
        });

        this.increaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                increase();
                PhotoEditorView.view.invalidate();
            }
        });

        this.decreaseBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                reduce();
                PhotoEditorView.view.invalidate();
            }
        });

        this.colorBtn.setOnTouchUpListener(new BcgButtonView.onTouchUpListener() {
            @Override
            public void onTouchUp(View view) {
                showDialogForChooseColor();
            }
        });
    }

    /**
     * Clearing initiated makes the next draw rerun initPars. That resets the path, the zoom and
     * paint mode each time this tool is shown.
     */
    @Override
    public void showOwnUI() {
        initiated = false;
        this.layoutZoomSwitch.setVisibility(View.VISIBLE);
        this.paintZoomSwitch.setVisibility(View.VISIBLE);
        this.UIlayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOwnUI() {
        this.layoutZoomSwitch.setVisibility(View.INVISIBLE);
        this.paintZoomSwitch.setVisibility(View.INVISIBLE);
        this.UIlayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The dialog opens with the current stroke's color. On OK, the color is set on currentPathData
     * itself, so the last stroke takes the new color and later strokes copy it.
     */
    private void showDialogForChooseColor() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(PhotoEditorView.view.getContext(), currentPathData.markerPaint.getColor(), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                // cancel were selected
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // color were selected
                currentPathData.markerPaint.setColor(color);
                PhotoEditorView.view.invalidate();
            }
        });

        dialog.show();
    }

    /**
     * Extends the live stroke to the point, then records the step since the previous point and
     * stores the point for the next move.
     */
    private void moveMarker(float x, float y, ForTouch touch, boolean isFromTouch) {
        currentPathData.path.lineTo(x, y);
        touch.deltaTranslation.setV(x - touch.oldTouchPos.x, y - touch.oldTouchPos.y);
        touch.oldTouchPos.setV(x, y);
    }

    /**
     * Only clears the flag under the lock; draw then rebuilds the bars and zoom for the new size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init) {
            initiated = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back undoes one step at a time. It first removes the last stroke while the current layer
        // has any non-clear stroke. Then, after a print, it drops all layers and rebuilds the
        // display bitmap. Otherwise it returns false so the key is handled elsewhere.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back regime
            if (!is_clear_curr_layer())
                remove_next();
            else if (isHavePrinted) {
                remove_all_layers();
                Dimensions.createBitmapForDisplaying();
                isHavePrinted = false;
            } else
                return false;

            PhotoEditorView.view.invalidate();
            return true;
        }
        return false;
    }

    /**
     * Starts over with a red stroke, so the next one copies red settings.
     */
    private void remove_all_layers() {
        synchronized (paintPaths) {
            layerPaths.clear();
            paintPaths.clear();
        }
        currentPathData = new PaintPathData(Color.RED, true);
    }

    private void remove_next() {
        synchronized (paintPaths) {
            paintPaths.remove(paintPaths.size() - 1);
        }
    }

    /**
     * Commits the current strokes as a layer. The next stroke copies the settings of the last one,
     * and a new empty list takes the place of paintPaths.
     */
    private void remove_curr_layer() {
        layerPaths.add(paintPaths);
        currentPathData = new PaintPathData(paintPaths.get(paintPaths.size() - 1));
        paintPaths = new ArrayList<>();
    }

    /**
     * Returns true for an empty list as well.
     */
    private boolean is_clear_curr_layer() {
        for (PaintPathData paintPathData : paintPaths)
            if (!paintPathData.isClear()) return false;
        return true;
    }

    @Override
    public boolean touchListener(MotionEvent event) {
        // The gesture detector sees every event first, so double taps toggle zoom in either mode.
        countTouches = event.getPointerCount();
        gestureDetector.onTouchEvent(event);

        final int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
        final int actionIndex = event.getActionIndex();

        switch (actionMask) {
            case MotionEvent.ACTION_DOWN:    // first finger down only
                // Next important stuff happens when you get a second finger.
                touches[0].index = actionIndex;
                touches[0].isActive = true;
                touches[0].oldTouchPos.setV(event.getX(actionIndex), event.getY(actionIndex));
                touches[0].startTimeTouch = System.currentTimeMillis();

                // In paint mode every finger down starts a new stroke, copied from the current one
                // so color and width carry over. The stroke is removed again if the touch turns
                // out to be a tap or zoom.
                if (paintZoomSwitch.isChecked()) {
                    paintPaths.add(new PaintPathData(currentPathData));
                    currentPathData = paintPaths.get(paintPaths.size() - 1);
                    currentPathData.path.moveTo(event.getX(actionIndex), event.getY(actionIndex));
                }
                touchRegime = TouchRegime.NOT_DEFINED;

                return true;

            case MotionEvent.ACTION_POINTER_DOWN:  // second and subsequent finger down
                // Third and later fingers are ignored.
                if ((countTouches < 3)) {
                    // A second finger within 150 ms of the first means a pinch, so the stroke just
                    // started is discarded. Later, paint mode stays PAINT and zoom mode becomes
                    // ZOOM.
                    if (paintZoomSwitch.isChecked() && (System.currentTimeMillis() - touches[0].startTimeTouch < limitTime)) {
                        touchRegime = TouchRegime.ZOOM;

                        deteleFreshPath();
                    } else touchRegime = paintZoomSwitch.isChecked() ? TouchRegime.PAINT : TouchRegime.ZOOM;

                    for (int i = 0; i < touches.length; i++)
                        if (!touches[i].isActive) {
                            // A new pointer at index 0 pushes the held pointer to index 1, so slot
                            // 1 is moved there before the free slot takes index 0.
                            if (actionIndex == 0) touches[1].index = 1;

                            touches[i].index = actionIndex;
                            touches[i].isActive = true;
                            touches[i].oldTouchPos.setV(event.getX(actionIndex), event.getY(actionIndex));
                            break;
                        }
                }
                return true;

            case MotionEvent.ACTION_MOVE:    // first and subsequent finger move
                if (paintZoomSwitch.isChecked() && (countTouches == 1)) {
                    // One finger held past 150 ms fixes the gesture as painting. Before that,
                    // moves still extend the stroke, because only ZOOM stops moveMarker.
                    if ((touchRegime == TouchRegime.NOT_DEFINED) && (System.currentTimeMillis() - touches[0].startTimeTouch > limitTime)) {
                        touchRegime = TouchRegime.PAINT;
                    }
                }
                for (int i = 0; i < touches.length; i++) {
                    if (!touches[i].isActive || !touches[i].canTouchMove)
                        continue;

                    if (paintZoomSwitch.isChecked()) {
                        if (touchRegime != TouchRegime.ZOOM) {
                            if (i == 0)
                                moveMarker(event.getX(touches[i].index), event.getY(touches[i].index), touches[i], false);
                        } else {
                            // Zooms around the midpoint of the two fingers' last positions, then
                            // keeps the zoom rectangle inside the image bounds.
                            newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                            _zoomer.zoom(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).divideScalarRetVec(2), newPos);
                            PhotoEditorView._boundsChecker.checkBounds(_zoomer.zoomRect, touches[i].deltaTranslation);
                        }
                    } else {
                        if (touchRegime == TouchRegime.ZOOM && countTouches == 2) {
                            newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                            _zoomer.zoom(touches[i], touches[0].oldTouchPos.addReturnVector2d(touches[1].oldTouchPos).divideScalarRetVec(2), newPos);
                            PhotoEditorView._boundsChecker.checkBounds(_zoomer.zoomRect, touches[i].deltaTranslation);
                        } else {
                            // Panning: the finger step in screen pixels is scaled into
                            // zoom-rectangle units. For example, a 20 px drag with a 500 wide
                            // zoomRect on a 1000 wide image moves the rectangle by 10.
                            final Vector2d currTouch = new Vector2d(event.getX(touches[i].index), event.getY(touches[i].index));
                            touches[i].deltaTranslation.setV(currTouch.subtract(touches[i].oldTouchPos));
                            touches[i].oldTouchPos.setV(currTouch);
                            touches[i].deltaTranslation.multiplyScalar(_zoomer.zoomRect.width() / PhotoEditorView._boundsChecker.imageWidth, _zoomer.zoomRect.height() / PhotoEditorView._boundsChecker.imageHeight);

                            _zoomer.translate(touches[i].deltaTranslation);
                            PhotoEditorView._boundsChecker.checkBounds(_zoomer.zoomRect, touches[i].deltaTranslation);
                        }
                    }
                    PhotoEditorView.view.invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:      // last finger up
                // A lift within 150 ms that never became a zoom counts as a tap, so the dot-sized
                // stroke it created is removed.
                if (paintZoomSwitch.isChecked() && ((touchRegime == TouchRegime.PAINT) || (touchRegime == TouchRegime.NOT_DEFINED)) && (System.currentTimeMillis() - touches[0].startTimeTouch < limitTime))
                    deteleFreshPath();

                touchRegime = TouchRegime.NOT_DEFINED;

                if (touches[0].isActive)
                    touches[0].clearValues();
                if (touches[1].isActive)
                    touches[1].clearValues();

                PhotoEditorView.view.invalidate();
                return true;

            case MotionEvent.ACTION_POINTER_UP:      // one of multiple fingers up
                // When pointer 0 lifts, the remaining pointer moves down to index 0, so slot 1
                // follows it.
                if (countTouches < 3)
                    for (int i = 0; i < touches.length; i++)
                        if (touches[i].index == actionIndex) {
                            touches[i].clearValues();
                            if (actionIndex == 0) touches[1].index = 0;
                            break;
                        }
                return true;

            case MotionEvent.ACTION_CANCEL:
                touchRegime = TouchRegime.NOT_DEFINED;
                touches[0].clearValues();
                touches[1].clearValues();
                return false;
        }
        return false;
    }

    /**
     * Drops the newest stroke and makes the one before it current. With one stroke or none, a new
     * red stroke takes its place, so currentPathData is never null here.
     */
    private void deteleFreshPath() {
        synchronized (paintPaths) {
            currentPathData = (paintPaths.size() > 1) ? paintPaths.get(paintPaths.size() - 2) : new PaintPathData(Color.RED, true);
            if (paintPaths.size() > 0)
                paintPaths.remove(paintPaths.size() - 1);
        }
    }

    @Override
    public void apply() {
        // Outside print-to-display regime, Apply finishes straight away if nothing was drawn or
        // printed. Otherwise it burns everything into the full-size bitmap. In that regime it only
        // prints the current strokes onto the display bitmap.
        if (!isPrintToDisplayRegime) {
            if (is_clear_curr_layer() && !isHavePrinted)
                onFinishListener.onFinish(1);
            else
                new printToBMPtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
            new printToDisplayBMPtask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs printMarkToBMP off the UI thread, then clears all layers and rebuilds the display
     * bitmap. onFinish(1) is called even after an error, and a toast reports the error.
     */
    private class printToBMPtask extends AsyncTask<Void, Void, Void> {
        boolean isExistError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isExistError = false;
            PhotoEditorActivity.isChangedImage = true;

            PhotoEditorActivity.This.showBeautifulBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                printMarkToBMP();
            } catch (Exception e) {
                e.printStackTrace();
                isExistError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            PhotoEditorActivity.This.hideBeautifulBar();

            if (!isExistError) {
                remove_all_layers();
                Dimensions.createBitmapForDisplaying();
            }

            if (isExistError)
                ToastUtils.showToast(PhotoEditorView.view.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            onFinishListener.onFinish(1);
        }
    }

    /**
     * Each stroke was drawn in view coordinates. The transform maps them onto the full bitmap.
     * With no saved zoom, for an image 1000 wide at origin.x 40 and a bitmap 4000 wide, sx is 4
     * and tx is -160. Under x*sx+tx, view x 140 lands at 400.
     */
    private void printMarkToBMP() {
        // Drawing needs a mutable bitmap, so an immutable one is replaced by a mutable ARGB_8888
        // copy.
        if (!Dimensions.bmp.isMutable())
            Dimensions.bmp = Dimensions.bmp.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas canvas = new Canvas(Dimensions.bmp);


        for (List<PaintPathData> pathList : layerPaths)
            for (PaintPathData path : pathList) {
                final RectF rect = path.zoomRect;
                final float sx, sy, tx, ty;

                // A stroke printed while zoomed first gets the display-bitmap transform it was
                // printed with. That transform is then scaled by the full-to-display size ratio,
                // e.g. 0.5 times 4000/1000 gives sx 2.
                if (rect != null) {
                    final float sx_m = rect.width() / PhotoEditorView._boundsChecker.imageWidth,
                            sy_m = rect.height() / PhotoEditorView._boundsChecker.imageHeight;
                    final float tx_m = -PhotoEditorView._boundsChecker.imageBounds.origin.x * sx_m + rect.left,
                            ty_m = -PhotoEditorView._boundsChecker.imageBounds.origin.y * sy_m + rect.top;
                    sx = sx_m * ((float) Dimensions.bmp.getWidth() / Dimensions.bmpForDisplaying.getWidth());
                    sy = sy_m * ((float) Dimensions.bmp.getHeight() / Dimensions.bmpForDisplaying.getHeight());
                    tx = tx_m * ((float) Dimensions.bmp.getWidth() / Dimensions.bmpForDisplaying.getWidth());
                    ty = ty_m * ((float) Dimensions.bmp.getHeight() / Dimensions.bmpForDisplaying.getHeight());
                } else {
                    sx = (float) Dimensions.bmp.getWidth() / PhotoEditorView._boundsChecker.imageWidth;
                    sy = (float) Dimensions.bmp.getHeight() / PhotoEditorView._boundsChecker.imageHeight;
                    tx = -PhotoEditorView._boundsChecker.imageBounds.origin.x * sx;
                    ty = -PhotoEditorView._boundsChecker.imageBounds.origin.y * sy;
                }

                path.transformAndDrawPathToRect(canvas, sx, sy, tx, ty);
            }
    }

    /**
     * Prints the current strokes onto the display bitmap and commits them as a layer. On an
     * exception, the display bitmap is rebuilt so partly drawn strokes are discarded.
     * isHavePrinted is set even after an error.
     */
    private class printToDisplayBMPtask extends AsyncTask<Void, Void, Void> {
        boolean isExistError;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PhotoEditorActivity.This.showBeautifulBar();
            isExistError = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                printMarkToDisplayBMP();

                remove_curr_layer();
            } catch (Exception e) {
                e.printStackTrace();
                isExistError = true;

                Dimensions.createBitmapForDisplaying();
            }

            if (!isHavePrinted)
                isHavePrinted = true;

            PhotoEditorActivity.This.hideBeautifulBar();

            if (isExistError)
                ToastUtils.showToast(PhotoEditorView.view.getContext(), "Printing Error", Toast.LENGTH_SHORT);
            else
                ToastUtils.showToastRes(PhotoEditorView.view.getContext(), R.string.printed);

            PhotoEditorView.view.invalidate();
        }
    }

    /**
     * Maps view coordinates onto the display bitmap, through the zoom rectangle when zoomed. Each
     * stroke stores the rectangle used, or null, so printMarkToBMP can replay the same mapping at
     * full size.
     */
    private void printMarkToDisplayBMP() {
        if (!Dimensions.bmpForDisplaying.isMutable())
            Dimensions.bmpForDisplaying = Dimensions.bmpForDisplaying.copy(Bitmap.Config.ARGB_8888, true);

        final Canvas canvas = new Canvas(Dimensions.bmpForDisplaying);
        float sx, sy, tx, ty;

        if (_zoomer.isZoomed) {
            sx = _zoomer.zoomRect.width() / PhotoEditorView._boundsChecker.imageWidth;
            sy = _zoomer.zoomRect.height() / PhotoEditorView._boundsChecker.imageHeight;
            tx = -PhotoEditorView._boundsChecker.imageBounds.origin.x * sx + _zoomer.zoomRect.left;
            ty = -PhotoEditorView._boundsChecker.imageBounds.origin.y * sy + _zoomer.zoomRect.top;

            for (PaintPathData path : paintPaths) {
                path.transformAndDrawPathToRect(canvas, sx, sy, tx, ty);
                path.saveZoomedState(_zoomer.zoomRect);
            }
        } else {
            sx = (float) Dimensions.bmpForDisplaying.getWidth() / PhotoEditorView._boundsChecker.imageWidth;
            sy = (float) Dimensions.bmpForDisplaying.getHeight() / PhotoEditorView._boundsChecker.imageHeight;
            tx = -PhotoEditorView._boundsChecker.imageBounds.origin.x * sx;
            ty = -PhotoEditorView._boundsChecker.imageBounds.origin.y * sy;

            for (PaintPathData path : paintPaths) {
                path.transformAndDrawPathToRect(canvas, sx, sy, tx, ty);
                path.saveZoomedState(null);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The lock pairs with onSizeChanged, so a reset cannot be lost between the check and
        // setting the flag.
        synchronized (lock_init) {
            if (!initiated) {
                initPars();

                initiated = true;
            }
        }

        // draw image for display
        if (_zoomer.isZoomed) {
            _zoomer.drawZoomed(Dimensions.bmpForDisplaying, canvas, PhotoEditorView._boundsChecker.sourceRect, PhotoEditorView._boundsChecker.displayRect);
            synchronized (paintPaths) {
                for (PaintPathData path : paintPaths)
                    path.draw(canvas);
            }
        } else {
            canvas.drawBitmap(Dimensions.bmpForDisplaying, null, PhotoEditorView._boundsChecker.displayRect, null);
            synchronized (paintPaths) {
                for (PaintPathData path : paintPaths)
                    path.draw(canvas);
            }
        }

        // Bars go on top so strokes or zoomed image parts outside the image area stay hidden.
        for (int i = 0; i < blackRects.length; i++)
            canvas.drawRect(blackRects[i], blackPaintForBordRect);


        // Once a stroke becomes PAINT, Apply turns into the print-to-display action and its title
        // changes. The title switches back only when no unprinted strokes remain, for example
        // after back removes them or a print commits them.
        if (touchRegime == TouchRegime.PAINT) {
            if (!isPrintToDisplayRegime) {
                isPrintToDisplayRegime = true;
                PhotoEditorActivity.This.set_new_title(R.string.printMarkerToBitmap);
            }
        } else {
            if (paintPaths.isEmpty() && isPrintToDisplayRegime) {
                isPrintToDisplayRegime = false;
                PhotoEditorActivity.This.set_new_title(R.string.Apply);
            }
        }
    }

    /**
     * Forces paint mode, sets up the zoom controller for the display bitmap size, and starts a
     * cleared red stroke.
     */
    private void initPars() {
        if (!paintZoomSwitch.isChecked())
            paintZoomSwitch.setChecked(true);

        _zoomer.init(PhotoEditorView.view, Dimensions.bmpForDisplaying.getWidth(), Dimensions.bmpForDisplaying.getHeight(), PhotoEditorView._boundsChecker, ZoomMode.PHOTO_EDITOR_PAINT);

        currentPathData = new PaintPathData(Color.RED, true);
        currentPathData.clear();

        // black bars cover the view area outside the displayed image
        if (PhotoEditorView._boundsChecker.imageAspectRatio > PhotoEditorView._boundsChecker.viewAspectRatio) {
            blackRects[0].set(0, 0, PhotoEditorView.view.getWidth(), PhotoEditorView._boundsChecker.imageBounds.origin.y);
            blackRects[1].set(0, PhotoEditorView._boundsChecker.imageBounds.origin.y + PhotoEditorView._boundsChecker.imageHeight, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        } else {
            blackRects[0].set(0, 0, PhotoEditorView._boundsChecker.imageBounds.origin.x, PhotoEditorView.view.getHeight());
            blackRects[1].set(PhotoEditorView._boundsChecker.imageBounds.origin.x + PhotoEditorView._boundsChecker.imageWidth, 0, PhotoEditorView.view.getWidth(), PhotoEditorView.view.getHeight());
        }
    }

    /**
     * Guards initiated between onSizeChanged and draw.
     */
    Object lock_init = new Object();
    private boolean initiated;
    /**
     * isPrintToDisplayRegime is set and cleared in draw and read by apply. isHavePrinted records
     * that at least one layer sits on the display bitmap, which back and apply use.
     */
    boolean isPrintToDisplayRegime, isHavePrinted;
    /**
     * Reused for every zoom move instead of a new vector per event.
     */
    Vector2d newPos = new Vector2d();

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown lets the detector follow the rest of the gesture, which
         * double-tap detection needs.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap resets an active zoom, or else zooms in at the tapped point.
            if (_zoomer.isZoomed)
                _zoomer.resetZoom();
            else
                _zoomer.zoomAt(e.getX(), e.getY(), PhotoEditorView._boundsChecker.imageWidth, PhotoEditorView._boundsChecker.imageHeight, PhotoEditorView._boundsChecker.imageBounds.origin, 10);
            return true;
        }
    }

    /**
     * Called with 1 when apply ends without printing or when the full-size print task completes.
     */
    private PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener;

    @Override
    public void setOnFinishListener(PhotoEditorDrawAndTouchInterface.OnFinish onFinishListener) {
        this.onFinishListener = onFinishListener;
    }
}
