/*
 * Image button that flashes a paint's alpha on touch and reports a click only after the flash
 * fades. A down sets the alpha to full, and an up animates it back to zero in 100 ms before
 * calling the touch-up listener, which is where setOnClickListener puts click listeners. A style
 * attribute can force the view square. set_state dims the image and detaches touch handling while
 * the button is inactive.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.alreno.photoscannerpdftrial.Styleable;

import app.scan.ToastHelper;

public class BcgButtonView extends AppCompatImageView implements android.view.View.OnTouchListener, View.OnClickListener {

    public enum STATE{ACTIVE, UNACTIVE};

    private final Paint alpha_paint = new Paint();

    private final int scale_type;   //0 - height, 1 - width

    /**
     * Lock held while set_state switches the state, touch listener and drawable alpha together.
     */
    private final Object sync_state = new Object();
    private STATE state = STATE.ACTIVE;

    public BcgButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute array must be recycled, so it is released in finally even if reading it
        // throws.
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleable.BcgButtonView);

        alpha_paint.setAlpha(0);

        try {
            // styleable index of the scale type attribute
            scale_type = arr.getInt(1, 0);

            requestLayout();
        }
        finally {
            arr.recycle();
        }

        setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the inactive state reacts here, with a toast; in the active state this does
        // nothing.
        if(state==STATE.UNACTIVE)
            ToastHelper.showTextMessage(getContext(), "Unactive element");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Squares the view on one measured side, e.g. measured 200x80 becomes 80x80 for type 0 and
        // 200x200 for type 1.
        if (scale_type == 0) { // height
            setMeasuredDimension(height, height);
        } else if (scale_type == 1) { // width.
            setMeasuredDimension(width, width);
        } else { // None
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is not masked, so secondary-pointer events match none of the cases below and
        // are not consumed.
        int action = event.getAction();
        if(action==MotionEvent.ACTION_DOWN) {
            alpha_paint.setAlpha(255);
            invalidate();
        }
        else if(action==MotionEvent.ACTION_UP) {
            try{
                // Fades the alpha from 255 to 0 over 100 ms with accelerating speed, redrawing on
                // every frame.
                ValueAnimator anim = ValueAnimator.ofInt(255,0);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        alpha_paint.setAlpha(0);
                        invalidate();

                        // Touch-up listeners, and so click listeners, run only after the fade ends
                        // rather than at the moment of release.
                        if(touchUpListener!=null) touchUpListener.onTouchUp(BcgButtonView.this);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if(touchUpListener!=null) touchUpListener.onTouchUp(BcgButtonView.this);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.addUpdateListener(animation -> {
                    int alpha = (Integer) animation.getAnimatedValue();
                    alpha_paint.setAlpha(alpha);
                    invalidate();
                });
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setDuration(100);
                anim.start();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return true;
        }
        else if(action==MotionEvent.ACTION_CANCEL){
            alpha_paint.setAlpha(0);
            invalidate();
        }
        else return false;

        return true;
    }

    public void setImageResource(int img_id, int alpha_paint){
        setImageResource(img_id);
        invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is not given to the base view; it is wrapped as the touch-up listener, and
        // null clears that listener.
        if (l == null) {
            setOnTouchUpListener(null);
            return;
        }
        setOnTouchUpListener(new onTouchUpListener() {
            @Override
            public void onTouchUp(View v) {
                l.onClick(v);
            }
        });
    }

    public interface onTouchUpListener {
        void onTouchUp(View v);
    }

    private onTouchUpListener touchUpListener;
    public void setOnTouchUpListener(onTouchUpListener touchUpListener) {
        this.touchUpListener = touchUpListener;
    }

    public void set_state(STATE new_state){
        set_state(new_state, false);
    }
    public void set_state(STATE new_state, boolean force_redraw){
        synchronized (sync_state){
            state=new_state;
            Drawable d = getDrawable();
            // Removing the touch listener stops the flash and the touch-up callback, so an
            // inactive button fires no click; alpha 120 dims the image.
            if(new_state==STATE.UNACTIVE) {
                setOnTouchListener(null);
                if(d!=null) d.setAlpha(120);
            }
            else {
                setOnTouchListener(this);
                if(d!=null) d.setAlpha(255);
            }
        }

        if(force_redraw) invalidate();
    }
}
