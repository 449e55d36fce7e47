/*
 * Transparent overlay for a camera preview that draws a tap focus square and, in barcode mode, the
 * current barcode box. It turns touches into pinch zoom and tap metering on the camera held
 * statically by CameraAlrenoActivity. onCameraOpened must run once the camera parameters exist,
 * because the gesture detector is built there; without it, onTouch passes every touch through.
 * Barcode and mode are written by their setters under separate locks and read back under the same
 * locks in onDraw. Measuring follows the same fit as AutoFitTextureView.
 */
package com.alreno.photoscannerpdftrial.camera.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.R;

import app.scan.ToastHelper;
import capture.CameraHelper;

public class ContourView extends View implements View.OnTouchListener
{
    /**
     * clayAlpha is static and every constructor resets it to defaultAlpha, so creating any ContourView
     * undoes a change made for another instance.
     */
    public static int defaultAlpha=155;
    public static int clayAlpha=155;

    /**
     * Aspect ratio set through setPreviewSize; zero leaves onMeasure at the offered size.
     */
    private int ratioWidth= 0 , ratioHeight=0;

    private final Paint greenPaint;
    private final Paint whitePaint;
    private final Paint fillPaint;
    private final Paint contourPaint;
    private final Paint blueStrokePaint;
    private final Paint blueFramePaint;
    private final Paint yellowPaint;
    private final Paint focusRectPaint;
    Paint barcodePaint;
    private final Paint backgroundPaint;
    /**
     * Square in view pixels, drawn only while focusRectShown is true.
     */
    private Rect focusRect;
    private boolean focusRectShown = false;

    private ScaleGestureDetector scaleDetector=null;
    /**
     * Pinch state: the finger span and zoom index captured in onScaleBegin, and the camera's
     * maximum zoom index.
     */
    private float startSpan;
    private float maxZoom;
    private int startZoom;
    /**
     * Set on the first finger down and cleared when a pinch begins, so only a plain tap turns into
     * metering when the finger lifts.
     */
    boolean tapPending;

    CameraAlrenoActivity cameraActivity;

    Barcode barcode;
    boolean barcodeMode;
    /**
     * barcodeLock guards barcode and modeLock guards barcodeMode, so the setters and onDraw do not
     * interleave on them.
     */
    Object barcodeLock = new Object(), modeLock = new Object();

    public ContourView(Context context){
        this(context,null);

        clayAlpha=defaultAlpha;
    }

    public ContourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        clayAlpha=defaultAlpha;
    }

    public ContourView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The shared alpha is reset here, before backgroundPaint reads it below.
        clayAlpha=defaultAlpha;

        greenPaint = new Paint();
        greenPaint.setStrokeWidth(6.0f);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setAlpha(200);
        barcodePaint = new Paint();
        barcodePaint.setColor(Color.GREEN);
        barcodePaint.setAntiAlias(true);
        barcodePaint.setStrokeWidth(8.0f);
        barcodePaint.setStyle(Paint.Style.STROKE);

        contourPaint=new Paint();
        contourPaint.setStrokeWidth(16.0f);
        contourPaint.setAntiAlias(true);
        contourPaint.setColor(getResources().getColor(R.color.countour_detected_color));
        contourPaint.setStyle(Paint.Style.STROKE);

        blueStrokePaint=new Paint();
        blueStrokePaint.setAntiAlias(true);
        blueStrokePaint.setColor(getResources().getColor(R.color.blueAndroid));
        blueStrokePaint.setStyle(Paint.Style.STROKE);
        blueStrokePaint.setStrokeWidth(10.0f);

        whitePaint=new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAlpha(220);

        fillPaint=new Paint();
        fillPaint.setColor(getResources().getColor(R.color.blueAndroid));
        fillPaint.setAlpha(100);

        blueFramePaint=new Paint();
        blueFramePaint.setStrokeWidth(12);
        blueFramePaint.setColor(Color.BLUE);

        yellowPaint=new Paint();
        yellowPaint.setStrokeWidth(7.f);
        yellowPaint.setColor(Color.YELLOW);

        focusRectPaint=new Paint();
        focusRectPaint.setColor(0xEED76FD7);
        focusRectPaint.setStyle(Paint.Style.STROKE);
        focusRectPaint.setStrokeWidth(2);
        focusRectShown = false;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.new_bcg));
        backgroundPaint.setAlpha(clayAlpha);

        setOnTouchListener(this);
    }

    /**
     * Builds a square with sides a seventh of the view width, centred on the tap, and shifts it
     * back inside each edge it crosses with a 5 pixel margin. On a 700 wide view the side is 100;
     * a tap at x=20 gives left -30, so dx is 35 and the square spans 5 to 105.
     */
    private Rect computeFocusRect(float cx, float cy)
    {
        float side = getWidth() / 7.f;

        Rect focusRect=new Rect((int)(cx-.5f*side), (int)(cy-.5f*side), (int)(cx+.5f*side), (int)(cy+.5f*side));

        // check for left boundary
        if(focusRect.left<0) {
            // update focusRect coordinates
            int dx = Math.abs(focusRect.left)+5;
            focusRect.set(focusRect.left + dx, focusRect.top, focusRect.right + dx, focusRect.bottom);
        }
        // check for right boundary
        if(focusRect.right>getWidth()) {
            // update focusRect coordinates
            int dx = Math.abs(focusRect.right)-getWidth()+5;
            focusRect.set(focusRect.left - dx, focusRect.top, focusRect.right-dx, focusRect.bottom);
        }

        // check for upper boundary
        if(focusRect.top<0) {
            // update focusRect coordinates
            int dx = Math.abs(focusRect.top)+5;
            focusRect.set(focusRect.left, focusRect.top + dx, focusRect.right, focusRect.bottom+dx);
        }

        // check for bottom boundary
        if(focusRect.bottom>getHeight()) {
            // update focusRect coordinates
            int dx = Math.abs(focusRect.bottom)-getHeight()+5;
            focusRect.set(focusRect.left, focusRect.top-dx, focusRect.right, focusRect.bottom-dx);
        }

        return focusRect;
    }


    /**
     * Scales the barcode box from preview frame coordinates to the view, pairing view width with
     * preview height and view height with preview width, so a landscape frame maps onto a portrait
     * view. With a 1920x1080 preview and a 1080x1920 view, both factors are 1.
     */
    private void drawBarcode(Canvas canvas) {
        if(barcode!=null) {
            Rect bounds = barcode.getBoundingBox();
            float kx = (float) getWidth() / (float) CameraAlrenoActivity.previewSize.height;
            float ky = (float) getHeight() / (float) CameraAlrenoActivity.previewSize.width;

            bounds.set((int) (kx * bounds.left), (int) (ky * bounds.top), (int) (kx * bounds.right), (int) (ky * bounds.bottom));
            if (bounds != null) {
                canvas.drawRect(bounds, barcodePaint);
            }
        }
    }

    /**
     * Maps a tap into the camera area space, which runs from -1000 to 1000 on each axis with the
     * view centre at 0. It builds a square there and shifts it back in with a 5 unit margin. The
     * side is scaled by kx only, so it stays square in camera units. On a 1000x2000 view kx is 2
     * and ky is 1; a tap at the centre gives a side of about 285 and the square -142..143 on both
     * axes.
     */
    private Rect computeMeteringRect(float cx, float cy)
    {
        float side = getWidth() / 7.f;

        float kx = 2000.f/(float)getWidth(),    // we must be convert supposed metering rect coordinates (-1000 .. 1000) to camera metering rect coordinates
                ky = 2000.f/(float)getHeight();

        Vector2d origin = new Vector2d(getWidth()*.5f, getHeight()*.5f);

        side*=kx;
        cx=(cx-origin.x) * kx;
        cy=(cy-origin.y) * ky;

        int left = (int)(cx-.5f*side), top = (int)(cy-.5f*side), size = (int)side;
        Rect meteringRect=new Rect(left, top, left+size, top+size);

        if(meteringRect.left<-1000) {
            // update meteringRect coordinates
            int dx = Math.abs(meteringRect.left)-1000+5;
            meteringRect.set(meteringRect.left + dx, meteringRect.top, meteringRect.right + dx, meteringRect.bottom);
        }
        if(meteringRect.right>1000) {
            // update meteringRect coordinates
            int dx = Math.abs(meteringRect.right)-1000+5;
            meteringRect.set(meteringRect.left - dx, meteringRect.top, meteringRect.right-dx, meteringRect.bottom);
        }

        // check for upper boundary
        if(meteringRect.top<-1000) {
            // update meteringRect coordinates
            int dx = Math.abs(meteringRect.top)-1000+5;
            meteringRect.set(meteringRect.left, meteringRect.top + dx, meteringRect.right, meteringRect.bottom+dx);
        }

        // check for bottom boundary
        if(meteringRect.bottom>1000) {
            // update meteringRect coordinates
            int dx = Math.abs(meteringRect.bottom)-1000+5;
            meteringRect.set(meteringRect.left, meteringRect.top-dx, meteringRect.right, meteringRect.bottom-dx);
        }

        return meteringRect;
    }

    /**
     * Builds the pinch detector once, and only if the camera reports zoom support; later calls
     * change nothing. It reads CameraAlrenoActivity.cameraParameters, so it needs an open camera.
     */
    private void setupZoom() {
        if(CameraAlrenoActivity.cameraParameters.isZoomSupported()) {
            if(scaleDetector==null) {
                maxZoom = CameraAlrenoActivity.cameraParameters.getMaxZoom();
                scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                    boolean zoomSupported;

                    @Override
                    public boolean onScale(ScaleGestureDetector detector)
                    {
                        if(!zoomSupported) return false;

                        float span = detector.getCurrentSpan();
                        // Spreading the fingers by half the view width adds maxZoom to the
                        // starting index. With width 1080, maxZoom 30 and startZoom 0, a 270 pixel
                        // spread gives 15. The result is clamped to 0..maxZoom.
                        float z = startZoom + maxZoom * (span - startSpan) / (getWidth() * .5f);

                        if (z < 0) z = 0;
                        if (z > maxZoom) z = maxZoom;

                        CameraAlrenoActivity.cameraParameters.setZoom((int) z);
                        // A failed setParameters is logged and the gesture carries on.
                        try {
                            CameraAlrenoActivity.camera.setParameters(CameraAlrenoActivity.cameraParameters);
                        }
                        catch (RuntimeException e){
                            e.printStackTrace();
                        }

                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Support is checked again for each gesture against the current
                        // parameters.
                        zoomSupported = CameraAlrenoActivity.cameraParameters.isZoomSupported();

                        if(!zoomSupported){
                            ToastHelper.showTextMessage(getContext(), "Zoom is not supported");
                            return false;
                        }
                        startSpan = detector.getCurrentSpan();
                        startZoom = CameraAlrenoActivity.cameraParameters.getZoom();

                        // A pinch cancels the pending tap, so lifting the fingers afterwards does
                        // not meter.
                        tapPending=false;
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {

                    }
                });
            }
        }
    }


    /**
     * Hides the square and restores its white colour; an empty rect replaces the old one until the
     * next tap.
     */
    public void resetFocusRect(){
        setColorFocusRect(Color.WHITE);
        setFocusRect(false,new Rect(0,0,0,0));
        invalidate();
    }

    /** A new camera was opened with fresh parameters: pinch zoom and tap metering are set up for it. */
    public void onCameraOpened() {
        setupZoom();
    }

    /** The screen came back: a focus square left from before is cleared. */
    public void onResumed() {
        resetFocusRect();
    }

    /**
     * Negative sizes throw; a zero in either value turns fitting off.
     */
    public void setPreviewSize(int ratioWidth, int ratioHeight){
        if (ratioWidth < 0 || ratioHeight < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.ratioWidth = ratioWidth;
        this.ratioHeight =ratioHeight;
        requestLayout();
    }

    public void enableZoom(boolean flag){
        setupZoom();
    }

    /**
     * onDraw reads rect whenever flag is true, so a shown square needs a non-null rect.
     */
    public void setFocusRect(boolean flag, Rect rect)
    {
        focusRectShown=flag;
        focusRect=rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(focusRectShown)
        {
            Rect r = focusRect;
            canvas.drawRect(r.left, r.top, r.right, r.bottom, focusRectPaint);
        }

        boolean current_mode;
        // Mode is read under its own lock, then drawing runs under barcodeLock so set_next_barcode
        // cannot swap the barcode mid-draw.
        synchronized (modeLock) { // get current mode frm synchronized object
            current_mode = this.barcodeMode;
        }

        synchronized (barcodeLock) {
            if (current_mode){
                drawBarcode(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The offered slot is covered at the set ratio, with one side enlarged past it.
        if (ratioWidth != 0 && ratioHeight != 0) {
            float cropped_aspectRatio = ((float)ratioWidth/(float)ratioHeight), view_aspectRatio = (float)width/(float)height;
            if (view_aspectRatio < cropped_aspectRatio) {
                width = (int) (height * cropped_aspectRatio);
            }
            else {
                height = (int) (width / cropped_aspectRatio);
            }


        }

        setMeasuredDimension(width, height);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        try{
            // With no detector, as when zoom is unsupported or no camera was opened, touches are
            // not consumed and no metering happens.
            if(scaleDetector!=null)
            {
                // Every event goes to the pinch detector first, so onScaleBegin can clear
                // tapPending before the lift.
                scaleDetector.onTouchEvent(event);
                // Only the first finger down arms a tap; later fingers arrive as pointer events
                // with other action codes.
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    tapPending=true;
                    return true;
                }
                if(event.getAction()==MotionEvent.ACTION_UP)
                {
                    if(tapPending)
                    {
                        // Metering goes to the camera first, then the square is drawn at the same
                        // point in view pixels.
                        CameraHelper.send(computeMeteringRect(event.getX(),event.getY()));

                        setFocusRect(true, computeFocusRect(event.getX(), event.getY()));
                        invalidate();
                    }
                    return true;

                }
                // Moves and other events are consumed so the rest of the gesture keeps reaching
                // this view.
                return true;
            }
            return false;
        }
        catch(Exception e)
        {
            // Any failure is logged and shown as a short toast, and the event is left unconsumed.
            e.printStackTrace();
            ToastHelper.showTextDurationSafely(getContext(), "Touch processing error", Toast.LENGTH_SHORT);
            return false;
        }
    }

    public void setCameraClass(CameraAlrenoActivity camera)
    {
        cameraActivity=camera;
    }

    public void setColorFocusRect(int color)
    {
        focusRectPaint.setColor(color);
        // Redraws at once so a colour change on the shown square becomes visible.
        invalidate();
    }

    public void set_current_mode(boolean mode) {
        synchronized (modeLock) {
            barcodeMode = mode;
        }
    }

    public void set_next_barcode(Barcode barc) {
        synchronized (barcodeLock) {
            // The view is not invalidated here, so a new box appears on the next draw.
            barcode = barc;
        }
    }
}
