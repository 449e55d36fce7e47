/*
 * Measures elapsed wall-clock time over a fixed number of tac calls, in one of two modes chosen by
 * the constructor. The logging constructors average the time over each batch of timerCounter calls
 * and log the resulting calls per second. When a TextView is given, they also show that rate on
 * the UI thread, then start a new batch. The FPStimer(int) constructor instead adds the time from
 * each tic to the following tac into summRelativeTime until the counter runs out.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;

public class FPStimer {
    int timerCounter, defTimerCounter;
    long startTime;
    boolean is_log_version = false;

    public double summRelativeTime = 0;

    TextView tv;
    private Paint text_fps_paint;

    public FPStimer(String logText, int timerCounter){
        this.logText = logText;

        is_log_version = true;

        this.timerCounter = timerCounter;
        defTimerCounter = this.timerCounter;
        startTime = System.currentTimeMillis();
    }

    /**
     * startTime stays 0 here, so tic must be called before each tac; otherwise the time added is
     * the whole current epoch time.
     */
    public FPStimer(int timerCounter){
        this.timerCounter = timerCounter;
    }

    public FPStimer(TextView tv, String logText, int timerCounter){
        this.logText = logText;

        text_fps_paint = new Paint();
        text_fps_paint.setColor(Color.BLUE);
        text_fps_paint.setTextSize(30);

        this.tv = tv;

        is_log_version = true;

        this.timerCounter = timerCounter;
        defTimerCounter = this.timerCounter;
        startTime = System.currentTimeMillis();
    }

    public void tic(){
        startTime = System.currentTimeMillis();
    }
    String logText, fps_text;

    public boolean tac(){
        if(is_log_version){
            if (--timerCounter == 0){
                // The value named fps is milliseconds per call: 30 calls in 1500 ms gives 50,
                // shown as 1000/50 = 20.0. A longer value such as 33.333332 is cut to 33.3.
                final float fps =(float) (System.currentTimeMillis() - startTime) / defTimerCounter;

                if(tv != null) {
                    fps_text = String.valueOf(1000.0f / fps);
                    if (fps_text.length() > 4)
                        fps_text = fps_text.substring(0, 4);

                    fps_text = logText + fps_text;
                    // This needs CameraAlrenoActivity.This to be set whenever a TextView is
                    // attached.
                    CameraAlrenoActivity.This.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText(fps_text);
                        }
                    });
                }

                AppData.AlrenoLog(AppData.CommonTAG, logText + String.valueOf(1000.0f / fps));
                startTime = System.currentTimeMillis();
                timerCounter = defTimerCounter;
            }
            return true;
        }
        else {
            if (timerCounter > 0) {
                summRelativeTime += System.currentTimeMillis() - startTime;
                --timerCounter;
            }
            // Returns true on the call that brings the counter to 0 and on every call after it.
            return timerCounter == 0;
        }
    }
}
