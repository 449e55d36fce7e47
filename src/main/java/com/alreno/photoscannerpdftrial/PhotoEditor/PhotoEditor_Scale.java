/*
 * Lets the user change an image's aspect ratio while keeping its pixel count. A rectangle of fixed
 * area is placed over the picture, and either dragging one of its edge handles or picking a preset
 * from the option strip reshapes it. Each draw first builds the rectangle from the view bounds if
 * needed, then turns the rectangle's width-to-height ratio into a scale factor and previews the
 * bitmap stretched by it; apply resizes Dimensions.bmp in the background with the same factor. The
 * currentRatio field selects the mode: only at -1 are handles drawn and touches handled. The
 * initiated flag, guarded by lock_init, forces a rebuild after a size change or when the UI is
 * shown again.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;

public class PhotoEditor_Scale
        implements PhotoEditorDrawAndTouchInterface {

    /**
     * Width-to-height ratio of the display bitmap, captured in initPars; rectangle ratios are
     * divided by it to get the scale factor.
     */
    float bmpRatio;
    /**
     * Mode selector: -1 means free dragging with handles shown; any other value is the preset in
     * effect. initPars resets it to bmpRatio, so handles stay hidden until the free option is
     * chosen.
     */
    private float currentRatio;
    private HorizontalScrollView optionsScrollView;
    private OnFinish onFinishListener;
    Matrix bitmapScaleMatrix = new Matrix();
    /**
     * Corners in view coordinates, ordered top-left, top-right, bottom-right, bottom-left as built
     * in initPars; width is angles[1].x - angles[0].x and height is angles[3].y - angles[0].y.
     */
    public Vector2d[] angles;
    /**
     * One slot only, so a drag follows a single finger.
     */
    private final ForTouch[] touches = new ForTouch[1];

    /**
     * Midpoints of the top, right, bottom and left edges; their indices are the ID_nearCenter
     * values that secondRegimeTouchMove switches on.
     */
    private final Vector2d[] centersLines;
    private int radiusAlfa, radius;
    /**
     * area_scaled_rect stays fixed while dragging, so a drag changes only the shape; the min and
     * max limits are fractions of the bounds set in initPars.
     */
    private float area_scaled_rect, min_width, min_height, max_width, max_height;

    /**
     * The starting rectangle spans a third of the bounds; drags must keep each side between 15%
     * and 70% of the bounds and the ratio within 3:1 either way.
     */
    private final float
    critical_distance = 100,
    domain_scaled_rect_ratio = 0.333f,
    max_critical_scaled_rect_ratio = 0.7f,
    min_critical_scaled_rect_ratio = 0.15f,
    max_ratio = 3.0f
    ;
    /**
     * Handle marker sizes: a stem this long pointing away from the edge, capped by a crossbar;
     * length_paral_edge/2 is integer division, giving 15.
     */
    private final int
            length_norm_edge = 40,
            length_paral_edge = 30;
    Vector2d newPos = new Vector2d();

    /**
     * Gives colour feedback on the option items; only ACTION_UP selects a ratio, found by the
     * item's label text.
     */
    private final View.OnTouchListener item_listener = new View.OnTouchListener() {
        // Defines the one method for the interface, which is called when the View is touched.
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    view.setBackgroundColor(PhotoEditorActivity.default_color);
                    return true;
                case MotionEvent.ACTION_HOVER_EXIT:
                    view.setBackgroundColor(PhotoEditorActivity.default_color);
                    return true;
                case MotionEvent.ACTION_HOVER_MOVE:
                    view.setBackgroundColor(PhotoEditorActivity.default_color);
                    return true;
                case MotionEvent.ACTION_SCROLL:
                    view.setBackgroundColor(PhotoEditorActivity.default_color);
                    return true;
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(PhotoEditorActivity.touch_down_color);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setBackgroundColor(PhotoEditorActivity.default_color);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    view.setBackgroundColor(PhotoEditorActivity.default_color);
                    return true;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(PhotoEditorActivity.default_color);
                    view.performClick();
                    // Expects each option to be a RelativeLayout whose first child is the TextView
                    // holding its label.
                    String s = ((TextView)((RelativeLayout)view).getChildAt(0)).getText().toString();
                    setNewRatio(getIDfromName(s));
                    return true;
            }
            return false;
        }
    };
    /**
     * Index 0 (-1) is free mode, index 1 (-2) uses the display bitmap's own ratio, and the rest
     * are fixed width-to-height ratios; indices come from getIDfromName.
     */
    private final float[] ratioItems = new float[]{-1, -2, 0.70706f, 1.41430f, 0.63061f, 1.58577f, 1, 0.5f, 2};
    private final int count_number = 4;
    /**
     * Guards initiated between onSizeChanged and draw, so a size change makes the next draw
     * rebuild the rectangle.
     */
    Object lock_init = new Object();
    private boolean initiated, isShowingToast;
    private final Paint paintEdges, paintAngles, paintAnglesAlfa, paintContourPath;
    private final Path quadrangle;

    /**
     * The paints read colours through PhotoEditorView.view, so that view must already exist when
     * this is built.
     */
    public PhotoEditor_Scale(HorizontalScrollView linearLayout) {
        angles = new Vector2d[4];
        centersLines = new Vector2d[4];
        initInterface(linearLayout);
        initiated = false;

        int color = PhotoEditorView.view.getResources().getColor(R.color.green_dark);
        paintEdges = new Paint();
        paintEdges.setColor(color);
        paintEdges.setStrokeWidth(4.0f);
        paintEdges.setAlpha(255);
        paintEdges.setAntiAlias(true);
        paintAngles = new Paint();
        paintAngles.setColor(color);
        paintAngles.setAntiAlias(true);
        paintAngles.setAlpha(255);
        paintAngles.setStrokeWidth(8.0f);
        paintAnglesAlfa = new Paint();
        paintAnglesAlfa.setColor(color);
        paintAnglesAlfa.setAntiAlias(true);
        paintAnglesAlfa.setAlpha(120);
        paintContourPath = new Paint();
        paintContourPath.setColor(color);
        paintContourPath.setAntiAlias(true);
        paintContourPath.setStrokeWidth(6.0f);
        paintContourPath.setStyle(Paint.Style.STROKE);

        quadrangle = new Path();
    }

    @Override
    public void setOnFinishListener(OnFinish listener) {
        onFinishListener = listener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock_init) {
            // Only marks the state stale; the bounds are read again lazily on the next draw.
            initiated = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void showOwnUI() {
        // Reopening the tool restarts the rectangle and puts the mode back to the bitmap's own
        // ratio.
        initiated = false;
        optionsScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOwnUI() {
        optionsScrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void apply() {
        // Runs on the thread pool executor; onPreExecute and onPostExecute run on the UI thread
        // around the background rescale.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                PhotoEditorActivity.isChangedImage = true;
                PhotoEditorActivity.This.showBeautifulBar();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Same factor as the preview, so the result matches what was shown. Example: a
                // 1000x500 bitmap (ratio 2) with a square rectangle gives sqrt(1/2) = 0.7071, so
                // 707x707, about the same pixel count.
                float currentRatio = Math.abs(angles[1].x - angles[0].x) / Math.abs(angles[3].y - angles[0].y);
                float scaleFactor = (float) Math.sqrt(currentRatio / bmpRatio);
                // Width is multiplied and height divided by the factor, so the area stays the same
                // and the new ratio becomes bmpRatio * factor^2, which is the rectangle's ratio.
                // Sizes are truncated by the int casts.
                Dimensions.bmp = Bitmap.createScaledBitmap(Dimensions.bmp,
                        (int) (Dimensions.bmp.getWidth() * scaleFactor), (int) (Dimensions.bmp.getHeight() *(1.0f/scaleFactor)), false);
                Dimensions.createBitmapForDisplaying();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onFinishListener must be set before apply is called; it is told 1 only after the
                // bitmap and its display copy have been replaced.
                onFinishListener.onFinish(1);
                PhotoEditorActivity.This.hideBeautifulBar();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void calculateMatrixForBMP() {
        // This local shadows the currentRatio field: the preview always follows the rectangle's
        // shape, whatever the mode.
        float currentRatio = Math.abs(angles[1].x - angles[0].x) / Math.abs(angles[3].y - angles[0].y);
        float scaleFactor = (float) Math.sqrt(currentRatio / bmpRatio);
        float inverse = 1.f/scaleFactor;
        // Passes the pixel size the bitmap will get on apply, computed the same way as in apply.
        setNewBMPdimensionsToTextFields((int) (Dimensions.bmp.getWidth()*scaleFactor), (int) (Dimensions.bmp.getHeight()*inverse));

        float disp_width = Dimensions.bmpForDisplaying.getWidth()*scaleFactor;
        float disp_height = Dimensions.bmpForDisplaying.getHeight()*inverse;
        float disp_ratio = currentRatio;
        float fit_width, fit_height;
        // Fit to the view: match the view's width when the target is wider than the bounds' ratio,
        // otherwise match its height.
        if(disp_ratio > PhotoEditorView._boundsChecker.ratio) {
            fit_width = PhotoEditorView.view.getWidth();
            fit_height = fit_width / disp_ratio;
        } else {
            fit_height = PhotoEditorView.view.getHeight();
            fit_width = fit_height*disp_ratio;
        }

        // These simplify to fit_width / bmpForDisplaying width and fit_height / bmpForDisplaying
        // height, so the display bitmap ends up exactly fit_width by fit_height.
        float sX = (fit_width/disp_width)*scaleFactor;
        float sY = (fit_height/disp_height)*inverse;
        bitmapScaleMatrix.reset();
        // Order matters: move the bitmap's centre to the origin, scale about it, then move it to
        // the view centre, so the preview stays centred.
        bitmapScaleMatrix.setTranslate(-0.5f*Dimensions.bmpForDisplaying.getWidth(), -0.5f*Dimensions.bmpForDisplaying.getHeight());
        bitmapScaleMatrix.postScale(sX, sY);
        bitmapScaleMatrix.postTranslate(0.5f* PhotoEditorView.view.getWidth(), 0.5f* PhotoEditorView.view.getHeight());
    }

    private void initPars() {
        isShowingToast = false;
        // Starts at a third of the bounds, then narrows one side so the rectangle matches the
        // bitmap's ratio.
        float coord_width = PhotoEditorView._boundsChecker.width * domain_scaled_rect_ratio;
        float coord_height = PhotoEditorView._boundsChecker.height * domain_scaled_rect_ratio;
        bmpRatio = (float) Dimensions.bmpForDisplaying.getWidth() / (float) Dimensions.bmpForDisplaying.getHeight();
        // Example: bounds 900x600 (ratio 1.5) and a 2:1 bitmap give 300x200; for a 1:1 bitmap the
        // height stays 200 and the width becomes 200.
        if (bmpRatio > PhotoEditorView._boundsChecker.ratio)
            coord_height = coord_width / bmpRatio;
        else
            coord_width = coord_height * bmpRatio;

        currentRatio = bmpRatio;
        int disp_width = PhotoEditorView._boundsChecker.width, disp_height = PhotoEditorView._boundsChecker.height;
        area_scaled_rect = coord_width * coord_height;

        // Drag limits are taken from the bounds, not from the rectangle, so they do not change
        // while dragging.
        min_width = disp_width * min_critical_scaled_rect_ratio;
        min_height = disp_height * min_critical_scaled_rect_ratio;
        max_width = disp_width * max_critical_scaled_rect_ratio;
        max_height = disp_height * max_critical_scaled_rect_ratio;

        // The rectangle is centred within the bounds rect, offset from its origin.
        angles[0] = PhotoEditorView._boundsChecker.rect.origin.addReturnVector2d(new Vector2d(0.5f * (disp_width-coord_width), 0.5f * (disp_height-coord_height)));
        angles[1] = new Vector2d(angles[0].x + coord_width, angles[0].y);
        angles[2] = new Vector2d(angles[0].x + coord_width, angles[0].y + coord_height);
        angles[3] = new Vector2d(angles[0].x, angles[0].y + coord_height);

        for(int i=0; i < centersLines.length; i++)
            centersLines[i] = new Vector2d();

        angles[0].ratioPoint(angles[1], 0.5f, centersLines[0]);
        angles[1].ratioPoint(angles[2], 0.5f, centersLines[1]);
        angles[2].ratioPoint(angles[3], 0.5f, centersLines[2]);
        angles[3].ratioPoint(angles[0], 0.5f, centersLines[3]);

        // Drops any drag left from before the rebuild.
        for (int i=0; i < touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }

        String disp = String.valueOf(Dimensions.bmp.getWidth()).substring(0, Math.min(String.valueOf(Dimensions.bmp.getWidth()).length(), count_number));
        disp = String.valueOf(Dimensions.bmp.getHeight()).substring(0, Math.min(String.valueOf(Dimensions.bmp.getHeight()).length(), count_number));
    }

    private void drawContour(Canvas canvas) {
        // Midpoints are recomputed every frame here, so the handle hit test in touchListener uses
        // positions as they were last drawn.
        angles[0].ratioPoint(angles[1], 0.5f, centersLines[0]);
        angles[1].ratioPoint(angles[2], 0.5f, centersLines[1]);
        angles[2].ratioPoint(angles[3], 0.5f, centersLines[2]);
        angles[3].ratioPoint(angles[0], 0.5f, centersLines[3]);
        quadrangle.reset();
        quadrangle.moveTo(angles[0].x, angles[0].y);
        quadrangle.lineTo(angles[1].x, angles[1].y);
        quadrangle.lineTo(angles[2].x, angles[2].y);
        quadrangle.lineTo(angles[3].x, angles[3].y);
        quadrangle.close();

        canvas.drawPath(quadrangle, paintContourPath);

        canvas.drawRect(centersLines[0].x-radiusAlfa, centersLines[0].y-radiusAlfa,  centersLines[0].x+radiusAlfa, centersLines[0].y+radiusAlfa , paintAnglesAlfa);
        canvas.drawRect(centersLines[1].x-radiusAlfa, centersLines[1].y-radiusAlfa,  centersLines[1].x+radiusAlfa, centersLines[1].y+radiusAlfa , paintAnglesAlfa);
        canvas.drawRect(centersLines[2].x-radiusAlfa, centersLines[2].y-radiusAlfa,  centersLines[2].x+radiusAlfa, centersLines[2].y+radiusAlfa , paintAnglesAlfa);
        canvas.drawRect(centersLines[3].x-radiusAlfa, centersLines[3].y-radiusAlfa,  centersLines[3].x+radiusAlfa, centersLines[3].y+radiusAlfa , paintAnglesAlfa);
        canvas.drawRect(centersLines[0].x-radius, centersLines[0].y-radius,  centersLines[0].x+radius, centersLines[0].y+radius , paintAngles);
        canvas.drawRect(centersLines[1].x-radius, centersLines[1].y-radius,  centersLines[1].x+radius, centersLines[1].y+radius , paintAngles);
        canvas.drawRect(centersLines[2].x-radius, centersLines[2].y-radius,  centersLines[2].x+radius, centersLines[2].y+radius , paintAngles);
        canvas.drawRect(centersLines[3].x-radius, centersLines[3].y-radius,  centersLines[3].x+radius, centersLines[3].y+radius , paintAngles);

        // Stems point away from the rectangle: up, right, down and left for edges 0 to 3.
        canvas.drawLine(centersLines[0].x,  centersLines[0].y,   centersLines[0].x, centersLines[0].y - length_norm_edge, paintAngles);
        canvas.drawLine(centersLines[1].x,  centersLines[1].y,   centersLines[1].x + length_norm_edge, centersLines[1].y, paintAngles);
        canvas.drawLine(centersLines[2].x,  centersLines[2].y,   centersLines[2].x, centersLines[2].y + length_norm_edge, paintAngles);
        canvas.drawLine(centersLines[3].x,  centersLines[3].y,   centersLines[3].x - length_norm_edge,centersLines[3].y, paintAngles);

        // Crossbars sit at the stem ends, parallel to their edges.
        canvas.drawLine(centersLines[0].x + length_paral_edge/2,  centersLines[0].y -  length_norm_edge,   centersLines[0].x - length_paral_edge/2, centersLines[0].y - length_norm_edge, paintAngles);
        canvas.drawLine(centersLines[1].x + length_norm_edge,  centersLines[1].y - length_paral_edge/2,   centersLines[1].x + length_norm_edge, centersLines[1].y + length_paral_edge/2, paintAngles);
        canvas.drawLine(centersLines[2].x + length_paral_edge/2,  centersLines[2].y + length_norm_edge,   centersLines[2].x - length_paral_edge/2, centersLines[2].y + length_norm_edge, paintAngles);
        canvas.drawLine(centersLines[3].x - length_norm_edge,  centersLines[3].y - length_paral_edge/2,   centersLines[3].x - length_norm_edge,centersLines[3].y + length_paral_edge/2, paintAngles);
    }
    @Override
    public void draw(Canvas canvas) {
        // The first draw after construction, a size change or showOwnUI rebuilds the rectangle,
        // because the view bounds are needed.
        synchronized (lock_init) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }
        calculateMatrixForBMP();
        canvas.drawBitmap(Dimensions.bmpForDisplaying, bitmapScaleMatrix, null);
        // Handles are drawn only in free mode; preset modes show just the stretched preview.
        if (currentRatio == -1)
            drawContour(canvas);
    }
    /**
     * Stores the touch as the drag origin and picks the index of the smallest NormSqr among the
     * four midpoints. The nested comparisons give an exact minimum, and ties go to the lower
     * index.
     */
    private void searchNearNode(float x, float y, ForTouch pos){
        float dist1 = centersLines[0].subtract(x, y).NormSqr();
        float dist2 = centersLines[1].subtract(x, y).NormSqr();
        float dist3 = centersLines[2].subtract(x, y).NormSqr();
        float dist4 = centersLines[3].subtract(x, y).NormSqr();
        pos.oldTouchPos.setV(x, y);
        if (dist1 > dist2)
            if (dist2 > dist3)
                if (dist3 > dist4)
                    pos.ID_nearCenter = 3;
                else
                    pos.ID_nearCenter = 2;
            else if (dist2 > dist4)
                pos.ID_nearCenter = 3;
            else
                pos.ID_nearCenter = 1;
        else if (dist1 > dist3)
            if (dist3 > dist4)
                pos.ID_nearCenter = 3;
            else
                pos.ID_nearCenter = 2;
        else if (dist1 > dist4)
            pos.ID_nearCenter = 3;
        else
            pos.ID_nearCenter = 0;
    }
    /**
     * Moves the dragged edge by the finger's movement while the centre stays in place; the other
     * side is resized so that width times height stays area_scaled_rect.
     */
    private void secondRegimeTouchMove(float x, float y, ForTouch pos){
        pos.deltaTranslation.setV(x - pos.oldTouchPos.x, y - pos.oldTouchPos.y);
        float new_width, new_height, trans0, trans1;
        switch (pos.ID_nearCenter){
            case 0:
                // Top handle: moving up (negative dy) makes it taller. Example: area 90000,
                // 300x300, dy = -60 gives height 360 and width 250; trans is -50, so each side
                // moves in by 25.
                new_height = Math.abs(angles[3].y - angles[0].y - pos.deltaTranslation.y);
                new_width = area_scaled_rect/new_height;
                if (!checkNewRect(new_width, new_height))
                    return;
                float trans = new_width - Math.abs(angles[1].x - angles[0].x);
                angles[0].add(-0.5f*trans, 0.5f*pos.deltaTranslation.y);
                angles[1].add(0.5f*trans, 0.5f*pos.deltaTranslation.y);
                angles[2].add(0.5f*trans, -0.5f*pos.deltaTranslation.y);
                angles[3].add(-0.5f*trans, -0.5f*pos.deltaTranslation.y);
                break;
            case 1:
                // Right handle: the width grows by dx, split evenly between the two sides; trans0
                // is how much the height shrinks, split between top and bottom.
                new_width = Math.abs(angles[1].x - angles[0].x + pos.deltaTranslation.x);
                new_height = area_scaled_rect/new_width;
                if (!checkNewRect(new_width, new_height))
                    return;
                trans0 = Math.abs(angles[3].y - angles[0].y) - new_height;
                angles[0].add(-0.5f*pos.deltaTranslation.x, 0.5f*trans0);
                angles[1].add(0.5f*pos.deltaTranslation.x, 0.5f*trans0);
                angles[2].add(0.5f*pos.deltaTranslation.x, -0.5f*trans0);
                angles[3].add(-0.5f*pos.deltaTranslation.x, -0.5f*trans0);
                break;
            case 2:
                // Bottom handle mirrors the top: moving down (positive dy) makes it taller, and
                // trans is how much the width shrinks.
                new_height = Math.abs(angles[3].y - angles[0].y + pos.deltaTranslation.y);
                new_width = area_scaled_rect/new_height;
                if (!checkNewRect(new_width, new_height))
                    return;
                trans = Math.abs(angles[1].x - angles[0].x) - new_width;
                angles[0].add(0.5f*trans, -0.5f*pos.deltaTranslation.y);
                angles[1].add(-0.5f*trans, -0.5f*pos.deltaTranslation.y);
                angles[2].add(-0.5f*trans, 0.5f*pos.deltaTranslation.y);
                angles[3].add(0.5f*trans, 0.5f*pos.deltaTranslation.y);
                break;
            case 3:
                // Left handle mirrors the right: moving left (negative dx) makes it wider, and
                // trans0 is how much the height grows.
                new_width = Math.abs(angles[1].x - angles[0].x - pos.deltaTranslation.x);
                new_height = area_scaled_rect/new_width;
                if (!checkNewRect(new_width, new_height))
                    return;
                trans0 = new_height - Math.abs(angles[3].y - angles[0].y);
                angles[1].add(-0.5f*pos.deltaTranslation.x, -0.5f*trans0);
                angles[2].add(-0.5f*pos.deltaTranslation.x, 0.5f*trans0);
                angles[0].add(0.5f*pos.deltaTranslation.x, -0.5f*trans0);
                angles[3].add(0.5f*pos.deltaTranslation.x, 0.5f*trans0);
                break;
        }
        // Only an accepted step moves the origin for the next delta.
        pos.oldTouchPos.setV(x, y);
    }

    @Override
    public boolean touchListener(MotionEvent event) {
        // Outside free mode touches are not consumed and go on to whatever handles them next.
        if (currentRatio != -1)
            return false;
        int i = event.getPointerCount(), pointerID = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                searchNearNode(event.getX(), event.getY(), touches[0]);
                // A drag starts only when the touch's NormSqr to the nearest midpoint is under
                // 10000, which is 100 squared.
                if (centersLines[touches[0].ID_nearCenter].subtract(event.getX(), event.getY()).NormSqr() < 10000) {
                    // For ACTION_DOWN the action index is 0, so later moves read the first
                    // pointer.
                    touches[0].index = pointerID;
                    touches[0].isActive = true;
                }else
                    touches[0].isActive = false;
                break;
            case MotionEvent.ACTION_UP:
                if (touches[0].isActive) {
                    touches[0].clearValues();
                    PhotoEditorView.view.invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            // Extra fingers are consumed but ignored; only the first touch drives the drag.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (touches[0].isActive){
                    secondRegimeTouchMove( event.getX(touches[0].index), event.getY(touches[0].index), touches[0]);
                    PhotoEditorView.view.invalidate();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * For a preset, rebuilds the rectangle centred with that ratio and resets area_scaled_rect;
     * for -1 it keeps the current rectangle and only switches on the handles.
     */
    private void setNewRatio(int number) {
        float newR = ratioItems[number];
        currentRatio = newR;
        if(newR != -1) {
            if(currentRatio == -2)
                currentRatio = (float) Dimensions.bmpForDisplaying.getWidth() / (float) Dimensions.bmpForDisplaying.getHeight();
            AppData.logError(AppData.logTag, "setNewRatio = "+currentRatio);
            float new_width = 0, new_height = 0;
            // In the else branch new_width stays 0, so below the width is taken from the height;
            // either way the longer side is a third of the view.
            if(currentRatio > PhotoEditorView._boundsChecker.ratio) {
                new_width = PhotoEditorView.view.getWidth();
                new_height = new_width / currentRatio;
            } else {
                new_height = PhotoEditorView.view.getHeight();
            }

                float coord_width = new_width * domain_scaled_rect_ratio;
                float coord_height = new_height * domain_scaled_rect_ratio;

                if (currentRatio > PhotoEditorView._boundsChecker.ratio)
                    coord_height = coord_width / currentRatio;
                else
                    coord_width = coord_height * currentRatio;
                // Midpoints are not updated here; drawContour refreshes them only when free mode
                // is drawn.
                area_scaled_rect = coord_width * coord_height;
                angles[0] = PhotoEditorView._boundsChecker.rect.origin.addReturnVector2d(new Vector2d(0.5f * (PhotoEditorView._boundsChecker.width - coord_width), 0.5f * (PhotoEditorView._boundsChecker.height - coord_height)));
                angles[1] = new Vector2d(angles[0].x + coord_width, angles[0].y);
                angles[2] = new Vector2d(angles[0].x + coord_width, angles[0].y + coord_height);
                angles[3] = new Vector2d(angles[0].x, angles[0].y + coord_height);
        }
        PhotoEditorView.view.invalidate();
    }

    /**
     * The loop steps i by two (the body increment plus the loop's), checking children 1, 3, 5 and
     * so on, while id counts 0, 1, 2, so the k-th odd child maps to ratioItems[k].
     */
    private int getIDfromName(String s1) {
        LinearLayout linearLayout = (LinearLayout) optionsScrollView.getChildAt(0);
        for (int i = 1, id=0; i < linearLayout.getChildCount(); i++, id++) {
            if(((TextView)((RelativeLayout)linearLayout.getChildAt(i)).getChildAt(0)).getText().toString().contentEquals(s1))
                return id;
            i++;
        }
        // An unmatched label falls back to 0, which is free mode.
        return 0;
    }

    private void initInterface(HorizontalScrollView scrollView) {
        optionsScrollView = scrollView;
        LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
        // Only odd-index children are options, the same ones getIDfromName counts.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if(i%2!=0) {
                linearLayout.getChildAt(i).setOnTouchListener(item_listener);
                linearLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    }

    /**
     * Example with bounds 900x600: widths must be within 135 to 630 and heights within 90 to 420;
     * 600x150 passes those limits but fails because its ratio, 4, exceeds 3.
     */
    boolean checkNewRect(float new_width, float new_height) {
        boolean isInBounds = true;

        if (min_height > new_height || new_height > max_height || min_width > new_width || new_width > max_width)
            isInBounds = false;
        else {
            float ratio = new_width / new_height;
            if (ratio > max_ratio || 1.f / ratio > max_ratio)
                isInBounds = false;
        }

        return isInBounds;
    }

    private void setNewBMPdimensionsToTextFields(int w_new, int h_new) {
        // Keeps at most count_number leading characters, so 12345 becomes "1234".
        String w_disp = String.valueOf(w_new).substring(0, Math.min(String.valueOf(w_new).length(), count_number));
        String h_disp = String.valueOf(h_new).substring(0, Math.min(String.valueOf(h_new).length(), count_number));
    }
}
