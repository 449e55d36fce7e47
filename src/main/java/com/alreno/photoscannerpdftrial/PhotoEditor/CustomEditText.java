/*
 * An EditText that catches the Back key before the input method consumes it. While the owning
 * PhotoEditor_Text is in the INPUTING state, Back hides the soft keyboard and tells the owner to
 * close it. set_owner has to be called before any key arrives, because onKeyPreIme reads owner
 * with no null check.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;

public class CustomEditText extends EditText {

    Context context;
    PhotoEditor_Text owner;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        AppData.logError(AppData.logTag, "onKeyPreIme");

        if (keyCode == KeyEvent.KEYCODE_BACK && owner.stateOftextArea== PhotoEditor_Text.TextStates.INPUTING){
            //hide the soft keyboard
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);

            owner.close_soft_keyboard();
            // Returning true consumes Back; for other keys or states, false lets normal handling
            // go on.
            return true;
        }
        return false;
    }

    public void set_owner(PhotoEditor_Text owner) {
        this.owner = owner;
    }
}
