/*
 * Lists OCR languages with their download status and downloads missing ones through the system
 * DownloadManager. A spinner lets the user choose among the downloaded languages, and each choice
 * writes OcrLanguages.languageCode and languageName and saves preferences. The START_FROM extra
 * decides where the confirm button and back key lead: single-image recognition, multi-page
 * processing, or only saving when opened from settings. Each download shows the progress dialog
 * and registers a completion receiver, which dismisses the dialog and refreshes the list and
 * spinner; onDestroy unregisters the receivers.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.ColorIds;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.DimenIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.settings.OcrLanguages;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import app.scan.NetworkMonitor;
import app.scan.PlanDialogs;
import app.scan.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class OCRLanguageActivity extends AdBannerAndToolbarActivity {
    public static final String START_FROM = "start from";
    public static final String START_FROM_SETTINGS = "settings";
    public static final String START_FROM_OCR = "ocr";

    public static final String START_FROM_MULTY_OCR = "multy ocr";
    private String docPath;
    private Spinner spinner;

    private String start_from;
    /**
     * Static, so these values are shared by every instance; onCreate overwrites them from the
     * extras.
     */
    private static String path_to_original_image;
    public static int image_id;
    private static ProgressDialog progressDialog;
    private OCRLanguageDownloadAdapter adapter;
    /**
     * Holds every receiver registered by download_core so onDestroy can unregister each one.
     */
    private final List<BroadcastReceiver> downloadReceivers = new ArrayList<>();

    /**
     * The code is the file name up to its first dot, so "eng.traineddata" gives "eng". With no
     * dot, substring(0, -1) throws before any global changes, and the exception is sent to
     * Crashlytics.
     */
    private void change_ocr_lang_global_settings(@NonNull String model_name) {
        try {
            final var found = OcrLanguages.findLanguage(model_name);
            if (found != null) {
                OcrLanguages.languageCode = found.fileName.substring(0, get_char_pos(found.fileName));
                OcrLanguages.languageName = found.title;
                SettingsPrefs.saveOcrLanguage();
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    //download the ocr language file from the given url under the given title and file name
    private void download_core(final String url, final String title, final String file_name){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(getString(StringIds.c));
        request.setTitle(title);

        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the app's external files directory, under Downloads plus the tessdata
        // subpath.
        request.setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + StoragePaths.tessdataSubpath, file_name);


        // get download service and enqueue file
        DownloadManager manager = (DownloadManager) getSystemService(Context. DOWNLOAD_SERVICE);
        manager.enqueue(request);

        // The dialog is shown only while the activity is not finishing, and the ad banner is
        // hidden while it is up.
        if(!isFinishing()){
            progressDialog.setMessage(title+"." + getString(StringIds.J0) + " ...");
            progressDialog.show();
            hideBottomAdBanner();
        }
        // A new receiver is registered on every download and unregistered in onDestroy; it reacts
        // to any completed download, not only the one enqueued here.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any completed download closes the dialog, and the dismiss listener set in
                // onCreate shows the banner again.
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                OCRLanguageActivity.this.runOnUiThread(()-> {
                    ToastHelper.showTimedOverlay(OCRLanguageActivity.this, getString(StringIds.d1));
                });
                // After destruction the adapter and spinner are not touched.
                if(isDestroyed())
                    return;

                // Statuses are read again, so the new language appears as downloaded and becomes
                // selectable in the spinner.
                adapter.update_data(OcrLanguages.getLanguageStatuses());
                update_spinner();
            }
        };
        downloadReceivers.add(receiver);
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns the index of the first '.', or -1 when there is none.
     */
    private int get_char_pos(final String str){
        for(int i=0; i<str.length(); i++) {
            if (str.charAt(i) == '.')
                return i;
        }
        return -1;
    }

    /**
     * Shown when the user tries to continue with no downloaded language. The banner stays hidden
     * until the dialog is dismissed.
     */
    private void showZeroDownloadedLanguagesDialog(){
        hideBottomAdBanner();
        PlanDialogs.showCustomDialog(this, StringIds.u0, StringIds.E, 0, StringIds.x, null,
                (di, value)->{
                    di.dismiss();
                }, di -> showBottomAdBanner());
    }

    private void startDownloadNewLanguage(int position){
        // Without a network connection no download starts; the plan dialog is shown instead.
        if(NetworkMonitor.isNetworkConnected(this)){
            try {
                // The list position is used directly as the OcrLanguages entry index, so the
                // adapter rows must keep the same order as those entries.
                final var language = OcrLanguages.getLanguageEntry(position);
                download_core(language.url, language.title, language.fileName);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            hideBottomAdBanner();
            PlanDialogs.showPlanDialog(OCRLanguageActivity.this, di -> showBottomAdBanner());
        }
    }

    private void update_spinner(){
        String[] downloaded_langs_names = adapter.getDownloadedLanguages();
        // With no downloaded language the whole spinner container is hidden.
        if(downloaded_langs_names.length==0) {
            findViewById(ViewIds.v1).setVisibility(View.GONE);
        }
        else {
            CustomSpinnerAdapter spinner_adapter = new CustomSpinnerAdapter(this, LayoutIds.E, downloaded_langs_names);
            spinner.setAdapter(spinner_adapter);
            // The spinner starts on the currently chosen language, found by name among the
            // downloaded ones.
            int chosen_pos = adapter.getIdOfDownloadLanguage(OcrLanguages.languageName);
            spinner.setSelection(chosen_pos);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The names are read again at selection time, so the position matches the
                    // array the spinner was built from.
                    String[] av_lang = adapter.getDownloadedLanguages();
                    change_ocr_lang_global_settings(av_lang[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            findViewById(ViewIds.v1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            start_from = extras.getString(START_FROM);
            path_to_original_image = extras.getString(OCRCropActivity.ORIGINAL_IMAGE_PATH_KEY);
            image_id = extras.getInt(OCRCropActivity.IMAGE_ID_KEY);
            docPath = extras.getString("doc_path");
        } else {    //default action
            start_from = START_FROM_SETTINGS;
            path_to_original_image = null;
        }

        setContentView(LayoutIds.y);

        String lang_start_text = getString(StringIds.C)+" "+getString(StringIds.d0)+":";
        TextView tv = findViewById(ViewIds.i0);
        tv.setText(lang_start_text);

        ListView listView = findViewById(ViewIds.w1);
        adapter = new OCRLanguageDownloadAdapter(this, LayoutIds.z, OcrLanguages.getLanguageStatuses());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A downloaded row becomes the chosen language and the spinner is moved to match.
                // Any other row starts its download.
                final var itemAt = adapter.getItem(position);
                if (itemAt.is_downloaded) {
                    change_ocr_lang_global_settings(itemAt.language_name);
                    spinner.setSelection(adapter.getIdOfDownloadLanguage(OcrLanguages.languageName));
                } else {
                    startDownloadNewLanguage(position);
                }
            }
        });
        listView.setAdapter(adapter);

        spinner = findViewById(ViewIds.j0);
        // The tint is applied to a new drawable made from the background's constant state, which
        // then replaces the background.
        Drawable spinner_drawable = spinner.getBackground().getConstantState().newDrawable();
        spinner_drawable.setColorFilter(getResources().getColor(ColorIds.k), PorterDuff.Mode.SRC_ATOP);
        spinner.setBackground(spinner_drawable);
        update_spinner();

        findViewById(ViewIds.d).setOnClickListener((v)->{
                // Both OCR modes refuse to continue until at least one language is downloaded, and
                // they return before finishing.
                if(start_from.contentEquals(START_FROM_OCR)){
                    final var downloaded_languages = adapter.getDownloadedLanguages();
                    if(downloaded_languages.length==0){
                        showZeroDownloadedLanguagesDialog();
                        return;
                    }
                    Intent intent = new Intent(OCRLanguageActivity.this, OCRRecognizeActivity.class);
                    intent.putExtra("came_from", OCRLanguageActivity.class.getSimpleName());
                    intent.putExtra(OCRCropActivity.ORIGINAL_IMAGE_PATH_KEY, path_to_original_image);
                    intent.putExtra(OCRCropActivity.IMAGE_ID_KEY, image_id);
                    startActivity(intent);
                } else if(start_from.contentEquals(START_FROM_MULTY_OCR)) {
                    final var downloaded_languages = adapter.getDownloadedLanguages();
                    if(downloaded_languages.length==0){
                        showZeroDownloadedLanguagesDialog();
                        return;
                    }
                    Intent intent = new Intent(OCRLanguageActivity.this, MultiOCRProcessActivity.class);
                    intent.putExtra("doc_path", docPath);
                    startActivity(intent);
                }
                else {
                    // From settings, confirming only saves the current choice.
                    SettingsPrefs.saveOcrLanguage();
                }
                OCRLanguageActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
        });

        // The dialog is built again on each onCreate and stored in the static field. Dismissing it
        // always brings back the ad banner.
        progressDialog = new ProgressDialog(this, DimenIds.c);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getString(StringIds.d));
        progressDialog.setOnDismissListener(di -> showBottomAdBanner());
    }

    @Override
    protected void onDestroy() {
        // Every receiver registered by download_core is unregistered here, once each.
        if(progressDialog!=null)
            progressDialog.dismiss();
        for (BroadcastReceiver receiver : downloadReceivers)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Reopens the crop screen with the same path and id; because the path is non-null, it reloads
     * the original image.
     */
    public void backToOCRCropActivity(){
        Intent intent = new Intent(OCRLanguageActivity.this, OCRCropActivity.class);
        intent.putExtra(OCRCropActivity.ORIGINAL_IMAGE_PATH_KEY, path_to_original_image);
        intent.putExtra(OCRCropActivity.IMAGE_ID_KEY, image_id);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void backToMultiOCR(){
        Intent intent = new Intent(OCRLanguageActivity.this, MultiPageOCRActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back saves the choice in settings mode, or reopens the previous screen in the OCR modes;
        // super then handles the key as usual.
        if( keyCode == KeyEvent.KEYCODE_BACK ){
            if(start_from.contentEquals(START_FROM_SETTINGS))
                SettingsPrefs.saveOcrLanguage();
            else if(start_from.contentEquals(START_FROM_OCR))
                backToOCRCropActivity();
            else if(start_from.contentEquals(START_FROM_MULTY_OCR))
                backToMultiOCR();
        }
        return super.onKeyDown(keyCode, event);
    }
}
