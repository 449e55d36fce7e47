/*
 * Turns a captured camera image into saved document images on a background thread, then moves to
 * the next screen on the UI thread. process stores the bytes, rotation and contour and queues
 * processImage. processImage decodes into the static Dimensions.bmp and stops on a dark frame.
 * Otherwise it rotates the bitmap, crops it to the preview's aspect, saves the original, maps the
 * contour into the cropped bitmap, and may warp the perspective and apply the auto filter.
 * openNextScreen picks the next activity or an error path from the flags it receives. docPath,
 * docFolder and selectedId are static, so every instance shares them, and setDocPath must run
 * before any image that uses the auto filter.
 */
package app.scan;

import capture.CameraHelper;
import documents.DocumentFolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import boofcv.alg.misc.ImageStatistics;
import boofcv.android.ConvertBitmap;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.camera.Views.MyGLSurfaceView;
import com.alreno.photoscannerpdftrial.check_contour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.filters.FilterActivity;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.ui.PaperFormat.PaperFormatModel;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageProcessor {
    private static final String logTag = "|||| " + ImageProcessor.class.getSimpleName() + " :";
    /**
     * One pool of three threads shared by every instance.
     */
    private static final Executor executor = Executors.newFixedThreadPool(3);

    /**
     * Set by process and read by the queued task. Another process call on the same instance before
     * the task runs replaces them.
     */
    private byte[] imageBytes;
    private int rotation;
    private Vector2d[] contour;

    private static String docPath;
    private static DocumentFolder docFolder;
    private static int selectedId;

    /**
     * Returns at once; all decoding and saving happens on the pool. A null contour turns
     * autocorrection off.
     */
    public void process(final CameraAlrenoActivity activity, byte[] capturedImageBytes, final int rotationDegrees, final Vector2d[] contour) {
        this.imageBytes = capturedImageBytes;
        this.contour = contour;
        this.rotation = rotationDegrees;
        executor.execute(() -> processImage(activity));
    }
    public void setDocPath(String docPath) {
        ImageProcessor.docPath = docPath;
        docFolder = new DocumentFolder(docPath);
    }
    public void setSelectedId(int selectedId) {
        ImageProcessor.selectedId = selectedId;
    }

    /**
     * Each side is shrunk by 8 to cut work, so 4000x3000 becomes 500x375. A side under 8 px scales
     * to 0, which createScaledBitmap rejects with an exception that the caller handles as a
     * general error.
     */
    private boolean isTooDark(Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/8, bitmap.getHeight()/8, false);
        GrayU8 bitmapGray = ConvertBitmap.bitmapToGray(scaledBitmap, new GrayU8(scaledBitmap.getWidth(), scaledBitmap.getHeight()), null);
        // GrayU8 values run from 0 to 255, so dividing by 255 maps the mean and maximum to 0..1.
        double mean_val = ImageStatistics.mean(bitmapGray)/255.0, max_val = ImageStatistics.max(bitmapGray)/255.0;
        // Both the mean and the maximum must be low to count as dark: a mean of 0.05 with a
        // maximum of 0.2 passes, because one bright area rules out darkness.
        boolean is_too_dark_ = mean_val < 0.08;
        if(is_too_dark_){
            is_too_dark_ = max_val < 0.15;
        }
        return is_too_dark_;
    }
    private void processImage(final CameraAlrenoActivity activity) {
        // Autocorrection needs both a detected contour and the user setting.
        final boolean apply_autocorrection = contour != null && SettingsPrefs.autocorrect;
        boolean is_too_dark;
        try {
            // decodeByteArray returns null for bytes it cannot decode; isTooDark then throws, and
            // the Exception branch reports a general error.
            Dimensions.bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            is_too_dark = isTooDark(Dimensions.bmp);
        }
        catch (OutOfMemoryError err)
        {
            err.printStackTrace();
            // The boolean flags passed here are, in order: too dark, out of memory, filter or
            // other error.
            activity.runOnUiThread(() -> openNextScreen(activity, false, true, false, apply_autocorrection));
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            activity.runOnUiThread(() -> openNextScreen(activity, false, false, true, apply_autocorrection));
            return;
        }

        // A too-dark frame goes to the dark-image dialog in openNextScreen.
        if (is_too_dark) {
            activity.runOnUiThread(() -> openNextScreen(activity, true, false, false, apply_autocorrection));
            return;
        }

        try {
            // A landscape bitmap is turned a quarter: by the rotation passed in when that is 90 or
            // 270 degrees, else by 90.
            if (Dimensions.bmp.getWidth() > Dimensions.bmp.getHeight() && rotation % 180 == 0) { // landscape mode
                rotation = 90;
            }
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // Bitmap.createBitmap with a rotation matrix returns a bitmap sized to the rotated
                // bounds, so a 90-degree turn swaps width and height.
                Dimensions.bmp = Bitmap.createBitmap(Dimensions.bmp, 0, 0, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), matrix, false);   // rotate
            }

            // crop the bitmap to the aspect ratio of the visible preview area
            final float screen_w = CameraAlrenoActivity.screenWidth >= MyGLSurfaceView.surfaceWidth ? MyGLSurfaceView.surfaceWidth : CameraAlrenoActivity.screenWidth,
                    screen_h = CameraAlrenoActivity.screenHeight >= MyGLSurfaceView.surfaceHeight ? MyGLSurfaceView.surfaceHeight : CameraAlrenoActivity.screenHeight;
            // k_X and k_Y are bitmap pixels per preview pixel. Cropping uses the smaller factor
            // and trims the other axis equally on both sides. Example: 3000x4000 against 1080x1920
            // gives k_X 2.778 and k_Y 2.083. cut_left is then 0.5*(3000-2250) = 375, leaving
            // 2250x4000, the same 0.5625 ratio as the preview.
            final float k_X = Dimensions.bmp.getWidth() / (1.f * screen_w),
                    k_Y = Dimensions.bmp.getHeight() / (1.f * screen_h),
                    cropping_k = Math.min(k_X, k_Y),
                    cut_left = k_Y > k_X ? 0.f : 0.5f * (Dimensions.bmp.getWidth() - screen_w * cropping_k),
                    cut_top = k_Y < k_X ? 0.f : 0.5f * (Dimensions.bmp.getHeight() - screen_h * cropping_k);
            Dimensions.bmp = Bitmap.createBitmap(Dimensions.bmp, (int) cut_left, (int) cut_top, (int) (Dimensions.bmp.getWidth() - 2 * cut_left), (int) (Dimensions.bmp.getHeight() - 2 * cut_top));

            final long curr_time = System.currentTimeMillis();
            // The original is saved under a name made from the current time. Later steps reuse
            // curr_time so the filtered copy gets the same name.
            StoragePaths.cacheRoot = docPath + StoragePaths.separator + curr_time + ".jpg";
            // Needs docPath to start with documentsDir: the prefix is cut off and the rest of the
            // path is repeated under originalDir.
            String filename = StoragePaths.cacheRoot.substring((StoragePaths.documentsDir).length());
            String filePath = StoragePaths.originalDir + filename;
            BitmapSaver.saveBitmap(Dimensions.bmp, filePath);

            // Maps preview coordinates into the cropped bitmap in place, changing the caller's
            // array. With the numbers above, (540, 960) becomes (1125, 2000) and then (750, 2000),
            // the centre of 2250x4000.
            if (contour != null)
                for (int i=0; i<4; i++) {
                    contour[i].multiplyScalar(cropping_k, cropping_k);
                    contour[i].add(-cut_left, -cut_top);
                }

            // Runs even with no contour; the last argument then tells it that no real corners
            // exist.
            SettingsPrefs.saveCropCorners(contour, "contour", Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), contour != null);

            if (apply_autocorrection) {
                Vector2d[] contour_ = new Vector2d[4];
                for (int i = 0; i < 4; i++) {
                    contour_[i] = new Vector2d(contour[i]);
                }
                // The warp uses the height-to-width ratio of the paper format checked in the
                // settings.
                Dimensions.bmp = PerspectiveCorrector.startPerspectveConversion(Dimensions.bmp, contour_, PaperFormatModel.getChecked(SettingsPrefs.paperFormats).getFormatHWratio());
            }

            boolean isProblemWithAutoFilter = false;
            // The auto filter runs only on corrected images. A failure sets a flag that sends the
            // user to the error path, but the original saved above stays on disk.
            if (SettingsPrefs.autoFilter != 0 && apply_autocorrection) {
                try {

                    Log.e(logTag, "addNewImage :: AsyncTask :: doInBackground :: AppSettings.stateOfAutoFilter != AppData.FILTER_OFF && apply_autocorrection");
                    Dimensions.bmp = ImageFilter.applyFilter(SettingsPrefs.autoFilter, Dimensions.bmp);

                    String new_folder_name = docFolder.getFilteredDir() + StoragePaths.separator;
                    BitmapSaver.getOrCreateDirectory(new_folder_name);
                    // cacheRoot now names the filtered file instead of the original.
                    StoragePaths.cacheRoot = new_folder_name + curr_time + ".jpg";
                    BitmapSaver.saveBitmap(Dimensions.bmp, StoragePaths.cacheRoot);
                } catch (Exception e) {
                    isProblemWithAutoFilter = true;
                    e.printStackTrace();
                }
            }

            Dimensions.createBitmapForDisplaying();
            // The lambda below can only capture effectively final locals, hence this copy.
            final boolean final_isProblemWithAutoFilter = isProblemWithAutoFilter;
            // UI work must happen on the main thread; is_too_dark is always false at this point.
            activity.runOnUiThread(() -> openNextScreen(activity, is_too_dark, false, final_isProblemWithAutoFilter, apply_autocorrection));
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            activity.runOnUiThread(() -> openNextScreen(activity, false, true, false, apply_autocorrection));
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(() -> openNextScreen(activity, false, false, true, apply_autocorrection));
        }
    }
    /**
     * Routing: a dark frame shows the dark-image handling. With no errors, auto filter plus
     * correction opens DocumentActivity, correction alone opens FilterActivity, and anything else
     * opens CheckContourActivity. With an error it shows a toast. Each branch clears isCapturing.
     */
    private void openNextScreen(CameraAlrenoActivity activity, boolean is_too_dark, boolean is_memory_error, boolean is_problem_with_auto_filter, boolean apply_autocorrect) {
        activity.progressDialog.dismiss();
        if (is_too_dark) {
            CameraAlrenoActivity.isCapturing = false;
            showBlackBugDialog(activity);
        } else {
            if (!is_memory_error && !is_problem_with_auto_filter) {
                Intent intent;
                if (SettingsPrefs.autoFilter != 0 && apply_autocorrect) {
                    intent = new Intent(activity, DocumentActivity.class);
                } else {
                    if (apply_autocorrect)
                        intent = new Intent(activity, FilterActivity.class);
                    else
                        intent = new Intent(activity, CheckContourActivity.class);
                }

                intent.putExtra("came_from", activity.getClass().getSimpleName());
                intent.putExtra("doc_path", docPath);
                intent.putExtra("SELECTED_ID", selectedId);
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Only the DocumentActivity route closes the camera screen; the other two leave it
                // on the back stack.
                if (SettingsPrefs.autoFilter != 0 && apply_autocorrect) {
                    activity.finish();
                }
                CameraAlrenoActivity.isCapturing = false;
            } else {
                Log.e(logTag, "addNewImage :: out_of_memory ? = " + is_memory_error + "; finalOther_error ? = " + is_problem_with_auto_filter);
                CameraAlrenoActivity.isCapturing = false;
                showProcessingError(activity, is_memory_error);
            }
        }
    }

    // dialogs and errors
    private void showBlackBugDialog(CameraAlrenoActivity activity) {
        // If a torch is available but off, a hint to turn on the flash is shown in place of the
        // dialog.
        if (CameraHelper.toggleSupported && !CameraHelper.toggleEnabled) {
            activity.resetAfterCapture();
            ToastHelper.showResourceDurationOnUiThread(activity, StringIds.turnOnFlashHint, Toast.LENGTH_LONG);
            Log.e(logTag, "show_black_bug_dialog :: CameraUtils.isExistFlash && !CameraUtils.is_torch");
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(StringIds.darkImageTitle);
            dialog.setMessage(StringIds.darkImageMessage);

            dialog.setNegativeButton(StringIds.cancel, (dialogInterface, i) -> {
            });
            // Opens the system camera and closes this activity.
            dialog.setPositiveButton(StringIds.openSystemCamera, (dialogInterface, i) -> {
                launchCameraIntent(ImageProcessor.this, activity);
                activity.finish();
            });
            dialog.create().show();
        }
    }

    /**
     * After the toast, an out-of-memory error also shows the memory alert, and then the activity
     * is reinitialised.
     */
    private void showProcessingError(CameraAlrenoActivity activity, boolean is_memory_error) {
        Log.e(logTag, "error_listener_single_mode :: out_of_memory ? = " + is_memory_error);
        showErrorToast(activity);
        if (is_memory_error) {
            CameraHelper.showOutOfMemoryAlert(activity);
        }
        activity.init();
    }

    private void showErrorToast(CameraAlrenoActivity activity) {
        Log.e(logTag, "show_error_toast");
        try {
            activity.progressDialog.dismiss();
            // The progress bar is hidden only if it exists and is still shown.
            if (activity.beautifulBar != null && activity.beautifulBar.getVisibility() != View.GONE) {
                activity.beautifulBar.setVisibility(View.GONE);
            }
            ToastHelper.showResourceDurationOnUiThread(activity, StringIds.processingError, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void launchCameraIntent(ImageProcessor processor, Activity activity) {
      processor.startCameraIntent(activity);
    }

    /**
     * The photo goes to temp0.jpg in the temp directory, shared through FileProvider under the
     * given authority. Request code 3 is what the activity's result handler receives back.
     */
    private void startCameraIntent(Activity activity) {
        String tempFilePath = StoragePaths.tempDir + StoragePaths.separator + "temp0.jpg";
        File cameraImage = new File(tempFilePath);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = FileProvider.getUriForFile(activity, "com.alreno.photoscannerpdftrial.provider", cameraImage);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        activity.startActivityForResult(cameraIntent, 3);
    }
}
