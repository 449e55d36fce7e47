/*
 * Draws a set of Graphic overlays on top of a camera preview and maps preview coordinates to view
 * pixels. Graphics can be added, removed or cleared from any thread under mLock, and each change
 * posts a redraw. setCameraInfo stores the preview size and camera facing. Each onDraw turns these
 * into width and height scale factors, which every Graphic then reads through scaleX/scaleY and
 * translateX/translateY while it draws. A Graphic reports a detected barcode through
 * barcode_detected_call, which forwards it to the overlay's listener. setAspectRatio and onMeasure
 * can stretch the view to a fixed ratio.
 */
package com.alreno.photoscannerpdftrial.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    /**
     * Guards the graphics set and the preview size and facing, because detection threads write
     * them while the UI thread draws.
     */
    private final Object mLock = new Object();
    private int mPreviewWidth, mPreviewHeight;
    /**
     * Stay at 1.0 until the first onDraw with a non-zero preview size, so scaling before then
     * leaves coordinates unchanged.
     */
    private float mWidthScaleFactor = 1.0f, mHeightScaleFactor = 1.0f;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * A HashSet, so adding the same graphic twice keeps only one copy, and the drawing order is
     * not fixed.
     */
    private final Set<T> mGraphics = new HashSet<>();
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Base class for one item drawn on the overlay; it keeps its owning overlay so it can read
     * that overlay's current scale and facing.
     */
    public static abstract class Graphic {
        public boolean mBarcodeDetected;
        private final GraphicOverlay mOverlay;
        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }
        public abstract void draw(Canvas canvas);

        /**
         * Sets the flag before calling the listener, and does nothing more when no listener is
         * registered.
         */
        public void barcode_detected_call(Barcode barcode){
            mBarcodeDetected = true;
            if (mOverlay.barcode_listener!=null)
                mOverlay.barcode_listener.onDetected(barcode);
        }
        public float scaleX(float horizontal) {
            return horizontal * mOverlay.mWidthScaleFactor;
        }
        public float scaleY(float vertical) {
            return vertical * mOverlay.mHeightScaleFactor;
        }
        /**
         * Mirrors X for the front camera. For example, with a factor of 2.0 and a view 1280 wide,
         * x=100 maps to 1280-200=1080.
         */
        public float translateX(float x) {
            if (mOverlay.mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return mOverlay.getWidth() - scaleX(x);
            else
                return scaleX(x);
        }
        public float translateY(float y) {
            return scaleY(y);
        }
        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }
    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }
    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }
    /**
     * Returns a copy made under the lock, so callers can iterate over it while other threads
     * change the set.
     */
    public List<T> getGraphics() {
        synchronized (mLock) {
            return new Vector(mGraphics);
        }
    }
    public float getWidthScaleFactor() {
        return mWidthScaleFactor;
    }
    public float getHeightScaleFactor() {
        return mHeightScaleFactor;
    }
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }
    /**
     * Scale factor example: a 640x480 preview drawn on a 1280x960 canvas gives factors of 2.0 and
     * 2.0. The lock is held for the whole pass, so add and remove wait until drawing finishes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            if ((mPreviewWidth != 0) && (mPreviewHeight != 0)) {
                canvas.getWidth();
                canvas.getHeight();
                mWidthScaleFactor = (float) canvas.getWidth() / (float) mPreviewWidth;
                mHeightScaleFactor = (float) canvas.getHeight() / (float) mPreviewHeight;
            }

            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }
    /**
     * Only ever enlarges one dimension to reach the ratio. For example, with a 4:3 ratio and a
     * 1080x1920 spec, 0.5625 < 1.333, so the width becomes 1920*1.333=2560.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight)
            setMeasuredDimension(width, height);
        else {
            float ratio = (float)mRatioWidth/mRatioHeight;
            if (width / (float)height < ratio)
                width = (int)(height * ratio);
            else
                height = (int) (width / ratio);

            setMeasuredDimension(width, height);
        }
    }

    //------------
    // Barcode detection
    //------------
    public onBarcodeDetected barcode_listener = null;

    public interface onBarcodeDetected {
        void onDetected(Barcode barcode);
    }

    public void setOnBarcodeListener(onBarcodeDetected barcode_listener) {
        this.barcode_listener = barcode_listener;
    }
}
