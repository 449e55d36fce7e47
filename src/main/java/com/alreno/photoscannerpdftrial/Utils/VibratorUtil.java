/*
 * Vibrates the device for the given milliseconds, printing and swallowing any exception, including
 * one from a missing vibrator service.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    public static void start_vibrator(Context context, int time_millis){
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(time_millis);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
