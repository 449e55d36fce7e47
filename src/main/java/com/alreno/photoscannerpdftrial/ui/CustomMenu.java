/*
 * Linear layout whose visibility is toggled with an animation by ViewAnimations.animateVisibility.
 * is_in_process stays true while an animation runs, and toggle_visibility ignores calls until
 * onFinish clears it, so two toggles never overlap. is_showed flips only in onFinish.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Utils.ViewAnimations;
import com.alreno.photoscannerpdftrial.Utils.listeners.AnimationEndListener;

public class CustomMenu extends LinearLayout {
    private volatile boolean is_showed = false, is_in_process = false;
    public CustomMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void hide() {
        AppData.logError(AppData.logTag, "hide " + CustomMenu.class.getSimpleName());
        is_in_process = true;
        // Passes the state from before the change; is_showed itself is only updated once the
        // animation reports its end.
        ViewAnimations.animateVisibility(this, 10, 50, new AnimationEndListener() {
            @Override
            public void onFinish() {
                AppData.logError(AppData.logTag, "onFinish animation");
                is_showed = false;
                is_in_process = false;
            }
        }, is_showed);
    }

    private void show() {
        AppData.logError(AppData.logTag, "show " + CustomMenu.class.getSimpleName());
        is_in_process = true;
        ViewAnimations.animateVisibility(this, 10, 50, new AnimationEndListener() {
            @Override
            public void onFinish() {
                AppData.logError(AppData.logTag, "onFinish animation");
                is_showed = true;
                is_in_process = false;
            }
        }, is_showed);
    }

    public void toggle_visibility() {
        if(!is_in_process) {
            if (is_showed)
                hide();
            else
                show();
        }
    }

    /**
     * Reports the state after the last finished animation, not the state being animated to.
     */
    public boolean is_showed() {
        return is_showed;
    }
}
