/*
 * Wraps one inflated button layout, picked by MainScreen.layoutOrientation, and keeps it so
 * callers can fetch it or change its label. setText walks the inflated tree depth-first and writes
 * to the first TextView it meets.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EditModeButtonView extends RelativeLayout {

    private View contentView;

    public EditModeButtonView(Context context) {
        super(context);
        initViews(context);
    }

    public EditModeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View editModeButton = inflater.inflate(R.layout.editmodebuttonviewportrait, null, false);
        // Orientation 0 swaps in the layout without the portrait suffix; 1 and any other value
        // keep the portrait one.
        if (MainScreen.layoutOrientation == 0)
            editModeButton = inflater.inflate(R.layout.editmodebuttonview, null, false);

        if (MainScreen.layoutOrientation == 1)
            editModeButton = inflater.inflate(R.layout.editmodebuttonviewportrait, null, false);
        addView(editModeButton);
        contentView = editModeButton;
    }

    public View getView() {
        return contentView;
    }

    public void setText(String text) {
        // If the layout holds no TextView, the call does nothing.
        TextView label = findTextView(contentView);
        if (label != null)
            label.setText(text);
    }

    /**
     * Pre-order search: the view itself is tested before its children, and children in index
     * order; because Button extends TextView, a button placed ahead of the label would be returned
     * instead.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
