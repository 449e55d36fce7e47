/*
 * Builds and runs alpha and translate view animations that show, hide and toggle views, and stages
 * a multi-step reveal or dismissal. The build* methods only construct Animation objects. The fade*
 * methods start an animation on a view and skip it when the view is already in the target
 * visibility or another animation on it is still running. They also switch visibility and enabled
 * state through enableDisableView and report completion through OnFinishSimply. The ViewGroup
 * overload of fadeInOutAnimation staggers the children's start offsets, and translate_vert_horiz
 * chains a vertical slide, a horizontal slide and that staggered toggle through onAnimationEnd
 * callbacks, in either direction.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishSimply;

public class Animations {

    /**
     * Alpha from 1 to 0 that keeps its transparent end state after finishing; a null interpolator
     * falls back to AccelerateInterpolator. Offset and duration are in milliseconds.
     */
    public static Animation buildFadeOut(int offset, int duration, Interpolator interpolator){
        Animation Gone_Animation = new AlphaAnimation(1.0f, 0.0f);
        Gone_Animation.setInterpolator(interpolator != null ? interpolator : (new AccelerateInterpolator()));
        Gone_Animation.setStartOffset(offset);
        Gone_Animation.setDuration(duration);
        Gone_Animation.setFillAfter(true);
        return Gone_Animation;
    }

    /**
     * Same as the three-argument fade-out, but the caller chooses fill-after; with false the view
     * is drawn at its own alpha again once the animation ends.
     */
    public static Animation buildFadeOut(int offset, int duration, Interpolator interpolator, boolean fillAfter){
        Animation Gone_Animation = new AlphaAnimation(1.0f, 0.0f);
        Gone_Animation.setInterpolator(interpolator != null ? interpolator : (new AccelerateInterpolator()));
        Gone_Animation.setStartOffset(offset);
        Gone_Animation.setDuration(duration);
        Gone_Animation.setFillAfter(fillAfter);
        return Gone_Animation;
    }

    /**
     * Alpha from 0 to 1 that holds full opacity after finishing; a null interpolator means
     * AccelerateInterpolator.
     */
    public static Animation buildFadeIn(int offset, int duration, Interpolator interpolator){
        Animation Visible_Animation = new AlphaAnimation(0.0f, 1.0f);
        Visible_Animation.setInterpolator(interpolator != null ? interpolator : (new AccelerateInterpolator()));
        Visible_Animation.setStartOffset(offset);
        Visible_Animation.setDuration(duration);
        Visible_Animation.setFillAfter(true);
        return Visible_Animation;
    }
    /**
     * Fade-in variant where the caller chooses whether the end state is held.
     */
    public static Animation buildFadeIn(int offset, int duration, Interpolator interpolator, boolean fillAfter){
        Animation Visible_Animation = new AlphaAnimation(0.0f, 1.0f);
        Visible_Animation.setInterpolator(interpolator != null ? interpolator : (new AccelerateInterpolator()));
        Visible_Animation.setStartOffset(offset);
        Visible_Animation.setDuration(duration);
        Visible_Animation.setFillAfter(fillAfter);
        return Visible_Animation;
    }
    /**
     * Replaces any listener already on anim with one that runs the runnable when the animation
     * ends. A null runnable is allowed. An exception from the runnable is printed and logged
     * rather than propagated out of the callback. The listener then removes itself, so reusing the
     * same Animation does not run the runnable again.
     */
    public static void setEndOfAnimationListener(Animation anim, Runnable endOfAnimationRunnable){
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if(endOfAnimationRunnable != null)
                    try{
                        endOfAnimationRunnable.run();
                    } catch (Exception e){
                        e.printStackTrace();
                        AppData.AlrenoLog(AppData.CommonTAG, "error in onAnimationEnd");
                    }
                animation.setAnimationListener(null);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Slides from the current drawn position by toX and toY pixels, accelerating, and holds the
     * end position. Only drawing moves, not the view's layout position.
     */
    public static Animation buildTranslateAnimation(float toX, float toY, int duration, int startOffset) {
        Animation translate = new TranslateAnimation(0.0f, toX, 0.0f, toY);
        translate.setInterpolator(new AccelerateInterpolator());
        translate.setStartOffset(startOffset);
        translate.setDuration(duration);
        translate.setFillAfter(true);
        return translate;
    }

    /**
     * Fade-in with no start offset and no completion callback.
     */
    public static void fadeInAnimation(final View target_view, final int duration) {
        Animations.fadeInAnimation(target_view, duration, 0, null);
    }
    /**
     * Behaves exactly like the four-argument fadeInAnimation: same skip rules, same order of
     * visibility change, enabling and callback.
     */
    public static void fadeInWithoutRecursion(final View target_view, final int duration, final int offset, final OnFinishSimply finish_callback) {
        if(target_view.getVisibility() == View.VISIBLE)
            return;
        Animation visible_anim_last = target_view.getAnimation();
        // A started but unfinished animation means the view is mid-fade. The call is dropped
        // instead of replacing it, and then finish_callback is never called.
        if(visible_anim_last!=null && visible_anim_last.hasStarted() && !visible_anim_last.hasEnded()){
            return;
        }
        target_view.setVisibility(View.VISIBLE);
        Animations.enableDisableView(target_view, true);
        Animation visible_anim = new AlphaAnimation(0.0f, 1.0f);
        visible_anim.setInterpolator(new AccelerateInterpolator());
        visible_anim.setStartOffset(offset);
        visible_anim.setDuration(duration);
        // This is false because target_view was already dereferenced above, so the fade does not
        // hold its end state and the view is drawn at its own alpha afterwards.
        visible_anim.setFillAfter(target_view == null);
        target_view.startAnimation(visible_anim);
        visible_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if(finish_callback!=null)
                    finish_callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Skips views that are already VISIBLE or are running an animation. Otherwise the view is made
     * VISIBLE, and it and all its descendants are enabled before the alpha starts, so it responds
     * to touches during the fade.
     */
    public static void fadeInAnimation(final View target_view, final int duration, final int offset, final OnFinishSimply finish_callback) {
        if(target_view.getVisibility() == View.VISIBLE)
            return;
        Animation visible_anim_last = target_view.getAnimation();
        if(visible_anim_last!=null && visible_anim_last.hasStarted() && !visible_anim_last.hasEnded()){
            return;
        }
        target_view.setVisibility(View.VISIBLE);
        Animations.enableDisableView(target_view, true);
        Animation visible_anim = new AlphaAnimation(0.0f, 1.0f);
        visible_anim.setInterpolator(new AccelerateInterpolator());
        visible_anim.setStartOffset(offset);
        visible_anim.setDuration(duration);
        // Evaluates to false here, since target_view was used above; after the fade the view shows
        // at its own alpha, which is full opacity.
        visible_anim.setFillAfter(target_view == null);
        target_view.startAnimation(visible_anim);
        visible_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if(finish_callback!=null)
                    finish_callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
    /**
     * Hides and disables the view and its descendants without animating. A view that is already
     * INVISIBLE or mid-animation is left alone. A GONE view is not skipped, so it becomes
     * INVISIBLE and takes up layout space again.
     */
    public static void hide_view_immediatly(View target_view) {
        if(target_view.getVisibility() == View.INVISIBLE)
            return;
        Animation last_anim = target_view.getAnimation();
        if(last_anim!=null && last_anim.hasStarted() && !last_anim.hasEnded()){
            return;
        }
        target_view.setVisibility(View.INVISIBLE);
        Animations.enableDisableView(target_view, false);
    }

    /**
     * Passing null with no visibility argument resolves to the OnFinishSimply overload, so the
     * view ends INVISIBLE with no callback.
     */
    public static void fadeOutAnimation(final View target_view, final int duration) {
        Animations.fadeOutAnimation(target_view, duration, 0, null);
    }
    /**
     * Behaves exactly like the five-argument fadeOutAnimation: it skips INVISIBLE, GONE or
     * animating views, and on end it applies visibility_after and disables the subtree.
     */
    public static void fadeOutWithoutRecursion(final View target_view, final int duration, final int offset, final int visibility_after, final OnFinishSimply finish_callback) {
        if(target_view.getVisibility() == View.INVISIBLE || target_view.getVisibility() == View.GONE)
            return;
        Animation fade_out_last = target_view.getAnimation();
        if(fade_out_last!=null && fade_out_last.hasStarted() && !fade_out_last.hasEnded()){
            return;
        }
        Animation fade_out_anim = new AlphaAnimation(1.0f, 0.0f);
        fade_out_anim.setInterpolator(new DecelerateInterpolator());
        fade_out_anim.setStartOffset(offset);
        fade_out_anim.setDuration(duration);
        fade_out_anim.setFillAfter(target_view == null);
        fade_out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                target_view.setVisibility(visibility_after);
                Animations.enableDisableView(target_view, false);
                if(finish_callback!=null)
                    finish_callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        target_view.startAnimation(fade_out_anim);
    }
    /**
     * Skips views that are already INVISIBLE or GONE and views with a running animation. The view
     * stays enabled while it fades. At the end it receives visibility_after (for example View.GONE
     * to free its layout space), then it and its descendants are disabled and the callback runs.
     */
    public static void fadeOutAnimation(final View target_view, final int duration, final int offset, final int visibility_after, final OnFinishSimply finish_callback) {
        if(target_view.getVisibility() == View.INVISIBLE || target_view.getVisibility() == View.GONE)
            return;
        Animation fade_out_last = target_view.getAnimation();
        if(fade_out_last!=null && fade_out_last.hasStarted() && !fade_out_last.hasEnded()){
            return;
        }
        Animation fade_out_anim = new AlphaAnimation(1.0f, 0.0f);
        fade_out_anim.setInterpolator(new DecelerateInterpolator());
        fade_out_anim.setStartOffset(offset);
        fade_out_anim.setDuration(duration);
        // False here because target_view was already dereferenced; the end visibility comes from
        // the listener, not from fill-after.
        fade_out_anim.setFillAfter(target_view == null);
        fade_out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                target_view.setVisibility(visibility_after);
                Animations.enableDisableView(target_view, false);
                if(finish_callback!=null)
                    finish_callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        target_view.startAnimation(fade_out_anim);
    }
    /**
     * The int argument makes this resolve to the five-argument overload, which is called with a
     * null callback.
     */
    public static void fadeOutAnimation(final View target_view, final int duration, final int offset, final int visibility_after) {
        Animations.fadeOutAnimation(target_view, duration, offset, visibility_after, null);
    }
    /**
     * Like the five-argument overload, but it always ends INVISIBLE and only skips an INVISIBLE
     * view. A GONE view is not skipped and becomes INVISIBLE when the end callback runs.
     */
    public static void fadeOutAnimation(final View target_view, final int duration, final int offset, final OnFinishSimply finish_callback) {
        if(target_view.getVisibility() == View.INVISIBLE)
            return;
        Animation fade_out_last = target_view.getAnimation();
        if(fade_out_last!=null && fade_out_last.hasStarted() && !fade_out_last.hasEnded()){
            return;
        }
        Animation fade_out_anim = new AlphaAnimation(1.0f, 0.0f);
        fade_out_anim.setInterpolator(new DecelerateInterpolator());
        fade_out_anim.setStartOffset(offset);
        fade_out_anim.setDuration(duration);
        fade_out_anim.setFillAfter(target_view == null);
        fade_out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                target_view.setVisibility(View.INVISIBLE);
                Animations.enableDisableView(target_view, false);
                if(finish_callback!=null)
                    finish_callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        target_view.startAnimation(fade_out_anim);
    }

    /**
     * Toggles the view. An INVISIBLE view fades in after being made VISIBLE and enabled. Any other
     * visibility, including GONE, fades out, and at the end the view becomes INVISIBLE and its
     * subtree is disabled. A running animation blocks the whole call, and the callback then never
     * fires.
     */
    public static void fadeInOutAnimation(final View target_view, final int duration, final int offset, final OnFinishSimply finish_callback) {
        Animation fio_last = target_view.getAnimation();
        if(fio_last!=null && fio_last.hasStarted() && !fio_last.hasEnded())
            return;
        if(target_view.getVisibility() == View.INVISIBLE) {
            target_view.setVisibility(View.VISIBLE);
            Animations.enableDisableView(target_view, true);
            Animation fade_in_anim = new AlphaAnimation(0.0f, 1.0f);
            fade_in_anim.setInterpolator(new AccelerateInterpolator());
            fade_in_anim.setStartOffset(offset);
            fade_in_anim.setDuration(duration);
            fade_in_anim.setFillAfter(target_view == null);
            target_view.startAnimation(fade_in_anim);
            fade_in_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Enables the subtree again at the end, in addition to the enable done before
                    // the fade started.
                    Animations.enableDisableView(target_view, true);
                    if (finish_callback != null)
                        finish_callback.onFinish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        else{
            // Fade-out branch: the listener is attached before startAnimation, and the view keeps
            // its current enabled state until the fade ends.
            Animation fade_out_anim = new AlphaAnimation(1.0f, 0.0f);
            fade_out_anim.setInterpolator(new DecelerateInterpolator());
            fade_out_anim.setStartOffset(offset);
            fade_out_anim.setDuration(duration);
            fade_out_anim.setFillAfter(target_view == null);
            fade_out_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    target_view.setVisibility(View.INVISIBLE);
                    Animations.enableDisableView(target_view, false);
                    if(finish_callback!=null) {
                        finish_callback.onFinish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            target_view.startAnimation(fade_out_anim);
        }
    }
    public static void fadeInOutAnimation(final View target_view, final int duration) {
        Animations.fadeInOutAnimation(target_view, duration, 0, null);
    }
    public static void fadeInOutAnimation(final View target_view, final int duration, final int offset) {
        Animations.fadeInOutAnimation(target_view, duration, offset, null);
    }
    /**
     * Sets enabled on the view and, depth first, on every descendant, so no child of a hidden
     * container stays enabled.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled );
            }
        }
    }

    // delay - between view
    public static void fadeInOutAnimation(final ViewGroup view_group, final int between_delay, final int per_duration, final OnFinishSimply onFinishSimply, boolean reverse) {
        // Staggers the toggle over the children. With reverse false the offset is
        // (count-1-i)*between_delay, so with 3 children and a delay of 30 children 0, 1 and 2
        // start at 60, 30 and 0 ms. With reverse true the offset is i*between_delay.
        for (int i = 0; i<view_group.getChildCount(); i++){
            View child_v = view_group.getChildAt(i);
            int current_offset = (!reverse ? view_group.getChildCount() - 1 - i : i)*between_delay;
            // The callback goes only to the child that starts last: child 0, or the last child
            // when reverse is set. With equal per_duration that child also ends last. If that
            // child is skipped because it is already animating, the callback never fires.
            OnFinishSimply current_callback = (!reverse ? i == 0 : i == view_group.getChildCount()-1 ) ? onFinishSimply : null;
            fadeInOutAnimation(child_v, per_duration, current_offset, current_callback);
        }
    }

    /**
     * Dismissal sequence. It first toggles content_viewgroup's children starting from the first,
     * 30 ms apart and 50 ms each. Then translate_hor_view slides out; when that ends, the view is
     * hidden and translate_vert_view slides back. anim_finish runs when the vertical slide ends
     * and is called without a null check. Offsets are fractions of each view's own size.
     */
    private static void translate_vert_horiz_disappear(final View translate_vert_view, final int hor_offset_y, final long vert_duration, final View translate_hor_view, final int ver_offset_x, final long hor_duration,
                                                       final ViewGroup content_viewgroup, final OnFinishSimply anim_finish)
    {
        // Reverse of the reveal slide: starts at -hor_offset_y times the view's own height, where
        // the reveal left it, and returns to the layout position.
        final TranslateAnimation vert_anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -hor_offset_y, Animation.RELATIVE_TO_SELF, 0.0f);
        vert_anim.setInterpolator(new AccelerateInterpolator());
        vert_anim.setDuration(vert_duration);
        vert_anim.setFillAfter(true);

        // Moves from the layout position to -ver_offset_x times the view's own width, the reverse
        // of the reveal's horizontal entry.
        final TranslateAnimation hor_anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -ver_offset_x, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        hor_anim.setInterpolator(new AccelerateInterpolator());
        hor_anim.setDuration(hor_duration);
        hor_anim.setFillAfter(true);

        hor_anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting the vertical slide from here makes the two slides run one after the
                // other. The horizontal view is hidden once its slide has finished.
                translate_vert_view.startAnimation(vert_anim);
                translate_hor_view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });

        vert_anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim_finish.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });

        // The slides wait for the staggered toggle. With n children its callback child starts at
        // (n-1)*30 ms and ends 50 ms later. With no children nothing calls onFinish, so the slides
        // never start.
        fadeInOutAnimation(content_viewgroup, 30, 50, new OnFinishSimply() {
            @Override
            public void onFinish() {
                translate_hor_view.startAnimation(hor_anim);
            }
        }, true);
    }
    /**
     * With disappear true this delegates to the dismissal sequence. Otherwise it plays the reveal:
     * translate_vert_view slides first, then translate_hor_view is made visible and slides in,
     * then content_viewgroup is made visible and its children are toggled from the last one.
     * anim_finish may be null on this path because the staggered toggle checks it.
     */
    public static void translate_vert_horiz(final View translate_vert_view, final int hor_offset_y, final long vert_duration, final View translate_hor_view, final int ver_offset_x, final long hor_duration,
                                            final ViewGroup content_viewgroup, final OnFinishSimply anim_finish, boolean disappear) {
        if(disappear){
            translate_vert_horiz_disappear(translate_vert_view, hor_offset_y, vert_duration, translate_hor_view, ver_offset_x, hor_duration, content_viewgroup, anim_finish);
            return;
        }

        // Moves from the layout position to -hor_offset_y times the view's own height (upward for
        // positive values). Fill-after holds it there, which is the position the dismissal slide
        // starts from.
        final TranslateAnimation vert_anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -hor_offset_y);
        vert_anim.setInterpolator(new AccelerateInterpolator());
        vert_anim.setDuration(vert_duration);
        vert_anim.setFillAfter(true);

        // Enters from -ver_offset_x times its own width (from the left for positive values) to its
        // layout position and holds it.
        final TranslateAnimation hor_anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -ver_offset_x, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        hor_anim.setInterpolator(new AccelerateInterpolator());
        hor_anim.setDuration(hor_duration);
        hor_anim.setFillAfter(true);

        hor_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AppData.AlrenoLog(AppData.CommonTAG, "hor anim start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppData.AlrenoLog(AppData.CommonTAG, "hor anim end");
                // The group is shown before its children are toggled. Each child must be INVISIBLE
                // to fade in; a VISIBLE child would be faded out instead.
                content_viewgroup.setVisibility(View.VISIBLE);
                fadeInOutAnimation(content_viewgroup, 30, 50, anim_finish, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                AppData.AlrenoLog(AppData.CommonTAG, "hor anim repeat");
            }
        });

        vert_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AppData.AlrenoLog(AppData.CommonTAG, "vert anim start");
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Set VISIBLE before starting, because the dismissal sequence leaves this view
                // INVISIBLE.
                translate_hor_view.setVisibility(View.VISIBLE);
                translate_hor_view.startAnimation(hor_anim);
                AppData.AlrenoLog(AppData.CommonTAG, "vert anim onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                AppData.AlrenoLog(AppData.CommonTAG, "vert anim onAnimationRepeat");
            }
        });

        // Only the vertical slide is started here; every later step is triggered from the
        // onAnimationEnd callbacks above.
        translate_vert_view.startAnimation(vert_anim);
    }

}
