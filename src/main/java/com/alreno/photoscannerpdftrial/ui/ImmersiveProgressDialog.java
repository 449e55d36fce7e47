/*
 * Progress dialog that uses the same show sequence and flag set as ImmersiveAlertDialog, so
 * progress can be shown without bringing back the system bars.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class ImmersiveProgressDialog extends ProgressDialog {

    public ImmersiveProgressDialog(Context context) {
        super(context);
    }

    public ImmersiveProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // The order matters: make the window unfocusable, set the flags, show, then clear the
        // flag, so the window is already shown with the immersive decor when it becomes focusable.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Apply the immersive flags to the dialog window before it is shown.
        getWindow().getDecorView().setSystemUiVisibility(generate_ui_visibility_flag());

        super.show();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Static, so callers can apply the same flags to other windows; the value matches
     * ImmersiveAlertDialog's.
     */
    public static int generate_ui_visibility_flag() {
        return     View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |  View.SYSTEM_UI_FLAG_FULLSCREEN
                |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
