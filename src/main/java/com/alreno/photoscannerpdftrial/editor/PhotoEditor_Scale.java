/*
 * Lets the user change an image's aspect ratio by stretching it while keeping its pixel area, and
 * previews the result on the editor canvas. A guide rectangle in view coordinates holds the target
 * proportions. A preset picked from the options strip sets that rectangle directly, while free
 * mode lets one finger drag a side handle to resize it symmetrically at constant area. On each
 * draw, the rectangle's width-to-height ratio drives the matrix that stretches and fits the
 * display bitmap, and apply() resamples the full bitmap to the same ratio on a background thread.
 * Working state is rebuilt lazily by draw whenever showOwnUI or onSizeChanged clears initiated, so
 * a draw must happen before touches are handled.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alreno.photoscannerpdftrial.ColorIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoEditor_Scale implements PhotoEditorDrawAndTouchInterface{

    /**
     * Length of the outward stroke drawn from each side midpoint; LENGTH_PARAL_EDGE is the width
     * of the crossbar at its tip, which together form a T.
     */
    private static final int LENGTH_NORM_EDGE = 40;
    private static final int LENGTH_PARAL_EDGE = 30;
    /**
     * Negative sentinels for the free and original modes; no real width/height ratio can equal
     * them.
     */
    private static final float RATIO_ORIGINAL = -2;
    private static final float RATIO_ANY = -1;
    /**
     * Preset width-to-height ratios; each landscape value is roughly the reciprocal of its
     * portrait one.
     */
    private static final float RATIO_A4_P =  0.70706f;
    private static final float RATIO_A4_L =  1.4143f;
    private static final float RATIO_CC_P =  0.63061f;
    private static final float RATIO_CC_L =  1.58577f;
    private static final float RATIO_1_1 = 1;
    private static final float RATIO_1_2 = 0.5f;
    private static final float RATIO_2_1 = 2f;
    /**
     * A preset rectangle is one third of the size that the chosen ratio would occupy when fitted
     * to the view.
     */
    private static final float DOMAIN_SCALED_RECT_RATIO = 0.333f;
    /**
     * The dragged rectangle's width and height must stay between 15% and 70% of the crop width and
     * height.
     */
    private static final float MIN_CRITICAL_SCALED_RECT_RATIO = 0.15f;
    private static final float MAX_CRITICAL_SCALED_RECT_RATIO = 0.7f;
    /**
     * Neither width/height nor height/width may exceed 3 during a drag.
     */
    private static final float MAX_RATIO = 3;

    private final HorizontalScrollView optionsScrollView;

    private final PhotoEditorView photoEditorView;

    /**
     * Size bounds for checkNewRect, derived from the crop size in initPars.
     */
    private float min_width,min_height,max_width,max_height;

    /**
     * bmpRatio is the display bitmap's own ratio. currentRatio is RATIO_ANY in free mode and
     * otherwise the numeric ratio in force.
     */
    private float bmpRatio;
    private float currentRatio;

    /**
     * Area kept constant while a side handle is dragged; it is reset whenever the rectangle is
     * rebuilt.
     */
    private float area_scaled_rect;

    // touch handler
    private final int count_number = 4;
    /**
     * Rebuilt on every draw from the rectangle's current ratio.
     */
    private final Matrix bitmapScaleMatrix=new Matrix();
    /**
     * Holds a single slot, so only one finger drags at a time.
     */
    private final ForTouch[] touches = new ForTouch[1];
    /**
     * Corners in the order top-left, top-right, bottom-right, bottom-left, as built in initPars
     * and setNewRatio.
     */
    private final Vector2d[] angles = new Vector2d[4];
    /**
     * Midpoint of the side running from angles[i] to angles[i+1]; index 0 is the top side, 1 the
     * right, 2 the bottom and 3 the left.
     */
    private final Vector2d[] centersLines = new Vector2d[4];

    private OnFinish onFinishListener;
    private final int default_color;

    /**
     * A touch grabs a handle only if it lands within 100 pixels of that side's midpoint.
     */
    private static final float CRITICAL_DISTANCE = 100f;
    private final Paint paintAngles, paintAnglesAlfa, paintContourPath;
    private int radiusAlpha = 0, radius = 0;
    private final Path quadrangle;

    /**
     * Wires the ratio items and prepares the paints. The geometry is not built here; the first
     * draw builds it through initPars.
     */
    public PhotoEditor_Scale(HorizontalScrollView scrollView, PhotoEditorView editorView){
        this.photoEditorView = editorView;
        optionsScrollView = scrollView;
        default_color = editorView.getResources().getColor(android.R.color.transparent);
        LinearLayout radio_grp = (LinearLayout)scrollView.getChildAt(0);
        for(int i = 0; i<radio_grp.getChildCount(); i++) {
            // Only even-indexed children of the strip's row get the ratio listener.
            if(i%2==0){
                radio_grp.getChildAt(i).setOnClickListener(item_listener);
            }
        }

        initiated = false;

        // for drawing
        int cl = editorView.getResources().getColor(ColorIds.editorAccent);
        paintAngles = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAngles.setColor(cl);
        paintAngles.setAlpha(255);
        paintAngles.setStrokeWidth(8);
        paintAnglesAlfa = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAnglesAlfa.setColor(cl);
        paintAnglesAlfa.setAlpha(120);
        paintContourPath = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintContourPath.setColor(cl);
        paintContourPath.setStrokeWidth(6);
        paintContourPath.setStyle(Paint.Style.STROKE);
        quadrangle = new Path();

    }

    /**
     * Guards initiated between draw and onSizeChanged, so that a reset is not lost while initPars
     * runs.
     */
    private final Object lock_init = new Object();
    private boolean initiated;
    @Override
    public void draw(Canvas canvas) {

        // Rebuilding here rather than in the constructor lets the crop size and bitmap be read
        // once they are current.
        synchronized (lock_init) {
            if (!initiated) {
                initPars();
                initiated = true;
            }
        }

        // The matrix must be rebuilt before drawing, because the rectangle may have changed since
        // the last frame.
        calculateMatrixForBMP();
        canvas.drawBitmap(Dimensions.bmpForDisplaying, bitmapScaleMatrix, null);

        // drawing
        if (currentRatio == RATIO_ANY)
            drawContour(canvas);
    }

    /**
     * Each ratio item reports its own id, which setNewRatio maps to a ratio.
     */
    private final View.OnClickListener item_listener = view -> {
        setNewRatio(view.getId());
    };

    /**
     * Maps an options item id to a ratio constant. Any other id yields 0.
     */
    private float getRatioFromViewId(final int viewId){
        float ratio = 0;
        if(viewId==ViewIds.ratioAny) ratio = RATIO_ANY;
        else if(viewId==ViewIds.ratioOriginal) ratio = RATIO_ORIGINAL;
        else if(viewId==ViewIds.ratioA4Portrait) ratio = RATIO_A4_P;
        else if(viewId==ViewIds.ratioA4Landscape) ratio = RATIO_A4_L;
        else if(viewId==ViewIds.ratioCardPortrait) ratio = RATIO_CC_P;
        else if(viewId==ViewIds.ratioCardLandscape) ratio = RATIO_CC_L;
        else if(viewId==ViewIds.ratio1x1) ratio = RATIO_1_1;
        else if(viewId==ViewIds.ratio1x2) ratio = RATIO_1_2;
        else if(viewId==ViewIds.ratio2x1) ratio = RATIO_2_1;
        return ratio;
    }
    /**
     * Switches mode. A fixed ratio rebuilds the rectangle centered in the crop area, while
     * RATIO_ANY keeps the current one so dragging starts from the last shape.
     */
    private void setNewRatio(final int viewId){
        float new_ratio = getRatioFromViewId(viewId);
        currentRatio = new_ratio;
        // Free mode leaves the angles and area_scaled_rect untouched.
        if(new_ratio == RATIO_ANY){ }
        else {
            // The original sentinel is replaced by the display bitmap's real ratio, so
            // currentRatio never stays at -2.
            if(new_ratio == RATIO_ORIGINAL) currentRatio = (float) Dimensions.bmpForDisplaying.getWidth() / (float) Dimensions.bmpForDisplaying.getHeight();

            // for best viewing
            float current_w_view, current_h_view;
            // The rectangle is sized as if fitted to the view: full view width when it is wider
            // than imageAspect, otherwise full view height.
            if (currentRatio > PhotoEditorView.boundsChecker.imageAspect) {
                current_w_view = photoEditorView.getWidth();
                current_h_view = current_w_view / currentRatio;
            } else {
                current_h_view = photoEditorView.getHeight();
                current_w_view = current_h_view * currentRatio;
            }
            // For example, with ratio 2 fitted to a 900-wide view, w is 300 and h is recomputed as
            // 150, so the rectangle keeps exactly the chosen ratio.
            float w = current_w_view * DOMAIN_SCALED_RECT_RATIO, h = current_h_view * DOMAIN_SCALED_RECT_RATIO;
            if (currentRatio > PhotoEditorView.boundsChecker.imageAspect) {
                h = w / currentRatio;
            } else {
                w = h * currentRatio;
            }

            // The new area becomes the one that later drags preserve.
            area_scaled_rect = w*h;

            // Half of the leftover crop width and height, measured from localSC.origin, centers
            // the rectangle in the crop area.
            float dx = (PhotoEditorView.boundsChecker.cropWidth - w) * 0.5f, dy = (PhotoEditorView.boundsChecker.cropHeight - h) * 0.5f;
            angles[0] = PhotoEditorView.boundsChecker.localSC.origin.addReturnVector2d(new Vector2d(dx, dy));
            angles[1] = new Vector2d(angles[0].x + w, angles[0].y);
            angles[2] = new Vector2d(angles[0].x + w, angles[0].y + h);
            angles[3] = new Vector2d(angles[0].x,     angles[0].y + h);

        }

        // Redrawing applies the new ratio through calculateMatrixForBMP.
        photoEditorView.invalidate();
    }

    /**
     * Builds a matrix that stretches the display bitmap to the rectangle's ratio and fits it,
     * centered, in the view. For example, a 1000x500 bitmap (bmpRatio 2) with a square rectangle
     * gives async_scale 0.7071, making it about 707x707 with the same area.
     */
    private void calculateMatrixForBMP(){
        // actually, we just need to deform bmp (to keep ratio), but we count it as transformation of the user's screen space
        // i.e. we transform our object following to the rect desired
        float my_ratio = Math.abs(angles[1].x - angles[0].x) / Math.abs(angles[3].y - angles[0].y);
        // Width is multiplied by async_scale and height by its inverse, so the area is unchanged
        // and the ratio becomes bmpRatio*async_scale², which equals my_ratio.
        float async_scale = (float) Math.sqrt(my_ratio/bmpRatio);
        float inv_scale = 1.0f / async_scale;

        float bmp_w = Dimensions.bmpForDisplaying.getWidth()*async_scale,
                bmp_h = Dimensions.bmpForDisplaying.getHeight()*inv_scale;
        // for best viewing
        float current_w_view, current_h_view;
        if(my_ratio > PhotoEditorView.boundsChecker.imageAspect){
            current_w_view = photoEditorView.getWidth();
            current_h_view = current_w_view/my_ratio;
        }
        else{
            current_h_view = photoEditorView.getHeight();
            current_w_view = current_h_view * my_ratio;
        }

        // Multiplying back by async_scale cancels it, so the final x scale is simply
        // current_w_view divided by the bitmap's original width, and the y scale likewise.
        float sx = current_w_view / bmp_w, sy = current_h_view / bmp_h;
        float current_scl_x = sx*async_scale,
                current_scl_y = sy*inv_scale;

        bitmapScaleMatrix.reset();
        // The bitmap center is moved to the origin before scaling and then to the view center, so
        // scaling happens about the center.
        bitmapScaleMatrix.setTranslate(-0.5f*Dimensions.bmpForDisplaying.getWidth(), -0.5f*Dimensions.bmpForDisplaying.getHeight());
        bitmapScaleMatrix.postScale(current_scl_x, current_scl_y);
        bitmapScaleMatrix.postTranslate(0.5f*photoEditorView.getWidth(), 0.5f*photoEditorView.getHeight());
    }

    /**
     * Builds the starting state: a rectangle with the bitmap's own ratio at one third of the crop
     * size, centered, plus the size limits, the midpoints and a cleared touch slot. It also sets
     * currentRatio to the bitmap ratio, so free dragging stays off until the free item is chosen.
     */
    private void initPars() {
        float saved_w = DOMAIN_SCALED_RECT_RATIO*PhotoEditorView.boundsChecker.cropWidth,
                saved_h = DOMAIN_SCALED_RECT_RATIO*PhotoEditorView.boundsChecker.cropHeight;
        bmpRatio = (float) Dimensions.bmpForDisplaying.getWidth() / (float) Dimensions.bmpForDisplaying.getHeight();

        // Only one dimension is shrunk, so the rectangle takes the bitmap's ratio while fitting
        // inside the third-size box.
        if(bmpRatio > PhotoEditorView.boundsChecker.imageAspect) saved_h = saved_w / bmpRatio;
        else                   saved_w = saved_h * bmpRatio;

        currentRatio = bmpRatio;
        final int w = PhotoEditorView.boundsChecker.cropWidth, h = PhotoEditorView.boundsChecker.cropHeight;
        area_scaled_rect = saved_w*saved_h;
        min_width = MIN_CRITICAL_SCALED_RECT_RATIO*w;
        min_height = MIN_CRITICAL_SCALED_RECT_RATIO*h;
        max_width = MAX_CRITICAL_SCALED_RECT_RATIO*w;
        max_height = MAX_CRITICAL_SCALED_RECT_RATIO*h;

        // find initial angles
        float dx = (w-saved_w)*0.5f, dy = (h-saved_h)*0.5f;
        // The top-left corner is offset from localSC.origin so the rectangle sits centered in the
        // crop area.
        angles[0] = PhotoEditorView.boundsChecker.localSC.origin.addReturnVector2d(new Vector2d(dx,dy));
        angles[1] = new Vector2d(angles[0].x+saved_w, angles[0].y);
        angles[2] = new Vector2d(angles[0].x+saved_w, angles[0].y+saved_h);
        angles[3] = new Vector2d(angles[0].x,         angles[0].y+saved_h);

        // find initial centersLines of the sides
        for(int i=0; i<centersLines.length; i++)
            centersLines[i] = new Vector2d();
        // find these centersLines
        angles[0].ratioPoint(angles[1], 0.5f, centersLines[0]);
        angles[1].ratioPoint(angles[2], 0.5f, centersLines[1]);
        angles[2].ratioPoint(angles[3], 0.5f, centersLines[2]);
        angles[3].ratioPoint(angles[0], 0.5f, centersLines[3]);

        // for touching
        for(int i=0; i<touches.length; i++){
            // Midpoints and touch slots are allocated only here, so touchListener relies on draw
            // having run initPars first.
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
    }

    /**
     * Draws the guide rectangle with a marker and a T-shaped direction indicator at each side
     * midpoint. The midpoints recomputed here are also the ones searchNearNode tests against.
     */
    private void drawContour(final Canvas canvas){
        // find the centers of the sides
        angles[0].ratioPoint(angles[1], 0.5f, centersLines[0]);
        angles[1].ratioPoint(angles[2], 0.5f, centersLines[1]);
        angles[2].ratioPoint(angles[3], 0.5f, centersLines[2]);
        angles[3].ratioPoint(angles[0], 0.5f, centersLines[3]);

        quadrangle.reset();
        // The path joins the corners in order, which for an axis-aligned rectangle traces its
        // outline.
        quadrangle.moveTo(angles[0].x, angles[0].y);
        quadrangle.lineTo(angles[1].x, angles[1].y);
        quadrangle.lineTo(angles[2].x, angles[2].y);
        quadrangle.lineTo(angles[3].x, angles[3].y);
        quadrangle.close();
        // draw rect
        canvas.drawPath(quadrangle,paintContourPath);

        // handle positions
        float ax0 = centersLines[0].x, ay0 = centersLines[0].y, ax1 = centersLines[1].x, ay1 = centersLines[1].y,
                ax2 = centersLines[2].x, ay2 = centersLines[2].y, ax3 = centersLines[3].x, ay3 = centersLines[3].y;

        // scale buttons
        canvas.drawRect(ax0 - radiusAlpha, ay0 - radiusAlpha, ax0 + radiusAlpha, ay0 + radiusAlpha, paintAnglesAlfa);
        canvas.drawRect(ax1 - radiusAlpha, ay1 - radiusAlpha, ax1 + radiusAlpha, ay1 + radiusAlpha, paintAnglesAlfa);
        canvas.drawRect(ax2 - radiusAlpha, ay2 - radiusAlpha, ax2 + radiusAlpha, ay2 + radiusAlpha, paintAnglesAlfa);
        canvas.drawRect(ax3 - radiusAlpha, ay3 - radiusAlpha, ax3 + radiusAlpha, ay3 + radiusAlpha, paintAnglesAlfa);
        canvas.drawRect(ax0 - radius, ay0 - radius, ax0 + radius, ay0 + radius, paintAngles);
        canvas.drawRect(ax1 - radius, ay1 - radius, ax1 + radius, ay1 + radius, paintAngles);
        canvas.drawRect(ax2 - radius, ay2 - radius, ax2 + radius, ay2 + radius, paintAngles);
        canvas.drawRect(ax3 - radius, ay3 - radius, ax3 + radius, ay3 + radius, paintAngles);

        // direction indicators
        canvas.drawLine(ax0,ay0,ax0,ay0-LENGTH_NORM_EDGE,paintAngles);
        canvas.drawLine(ax1,ay1,ax1+LENGTH_NORM_EDGE, ay1,paintAngles);
        canvas.drawLine(ax2,ay2,ax2,ay2+LENGTH_NORM_EDGE,paintAngles);
        canvas.drawLine(ax3,ay3,ax3-LENGTH_NORM_EDGE, ay3,paintAngles);
        // Crossbars are centered on the tips of the outward strokes, so each indicator reads as a
        // T pointing away from the rectangle.
        canvas.drawLine(ax0+0.5f*LENGTH_PARAL_EDGE,ay0-LENGTH_NORM_EDGE,ax0-0.5f*LENGTH_PARAL_EDGE,
                ay0-LENGTH_NORM_EDGE,paintAngles);
        canvas.drawLine(ax1+LENGTH_NORM_EDGE,ay1-0.5f*LENGTH_PARAL_EDGE,ax1+LENGTH_NORM_EDGE,
                ay1+0.5f*LENGTH_PARAL_EDGE,paintAngles);
        canvas.drawLine(ax2+0.5f*LENGTH_PARAL_EDGE,ay2+LENGTH_NORM_EDGE,ax2-0.5f*LENGTH_PARAL_EDGE,
                ay2+LENGTH_NORM_EDGE,paintAngles);
        canvas.drawLine(ax3-LENGTH_NORM_EDGE,ay3-0.5f*LENGTH_PARAL_EDGE,ax3-LENGTH_NORM_EDGE,
                ay3+0.5f*LENGTH_PARAL_EDGE,paintAngles);
    }


    /**
     * Accepts a size only inside the min/max bounds and with a ratio of at most 3:1 either way.
     * For example, 300x90 fails at ratio 3.33 even if both sides are within bounds.
     */
    boolean checkNewRect(float new_w, float new_h){
        // check size limits
        if(min_height>new_h || new_h>max_height || min_width>new_w || new_w>max_width) return false;
        // check ratio limits
        float ratio = new_w/new_h;
        if(ratio > MAX_RATIO || 1f/ratio > MAX_RATIO) return false;

        else return true;
    }


    /**
     * Chooses the side midpoint closest to (X, Y) by squared distance, with ties going to the
     * lower index. It also records (X, Y) as the start of the drag.
     */
    private void searchNearNode(final float X, final float Y, ForTouch touch){
        int find_cand_ID = -1;

        float[] candidates_d = new float[count_number];
        // Squared lengths avoid a square root and keep the same ordering.
        candidates_d[0] = centersLines[0].subtract(X,Y).lengthSqr();
        candidates_d[1] = centersLines[1].subtract(X,Y).lengthSqr();
        candidates_d[2] = centersLines[2].subtract(X,Y).lengthSqr();
        candidates_d[3] = centersLines[3].subtract(X,Y).lengthSqr();

        touch.oldTouchPos.setV(X,Y);

        //then we will check nearest nodes
        if(candidates_d[0] <= candidates_d[1]){ if(candidates_d[0] <= candidates_d[2]) { if(candidates_d[0] <= candidates_d[3]) find_cand_ID = 0; else find_cand_ID = 3; } else { if(candidates_d[2] <= candidates_d[3]) find_cand_ID = 2; else find_cand_ID = 3;} }
        else {if(candidates_d[1] <= candidates_d[2]) { if(candidates_d[1] <= candidates_d[3]) find_cand_ID = 1; else find_cand_ID = 3; } else { if(candidates_d[2] <= candidates_d[3]) find_cand_ID = 2; else find_cand_ID = 3;} }

        // Only the nearest handle is recorded here; touchListener decides whether it is close
        // enough to drag.
        touch.ID_nearCenter = find_cand_ID;
    }


    // resizes the rect keeping its area constant while one side handle is dragged
    private void secondRegimeTouchMove(float X, float Y, ForTouch touch){
        // The delta is measured from the last accepted position, not from the previous event.
        touch.deltaTranslation.setV(X - touch.oldTouchPos.x, Y - touch.oldTouchPos.y);

        if(touch.ID_nearCenter == 0){
            // Dragging the top side by dy changes the height by -dy. For example, with area 40000
            // and a 200x200 rectangle, dy = -20 gives h_new 220 and w_new about 181.8.
            float h_new = Math.abs(angles[3].y - angles[0].y - touch.deltaTranslation.y);
            float w_new = area_scaled_rect / h_new;
            // When the size is rejected, oldTouchPos is not updated, so the next delta still
            // counts from the last accepted position.
            if(!checkNewRect(w_new, h_new)) return;
            float dw_half = 0.5f * (w_new-Math.abs(angles[1].x - angles[0].x));

            // The vertical change is split equally between the top and bottom edges and the width
            // change between the left and right, which keeps the center fixed.
            angles[0].add(-dw_half, 0.5f*touch.deltaTranslation.y);
            angles[1].add( dw_half, 0.5f*touch.deltaTranslation.y);
            angles[2].add( dw_half,-0.5f*touch.deltaTranslation.y);
            angles[3].add(-dw_half,-0.5f*touch.deltaTranslation.y);
        }
        else if(touch.ID_nearCenter == 1){
            // Dragging the right side by dx widens the rectangle by dx, and the height follows
            // from the constant area.
            float w_new = Math.abs(angles[1].x - angles[0].x + touch.deltaTranslation.x);
            float h_new = area_scaled_rect / w_new;
            if(!checkNewRect(w_new, h_new)) return;
            float dh_half = 0.5f * (Math.abs(angles[3].y - angles[0].y)-h_new);

            angles[1].add( 0.5f*touch.deltaTranslation.x, dh_half);
            angles[2].add( 0.5f*touch.deltaTranslation.x,-dh_half);
            angles[0].add(-0.5f*touch.deltaTranslation.x, dh_half);
            angles[3].add(-0.5f*touch.deltaTranslation.x,-dh_half);
        }
        else if(touch.ID_nearCenter == 2){
            // Dragging the bottom side by dy grows the height by dy; dw_half is positive when the
            // rectangle narrows.
            float h_new = Math.abs(angles[3].y - angles[0].y + touch.deltaTranslation.y);
            float w_new = area_scaled_rect / h_new;
            if(!checkNewRect(w_new, h_new)) return;
            float dw_half = 0.5f * (Math.abs(angles[1].x - angles[0].x)-w_new);

            angles[0].add( dw_half,-0.5f*touch.deltaTranslation.y);
            angles[1].add(-dw_half,-0.5f*touch.deltaTranslation.y);
            angles[2].add(-dw_half, 0.5f*touch.deltaTranslation.y);
            angles[3].add( dw_half, 0.5f*touch.deltaTranslation.y);
        }
        else if(touch.ID_nearCenter == 3){
            // Dragging the left side by dx narrows the rectangle by dx, mirroring the right-side
            // case.
            float w_new = Math.abs(angles[1].x - angles[0].x - touch.deltaTranslation.x);
            float h_new = area_scaled_rect / w_new;
            if(!checkNewRect(w_new, h_new)) return;
            float dh_half = 0.5f * (h_new - Math.abs(angles[3].y - angles[0].y));

            angles[1].add(-0.5f*touch.deltaTranslation.x,-dh_half);
            angles[2].add(-0.5f*touch.deltaTranslation.x, dh_half);
            angles[0].add( 0.5f*touch.deltaTranslation.x,-dh_half);
            angles[3].add( 0.5f*touch.deltaTranslation.x, dh_half);
        }

        // Only a successful resize advances the reference point.
        touch.oldTouchPos.setV(X,Y);
    }


    @Override
    public void showOwnUI() {
        // Forces the next draw to rebuild the rectangle from the current bitmap.
        initiated = false;
        optionsScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOwnUI() {
        optionsScrollView.setVisibility(View.GONE);
    }

    @Override
    public void apply() {
        // Marks the image as changed and shows the progress bar before the background work starts.
        PhotoEditorActivity.isChangedImage = true;
        PhotoEditorActivity.reference.get().showBeautifulBar();

        // The resample runs on a single shared background thread, so consecutive applies run one
        // after another.
        EXECUTOR_SERVICE.execute(() -> {
            // Uses the same stretch as calculateMatrixForBMP, so the saved bitmap matches the
            // preview's ratio when bmp and bmpForDisplaying share proportions.
            float my_ratio = Math.abs(angles[1].x - angles[0].x) / Math.abs(angles[3].y - angles[0].y);
            float async_scale = (float) Math.sqrt(my_ratio/bmpRatio);
            float inv_scale = 1.0f / async_scale;
            // For example, a 2000x1000 bitmap with a square rectangle gives 0.7071 and 1.4142,
            // which truncate to a 1414x1414 bitmap of nearly the same area.
            Dimensions.bmp = Bitmap.createScaledBitmap(Dimensions.bmp,(int) (Dimensions.bmp.getWidth()*async_scale), (int) (Dimensions.bmp.getHeight()*inv_scale),false);

            // The display copy is regenerated so later editors see the resampled bitmap.
            Dimensions.createBitmapForDisplaying();

            // The finish callback is posted through HANDLER rather than called directly from the
            // worker thread.
            HANDLER.post(() -> onFinishListener.onFinish(1));
            PhotoEditorActivity.reference.get().hideBeautifulBar();
        });
    }
    private final static ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
    private final static Handler HANDLER = new Handler();

    @Override
    public void setOnFinishListener(final OnFinish _onFinishListener) {
        onFinishListener = _onFinishListener;
    }

    @Override
    public void onSizeChanged() {
        // Under the same lock as draw, so the next frame recomputes the geometry for the new size.
        synchronized (lock_init) {
            initiated = false;
        }
    }

    @Override
    public boolean touchListener(final MotionEvent event) {
        // Touches are consumed only in free mode. Fixed ratios leave events to other handlers.
        if (currentRatio != RATIO_ANY) return false;
        int action = event.getActionMasked(), index = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only if the nearest midpoint lies within CRITICAL_DISTANCE;
                // otherwise the slot stays inactive and moves are ignored.
                searchNearNode(event.getX(), event.getY(), touches[0]);
                if(centersLines[touches[0].ID_nearCenter].subtract(event.getX(), event.getY()).lengthSqr() < CRITICAL_DISTANCE*CRITICAL_DISTANCE) {
                    touches[0].index = event.getPointerId(index);
                    touches[0].isActive = true;
                }
                else
                    touches[0].isActive = false;
                break;

            // Clearing the slot ends the drag, and the redraw shows the released state.
            case MotionEvent.ACTION_UP:
                if (touches[0].isActive){
                    touches[0].clearValues();
                    photoEditorView.invalidate();
                }
                break;

            // Extra fingers are accepted but ignored, so the drag follows only the pointer
            // recorded at ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // A pointer index of -1 means the drag is inactive or its pointer is gone, so
                // nothing moves.
                int pointerIndex = touches[0].isActive ? event.findPointerIndex(touches[0].index) : -1;
                if (pointerIndex >= 0) {
                    // The pointer id recorded at ACTION_DOWN is used. Pointer up and down
                    // events are consumed but ignored, so only one finger drags.
                    secondRegimeTouchMove(event.getX(pointerIndex), event.getY(pointerIndex), touches[0]);
                    photoEditorView.invalidate();
                }
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are never consumed by this mode.
        return false;
    }

    @Override
    public void onApply(String path) {

    }

    @Override
    public void onDestroy() {

    }
}
