/*
 * Holds one freehand stroke as a Path together with the round-joined, anti-aliased Paint it is
 * drawn with. The stroke width changes in steps of 3 between fixed bounds through reduce and
 * increase. clear empties the path and resets the paint width. The stroke can be drawn as it is,
 * or scaled and shifted onto another canvas.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class PaintPathData {

    public Paint markerPaint;
    /**
     * Tracks the width last set by reduce or increase; clear resets only the paint's width and
     * leaves this field as it was.
     */
    public float STROKE_WIDTH_MARKER = DEF_STROKE_WIDTH_MARKER;
    public static final float DEF_STROKE_WIDTH_MARKER = 25;
    public static final float dStrWid = 3f;
    public Path path = new Path();
    public RectF zoomRect;
    public PaintPathData(int color, boolean translucent){
        // Set up the paints for drawing
        markerPaint = new Paint();
        markerPaint.setAntiAlias(true);
        markerPaint.setColor(color);
        // A translucent stroke is drawn partly transparent (alpha 160 of 255) so the user can still
        // see what is under it; other strokes are fully opaque.
        markerPaint.setAlpha(translucent ? 160 : 255);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStrokeWidth(STROKE_WIDTH_MARKER);
    }
    /**
     * Copies the paint and width but not the path, which starts empty from its field initializer,
     * and not zoomRect.
     */
    public PaintPathData(PaintPathData ppd){
        this.markerPaint = new Paint(ppd.markerPaint);
        this.STROKE_WIDTH_MARKER = ppd.STROKE_WIDTH_MARKER;
    }
    public void draw(Canvas mCanvas) {
        mCanvas.drawPath(path, markerPaint);
    }

    public void clear() {
        path.reset();
        markerPaint.setStrokeWidth(DEF_STROKE_WIDTH_MARKER);
    }

    public void saveZoomedState(RectF zoomRect) {
        this.zoomRect = zoomRect == null ? null : new RectF(zoomRect);
    }

    public void transformAndDrawPathToRect(Canvas canvas, float sx, float sy, float offsetX, float offsetY){
        Path m_path = new Path(path);
        Matrix m_matrix = new Matrix();
        Paint m_paint = new Paint(markerPaint);

        // The path is scaled around the point (0.5, 0.5) and the width by the mean of both
        // factors, so width 25 with sx 2 and sy 1 is drawn at 37.5.
        m_matrix.setScale(sx, sy, 0.5f, 0.5f);
        m_paint.setStrokeWidth(markerPaint.getStrokeWidth() * (sx + sy) * 0.5f);

        m_path.transform(m_matrix);
        m_path.offset(offsetX, offsetY);

        canvas.drawPath(m_path, m_paint);
    }

    public void reduce() {
        // Steps down by 3 only while the width is above 5 (a fifth of 25), so 6 becomes 3 and then
        // stays at 3.
        if(markerPaint.getStrokeWidth() > DEF_STROKE_WIDTH_MARKER * 0.2f)
            STROKE_WIDTH_MARKER = markerPaint.getStrokeWidth() - dStrWid;
        else
            STROKE_WIDTH_MARKER = markerPaint.getStrokeWidth();
        markerPaint.setStrokeWidth(STROKE_WIDTH_MARKER);
    }

    public void increase() {
        // Steps up by 3 only while the width is below 150, so 148 becomes 151 and then stays at
        // 151.
        if(markerPaint.getStrokeWidth() < DEF_STROKE_WIDTH_MARKER * 6)
            STROKE_WIDTH_MARKER = markerPaint.getStrokeWidth() + dStrWid;
        else
            STROKE_WIDTH_MARKER = markerPaint.getStrokeWidth();
        markerPaint.setStrokeWidth(STROKE_WIDTH_MARKER);
    }

    public boolean isClear() {
        return path.isEmpty();
    }
}
