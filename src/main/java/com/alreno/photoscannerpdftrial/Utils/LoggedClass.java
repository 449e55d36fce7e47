/*
 * Logs a message under the fixed tag TEST with this class's simple name appended, e.g. "hi"
 * becomes "hi ( LoggedClass ) ".
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.start_screen.AppData;

public class LoggedClass {
    private static final String TAG = "TEST";

    public void Log(String message){
        AppData.AlrenoLog(TAG, message + " ( "+ LoggedClass.class.getSimpleName() + " ) ");
    }
}
