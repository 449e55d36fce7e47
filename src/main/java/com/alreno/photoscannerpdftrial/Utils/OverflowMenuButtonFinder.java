/*
 * Finds a toolbar's overflow button by taking its last child as an ActionMenuView and that view's
 * last child as the button. A cast mismatch or an empty toolbar throws, and that is printed and
 * returns null.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class OverflowMenuButtonFinder {
    public static View getViewOfOverflowToolbarButton(Toolbar toolbar) {
        try {
            final ActionMenuView actionMenuView = (ActionMenuView) toolbar.getChildAt(toolbar.getChildCount() - 1);
            return actionMenuView.getChildAt(actionMenuView.getChildCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
