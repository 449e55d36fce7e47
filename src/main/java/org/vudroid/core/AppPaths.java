package org.vudroid.core;

import com.alreno.photoscannerpdftrial.settings.StoragePaths;

/**
 * Folders chosen in the file browser. The save flows leave the chosen folder here for the screen
 * that started the browser; the two storage folders start at the app's public picture and PDF
 * folders.
 */
public final class AppPaths {
    public static String appName = "PhotoScanner";

    public static String imagesPath = StoragePaths.getPicturesDirPath();
    public static String pdfDocsPath = StoragePaths.getPdfAppDirPath() + StoragePaths.separator;

    public static String txtSavePath;
    public static String jpgSavePath;
    public static String pdfDocPath;

    private AppPaths() {
    }
}
