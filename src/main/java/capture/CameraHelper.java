package capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import java.util.Collections;
import java.util.List;

/**
 * Settings and actions of the device camera used by the camera screen: orientation, preview and
 * picture sizes, focus, the torch toggle, tap-to-meter areas and taking the picture.
 */
public class CameraHelper {
    /** Whether the torch is asked for, and whether the camera has one. */
    public static boolean toggleEnabled, toggleSupported;
    /** Degrees the preview (and the taken JPEG) is turned for the current display. */
    public static int displayOrientation;

    public static int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return id;
        }
        return 0;
    }

    public static void setDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        else
            displayOrientation = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Largest picture size, the largest preview size with the picture's aspect ratio (else the
     * largest), continuous focus when offered, and the torch as toggleEnabled says when the camera
     * has one. The chosen sizes go to CameraAlrenoActivity.previewSize / pictureSize.
     */
    public static void configureParameters(Camera.Parameters parameters, CameraAlrenoActivity activity) {
        Camera.Size picture = largest(parameters.getSupportedPictureSizes(), 0);
        if (picture != null) parameters.setPictureSize(picture.width, picture.height);
        CameraAlrenoActivity.pictureSize = parameters.getPictureSize();

        float ratio = picture == null ? 0 : picture.width / (float) picture.height;
        Camera.Size preview = largest(parameters.getSupportedPreviewSizes(), ratio);
        if (preview == null) preview = largest(parameters.getSupportedPreviewSizes(), 0);
        if (preview != null) parameters.setPreviewSize(preview.width, preview.height);
        CameraAlrenoActivity.previewSize = parameters.getPreviewSize();

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        List<String> flashModes = parameters.getSupportedFlashModes();
        toggleSupported = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        if (toggleSupported)
            parameters.setFlashMode(toggleEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }

    private static Camera.Size largest(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        for (Camera.Size size : sizes == null ? Collections.<Camera.Size>emptyList() : sizes) {
            if (ratio > 0 && Math.abs(size.width / (float) size.height - ratio) > 0.01f) continue;
            if (best == null || size.width * size.height > best.width * best.height) best = size;
        }
        return best;
    }

    /** Sets the torch as toggleEnabled says and refreshes the screen's toggle button. */
    public static void applyToggle(CameraAlrenoActivity activity) {
        if (toggleSupported && CameraAlrenoActivity.camera != null) {
            CameraAlrenoActivity.cameraParameters.setFlashMode(toggleEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            CameraAlrenoActivity.camera.setParameters(CameraAlrenoActivity.cameraParameters);
        }
        activity.refreshControls();
    }

    /** Focuses and meters on a rectangle in the camera's -1000..1000 area space. */
    public static void send(Rect meteringRect) {
        Camera.Parameters parameters = CameraAlrenoActivity.cameraParameters;
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(meteringRect, 1000));
        if (parameters.getMaxNumFocusAreas() > 0) parameters.setFocusAreas(areas);
        if (parameters.getMaxNumMeteringAreas() > 0) parameters.setMeteringAreas(areas);
        CameraAlrenoActivity.camera.setParameters(parameters);
        CameraAlrenoActivity.camera.autoFocus((success, camera) -> { });
    }

    /**
     * Takes the picture: the screen flashes on the shutter, and the JPEG goes with the corners (in
     * the contour view's pixels, or null) to the activity's ImageProcessor behind a progress dialog.
     */
    public static void takePicture(final CameraAlrenoActivity activity, final Vector2d[] corners) {
        CameraAlrenoActivity.camera.takePicture(
                () -> activity.runOnUiThread(activity::playFadeAnimation),
                null,
                (data, camera) -> {
                    activity.progressDialog.show();
                    activity.documentSession.process(activity, data, displayOrientation, corners);
                });
    }

    public static void showOutOfMemoryAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.outOfMemory)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
