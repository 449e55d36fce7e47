/*
 * ListView whose height can be capped by a maximum-height attribute read from XML. When that value
 * is positive, measuring passes an AT_MOST limit in place of the parent's height constraint, so
 * the list takes its content height up to the cap.
 */
package com.alreno.photoscannerpdftrial.ui.PaperFormat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.Styleable;

public class PaperFormatListView extends ListView {

    private int maxHeight = 0;

    public PaperFormatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MaxHeightView);
        try {
            // Index 0 is the first attribute of the MaxHeightView styleable. A missing attribute
            // yields -1, which turns the cap off.
            maxHeight = a.getDimensionPixelOffset(0, -1);
            AppData.logError(AppData.logTag, "maxHeight (PaperFormatListView) = "+maxHeight);
            requestLayout();
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppData.logError(AppData.logTag, "onMeasure (PaperFormatListView), w = "+widthMeasureSpec+" h = "+heightMeasureSpec);
        int heightSpec;
        // Example: a maxHeight of 600 px gives AT_MOST 600, so a list needing 900 px is measured
        // at 600 and scrolls, while one needing 300 px stays at 300.
        if (maxHeight > 0)
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        else
            heightSpec = heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
