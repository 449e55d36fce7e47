/*
 * An EditText that gives the back key to a registered listener before the input method handles it,
 * and the listener's result decides whether the key is consumed; every other key returns false
 * with no further handling.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public interface OnKeyPreImeListener{
        boolean close_soft_keyboard();
    }
    private OnKeyPreImeListener onKeyPreImeListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onKeyPreImeListener.close_soft_keyboard();
        }
        return false;
    }

    public void setKeyPreImeListener(OnKeyPreImeListener onKeyPreImeListener) {
        this.onKeyPreImeListener = onKeyPreImeListener;
    }
}
