/*
 * Checks and requests the runtime permissions the app uses: camera, read and write storage,
 * vibration, network state and Bluetooth. hasAllPermissions first compares the package name with a
 * fixed expected value. It then returns true only when all six permissions are granted.
 * requestGroupPermission asks for the same six in one request, and each single check wraps
 * ContextCompat.checkSelfPermission.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

     private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
     private static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
     private static final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
     private static final String VIBRATION_PERMISSION = Manifest.permission.VIBRATE;
     private static final String ACCESS_NETWORK_STATE_PERMISSION = Manifest.permission.ACCESS_NETWORK_STATE;
     private static final String BLUETOOTH_PERMISSION = Manifest.permission.BLUETOOTH;

    /**
     * Lists the same six permissions that hasAllPermissions checks, in the order they are passed
     * to the request.
     */
    public static final String[] all_requests = new String[]{CAMERA_PERMISSION, WRITE_STORAGE_PERMISSION, READ_STORAGE_PERMISSION, VIBRATION_PERMISSION, ACCESS_NETWORK_STATE_PERMISSION, BLUETOOTH_PERMISSION};
     /**
      * The user's answers come back to the activity's onRequestPermissionsResult tagged with this
      * code.
      */
     public static final int PERMISSION_GROUP_CODE = 0;


     public static boolean hasAllPermissions(Activity activity) {
        // If the package name differs from the expected one, this shows a long, centered message
        // and finishes the activity. It does not return early, so the permission checks below
        // still run and their result is returned.
        if (!activity.getPackageName().contentEquals("com.alreno.photoscannerpdftrial"))
        {
             AlrenoToast.showNewToastWithGravity(activity, "Pirate virsion!!", Toast.LENGTH_LONG, Gravity.CENTER);
             activity.finish();
        }



        // The && chain stops at the first permission not granted, so the later checks are skipped.
        return hasCameraPermission(activity)
                && hasReadStoragePermission(activity)
                && hasWriteStoragePermission(activity)
                && hasVibratorStoragePermission(activity)
                && hasNetworkStatePermission(activity)
                && hasBluetoothStoragePermission(activity);
    }



     public static boolean hasNetworkStatePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, ACCESS_NETWORK_STATE_PERMISSION) == PackageManager.PERMISSION_GRANTED);
    }

     public static boolean hasCameraPermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED);
    }

     public static boolean hasReadStoragePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, READ_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED);
    }

     public static boolean hasWriteStoragePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED);
    }

     public static boolean hasVibratorStoragePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, VIBRATION_PERMISSION) == PackageManager.PERMISSION_GRANTED);
    }

     public static boolean hasBluetoothStoragePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, BLUETOOTH_PERMISSION) == PackageManager.PERMISSION_GRANTED);
    }


     public static void requestGroupPermission(Activity activity) {
        // Asks for all six permissions at once. The call returns immediately, and the user's
        // answer arrives later through the activity callback.
        ActivityCompat.requestPermissions(activity, all_requests, PERMISSION_GROUP_CODE);
    }
}
