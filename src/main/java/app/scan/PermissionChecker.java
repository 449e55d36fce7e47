/*
 * Checks and requests the runtime permissions the app needs, and closes the activity when the app
 * runs under a package name other than the expected one. checkAllPermissions compares the package
 * name first, posting a centered toast through ToastHelper and calling finish() on a mismatch,
 * then ANDs the individual has*Permission checks. REQUIRED_PERMISSIONS, which
 * requestAppPermissions passes to the system, lists the same permissions, with the media-read
 * entry chosen by SDK level in getMediaImagePermission.
 */
package app.scan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionChecker {
    private static final String logTag = "|||| " + PermissionChecker.class.getSimpleName() + " :";

    public static boolean checkAllPermissions(Activity context) {
        // Warn and close when running under a different package name
        if (!context.getPackageName().contentEquals("com.example.scanner")) {
            // runOnUiThread lets the toast show even when the caller is off the main thread;
            // finish() does not return from this method, so the permission result below is still
            // computed and returned.
            context.runOnUiThread(() -> showPirateWarning(context));
            context.finish();
        }
        // && short-circuits, so checking stops at the first permission that is not granted.
        return hasCameraPermission(context) && hasMediaPermission(context) && hasWriteStoragePermission(context) && hasVibratePermission(context) && hasNetworkStatePermission(context) && hasBluetoothPermission(context);
    }

    /**
     * Built once at class load, so the media entry reflects the device SDK at that moment; the
     * system dialog asks for the entries in this order.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    PermissionChecker.getMediaImagePermission(),
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.BLUETOOTH
            };

    public static boolean hasBluetoothPermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasCameraPermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasNetworkStatePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasMediaPermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, PermissionChecker.getMediaImagePermission()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasVibratePermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasWriteStoragePermission(Activity activity) {
        // From Android 11 (R) onward this returns true without any lookup, so a missing
        // WRITE_EXTERNAL_STORAGE grant there never makes checkAllPermissions fail.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) || (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    private static void showPirateWarning(Activity activity) {
        ToastHelper.showTextAtPosition(activity, "Pirate virsion!!", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }

    public static void requestAppPermissions(Activity activity) {
        // The call returns at once and the grants arrive later in the activity's
        // onRequestPermissionsResult, tagged with request code 0.
        ActivityCompat.requestPermissions(activity, PermissionChecker.REQUIRED_PERMISSIONS, 0);
    }

    /*----------  STATIC METHODS  ----------*/

    public static String getMediaImagePermission() {
        // From Android 13 (TIRAMISU), image reads use READ_MEDIA_IMAGES; older devices fall back
        // to READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
