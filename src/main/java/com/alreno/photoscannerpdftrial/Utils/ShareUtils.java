/*
 * Builds Android intents that hand a local file to another app, either to send a PDF or JPEG or to
 * open a PDF, JPEG or text file for viewing. Each method turns the path into a content URI through
 * FileProvider, so the receiving app reads the file through the provider instead of by raw path.
 * The send methods attach the URI as EXTRA_STREAM. The view methods set the URI as data with a
 * fixed MIME type and grant read permission on it. Every method is static and shares no state.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtils {
    /**
     * Targets the exact activity named in ri, so no chooser is shown. The authority is the app's
     * package name plus a suffix, unlike the fixed authority used by the other methods, so a
     * FileProvider must be registered under that name.
     */
    public static Intent createPDFsentIntent(Activity activity, ResolveInfo ri, String Namefile, String path) {
        File pdfFile = new File(path);
        Intent PDFsentIntent = new Intent(Intent.ACTION_SEND);
        PDFsentIntent.setType("*/*");
        Uri uri;
        uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", pdfFile);

        PDFsentIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        PDFsentIntent.putExtra(Intent.EXTRA_SUBJECT, Namefile);
        PDFsentIntent.putExtra(Intent.EXTRA_TEXT, "");
        PDFsentIntent.putExtra(Intent.EXTRA_STREAM, uri);
        PDFsentIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        return PDFsentIntent;
    }

    public static Intent createJPEGsentIntent(Activity activity, String Namefile, String path) {
        String message = Namefile;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        File file = new File(path);
        // Shows an error toast and returns null when the file is missing, so callers must check
        // for null before starting the intent.
        if (!file.exists()) {
            AlrenoToast.showErrorToast(activity);
            return null;
        }
        Uri imageUri = FileProvider.getUriForFile(activity, "com.alreno.photoscannerpdftrial.provider", file);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        return sendIntent;
    }

    public static Intent generate_PDF_intent(Activity activity, String path) {
        File file = new File(path);
        Uri docUri = FileProvider.getUriForFile(activity, "com.alreno.photoscannerpdftrial.provider", file);

        Intent xintent = new Intent(Intent.ACTION_VIEW);
        xintent.setDataAndType(docUri, "application/pdf");
        // setFlags replaces any existing flags with these bits.
        xintent.setFlags((1 << 30) | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return xintent;
    }

    public static Intent generate_JPG_intent(Activity activity, String path) {
        File file = new File(path);
        Uri docUri = FileProvider.getUriForFile(activity, "com.alreno.photoscannerpdftrial.provider", file);

        Intent xintent = new Intent(Intent.ACTION_VIEW);
        xintent.setDataAndType(docUri, "image/jpeg");
        xintent.setFlags((1 << 30) | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return xintent;
    }

    public static Intent generate_TXT_intent(Activity activity, String path) {
        File file = new File(path);
        Uri docUri = FileProvider.getUriForFile(activity, "com.alreno.photoscannerpdftrial.provider", file);

        Intent xintent = new Intent(Intent.ACTION_VIEW);
        xintent.setDataAndType(docUri, "text/plain");
        xintent.setFlags((1 << 30) | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return xintent;
    }
}
