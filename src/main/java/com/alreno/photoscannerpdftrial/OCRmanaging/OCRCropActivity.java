/*
 * Shows the crop screen for one scanned image and hands the cropped result on to the OCR language
 * screen. onCreate reads the image path, image id and document path from the intent extras, then
 * decodes the image in the background into the shared Dimensions bitmaps. OCRCropView draws its
 * markers over those bitmaps. The confirm button replaces the shared bitmap with the cropped
 * region before starting OCRLanguageActivity. A cancelled result reloads the original file,
 * because the crop has already overwritten the shared bitmap.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;

import app.pdfexport.BitmapLoader;
import app.scan.AsyncRunner;
import app.scan.ToastHelper;

public class OCRCropActivity extends AdBannerAndToolbarActivity {
    private String docPath;
    public static final String ORIGINAL_IMAGE_PATH_KEY = "ocr crop original image";
    public static final String IMAGE_ID_KEY = "image id";
    /**
     * Static, so the id and path outlive this instance and are shared with any other instance;
     * each launch with extras overwrites them.
     */
    private static int image_id;
    private static String path_to_original_image;
    private OCRCropView ocrView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path_to_original_image = extras.getString(ORIGINAL_IMAGE_PATH_KEY);
            image_id = extras.getInt(IMAGE_ID_KEY);
            docPath = extras.getString("doc_path");
        } else {
            ToastHelper.showResourceDurationOnUiThread(this, StringIds.H, Toast.LENGTH_SHORT);
            finish();
        }
        setContentView(LayoutIds.w);
        ocrView = findViewById(ViewIds.u1);

        ocrView.setText(getString(StringIds.s1));

        setListeners();
        // The image is loaded only when a path is known; otherwise the view draws nothing, because
        // bmpForDisplaying stays as it was.
        if(path_to_original_image != null)
            restore_original_image();
    }

    private void restore_original_image() {
        AsyncRunner.runWithOptionalProgress(ocrView, ()->{
            // The shared BitmapLoader.defaultOptions object is changed in place, so any other user of it
            // sees inSampleSize 1 and inMutable true afterwards.
            BitmapFactory.Options options = BitmapLoader.defaultOptions;
            // A sample size of 1 decodes the file at full resolution, and inMutable makes the
            // decoded bitmap writable.
            options.inSampleSize = 1;
            options.inMutable = true;
            Dimensions.bmp = BitmapFactory.decodeFile(path_to_original_image, options);
            // The display copy is rebuilt from the full bitmap; OCRCropView.onDraw reads only this
            // copy.
            Dimensions.createBitmapForDisplaying();
        }, ()->{
            // Clearing initiated makes the view lay out its crop markers again for the new bitmap
            // on the next draw.
            ocrView.initiated = false;
            ocrView.setVisibility(View.VISIBLE);
            ocrView.invalidate();
        }, true);
    }

    private void setListeners(){
        findViewById(ViewIds.d).setOnClickListener((v)->{
            // Taps are ignored while any AsyncRunner task is loading, so two crops cannot run over
            // the same shared bitmap.
            if(AsyncRunner.loading)
                return;
            AsyncRunner.runWithOptionalProgress(ocrView, ()->{
                // The cropped bitmap replaces the full-size one in the shared field, so the
                // original pixels are gone until restore_original_image decodes the file again.
                Dimensions.bmp = ocrView.crop_bmp(Dimensions.bmp);
                Dimensions.createBitmapForDisplaying();
            }, ()->{
                ocrView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(OCRCropActivity.this, OCRLanguageActivity.class);
                intent.putExtra("came_from", OCRCropActivity.class.getSimpleName());
                // START_FROM_OCR makes the language screen's confirm button go on to recognition.
                // The path and id passed here let it return to this screen.
                intent.putExtra(OCRLanguageActivity.START_FROM, OCRLanguageActivity.START_FROM_OCR);
                intent.putExtra("doc_path", docPath);
                intent.putExtra(OCRCropActivity.ORIGINAL_IMAGE_PATH_KEY, path_to_original_image);
                intent.putExtra(OCRCropActivity.IMAGE_ID_KEY, image_id);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }, true);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result means the crop was abandoned, so the uncropped image is decoded again
        // from its file.
        if (resultCode == RESULT_CANCELED)
            restore_original_image();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while a background task runs. Otherwise the activity finishes and
            // the key is still passed to super.
            if(AsyncRunner.loading)
                return true;
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
