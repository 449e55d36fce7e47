/*
 * Draws Dimensions.displayBitmap into a layout computed by ContourModel, through TouchHandler's
 * transform when one is set, and adds an OCR overlay. Touches go to TouchHandler unless the
 * ShareGuard is running. The layout is lazy: while layoutDone is false (at first, after a size
 * change, or when the activity clears it), the next onDraw recomputes it under the lock. After
 * each full draw a DrawCallback, if set, is told the view was drawn.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForCheckContour.CallerOrigin;
import com.alreno.photoscannerpdftrial.ForCheckContour.ContourModel;
import com.alreno.photoscannerpdftrial.ForCheckContour.TouchHandler;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

public class ShareView extends View implements View.OnTouchListener{

    ContourModel contourModel = new ContourModel();
    TouchHandler touchHandler = new TouchHandler();

    /**
     * Guards layoutDone between onSizeChanged and onDraw; the activity writes the public flag
     * without it.
     */
    Object lock = new Object();
    public boolean layoutDone = false;


    public ShareView(Context c, AttributeSet attrs) {
        super(c, attrs);

        setOnTouchListener(this);

        paint = new Paint();
        paint.setColor(Dimensions.overlayColor);
        paint.setAntiAlias(true);
        // Alpha is set after the color because setColor replaces the alpha; 120 of 255 keeps the
        // overlay see-through.
        paint.setAlpha(120);
    }
    void updateContour(){
        contourModel.layout(getWidth(), getHeight(), Dimensions.displayBitmap.getWidth(), Dimensions.displayBitmap.getHeight());

        touchHandler.init(this, Dimensions.displayBitmap.getWidth(), Dimensions.displayBitmap.getHeight(),
                contourModel, CallerOrigin.SHARE_IMAGE_ACTIVITY);
    }

    public boolean ocrEnabled;

    private Paint paint;
    void drawOcr(Canvas c) {
        // Drawn only after layout, so the OCR coordinates match the current view size; the source
        // bitmap must then be non-null, because its size is read.
        if(ocrEnabled && layoutDone){
            Log.e("TEST", "OCRdraw in ShareView");
            blockingState.ocrDrawer.draw(
                    contourModel.ocrX, contourModel.ocrY,
                    Dimensions.sourceBitmap.getWidth(), Dimensions.sourceBitmap.getHeight(),
                    contourModel.ocrResult.points,c,paint);
        }
    }

    private ShareGuard blockingState;

    public void setBlockingState(ShareGuard blockingState) {
        this.blockingState = blockingState;
    }

    private DrawCallback callback;

    public void setDrawCallback(DrawCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no display bitmap nothing is drawn and the callback is not called.
        if(contourModel != null && touchHandler != null && Dimensions.displayBitmap != null) {
            synchronized (lock) {
                if (!layoutDone) {
                    updateContour();
                    layoutDone = true;
                }
            }

            if (touchHandler.transformed)
                touchHandler.drawTransformed(Dimensions.displayBitmap, canvas, contourModel.srcRect, contourModel.destRect);
            else
                canvas.drawBitmap(Dimensions.displayBitmap, null, contourModel.destRect, null);

            drawOcr(canvas);

            if (callback != null)
                callback.onDrawn();
        }
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        synchronized (lock) {
            layoutDone = false;
            invalidate();
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false when touches are blocked or the handler throws; the error only shows a
        // toast.
        boolean t = false;

        if(blockingState == null || (!blockingState.running)) {

            try {
                t = touchHandler.handleTouch(event, contourModel);
            }catch (Exception ex){
                ToastUtils.show(getContext(), "Touch processing error", Toast.LENGTH_SHORT);
            }
        }

        return t;
    }

}
