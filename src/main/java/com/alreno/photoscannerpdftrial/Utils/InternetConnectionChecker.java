/*
 * Reports whether the device has an active network that is both available and connected, as seen
 * by the system ConnectivityManager.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

public class InternetConnectionChecker {

    public static boolean checkDataConnection(Activity context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The && chain short-circuits, so a null active network ends the check with false.
        return (    manager.getActiveNetworkInfo() != null
                &&  manager.getActiveNetworkInfo().isAvailable()
                &&  manager.getActiveNetworkInfo().isConnected());
    }
}
