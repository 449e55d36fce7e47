/*
 * Exports the current document's pages, or a single page, as JPEG files in the temp folder and
 * hands them to a chosen app through a share intent. createJPGPages and sendJPGPage store the
 * caller activity, the target app's ResolveInfo and the document name in static fields. They then
 * apply the quality setting and start a background task on the thread pool. Each page is either
 * re-encoded at reduced size and JPEG quality or copied byte for byte, then exposed through
 * FileProvider URIs. The multi-page task reports progress to ShareView's progress bar, and it can
 * be stopped by clearing isStartJPGAttach before or during its loop.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentDataManager;
import com.alreno.photoscannerpdftrial.ForShareDocuments.ShareView;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.PDFSettings;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.AlrenoToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

public class JPGsender {
    //flag for stopping attachment in progress
    public static boolean isStartJPGAttach = false;

    //progress parameter from max.(100)
    public static int pdfCreationProgress = 0;

    //shared document's name
    public static String sharedDocumentName = "";
    /**
     * Activity and target app of the latest share request; the multi-page task reads them in
     * doInBackground and onPostExecute, so a new request started in the meantime replaces them.
     */
    public static Activity context;
    public static ResolveInfo info;

    /**
     * set desired quality of the saving JPG
     */
    public static void setDocumentQuality() {
        // Maps the quality level onto the downscaling settings: 2 keeps the original files, 1
        // re-encodes at JPEG quality 90 and 0 at quality 50; any other value leaves the settings
        // as they were.
        if (PDFSettings.pdfQualitySet == 2) {
            PDFSettings.pdfImageDownscaling = false;
        }
        if (PDFSettings.pdfQualitySet == 1) {
            PDFSettings.pdfImageDownscaling = true;
            PDFSettings.pdfImageDownscalingFactor = 90;
        }
        if (PDFSettings.pdfQualitySet == 0) {
            PDFSettings.pdfImageDownscaling = true;
            PDFSettings.pdfImageDownscalingFactor = 50;
        }
    }

    /**
     *
     * create a set of JPG pages and attach all of them via Intent
     *
     * @param ac_context - Activity which called this method
     * @param ri - required info for sharing JPG files
     * @param documentName - name of the attaching file
     */
    public static void createJPGPages(Activity ac_context, ResolveInfo ri, String documentName) {
        // The fields have to be set before the task starts, because jpgAttacher reads context,
        // info and sharedDocumentName instead of taking parameters.
        context = ac_context;
        info = ri;
        sharedDocumentName = documentName;
        setDocumentQuality();

        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new jpgAttacher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // method copies one file to another
    public static void copy(File src, File dst) throws IOException {
        // The streams are closed in finally blocks, so an IOException does not leave them open.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is written as soon as it is read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
    /**
     * Sets the browser state for a multi-page JPG share; setCorrectBrowserState does the same for
     * a single page.
     */
    public static void setCorrectBrowserStateMulti(){
        MainBrowserActivity.wantShowJPG();
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.SAVE_MULTIJPG_FROM_SLIDER;
    }

    /**
     * call when we want to send only one file
     */
    public static void sendJPGPage(Activity ac_context, final ResolveInfo ri, String documentName, String tempIMGPath) {
        context = ac_context;
        info = ri;
        sharedDocumentName = documentName;
        setDocumentQuality();

        // execute next actions in other Thread
        new AsyncTask<Void, Void, Void>(){
            // Temp path of the exported page, set in doInBackground and read in onPostExecute; for
            // example, document "Scan" gives tempPath + "Scan.jpg".
            String tempfilepath;
            boolean isExistError = false;
            ProgressDialog pdl;
            @Override
            protected void onPreExecute() {
                isExistError = false;
                // Runs on the UI thread before the work starts, so the dialog is visible while the
                // page is written.
                pdl = new ProgressDialog(ac_context, R.style.MyAlertDialogStyle);
                pdl.setMessage(ac_context.getString(R.string.please_wait));
                pdl.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                tempfilepath = Paths.tempPath + documentName + ".jpg";
                try {
                    // set destination file
                    if (PDFSettings.pdfImageDownscaling) {
                        FileOutputStream outputStream = new FileOutputStream(tempfilepath);
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The decoder rounds inSampleSize down to a power of two, so 3 acts as
                            // 2 and halves each side, for example 3000x4000 becomes 1500x2000;
                            // RGB_565 stores two bytes per pixel without alpha.
                            options.inSampleSize = 3;
                            options.inPurgeable = true;
                            options.inScaled = true;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            // decodeFile returns null if the image cannot be decoded, which is
                            // reported as an error.
                            Bitmap bmap = BitmapFactory.decodeFile(tempIMGPath, options);
                            if (bmap == null) throw new IOException("Cannot decode " + tempIMGPath);
                            //write bitmap saved earlier
                            switch (PDFSettings.pdfImageDownscalingFactor) {
                                case 50:
                                    bmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                                    break;
                                case 90:
                                    bmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                    break;
                            }
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                    } else {
                        //copy JPG file into temp folder
                        File file_src = new File(tempIMGPath);
                        File file_dst = new File(tempfilepath);
                        // Without downscaling, the source file is copied unchanged and keeps its
                        // original quality.
                        copy(file_src, file_dst);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    isExistError = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    isExistError = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The progress dialog is dismissed first; when an error occurs only the error
                // toast is shown.
                if (pdl != null && pdl.isShowing()) pdl.dismiss();
                if (isExistError) AlrenoToast.showErrorToast(context);
                else {

                    // create intent and attach exported JPG
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("*/*");

                    File file = new File(tempfilepath);
                    // The authority must match the one the FileProvider is registered with,
                    // otherwise getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", file);

                    String[] to = {};
                    // An empty recipient list leaves the address field blank in the receiving app.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, documentName);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    // Targets the chosen activity directly instead of going through a chooser.
                    emailIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    // The browser state is set before the receiving app is launched.
                    setCorrectBrowserState();
                    // For the package com.google.android.apps.docs, the intent is rebuilt with
                    // ShareCompat and targeted by package only, carrying just the type and the
                    // stream.
                    if (!ri.activityInfo.packageName.contentEquals("com.google.android.apps.docs")) {
                        ac_context.startActivity(emailIntent);
                    } else {
                        Intent i5 = ShareCompat.IntentBuilder.from(context)
                                .setType("*/*")
                                .setStream(uri)
                                .getIntent()
                                .setPackage("com.google.android.apps.docs");
                        ac_context.startActivity(i5);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void setCorrectBrowserState(){
        MainBrowserActivity.wantShowJPG();
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.SAVE_JPG_PAGE_FROM_SLIDER;
    }

    //create a set of JPG pages and send all them by Intent to choosen App
    public static class jpgAttacher extends AsyncTask<Void, Integer, Void> {

        // Intent initializing
        Intent emailIntent;
        /**
         * Content URIs of the pages written so far, in page order; they are passed as EXTRA_STREAM
         * in onPostExecute.
         */
        ArrayList<Uri> uris;
        /**
         * Set when a page cannot be read, decoded or written.
         */
        boolean isExistError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks an attachment as running; clearing the flag elsewhere stops the page loop and
            // suppresses the share.
            isStartJPGAttach = true;
            int docSize = DocumentDataManager.doc_data.size();
            // reset JPG and thumbnail paths of the pages in "doc_data"
            for (int i = 0; i < docSize; i++) {
                // Page i is then read from fullPath + a three-digit name, for example "002.jpg"
                // for i = 2.
                DocumentDataManager.doc_data.get(i).setJpgPath(String.format(Paths.fullPath + "%03d.jpg", i));
                DocumentDataManager.doc_data.get(i).setThumbnailPath(String.format(Paths.fullPath + "th%03d.jpg", i));
            }
            // The horizontal progress dialog is shown only if the pager's share view exists.
            if (PagerActivity.shareView != null)
                PagerActivity.shareView.showAlertHorizontalProgressBar(R.string.messageJPGimportTitle, context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(Paths.tempPath);
            // Creates the temp folder and its parents when missing, before any page is written
            // there.
            if (!file.exists()) file.mkdirs();

            // create email intent
            emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("*/*");
            String[] to = {};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, sharedDocumentName);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            uris = new ArrayList<>();
            int docSize = DocumentDataManager.doc_data.size();
            try {
                // The flag is set in onPreExecute, so a cancel that came before this point stops
                // the loop.
                for (int i = 0; i < docSize && isStartJPGAttach; i++) {
                    // get Bitmaps from disk
                    if (PDFSettings.pdfImageDownscaling) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 3;
                        options.inPurgeable = true;
                        options.inScaled = true;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bmap = BitmapFactory.decodeFile(DocumentDataManager.doc_data.get(i).getJpgPath(), options);
                        if (bmap == null) throw new IOException("Cannot decode " + DocumentDataManager.doc_data.get(i).getJpgPath());
                        // set destination file
                        FileOutputStream outputStream = new FileOutputStream(Paths.tempPath + sharedDocumentName + "_" + Integer.toString(i) + ".jpg");
                        try {
                            // write bitmap saved earlier
                            switch (PDFSettings.pdfImageDownscalingFactor) {
                                case 50:
                                    bmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                                    break;
                                case 90:
                                    bmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                    break;
                            }
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }

                        // Same path the stream wrote to, for example document "Scan" page 2 gives
                        // tempPath + "Scan_2.jpg"; its URI is taken after the stream is closed.
                        File file2 = new File(Paths.tempPath + sharedDocumentName + "_" + Integer.toString(i) + ".jpg");
                        Uri uri2 = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", file2);

                        uris.add(uri2);
                    } else {
                        // copy JPG file into temp folder
                        File file_src = new File(DocumentDataManager.doc_data.get(i).getJpgPath());
                        File file_dst = new File(Paths.tempPath + sharedDocumentName + "_" + Integer.toString(i) + ".jpg");
                        copy(file_src, file_dst);

                        Uri uri2 = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", file_dst);

                        uris.add(uri2);
                    }
                    // update parameters of showing progress status
                    pdfCreationProgress = (i + 1) * 100 / docSize;
                    // Percentage of pages done: with 4 pages it goes 25, 50, 75, 100, and integer
                    // division rounds down, so 3 pages give 33, 66, 100.
                    publishProgress(pdfCreationProgress);
                }
            } catch (IOException e) {
                // An IOException stops the loop and is reported in onPostExecute instead of
                // sharing the pages already collected.
                System.err.println(e.getMessage());
                isExistError = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Runs on the UI thread with the value passed to publishProgress.
            ShareView.progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only launches the share if it was not cancelled and no page failed; the flag is
            // cleared so a stale task cannot launch it again.
            if (isExistError && isStartJPGAttach) {
                // Clearing the flag here makes the next check false, so after an error only the
                // toast is shown.
                isStartJPGAttach = false;
                AlrenoToast.showErrorToast(context);
            }
            if (isStartJPGAttach) {
                if (ShareView.loadingDialog != null && ShareView.loadingDialog.isShowing())
                    ShareView.loadingDialog.cancel();
                isStartJPGAttach = false;
                // All collected URIs are sent together in one EXTRA_STREAM list.
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                setCorrectBrowserStateMulti();
                if (!info.activityInfo.packageName.contentEquals("com.google.android.apps.docs")) {
                    context.startActivity(emailIntent);
                } else {
                    // For that package, the URIs are added one by one through ShareCompat with
                    // type application/jpg, and the intent is targeted by package instead of by
                    // component.
                    ShareCompat.IntentBuilder bu = ShareCompat.IntentBuilder.from(context)
                            .setType("application/jpg");
                    for (int i = 0; i < uris.size(); i++) {
                        bu.addStream(uris.get(i));
                    }
                    Intent i5 = bu
                            .getIntent()
                            .setPackage("com.google.android.apps.docs");
                    context.startActivity(i5);
                }
            }
            // This reset runs on every outcome (success, error or cancel), so the next task starts
            // its bar at zero.
            pdfCreationProgress = 0;
            if (ShareView.progressBar != null)
                ShareView.progressBar.setProgress(pdfCreationProgress);

            if (ShareView.loadingDialog != null)
                ShareView.loadingDialog.cancel();
        }
    }
}
