/*
 * Builds the app's directory paths and creates those directories on disk. initStoragePaths runs
 * its body only while documentsDir is null. When external storage is not mounted, it shows a toast
 * and leaves the paths unset, so a later call tries again. The working directories sit under the
 * app-specific external Documents folder and the OCR data path under the app-specific Downloads
 * folder. The two getter methods compute public paths afresh on each call.
 */
package com.alreno.photoscannerpdftrial.settings;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import app.scan.BitmapSaver;
import app.scan.ToastHelper;

import com.alreno.photoscannerpdftrial.StringIds;

import java.io.File;

public final class StoragePaths {
    public final static String separator = File.separator;

    private final static String logTag = "||||" + StoragePaths.class.getSimpleName();

    public static String rootDir;

    public static String documentsDir;
    public static String pdfDir;
    public static String originalDir;
    public static String tempDir;

    public static String pdfRootDir;
    public static String publicHiddenDir;
    public static String publicPhotoScannerDir;


    public static String tessdataDir;


    public static String cacheRoot;
    public static String ocrDir;
    /**
     * Appended to the app-specific Downloads path to form tessdataDir, with tessdata nested under
     * tesseract-ocr.
     */
    final public static String tessdataSubpath = separator+"tessdata"+separator+"tesseract-ocr"+separator+"tessdata"+separator;
    /**
     * Looks for name plus .txt inside ocrDir, so initStoragePaths must have set ocrDir first.
     */
    public static boolean ocrFileExists(String name){
        return new File(StoragePaths.ocrDir + name + ".txt").exists();
    }


    public static void initStoragePaths(Activity activity){

        if(StoragePaths.documentsDir == null) {

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                ToastHelper.showResourceOnUiThread(activity, StringIds.storageUnavailable); // SD-card is not accessible.
            }else {
                StoragePaths.rootDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                Log.e(logTag, "pathToRoot = " + StoragePaths.rootDir);

                // The two public folders are only named here, not created.
                StoragePaths.publicPhotoScannerDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath()+separator+"PhotoScannerPDF";
                StoragePaths.publicHiddenDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath()+separator+".PhotoScannerPDF";

                StoragePaths.pdfRootDir = StoragePaths.rootDir + separator + "PDFs" + separator;
                // pdfDir starts equal to pdfRootDir; the settings screen shows pdfDir as the save
                // path.
                StoragePaths.pdfDir = StoragePaths.rootDir + separator + "PDFs" + separator;
                tessdataDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + tessdataSubpath;

                StoragePaths.ocrDir = StoragePaths.rootDir + separator + "OCR" + separator;
                StoragePaths.originalDir = StoragePaths.rootDir + separator + "Original" + separator;
                // tempDir has no trailing separator, unlike the other directories built here.
                StoragePaths.tempDir = StoragePaths.rootDir + separator + "Temp";

                StoragePaths.documentsDir = StoragePaths.rootDir+separator+"Documents"+separator;

                BitmapSaver.getOrCreateDirectory(StoragePaths.pdfRootDir);
                BitmapSaver.getOrCreateDirectory(StoragePaths.rootDir);
                BitmapSaver.getOrCreateDirectory(StoragePaths.documentsDir);
                BitmapSaver.getOrCreateDirectory(StoragePaths.originalDir);
                BitmapSaver.getOrCreateDirectory(StoragePaths.ocrDir);
                BitmapSaver.getOrCreateDirectory(StoragePaths.tempDir);
                // The Recent folder is created inside Original, after Original itself.
                BitmapSaver.getOrCreateDirectory(StoragePaths.originalDir + "Recent" + separator);
            }
        }
    }

    /**
     * Rebuilt on every call from the public Pictures folder and ending in a separator. It is not
     * created here.
     */
    public static String getPicturesDirPath(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()+separator+"PhotoScanner"+separator;
    }

    /**
     * Points at the root of shared external storage, with no trailing separator.
     */
    public static String getPdfAppDirPath(){
        return Environment.getExternalStorageDirectory().getPath()+separator+"PhotoScannerPDF";
    }


}
