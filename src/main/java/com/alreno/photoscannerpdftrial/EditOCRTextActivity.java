package com.alreno.photoscannerpdftrial;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import java.io.File;

import app.pdfexport.TextSaver;
import app.scan.ToastHelper;

/**
 * Shows the recognised text for editing; it can be copied, shared as plain text, and saved. The
 * text of one page is saved to that page's text file (ocr_text_file_path); the text of several
 * pages to the document's file in the OCR folder.
 */
public class EditOCRTextActivity extends AdBannerAndToolbarActivity {
    private EditText ocrEditText;
    private String textFilePath;
    private String docPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_ocr_text);

        String text = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            text = extras.getString("ocr_text");
            textFilePath = extras.getString("ocr_text_file_path");
            docPath = extras.getString("doc_path");
        }
        ocrEditText = findViewById(ViewIds.ocr_edit_text);
        ocrEditText.setText(text == null ? "" : text.trim());

        findViewById(ViewIds.ocr_copy_button).setOnClickListener(v -> copyText());
        findViewById(ViewIds.ocr_share_button).setOnClickListener(v -> shareText());
        findViewById(ViewIds.ocr_save_button).setOnClickListener(v -> saveText());
    }

    private void copyText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(StringIds.ocr_text_label), ocrEditText.getText().toString()));
        ToastHelper.showResourceDurationOnUiThread(this, StringIds.ocr_text_copied, Toast.LENGTH_SHORT);
    }

    private void shareText() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, ocrEditText.getText().toString());
        startActivity(Intent.createChooser(send, getString(StringIds.ocr_share_title)));
    }

    private void saveText() {
        String path = textFilePath;
        if (path == null) {
            StoragePaths.initStoragePaths(this);
            String name = docPath == null ? "ocr_text" : new File(docPath).getName();
            path = StoragePaths.ocrDir + name + ".txt";
        }
        // The write happens on this thread; a failed write is reported by the writer itself.
        TextSaver.saveText(this, path, ocrEditText.getText().toString());
        if (new File(path).exists())
            ToastHelper.showResourceDurationOnUiThread(this, StringIds.ocr_text_saved, Toast.LENGTH_SHORT);
    }
}
