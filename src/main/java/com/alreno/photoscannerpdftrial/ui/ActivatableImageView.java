/*
 * Shows an image with a second "active" image layered on top of it. The overlay appears at full
 * opacity when a finger goes down and fades out over 100 ms when the finger lifts. onTouch drives
 * the overlay's opacity through alpha_paint, and onDraw paints the overlay with that opacity after
 * the base image. A GestureDetectorCompat fed from onTouch reports long presses, which set
 * is_have_long_press. When the fade ends or is cancelled, animation_end_impl calls the touch-up
 * listener only if no long press happened since the last DOWN.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.alreno.photoscannerpdftrial.Styleable;
import com.alreno.photoscannerpdftrial.Utils.listeners.LongPressListener;
import com.alreno.photoscannerpdftrial.Utils.listeners.TouchUpListener;

public class ActivatableImageView extends ImageView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private Drawable active_drawable;
    private final Paint alpha_paint = new Paint();
    private Bitmap active_bmp;

    Rect rect = new Rect();
    public ActivatableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Opacity 0 keeps the overlay invisible until the first touch.
        alpha_paint.setAlpha(0);
        final TypedArray ta_tvgText = context.obtainStyledAttributes(attrs, Styleable.RectangleImageView);

        try {
            // This is the boolean at index 1 of the RectangleImageView attributes; it decides
            // whether a CANCEL fades out and reports touch-up the way an UP does.
            is_touch_cancel_listen = ta_tvgText.getBoolean(1, false);
            requestLayout();
        } finally {
            ta_tvgText.recycle();
        }

        final TypedArray ta_atvgText = context.obtainStyledAttributes(attrs, Styleable.RectangleActivatableImageView);

        try {
            // With -1 as the default, a missing attribute leaves no active image loaded.
            final int id = ta_atvgText.getResourceId(0, -1);
            if (id != -1)
                load_active_bmp(id);
        } finally {
            ta_atvgText.recycle();
        }
        // The detector calls back into this class's OnGestureListener methods, and of those only
        // onLongPress acts.
        gestureDetectorCompat = new GestureDetectorCompat(getContext(), this);
        setOnTouchListener(this);
    }

    private final GestureDetectorCompat gestureDetectorCompat;

    private LongPressListener longPressListener;
    public void setOnLongPressListener(LongPressListener listener) {
        longPressListener = listener;
    }

    private TouchUpListener touchUpListener;
    public void setOnTouchUpListener(TouchUpListener listener) {
        touchUpListener = listener;
    }
    private ValueAnimator valueAnimator;

    /**
     * If a fade is running, end() jumps the animator to 0 and fires onAnimationEnd, so the overlay
     * clears and the touch-up listener runs at once.
     */
    public void end_of_anim() {
        if (valueAnimator != null) {
            valueAnimator.end();
        }
    }

    private final boolean is_touch_cancel_listen;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (gestureDetectorCompat != null) {
            // Every event reaches the detector first, so it can time a long press starting from
            // DOWN.
            gestureDetectorCompat.onTouchEvent(motionEvent);
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A CANCEL with is_touch_cancel_listen false skips the fade and the callback, and
                // clears the overlay at once.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || is_touch_cancel_listen) {
                    try {
                        // Opacity runs from fully shown to hidden, and each update repaints
                        // through invalidate.
                        valueAnimator = ValueAnimator.ofInt(255, 0);
                        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // End and cancel both go through animation_end_impl, so the
                                // overlay ends hidden either way.
                                animation_end_impl();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                animation_end_impl();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int alpha = (int) animation.getAnimatedValue();
                                alpha_paint.setAlpha(alpha);
                                invalidate();
                            }
                        });
                        valueAnimator.setInterpolator(new AccelerateInterpolator());
                        // With AccelerateInterpolator the fade starts slowly and speeds up over
                        // its 100 ms.
                        valueAnimator.setDuration(100);
                        valueAnimator.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false passes this event on to the view's own onTouchEvent, while
                    // the DOWN branch returns true and keeps its event.
                    return false;
                }
                alpha_paint.setAlpha(0);
                invalidate();
                return true;
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the long-press flag left by the previous one and shows the
                // overlay at full opacity.
                is_have_long_press = false;
                alpha_paint.setAlpha(255);
                invalidate();
                return true;
        }
        return true;
    }

    /**
     * Forces opacity to 0 even when the fade stopped partway.
     */
    private void animation_end_impl() {
        alpha_paint.setAlpha(0);
        // A gesture that produced a long press never also reports a touch-up.
        if (!is_have_long_press)
            if (touchUpListener != null)
                touchUpListener.onTouchUp(ActivatableImageView.this);
        invalidate();
    }

    /**
     * Exceptions from loading are printed and swallowed, and the view still repaints.
     */
    public void setActive_drawable(int id) {
        try {
            load_active_bmp(id);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int a = alpha_paint.getAlpha();
            // The overlay is stretched over the whole view, whatever the base image's scale type;
            // the null source rectangle means the entire bitmap is used.
            rect.set(0, 0, getWidth(), getHeight());
            // A decoded bitmap takes priority over active_drawable, and the drawable gets the same
            // opacity as the paint.
            if (active_bmp != null)
                canvas.drawBitmap(active_bmp, null, rect, alpha_paint);
            else if(active_drawable != null) {
                active_drawable.setBounds(rect); active_drawable.setAlpha(a); active_drawable.draw(canvas);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public boolean onDown(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float v, final float v2) {
        return false;
    }

    /**
     * Written by onLongPress, read when the fade ends, and reset on every DOWN.
     */
    private volatile boolean is_have_long_press;
    @Override
    public void onLongPress(final MotionEvent motionEvent) {
        is_have_long_press = true;
        if(longPressListener != null)
            longPressListener.onLongPress(this);
    }

    @Override
    public boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float v, final float v2) {
        return false;
    }

    /**
     * Sets the overlay first, then the base image, then repaints.
     */
    public void setImageResource(int imgid, int imgid_active) {
        load_active_bmp(imgid_active);
        setImageResource(imgid);
        invalidate();
    }

    /**
     * BitmapFactory returns null for resources it can't decode as a bitmap, such as XML drawables,
     * and then the resource is loaded as a Drawable instead. Because onDraw checks active_bmp
     * first, a drawable left from an earlier load isn't shown while a bitmap is loaded.
     */
    private void load_active_bmp(int id) {
        active_bmp = BitmapFactory.decodeResource(getResources(), id);
        if(active_bmp == null)
            active_drawable = getResources().getDrawable(id);
    }
}
