/*
 * A SeekBar subclass that adds no behaviour and has only the Context constructor.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    public MySeekBar(Context context) {
        super(context);
    }
}
