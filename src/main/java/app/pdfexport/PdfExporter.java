/*
 * Turns the pages of a document folder into a PDF with the iText library and hands it to a chosen
 * share target. A public entry point applies the quality settings, resolves the output path, and
 * queues writePages or writeSinglePage on a small thread pool. The writer reads page size,
 * orientation, margins and copy mode from the shared static PdfSettings and stores the computed
 * page rectangle back into it. After writing, control returns to the UI thread, where the share
 * methods build an intent for the receiver in the given ResolveInfo and may also open the PDF in a
 * viewer. Errors at each step are shown as toasts rather than thrown.
 */
package app.pdfexport;

import documents.DocumentFolder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.PdfSettings;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.PageItem;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import layout.ImageLayout;
import app.scan.BitmapSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PdfExporter {

    private static final String logTag = "|||| " + PdfExporter.class.getSimpleName() +" :";

    /**
     * Runs the writing jobs off the UI thread; with three threads, up to three exports can be in
     * progress at the same time.
     */
    private static final Executor executor = Executors.newFixedThreadPool(3);

    /** Set on the UI thread just before the share step; cleared once the share intent has been fired. */
    private static boolean shareReady = false;

    /** Builds a PDF of all pages of {@code folder} on a background thread, then shares it
     *  with the chosen receiver on the UI thread. */
    public static void exportAndShare(Activity activity, ResolveInfo finalResolve, DocumentFolder folder) {
        String folderName = folder.getName();
        // This must run before writePages, because it sets PdfSettings.recompressJpeg and
        // jpegQualityDefault from PdfSettings.quality.
        applySettings();

        // The page list and its size are captured now, on the caller's thread, and the background
        // job writes exactly pageCountToSave pages from this list.
        List<PageItem> pages = folder.getPages();
        int pageCountToSave = pages.size();
        BitmapSaver.getOrCreateDirectory(StoragePaths.pdfRootDir);
        // Creates the root PDF directory and a directory named after the folder. The PDF itself is
        // written next to that directory, at pdfDir + name + ".pdf", so opening it with
        // FileOutputStream truncates any earlier export of the same folder.
        BitmapSaver.getOrCreateDirectory(StoragePaths.pdfDir + folder.getName());

        String pdfFilePath = StoragePaths.pdfDir + folder.getName() + ".pdf";

        // The Document is created here but is only bound to a file and opened inside writePages on
        // the worker thread.
        Document doc = new Document();

        executor.execute(() -> writePages(doc, pdfFilePath, pages, pageCountToSave,
                folder, activity, folderName, finalResolve));
    }

    /** Maps the persisted page-size setting (SettingsActivity's codes 1..6) to an iText
     *  {@link Rectangle}; unknown values give A4. */
    private static Rectangle pageSizeFor(int pageSize) {
        switch (pageSize) {
            case 1:  return PageSize.A0;
            case 2:  return PageSize.A4;
            case 3:  return PageSize.ID_1;  // business card
            case 4:  return PageSize.A3;
            case 5:  return PageSize.A5;
            case 6:  return PageSize.A6;
            default: return PageSize.A4;
        }
    }

    /** Toasts a failure message. Must run on the UI thread. */
    private static void showError(Activity activity, Throwable t) {
        Toast.makeText(activity, t.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the UI thread as the last step of writePages. The shareReady flag is cleared before
     * any intent is built, so a repeated call without a new export fires nothing. The receiver is
     * picked from finalResolve: the docs package gets its own application/pdf intent limited to
     * that package, the named browser activity gets a save-location picker, and any other receiver
     * gets the explicit ACTION_SEND built first. Any throw, including a file outside the
     * FileProvider roots or a failed activity start, is caught and toasted.
     */
    private static void shareFileIfReady(String pdfFilePath, Activity activity, String folderName, ResolveInfo finalResolve, DocumentFolder folder) {
        try {
            //sharing part
            if (shareReady) {
                shareReady = false;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                File newPdfFile = new File(pdfFilePath);
                // The authority must match a FileProvider declared for this package, or
                // getUriForFile throws and the catch shows the error.
                Uri outputPdfUri = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", newPdfFile);
                share.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                share.putExtra(Intent.EXTRA_SUBJECT, folderName);
                share.putExtra(Intent.EXTRA_TEXT, "");
                share.putExtra(Intent.EXTRA_STREAM, outputPdfUri);
                ActivityInfo activityInfo = finalResolve.activityInfo;
                // setClassName makes the intent explicit, so it goes straight to the chosen
                // activity without a chooser.
                share.setClassName(activityInfo.packageName, activityInfo.name);
                if (finalResolve.activityInfo.packageName.contentEquals("com.google.android.apps.docs"))//google docs
                {
                    Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                            .setType("application/pdf")
                            .setStream(outputPdfUri)
                            .getIntent()
                            .setPackage("com.google.android.apps.docs");

                    activity.startActivity(shareIntent);
                } else if (finalResolve.activityInfo.name.contentEquals("org.vudroid.core.MainBrowserActivity")) {
                    Intent backIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    backIntent.putExtra(Intent.EXTRA_TITLE, folder.getName() + ".pdf");
                    backIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    backIntent.setType("application/pdf");

                    ((DocumentActivity)activity).setPathToTempPdfFile(pdfFilePath);

                    // The activity is cast to DocumentActivity to remember the PDF path before the
                    // picker opens; any other Activity type makes the cast throw, which lands in
                    // the catch. The picked location comes back to the activity as a result under
                    // request code 12.
                    activity.startActivityForResult(backIntent, 12);
                } else {//another intent-receiver
                    activity.startActivity(share);
                }
                // With openPdf set to 1 the PDF is also opened for viewing after the share intent;
                // the read-grant flag lets the viewer open the content URI, and NO_HISTORY keeps
                // the viewer off the back stack once the user leaves it.
                if (SettingsPrefs.openPdf == 1) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(outputPdfUri, "application/pdf"); //Set type pdf
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }
            }
        } catch (Throwable e) {
            showError(activity, e);
        }
    }

    /**
     * Runs on the executor thread. It binds doc to a new file, computes the page rectangle and the
     * usable area inside the margins, then adds one image per page, each started on its own page
     * and centered. Whether or not this succeeds, it closes the output and posts the share step to
     * the UI thread with the outcome carried in shareReady.
     */
    private static void writePages(Document doc, String pdfFilePath, List<PageItem> pages,
                                   int pageCountToSave, DocumentFolder folder,
                                   Activity activity, String folderName, ResolveInfo finalResolve) {
        FileOutputStream out = null;
        boolean ready = false;
        try {
            out = new FileOutputStream(pdfFilePath);
            PdfWriter.getInstance(doc, out);
            // The rectangle is stored in the shared PdfSettings.pageRect, and every later size and
            // centering step reads it back from there.
            PdfSettings.pageRect = pageSizeFor(PdfSettings.pageSize);
            // Orientation 2 swaps width and height through rotate(), so A4 becomes 842 by 595
            // points.
            if (PdfSettings.pageOrientation == 2) PdfSettings.pageRect = PdfSettings.pageRect.rotate();
            // pages.get(0) throws on an empty folder. That ends up in the catch, and no share
            // happens because ready is still false.
            Image firstImage = Image.getInstance(pages.get(0).getPath());
            firstImage.scaleToFit(PdfSettings.pageRect.getWidth(), PdfSettings.pageRect.getHeight());
            firstImage.setAlignment(Image.MIDDLE);
            doc.open();
            doc.setPageSize(PdfSettings.pageRect);
            // page_width and page_height form the box each image is fitted into; margins 1 and 2
            // shrink it to 90% and 80% of the page, truncated to int. For A4 (595 by 842 points)
            // that is 535 by 757 with margins 1 and 476 by 673 with margins 2; any other margins
            // value keeps the full page.
            int page_width = (int) PdfSettings.pageRect.getWidth();
            int page_height = (int) PdfSettings.pageRect.getHeight();
            if (PdfSettings.margins == 1) {
                page_width = (int) (PdfSettings.pageRect.getWidth() * 0.9f);
                page_height = (int) (PdfSettings.pageRect.getHeight() * 0.9f);
            } else if (PdfSettings.margins == 2) {
                page_width = (int) (PdfSettings.pageRect.getWidth() * 0.8f);
                page_height = (int) (PdfSettings.pageRect.getHeight() * 0.8f);
            }
            // ready is set only after the writer and document are open. A failure before this
            // point leaves sharing off.
            ready = true;
            Rect rect = new Rect(0, 0, page_width, page_height);
            for (int j=0; j<pageCountToSave; j++) {
                // The check is repeated on each page, so clearing ready stops the remaining
                // pages.
                if (ready) {
                    doc.newPage();
                    // Each page starts from its original image file; the recompression step below
                    // may replace it.
                    Image image = Image.getInstance(pages.get(j).getPath());
                    if (PdfSettings.recompressJpeg) {
                        // Re-encode a downsampled copy of the page as JPEG to shrink the PDF
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // inSampleSize asks the decoder for a subsampled bitmap smaller than the
                        // source in both dimensions, and RGB_565 uses two bytes per pixel instead
                        // of four, both cutting memory use and the size of the re-encoded JPEG.
                        opt.inSampleSize = 3;
                        opt.inPurgeable = true;
                        opt.inScaled = true;
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bitmap = BitmapFactory.decodeFile((pages.get(j)).getPath(), opt);

                        // Each page gets its own temp directory under
                        // tempDir/folderName/pageFileName, so the fixed name temp.jpg does not
                        // collide between pages of one export.
                        String dir = StoragePaths.tempDir + StoragePaths.separator + folder.getName() + StoragePaths.separator + pages.get(j).getFileName();
                        BitmapSaver.getOrCreateDirectory(dir);

                        // The finally block closes the stream even when compress throws, before
                        // the exception reaches the outer catch.
                        FileOutputStream outp = new FileOutputStream(dir + StoragePaths.separator + "temp.jpg");
                        try {
                            // applySettings sets jpegQualityDefault to 90 or 50 whenever it turns
                            // recompression on, so these two branches correspond to quality
                            // settings 1 and 0.
                            if (PdfSettings.jpegQualityDefault == 90) bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outp);
                            else if (PdfSettings.jpegQualityDefault == 50) bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outp);
                            outp.flush();
                        } finally {
                            outp.close();
                        }
                        // The downsampled copy replaces the original image, and
                        // setCompressionLevel(9) requests the strongest compression level for it.
                        image = Image.getInstance(dir + StoragePaths.separator + "temp.jpg");
                        image.setCompressionLevel(9);
                    }

                    // In mode pdfCopies 1, an image whose shape disagrees with the page
                    // orientation is turned by 90 degrees: on a portrait page (orientation 1) a
                    // wider-than-tall image gets -90, and on a landscape page (orientation 2) a
                    // taller-than-wide one gets 90. A rotated image is laid out with its width and
                    // height swapped, matching how it will stand on the page. Other pdfCopies
                    // values lay out every image unrotated.
                    if (PdfSettings.pdfCopies == 1) {
                        if (PdfSettings.pageOrientation == 1) {
                            if (image.getHeight() < image.getWidth()) {
                                image.setRotationDegrees(-90);
                                rect = new Rect(0, 0, page_width, page_height);
                                ImageLayout.layout(page_width, page_height, ((int) (image.getHeight())), ((int) (image.getWidth())), false, rect);
                            } else {
                                rect = new Rect(0, 0, page_width, page_height);
                                ImageLayout.layout(page_width, page_height, ((int) (image.getWidth())), ((int) (image.getHeight())), false, rect);
                            }
                        }
                        if (PdfSettings.pageOrientation == 2) {
                            if (image.getHeight() > image.getWidth()) {
                                image.setRotationDegrees(90);
                                rect = new Rect(0, 0, page_width, page_height);
                                ImageLayout.layout(page_width, page_height, ((int) (image.getHeight())), ((int) (image.getWidth())), false, rect);
                            } else {
                                rect = new Rect(0, 0, page_width, page_height);
                                ImageLayout.layout(page_width, page_height, ((int) (image.getWidth())), ((int) (image.getHeight())), false, rect);
                            }
                        }
                    } else {
                        rect = new Rect(0, 0, page_width, page_height);
                        ImageLayout.layout(page_width, page_height, ((int) (image.getWidth())), ((int) (image.getHeight())), false, rect);
                    }
                    // setPageSize applies to pages started after this call, keeping each new page
                    // at the configured rectangle.
                    doc.setPageSize(PdfSettings.pageRect);
                    // scaleToFit keeps the image's aspect ratio while fitting it within the margin
                    // box.
                    image.scaleToFit(page_width, page_height);
                    // The image is centered using the width and height that rect holds after
                    // ImageLayout.layout; if rect stays at 535 by 757 on an A4 page, the offsets
                    // are (595 - 535) / 2 = 30 and (842 - 757) / 2 = 42.5 points.
                    image.setAbsolutePosition((PdfSettings.pageRect.getWidth() - rect.width()) / 2, (PdfSettings.pageRect.getHeight() - rect.height()) / 2);
                    doc.add(image);
                }
            }
        } catch (Throwable e) {
            // Clearing ready keeps the share step from running for a failed or partial file; the
            // toast is posted to the UI thread because Toast must be shown there.
            ready = false;
            activity.runOnUiThread(()-> showError(activity, e));
        }
        // close() flushes the PDF. When open() was never reached, the stream is closed directly.
        if (doc.isOpen()) doc.close();
        else closeQuietly(out);
        // A final copy is needed for the lambda. The flag is written on the UI thread right before
        // shareFileIfReady reads it, so both happen in the same posted task.
        boolean written = ready;
        activity.runOnUiThread(()-> {
            shareReady = written;
            shareFileIfReady(pdfFilePath, activity, folderName, finalResolve, folder);
        });
    }

    private static void showErrorToast(Activity activity, Throwable e) {
        Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
    }

    /** Closes {@code out} if it is set, ignoring errors. */
    private static void closeQuietly(FileOutputStream out) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    /** Shares an already-written PDF at {@code pdfFilePath}. Unlike {@link #shareFileIfReady},
     *  it shares unconditionally. */
    private static void shareFile(String pdfFilePath, Activity activity, String folderName, ResolveInfo finalResolve, DocumentFolder folder) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("*/*");
            File newPdfFile = new File(pdfFilePath);
            Uri outputPdfUri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".com.alreno.photoscannerpdftrial.provider", newPdfFile);
            share.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            share.putExtra(Intent.EXTRA_SUBJECT, folderName);
            share.putExtra(Intent.EXTRA_TEXT, "");
            share.putExtra(Intent.EXTRA_STREAM, outputPdfUri);
            ActivityInfo activityInfo = finalResolve.activityInfo;
            share.setClassName(activityInfo.packageName, activityInfo.name);
            if (finalResolve.activityInfo.packageName.contentEquals("com.google.android.apps.docs")) {//google docs
                Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                        .setType("application/pdf")
                        .setStream(outputPdfUri)
                        .getIntent()
                        .setPackage("com.google.android.apps.docs");

                activity.startActivity(shareIntent);
            } else if (finalResolve.activityInfo.name.contentEquals("org.vudroid.core.MainBrowserActivity")) {
                Intent backIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                backIntent.putExtra(Intent.EXTRA_TITLE, folder.getName() + ".pdf");
                backIntent.addCategory(Intent.CATEGORY_OPENABLE);
                backIntent.setType("application/pdf");

                ((DocumentActivity)activity).setPathToTempPdfFile(pdfFilePath);

                // Same cast as in shareFileIfReady: this branch needs the caller's activity to be
                // a DocumentActivity, and the result returns under request code 12.
                activity.startActivityForResult(backIntent, 12);
            } else {//another intent-receiver
                activity.startActivity(share);
            }
            if (SettingsPrefs.openPdf == 1) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(outputPdfUri, "application/pdf"); //Set type pdf
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            }
        } catch (Throwable e) {
            // This runs on the UI thread because writeSinglePage posts it there, so the toast can
            // be shown directly.
            showErrorToast(activity, e);
        }
    }

    /** Builds a one-page PDF from {@code page} on a background thread, then shares it once written.
     *  Same pipeline as {@link #writePages}, for a single page. */
    private static void writeSinglePage(Document doc, String pdfFilePath, PageItem page,
                                        DocumentFolder folder, Activity activity,
                                        String folderName, ResolveInfo finalResolve) {
        // This mirrors writePages for one page but has no shareReady gate. The share step follows
        // only when the page was written.
        FileOutputStream out = null;
        // written turns true only after doc.add succeeds, so a failure at any earlier step skips
        // the share.
        boolean written = false;
        try {
            out = new FileOutputStream(pdfFilePath);
            PdfWriter.getInstance(doc, out);
            PdfSettings.pageRect = pageSizeFor(PdfSettings.pageSize);
            if (PdfSettings.pageOrientation == 2) PdfSettings.pageRect = PdfSettings.pageRect.rotate();
            Image firstImage = Image.getInstance(page.getPath());
            firstImage.scaleToFit(PdfSettings.pageRect.getWidth(), PdfSettings.pageRect.getHeight());
            firstImage.setAlignment(Image.MIDDLE);
            doc.open();
            doc.setPageSize(PdfSettings.pageRect);
            int page_width = (int) PdfSettings.pageRect.getWidth();
            int page_height = (int) PdfSettings.pageRect.getHeight();
            if (PdfSettings.margins == 1) {
                page_width = (int) (PdfSettings.pageRect.getWidth() * 0.9f);
                page_height = (int) (PdfSettings.pageRect.getHeight() * 0.9f);
            } else if (PdfSettings.margins == 2) {
                page_width = (int) (PdfSettings.pageRect.getWidth() * 0.8f);
                page_height = (int) (PdfSettings.pageRect.getHeight() * 0.8f);
            }
            Rect rect = new Rect(0, 0, page_width, page_height);
            doc.newPage();
            Image image = Image.getInstance(page.getPath());
            if (PdfSettings.recompressJpeg) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 3;
                opt.inPurgeable = true;
                opt.inScaled = true;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(page.getPath(), opt);

                String dir = StoragePaths.tempDir + StoragePaths.separator + folder.getName() + StoragePaths.separator + page.getFileName();
                BitmapSaver.getOrCreateDirectory(dir);

                FileOutputStream outp = new FileOutputStream(dir + StoragePaths.separator + "temp.jpg");
                try {
                    if (PdfSettings.jpegQualityDefault == 90) bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outp);
                    else if (PdfSettings.jpegQualityDefault == 50) bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outp);
                    outp.flush();
                } finally {
                    outp.close();
                }
                image = Image.getInstance(dir + StoragePaths.separator + "temp.jpg");
                image.setCompressionLevel(9);
            }

            if (PdfSettings.pdfCopies == 1) {
                if (PdfSettings.pageOrientation == 1) {
                    if (image.getHeight() < image.getWidth()) {
                        image.setRotationDegrees(-90);
                        rect = new Rect(0, 0, page_width, page_height);
                        ImageLayout.layout(page_width, page_height, ((int) (image.getHeight())), ((int) (image.getWidth())), false, rect);
                    } else {
                        rect = new Rect(0, 0, page_width, page_height);
                        ImageLayout.layout(page_width, page_height, ((int) (image.getWidth())), ((int) (image.getHeight())), false, rect);
                    }
                }
                if (PdfSettings.pageOrientation == 2) {
                    if (image.getHeight() > image.getWidth()) {
                        image.setRotationDegrees(90);
                        rect = new Rect(0, 0, page_width, page_height);
                        ImageLayout.layout(page_width, page_height, ((int) (image.getHeight())), ((int) (image.getWidth())), false, rect);
                    } else {
                        rect = new Rect(0, 0, page_width, page_height);
                        ImageLayout.layout(page_width, page_height, ((int) (image.getWidth())), ((int) (image.getHeight())), false, rect);
                    }
                }
            } else {
                rect = new Rect(0, 0, page_width, page_height);
                ImageLayout.layout(page_width, page_height, ((int) (image.getWidth())), ((int) (image.getHeight())), false, rect);
            }
            doc.setPageSize(PdfSettings.pageRect);
            image.scaleToFit(page_width, page_height);
            image.setAbsolutePosition((PdfSettings.pageRect.getWidth() - rect.width()) / 2, (PdfSettings.pageRect.getHeight() - rect.height()) / 2);
            doc.add(image);
            written = true;
        } catch (Error | Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(()-> showErrorToast(activity, e));
        }
        // As in writePages, closing an open Document flushes the PDF, while an unopened one leaves
        // only the raw stream to close.
        if (doc.isOpen()) doc.close();
        else closeQuietly(out);
        if (written) activity.runOnUiThread(()-> shareFile(pdfFilePath, activity, folderName, finalResolve, folder));
    }

    /** Exports and shares only the page at {@code pageIndex} in {@code folder} as a one-page PDF,
     *  written to {@code StoragePaths.pdfDir + folder.getName() + ".pdf"}. */
    public static void exportSinglePage(Activity activity, ResolveInfo finalResolve, DocumentFolder folder, int pageIndex) {
        String folderName = folder.getName();
        applySettings();

        // Only the PDF root directory is created; the single-page file goes to the same path as a
        // full export of this folder and replaces it.
        BitmapSaver.getOrCreateDirectory(StoragePaths.pdfRootDir);

        // The page is taken on the caller's thread, so an index outside the folder's pages throws
        // here before any job is queued.
        PageItem page = folder.getPages().get(pageIndex);

        String pdfFilePath = StoragePaths.pdfDir + folder.getName() + ".pdf";

        Document doc = new Document();

        executor.execute(() -> writeSinglePage(doc, pdfFilePath, page, folder, activity, folderName, finalResolve));
    }

    /**
     * Quality 2 keeps the original images. Quality 1 re-encodes at JPEG 90 and quality 0 at 50.
     * Other values leave the previous recompressJpeg and quality unchanged.
     */
    public static void applySettings() {
        if (PdfSettings.quality == 2) {
            PdfSettings.recompressJpeg = false;
        }
        if (PdfSettings.quality == 1) {
            PdfSettings.recompressJpeg = true;
            PdfSettings.jpegQualityDefault = 90;
        }
        if (PdfSettings.quality == 0) {
            PdfSettings.recompressJpeg = true;
            PdfSettings.jpegQualityDefault = 50;
        }
    }
}
