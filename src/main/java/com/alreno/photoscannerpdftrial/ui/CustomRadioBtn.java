/*
 * Image view drawn as a radio button. The unchecked picture is the view's image, and a checked
 * picture is painted beneath it with an alpha that animates between 0 and 255. setIs_checked fades
 * that alpha and reports the change to one listener held in a static field shared by every
 * instance. When the view is clickable, each finger lift toggles the state.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Styleable;

public class CustomRadioBtn extends ImageView implements View.OnTouchListener {
    private int alpha;

    private boolean is_checked;
    private final Drawable checked_drawable;

    /**
     * Static, so setting it replaces the listener for all instances; the listener tells them apart
     * by the view passed to it.
     */
    private static onStateChangeListener stateChangeListener;
    public static void setOnStateChangeListener(onStateChangeListener listener) {
        stateChangeListener = listener;
    }

    private final int animation_duration;
    public CustomRadioBtn(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.CustomRadioBtn);
        try {
            is_checked = ta.getBoolean(1, false);
            animation_duration = ta.getInteger(0, 100);
        } finally {
            ta.recycle();
        }
        // The starting alpha matches the checked state from the attributes, with no animation.
        alpha = is_checked? 255 : 0;

        checked_drawable = getResources().getDrawable(R.drawable.radio_46_on);
        checked_drawable.setAlpha(alpha);

        setImageResource(R.drawable.radio_46_off);

        // Touch handling is attached only if the view is already clickable from its attributes.
        if(isClickable()) {
            setOnTouchListener(this);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The checked drawable is drawn before super.onDraw, so the unchecked image paints over
        // it.
        checked_drawable.setBounds(0, 0, getWidth(), getHeight());
        checked_drawable.setAlpha(alpha);
        checked_drawable.draw(canvas);
        super.onDraw(canvas);
    }

    private void start_animation(final boolean is_checked) {
        // Runs 0 to 255 when checking and 255 to 0 when unchecking, over animation_duration ms,
        // which is 100 unless set in the attributes.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(is_checked? 0 : 255, is_checked ? 255 : 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int)animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(animation_duration);
        valueAnimator.start();
    }

    public void setIs_checked(boolean checked) {
        // An unchanged state fires neither the listener nor an animation, and the listener is told
        // before is_checked changes.
        if(is_checked != checked) {
            if(stateChangeListener != null) stateChangeListener.onStateChange(this, checked);
            start_animation(checked);

            is_checked = checked;
        }
    }

    private onTouchUpListener touchUpListener;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                try {
                    // Each UP toggles the state, so touching a checked button again unchecks it.
                    performClick();
                    setIs_checked(!is_checked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (touchUpListener != null)
                    touchUpListener.onTouchUp();
                // Only UP is consumed; DOWN and other actions return false.
                return true;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return false;
    }

    public interface onStateChangeListener {
        void onStateChange(View v, boolean isChecked);
    }

    public interface onTouchUpListener {
        void onTouchUp();
    }
}
