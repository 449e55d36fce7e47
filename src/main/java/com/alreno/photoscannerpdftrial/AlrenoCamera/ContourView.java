/*
 * Draws an overlay on the camera preview: a debug processing frame, the tap-to-focus square, and
 * either the detected document contour or a barcode box, plus debug contours and lines. The
 * contour fades out and can be traced during auto capture. Processing code hands data in through
 * setters, and onDraw reads it. The contour, barcode and mode are guarded by contourLock,
 * barcodeLock and modeLock. setContourForDraw raises paint alphas to full, and each onDraw lowers
 * them again. Touches go to a ScaleGestureDetector that setupZoom creates for pinch zoom. A tap
 * with no pinch between down and up sends a focus area to the camera and shows a square in view
 * coordinates. Until setupZoom has created the detector, onTouch returns false and neither zoom
 * nor focus works.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.alreno.photoscannerpdftrial.ForDimensions.ScreenPoint;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.AppToaster;

import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

//кастомный View-класс, отрисовывающий контур, кадр графика обработки изображения, квадрат фокуса и прозрачность-анимацию при создании скана автоматикой
public class ContourView extends View implements View.OnTouchListener {

    private Paint linesPaint;           //кисть для отладочных линий

    private Paint edgePaint;
    private Paint guidePaint;
    private Paint highlightPaint;
    private Paint yellowPaint;

    /**
     * Contour used by the fade and the trace animation. It is replaced only in setContourForDraw
     * under contourLock and set to null by clearContour.
     */
    private DetectedContour currentContour;
    /**
     * drawContourFade copies the current contour's corners into these four points on every frame,
     * instead of allocating new ones.
     */
    private ScreenPoint[] contourPoints = new ScreenPoint[4];       //глобальные точки контура для отрисовки прозрачности линий контура и анимации
    Paint boundingBoxPaint;                                 //кисть для отрисовки =QrCode bounding box
    Barcode barcode;                                        //сам QrCode
    Object barcodeLock=new Object();                        //лок для синхронизации доступа к QrCode между потоками

    Object modeLock=new Object();                           //лок для синхронизации доступа к атрибуту = режим работы (скан ГЗ либо QrCode)
    /**
     * When true, onDraw draws only the barcode box; when false, it draws only the contour fade and
     * animation.
     */
    boolean currentMode;                                    //текущий режим работы

    CameraAlrenoActivity cameraActivity=null;              //класс экрана камеры

    private Bitmap bitmapForDraw=null;                              //кадр график обработки изображения для отрисовки

    Rect bitmapRect=new Rect();     //куда отрисовывать кадр

    Object contourLock=new Object();    //лок для потоков
    /**
     * In milliseconds. drawContourFade compares against it to delay the guide fade, and
     * setContourForDraw resets it each time a contour is accepted.
     */
    public long lastContourTime;               //время последней отрисовки контура автоматики для реализации интерфейса в виде прозрачности-анимации отрисовки контура

    private boolean focusRectVisible=false;     //для контроля видимости квадрата фокуса
    private Rect focusRect;                     //сам квадрат фокуса

    private Paint whitePaint;
    private Paint focusRectPaint;

    private Path path = new Path();     //объект отрисовки контура в прозначности-анимации
    private Paint contourPaint;         //кисть для объекта path

    /**
     * Zero in either field makes onMeasure use the offered size as is.
     */
    private int aspectWidth = 0;    //параметры, которые определяют режим показа кадра графика обработки данного виджета полным экраном
    private int aspectHeight = 0;

    private ScaleGestureDetector scaleDetector = null;      //для жестов пальцев для зума и нажатие для фокуса
    private float maxZoom;                                 //максимальное значение для цифрового зума, определяемое возможностями устройства
    private int zoomStartLevel;                            //обозначает начальный уровень зума при жесте пальцев (старый API)
    private float zoomStartSpan;                        //обозначает начальное значение расстояния между пальцами
    /**
     * With the new API, currentZoom stays between 1 and maxZoom, because onScale clamps it.
     */
    private float scaleAtGestureStart;                     //обозначает относительный начальный масштаб при жесте (относительно Preview сектора) > 1.0f (только для нового API)
    private float currentZoom;                             //текущий зум

    /**
     * Average over 12 frames, computed by updateFps. It is 0 until the first average, so 5f/fps in
     * drawContourFade is infinite and the guide fade cannot start before then.
     */
    private float fps;      //для счета FPS
    float fpsSum = 0;
    private long lastFrameTime = 0;
    int fpsFrameCounter = 12;

    //отладочные графические составляющие автоматики
    private List<LineParametric2D_F32> lines;
    private List<EdgeOverlay> edgeLines;
    private List<DetectedContour> contours;

    private FinishCallback finishCallback=null; //для слушателя окончания анимации (отрисовки)
    private long animationStartTime;                    //время начала анимации
    /**
     * volatile so that a change made by startAnimation or stopAnimation on another thread is seen
     * by onDraw.
     */
    public volatile boolean animating=false;    //флаг анимации
    private volatile float animationProgress;   //сколько прошло времени анимации

    private Matrix rotationMatrix;

    public ContourView(Context context) {
        this(context, null);
    }

    public ContourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every paint is built once here, so onDraw allocates no Paint objects. The alphas set here
     * are only starting values: setContourForDraw resets them and drawContourFade lowers them.
     */
    public ContourView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        linesPaint = new Paint();
        linesPaint.setStrokeWidth(6f);
        linesPaint.setColor(Color.GREEN);
        linesPaint.setAlpha(200);

        //qr-code:
        boundingBoxPaint = new Paint();
        boundingBoxPaint.setColor(Color.GREEN);
        boundingBoxPaint.setAntiAlias(true);
        boundingBoxPaint.setStrokeWidth(8f);
        boundingBoxPaint.setStyle(Paint.Style.STROKE);

        //графика обработки изображения:
        contourPaint = new Paint();
        contourPaint.setStrokeWidth(16);
        contourPaint.setAntiAlias(true);
        contourPaint.setColor(getResources().getColor(R.color.countour_detected_color));
        contourPaint.setStyle(Paint.Style.STROKE);

        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setColor(getResources().getColor(R.color.blueAndroid));
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(10);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAlpha(220);

        guidePaint = new Paint();
        guidePaint.setColor(getResources().getColor(R.color.blueAndroid));
        guidePaint.setAlpha(100);

        highlightPaint = new Paint();
        highlightPaint.setStrokeWidth(12);
        highlightPaint.setColor(Color.BLUE);

        yellowPaint = new Paint();
        yellowPaint.setStrokeWidth(7);
        yellowPaint.setColor(Color.YELLOW);
        focusRectPaint = new Paint();
        focusRectPaint.setColor(0xEED7D7D7);
        focusRectPaint.setStyle(Paint.Style.STROKE);
        focusRectPaint.setStrokeWidth(2);

        focusRectVisible=false;

        // The four points must exist before drawContourFade calls set on them.
        contourPoints[0] = new ScreenPoint();
        contourPoints[1] = new ScreenPoint();
        contourPoints[2] = new ScreenPoint();
        contourPoints[3] = new ScreenPoint();

        // The view handles its own touches for pinch zoom and tap focus.
        setOnTouchListener(this);
        rotationMatrix=new Matrix();

        animationProgress=0;

        lastContourTime=0;
    }

    /**
     * Hides the square and restores white, so the next tap starts from the default color.
     */
    public void resetFocusRect(){
        setColorFocusRect(Color.WHITE);
        setFocusRect(false,new Rect(0,0,0,0));
        invalidate();
    }

    public void setAspectRatio(int width, int height)   //устанавливает ширину и высоту как текущую полную измерительную спецификацию
    {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        aspectWidth = width;
        aspectHeight = height;

        requestLayout();
    }

    /**
     * Square of side width/7, centered on the tap, then shifted back inside the view with a 5 px
     * margin. Example: width 1080 gives side ≈154.3. A tap at x=30 gives left -47 and right 107,
     * so the offset is 52 and the square becomes 5..159.
     */
    private Rect createViewFocusRect(float x, float y)      //создает квадрат фокуса на Preview Canvas (для отрисовки на ContourView Canvas)
    {
        float side=getWidth()/7f;

        Rect rect=new Rect((int)(x-.5f*side), (int)(y-.5f*side),(int)(x+.5f*side), (int)(y+.5f*side));
        if(rect.left<0) {
            int offset=Math.abs(rect.left)+5;
            rect.set(rect.left + offset, rect.top, rect.right + offset, rect.bottom);
        }
        if(rect.right> getWidth()) {
            int offset=Math.abs(rect.right- getWidth())+5;
            rect.set(rect.left - offset, rect.top, rect.right - offset, rect.bottom);
        }
        if(rect.top<0) {
            int offset=Math.abs(rect.top)+5;
            rect.set(rect.left, rect.top + offset, rect.right, rect.bottom + offset);
        }
        if(rect.bottom> getHeight())  {
            int offset=Math.abs(rect.bottom- getHeight())+5;
            rect.set(rect.left, rect.top - offset, rect.right, rect.bottom - offset);
        }
        return rect;
    }

    /**
     * The barcode box is given in preview-frame pixels. View width is scaled by preview height and
     * view height by preview width, so the frame is treated as turned 90 degrees relative to the
     * view.
     */
    private void drawBoundingBox(Canvas canvas)     //отрисовка квадрата Barcode (QR-Code)
    {
        if (barcode != null) {
            Rect rect=barcode.getBoundingBox();     //барcode в формате прямоугольной области
            Point[] points=barcode.cornerPoints;    //barcode в формате массива 4-ех точек (углы)
            float sclFactorX=(float) getWidth() / CameraAlrenoActivity.previewSize.height;      //масштабные коэфициенты для Canvas'а
            float sclFactorY=(float) getHeight() / CameraAlrenoActivity.previewSize.width;
            rect.set((int)(rect.left * sclFactorX), (int)(rect.top * sclFactorY), (int)(rect.right * sclFactorX), (int)(rect.bottom * sclFactorY));  //пересоздаем с учетом коэф. масштабравания Canvas'а
            if (rect != null) {
                canvas.drawRect(rect, boundingBoxPaint);
            }
        }
    }

    /**
     * Maps a tap into sensor active-array pixels inside the current crop region, which changes
     * with zoom, and clamps it to the array with a 5 px margin. Example: view width 1080 and crop
     * width 4000 at left 0 give cropX ≈3.70. A tap at x=540 then maps to 2000, with a side of
     * about 571, so left ≈1714.
     */
    @SuppressLint("NewApi")
    private Rect createSensorFocusRect(float x, float y)    //создает квадрат фокуса на сенсоре (для передачи в библиотеку камеры)
    {
        float side = getWidth() / 7f;

        Rect cropRegion=NewApiAlrenoCameraActivity.cropRegion;  //обрезанный кадр с сенсора
        float cropX=cropRegion.width()/(float) getWidth();  //коэффициенты масштабирования
        float cropY=cropRegion.height()/(float) getHeight();
        Rect sensorRect= NewApiAlrenoCameraActivity.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE); //размер сенсора
        // Sensor-to-crop ratio; it is 1 with no zoom. The side uses only the crop scale, so the box
        // covers the same view area as the drawn square.
        float sensorX=sensorRect.width()/(float)cropRegion.width();  //коэффициенты масштабирования
        float sensorY=sensorRect.height()/(float)cropRegion.height();

        // Adding the crop origin places a zoomed view's tap in the matching part of the full
        // sensor.
        float pX=(x * cropX) + cropRegion.left;
            float pY=(y * cropY) + cropRegion.top;

        float sSide=side*cropX;

        int left = (int)(pX -.5f* sSide);
        int top = (int)(pY -.5f* sSide);
        Rect rect = new Rect(left, top, (int)sSide + left, (int)sSide + top);
        // The bounds here are 0 to the active-array width and height, not the crop region.
        if(rect.left < 0) {
            int offset = Math.abs(rect.left) + 5;
            rect.set(rect.left + offset, rect.top, rect.right + offset, rect.bottom);
        }
        if(rect.right > sensorRect.width()) {
            int offset = Math.abs(rect.right - sensorRect.width()) + 5;
            rect.set(rect.left - offset, rect.top, rect.right - offset, rect.bottom);
        }
        if(rect.top < 0) {
            int offset = Math.abs(rect.top) + 5;
            rect.set(rect.left, rect.top + offset, rect.right, rect.bottom + offset);
        }
        if(rect.bottom > sensorRect.height())  {
            int offset = Math.abs(rect.bottom - sensorRect.height())+5;
            rect.set(rect.left, rect.top - offset, rect.right, rect.bottom - offset);
        }
        return rect;
    }
    /**
     * Redraws the last contour on each frame with edgePaint, then lowers the edge, highlight and
     * guide alphas by 15 per frame. A full 255 reaches 0 after 17 frames unless a new contour
     * resets it.
     */
    private void drawContourFade(Canvas canvas, DetectedContour contour)    //отрисовка прозрачности контура автоматики
    {
        if (contour!=null) {
            contourPoints[0].set(contour.corner1);
            contourPoints[1].set(contour.corner2);
            contourPoints[2].set(contour.corner3);
            contourPoints[3].set(contour.corner4);

            path.reset();
            path.moveTo(contourPoints[0].x, contourPoints[0].y);
            path.lineTo(contourPoints[1].x, contourPoints[1].y);
            path.lineTo(contourPoints[2].x, contourPoints[2].y);
            path.lineTo(contourPoints[3].x, contourPoints[3].y);
            path.close();
            canvas.drawPath(path, edgePaint);

            int step = 15;
            if (edgePaint.getAlpha() > step) {
                edgePaint.setAlpha(edgePaint.getAlpha() - step);
            } else {
                edgePaint.setAlpha(0);
            }
            // Seconds since the last accepted contour.
            float timeFromLastContour= 0.001f*(System.currentTimeMillis()-lastContourTime);
            // The guide starts fading only after about five frame intervals without a new contour.
            // Example: at 25 fps that is 0.2 s.
            if(timeFromLastContour>5.f/fps){    //вот такое условие, когда прозрачность гида начнется
                if (guidePaint.getAlpha() > step) {
                    guidePaint.setAlpha(guidePaint.getAlpha() - step);
                } else {
                    guidePaint.setAlpha(0);
                }
            }
            if (highlightPaint.getAlpha() > step) {
                highlightPaint.setAlpha(highlightPaint.getAlpha() - step);
            } else {
                highlightPaint.setAlpha(0);
            }
        }
    }
    /**
     * Maps a tap into a -1000..1000 space centred on the view for the old camera API. Example: a
     * 1080x1920 view tapped at its centre (540,960) gives pX=pY=0 and nSide ≈285.7, so the rect is
     * (-142,-142,143,143).
     */
    private Rect createNormalizedFocusRect(float x, float y)    //создает квадрат фокуса на ноормализованном Preview для CameraFocusHelper
    {
        float side = getWidth() / 7f;

        float scaleX=2000f/getWidth();
        float scaleY=2000f/getHeight();
        ScreenPoint pC=new ScreenPoint(getWidth()*.5f,getHeight()*.5f);
        // The horizontal scale sets the side for both axes, so the rect is square in normalized
        // units.
        float nSide=side*scaleX;
        float pX = scaleX *(x-pC.x);
        float pY = scaleY *(y-pC.y);

        int left = (int)(pX -.5f*nSide);
        int top = (int)(pY -.5f*nSide);
        Rect rect = new Rect(left, top, (int)nSide + left, (int)nSide + top);
        // Each offset pushes the overrun edge back to ±995. Example: left -1100 gives offset 105,
        // so left becomes -995.
        if (rect.left < -1000) {
            int offset=Math.abs(rect.left)-1000+5;
            rect.set(rect.left + offset, rect.top, rect.right + offset, rect.bottom);
        }
        if (rect.right > 1000) {
            int offset=Math.abs(rect.right)-1000+5;
            rect.set(rect.left - offset, rect.top, rect.right - offset, rect.bottom);
        }
        if (rect.top < -1000) {
            int offset=Math.abs(rect.top)-1000+5;
            rect.set(rect.left, rect.top + offset, rect.right, rect.bottom + offset);
        }
        if (rect.bottom > 1000) {
            int offset=Math.abs(rect.bottom)-1000+5;
            rect.set(rect.left, rect.top - offset, rect.right, rect.bottom - offset);
        }
        return rect;
    }

    /**
     * Reads camera characteristics or parameters from the activities' static fields, so those must
     * be filled before this is called.
     */
    public void setupZoom(boolean isNewApi) {
        if(isNewApi) setupNewApiZoom();
        else setupLegacyZoom();
    }

    @SuppressLint("NewApi")
    private void setupNewApiZoom()
    {
        maxZoom = NewApiAlrenoCameraActivity.cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue();
        // Resets the crop region to the full active array, so zoom starts at 1 and
        // createSensorFocusRect has a region to map into.
        NewApiAlrenoCameraActivity.cropRegion=NewApiAlrenoCameraActivity.cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        currentZoom=1f;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float span = detector.getCurrentSpan();

                // Spreading the fingers by one full view width adds maxZoom. Example: with maxZoom
                // 4 and width 1080, a span 270 px larger than at the start adds 1.0, so zoom goes
                // from 1.0 to 2.0.
                float deltaZoom = maxZoom * (span - zoomStartSpan) / (getWidth()*1f);

                float zoom = deltaZoom + scaleAtGestureStart;

                currentZoom = zoom;
                if (currentZoom < 1f)
                    currentZoom = 1f;
                if (currentZoom > maxZoom)
                    currentZoom = maxZoom;

                NewApiAlrenoCameraActivity.setZoom(currentZoom);

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                zoomStartSpan = detector.getCurrentSpan();
                scaleAtGestureStart = currentZoom;
                // Clearing tapPending stops the finger lift after a pinch from also triggering
                // focus.
                tapPending = false;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {

            }
        });
    }
    private void setupLegacyZoom()
    {
        // The detector is created only once and only when zoom is supported. Otherwise
        // scaleDetector stays null and onTouch ignores all touches, tap focus included.
        if (CameraAlrenoActivity.cameraParameters.isZoomSupported())
            if (scaleDetector == null) {
                maxZoom = CameraAlrenoActivity.cameraParameters.getMaxZoom();
                scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener()
                {
                    // Read again at each gesture start, so onScale ignores a gesture whose start
                    // found zoom unsupported.
                    boolean zoomSupported;

                    @Override
                    public boolean onScale(ScaleGestureDetector detector)
                    {
                        if(!zoomSupported) return false;

                        float span = detector.getCurrentSpan();

                        // Half the view width equals the whole zoom range, in integer zoom levels.
                        // Example: with maxZoom 30 and width 1080, a span 270 px larger adds 15
                        // levels to the start level. The (int) cast below then truncates the
                        // level.
                        float deltaZoom = maxZoom * (span - zoomStartSpan) / (getWidth()*.5f);

                        float zoom = deltaZoom + zoomStartLevel;

                        if (zoom < 0) zoom = 0;
                        if (zoom > maxZoom) zoom = maxZoom;
                        CameraAlrenoActivity.cameraParameters.setZoom((int) zoom);
                        // A RuntimeException from setParameters is only logged, so one rejected
                        // update does not end the gesture.
                        try {
                            CameraAlrenoActivity.camera.setParameters(CameraAlrenoActivity.cameraParameters);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector)
                    {
                        zoomSupported = CameraAlrenoActivity.cameraParameters.isZoomSupported();
                        if (!zoomSupported) {
                            AppToaster.show(getContext(),"Zoom is not supported");
                            return false;
                        }
                        zoomStartSpan = detector.getCurrentSpan();
                        zoomStartLevel = CameraAlrenoActivity.cameraParameters.getZoom();
                        tapPending = false;
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {}
                });
            }
    }

    /**
     * Does not invalidate; callers such as onTouch and resetFocusRect do that themselves.
     */
    public void setFocusRect(boolean visible, Rect rect)
    {
        focusRectVisible=visible;
        focusRect =rect;
    }

    public void set_current_mode(boolean isGZ){
        synchronized (modeLock){
            currentMode=isGZ;
        }
    }

    public void setCameraClass(CameraAlrenoActivity camAct){
        cameraActivity=camAct;
    }

    public void set_next_barcode(Barcode b){
        synchronized (barcodeLock){
            barcode=b;
        }
    }

    /**
     * After this, the fade and the trace animation draw nothing until a new contour is accepted.
     */
    public void clearContour(){
        currentContour=null;
        invalidate();
    }

    /**
     * Adds the rate implied by the time since the previous call, 1000 / elapsed ms.
     */
    public void updateFps(){
        fpsSum+=1000/(float)(System.currentTimeMillis()-lastFrameTime);
        lastFrameTime=System.currentTimeMillis();
        // The counter starts at 12 and the block runs when it reaches zero, so 12 frames are
        // summed and divided by 12.
        if(--fpsFrameCounter<=0){
            fpsFrameCounter=12;
            fps=fpsSum/12f;
            Log.e("FPS = ",String.valueOf(fps));
            fpsSum=0;
        }
    }

    /**
     * drawAnimatedContour measures progress from this timestamp, so calling this again restarts
     * the trace.
     */
    public void startAnimation()    //начало анимации
    {
        animating=true;
        animationStartTime=System.currentTimeMillis();
    }

    public void stopAnimation()             //прерывание анимации
    {
        animating=false;
    }

    /**
     * Progress is elapsed ms / 1500, and each quarter traces one side, from corner1 through
     * corner4 and back. Example: at 600 ms the progress is 0.4, so side 1 is full and side 2 is
     * drawn to (0.4-0.25)*4 = 60%. After 1.5 s the path is closed, and onFinish is called on every
     * draw until one of the flags below changes.
     */
    private void drawAnimatedContour(Canvas canvas, DetectedContour contour)    //отрисовка контура анимации с прогрессом времени
    {
        // Drawing depends on static state kept by FrameProcessor and CameraAlrenoActivity as well
        // as on animating.
        if(FrameProcessor.autoCaptureActive&&animating&&!FrameProcessor.captureDone&&CameraAlrenoActivity.showContourAnimation) {
            long time = System.currentTimeMillis();
            long diff_time=time-animationStartTime;
            animationProgress=diff_time/1500f;
            if (animationProgress > 1 && finishCallback != null) {
                finishCallback.onFinish();
            }
            if (contour != null && animationProgress > 0) {
                path.reset();
                path.moveTo(contour.corner1.x, contour.corner1.y);
                if (animationProgress <= .25f) {
                    float lenProgress = animationProgress * 4;
                    path.lineTo(contour.corner1.x + (contour.corner2.x - contour.corner1.x) * lenProgress, contour.corner1.y + (contour.corner2.y - contour.corner1.y) * lenProgress);
                } else {
                    path.lineTo(contour.corner2.x, contour.corner2.y);
                }
                if (.25f < animationProgress && animationProgress <= .5f) {
                    float lenProgress = (animationProgress - .25f) * 4;
                    path.lineTo(contour.corner2.x + (contour.corner3.x - contour.corner2.x) * lenProgress, contour.corner2.y + (contour.corner3.y - contour.corner2.y) * lenProgress);
                } else if (animationProgress > .5f) {
                    path.lineTo(contour.corner3.x, contour.corner3.y);
                }
                if (.5f < animationProgress && animationProgress <= .75f) {
                    float lenProgress = (animationProgress - .5f) * 4;
                    path.lineTo(contour.corner3.x + (contour.corner4.x - contour.corner3.x) * lenProgress, contour.corner3.y + (contour.corner4.y - contour.corner3.y) * lenProgress);
                } else if (animationProgress > .75f) {
                    path.lineTo(contour.corner4.x, contour.corner4.y);
                }
                if (.75f < animationProgress && animationProgress <= 1f)
                {
                    float lenProgress = (animationProgress - .75f) * 4;
                    path.lineTo(contour.corner4.x + (contour.corner1.x - contour.corner4.x) * lenProgress, contour.corner4.y + (contour.corner1.y - contour.corner4.y) * lenProgress);
                } else if (animationProgress > 1f) {
                    path.close();
                }
                canvas.drawPath(path, contourPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The processing frame is drawn first, so every overlay after it appears on top.
        if(bitmapForDraw!=null)   //отрисовка кадра графика обработки изображения
            canvas.drawBitmap(bitmapForDraw,null,bitmapRect,null);

        if(focusRectVisible) {  //визуал квадрата фокуса
            canvas.drawRect(focusRect.left,focusRect.top,focusRect.right,focusRect.bottom,focusRectPaint);
        }

        // The mode is copied out, so modeLock is released before the contour or barcode locks are
        // taken.
        boolean copy_modeGZ;
        synchronized (modeLock){
            copy_modeGZ=currentMode;
        }
        // Holding contourLock keeps setContourForDraw from changing the contour or paint alphas in
        // the middle of a frame.
        synchronized (contourLock) {
            if (!copy_modeGZ) {
                drawContourFade(canvas, currentContour);
                drawAnimatedContour(canvas, currentContour);
            }
        }
        synchronized (barcodeLock) {
            if (copy_modeGZ) {
                drawBoundingBox(canvas);    //qr-code
            }
        }

        // Debug lists are read without a lock. Highlighted contours use highlightPaint, which
        // drawContourFade fades.
        if(contours!=null)  //отрисовка сразу нескольких чителоподобных контуров
            for(DetectedContour c:contours)
            {
                if (!c.hidden) {
                    canvas.drawLine(c.corner1.x, c.corner1.y, c.corner2.x, c.corner2.y, c.highlighted?highlightPaint:edgePaint);
                    canvas.drawLine(c.corner2.x, c.corner2.y, c.corner3.x, c.corner3.y, c.highlighted?highlightPaint:edgePaint);
                    canvas.drawLine(c.corner3.x, c.corner3.y, c.corner4.x, c.corner4.y, c.highlighted?highlightPaint:edgePaint);
                    canvas.drawLine(c.corner4.x, c.corner4.y, c.corner1.x, c.corner1.y, c.highlighted?highlightPaint:edgePaint);
                }
            }
        if(lines!=null)     //отрисовка сразу нескольких линий
            for(LineParametric2D_F32 line:lines) {
                // A parametric line has no ends, so it is drawn between parameters -1000 and 1000.
                canvas.drawLine(line.getPointOnLine(-1000).x, line.getPointOnLine(-1000).y, line.getPointOnLine(1000).x, line.getPointOnLine(1000).y, linesPaint);
            }
        if(edgeLines!=null)     //отрисовка сразу нескольких линий краев, которых получает контур автоматики
            for(EdgeOverlay line:edgeLines) {
                line.draw(canvas);
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)   //установка размеров отрисовки на этом виджете
    {
        // Same ratio rule as AutoFitTextureView, so the overlay can be given the same size as the
        // preview.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == aspectWidth || 0 == aspectHeight) {
            setMeasuredDimension(width, height);
        } else {
            float ratio = (float) aspectWidth / (float) aspectHeight;
            if (((float) width / (float) height) < ratio) {
                setMeasuredDimension((int) (height * ratio), height);
            } else {
                setMeasuredDimension(width, (int) (width / ratio));
            }
        }
    }

    /**
     * Set on ACTION_DOWN and cleared when a pinch begins. ACTION_UP triggers focus only while it
     * is still set.
     */
    boolean tapPending;
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean result;
        try {
            if (scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tapPending = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && tapPending) {
                    // The new API takes sensor coordinates; the old path takes the normalized
                    // -1000..1000 rect.
                    if (MainScreen.useNewCameraApi)
                        NewApiAlrenoCameraActivity.setFocusArea(createSensorFocusRect(event.getX(), event.getY()));
                    else
                        CameraFocusHelper.focusOnArea(createNormalizedFocusRect(event.getX(), event.getY()));
                    // The drawn square uses view coordinates, separately from the area sent to the
                    // camera.
                    setFocusRect(true, createViewFocusRect(event.getX(), event.getY()));
                    invalidate();
                }
                result = true;
            } else
                result = false;
        }catch (Exception e) {
            // Any failure in zoom or focus handling is logged and shown as a short toast, and the
            // touch is reported as not handled.
            e.printStackTrace();
            AppToaster.showWithDuration(getContext(), "Touch processing error", Toast.LENGTH_SHORT);
            result = false;
        }
        return result;
    }

    /**
     * Rotates the frame 90 degrees and fits it to the full view width, keeping its ratio. Example:
     * a 640x480 frame becomes 480x640, and a view width of 1080 gives a 1080x1440 rect. getWidth()
     * is 0 before layout, which gives an empty rect.
     */
    public void setBitmapForDraw(Bitmap b){     //для передачи кадра для отрисовки
        rotationMatrix.setRotate(90);
        bitmapForDraw=Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),rotationMatrix,false);
        bitmapRect.set(0,0, getWidth(), getWidth()*bitmapForDraw.getHeight()/bitmapForDraw.getWidth());
    }

    /**
     * Sets the point array and restarts the edge and guide fades, but leaves currentContour as it
     * is.
     */
    public void setContourForDraw(ScreenPoint[] contour) //для передачи контура автоматики
    {
        synchronized (contourLock) {
            contourPoints = contour;
            edgePaint.setAlpha(255);
            guidePaint.setAlpha(100);
            lastContourTime = System.currentTimeMillis();
        }
    }

    public void setContourForDraw(DetectedContour contour) { //для передачи нового контура автоматики
        synchronized (contourLock) {
            // A null contour is ignored, so the previous contour keeps fading. An accepted contour
            // restarts the fade at full alpha.
            if (contour != null && ((System.currentTimeMillis() - lastContourTime) >= 0.5f || FrameProcessor.autoCaptureActive)) {
                currentContour = contour;
                highlightPaint.setAlpha(255);
                edgePaint.setAlpha(255);
                guidePaint.setAlpha(100);
                lastContourTime = System.currentTimeMillis();
            }
        }
    }
    /**
     * The list is kept by reference and drawn on the next onDraw. The same applies to the two
     * setters below.
     */
    public void setContoursFotDraw(List<DetectedContour> dContours)     //для передачи сразу нескольких контуров для отладки
    {
        contours=dContours;
    }
    public void setLinesForDraw(List<LineParametric2D_F32> ls)           //для передачи сразу нескольких линий для отладки
    {
        lines=ls;
    }
    public void setLinesEdgesForDraw(List<EdgeOverlay> ls)               //для передачи сразу нескольких линий для отладки
    {
        edgeLines=ls;
    }

    /**
     * The color stays in effect until resetFocusRect sets white again.
     */
    public void setColorFocusRect(int color)                            //устанавливает цвет квадрата фокуса
    {
        focusRectPaint.setColor(color);
    }
    public void setOnFinishTPCallback(FinishCallback finishTPCallback)  //для установки интерфейса-слушателя об окончании анимации
    {
        // onFinish is invoked from drawAnimatedContour, which runs inside onDraw.
        finishCallback=finishTPCallback;
    }

    public interface FinishCallback{    //интерфейс-слушатель об окончани анимации
        void onFinish();
    }
}
