/*
 * Contract for one editing mode of the photo editor view: drawing, touch and key handling,
 * applying the edit, showing or hiding its controls, resizing and cleanup, plus a finish callback.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface PhotoEditorDrawAndTouchInterface {

	void draw(Canvas canvas);

	boolean touchListener(MotionEvent event);

	void apply();
	void onApply(String filePath);

	void showOwnUI();
	void hideOwnUI();

	void onDestroy();

	interface OnFinish{
		void onFinish(int mode);
	}
	void setOnFinishListener(OnFinish onFinishListener);

	void onSizeChanged();

	boolean onKeyDown(int keyCode, KeyEvent event);

}
