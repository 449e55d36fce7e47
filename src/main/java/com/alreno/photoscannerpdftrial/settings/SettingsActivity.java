/*
 * Settings screen that shows and edits the automatic filter, the autocorrect switch, the OCR
 * language, the page size and the photo quality. onResume calls refreshSettings, which copies the
 * shared static state in SettingsPrefs, PdfSettings, StoragePaths and OcrLanguages into the row
 * labels. Each list setting opens a radio-button dialog. Checking a button stores its index in a
 * pending field, the positive button persists that index through SettingsPrefs.saveInt and updates
 * the static setting and its label, and the negative button only redraws the current value. The
 * bottom ad banner is hidden before each dialog and shown again when the dialog closes.
 */
package com.alreno.photoscannerpdftrial.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;

import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRLanguageActivity;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.StyleIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;

/**
 * hideBottomAdBanner and showBottomAdBanner are not defined here, so they are inherited through
 * ActivityForPurchases.
 */
public class SettingsActivity extends ActivityForPurchases {
    private final static String TAG = "||||" + SettingsActivity.class.getSimpleName();
    private ImageButton backButton;
    private TextView pathText;
    private TextView filterText;
    private SwitchCompat autoCorrectSwitch;
    private TextView ocrLanguageText;
    private TextView pageSizeText;
    private TextView qualityText;

    /**
     * Pixel width of the display, read only in onCreate. Each dialog is sized to 80 percent of it,
     * so 1080 becomes 864.
     */
    private int screenWidth = 0;

    /**
     * Pending choices of the open dialog. Each is set from the index of the checked radio button
     * and written out only by the matching confirm handler. pageSize here is 0-based, unlike
     * PdfSettings.pageSize.
     */
    private int filter = 0;
    private int pageSize = 2;
    private int quality = 2;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same fade the back button uses. It returns true so the
        // default back handling does not also run.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_settings);
        // The screen is kept in portrait, and screenWidth is taken from these metrics only once.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        backButton = findViewById(ViewIds.ibtSettingsBack);
        backButton.setOnClickListener((View v) -> {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        screenWidth = metrics.widthPixels;

        pathText = findViewById(ViewIds.tvSettingsPath);
        autoCorrectSwitch = findViewById(ViewIds.switcherSettingsAutocorrect);
        filterText = findViewById(ViewIds.tvSettingsFilter);
        ocrLanguageText = findViewById(ViewIds.tvSettingsOCR);
        pageSizeText = findViewById(ViewIds.tvSettingsPageSize);
        qualityText = findViewById(ViewIds.tvSettingsQuality);

        // Listeners are attached only after every view field is found, because setListeners uses
        // autoCorrectSwitch.
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Labels are reloaded on every resume, so a language chosen in OCRLanguageActivity appears
        // on returning here.
        refreshSettings();
    }

    public void setListeners(){
        findViewById(ViewIds.buttonSettingsFilter).setOnClickListener((View v) -> onFilterRowClick(v));
        // Tapping the autocorrect row only flips the switch; the switch listener below does the
        // saving.
        findViewById(ViewIds.buttonSettingsAutocorrect).setOnClickListener((View v) -> onAutoCorrectClick(v));

        // Fires on direct taps, on row taps and on refreshSettings' setChecked whenever the state
        // actually changes. Each time it keeps SettingsPrefs.autocorrect in step and stores the
        // value under Autocorrect.
        autoCorrectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.autocorrect = isChecked;
                SettingsPrefs.saveBoolean("Autocorrect", SettingsPrefs.autocorrect);
            }
        });

        findViewById(ViewIds.buttonSettingsOCR).setOnClickListener((View v) -> onOcrLanguageClick(v));
        findViewById(ViewIds.buttonSettingsPath).setOnClickListener((View v) -> onPlaceholderClick(v));
        findViewById(ViewIds.buttonPageSize).setOnClickListener((View v) -> onPageSizeRowClick(v));
        // The quality row does inline what the other dialog rows do through a separate handler.
        findViewById(ViewIds.buttonQuality).setOnClickListener((View v) -> { hideBottomAdBanner(); showQualityDialog(); });
    }

    private void onFilterRowClick(View v){
        hideBottomAdBanner();
        showFilterDialog();
    }

    private void onAutoCorrectClick(View v){
        autoCorrectSwitch.setChecked(!autoCorrectSwitch.isChecked());
    }

    private void onOcrLanguageClick(View v){
        Intent ocrIntent = new Intent(this, OCRLanguageActivity.class);
        // The launched activity receives the extra "start from" with the value "settings".
        ocrIntent.putExtra("start from", "settings");
        startActivity(ocrIntent);
    }

    private static void onPlaceholderClick(View v){
    }

    private void onPageSizeRowClick(View v){
        hideBottomAdBanner();
        showPageSizeDialog();
    }

    /**
     * Negative button: drops the pending filter and redraws the label from the value already in
     * SettingsPrefs. AlertDialog then dismisses itself, so onFilterDismiss also runs.
     */
    private void onFilterDefaultClick(DialogInterface dialog, int which) {
        updateFilterText(SettingsPrefs.autoFilter);
        showBottomAdBanner();
    }
    /**
     * Positive button: saves the pending index under AutoFilter, and updateFilterText also sets
     * the in-memory SettingsPrefs.autoFilter. The dismiss triggers onFilterDismiss, which brings
     * the banner back.
     */
    private void onFilterConfirmClick(DialogInterface dialog, int which){
        SettingsPrefs.saveInt("AutoFilter", filter);
        updateFilterText(filter);
        dialog.dismiss();
    }
    /**
     * Runs on every close, including a cancel by back or an outside tap, because the dialog is
     * cancelable.
     */
    private void onFilterDismiss(DialogInterface dialog) {
        showBottomAdBanner();
    }

    /**
     * Redraws the label from the current PdfSettings.pageSize without saving anything.
     */
    private void onPageSizeDefaultClick(DialogInterface dialog, int which) {
        updatePageSizeText(PdfSettings.pageSize);
        showBottomAdBanner();
    }
    /**
     * Stored page sizes are 1-based while the pending value is a 0-based radio index. For example,
     * A4 at index 1 is saved and shown as 2.
     */
    private void onPageSizeConfirmClick(DialogInterface dialog, int which){
        SettingsPrefs.saveInt("PageSize", pageSize + 1);
        updatePageSizeText(pageSize + 1);
        dialog.dismiss();
    }
    private void onPageSizeDismiss(DialogInterface dialog) {
        showBottomAdBanner();
    }

    private void onQualityDefaultClick(DialogInterface dialog, int which) {
        updateQualityText(PdfSettings.quality);
        showBottomAdBanner();
    }
    /**
     * Quality is saved as the radio index itself: 0 is low, 1 is average, 2 is high.
     */
    private void onQualityConfirmClick(DialogInterface dialog, int which){
        SettingsPrefs.saveInt("Quality",  quality);
        updateQualityText(quality);
        dialog.dismiss();
    }
    private void onQualityDismiss(DialogInterface dialog) {
        showBottomAdBanner();
    }

    /**
     * Sets the in-memory SettingsPrefs.autoFilter and then the label. A value outside 0 to 4 is
     * still stored but leaves the label unchanged.
     */
    public void updateFilterText(int checkedId){
        SettingsPrefs.autoFilter = checkedId;
        switch (checkedId){
            case 0:
                filterText.setText(getString(StringIds.FilterOff));
                break;
            case 1:
                filterText.setText(getString(StringIds.FilterMonochrome));
                break;
            case 2:
                filterText.setText(getString(StringIds.FilterGreys));
                break;
            case 3:
                filterText.setText(getString(StringIds.FilterOriginal));
                break;
            case 4:
                filterText.setText(getString(StringIds.FilterCopy));
                break;
        }
    }

    /**
     * Sets PdfSettings.pageSize and the label from a 1-based code: 1 is A0, 2 is A4, 3 is business
     * card, 4 is A3, 5 is A5, 6 is A6. Because confirm saves the index plus one, the radio order
     * in page_size_dialog must follow this numbering.
     */
    public void updatePageSizeText(int checkedId) {
        PdfSettings.pageSize = checkedId;
        switch (checkedId) {
            case 1:
                pageSizeText.setText(getString(StringIds.page_A0));
                break;
            case 2:
                pageSizeText.setText(getString(StringIds.page_A4));
                break;
            case 3:
                pageSizeText.setText(getString(StringIds.page_businessCard));
                break;
            case 4:
                pageSizeText.setText(getString(StringIds.page_A3));
                break;
            case 5:
                pageSizeText.setText(getString(StringIds.page_A5));
                break;
            case 6:
                pageSizeText.setText(getString(StringIds.page_A6));
                break;
        }
    }

    /**
     * Sets PdfSettings.quality and the label. An unknown code leaves the label as it was.
     */
    public void updateQualityText(int checkedId) {
        PdfSettings.quality = checkedId;
        switch (checkedId) {
            case 0:
                qualityText.setText(getString(StringIds.photoQualityLow));
                break;
            case 1:
                qualityText.setText(getString(StringIds.photoQualityAverage));
                break;
            case 2:
                qualityText.setText(getString(StringIds.photoQualityHigh));
                break;
        }
    }

    /**
     * Filter, page size and quality are redrawn from memory. Autocorrect is read again from
     * storage, with false as the default.
     */
    public void refreshSettings(){
        updateFilterText(SettingsPrefs.autoFilter);
        autoCorrectSwitch.setChecked(SettingsPrefs.getBoolean("Autocorrect", false));
        // The path label shows pdfDir, which stays null until StoragePaths.initStoragePaths has
        // succeeded.
        pathText.setText(StoragePaths.pdfDir);
        ocrLanguageText.setText(OcrLanguages.languageName);
        updatePageSizeText(PdfSettings.pageSize);
        updateQualityText(PdfSettings.quality);
    }

    public void showFilterDialog(){
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.filter_dialog, null);

        // Builds the dialog without showing it. The negative button carries the default action and
        // the positive button the confirm action.
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.AlertDialogTheme))
                .setView(dialogView)
                .setTitle(StringIds.FilterDialogTitle)
                .setNegativeButton(StringIds.MailDialogDefault, this::onFilterDefaultClick)
                .setPositiveButton(StringIds.MailDialogProceed, this::onFilterConfirmClick)
                .setOnDismissListener(this::onFilterDismiss)
                .create();

        RadioGroup radioGroup = dialogView.findViewById(ViewIds.rgFilterSettings);
        // Records the position of the newly checked button, not its view id, so the order of
        // buttons in filter_dialog defines the stored filter codes 0 to 4.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                if(radioButton.isChecked()){
                    filter = radioGroup.indexOfChild(radioButton);
                    Log.e(TAG, "current filter id = " + filter);
                }
            }
        });

        // Cancelable, so back or an outside tap closes the dialog without saving. The transparent
        // window background leaves only the inflated layout's own background visible.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //read settings and set checked button
        dialog.show();
        ((RadioButton)radioGroup.getChildAt(SettingsPrefs.autoFilter)).setChecked(true);

        // The saved filter's button is checked after the listener is attached, so filter starts at
        // the saved value even if the user taps nothing. The window is then set to 80 percent of
        // the screen width with wrapped height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only width, height and gravity
        // change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (0.8f * screenWidth);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void showPageSizeDialog(){
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.page_size_dialog, null);

        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.AlertDialogTheme))
                .setView(dialogView)
                .setTitle(StringIds.rotationDialogTitle)
                .setNegativeButton(StringIds.MailDialogDefault, this::onPageSizeDefaultClick)
                .setPositiveButton(StringIds.MailDialogProceed, this::onPageSizeConfirmClick)
                .setOnDismissListener(this::onPageSizeDismiss)
                .create();

        RadioGroup radioGroup = dialogView.findViewById(ViewIds.rgPageSizeSettings);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                if(radioButton.isChecked()){
                    // Stores a 0-based position that the confirm handler turns back into a 1-based
                    // code.
                    pageSize = radioGroup.indexOfChild(radioButton);
                }
            }
        });

        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //read settings and set checked button
        dialog.show();
        ((RadioButton)radioGroup.getChildAt(PdfSettings.pageSize - 1)).setChecked(true);

        // The preselection above uses PdfSettings.pageSize - 1 to turn the stored 1-based code
        // into a child position. For example, a stored 2 checks child 1, and the listener sets
        // pageSize to 1.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (0.8f * screenWidth);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void showQualityDialog(){
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.quality_dialog, null);

        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.AlertDialogTheme))
                .setView(dialogView)
                .setTitle(StringIds.QualityDialogTitle)
                .setNegativeButton(StringIds.MailDialogDefault, this::onQualityDefaultClick)
                .setPositiveButton(StringIds.MailDialogProceed, this::onQualityConfirmClick)
                .setOnDismissListener(this::onQualityDismiss)
                .create();

        RadioGroup radioGroup = dialogView.findViewById(ViewIds.rgQualitySettings);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                if(radioButton.isChecked()){
                    // Position 0, 1 or 2 maps straight to the quality codes, with no offset.
                    quality = radioGroup.indexOfChild(radioButton);
                }
            }
        });

        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //read settings and set checked button
        dialog.show();
        ((RadioButton)radioGroup.getChildAt(PdfSettings.quality)).setChecked(true);

        // For quality, the stored value is used directly as the child position to preselect,
        // unlike page size.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (0.8f * screenWidth);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(layoutParams);
    }

}
