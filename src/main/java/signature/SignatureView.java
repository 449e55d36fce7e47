package signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The signature being drawn in the editor's sign mode: finger strokes (kept as their points)
 * collected into one path, drawn with one paint on the view that hosts it. Strokes can be undone
 * one by one.
 */
public class SignatureView {

    private static final float DEF_STROKE_WIDTH = 8f, STROKE_STEP = 2f, MIN_STROKE_WIDTH = 2f;

    private final View view;
    private final Paint paint = new Paint();
    private final Path path = new Path();
    /** Each stroke as its points x0, y0, x1, y1, ... */
    private final List<List<Float>> strokes = new ArrayList<>();
    private List<Float> currentStroke;

    public SignatureView(View view) {
        this.view = view;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DEF_STROKE_WIDTH);
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new ArrayList<>();
                currentStroke.add(x);
                currentStroke.add(y);
                strokes.add(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (currentStroke == null)
                    return false;
                currentStroke.add(x);
                currentStroke.add(y);
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    currentStroke = null;
                break;
            default:
                return false;
        }
        rebuildPath();
        view.invalidate();
        return true;
    }

    private void rebuildPath() {
        path.reset();
        for (List<Float> stroke : strokes) {
            path.moveTo(stroke.get(0), stroke.get(1));
            for (int i = 2; i < stroke.size(); i += 2)
                path.lineTo(stroke.get(i), stroke.get(i + 1));
        }
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /** Draws the signature on a canvas of the given size (the size of the view it was drawn on). */
    public void drawSignature(Canvas canvas, int width, int height) {
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /** Scales the drawn path (and the stroke width with it), then moves it by (dx, dy). */
    public void scaleAndTranslate(float sx, float sy, float dx, float dy) {
        for (List<Float> stroke : strokes)
            for (int i = 0; i < stroke.size(); i += 2) {
                stroke.set(i, stroke.get(i) * sx + dx);
                stroke.set(i + 1, stroke.get(i + 1) * sy + dy);
            }
        rebuildPath();
        paint.setStrokeWidth(paint.getStrokeWidth() * (sx + sy) * 0.5f);
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty())
            strokes.remove(strokes.size() - 1);
        currentStroke = null;
        rebuildPath();
    }

    public void clear() {
        strokes.clear();
        currentStroke = null;
        path.reset();
        paint.setStrokeWidth(DEF_STROKE_WIDTH);
    }

    public void increaseStrokeWidth() {
        paint.setStrokeWidth(paint.getStrokeWidth() + STROKE_STEP);
    }

    public void decreaseStrokeWidth() {
        if (paint.getStrokeWidth() - STROKE_STEP >= MIN_STROKE_WIDTH)
            paint.setStrokeWidth(paint.getStrokeWidth() - STROKE_STEP);
    }

    /** The screen's bottom banner, hidden while the picker is open, comes back when it closes. */
    public void showColorPicker(Context context) {
        new AmbilWarnaDialog(context, paint.getColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                showBanner(context);
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                paint.setColor(color);
                view.invalidate();
                showBanner(context);
            }
        }).show();
    }

    private static void showBanner(Context context) {
        if (context instanceof ActivityForPurchases)
            ((ActivityForPurchases) context).showBottomAdBanner();
    }
}
