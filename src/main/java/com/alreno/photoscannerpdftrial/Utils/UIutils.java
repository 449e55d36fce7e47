/*
 * Toggles the activity's immersive full-screen mode by flipping the hide-navigation, fullscreen
 * and sticky-immersive flags in the decor view's system UI visibility, and logs which way it is
 * going.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.alreno.photoscannerpdftrial.start_screen.AppData;

public class UIutils {

    public static void toggleHideyBar(Activity activity) {

        // Get the current UI flags and toggle their values
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing the flag leaves uiOptions unchanged exactly when the flag is already set, so this
        // tests for sticky immersive mode.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            AppData.AlrenoLog(AppData.CommonTAG, "Turning immersive mode mode off. ");
        } else {
            AppData.AlrenoLog(AppData.CommonTAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // XOR flips each flag, so a second call restores the starting state; flags above the
            // running API level are not touched.
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);

    }
}
