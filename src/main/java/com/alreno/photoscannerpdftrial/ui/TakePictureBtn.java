/*
 * Draws a white ring over the image whose sweep follows a linear 0-to-1 animator lasting 3000 ms
 * at normal speed. The run starts when the view is attached and is cancelled when it is detached.
 * Every animation frame invalidates the view, so onDraw redraws the arc from the current value.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shutter / accept button with a countdown ring: the ring fills from 0 to 1 once the button is
 * shown; listeners hear when it is full. setProgress moves the ring (and restarts the run from
 * there), setSpeed scales its pace, cancelAnimation stops it.
 */
public class TakePictureBtn extends AppCompatImageView {
    private static final long FULL_RUN_MS = 3000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    public TakePictureBtn(Context context) {
        this(context, null);
    }

    public TakePictureBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6f);
        ringPaint.setColor(Color.WHITE);
        animator.setDuration(FULL_RUN_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> invalidate());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a cancel the animator is no longer started, so re-attaching runs it again from the
        // beginning.
        if (!animator.isStarted()) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling a run in progress tells listeners onAnimationCancel and then onAnimationEnd,
        // so an end listener also fires on detach.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public float getProgress() {
        return (Float) animator.getAnimatedValue();
    }

    public void setProgress(float progress) {
        if (!animator.isStarted()) animator.start();
        // For example, 0.5 at the normal 3000 ms duration jumps the ring to half and leaves 1500
        // ms to run.
        animator.setCurrentFraction(progress);
        invalidate();
    }

    public void setSpeed(float speed) {
        float fraction = animator.getAnimatedFraction();
        // Speed 2 gives 1500 ms; the fraction saved above keeps the ring where it was when the
        // duration changes.
        animator.setDuration((long) (FULL_RUN_MS / speed));
        if (animator.isStarted()) animator.setCurrentFraction(fraction);
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the whole stroke width keeps the stroke, which is centred on the arc,
        // inside the view.
        float inset = ringPaint.getStrokeWidth();
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(ringBounds, -90f, 360f * getProgress(), false, ringPaint);
    }
}
