/*
 * Custom view that routes its own touches to itself: on each touch-down it asks for a redraw and
 * writes a log line. Its draw step renders nothing. The constructor prepares black, white and
 * semi-transparent blue paints.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.start_screen.AppData;

import java.util.ArrayList;
import java.util.List;

public class OCRtextView extends View implements View.OnTouchListener {

    Rect boundingRect = new Rect();

    private List<Rect> rects = new ArrayList<>();
    private List<String> texts = new ArrayList<>();
    private Rect bounds = new Rect();

    public OCRtextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering the view as its own listener means every touch reaches onTouch below before
        // the view's own touch handling.
        this.setOnTouchListener(this);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);

        bluePaint = new Paint();
        bluePaint.setColor(Color.BLUE);
        // An alpha of 120 out of 255 makes the blue roughly half transparent.
        bluePaint.setAlpha(120);
        bluePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    private Paint whitePaint;
    private Paint blackPaint;
    private Paint bluePaint;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action drops the pointer-index bits, so the comparison with ACTION_DOWN does
        // not depend on which pointer triggered the event.
        int maskedAction = event.getActionMasked();
        switch (maskedAction){
            case MotionEvent.ACTION_DOWN:
                invalidate();
                AppData.logError(AppData.logTag, "Touch test");
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs
        // after this.
        return false;
    }

}
