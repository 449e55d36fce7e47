/*
 * Imports every page of a PDF file as image pages, either into an existing DocumentFolder or into
 * a new one. Both entry points queue the work on one shared single-thread executor, so imports run
 * one after another and the listener methods are called on that worker thread. Each page is
 * rendered through vudroid's PdfContext at its own width and height, saved as a timestamp-named
 * JPEG, saved again as a scaled thumbnail prefixed with th, copied into the project's original
 * directory, and recorded as a saved PageItem. Any exception stops the import and reports onError.
 */
package app.pdfexport;

import documents.ArchiveItem;
import documents.DocumentFolder;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import app.scan.BitmapSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

public class PdfImporter {
    private static final String tag = "||||"+ PdfImporter.class.getSimpleName();

    public interface PdfImportListener {
        void onFinishImport(ArchiveItem item);
        void onError();
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(Thread::new);

    public static void importPdfIntoProject(DocumentFolder project, String pdfPath, PdfImportListener importListener) {
        Log.e(tag, "startImport :: path to pdf = "+pdfPath);

        executor.execute(() -> importPdfPagesInto(pdfPath, project, importListener));
    }

    public static void importPdf(String pdfPath, PdfImportListener importListener) {
        Log.e(tag, "startImport :: path to pdf = "+pdfPath);

        executor.execute(() -> importPdfPagesAsProject(pdfPath, importListener));
    }


    private static void importPdfPagesInto(String pdfPath, DocumentFolder project, PdfImportListener importListener) {
        // A path not ending in pdf returns silently: neither onFinishImport nor onError is called,
        // so a caller waiting on the listener gets nothing.
        if(!pdfPath.endsWith("pdf")) return;

        try {
            // No null check here: a null document fails at getPageCount and ends in onError
            // through the catch below.
            CodecDocument codecDoc = new PdfContext().openDocument(pdfPath);

            int pageCount = codecDoc.getPageCount();
            Bitmap bitmap = null;

            for (int i = 0; i < pageCount; i++) // Iterate through all pages.
            {
                CodecPage page = codecDoc.getPage(i);
                int targetWidth = page.getWidth();
                int targetHeight = page.getHeight();

                boolean rendered = false;
                // There is no retry limit: the loop leaves only when renderBitmap returns without
                // an OutOfMemoryError, with System.gc as a hint between attempts; any other
                // exception goes to the outer catch.
                while(!rendered) { // retry rendering after an OOM error
                    try {
                        bitmap = page.renderBitmap(targetWidth, targetHeight, new RectF(100, 100, 100, 100));
                        rendered = true;
                    }catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                    }
                }

                // A null render skips the page without creating a PageItem, so the project can end
                // up with fewer pages than the PDF.
                if(bitmap != null) {
                    long number = System.currentTimeMillis();
                    String pathToNewPage = project.getPath()+StoragePaths.separator+number+".jpg";
                    BitmapSaver.saveBitmap(bitmap, pathToNewPage);

                    // The thumbnail width is 1.5 times maxImageSize whatever the page size, with
                    // height scaled by the same ratio: with maxImageSize 800 and a 1600x2000
                    // render, the ratio is 0.5 × 1.5 = 0.75, giving 1200x1500, and the int cast
                    // truncates fractions.
                    float scaleRatio = (float)SettingsPrefs.maxImageSize / bitmap.getWidth();
                    scaleRatio *= 1.5f;
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()*scaleRatio),(int)(bitmap.getHeight()*scaleRatio),false);

                    BitmapSaver.saveBitmap(newBitmap, project.getPath()+StoragePaths.separator+"th"+number+".jpg");

                    String dstPath = project.getOriginalDir() + StoragePaths.separator + number + ".jpg";

                    File sourcePage = new File(pathToNewPage);
                    File destPage = new File(dstPath);
                    // The copy is made from the file saved above, so it must come after
                    // saveBitmap.
                    BitmapSaver.getOrCreateDirectory(project.getOriginalDir());
                    BitmapSaver.copyFileStream(sourcePage, destPage);

                    Log.e(tag, "startImport :: before creating new PageItem");
                    PageItem currentPageItem = new PageItem(project);
                    currentPageItem.save();
                    project.addPage(currentPageItem);
                    // Both bitmaps are recycled only after the thumbnail save, the last step that
                    // reads them.
                    bitmap.recycle();
                    newBitmap.recycle();
                }
            }

            // Called once, on the worker thread, after every page. An exception skips it and
            // calls onError instead.
            importListener.onFinishImport(project);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "startImport :: exception = "+e.getMessage());
            importListener.onError();
        }
    }

    private static void importPdfPagesAsProject(String pdfPath, PdfImportListener importListener) {
        if(!pdfPath.endsWith("pdf"))
        {
            Log.e(tag, "startImport :: it is not pdf file!");
            return;
        }
        // Created before the try so the loop can fill it; on failure it is not passed to the
        // listener.
        DocumentFolder project = new DocumentFolder();

        try {
            CodecDocument codecDoc = new PdfContext().openDocument(pdfPath);

            // Only this path checks for a null document, reporting onError and stopping before any
            // page work.
            if(codecDoc == null) {
                Log.e(tag, "startImport :: document is NULL");
                importListener.onError();
                return;
            }

            int pageCount = codecDoc.getPageCount();
            Bitmap bitmap = null;

            for (int i = 0; i < pageCount; i++) // Iterate through all pages.
            {
                CodecPage page = codecDoc.getPage(i);
                int targetWidth = page.getWidth();
                int targetHeight = page.getHeight();

                boolean rendered = false;
                while(!rendered) { // retry rendering after an OOM error
                    try {
                        bitmap = page.renderBitmap(targetWidth, targetHeight, new RectF(100, 100, 100, 100));
                        rendered = true;
                    }catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                    }
                }

                if(bitmap != null) {
                    long number = System.currentTimeMillis();
                    String pathToNewPage = project.getPath()+StoragePaths.separator+number+".jpg";
                    // Here the full page is written directly as a quality-100 JPEG instead of
                    // through BitmapSaver.saveBitmap; the thumbnail and copy steps match
                    // importPdfPagesInto.
                    OutputStream out = new FileOutputStream(pathToNewPage);
                    // write the compressed bitmap at the destination specified by filename.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    float scaleRatio = (float)SettingsPrefs.maxImageSize / bitmap.getWidth();
                    scaleRatio *= 1.5f;
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()*scaleRatio),(int)(bitmap.getHeight()*scaleRatio),false);

                    BitmapSaver.saveBitmap(newBitmap, project.getPath()+StoragePaths.separator+"th"+number+".jpg");

                    String dstPath = project.getOriginalDir() + StoragePaths.separator + number + ".jpg";

                    File sourcePage = new File(pathToNewPage);
                    File destPage = new File(dstPath);
                    BitmapSaver.getOrCreateDirectory(project.getOriginalDir());
                    BitmapSaver.copyFileStream(sourcePage, destPage);

                    Log.e(tag, "startImport :: before creating new PageItem");
                    PageItem currentPageItem = new PageItem(project);
                    currentPageItem.save();
                    project.addPage(currentPageItem);
                    bitmap.recycle();
                    newBitmap.recycle();
                }
            }

            // Reached after every page; the new project goes to the listener on the worker thread.
            importListener.onFinishImport(project);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "startImport :: exception = "+e.getMessage());
            importListener.onError();
        }
    }
}
