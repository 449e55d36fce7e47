package com.alreno.photoscannerpdftrial.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * One detected barcode drawn on the GraphicOverlay as a box around it. The first barcode given to
 * a graphic is reported once to the overlay's listener.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint rectPaint;
    private volatile Barcode barcode;

    public BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4.0f);
    }

    public Barcode getBarcode() {
        return barcode;
    }

    public void updateItem(Barcode barcode) {
        this.barcode = barcode;
        if (!mBarcodeDetected) barcode_detected_call(barcode);
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Barcode current = barcode;
        if (current == null) return;
        RectF rect = new RectF(current.getBoundingBox());
        // the sensor frame turned as the preview display: x' = frame height - y, y' = x
        float frameHeight = CameraAlrenoActivity.previewSize.height;
        rect.set(frameHeight - rect.bottom, rect.left, frameHeight - rect.top, rect.right);
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, rectPaint);
    }
}
