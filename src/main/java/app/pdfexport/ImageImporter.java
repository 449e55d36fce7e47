/*
 * Imports a single JPEG or PNG file as a new page, either into an existing DocumentFolder or into
 * a freshly created one. Both public entry points queue the work on one shared single-thread
 * executor, so imports run one at a time in the order requested and the listener is called on that
 * worker thread. Each import decodes through BitmapLoader.decodeWithRetry into the static
 * Dimensions.bmp, writes it as a quality-100 JPEG named by the current time into the project
 * folder, copies that file into the project's original directory, then saves and adds a PageItem.
 */
package app.pdfexport;

import documents.ArchiveItem;
import documents.DocumentFolder;

import android.graphics.Bitmap;
import android.util.Log;

import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import app.scan.BitmapSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageImporter {
    private static final String tag = "|||| "+ImageImporter.class.getSimpleName()+" :";

    public interface ImportListener {
        void onFinishImport(ArchiveItem item);
    }

    /**
     * Thread::new serves as the ThreadFactory, so the one worker is a plain thread made by the
     * executor when work is first queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(Thread::new);

    public static void importImage(DocumentFolder project, String imagePath, ImportListener importListener) {
        Log.e(tag, "startImport :: path = " + imagePath);

        executor.execute(() -> processImage(imagePath, project, importListener));
    }

    public static void importImageAsProject(String imagePath, ImportListener importListener) {
        Log.e(tag, "startImport :: path = " + imagePath);

        executor.execute(() -> processImageAsProject(imagePath, importListener));
    }

    private static void processImage(String imagePath, DocumentFolder project, ImportListener importListener) {
        // The check is on the path's ending only, case-sensitive and without a dot, so a name
        // ending in JPG or jpeg is skipped; a skipped file never reaches the listener.
        if(!imagePath.endsWith("jpg") && !imagePath.endsWith("png")) {
            Log.e(tag, "startImport :: file is not .jpg :: path = "+imagePath);
            return;
        }

        try {
            // The decoded bitmap is published through the static Dimensions.bmp, which the
            // following steps read; a null result (every decode attempt failed) ends the import
            // silently.
            Dimensions.bmp = BitmapLoader.decodeWithRetry(imagePath);
            Dimensions.createBitmapForDisplaying();

            if (Dimensions.bmp != null) {
                SettingsPrefs.saveCropCorners(null, "contour", Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), false);

                // The millisecond timestamp names both the page in the project folder and its copy
                // in the original directory, tying the two files together.
                long number = System.currentTimeMillis();
                String pathToNewPage = project.getPath()+StoragePaths.separator+number+".jpg";
                StoragePaths.cacheRoot = pathToNewPage;
                Log.e(tag, "startImport :: pathToNewPage = "+pathToNewPage);

                // PNG input is also stored as JPEG here, since the page file always gets a .jpg
                // name and JPEG encoding.
                OutputStream out = new FileOutputStream(pathToNewPage);
                // write the compressed bitmap at the destination specified by filename.
                Dimensions.bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                String dstPath = project.getOriginalDir() + StoragePaths.separator + number + ".jpg";

                File sourcePage = new File(pathToNewPage);
                File destPage = new File(dstPath);
                BitmapSaver.getOrCreateDirectory(project.getOriginalDir());
                BitmapSaver.copyFileStream(sourcePage, destPage);

                PageItem page = new PageItem(project);
                page.save();
                project.addPage(page);
                // Reached only after the page is saved; any exception above is printed and the
                // listener is not called, so callers get no failure signal.
                importListener.onFinishImport(project);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    private static void processImageAsProject(String imagePath, ImportListener importListener) {
        if(!imagePath.endsWith("jpg") && !imagePath.endsWith("png")) {
            Log.e(tag, "startImport :: file is not .jpg :: path = "+imagePath);
            return;
        }

        try {
            // Same steps as processImage, except that the page goes into a new DocumentFolder
            // created here, which the listener then receives.
            DocumentFolder project = new DocumentFolder();

            Dimensions.bmp = BitmapLoader.decodeWithRetry(imagePath);
            Dimensions.createBitmapForDisplaying();

            if (Dimensions.bmp != null) {
                SettingsPrefs.saveCropCorners(null, "contour", Dimensions.bmp.getWidth(), Dimensions.bmp.getHeight(), false);

                long number = System.currentTimeMillis();
                String pathToNewPage = project.getPath()+StoragePaths.separator+number+".jpg";
                StoragePaths.cacheRoot = pathToNewPage;
                Log.e(tag, "startImport :: pathToNewPage = "+pathToNewPage);

                OutputStream out = new FileOutputStream(pathToNewPage);
                // write the compressed bitmap at the destination specified by filename.
                Dimensions.bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();

                String dstPath = project.getOriginalDir() + StoragePaths.separator + number + ".jpg";

                File sourcePage = new File(pathToNewPage);
                File destPage = new File(dstPath);
                BitmapSaver.getOrCreateDirectory(project.getOriginalDir());
                BitmapSaver.copyFileStream(sourcePage, destPage);

                PageItem page = new PageItem(project);
                page.save();
                project.addPage(page);
                importListener.onFinishImport(project);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
