/*
 * Turns a captured camera JPEG into a scanner page. It decodes the bytes and rotates landscape
 * frames upright. It saves an uncorrected copy to the original folder, optionally warps the
 * four-corner contour to the chosen paper ratio and applies an autofilter. Then it writes the page
 * and its thumbnail and appends an ImageItem to DocumentDataManager.doc_data. Batch mode runs on
 * the serial AsyncTask executor and hands a downscaled preview to OnBatchImageAdded. Single mode
 * runs on the thread pool, keeps its result in the static Dimensions.bmp and opens the pager,
 * filter or contour-check screen. File names take their three-digit index from the current
 * doc_data size, and static helpers cover plain and async JPEG writes, thumbnails, copies into the
 * original folder and loading a system-camera shot.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import boofcv.alg.misc.ImageStatistics;
import boofcv.android.ConvertBitmap;
import boofcv.struct.image.GrayU8;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentDataManager;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForSaversAndImporters.Importer;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraUtils;
import com.alreno.photoscannerpdftrial.AlrenoCamera.Views.MyGLSurfaceView;
import com.alreno.photoscannerpdftrial.ImageItem;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.UI.PaperFormat.PaperFormatModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Instance fields carry the arguments of the latest add call into its async task. The batch task
 * copies the contour in onPreExecute, while rotation and preview size are read later on the
 * background thread.
 */
public class BatchImageProcessor {

    /**
     * Receives the scaled preview bitmap with is_error false on success, or null with is_error
     * true from error_listener_batch_mode.
     */
    public interface OnBatchImageAdded{
        public void onFinish(Bitmap pre_bmp, boolean is_error);
    }
    public interface OnFinishWritingToSystem{
        public void onFinish();
    }

    /**
     * Raw JPEG bytes from the camera; passed to the task as its single parameter.
     */
    byte[] _newImage;
    Context _currContext;

    /**
     * Four document corners in preview-canvas coordinates. Batch mode works on copies; single mode
     * scales these same objects in place.
     */
    Vector2d[] _contour;
    /**
     * Cleared after its one call, so each task reports at most once.
     */
    OnBatchImageAdded _finishBatchCallback = null;
    /**
     * The tasks may overwrite _rotateDegree with 90 when the decoded bitmap is wider than tall.
     */
    int _rotateDegree, _widthPreviewCanvas, _heightPreviewCanvas;

    // Async: batch mode
    public void addNewBatchImage(byte[] new_image_byte_arr, int rotate_degree, Vector2d[] autoContour, int preview_width, int preview_height, Context ctx, OnBatchImageAdded listener){
        // The task runs on SERIAL_EXECUTOR, so batch shots are processed one after another in
        // submission order. Each one therefore reads a doc_data size already grown by the previous
        // shot and gets its own file index.
        _finishBatchCallback = listener;
        _newImage = new_image_byte_arr;
        _currContext = ctx;
        _contour = autoContour;
        _rotateDegree = rotate_degree;
        _widthPreviewCanvas = preview_width;
        _heightPreviewCanvas = preview_height;

        new AsyncTask<byte[], Void, Void>() {
            boolean out_of_memory, other_error;
            // Upper bound in pixels for the longer side of the preview bitmap passed to the
            // callback.
            final int maxScaled_bmp_side = 1000;
            Vector2d[] anglesForPictureImage = new Vector2d[4];
            Bitmap tempBMP = null, scaledBMP = null;
            @Override
            protected void onPreExecute() {
                // The corners are copied on the main thread before the background work starts. The
                // code indexes 0..3, so a non-null contour must hold at least four points.
                if (_contour != null) {
                    for (int i = 0; i < 4; i++) {
                        anglesForPictureImage[i] = new Vector2d(_contour[i]);
                    }
                }
                // Flags start false; doInBackground sets at most one of them in its outer catch,
                // while a filter failure also sets other_error.
                out_of_memory = other_error = false;
            }

            @Override
            protected Void doInBackground(byte[]... params) {
                long start_time = System.currentTimeMillis();
                float time_now;
                try {
                    long startT = System.currentTimeMillis();


                    // decodeByteArray returns null for undecodable data; the getWidth call below
                    // then throws, and the outer catch reports it as other_error.
                    tempBMP = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG, "decode image time = " + time_now);

                    // check for inverted aspect ratio (width > height) and rotate it
                    if (tempBMP.getWidth() > tempBMP.getHeight()) {
                        // A landscape decode forces a 90-degree turn whatever rotation was passed
                        // in. For example, 4000x3000 becomes 3000x4000.
                        _rotateDegree = 90;
                    }

                    // if there is rotation then start the rotation
                    if (_rotateDegree != 0) {
                        AppData.AlrenoLog(AppData.CommonTAG, "start image rotate");
                        Matrix matrix = new Matrix();
                        matrix.setRotate(_rotateDegree);
                        startT = System.currentTimeMillis();

                        // createBitmap with the rotation matrix returns a new bitmap with swapped
                        // dimensions; filtering is off, which is enough for a quarter turn.
                        tempBMP = Bitmap.createBitmap(tempBMP, 0, 0, tempBMP.getWidth(), tempBMP.getHeight(), matrix, false);

                        time_now = System.currentTimeMillis() - startT;
                        AppData.AlrenoLog(AppData.CommonTAG, "rotate image time = " + time_now);
                    } else {
                        AppData.AlrenoLog(AppData.CommonTAG, "not rotate the image");
                    }

                    // checking for pathes and write to folder
                    File fullFolder = new File(Paths.originalFolderFullPath);
                    // mkdirs also creates any missing parent folders of the original folder.
                    if (!fullFolder.exists()) {
                        fullFolder.mkdirs();
                    }
                    startT = System.currentTimeMillis();

                    // The rotated but uncorrected image is saved under the next document index
                    // before the warp and filter change tempBMP. Paths.selectedImagePath keeps
                    // that path until onPostExecute resets it.
                    Paths.selectedImagePath = Paths.get_original_file_path(DocumentDataManager.doc_data.size());
                    writeImageBufToStorage(tempBMP, Paths.selectedImagePath);

                    AppData.AlrenoLog(AppData.CommonTAG,"write to original folder time = " + time_now);


                    // perspective correction
                    if (AppSettings.stateOfAutoCorrect && (_contour != null)) {

                        // The corners are mapped from preview-canvas to bitmap pixels, taking the
                        // preview as a centred crop of the bitmap scaled by the smaller ratio.
                        AppData.AlrenoLog(AppData.CommonTAG, "start of perspective correction");

                        // Worked example: a 3000x4000 bitmap and a 1080x1920 canvas give
                        // width_ratio 2.778 and height_ratio 2.083, so scl_min is 2.083. Since
                        // height_ratio is smaller, off_x = (3000 - 1080*2.083)/2 = 375 and off_y
                        // stays 0.
                        float width_ratio = (float) tempBMP.getWidth() / (float) _widthPreviewCanvas;
                        float height_ratio = (float) tempBMP.getHeight() / (float) _heightPreviewCanvas;
                        float scl_min = Math.min(width_ratio, height_ratio);
                        float off_x = height_ratio > width_ratio ? 0 :
                                (tempBMP.getWidth() - (float) _widthPreviewCanvas * scl_min) * 0.5f;
                        float off_y = 0;
                        // off_y is set when height_ratio is not below width_ratio. When both
                        // ratios are equal, both offsets work out to zero.
                        if (!(height_ratio < width_ratio)) {
                            off_y = (tempBMP.getHeight() - (float) _heightPreviewCanvas * scl_min) * 0.5f;
                        }

                        // preparing angles
                        for (int i = 0; i < 4; i++) {
                            // Order matters: each corner is scaled first and then shifted by the
                            // crop offset, so the offset is in bitmap pixels.
                            anglesForPictureImage[i].multiplyScalar(scl_min, scl_min);
                            anglesForPictureImage[i].add(off_x, off_y);
                        }

                        startT = System.currentTimeMillis();

                        // The output height-to-width ratio comes from the paper format currently
                        // selected in AppSettings.page_format.
                        tempBMP = PerspectiveCorrector.startPerspectveConversion(tempBMP, anglesForPictureImage, tempBMP.getWidth(), tempBMP.getHeight(), PaperFormatModel.getChecked(AppSettings.page_format).getFormatHWratio());

                        time_now = System.currentTimeMillis() - startT;
                        AppData.AlrenoLog(AppData.CommonTAG,"perspective correction time = " + time_now);
                    } else {
                        AppData.AlrenoLog(AppData.CommonTAG,"not perspective correction");
                    }

                    // autofiltering
                    startT = System.currentTimeMillis();

                    // A filter exception only sets other_error: the unfiltered bitmap is still
                    // written to the document below, but onPostExecute then takes the error path.
                    try {
                        tempBMP = FiltersCore.applyAutofilter(AppSettings.stateOfAutoFilter, tempBMP);
                    } catch (Exception e) {
                        e.printStackTrace();
                        other_error = true;
                    }
                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG,"filtering time = " + time_now);


                    // Writes the page at fullPath under index doc_data.size() and appends its
                    // ImageItem, so doc_data grows by one here.
                    writeNewImageToScannerSystem(tempBMP);
                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG,"write to storage time = " + time_now);

                    startT = System.currentTimeMillis();

                    // create a scaled bitmap for the preview
                    int max_side = Math.max(tempBMP.getWidth(), tempBMP.getHeight());
                    // Only oversized results are shrunk. For example, 3000x4000 gives scl 0.25 and
                    // a 750x1000 preview.
                    if(max_side > maxScaled_bmp_side){
                        float scl = maxScaled_bmp_side / (float)max_side;
                        scaledBMP = Bitmap.createScaledBitmap(tempBMP, (int)(tempBMP.getWidth() * scl), (int)(tempBMP.getHeight() * scl), false);
                    } else{
                        // Small results are handed to the callback as the same bitmap object that
                        // was written.
                        scaledBMP = tempBMP;
                    }

                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG,"create scaled bmp for preview = " + time_now);

                    time_now = System.currentTimeMillis() - start_time;
                    AppData.AlrenoLog(AppData.CommonTAG,"All processing time  = " + time_now);

                } catch (OutOfMemoryError|Exception e) {
                    // OutOfMemoryError is an Error, not an Exception, so exactly one of the two
                    // flags is set here.
                    e.printStackTrace();
                    out_of_memory = (e instanceof OutOfMemoryError);
                    other_error = (e instanceof Exception);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void a) {
                // On failure nothing below runs: no counter increment and no success callback; the
                // error listener reports instead.
                if(out_of_memory || other_error){
                    error_listener_batch_mode(out_of_memory, other_error);
                    return;
                }

                // Points selectedImagePath back at page 000 in the full folder once the page is
                // stored.
                Paths.selectedImagePath = String.format(Paths.fullPath + "%03d.jpg",0);
                // This count of finished batch images is read by error_listener_batch_mode to
                // choose whether to fall back to single mode.
                CameraAlrenoActivity.countOfLoadedBathImage++;

                if (_finishBatchCallback != null) {
                    _finishBatchCallback.onFinish(scaledBMP, false);
                    _finishBatchCallback = null;
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, _newImage);
    }
    // Async: single mode
    public void addNewImage(CameraAlrenoActivity cga, byte[] new_image_byte_arr, int rotate_degree, Vector2d[] autoContour, int preview_width, int preview_height){
        // Unlike batch mode, this task goes to THREAD_POOL_EXECUTOR, so it may overlap other work
        // that uses the static Dimensions.bmp.
        _newImage = new_image_byte_arr;
        _contour = autoContour;
        _rotateDegree = rotate_degree;
        _widthPreviewCanvas = preview_width;
        _heightPreviewCanvas = preview_height;

        new AsyncTask<byte[], Void, Void>(){

            boolean out_of_memory, other_error, is_black_bug, apply_autocorrection;
            @Override
            protected void onPreExecute() {
                out_of_memory = other_error = false;
                // Correction needs both a detected contour and the auto-correct setting. The
                // choice is fixed here on the main thread and drives both the work and the screen
                // opened afterwards.
                apply_autocorrection = (_contour != null) && AppSettings.stateOfAutoCorrect;
            }
            @Override
            protected Void doInBackground(byte[]... params) {
                long start_time = System.currentTimeMillis();
                float time_now;
                try {
                    long startT = System.currentTimeMillis();

                    // The decoded photo lives in the static Dimensions.bmp, which each later step
                    // replaces in turn.
                    Dimensions.bmp = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG, "decode image time = " + time_now);

                    startT = System.currentTimeMillis();

                    // perform additional check for black bitmap
                    is_black_bug = analyze_bitmap_for_black_case(Dimensions.bmp);

                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG, "analyze black bitmap case time = " + time_now);

                    // A black frame stops processing early: nothing is saved and onPostExecute
                    // shows the black-bug handling instead.
                    if(is_black_bug)    // when bmp is black
                        return null;

                    // check for inverted aspect ratio (width > height) and rotate it
                    if (Dimensions.bmp.getWidth() > Dimensions.bmp.getHeight()) {
                        // Same landscape rule as batch mode: a wider-than-tall decode is always
                        // turned 90 degrees.
                        _rotateDegree = 90;
                    }

                    // if there is rotation then start the rotation
                    if (_rotateDegree != 0) {
                        AppData.AlrenoLog(AppData.CommonTAG, "start image rotate");
                        Matrix matrix = new Matrix();
                        matrix.setRotate(_rotateDegree);
                        startT = System.currentTimeMillis();

                        Dimensions.bmp = Bitmap.createBitmap(Dimensions.bmp, 0, 0, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), matrix, false);

                        time_now = System.currentTimeMillis() - startT;
                        AppData.AlrenoLog(AppData.CommonTAG, "rotate image time = " + time_now);
                    } else {
                        AppData.AlrenoLog(AppData.CommonTAG, "not rotate the image");
                    }

                    float current_width;
                    // The reference width is the smaller of CameraAlrenoActivity.display_width and
                    // MyGLSurfaceView.w; the height is chosen the same way below.
                    if (CameraAlrenoActivity.display_width < MyGLSurfaceView.w) {
                        current_width = CameraAlrenoActivity.display_width;
                    } else {
                        current_width = MyGLSurfaceView.w;
                    }

                    float current_height;
                    if (CameraAlrenoActivity.display_height < MyGLSurfaceView.h) {
                        current_height = CameraAlrenoActivity.display_height;
                    } else {
                        current_height = MyGLSurfaceView.h;
                    }


                    // The scales and offsets follow the batch formula, but here they crop the
                    // bitmap itself to the region matching the reference size instead of shifting
                    // the corners by the full offset.
                    float scale_X = (int) Dimensions.bmp.getWidth() / current_width;
                    float scale_Y = (int) Dimensions.bmp.getHeight() / current_height;
                    float scale_min = Math.min(scale_X, scale_Y);
                    float off_x = scale_Y > scale_X ? 0 : (Dimensions.bmp.getWidth() - (float) current_width * scale_min) * 0.5f;
                    float off_y = 0;
                    if (!(scale_Y < scale_X)) {
                        off_y = (Dimensions.bmp.getHeight() - current_height  * scale_min) * 0.5f;
                    }

                    Log.e("crop", "previewWIDTH: " + Integer.toString((int) current_width));
                    Log.e("crop", "previewHeight: " + Integer.toString((int)current_height));
                    Log.e("crop", "bitmapWidth: " + Integer.toString(Dimensions.bmp.getWidth()));
                    Log.e("crop", "bitmapHeight: " + Integer.toString(Dimensions.bmp.getHeight()));
                    Log.e("crop", "off_x: " + Integer.toString((int)off_x));
                    Log.e("crop", "off_y: " + Integer.toString((int)off_y));
                    Log.e("crop", "scale_X: " + Float.toString(scale_X));
                    Log.e("crop", "scale_Y: " + Float.toString(scale_Y));
                    Log.e("crop", "scale_min: " + Float.toString(scale_min));

                    // Removes off_x from both left and right and off_y from top and bottom. With a
                    // 3000x4000 bitmap and a 1080x1920 reference, off_x is 375, giving a 2250x4000
                    // crop starting at x = 375.
                    Dimensions.bmp = Bitmap.createBitmap(Dimensions.bmp, (int)off_x, (int)off_y, (int)(Dimensions.bmp.getWidth() - off_x * 2), (int)(Dimensions.bmp.getHeight() - 2 * off_y));

                    Log.e("crop", "bitmapWidth after: " + Integer.toString(Dimensions.bmp.getWidth()));
                    Log.e("crop", "bitmapHeight after: " + Integer.toString(Dimensions.bmp.getHeight()));

                    startT = System.currentTimeMillis();

                    // The cropped, uncorrected frame is saved as the original for the next
                    // document index before any warp or filter.
                    Paths.selectedImagePath = Paths.get_original_file_path(DocumentDataManager.doc_data.size());
                    writeImageBufToStorage(Dimensions.bmp, Paths.selectedImagePath);
                    AppData.AlrenoLog(AppData.CommonTAG,"write to temp directory time = " + time_now);

                    // The crop already removed the whole-pixel part of the offsets, so each corner
                    // is scaled and then moved only by the fractional remainder. For example,
                    // off_x 375.4 adds 0.4. The caller's autoContour array is changed in place.
                    if (_contour != null) {
                        for (int i = 0; i < 4; i++) {
                            _contour[i].multiplyScalar(scale_min, scale_min);
                            _contour[i].add(off_x - (int) off_x, off_y - (int) off_y);
                        }
                    }
                    // Runs after the corners are in cropped-bitmap space and before the warp
                    // replaces Dimensions.bmp, so writeContour gets matching corners and size; the
                    // last argument says whether a contour exists.
                    set_needed_data_for_checkContourActivity();

                    // perspective correction
                    if (apply_autocorrection) {

                        AppData.AlrenoLog(AppData.CommonTAG, "start of perspective correction");

                        // The warp receives copies, so _contour keeps the corners that were just
                        // passed to writeContour.
                        Vector2d[] anglesForPictureImage = new Vector2d[4];

                        // preparing angles
                        for (int i = 0; i < 4; i++) {
                            anglesForPictureImage[i] = new Vector2d(_contour[i]);
                        }

                        startT = System.currentTimeMillis();

                        // The warp output uses the selected paper format's height-to-width ratio,
                        // as in batch mode.
                        Dimensions.bmp = PerspectiveCorrector.startPerspectveConversion(Dimensions.bmp, anglesForPictureImage, Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), PaperFormatModel.getChecked(AppSettings.page_format).getFormatHWratio());

                        time_now = System.currentTimeMillis() - startT;
                        AppData.AlrenoLog(AppData.CommonTAG,"perspective correction time = " + time_now);
                    } else {
                        AppData.AlrenoLog(AppData.CommonTAG,"not perspective correction");
                    }


                    // autofiltering
                    startT = System.currentTimeMillis();

                    // A page is written and added to doc_data here only when an autofilter is
                    // selected and correction ran. Otherwise this task writes nothing to fullPath
                    // and doc_data keeps its size.
                    if (AppSettings.stateOfAutoFilter != AppData.AutofilterType.OFF && apply_autocorrection) {
                        try {
                            Dimensions.bmp = FiltersCore.applyAutofilter(AppSettings.stateOfAutoFilter, Dimensions.bmp);
                            writeNewImageToScannerSystem(Dimensions.bmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            other_error = true;
                        }
                    }
                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG,"autofilter time = " + time_now);

                    // create the bitmap for displaying
                    startT = System.currentTimeMillis();

                    // Runs on every successful path, whatever correction or filter was applied.
                    Dimensions.createBitmapForDisplaying();

                    time_now = System.currentTimeMillis() - startT;
                    AppData.AlrenoLog(AppData.CommonTAG,"create preview bitmap = " + time_now);

                    time_now = System.currentTimeMillis() - start_time;
                    AppData.AlrenoLog(AppData.CommonTAG,"All processing time  = " + time_now);

                } catch (OutOfMemoryError|Exception e) {
                    e.printStackTrace();
                    out_of_memory = (e instanceof OutOfMemoryError);
                    other_error = (e instanceof Exception);
                }
                return null;
            }

            // Used once, right after the corners are mapped into cropped-bitmap coordinates.
            private void set_needed_data_for_checkContourActivity() {
                AppSettings.writeContour(_contour, "contour", Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), (_contour != null));
            }

            @Override
            protected void onPostExecute(Void a) {

                // hide loading bar
                CameraAlrenoActivity.progressDialogLoading.dismiss();

                // takePictureInProcess is cleared on every exit path of onPostExecute, so another
                // capture can start after any outcome.
                if(is_black_bug){
                    CameraAlrenoActivity.takePictureInProcess = false;
                    show_black_bug_dialog(cga);
                    return;
                }

                if(out_of_memory || other_error){
                    CameraAlrenoActivity.takePictureInProcess = false;
                    error_listener_single_mode(out_of_memory, other_error);
                    return;
                }

                AppData.AlrenoLog(AppData.CommonTAG, "Picture Size = " + String.valueOf(Dimensions.bmp.getWidth()) + "X" + String.valueOf(Dimensions.bmp.getHeight()));

                // Picks the next screen. With filter and correction it opens PagerActivity and
                // finishes the camera activity. With correction only it opens FilterActivity, and
                // with no correction it opens CheckContourActivity; in those two cases the camera
                // activity stays on the back stack.
                if(AppSettings.stateOfAutoFilter != AppData.AutofilterType.OFF && apply_autocorrection){
                    Intent intent  = PagerActivity.startActivityFromIntent(CameraAlrenoActivity.This);

                    // starting pager activity
                    CameraAlrenoActivity.This.startActivity(intent);
                    CameraAlrenoActivity.This.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    // finishing this activity
                    CameraAlrenoActivity.This.finish();
                } else if(apply_autocorrection) {
                    Intent intent = new Intent(CameraAlrenoActivity.This, FilterActivity.class);
                    // The "came from" extra carries the camera activity's simple class name.
                    intent.putExtra("came from", CameraAlrenoActivity.class.getSimpleName());
                    CameraAlrenoActivity.This.startActivity(intent);
                    CameraAlrenoActivity.This.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else{
                    Intent intent = new Intent(CameraAlrenoActivity.This, CheckContourActivity.class);
                    intent.putExtra("came from", CameraAlrenoActivity.class.getSimpleName());
                    CameraAlrenoActivity.This.startActivity(intent);
                    CameraAlrenoActivity.This.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                CameraAlrenoActivity.takePictureInProcess = false;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _newImage);
    }

    // black bug handling
    private void show_black_bug_dialog(Activity activity_context) {
        // if flash is presented
        if(CameraUtils.isExistFlash && !CameraUtils.is_torch){
            // When the device has a flash that is not in torch mode, the flash state is changed
            // and the preview resumed with a retake toast; no dialog appears in that case.
            CameraAlrenoActivity.This.changeFlashStateAndResumePreview();
            AlrenoToast.showNewToast(CameraAlrenoActivity.This, R.string.black_photo_error_retake_toast_message, Toast.LENGTH_LONG);
            return;
        }

        // if general case
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraAlrenoActivity.This);
        // The dialog is built on CameraAlrenoActivity.This rather than on the activity passed in;
        // only the camera launch uses that parameter.
        builder.setTitle(R.string.black_bug_title);
        builder.setMessage(R.string.black_bug_message);
        // Cancel only dismisses the dialog; the camera stays as it was.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                return;
            }
        });
        builder.setPositiveButton(R.string.black_bug_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Hands capture to the system camera; the result returns with request code 3 to
                // the activity that was passed in.
                startStandartCamera(activity_context);

                return;
            }
        });
        builder.create().show();
    }
    private void startStandartCamera(Activity activity_context) {
        // The system camera writes its shot to tempPath000.jpg through a content URI.
        // FileProvider.getUriForFile throws IllegalArgumentException if the authority or folder is
        // not configured for that provider.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String str = String.format(Paths.tempPath + "%03d.jpg",0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity_context, "com.alreno.photoscannerpdftrial.provider", new File(str)));
        activity_context.startActivityForResult(intent, 3);
    }

    /**
     * Shrinks the image by 8 with integer division before measuring, which keeps the statistics
     * cheap. A side shorter than 8 pixels becomes 0, and createScaledBitmap then throws, which the
     * caller's catch reports as other_error.
     */
    private boolean analyze_bitmap_for_black_case(Bitmap bmp) {
        // downscale 8 times

        Bitmap tempbmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/8, bmp.getHeight()/8, false);

        GrayU8 image  = ConvertBitmap.bitmapToGray(tempbmp, new GrayU8(tempbmp.getWidth(), tempbmp.getHeight()), null);

        // Mean and maximum of the 8-bit grey image are scaled to the range 0..1.
        double mean =  ImageStatistics.mean(image) / 255.;
        double max =  ImageStatistics.max(image) / 255.;

        // A frame counts as black only when the average is below 0.08 (about 20 of 255) and even
        // the brightest pixel is below 0.15 (about 38 of 255); one bright spot is enough to pass.
        boolean b = (mean < 0.08) && (max < 0.15);
        return b;
    }



    /**
     * Closes whichever loading indicators are open and shows a short error toast; any exception
     * while doing so is only printed.
     */
    private void show_error_toast(){
        try {
            CameraAlrenoActivity.progressDialogLoading.dismiss();

            if(CameraAlrenoActivity.beautifulLoadingBar!=null && CameraAlrenoActivity.beautifulLoadingBar.isShowing())
                CameraAlrenoActivity.beautifulLoadingBar.cancel();

            AlrenoToast.showNewToast(CameraAlrenoActivity.This, R.string.error, Toast.LENGTH_SHORT);
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Single-mode failure path. An out-of-memory result also calls
     * CameraUtils.downscale_default_picture_size before the preview is restarted.
     */
    private void error_listener_single_mode(boolean out_of_memory, boolean other_error) {
        show_error_toast();
        //case where  "OUT OF MEMORY"
        if(out_of_memory)
            CameraUtils.downscale_default_picture_size();

        CameraUtils.restart_preview();
    }
    /**
     * Batch-mode failure path. If no batch image has completed yet, the camera switches back to
     * single mode. The loading counter is decremented but never drops below zero, and the listener
     * then gets null with is_error true.
     */
    private void error_listener_batch_mode(boolean out_of_memory, boolean other_error) {
        show_error_toast();
        if(CameraAlrenoActivity.countOfLoadedBathImage==0) CameraAlrenoActivity.This.set_single_mode();
        CameraAlrenoActivity.countOfLoadingBathImage--;
        if(CameraAlrenoActivity.countOfLoadingBathImage<0) CameraAlrenoActivity.countOfLoadingBathImage=0;

        //case where  "OUT OF MEMORY"
        if(out_of_memory)
            CameraUtils.downscale_default_picture_size();

        if (_finishBatchCallback != null) {
            _finishBatchCallback.onFinish(null, true);
            _finishBatchCallback = null;
        }
    }




    /**
     * Only one static listener is kept; each call replaces the previous one.
     */
    public static void setOnFinishRecognizeListener(OnFinishWritingToSystem listener) {
        onFinishWritingToSystemListener = listener;
    }

    private static OnFinishWritingToSystem onFinishWritingToSystemListener;

    //********************************************//
    //////////// WRITE TO SYSTEM METHODS //////////
    public static void writeNewImageToScannerSystem(Bitmap bmp) {
        // save to folder
        File fullFolder = new File(Paths.fullPath);
        // The page goes to fullPath plus the zero-padded doc_data size, for example 007.jpg when
        // seven items exist. createThumbnailForGallery reads that same size before appending, so
        // page and thumbnail share the index.
        if (!fullFolder.exists()) {
            fullFolder.mkdirs();
        }
        writeImageBufToStorage(bmp, String.format(Paths.fullPath + "%03d.jpg", DocumentDataManager.doc_data.size()));

        // save thumbnail
        createThumbnailForGallery(bmp);
    }
    /**
     * Builds an ImageItem for index doc_data.size() with the page path NNN.jpg and the thumbnail
     * path thNNN.jpg, then saves the thumbnail as a quality-100 JPEG. If that write fails, only a
     * stack trace is printed and the item is still appended.
     */
    private static void createThumbnailForGallery(Bitmap bmp) {
        // current of index concerning of the current length of the list of document elements
        int current_index = DocumentDataManager.doc_data.size();

        // initializing a new image element of the document
        ImageItem a_imageItem = new ImageItem(current_index, String.format(Paths.fullPath + "%03d.jpg", current_index), String.format(Paths.fullPath + "th%03d.jpg", current_index));

        // setting the created thumbnail Bitmap to the image element
        a_imageItem.setImageForThumbnailIV(bmp);

        // The thumbnail written is the one the ImageItem returns after setImageForThumbnailIV, not
        // the full bitmap passed in.
        try {
            // saving thumbnail of the new-current image in storage
            FileOutputStream out = new FileOutputStream(String.format(Paths.fullPath + "th%03d.jpg", current_index));
            a_imageItem.getThumbnailFromSavedInstance().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // completing the adding of a new element
        DocumentDataManager.doc_data.add(a_imageItem);
    }

    /**
     * Writes the given bytes to the file as they are, with no decoding or re-encoding.
     */
    private void writeImageBufToStorage(byte[] imgBuf, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(imgBuf);
            out.close();
        } catch (FileNotFoundException e) {
            AppData.AlrenoLog("BatchImageProcessor", "Error of writing image data to folder: " + Paths.selectedImagePath);
            e.printStackTrace();
        } catch (IOException e) {
            AppData.AlrenoLog("BatchImageProcessor", "Error of writing image data to folder: " + Paths.selectedImagePath);
            e.printStackTrace();
        }
        AppData.AlrenoLog(AppData.CommonTAG, "writeImageBufToStorage END");
    }

    // write image to storage by path
    public static void writeImageBufToStorage(Bitmap bmp, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            AppData.AlrenoLog("BatchImageProcessor", "Error of writing image data to folder: " + path);
            e.printStackTrace();
        } catch (IOException e) {
            AppData.AlrenoLog("BatchImageProcessor", "Error of writing image data to folder: " + path);
            e.printStackTrace();
        }
        AppData.AlrenoLog(AppData.CommonTAG, "writeImageBufToStorage END");
    }

    /**
     * Hold the path and bitmap of the most recent async write; each task writes its own copies.
     */
    static String path_to_write_bmp;
    /**
     * Overwritten on every asyncWriteImageBufToStorage call.
     */
    static Bitmap tembpBMP;
    // write image to storage async with "path"
    public static void asyncWriteImageBufToStorage(Bitmap tBMP, String path) {
        path_to_write_bmp = path;
        tembpBMP = tBMP;
        final String write_path = path;
        final Bitmap write_bmp = tBMP;
        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... param1) {
                try {
                    FileOutputStream out = new FileOutputStream(write_path);

                    // Locking the bitmap object means two writes of the same bitmap, or other code
                    // holding that lock, never run compress on it at the same time.
                    synchronized (write_bmp) {
                        write_bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }

                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    AppData.AlrenoLog("BatchImageProcessor", "Error of writing image data to folder: " + write_path);
                    e.printStackTrace();
                } catch (IOException e) {
                    AppData.AlrenoLog("BatchImageProcessor", "Error of writing image data to folder: " + write_path);
                    e.printStackTrace();
                }
                AppData.AlrenoLog(AppData.CommonTAG, "writeImageBufToStorage END");
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    ///////////////////// Android Camera module ////////////////////////////

    public static void processImageFromAndroidCamera(Activity activity ){
        // Uses plain execute, which runs on the default AsyncTask executor.
        new loadImageFromFileOrAndroidCamera(activity).execute();
    }
    /**
     * Loads the image at Paths.selectedImagePath in the background. On success it prepares the
     * display bitmap, starts findContourInNewImage and then opens CheckContourActivity; a null
     * import shows an error toast instead.
     */
    static class loadImageFromFileOrAndroidCamera extends AsyncTask<Void, Void, Void> {

        private Activity activity_context;
        private boolean isExistEr;

        public loadImageFromFileOrAndroidCamera(Activity activity_context){
            this.activity_context = activity_context;
        }

        @Override
        protected void onPreExecute() {
            isExistEr = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            AppData.AlrenoLog(AppData.CommonTAG, "pathForLoadImage: " + Paths.selectedImagePath);
            // The import result replaces the static Dimensions.bmp that later screens read.
            Dimensions.bmp = Importer.importHQbmpWithOOMchecking(Paths.selectedImagePath);
            AppData.AlrenoLog(AppData.CommonTAG, "before findContourInNewImage. bmp is " + Boolean.toString(Dimensions.bmp != null));

            if (Dimensions.bmp != null) {
                Dimensions.createBitmapForDisplaying();
                // The contour task is started from this background thread on the thread pool, so
                // CheckContourActivity may open before it finishes.
                new findContourInNewImage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                isExistEr = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void a) {

            if(isExistEr){
                AlrenoToast.showErrorToast(activity_context);
            }else {
                Intent intent_PREVIEW = new Intent(activity_context, CheckContourActivity.class);
                intent_PREVIEW.putExtra("came from", activity_context.getClass().getSimpleName());

                activity_context.startActivity(intent_PREVIEW);
            }
        }
    }
    /**
     * State is shared through static fields. findedContour is set to null in doInBackground, and
     * isFinishContourFindTask goes false at start and true in onPostExecute, even when an error
     * was caught; it is volatile so a thread polling it sees the change.
     */
    public static class findContourInNewImage extends AsyncTask<Void, Void, Void> {

        public static Vector2d[] findedContour = null;
        boolean isExistError;
        public volatile static boolean isFinishContourFindTask = false;

        @Override
        protected void onPreExecute() {
            isFinishContourFindTask = false;
            isExistError = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                AppData.AlrenoLog(AppData.CommonTAG, "before BoofCV contour searching. bmp is " + Boolean.toString(Dimensions.bmp != null));
                findedContour = null;
                AppData.AlrenoLog(AppData.CommonTAG, "after BoofCV contour searching. bmp is " + Boolean.toString(Dimensions.bmp != null));
            }catch (Exception e){
                isExistError = true;
                e.printStackTrace();
            }
           return null;
        }

        @Override
        protected void onPostExecute(Void a) {

            if(isExistError) {
                AppData.AlrenoLog(AppData.CommonTAG, "Error in contour find process_sync (BoofCV)");
            }

            isFinishContourFindTask = true;
        }

    }

    /**
     * Replaces the item's thumbnail image and rewrites its file at the item's own thumbnail path;
     * doc_data and the item's index are not changed.
     */
    public static void updateThumbnailForGallery(Bitmap bmp, ImageItem image_item) {
        // setting the created thumbnail Bitmap to the image element
        image_item.setImageForThumbnailIV(bmp);

        try {
            String thumb_path = image_item.getThumbnailPath();
            // saving thumbnail of the new-current image in storage
            FileOutputStream out = new FileOutputStream(thumb_path);
            image_item.getThumbnailFromSavedInstance().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The destination index is read from doc_data.size() when the background task runs, not when
     * this method is called. If an item is appended in between, the copy gets the next index.
     */
    public static void copyNewImageToOriginalFolder() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                String dest_file_path = String.format(Paths.originalFolderFullPath + "%03d.jpg", DocumentDataManager.doc_data.size());
                File src = new File(Paths.selectedImagePath);
                File dest = new File(dest_file_path);

                // checking for creating folder
                File original_folder = new File(Paths.originalFolderFullPath);
                if (!original_folder.exists()) {
                    original_folder.mkdirs();
                }
                try {
                    StorageUtils.copy(src, dest);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
            @Override
            protected void onPostExecute(Void a) {
                AppData.AlrenoLog(AppData.CommonTAG, "copyNewImageToOriginalFolder (async)");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads doc_data.size() and Paths.selectedImagePath at once on the calling thread, so the
     * index is the one current at the call; copy failures are only printed.
     */
    public static void copyNewImageToOriginalFolderSync() {
        String dest_file_path = String.format(Paths.originalFolderFullPath + "%03d.jpg", DocumentDataManager.doc_data.size());
        File src = new File(Paths.selectedImagePath);
        File dest = new File(dest_file_path);

        // checking for creating folder
        File original_folder = new File(Paths.originalFolderFullPath);
        if (!original_folder.exists()) {
            original_folder.mkdirs();
        }
        try {
            StorageUtils.copy(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppData.AlrenoLog(AppData.CommonTAG, "copyNewImageToOriginalFolder (sync)");
    }
}
