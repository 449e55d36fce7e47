/*
 * Maps a zoom window in bitmap pixels, currZoomRect, onto a view. Touch events from
 * touchListener_forSampleZoom and double taps from the gesture detector shrink, grow or shift that
 * rectangle, and the draw methods paint the bitmap through it. initialize must run first, because
 * the other methods dereference the view, bounds checker and gesture detector it supplies.
 * Double-tap zoom in and out run on a background thread that steps the rectangle 150 times and
 * posts one message per step, so the handler redraws on the looper that created this object. While
 * zoomed, the static CustomViewPager.swipeable flag is cleared, and it is set again when the
 * zoom-out animation ends or a two-finger gesture ends unzoomed.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.ForTouch;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForSlider.CustomViewPager;
import com.alreno.photoscannerpdftrial.ForSlider.PagerAdapter;
import com.alreno.photoscannerpdftrial.ForSlider.PagerView;

import java.util.concurrent.TimeUnit;

import static com.alreno.photoscannerpdftrial.ForDimensions.Dimensions.colorBlueAndroid;
import static com.alreno.photoscannerpdftrial.ForSlider.PagerActivity.pager;
import static com.alreno.photoscannerpdftrial.ForStartScreen.AppData.CommonTAG;
import static com.alreno.photoscannerpdftrial.ForStartScreen.AppData.AlrenoLog;

public class Zoomer{
    public GestureDetector gestureDetector;
    public int id;
    public int bmpWidth,bmpHeight;
    BoundsChecker _boundsChecker;
    public enum UseFrom{PAGER, CHECK_CONTOUR_ACTIVITY, SHARE_IMAGE_ACTIVITY,PHOTO_EDITOR_ERASER,PHOTO_EDITOR_FILTERS,PHOTO_EDITOR_PAINT,
        PHOTO_EDITOR_SIGN,PHOTO_EDITOR_STAMP,PHOTO_EDITOR_TEXT,PHOTO_EDITOR_VIEW}
    private UseFrom user;
    /**
     * Two slots, one per finger; a third finger finds no free slot and gets none.
     */
    ForTouch touches[]=new ForTouch[2];
    private Rect beginRect = new Rect();
    /**
     * Source rectangle in bitmap pixels, where the full bitmap means no zoom. It is volatile
     * because animation threads write its edges while the UI thread reads it to draw.
     */
    public volatile RectF currZoomRect = new RectF();
    private float currentZoomRatio; // # - for Double Tab
    private Vector2d zoomFocus = new Vector2d(); // point for zooming plus
    private Vector2d touchZoom = new Vector2d(); // point for zooming plus
    private View view;
    /**
     * Bound to the looper of the thread that constructs the Zoomer, so animation threads can
     * request redraws without touching the view; only message code 0 is acted on.
     */
    Handler handlerAnimation = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (msg.what == 0) {
               view.invalidate();
            }
        }
    };
    Rect intZoomRect = new Rect();
    Matrix zoomMatrix = new Matrix();
    Vector2d newPos = new Vector2d();
    Vector2d middlePoint = new Vector2d();
    /**
     * Set once a second finger lands; ACTION_UP reads it to decide whether to re-enable pager
     * swiping.
     */
    private boolean twofinger = false;
    /**
     * True while currZoomRect is smaller than the bitmap; it picks zoom in or zoom out on double
     * tap and gates one-finger panning.
     */
    public boolean isZoomed;
    /**
     * True while an animation thread runs.
     */
    public volatile boolean inZoomProcess;

    /**
     * Static paints are shared by every Zoomer instance, so a change made through one shows in
     * all.
     */
    private static Paint borderPaint = new Paint();

    private static Paint textPaint = new Paint();
    private static int textSize = 60;
    /**
     * Offsets of the zoom label from the top-left of the screen rectangle: 80 px right and 58 px
     * down for 60 px text.
     */
    private static int widthText = textSize + 20, heightText = textSize - 2;
    static {
        borderPaint.setStrokeWidth(10);
        borderPaint.setColor(colorBlueAndroid);
        borderPaint.setAlpha(200);
        borderPaint.setAntiAlias(true);

        textPaint.setColor(colorBlueAndroid);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAlpha(200);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap during an animation is consumed but ignored, so it cannot start a
            // second stepping thread.
            if(inZoomProcess) return true;
            // When unzoomed, zooms toward the tap with ratio 10, mapping the tap through the
            // image's on-screen size and origin; when zoomed, animates back to the full bitmap.
            if(!isZoomed)
                animationZoomPlus(e.getX(),e.getY(),
                        _boundsChecker.widthImageInView,_boundsChecker.heightImageInView,_boundsChecker.angleLSC.origin,10);
            else
                animationZoomMinus();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true; }
    }

    /**
     * Both touch slots start cleared; state that depends on the view waits for initialize.
     */
    public Zoomer(){
        for(int i = 0; i < touches.length; i++) {
            touches[i] = new ForTouch();
            touches[i].clearValues();
        }
        isZoomed = false;
        inZoomProcess = false;

        borderPaint.setColor(colorBlueAndroid);
    }
    /**
     * Resets to an unzoomed w by h bitmap, with no animation running and currZoomRect covering the
     * whole bitmap.
     */
    public void initialize(View _view, int w, int h, BoundsChecker boundsChecker, UseFrom _user){
        _boundsChecker = boundsChecker;
        user = _user;
        isZoomed = false;
        inZoomProcess = false;

        view = _view;
        bmpWidth = w;
        bmpHeight = h;

        // If construction fails, the exception is only printed and gestureDetector keeps its
        // previous value, possibly null.
        try{
            gestureDetector = new GestureDetector(_view.getContext(), new GestureListener());
        }catch (Exception e) { e.printStackTrace(); }


        // Captures the view's current size; a view not yet laid out reports 0 by 0.
        beginRect = new Rect(0,0,view.getWidth(),view.getHeight());
        currZoomRect.set(0,0,bmpWidth,bmpHeight);
        currentZoomRatio = 1.f;
        AlrenoLog(CommonTAG,"(Zoomer static_init with id = " + String.valueOf(id) + ") image ratio = " + String.valueOf((float)w / (float)h));
    }
    /**
     * Swaps in another resolution of the same image without losing the zoom: the rectangle is
     * scaled on each axis by the ratio of new to old size. It needs bmpWidth and bmpHeight from an
     * earlier initialize and leaves isZoomed as it is.
     */
    public void initializeWithHighQualitySameImage(View _view, int w, int h, BoundsChecker boundsChecker){
        _boundsChecker = boundsChecker;
        view = _view;

        // Example: old 500x375 and new 2000x1500 give k_w = k_h = 4, so the rect 100,50,300,200
        // becomes 400,200,1200,800.
        float k_w = (float)w/(float)bmpWidth, k_h = (float)h/(float)bmpHeight;
        currZoomRect.set(currZoomRect.left*k_w, currZoomRect.top*k_h, currZoomRect.right*k_w, currZoomRect.bottom*k_h);

        // Updated only after the scaling, which needs the old size.
        bmpWidth = w;
        bmpHeight = h;

        // Creates a detector only if none exists yet.
        if(gestureDetector==null)gestureDetector = new GestureDetector(_view.getContext(), new GestureListener());

        beginRect = new Rect(0,0,view.getWidth(),view.getHeight());

        AlrenoLog(CommonTAG,"(Zoomer static_init HQ with id = " + String.valueOf(id) + ") image ratio = " + String.valueOf((float)w / (float)h));
    }
    /**
     * Zooms toward view point x, y. The point is taken relative to origin and scaled from the
     * image's on-screen size into bitmap pixels. A thread then shrinks currZoomRect toward a
     * window centered there, 2*currW/zoomRatio wide.
     */
    public void animationZoomPlus(final float x, final float y, int widthView, int heightView, Vector2d origin, int zoomRatio){

        // Swiping stays off for the whole zoomed state, not only during the animation.
        if(pager !=null)CustomViewPager.swipeable = false;
        inZoomProcess = true;
        zoomFocus.setV(x, y);
        currentZoomRatio = zoomRatio;

        // Example: a tap at 500,300 with origin 100,100, and an 800x600 display of a 1600x1200
        // bitmap, gives touchZoom 800,400.
        float _x = x - origin.x, _y = y - origin.y;
        touchZoom.setV(_x*(float)bmpWidth/(float)widthView, _y*(float)bmpHeight/(float)heightView);

        // Set before the thread starts, so the next double tap zooms out.
        isZoomed = true;
        new Thread(new Runnable() {
            public void run() {
                // The half-size comes from the rect when the thread runs. With ratio 10 and an
                // unzoomed 1000-wide bitmap, _w is 100, so the window is 200 wide, a 5x
                // magnification.
                float currW = currZoomRect.width(), currH = currZoomRect.height();
                float _w = currW/currentZoomRatio, _h = currH/currentZoomRatio;
                // Pushes the center inward so the window fits in the bitmap. For example, center
                // 950 with _w 100 on a 1000-wide bitmap becomes 900, giving 800..1000. If the
                // window is wider than the bitmap, the second check wins.
                if(touchZoom.x + _w > bmpWidth) touchZoom.x = bmpWidth - _w;
                if(touchZoom.x - _w < 0) touchZoom.x = _w;
                if(touchZoom.y + _h > bmpHeight) touchZoom.y = bmpHeight - _h;
                if(touchZoom.y - _h < 0) touchZoom.y = _h;

                // Each edge moves a 150th of its distance from the bitmap border per step; each
                // step sleeps 1 ms and posts a redraw.
                float stepLeft = (touchZoom.x - _w)/150.f;
                float stepRight = (bmpWidth - (touchZoom.x + _w))/150.f;
                float stepTop = (touchZoom.y - _h)/150.f;
                float stepBottom = (bmpHeight - (touchZoom.y + _h))/150.f;
                for (long i = 0; i < 150; i++) {
                    try { TimeUnit.MILLISECONDS.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }
                    currZoomRect.left+=stepLeft;
                    currZoomRect.right-=stepRight;
                    currZoomRect.top+=stepTop;
                    currZoomRect.bottom-=stepBottom;
                    handlerAnimation.sendEmptyMessage(0);
                }
                // Snaps to the exact target, truncated to whole pixels, after the float steps;
                // only then is inZoomProcess cleared.
                currZoomRect.left = (int)(touchZoom.x - _w);
                currZoomRect.right = (int)(touchZoom.x + _w);
                currZoomRect.top = (int)(touchZoom.y - _h);
                currZoomRect.bottom = (int)(touchZoom.y + _h);
                inZoomProcess = false;
            }
        }).start();
    }
    /**
     * Adds deltaScale-1 to the current magnification bmpWidth/width, derives the height from the
     * width through arImage, and moves each side equally. Example: bmpWidth 1000 and width 500
     * give magnification 2. With deltaScale 1.1 it becomes 2.1, tempW is about 476.2, and each
     * side moves in by about 11.9.
     */
    public void setDeltaZoom(float deltaScale){
        float sccaleTemp = ((float) bmpWidth /currZoomRect.width())+(deltaScale-1);

        float tempW = (float) bmpWidth/sccaleTemp, tempH = (1.f/_boundsChecker.arImage)*tempW;
        float deltaW = (currZoomRect.width()-tempW)/2.f, deltaH = (currZoomRect.height()-tempH)/2.f;

        if(sccaleTemp>1) { // still magnified: apply unless the maximum zoom is reached
            // Caps magnification near 10x: shrinking stops once the width is at most bmpWidth/10
            // (integer division), while growing, where deltaW is negative, is always allowed.
            if (currZoomRect.width() > bmpWidth / 10 || deltaW < 0) {
                currZoomRect.left += deltaW;
                currZoomRect.right -= deltaW;
                currZoomRect.top += deltaH;
                currZoomRect.bottom -= deltaH;
                isZoomed = true;
            }
        }else{
            // At magnification 1 or below, the change is applied first and the result decides
            // whether to snap back.
            currZoomRect.left += deltaW; currZoomRect.right -= deltaW;
            currZoomRect.top += deltaH; currZoomRect.bottom -= deltaH;

            // the rect stays zoomed only while it is inside the image on both axes
            boolean insideX = currZoomRect.left > 0 || currZoomRect.right < bmpWidth;
            boolean insideY = currZoomRect.top > 0 || currZoomRect.bottom < bmpHeight;
            // Example: left at -5 and right at bmpWidth+5 make insideX false, so the rect resets
            // to the full bitmap.
            boolean needToBack = !(insideX && insideY);

            if(needToBack){ // back to the normal stage
                isZoomed = false;
                currZoomRect.left = 0; currZoomRect.right = bmpWidth;
                currZoomRect.top = 0; currZoomRect.bottom = bmpHeight;
            }else{
                // Still zoomed, so swiping stays off while pinching continues.
                if((pager !=null)&&(CustomViewPager.swipeable))CustomViewPager.swipeable = false;
            }
        }
    }
    /**
     * One finger's pinch step. Scale is the finger's new distance from the midpoint over its old
     * distance, e.g. 110/100 = 1.1. The finger's movement goes to deltaTranslation for the bounds
     * check, and its old position is advanced.
     */
    public void setDeltaZoom(ForTouch touch, Vector2d middlePoint, Vector2d pos){
        float scale = pos.distance(middlePoint)/ touch.oldTouchPos.distance(middlePoint);
        setDeltaZoom(scale);
        touch.deltaTranslation.setV(pos.subtract(touch.oldTouchPos));
        touch.oldTouchPos.setV(pos);
    }
    /**
     * Each edge moves a 150th of its gap to the bitmap border per 1 ms step. isZoomed stays true
     * until setDefaultPars runs at the end, which also clears inZoomProcess, and pager swiping is
     * then re-enabled.
     */
    public void animationZoomMinus(){
        inZoomProcess = true;
        new Thread(new Runnable() {
            public void run() {
                float stepLeft = currZoomRect.left/150.f;
                float stepRight = (bmpWidth - currZoomRect.right)/150.f;
                float stepTop = currZoomRect.top/150.f;
                float stepBottom = (bmpHeight - currZoomRect.bottom)/150.f;
                for (long i = 0; i < 150; i++) {
                    try { TimeUnit.MILLISECONDS.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }
                    currZoomRect.left-=stepLeft;
                    currZoomRect.right+=stepRight;
                    currZoomRect.top-=stepTop;
                    currZoomRect.bottom+=stepBottom;
                    handlerAnimation.sendEmptyMessage(0);
                }
                setDefaultPars();
                if(pager !=null)CustomViewPager.swipeable = true;
            }
        }).start();
    }
    /**
     * Depends on bmpWidth and bmpHeight matching the current bitmap.
     */
    public void setDefaultPars(){
        currZoomRect.left = 0; currZoomRect.right = bmpWidth;
        currZoomRect.top = 0; currZoomRect.bottom = bmpHeight;
        isZoomed = false;
        inZoomProcess = false;
    }
    /**
     * Negated so that dragging right reveals content to the left; the casts drop sub-pixel
     * movement, so a delta of 0.7 moves nothing.
     */
    public void moveZoomRect(Vector2d deltaTranslation){ currZoomRect.offset(-(int)deltaTranslation.x,-(int)deltaTranslation.y); }

    /**
     * Draws the border, then the currZoomRect part of bmp stretched into screenRectF, then the
     * zoom label. The label is bmp width over rect width cut to five characters: 1000/300 gives
     * x3.3333333, shown as x3.33.
     */
    public void drawZoomedImage(Bitmap bmp, Canvas canvas, RectF boundsRectF, RectF screenRectF){
        canvas.drawRect(boundsRectF, borderPaint);
        intZoomRect.set((int)currZoomRect.left,(int)currZoomRect.top,(int)currZoomRect.right,(int)currZoomRect.bottom);
        canvas.drawBitmap(bmp,intZoomRect, screenRectF,null);
        String textZoom = "x" + String.valueOf(bmp.getWidth()/currZoomRect.width());
        textZoom = textZoom.substring(0,Math.min(5,textZoom.length()));
        canvas.drawText(textZoom,screenRectF.left +widthText,screenRectF.top +heightText,textPaint);
    }
    /**
     * Draws the whole bitmap through a matrix so it can be rotated. k reduces to
     * widthImageInView/currZoomRect.width(). The matrix centers the bitmap on the origin, scales
     * it, rotates it, centers it in the view, then shifts by the rect center's offset from the
     * image center.
     */
    public void drawZoomedRotatedImage(Bitmap bmp, Canvas canvas, RectF boundsRectF, RectF screenRectF, int width, int height, int angleDegree){
        float k = (float)width/currZoomRect.width()*(_boundsChecker.widthImageInView/(float)width);
        float c_x = (view.getWidth() - k*width)*0.5f, c_y = (view.getHeight() - k*height)*0.5f;
        zoomMatrix.reset();
        zoomMatrix.setTranslate(-bmp.getWidth()*0.5f,-bmp.getHeight()*0.5f);
        zoomMatrix.postScale(k,k);
        zoomMatrix.postRotate(angleDegree);
        zoomMatrix.postTranslate(k*width*0.5f,k*height*0.5f);

        zoomMatrix.postTranslate(c_x,c_y);
        // (left-(width-right))/2 is the rect center minus width/2. With width 1000 and rect
        // 200..600 that is -100, so the image moves by +100k and the rect center lands at the view
        // center.
        zoomMatrix.postTranslate(-k*0.5f*(currZoomRect.left-(width-currZoomRect.right)),
                -k*0.5f*(currZoomRect.top-(height-currZoomRect.bottom)));
        canvas.drawRect(boundsRectF, borderPaint);
        canvas.drawBitmap(bmp,zoomMatrix,null);
        String textZoom = "x" + String.valueOf(bmp.getWidth()/currZoomRect.width());
        textZoom = textZoom.substring(0,Math.min(5,textZoom.length()));
        canvas.drawText(textZoom,screenRectF.left +widthText,screenRectF.top +heightText,textPaint);
    }
    /**
     * Turns up to two fingers into pinch zoom or one-finger panning, with rgc clamping the rect
     * after each change. Returns false only for action types it does not handle.
     */
    public boolean touchListener_forSampleZoom(MotionEvent event, BoundsChecker rgc) {
        // get pointer index from the event object
        int pointerIndex = event.getActionIndex();
        int pointerCount = event.getPointerCount();

        // Any event with two or more pointers disables pager swiping before the action is
        // examined.
        if((pager !=null)&&(pointerCount >= 2))CustomViewPager.swipeable = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                twofinger = false;
                touches[0].index=pointerIndex;
                touches[0].isActive=true;
                touches[0].startTimeTouch=System.currentTimeMillis();
                // With one finger, the midpoint is that finger; a second finger averages in.
                middlePoint.setV(event.getX(pointerIndex),event.getY(pointerIndex));
                touches[0].oldTouchPos.setV(event.getX(pointerIndex),event.getY(pointerIndex));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                for(int i = 0; i < touches.length; i++) {
                    if(!touches[i].isActive) {
                        // Exiting via i=touches.length fills only the first free slot.
                        if(pointerIndex==0) touches[1].index=1;
                        touches[i].index=pointerIndex;
                        touches[i].isActive=true;
                        touches[i].startTimeTouch=System.currentTimeMillis();
                        touches[i].oldTouchPos.setV(event.getX(pointerIndex),event.getY(pointerIndex));
                        i=touches.length;
                    }
                }
                twofinger = true;
                middlePoint.add(event.getX(pointerIndex), event.getY(pointerIndex));
                middlePoint.divideScalar(2);
                break;
            case MotionEvent.ACTION_MOVE:
                for(int i = 0; i < touches.length; i++) {
                    if(touches[i].isActive&&touches[i].canTouchMove) {
                        // With several pointers, each active finger applies its own pinch scale
                        // within one move event.
                        if(pointerCount>1){
                            setStateWithNoRedraw(true);
                            newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                            setDeltaZoom(touches[i], middlePoint, newPos);
                            rgc.checkZoomRect(currZoomRect, touches[i].deltaTranslation);
                            view.invalidate();
                        }else{
                            newPos.setV(event.getX(touches[i].index), event.getY(touches[i].index));
                            touches[i].deltaTranslation.setV(newPos.subtract(touches[i].oldTouchPos));
                            // One-finger moves while unzoomed change nothing, and oldTouchPos is
                            // not advanced.
                            if(isZoomed) {
                                setStateWithNoRedraw(true);
                                // Converts view pixels to bitmap pixels: a rect 200 wide over an
                                // image shown 800 wide gives 0.25, so a 40 px drag pans 10 bitmap
                                // pixels.
                                touches[i].deltaTranslation.multiplyScalar(currZoomRect.width()/rgc.widthImageInView,
                                        currZoomRect.height()/rgc.heightImageInView);
                                moveZoomRect(touches[i].deltaTranslation);
                                rgc.checkZoomRect(currZoomRect, touches[i].deltaTranslation);
                                touches[i].oldTouchPos.setV(newPos);
                                view.invalidate();
                            }
                        }
                    }
                }
                // Rebuilt from the fingers' last positions and halved, however many fingers are
                // active.
                middlePoint.setV(0,0);
                for(int i = 0; i < touches.length; i++) {
                    if(touches[i].isActive && touches[i].canTouchMove) middlePoint.add(touches[i].oldTouchPos);
                }
                middlePoint.divideScalar(2);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                for(int i = 0; i < touches.length; i++) {
                    if(touches[i].index==pointerIndex) {
                        touches[i].clearValues();
                        // After index 0 lifts, the remaining pointer takes index 0, so touches[1]
                        // follows it.
                        if(pointerIndex==0) touches[1].index=0;
                        i=touches.length;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(touches[0].isActive)touches[0].clearValues();
                if(touches[1].isActive)touches[1].clearValues();

                // Only a two-finger gesture that ended unzoomed gives swiping back.
                if(twofinger) {
                    if (!isZoomed) {
                        if((pager !=null)&&(!CustomViewPager.swipeable))CustomViewPager.swipeable = true;
                    }
                    twofinger=false;
                }
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * Sets isCurrentBMP on the pager's current page, if one exists, and redraws;
     * setStateWithNoRedraw does the same without the redraw, for move handling that invalidates
     * anyway.
     */
    public void setPagerViewState(Boolean state){
        PagerView pv = null;
        if(pager !=null) pv = PagerAdapter.get(pager.getCurrentItem());
        if(pv!=null) {
            pv.isCurrentBMP = state;
            view.invalidate();
        }
    }
    public void setStateWithNoRedraw(Boolean state){
        PagerView pv = null;
        if(pager !=null) pv = PagerAdapter.get(pager.getCurrentItem());
        if(pv!=null) pv.isCurrentBMP = state;
    }
}
