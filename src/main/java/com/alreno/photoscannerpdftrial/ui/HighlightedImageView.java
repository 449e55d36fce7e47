/*
 * Image view that draws an expanding stroked circle around a set centre, growing each frame until
 * it reaches half the smaller screen side, then draws a text label above it. Callers set the
 * centre, colours, screen size and text before layout; onMeasure places the text and onDraw drives
 * the growth by rescheduling itself every 12 ms.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class HighlightedImageView extends AppCompatImageView {
	private static final String TAG = "|||| " + HighlightedImageView.class.getSimpleName() + " :";
	private static final int HIGHLIGHT_ALPHA = 240;
	private static final float RADIUS_STEP = 42.f;

	private int cx, cy;
	private float offset = 10.f;
	private int finishRadius, textPositionX, textPositionY;
	private int screenWidth, screenHeight;
	private float radius = 0.f, strokeWidth = 0.f, textSize = 0.f;

	private String text;
	private Paint paint;
	private TextPaint textPaint;

	public HighlightedImageView(Context context) {
		super(context);
		init();
	}

	public HighlightedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HighlightedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Clears the no-draw flag so onDraw runs and the animation loop can keep rescheduling
		// itself.
		this.setWillNotDraw(false);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(HIGHLIGHT_ALPHA);

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		// The circle is drawn before super.onDraw, so the image is painted on top of it.
		canvas.drawCircle(cx, cy, radius, paint);

		// Each frame adds 42 to the radius and 63 to the stroke width; with finishRadius 540 the
		// radius goes from 504 to 546, and the next frame clamps it to 540 and draws the text.
		if (radius < finishRadius) {
			radius += RADIUS_STEP;
			strokeWidth += 3 * RADIUS_STEP / 2;
			paint.setStrokeWidth(strokeWidth);
		} else {
			radius = finishRadius;
			canvas.drawText(text, textPositionX, textPositionY, textPaint);
		}
		super.onDraw(canvas);
		// Schedules the next frame in about 12 ms, and keeps doing so after the circle is
		// complete.
		postInvalidateDelayed(12);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both offset and the default text size are 10 % of finishRadius, so setScreenSize must
		// come first; setText must also come first because the text is measured here.
		offset = finishRadius * 0.1f;
		if (textSize < 1.f) textPaint.setTextSize(finishRadius * 0.1f);
		float length = textPaint.measureText(text, 0, text.length());
		// Computed only when setTextPosition has not given a position; if centring at cx would
		// reach the screen edge, the text ends at cx instead. E.g. width 1080, finishRadius 540,
		// cx 1000, length 200: 1000 + 100 + 54 >= 1080, so x = 800, and y = cy - 540, the top of
		// the final circle.
		if (textPositionX == 0.0f && textPositionY == 0) {
			textPositionX = (int) (((float) cx + 0.5f * length + offset) >= screenWidth ? cx - length : cx - 0.5f * length);
			textPositionY = cy-finishRadius;
		}
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		changedView.setWillNotDraw(false);
	}

	public void setCircleCenter(int x, int y) {
		this.cx = x;
		this.cy = y;
	}

	public void setColor(int color, int textColor) {
		this.paint.setColor(color);
		this.paint.setAlpha(HIGHLIGHT_ALPHA);
		this.textPaint.setColor(textColor);
	}

	public void setScreenSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
		this.finishRadius = Math.min(width, height) / 2;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextPosition(int x, int y) {
		textPositionX = x;
		textPositionY = y;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		this.textPaint.setTextSize(textSize);
	}
}
