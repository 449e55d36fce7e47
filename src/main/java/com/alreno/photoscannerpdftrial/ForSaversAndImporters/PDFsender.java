/*
 * Builds PDF files from scanned JPEG pages on a background AsyncTask and hands the result to a
 * share target given as a ResolveInfo. sendPDFpage turns one image into a temporary PDF, while
 * createPDFPages writes every page listed in DocumentDataManager.doc_data to the save folder and
 * reports percentage progress to ShareView. Both entry points first store their arguments in
 * static fields and apply setDocumentQuality. The task then reads those fields, plus PDFSettings
 * for page size, orientation, margin, auto-rotation and downscaling. On success onPostExecute
 * calls setCorrectBrowserState and starts the share activity; on failure it shows an error toast.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import static com.alreno.photoscannerpdftrial.ForSaversAndImporters.Importer.decodeOptions;
import static com.alreno.photoscannerpdftrial.Settings.PDFSettings.docPageSize;
import static com.alreno.photoscannerpdftrial.Settings.Paths.PDFPrefix;
import static com.alreno.photoscannerpdftrial.Settings.Paths.folderName;
import static com.alreno.photoscannerpdftrial.Settings.Paths.folderPrefix;
import static com.alreno.photoscannerpdftrial.Settings.Paths.pathToSavePDFdocuments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentDataManager;
import com.alreno.photoscannerpdftrial.ForPDF.PDFUtils;
import com.alreno.photoscannerpdftrial.ForShareDocuments.ShareView;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.MyMediaConnectorClient;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Settings.PDFSettings;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.AlrenoToast;
import com.alreno.photoscannerpdftrial.Utils.ShareUtils;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

public class PDFsender {
    /**
     * Starts as PDFPrefix + folderName + ".pdf". pdfPagesCreator overwrites it with the real
     * output path, and its onPostExecute reads it back to build the shared content URI.
     */
    public static String documentPath = PDFPrefix +  folderName +  ".pdf";
    /**
     * Set by sendPDFpage and read both in createPdfPage's background work and in its
     * onPostExecute, so they must hold the current page's values until that task finishes.
     */
    static String tempfilePDFpath;
    static String tempfileJPGpath;
    static String sharedPageName;
    /**
     * The base file name in pdfPagesCreator ("Scan" becomes pathToSavePDFdocuments + "Scan.pdf"),
     * and the subject or document name passed to the share target.
     */
    public static String sharedDocumentName = "";
    /**
     * The share target the user picked. Its activityInfo package and class name decide which
     * intent is built and started in both onPostExecute methods.
     */
    public static ResolveInfo info;

    /**
     * One Activity shared by both tasks for dialogs, toasts, FileProvider lookups and
     * startActivity. Each entry point overwrites it on every call.
     */
    public static Activity context;

    /**
     * Used only by pdfPagesCreator. createPdfPage declares locals with the same names that hide
     * these fields.
     */
    public static com.lowagie.text.Document document;
    public static PdfWriter writer;
    /**
     * pdfPagesCreator sets this to true before its page loop and checks it on each pass and again
     * in onPostExecute. Setting it to false from elsewhere ends the loop after the current page
     * and skips the share.
     */
    public static boolean isStartPDFdocSave = false;
    /**
     * This class's own RecentPages folder, where pdfPagesCreator writes its downscaled temp.jpg.
     * createPdfPage uses Paths.tempPath instead.
     */
    public static String tempPath = Paths.path + "/" + folderPrefix   + "/RecentPages/";
    /**
     * Last percentage published by pdfPagesCreator, computed as (i + 1) * 100 / page count.
     */
    public static int pdfCreationProgress = 0;

    /**
     * Copies the arguments into static fields because the task reads fields, not parameters. It
     * then fixes the quality settings and starts createPdfPage on the thread pool, so pages are
     * not queued behind other AsyncTasks.
     */
    public static void sendPDFpage(Activity c, ResolveInfo inf, String shared_page_name, String temp_JPG_path){
        context = c;
        // The output PDF, and when downscaling the intermediate temp.jpg, both go to
        // Paths.tempPath. The folder must exist before the FileOutputStream in doInBackground
        // opens.
        File fC = new File(Paths.tempPath);
        if(!fC.exists())
            fC.mkdirs();

        sharedPageName = shared_page_name;
        tempfileJPGpath = temp_JPG_path;
        // For example, shared_page_name "page1" gives Paths.tempPath + "page1.pdf".
        tempfilePDFpath = Paths.tempPath + sharedPageName + ".pdf";
        context = c;
        info = inf;
        sharedDocumentName = shared_page_name;

        // Must run before the task starts, because doInBackground chooses its branch from
        // pdfImageDownscaling and pdfImageDownscalingFactor.
        setDocumentQuality();
        new createPdfPage().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Maps pdfQualitySet to the downscaling fields. 2 keeps the original images, 1 re-encodes them
     * at JPEG quality 90, and 0 at quality 50. Any other value leaves both fields as they were.
     */
    public static void setDocumentQuality(){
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
     * Multi-page counterpart of sendPDFpage: it stores the share target and document name, fixes
     * quality, and starts pdfPagesCreator, which reads its pages from
     * DocumentDataManager.doc_data.
     */
    public static void createPDFPages(Activity c, ResolveInfo inf, String shared_document_name){
        context = c;
        info = inf;
        sharedDocumentName = shared_document_name;

        setDocumentQuality();
        new pdfPagesCreator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes tempfileJPGpath as a single-page PDF at tempfilePDFpath, then shares it with info.
     * Any caught exception sets failed, and onPostExecute then shows a toast instead of sharing.
     */
    public static class createPdfPage extends AsyncTask<Void, Void, Void> {
        ProgressDialog pdl;
        boolean failed;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread in onPreExecute and dismissed in onPostExecute, whether or
            // not the build succeeded.
            pdl = new ProgressDialog(context,R.style.MyAlertDialogStyle);
            pdl.setMessage(context.getString(R.string.please_wait));
            pdl.show();
        }

        protected Void doInBackground(Void... params) {
        try {
            Document document = null;
            try {
                document = new Document();
                // Opening the stream creates the output file. A missing folder or unwritable path
                // throws FileNotFoundException, an IOException, which ends in failed = true.
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(tempfilePDFpath));

                // Values 1 to 10 select an iText page size. Any other value leaves docPageSize at
                // whatever PDFSettings.docPageSize already held.
                switch (PDFSettings.pdfPageSize){
                    case 1:
                        docPageSize = PageSize.A3;
                        break;
                    case 2:
                        docPageSize = PageSize.A4;
                        break;
                    case 3:
                        docPageSize = PageSize.A5;
                        break;
                    case 4:
                        docPageSize = PageSize.B4;
                        break;
                    case 5:
                        docPageSize = PageSize.B5;
                        break;
                    case 6:
                        docPageSize = PageSize.LETTER;
                        break;
                    case 7:
                        docPageSize = PageSize.POSTCARD;
                        break;
                    case 8:
                        docPageSize = PageSize.EXECUTIVE;
                        break;
                    case 9:
                        docPageSize = PageSize.LEGAL;
                        break;
                    case 10:
                        docPageSize = PageSize.TABLOID;
                        break;
                }
                // Case 2 swaps width and height, so A4 at 595 x 842 points becomes 842 x 595. Case
                // 1 and any other value keep the size chosen above.
                switch (PDFSettings.pdfPageOrientationSet){
                    case 1:
                        docPageSize = docPageSize;
                        break;
                    case 2:
                        docPageSize = docPageSize.rotate();
                        break;
                }

                // Loads the image once before document.open, so an unreadable file throws before
                // any page content is written.
                final Image firstImage = Image.getInstance(tempfileJPGpath);
                firstImage.scaleToFit(docPageSize.getWidth(), docPageSize.getHeight());
                firstImage.setAlignment(Image.ALIGN_CENTER);
                Rectangle rect = new Rectangle(firstImage.getHeight(), firstImage.getWidth());
                document.open();
                writer.getDirectContent();
                document.setPageSize(docPageSize);

                // llx and lly are the box the image must fit in, not corner coordinates. Margin 0
                // uses the full page, 1 uses 90% and 2 uses 80%. On A4 portrait, margin 1 gives
                // (int) 535.5 = 535 by (int) 757.8 = 757.
                int llx = (int) docPageSize.getWidth();
                int lly = (int) docPageSize.getHeight();
                switch (PDFSettings.pdfMarginValue) {
                    case 0:
                        llx = (int) docPageSize.getWidth();
                        lly = (int) docPageSize.getHeight();
                        break;
                    case 1:
                        llx = (int) (docPageSize.getWidth() * 0.9f);
                        lly = (int) (docPageSize.getHeight() * 0.9f);
                        break;
                    case 2:
                        llx = (int) (docPageSize.getWidth() * 0.8f);
                        lly = (int) (docPageSize.getHeight() * 0.8f);
                        break;
                }
                {
                        // Defaults to the whole margin box; each rotation branch below replaces it
                        // with the rectangle that calcCenter fills in.
                        Rect src = new Rect(0, 0, llx, lly);
                        document.newPage();
                        final Image current_image = Image.getInstance(tempfileJPGpath);

                        // Downscaling path: decode at reduced size, re-encode as JPEG at the
                        // chosen quality into temp.jpg, and reload that file as the iText image.
                        // The image loaded in current_image is not used in this branch.
                        if(PDFSettings.pdfImageDownscaling){
                            // These fields are set on the Importer's shared decodeOptions object,
                            // so they stay set for any later decode that uses it.
                            decodeOptions.inSampleSize = 3;
                            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                            // decodeFile returns null for a file it cannot decode. compress below
                            // then throws a NullPointerException, which the outer catch turns into
                            // failed = true.
                            Bitmap bitmapImage = BitmapFactory.decodeFile(tempfileJPGpath, decodeOptions);
                            File fPr = new File(Paths.tempPath);
                            if (!fPr.exists())
                                fPr.mkdirs();
                            // A fixed name: each call overwrites the previous temp.jpg.
                            FileOutputStream outNEW = new FileOutputStream(Paths.tempPath + "temp" + ".jpg");
                            try {
                            // Only factors 50 and 90 write any bytes, and these are the only two
                            // values setDocumentQuality assigns.
                            switch (PDFSettings.pdfImageDownscalingFactor){
                                case 50:
                                    bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, outNEW);
                                    break;
                                case 90:
                                    bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, outNEW);
                                    break;
                            }
                            outNEW.flush();
                            } finally {
                            outNEW.close();
                            }

                            Image imgNEW = Image.getInstance(Paths.tempPath + "temp" + ".jpg");
                            imgNEW.setCompressionLevel(9);
                            // rotate only picture
                            {
                                // With auto-rotate on, an image whose shape does not match the
                                // page orientation is turned a quarter turn. Its width and height
                                // are then passed to calcCenter swapped, so the centering box
                                // matches the rotated footprint.
                                if (PDFSettings.autoRotate == 1) {
                                    //auto
                                    if (PDFSettings.pdfPageOrientationSet == 1) {
                                        //portrait
                                        if (imgNEW.getHeight() < imgNEW.getWidth()) {
                                            // Portrait page with a wide image, for example 1000 x
                                            // 600. The image is rotated -90 degrees and calcCenter
                                            // receives 600 as width and 1000 as height.
                                            imgNEW.setRotationDegrees(-90f);
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) imgNEW.getHeight(), (int) imgNEW.getWidth(), false, rectF);
                                            src = new Rect(rectF);
                                        } else {
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) imgNEW.getWidth(), (int) imgNEW.getHeight(), false, rectF);
                                            src = new Rect(rectF);
                                        }
                                    }
                                    // Landscape page with a tall image: rotate by 90 degrees and
                                    // swap the dimensions passed to calcCenter, mirroring the
                                    // portrait case.
                                    if (PDFSettings.pdfPageOrientationSet == 2) {
                                        //landscape
                                        if (imgNEW.getHeight() > imgNEW.getWidth()) {
                                            imgNEW.setRotationDegrees(90f);
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) imgNEW.getHeight(), (int) imgNEW.getWidth(), false, rectF);
                                            src = new Rect(rectF);
                                        } else {
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) imgNEW.getWidth(), (int) imgNEW.getHeight(), false, rectF);
                                            src = new Rect(rectF);
                                        }
                                    }
                                } else {
                                    // Auto-rotate off: the image keeps its orientation and its own
                                    // width and height go to calcCenter.
                                    Rect rectF = new Rect(0, 0, llx, lly);
                                    PDFUtils.calcCenter(llx, lly,
                                            (int) imgNEW.getWidth(), (int) imgNEW.getHeight(), false, rectF);
                                    src = new Rect(rectF);
                                }

                                document.setPageSize(docPageSize);
                                // scaleToFit shrinks or grows the image to fit inside llx by lly
                                // while keeping its aspect ratio.
                                imgNEW.scaleToFit(llx, lly);
                                // Centers a box of src's size on the full page. With A4 portrait
                                // (595 x 842) and src of 535 x 757, px = 30 and py = 42.5.
                                float px = (docPageSize.getWidth() - src.width()) / 2f;
                                float py = (docPageSize.getHeight() - src.height()) / 2f;
                                imgNEW.setAbsolutePosition(px, py);
                                document.add(imgNEW);
                            }
                        }else{
                            {
                                if (PDFSettings.autoRotate == 1) {
                                    //auto
                                    if (PDFSettings.pdfPageOrientationSet == 1) {
                                        //portrait
                                        if (current_image.getHeight() < current_image.getWidth()) {
                                            current_image.setRotationDegrees(-90f);
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) current_image.getHeight(), (int) current_image.getWidth(), false, rectF);
                                            src = new Rect(rectF);
                                        } else {
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) current_image.getWidth(), (int) current_image.getHeight(), false, rectF);
                                            src = new Rect(rectF);
                                        }
                                    }
                                    if (PDFSettings.pdfPageOrientationSet == 2) {
                                        //landscape
                                        if (current_image.getHeight() > current_image.getWidth()) {
                                            current_image.setRotationDegrees(90f);
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) current_image.getHeight(), (int) current_image.getWidth(), false, rectF);
                                            src = new Rect(rectF);
                                        } else {
                                            Rect rectF = new Rect(0, 0, llx, lly);
                                            PDFUtils.calcCenter(llx, lly,
                                                    (int) current_image.getWidth(), (int) current_image.getHeight(), false, rectF);
                                            src = new Rect(rectF);
                                        }
                                    }
                                }else{
                                    Rect rectF = new Rect(0, 0, llx, lly);
                                    PDFUtils.calcCenter(llx, lly,
                                            (int) current_image.getWidth(), (int) current_image.getHeight(), false, rectF);
                                    src = new Rect(rectF);
                                }
                            }
                            // Same placement as the downscaled branch, applied to the image loaded
                            // straight from tempfileJPGpath.
                            document.setPageSize(docPageSize);
                            current_image.scaleToFit(llx, lly);
                            float px = (docPageSize.getWidth() - src.width()) / 2f;
                            float py = (docPageSize.getHeight() - src.height()) / 2f;
                            current_image.setAbsolutePosition(px, py);
                            document.add(current_image);

                        }
                }
            } catch (DocumentException de) {
                // Errors are logged and mark the task as failed, so onPostExecute shows an
                // error instead of sharing the file.
                System.err.println(de.getMessage());
                failed = true;
            } catch (IOException ioe) {
                System.err.println(ioe.getMessage());
                failed = true;
            } finally {
            // Closing in finally ends the PDF on both success and error. The null check covers a
            // failure inside new Document(), before document was assigned.
            if (document != null) {
                document.close();
            }
            }

        } catch
                (Exception e) {
            // Catches anything the inner handlers do not, such as a NullPointerException from an
            // undecodable bitmap, so the task still reports failure rather than crashing the
            // worker.
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        // Checks isShowing because the dialog may already have been dismissed, for example when
        // its window went away.
        if (pdl != null && pdl.isShowing()) {
            pdl.dismiss();
        }

        if (failed) {
            AlrenoToast.showErrorToast(context);
            return;
        }

        // Starts a media scanner connection for the new temporary PDF. The client is given both
        // the file path and the scanner it belongs to.
        MyMediaConnectorClient client = new MyMediaConnectorClient(tempfilePDFpath);
        MediaScannerConnection scanner = new MediaScannerConnection(context, client);
        client.setScanner(scanner);
        scanner.connect();

        // ShareUtils builds the send intent for the chosen target. A null result means there is
        // nothing to launch, and the user gets the error toast instead.
        Intent sendPDF_intent = ShareUtils.createPDFsentIntent(context, info, sharedDocumentName, tempfilePDFpath);
        // Runs before any activity is started, so the browser is already in PDF-save mode when
        // control returns.
        setCorrectBrowserState();
        if (sendPDF_intent != null) {
            // Targets outside the one hard-coded package get the ShareUtils intent. That package
            // instead gets a ShareCompat intent carrying a FileProvider URI.
            if (!info.activityInfo.packageName.contentEquals("com.google.android.apps.docs")) {
                context.startActivity(sendPDF_intent);
            }
            else {
                File new_pdfFile = new File(tempfilePDFpath);
                // The authority string must match the FileProvider authority declared in the
                // manifest, or getUriForFile throws IllegalArgumentException.
                Uri pdfUri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", new_pdfFile);

                // Builds an application/pdf send intent with the content URI as its stream,
                // limited by setPackage to that one app.
                Intent openGoogleDriveIntent = ShareCompat.IntentBuilder.from(context)
                        .setType("application/pdf")
                        .setStream(pdfUri)
                        .getIntent()
                        .setPackage("com.google.android.apps.docs");

                context.startActivity(openGoogleDriveIntent);
            }
        } else {
            AlrenoToast.showErrorToast(context);
        }
    }
}

    /**
     * Writes every entry of DocumentDataManager.doc_data as one page of a PDF under
     * pathToSavePDFdocuments, publishing a percentage after each page. It then shares the file
     * with the target in info and may open it in a viewer.
     */
    public static class pdfPagesCreator extends AsyncTask<Void, Integer, Void> {
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The horizontal bar is shown only when PagerActivity has a shareView.
            // onProgressUpdate writes to ShareView.progressBar.
            if(PagerActivity.shareView != null)
                PagerActivity.shareView.showAlertHorizontalProgressBar(R.string.loading, context);
        }

        protected Void doInBackground(Void... params) {
            // The page count is read once here. The loop uses this count even if doc_data changes
            // while the task runs.
            int page_num = DocumentDataManager.doc_data.size();
            try {
                // Creates the PDFPrefix folder, while the file itself is written under
                // pathToSavePDFdocuments.
                File fPr = new File(PDFPrefix);
                if (!fPr.exists())
                    fPr.mkdirs();

                // Stored in the static field so onPostExecute can build the share URI from the
                // same path.
                documentPath = pathToSavePDFdocuments +  sharedDocumentName +  ".pdf";
                document = new Document();
                // Binds the static writer to the output file. A stream that cannot be opened
                // throws an IOException and sets failed.
                writer = PdfWriter.getInstance(document, new FileOutputStream(documentPath));

                switch (PDFSettings.pdfPageSize){
                    case 1:
                        docPageSize = PageSize.A3;
                        break;
                    case 2:
                        docPageSize = PageSize.A4;
                        break;
                    case 3:
                        docPageSize = PageSize.A5;
                        break;
                    case 4:
                        docPageSize = PageSize.B4;
                        break;
                    case 5:
                        docPageSize = PageSize.B5;
                        break;
                    case 6:
                        docPageSize = PageSize.LETTER;
                        break;
                    case 7:
                        docPageSize = PageSize.POSTCARD;
                        break;
                    case 8:
                        docPageSize = PageSize.EXECUTIVE;
                        break;
                    case 9:
                        docPageSize = PageSize.LEGAL;
                        break;
                    case 10:
                        docPageSize = PageSize.TABLOID;
                        break;
                }
                switch (PDFSettings.pdfPageOrientationSet){
                    case 1:
                        docPageSize = docPageSize;
                        break;
                    case 2:
                        docPageSize = docPageSize.rotate();
                        break;
                }

                // Reads the first page's JPEG before document.open, so an unreadable first file
                // fails the task before any page is written.
                final Image firstImage = Image.getInstance(DocumentDataManager.doc_data.get(0).getJpgPath());
                firstImage.scaleToFit(docPageSize.getWidth(), docPageSize.getHeight());
                firstImage.setAlignment(Image.ALIGN_CENTER);
                Rectangle rect = new Rectangle(firstImage.getHeight(), firstImage.getWidth());
                document.open();
                writer.getDirectContent();
                document.setPageSize(docPageSize);

                int llx = (int) docPageSize.getWidth();
                int lly = (int) docPageSize.getHeight();
                switch (PDFSettings.pdfMarginValue) {
                    case 0:
                        llx = (int) docPageSize.getWidth();
                        lly = (int) docPageSize.getHeight();
                        break;
                    case 1:
                        llx = (int) (docPageSize.getWidth() * 0.9f);
                        lly = (int) (docPageSize.getHeight() * 0.9f);
                        break;
                    case 2:
                        llx = (int) (docPageSize.getWidth() * 0.8f);
                        lly = (int) (docPageSize.getHeight() * 0.8f);
                        break;
                }
                // Set right before the loop so the loop runs. Clearing it from outside stops the
                // loop early and suppresses sharing in onPostExecute.
                isStartPDFdocSave = true;
                Rect src = new Rect(0, 0, llx, lly);
                // Each pass starts a new PDF page and adds exactly one image, so the page count
                // equals the number of images written.
                for (int i = 0; i < page_num && isStartPDFdocSave; i++) {
                    document.newPage();
                    final Image current_image = Image.getInstance(DocumentDataManager.doc_data.get(i).getJpgPath());

                    if(PDFSettings.pdfImageDownscaling){
                        // A fresh options object for each page, unlike the shared decodeOptions in
                        // createPdfPage. It decodes at reduced size in RGB_565 to keep memory low.
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inSampleSize = 3;
                        opt.inPurgeable = true;
                        opt.inScaled = true;
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;

                        Bitmap bitmapImage = BitmapFactory.decodeFile(DocumentDataManager.doc_data.get(i).getJpgPath(), opt);
                        // Turns an undecodable page into an IOException, so the catch below marks
                        // the task failed instead of crashing in compress.
                        if (bitmapImage == null) throw new IOException("Cannot decode " + DocumentDataManager.doc_data.get(i).getJpgPath());
                        File fTemp = new File(tempPath);

                        if (!fTemp.exists())
                            fTemp.mkdirs();
                        // One temp.jpg in this class's tempPath, overwritten for every page. Each
                        // page is reloaded from it before the next page overwrites it.
                        FileOutputStream outNEW = new FileOutputStream(tempPath + "temp" + ".jpg");
                        try {
                        switch (PDFSettings.pdfImageDownscalingFactor){
                            case 50:
                                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, outNEW);
                                break;
                            case 90:
                                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, outNEW);
                                break;
                        }
                        outNEW.flush();
                        } finally {
                        outNEW.close();
                        }
                        Image imgNEW = Image.getInstance(tempPath + "temp" + ".jpg");
                        imgNEW.setCompressionLevel(9);
                        {
                            // Same orientation rules as in createPdfPage: a wide image on a
                            // portrait page turns -90 degrees, a tall image on a landscape page
                            // turns 90 degrees, and the swapped dimensions go to calcCenter.
                            if (PDFSettings.autoRotate == 1) {
                                //auto
                                if (PDFSettings.pdfPageOrientationSet == 1) {
                                    //portrait
                                    if (imgNEW.getHeight() < imgNEW.getWidth()) {
                                        imgNEW.setRotationDegrees(-90f);
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) imgNEW.getHeight(), (int) imgNEW.getWidth(), false, rectF);
                                        src = new Rect(rectF);
                                    } else {
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) imgNEW.getWidth(), (int) imgNEW.getHeight(), false, rectF);
                                        src = new Rect(rectF);
                                    }
                                }
                                if (PDFSettings.pdfPageOrientationSet == 2) {
                                    //landscape
                                    if (imgNEW.getHeight() > imgNEW.getWidth()) {
                                        imgNEW.setRotationDegrees(90f);
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) imgNEW.getHeight(), (int) imgNEW.getWidth(), false, rectF);
                                        src = new Rect(rectF);
                                    } else {
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) imgNEW.getWidth(), (int) imgNEW.getHeight(), false, rectF);
                                        src = new Rect(rectF);
                                    }
                                }
                            } else {
                                Rect rectF = new Rect(0, 0, llx, lly);
                                PDFUtils.calcCenter(llx, lly,
                                        (int) imgNEW.getWidth(), (int) imgNEW.getHeight(), false, rectF);
                                src = new Rect(rectF);
                            }

                            document.setPageSize(docPageSize);
                            imgNEW.scaleToFit(llx, lly);
                            // src comes from calcCenter for the current page; half the unused page
                            // width and height become the lower-left position.
                            float px = (docPageSize.getWidth() - src.width()) / 2f;
                            float py = (docPageSize.getHeight() - src.height()) / 2f;
                            imgNEW.setAbsolutePosition(px, py);
                            document.add(imgNEW);
                        }
                    }else{
                        {
                            // Original-quality branch: the same rotation and centering rules,
                            // applied to the image read directly from the page's JPEG path.
                            if (PDFSettings.autoRotate == 1) {
                                //auto
                                if (PDFSettings.pdfPageOrientationSet == 1) {
                                    //portrait
                                    if (current_image.getHeight() < current_image.getWidth()) {
                                        current_image.setRotationDegrees(-90f);
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) current_image.getHeight(), (int) current_image.getWidth(), false, rectF);
                                        src = new Rect(rectF);
                                    } else {
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) current_image.getWidth(), (int) current_image.getHeight(), false, rectF);
                                        src = new Rect(rectF);
                                    }
                                }
                                if (PDFSettings.pdfPageOrientationSet == 2) {
                                    //landscape
                                    if (current_image.getHeight() > current_image.getWidth()) {
                                        current_image.setRotationDegrees(90f);
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) current_image.getHeight(), (int) current_image.getWidth(), false, rectF);
                                        src = new Rect(rectF);
                                    } else {
                                        Rect rectF = new Rect(0, 0, llx, lly);
                                        PDFUtils.calcCenter(llx, lly,
                                                (int) current_image.getWidth(), (int) current_image.getHeight(), false, rectF);
                                        src = new Rect(rectF);
                                    }
                                }
                            }else{
                                Rect rectF = new Rect(0, 0, llx, lly);
                                PDFUtils.calcCenter(llx, lly,
                                        (int) current_image.getWidth(), (int) current_image.getHeight(), false, rectF);
                                src = new Rect(rectF);
                            }
                        }
                        document.setPageSize(docPageSize);
                        current_image.scaleToFit(llx, lly);
                        float px = (docPageSize.getWidth() - src.width()) / 2f;
                        float py = (docPageSize.getHeight() - src.height()) / 2f;
                        current_image.setAbsolutePosition(px, py);
                        document.add(current_image);
                    }
                    // Integer percentage after page i. For 3 pages the published values are 33, 66
                    // and 100.
                    pdfCreationProgress = (i + 1) * 100/page_num;
                    publishProgress(pdfCreationProgress);
                }

            } catch (DocumentException de) {
                System.err.println(de.getMessage());
                failed = true;
            } catch (IOException ioe) {
                System.err.println(ioe.getMessage());
                failed = true;
            }
            // Closes the document after both normal completion and a caught error, which finishes
            // whatever pages were written.
            document.close();

            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            ShareView.progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void v) {
            // On failure the flag is cleared and the loading dialog is cancelled, so no share
            // follows and the user sees the error toast.
            if (failed) {
                isStartPDFdocSave = false;
                if(ShareView.loadingDialog != null && ShareView.loadingDialog.isShowing())
                    ShareView.loadingDialog.cancel();
                AlrenoToast.showErrorToast(context);
                return;
            }
            // Shares only if the flag is still true, meaning the loop was not stopped from
            // outside.
            if (isStartPDFdocSave){
                if(ShareView.loadingDialog != null && ShareView.loadingDialog.isShowing())
                    ShareView.loadingDialog.cancel();

                isStartPDFdocSave  = false;
                // The send intent carries the PDF as a content URI in EXTRA_STREAM and the
                // document name as the subject.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("*/*");
                File filePDF = new File(documentPath);

                // The authority must match the manifest's FileProvider entry, as in createPdfPage.
                Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", filePDF);
                share.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@mail.example"});
                share.putExtra(Intent.EXTRA_SUBJECT, sharedDocumentName);
                share.putExtra(Intent.EXTRA_TEXT, "");

                share.putExtra(Intent.EXTRA_STREAM, pdfUri);
                setCorrectBrowserState();

                // Sends the intent to the exact activity the user chose rather than showing a
                // chooser.
                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                // The hard-coded package gets a separate application/pdf intent with only the
                // stream, and none of the extras set above.
                if (!info.activityInfo.packageName.contentEquals("com.google.android.apps.docs")) {
                    context.startActivity(share);
                } else {
                    Intent openGoogleDriveIntent = ShareCompat.IntentBuilder.from(context)
                            .setType("application/pdf")
                            .setStream(pdfUri)
                            .getIntent()
                            .setPackage("com.google.android.apps.docs");
                    context.startActivity(openGoogleDriveIntent);
                }

                    // Only case 1 opens the PDF in a viewer.
                    int autoOpenSet = AppSettings.openPDFAfterCreation;
                    switch (autoOpenSet){
                        case 0:
                            break;
                        case 1:
                            Intent intentView = new Intent(Intent.ACTION_VIEW);
                            intentView.setDataAndType(pdfUri, "application/pdf");
                            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the FileProvider
                            // URI. NO_HISTORY keeps the viewer out of the back stack once the user
                            // leaves it.
                            intentView.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intentView);
                            break;
                        case 2:
                            break;
                    }
            }
        }
    }

    /**
     * Puts the VuDroid browser into PDF-save mode before the share activity opens.
     */
    public static void setCorrectBrowserState() {
        // Both onPostExecute methods call this just before starting the share activity.
        MainBrowserActivity.wantShowPDF();
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.SAVE_PDF_DOCUMENT;
    }
}
