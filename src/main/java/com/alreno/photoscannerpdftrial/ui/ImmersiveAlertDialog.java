/*
 * Alert dialog that keeps the system bars hidden while it is shown. It applies immersive flags to
 * its window's decor view before display.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class ImmersiveAlertDialog extends AlertDialog {
    public ImmersiveAlertDialog(Context context) {
        super(context);
    }

    public ImmersiveAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // The window stays unfocusable until super.show() returns and is then made focusable again
        // with clearFlags; the immersive flags are set in between, before the window appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Apply the immersive flags to the dialog window's decor view.
        getWindow().getDecorView().setSystemUiVisibility(generate_ui_visibility_flag());

        super.show();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Combines flags that let content lay out under the bars with flags that hide the status and
     * navigation bars; sticky immersive lets a swipe show them briefly before they hide again.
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
