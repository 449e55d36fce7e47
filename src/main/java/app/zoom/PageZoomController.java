package app.zoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.ForTouch;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.util.concurrent.TimeUnit;

// -----------------------------------------------------------------------------
// PageZoomController.java — Touch-based zoom and pan for the crop preview
// -----------------------------------------------------------------------------
public class PageZoomController {

    private static final String logTag =
            "|||| " + PageZoomController.class.getSimpleName() + " :";

    // ──────────────────────────────────────────
    // region Drawing Resources
    // ──────────────────────────────────────────

    private static final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        // Overview indicator style
        borderPaint.setStrokeWidth(10);
        borderPaint.setColor(Dimensions.colorBlueAndroid);
        borderPaint.setAlpha(200);

        textPaint.setColor(Dimensions.colorBlueAndroid);
        textPaint.setTextSize(60);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAlpha(200);
    }
    // endregion

    // ──────────────────────────────────────────
    // Touch State
    // ──────────────────────────────────────────

    private final ForTouch[] touches = new ForTouch[2];  // up to 2 simultaneous pointers
    private final Vector2d doubleTapPos = new Vector2d();   // position of last double-tap

    // ──────────────────────────────────────────
    // Zoom / Pan State
    // ──────────────────────────────────────────

    /** The visible sub-rectangle within the full-size bitmap (source pixel space). */
    public volatile RectF visibleRect = new RectF();

    private int viewWidth;   // canvas/view width  in px
    private int viewHeight;  // canvas/view height in px
    private float zoomLevel;    // target zoom scale for animation

    private final Rect       tempRect     = new Rect();
    private final Vector2d targetCenter = new Vector2d();
    private final Matrix     drawMatrix   = new Matrix();

    // ── Reusable vectors for touch processing (avoid allocations during moves) ──
    private final Vector2d currentTouch = new Vector2d();
    private final Vector2d midpoint     = new Vector2d();

    // ── State flags ──
    private boolean multiTouch;  // whether a two-finger gesture is active

    public boolean isZoomed;
    public volatile boolean isAnimating;

    // ── Dependencies ──
    private CropArea    frame;       // the editable crop frame (provides bounds)
    public android.view.GestureDetector gestureDetector;

    private View view; // parent view — used for invalidate() calls

    // ──────────────────────────────────────────
    // region Lifecycle
    // ──────────────────────────────────────────

    /**
     * Initializes touch state and applies default settings.
     */
    public PageZoomController() {
        for (int i = 0; i < touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }

        multiTouch  = false;
        isZoomed    = false;
        isAnimating = false;

        // The paints are static and shared by every instance, so this resets the colour for all
        // controllers, not just this one.
        borderPaint.setColor(Dimensions.colorBlueAndroid);
    }

    /**
     * Attaches this controller to the given view and creates the gesture detector.
     *
     * @param view         the parent view for invalidate() calls.
     * @param screenWidth  view width  in pixels
     * @param screenHeight view height in pixels
     * @param cropFrame    the editable CropArea this controller belongs to
     */
    public void attach(View view, int screenWidth, int screenHeight, CropArea cropFrame) {
        frame       = cropFrame;
        isZoomed    = false;
        isAnimating = false;

        this.view      = view;
        viewWidth      = screenWidth;
        viewHeight     = screenHeight;

        // attach must run before any touch or draw call. frame, view and gestureDetector are only
        // set here. The detector's handler runs on the view's thread, since a rotation calls this
        // from its own thread.
        gestureDetector = new android.view.GestureDetector(view.getContext(), new GestureHandler(), view.getHandler());

        visibleRect.set(0, 0, viewWidth, viewHeight);
        zoomLevel = 1.0f;
    }

    // endregion

    // ──────────────────────────────────────────
    // region Transform Helpers
    // ──────────────────────────────────────────

    /** Shift the visible rect by a delta (used for panning). */
    public void shiftRect(Vector2d movement) {
        visibleRect.offset(-movement.x, -movement.y);
    }

    /** Reset visible rect to full view bounds. */
    public void resetToFullView() {
        visibleRect.left   = 0;
        visibleRect.right  = viewWidth;
        visibleRect.top    = 0;
        visibleRect.bottom = viewHeight;
        isZoomed    = false;
        isAnimating = false;
    }

    /**
     * Apply a zoom factor to the visible rect (used for pinch gestures).
     * Handles bounds clamping and isZoomed detection automatically.
     *
     * @param factorRelative the relative zoom factor to apply (e.g., 1.1 for 10% zoom in).
     */
    public void applyZoom(float factorRelative) {
        // New absolute zoom: current zoom plus the relative change
        float factor = viewWidth / visibleRect.width() + (factorRelative - 1f);
        // Here factor is the new absolute zoom, the current zoom plus the pinch change. With
        // viewWidth 1000, a 500-wide visible rect (2x) and a pinch ratio of 1.1, factor is 2.1.
        // Anything at or below 1x takes the zoom-out branch, which snaps back to the full page.
        if (factor <= 0f) return; // Prevent a non-positive zoom factor

        // Scaling math for frame dimensions
        float originScaleX = 1f / frame.viewAspect;

        // Compute theoretical new dimensions of our visibleRect in screen-space
        float newViewWidth = viewWidth / factor;
        // Height is tied to width through the frame aspect, so the rect keeps the frame's
        // proportions whatever its current shape.
        float newViewHeight = originScaleX * newViewWidth;

        // Calculate how much space we have to spare in each direction
        float deltaX = (visibleRect.width() - newViewWidth) / 2F;
        // Half of the size change goes to each edge so the rect shrinks about its centre. In the
        // example, newViewWidth is about 476.2 and deltaX is about 11.9 px per side.
        float deltaY = (visibleRect.height() - newViewHeight) / 2F;

        if (factor > 1f) {                // ZOOM IN
            // Above 10x the rect keeps its size, but isZoomed is still set.
            if (factor <= 10f) {           // Limit max zoom to 10x
                visibleRect.left   += deltaX;
                visibleRect.right  -= deltaX;
                visibleRect.top    += deltaY;
                visibleRect.bottom -= deltaY;
            }
            isZoomed = true;
        } else {                           // ZOOM OUT (Spatial shift with boundary constraints)
            visibleRect.left   += deltaX;
            visibleRect.right  -= deltaX;
            visibleRect.top    += deltaY;
            visibleRect.bottom -= deltaY;

            // Boundary checks: ensure we don't "drift" into empty space
            boolean insideLeft   = visibleRect.left   > 0;
            boolean outsideLeft  = !insideLeft;
            boolean insideRight  = visibleRect.right  < viewWidth;
            boolean outsideRight = !insideRight;
            boolean insideTop    = visibleRect.top    > 0;
            boolean outsideTop   = !insideTop;
            boolean insideBottom = visibleRect.bottom < viewHeight;
            boolean outsideBottom= !insideBottom;

            boolean outsideY = outsideTop && outsideBottom;
            boolean outsideX = outsideLeft && outsideRight;
            boolean anyInside = insideLeft || insideRight || insideTop || insideBottom;

            // If the rect covers the whole page on all edges or on both edges of an axis, snap back to full page
            if (!anyInside || outsideY || outsideX) {
                isZoomed = false;
                visibleRect.left   = 0;
                visibleRect.right  = viewWidth;
                visibleRect.top    = 0;
                visibleRect.bottom = viewHeight;
            }
        }
    }
    // endregion

    // ──────────────────────────────────────────
    // region Animation (runs on background threads)
    // ──────────────────────────────────────────

    /** Trigger zoom-to-full-view animation in a background thread. */
    public void startResetAnimation() {
        isAnimating = true;
        new Thread(this::animateToFullView).start();
    }

    /**
     * Trigger the zoom-and-pan animation toward a double-tap point.
     * Converts tap position from bitmap view coordinates to canvas coordinates.
     */
    public void startZoomAnimation(float tapX, float tapY,
                                   int bitmapWidth, int bitmapHeight,
                                   Vector2d bitmapOrigin, int zoomFactor) {
        // isAnimating and isZoomed are set before the thread starts, so a second double tap during
        // the animation takes the reset branch.
        isAnimating = true;
        doubleTapPos.setV(tapX, tapY);
        zoomLevel = zoomFactor;

        // Convert from bitmap view-relative to canvas coordinates
        float cx = tapX - bitmapOrigin.x;
        float cy = tapY - bitmapOrigin.y;
        // Maps the tap from the displayed bitmap's pixels to view pixels. With the bitmap shown
        // 500 px wide in a 1000 px view, a tap 100 px right of bitmapOrigin gives x = 200.
        targetCenter.setV(
                cx * viewWidth / (float) bitmapWidth,
                cy * viewHeight / (float) bitmapHeight
        );
        isZoomed = true;
        new Thread(this::animateToTarget).start();
    }

    // ──────────────────────────────────────────
    // region Internals
    // ──────────────────────────────────────────

    /** Animates visibleRect back to full view in equal steps (runs on background thread). */
    private void animateToFullView() {
        // This is a step count as well as a duration: 150 steps with about 1 ms of sleep each, so
        // the real time also includes scheduling and redraw delays.
        final long animationSpeedMs = 150;

        // Each edge moves 1/150 of its gap to the full view on every step. A left edge at 300
        // moves 2 px per step and reaches 0 after 150 steps.
        float stepLeft   = visibleRect.left / animationSpeedMs;
        float stepRight  = (viewWidth - visibleRect.right) / animationSpeedMs;
        float stepTop    = visibleRect.top / animationSpeedMs;
        float stepBottom = (viewHeight - visibleRect.bottom) / animationSpeedMs;

        for (int i = 0; i < animationSpeedMs; ++i) {
            // An interrupt does not stop the animation; it only skips the remaining sleep for that
            // step.
            try { TimeUnit.MILLISECONDS.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }

            visibleRect.left   -= stepLeft;
            visibleRect.right  += stepRight;
            visibleRect.top    -= stepTop;
            visibleRect.bottom += stepBottom;

            // postInvalidate is used because this runs off the UI thread, where invalidate() must
            // not be called.
            view.postInvalidate();
        }

        // Snaps exactly to the full view and clears isZoomed and isAnimating, so rounding in the
        // steps does not remain.
        resetToFullView();
    }

    /** Animates visibleRect toward targetCenter at the requested zoom level (background thread). */
    private void animateToTarget() {
        // Despite the name, halfWidth is half of the final rect's width. With viewWidth 1000 and
        // zoomLevel 10 it is 50, so the target rect is 100 px wide, centred on targetCenter.
        float halfWidth  = visibleRect.width()  / (2f * zoomLevel);
        float halfHeight = visibleRect.height() / (2f * zoomLevel);
        float step;
        final long animationSpeedMs = 150;

        // Clamp target center so the zoomed rect stays within bounds
        if ((targetCenter.x + halfWidth) > viewWidth)  targetCenter.x = viewWidth  - halfWidth;
        if ((targetCenter.x - halfWidth) < 0)          targetCenter.x = halfWidth;
        if ((targetCenter.y + halfHeight) > viewHeight) targetCenter.y = viewHeight - halfHeight;
        if ((targetCenter.y - halfHeight) < 0)          targetCenter.y = halfHeight;

        for (int i = 0; i < animationSpeedMs; ++i) {
            try { TimeUnit.MILLISECONDS.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }

            // Each step moves every edge 1/150 of the distance from its full-view position to its
            // target. This assumes the animation starts from the full view, which is how
            // onDoubleTap uses it.
            step = (targetCenter.x - halfWidth) / animationSpeedMs;
            visibleRect.left  += step;
            step = (viewWidth - (targetCenter.x + halfWidth)) / animationSpeedMs;
            visibleRect.right -= step;
            step = (targetCenter.y - halfHeight) / animationSpeedMs;
            visibleRect.top    += step;
            step = (viewHeight - (targetCenter.y + halfHeight)) / animationSpeedMs;
            visibleRect.bottom -= step;

            view.postInvalidate();
        }

        // Snap to exact final values to avoid floating-point drift
        visibleRect.left   = (int) (targetCenter.x - halfWidth);
        visibleRect.right  = (int) (targetCenter.x + halfWidth);
        visibleRect.top    = (int) (targetCenter.y - halfHeight);
        visibleRect.bottom = (int) (targetCenter.y + halfHeight);

        // Unlike the reset animation, this leaves isZoomed as set by startZoomAnimation.
        isAnimating = false;
    }

    // endregion

    // ──────────────────────────────────────────
    // region Drawing — Rotated Image
    // ──────────────────────────────────────────

    /**
     * Draws the bitmap rotated by the given number of degrees.
     * Applies scale, rotation, and translation via the reusable drawMatrix.
     */
    public void drawRotated(Bitmap image, Canvas canvas,
                            RectF clipRect, RectF overviewRect,
                            int imageWidth, int imageHeight,
                            int rotationDegrees) {
        // The imageWidth factors cancel, so scale is frame.cropWidth / visibleRect.width(). The
        // crop width divided by the visible source width gives screen pixels per source pixel.
        float scale = imageWidth / visibleRect.width()
                * (frame.cropWidth / (float) imageWidth);
        float tx = (view.getWidth()  - imageWidth  * scale) / 2f;
        float ty = (view.getHeight() - imageHeight * scale) / 2f;
        // This is the left gap minus the right gap. It is zero when the visible rect is centred,
        // and half of it, after scaling, is the pan offset applied below.
        float deltaX = visibleRect.left - (imageWidth  - visibleRect.right);
        float deltaY = visibleRect.top  - (imageHeight - visibleRect.bottom);

        // Build the transform: center → scale → rotate → translate → pan
        drawMatrix.reset();
        // Matrix order matters: the bitmap is moved so its centre is at the origin, then scaled
        // and rotated about that centre, then moved back, centred in the view, and finally panned.
        drawMatrix.setTranslate(-0.5f * image.getWidth(), -0.5f * image.getHeight());
        drawMatrix.postScale(scale, scale);
        drawMatrix.postRotate(rotationDegrees);
        drawMatrix.postTranslate(0.5f * imageWidth * scale, 0.5f * imageHeight * scale);
        drawMatrix.postTranslate(tx, ty);
        drawMatrix.postTranslate(-0.5f * scale * deltaX, -0.5f * scale * deltaY);

        // Draw frame overview with blue border
        canvas.drawRect(clipRect, borderPaint);
        canvas.drawBitmap(image, drawMatrix, null);

        // Draw zoom level label
        String zoomStr = "x" + image.getWidth() / visibleRect.width();
        canvas.drawText(
                zoomStr.substring(0, Math.min(5, zoomStr.length())),
                overviewRect.left + 80, overviewRect.top + 58, textPaint
        );
    }

    // ──────────────────────────────────────────
    // region Drawing — Normal Image
    // ──────────────────────────────────────────

    /**
     * Draws the visible part of the bitmap into the overview rect.
     */
    public void drawOverview(Bitmap image, Canvas canvas,
                             RectF clipRect, RectF overviewRect) {
        // Draw frame overview with blue border
        canvas.drawRect(clipRect, borderPaint);

        // Crop the bitmap according to our visibleRect and draw it
        tempRect.set(
                (int) visibleRect.left, (int) visibleRect.top,
                (int) visibleRect.right, (int) visibleRect.bottom
        );
        // The source rect is truncated to whole pixels, so fractional pan and zoom values only
        // show once they cross a pixel.
        canvas.drawBitmap(image, tempRect, overviewRect, null);

        // Draw zoom level label
        String zoomStr = "x" + image.getWidth() / visibleRect.width();
        canvas.drawText(
                zoomStr.substring(0, Math.min(5, zoomStr.length())),
                overviewRect.left + 80, overviewRect.top + 58, textPaint
        );
    }

    // ──────────────────────────────────────────
    // region Touch Handling
    // ──────────────────────────────────────────

    /**
     * Handle a single pinch-zoom step: scale factor + pan delta.
     */
    public void handlePinch(ForTouch t, Vector2d midPoint, Vector2d currentPos) {
        // The zoom ratio compares the pointer's distance from the gesture midpoint now with its
        // distance at the last event. Moving apart gives a ratio above 1.
        applyZoom(currentPos.distance(midPoint) / t.oldTouchPos.distance(midPoint));
        t.deltaTranslation.setV(currentPos.subtract(t.oldTouchPos));
        t.oldTouchPos.setV(currentPos);
    }

    /**
     * Main touch event dispatcher.
     * Forwards events to gesture detector for double-tap, then handles
     * finger-down/move/up for pan and pinch.
     *
     * @return true if the event was consumed.
     */
    public boolean handleTouch(MotionEvent event, CropArea cropFrame) {
        int pointerCount = event.getPointerCount();
        int pointerIndex = event.getActionIndex();

        // Let Android detect double-tap / long-press first
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            // ── Finger DOWN ──
            case MotionEvent.ACTION_DOWN: {
                multiTouch = false;
                ForTouch first = touches[0];
                first.index = pointerIndex;
                first.isActive = true;
                first.startTimeTouch = System.currentTimeMillis();
                midpoint.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                // midpoint starts at the first finger. ACTION_POINTER_DOWN then averages it with
                // the second finger.
                touches[0].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                return true;
            }

            // ── Additional finger DOWN ──
            case MotionEvent.ACTION_POINTER_DOWN: {
                for (int i = 0; i < touches.length; ++i) {
                    ForTouch t = touches[i];
                    if (!t.isActive) {
                        // If a new pointer takes index 0, Android moves the existing pointer up to
                        // index 1, and the stored index follows it.
                        if (pointerIndex == 0) touches[1].index = 1;
                        t.index = pointerIndex;
                        t.isActive = true;
                        t.startTimeTouch = System.currentTimeMillis();
                        touches[i].oldTouchPos.setV(event.getX(pointerIndex), event.getY(pointerIndex));
                        break;
                    }
                }
                multiTouch = true;
                midpoint.add(event.getX(pointerIndex), event.getY(pointerIndex));
                midpoint.multiplyScalar(0.5f);
                return true;
            }

            // ── Finger UP ──
            case MotionEvent.ACTION_UP: {
                ForTouch first = touches[0];
                if (first.isActive) first.clearValues();
                ForTouch second = touches[1];
                if (second.isActive) second.clearValues();
                if (multiTouch) {
                    multiTouch = false;
                }
                return true;
            }

            // ── Additional finger UP ──
            case MotionEvent.ACTION_POINTER_UP: {
                for (ForTouch t : touches) {
                    if (t.index == pointerIndex) {
                        t.clearValues();
                        // When pointer 0 lifts, the remaining pointer's index drops to 0, so
                        // touches[1] is re-pointed to keep getX/getY valid.
                        if (pointerIndex == 0)
                            touches[1].index = 0;
                        break;
                    }
                }
                return true;
            }

            // ── Finger MOVE ──
            case MotionEvent.ACTION_MOVE: {
                int touchCount = touches.length;
                for (int i = 0; i < touchCount; i++) {
                    ForTouch t = touches[i];
                    if (!t.isActive || !t.canTouchMove) continue;

                    // getX throws if a stored index is beyond the current pointer count. The event
                    // is then reported as not consumed.
                    try {
                        currentTouch.setV(event.getX(t.index), event.getY(t.index));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }

                    if (pointerCount > 1) {
                        // ── Multi-touch: pinch-zoom ──
                        handlePinch(t, midpoint, currentTouch);
                        // Clamping runs after every pinch step so the visible rect is pulled back
                        // inside the bounds CropArea allows.
                        cropFrame.clampRect(visibleRect, t.deltaTranslation);
                    } else {
                        // ── Single touch: pan (only when zoomed) ──
                        t.deltaTranslation.setV(currentTouch.subtract(t.oldTouchPos));

                        if(isZoomed) {
                            // Scale the movement relative to the crop-to-view ratio
                            t.deltaTranslation.multiplyScalar(
                                    visibleRect.width()  / cropFrame.cropWidth,
                                    visibleRect.height() / cropFrame.cropHeight
                            );
                            // shiftRect negates the delta so the content follows the finger. It
                            // keeps fractional pixels, so slow drags still move the rect.
                            shiftRect(t.deltaTranslation);
                            cropFrame.clampRect(visibleRect, t.deltaTranslation);
                            t.oldTouchPos.setV(currentTouch);
                        } else
                            continue;
                    }

                    view.invalidate();
                }
                // Update the midpoint for the next move event
                midpoint.setV(0, 0);
                int activeCount = 0;
                for (ForTouch t : touches)
                    if(t.isActive && t.canTouchMove) {
                        midpoint.add(t.oldTouchPos);
                        activeCount++;
                    }
                if (activeCount > 0) midpoint.multiplyScalar(1f / activeCount);
                return true;
            }

            default:
                return false;
        }
    }
    // endregion

    // ──────────────────────────────────────────
    // region Gesture Listener
    // ──────────────────────────────────────────

    private class GestureHandler extends android.view.GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here would make GestureDetector ignore the rest of the gesture, so
            // onDoubleTap would never fire.
            return true;  // must return true to receive subsequent events (including double-tap)
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap toggles: when zoomed it animates back to the full view, otherwise it
            // zooms 10x toward the tap.
            if (isZoomed) startResetAnimation();
            else          startZoomAnimation(
                    event.getX(), event.getY(),
                    frame.cropWidth, frame.cropHeight,
                    frame.localSC.origin, 10
            );
            return true;
        }
    }
    // endregion
}
