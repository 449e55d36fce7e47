/*
 * Holds one marker stroke: a Path, the Paint it is drawn with, a stroke width that can be stepped
 * up or down, and an optional saved zoom rectangle. draw renders the path at canvas coordinates.
 * transformAndDrawPathToRect renders a scaled and shifted copy, scaling the line width too.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class PaintPathData {
    public static final float dStrWid = 3f;
    public static final float DEF_STROKE_WIDTH_MARKER = 25;

    public float STROKE_WIDTH_MARKER = DEF_STROKE_WIDTH_MARKER;
    public Path path = new Path();

    public Paint markerPaint;

    public RectF zoomRect;

    public PaintPathData(int _color, boolean _isAlpha_present) {
        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setColor(_color);
        // Alpha 160 makes the stroke translucent; otherwise it is fully opaque.
        markerPaint.setAlpha(_isAlpha_present ? 160 : 255);
        markerPaint.setStyle(Paint.Style.STROKE); // default: FILL
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStrokeWidth(STROKE_WIDTH_MARKER);
    }

    public void clear(){
        path.reset();

        markerPaint.setStrokeWidth(DEF_STROKE_WIDTH_MARKER);
    }

    public void draw(Canvas canvas){
        canvas.drawPath(path, markerPaint);
    }
    public void increase(){
        // The width steps up by 3 while it is below 150, so 25 becomes 28; the check comes before
        // the add, so 149 becomes 152.
        STROKE_WIDTH_MARKER = markerPaint.getStrokeWidth() < 150 ? markerPaint.getStrokeWidth() + dStrWid : markerPaint.getStrokeWidth();

        markerPaint.setStrokeWidth(STROKE_WIDTH_MARKER);
    }
    public boolean isClear(){
        return path.isEmpty();
    }
    public void reduce(){
        // The width steps down by 3 while it is above 5, so 6 becomes 3 and then stays there.
        STROKE_WIDTH_MARKER = markerPaint.getStrokeWidth() > 5 ? markerPaint.getStrokeWidth() - dStrWid : markerPaint.getStrokeWidth();

        markerPaint.setStrokeWidth(STROKE_WIDTH_MARKER);
    }

    public void saveZoomedState(RectF zoomedR) {
        // The rectangle is copied, so later changes to the caller's rect do not alter the saved
        // state.
        zoomRect = zoomedR==null ? null : new RectF(zoomedR);
    }

    /**
     * Only the paint and width are copied; the new instance starts with an empty path and no
     * zoomRect.
     */
    public PaintPathData(PaintPathData data) {
        markerPaint = new Paint(data.markerPaint);
        STROKE_WIDTH_MARKER = data.STROKE_WIDTH_MARKER;
    }

    public void transformAndDrawPathToRect(Canvas canvas, float koefX, float koefY, float transX, float transY) {
        // The path and paint are drawn from copies, so the stored path and paint are left
        // unchanged.
        Path _path = new Path(path);
        Matrix matrix = new Matrix();
        Paint paint = new Paint(markerPaint);

        matrix.setScale(koefX, koefY, 0.5f, 0.5f);
        // The width is scaled by the mean of both factors, so 25 with koefX 2 and koefY 4 becomes
        // 75.
        paint.setStrokeWidth(markerPaint.getStrokeWidth()*(koefX+koefY)/2f);
        _path.transform(matrix);
        _path.offset(transX, transY);
        canvas.drawPath(_path, paint);
    }
}
