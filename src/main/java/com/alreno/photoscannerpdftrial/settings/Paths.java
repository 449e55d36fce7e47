/*
 * Builds, and keeps in static fields, the folders on external storage that hold scanned document
 * pages, their original images and OCR text. initial_paths_init runs first: it sets pathToRoot,
 * PDFPrefix and the base path from AppSettings, then moves leftover page folders into "Recent"
 * subfolders. archive_paths_init and update_document_paths then derive the current document's
 * page, original and OCR folders from path, a category and folderName. The remaining helpers build
 * per-page file names inside the folders those calls last set, so they read whatever state the
 * latest init left.
 */
package com.alreno.photoscannerpdftrial.Settings;

import android.app.Activity;
import android.os.Environment;

import com.alreno.photoscannerpdftrial.Archive.ArchiveDataManager;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Model;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.AlrenoToast;
import com.alreno.photoscannerpdftrial.Utils.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Paths {
    /**
     * Stays "New Document" until update_document_paths replaces it with the selected model's name;
     * archive_paths_init uses whatever value it holds at call time.
     */
    public static String folderName = "New Document";
    public static String folderPrefix = ".PhotoScannerPDF";
    /**
     * Used only to name the PDF output folder under the storage root; folderPrefix names the
     * working folder under path.
     */
    public static String oldFolderPrefix = "PhotoScannerPDF";
    public static String path;
    public static String PDFPrefix;
    public static String pathToSavePDFdocuments;
    public static String pathToSavePDForJPGimages;
    public static String pathToRoot;
    public static String pathForSaveJPGpage;
    public static String pathForSavePDFpage;
    public static String pathForSaveTXT;
    public static String selectedImagePath;
    public static File pdfDir;
    public static String fullPath;
    public static File currentDir;
    public static String tempPath;
    public static String tempfilePDFpath;

    public static String originalFolderFullPath;
    public static String originalFolderName = "Original";
    public static File originalDir;

    public static String ocrTextFolderFullPath;
    public static String ocrTextFolderName = "OCR";
    public static File ocrDir;






    // functions:

    public static void initial_paths_init(Activity activity) {
        // If external storage is not mounted, only a toast is shown and none of the path fields
        // are set.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            pathToRoot = Environment.getExternalStorageDirectory().getPath();
            // For a root of "/storage/emulated/0" this gives "/storage/emulated/0/PhotoScannerPDF
            // PDFs/".
            PDFPrefix = Paths.pathToRoot+"/"+oldFolderPrefix+" PDFs/";
            pdfDir = StorageUtils.makeFolder(PDFPrefix);
            AppData.AlrenoLog(AppData.CommonTAG, "Create folder: "+ PDFPrefix);
            // Saved settings win over the defaults: the PDF default is the folder just created,
            // and the image default is the storage root with a trailing slash.
            pathToSavePDFdocuments = AppSettings.getString("PathToSavePDFdocs", PDFPrefix);
            Paths.pathToSavePDForJPGimages = AppSettings.getString("PathToSaveImages", Paths.pathToRoot+"/");

            AppData.AlrenoLog(AppData.CommonTAG, "PDF folder path: "+ pathToSavePDFdocuments);

            AppData.AlrenoLog(AppData.CommonTAG, "custom SD document path: "+pathToSavePDFdocuments);

            if(Paths.pathToSavePDForJPGimages!=null)
            {
                // Strips one trailing slash so later joins with "/" do not double it, e.g.
                // "/sdcard/" becomes "/sdcard".
                if (Paths.pathToSavePDForJPGimages.substring(Paths.pathToSavePDForJPGimages.length() - 1).contentEquals("/"))
                    Paths.path = (String) pathToSavePDForJPGimages.subSequence(0, pathToSavePDForJPGimages.length() - 1);
                else Paths.path = Paths.pathToSavePDForJPGimages;
                AppData.AlrenoLog("PATH", Paths.path);
            }
            else Paths.path = Environment.getExternalStorageDirectory().getPath();

            File pdfPageFolder = new File(Paths.path+"/"+folderPrefix+"/");
            // accept only directories
            FileFilter directoryFilter = new FileFilter() {
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            };
            // File.listFiles returns null when the folder does not exist, which the check below
            // handles.
            File[] inFiles = pdfPageFolder.listFiles(directoryFilter);

            // Creates Documents/Recent before any rename so the move target's parent exists.
            StorageUtils.makeFolder(Paths.path+"/"+folderPrefix+"/Documents/Recent/");

            if (inFiles != null && inFiles.length > 0) {
                // move existing page dirs to "Recent" folder:
                for(int i=0; i<inFiles.length; ++i){
                    // Only non-empty folders are moved; the excluded names are working folders
                    // that must stay directly under the prefix folder.
                    if (inFiles[i].listFiles().length > 0) {
                        if(!inFiles[i].getName().contentEquals("tessdata") &&
                           !inFiles[i].getName().contentEquals("RecentPages") &&
                           !inFiles[i].getName().contentEquals("Temp") &&
                           !inFiles[i].getName().contentEquals("Original") &&
                           !inFiles[i].getName().contentEquals("OCR")) {
                            String prevPath = inFiles[i].getAbsolutePath();
                            // The boolean result of renameTo is not checked, so a folder that
                            // cannot be moved simply stays where it was.
                            inFiles[i].renameTo(new File(Paths.path + "/" + folderPrefix + "/Documents/Recent/" + inFiles[i].getName()));
                            AppData.AlrenoLog(AppData.CommonTAG, "rename from " + prevPath + " to " + inFiles[i].getAbsolutePath());
                        }
                    }
                }
            }


            File originalFolder = new File(Paths.path+"/"+folderPrefix+"/Original/");
            StorageUtils.makeFolder(Paths.path+"/"+folderPrefix+"/Original/Recent/");

            // accept only directories
            FileFilter originalDirectoryFilter = new FileFilter() {
                public boolean accept(File file) {
                    return file.isDirectory();
                }
            };
            // Unlike the documents loop above, every subfolder of Original is moved, with no
            // emptiness or name checks.
            File[] inOriginalFiles = originalFolder.listFiles(originalDirectoryFilter);
            if (inOriginalFiles != null && inOriginalFiles.length > 0) {
                // move existing original dirs to "Recent" folder:
                for(int i=0; i<inOriginalFiles.length; ++i){
                    String prevPath = inOriginalFiles[i].getAbsolutePath();
                    inOriginalFiles[i].renameTo(new File(Paths.path + "/" + folderPrefix + "/Original/Recent/" + inOriginalFiles[i].getName()));
                    AppData.AlrenoLog(AppData.CommonTAG, "rename from " + prevPath + " to " + inOriginalFiles[i].getAbsolutePath());
                }
            }
        }else{
            AlrenoToast.showNewToast(activity, R.string.messageSDcardIsNotAvailable);
        }
    }

    /**
     * Returns a folder name "Doc dd.MM.yyyy HH.mm" from the current minute. While a folder with
     * that name exists and has entries, the suffix " (1)", " (2)", … is tried next. An existing
     * empty folder is reused. The exists() test short-circuits before the length check, so the
     * null listing of a missing folder is never read. fullPath and currentDir are locals, so the
     * static fields are not touched.
     */
    public static String createNewName(String category) {
        String text = new SimpleDateFormat("dd.MM.yyyy HH.mm").format(new Date());
        String id_name = "Doc " + text;
        String fullPath = Paths.path+"/"+folderPrefix+"/Documents/"+category+"/" + id_name;
        File currentDir = new File(fullPath);
        File[] inFiles = currentDir.listFiles();
        for (int i = 1; currentDir.exists() && inFiles.length > 0; i++) {
            id_name = "Doc " + text + " (" + Integer.toString(i) + ")";
            fullPath = Paths.path+"/"+folderPrefix+"/Documents/"+category+"/" + id_name;
            currentDir = new File(fullPath);
            inFiles = currentDir.listFiles();
        }
        return id_name;
    }

    /**
     * Sets the page, temp, OCR and original folders for the current folderName under
     * selectedCategory and creates them.
     */
    public static void archive_paths_init(Activity activity, String selectedCategory) {
        fullPath = Paths.path+"/"+folderPrefix+"/Documents/"+ selectedCategory +"/" + folderName+"/";
        currentDir = StorageUtils.makeFolder(fullPath);
        AppData.AlrenoLog(AppData.CommonTAG, "currentDir folder created: " + fullPath);

        // Resets any earlier change to originalFolderName so the original path below uses
        // "Original".
        originalFolderName = "Original";
        tempPath = Paths.path+"/"+ folderPrefix +"/RecentPages/";
        StorageUtils.makeFolder(tempPath);

        ocrTextFolderFullPath = Paths.path+"/"+ folderPrefix +"/"+ocrTextFolderName+"/"+ selectedCategory +"/" + folderName+"/";
        // Must follow the assignment above, because make_ocr_directory creates
        // ocrTextFolderFullPath. Its category folder comes from
        // ArchiveDataManager.selectedCategory, not from this method's parameter.
        make_ocr_directory();

        originalFolderFullPath = Paths.path+"/"+ folderPrefix +"/"+originalFolderName+"/"+ selectedCategory +"/" + Paths.folderName+"/";
        originalDir = StorageUtils.makeFolder(originalFolderFullPath);
        AppData.AlrenoLog(AppData.CommonTAG, "originalDir folder created: " + originalFolderFullPath);
    }

    /**
     * Switches the shared folder fields to the document named by selectedModel. The page and OCR
     * folders are created, while the original folder is only described.
     */
    public static void update_document_paths(String selectedCategory, Model selectedModel) {
        AppData.AlrenoLog(AppData.CommonTAG, "update_document_paths");

        // update paths:
        Paths.folderName = selectedModel.getName();
        AppData.AlrenoLog(AppData.CommonTAG, "folder id_name: "+Paths.folderName);

        Paths.fullPath = Paths.path+"/"+folderPrefix+"/Documents/"+selectedCategory +"/" + Paths.folderName+"/";
        AppData.AlrenoLog(AppData.CommonTAG, "fullPath: "+Paths.fullPath);
        Paths.currentDir = StorageUtils.makeFolder(Paths.fullPath);
        if(Paths.currentDir!=null) AppData.AlrenoLog(AppData.CommonTAG, "Create non-null current dir: "+Paths.fullPath);

        Paths.originalFolderFullPath = Paths.path + "/" + folderPrefix + "/" + Paths.originalFolderName + "/" + selectedCategory + "/" + Paths.folderName + "/";
        AppData.AlrenoLog(AppData.CommonTAG, "originalFolderFullPath: " + Paths.originalFolderFullPath);
        // Only a File object; the folder itself is created later on demand by
        // get_original_file_path.
        Paths.originalDir = new File(Paths.originalFolderFullPath);
        if (Paths.originalDir != null)
            AppData.AlrenoLog(AppData.CommonTAG, "Create non-null original dir: " + Paths.originalFolderFullPath);

        Paths.ocrTextFolderFullPath = Paths.path+"/"+ folderPrefix +"/"+ocrTextFolderName+"/"+ selectedCategory +"/" + folderName+"/";
        AppData.AlrenoLog(AppData.CommonTAG, "ocrTextFolderFullPath: "+ocrTextFolderFullPath);
        Paths.ocrDir = StorageUtils.makeFolder(ocrTextFolderFullPath);
        if(Paths.ocrDir!=null) AppData.AlrenoLog(AppData.CommonTAG, "Create non-null ocr dir: "+Paths.ocrTextFolderFullPath);

    }

    public static void make_ocr_directory() {
        // Creates the parent levels one by one before the full OCR folder.
        StorageUtils.makeFolder(Paths.path + "/" + folderPrefix + "/" + ocrTextFolderName + "/");
        StorageUtils.makeFolder(Paths.path + "/" + folderPrefix + "/" + ocrTextFolderName + "/" + ArchiveDataManager.selectedCategory + "/");
        ocrDir = StorageUtils.makeFolder(Paths.ocrTextFolderFullPath);
    }

    /**
     * Makes sure the original folder exists, then returns a zero-padded name: page 7 gives
     * ".../007.jpg", while 1234 gives "1234.jpg" because %03d only sets a minimum width.
     */
    public static String get_original_file_path(int page_ind) {
        File f = new File(originalFolderFullPath);
        if(!f.exists()) f.mkdirs();
        return originalFolderFullPath + String.format("%03d.jpg", page_ind);
    }

    /**
     * Builds the File for the page's OCR text without creating the file or its folder.
     */
    public static File get_ocr_file(int page_ind) {
        String name = ocrTextFolderFullPath + String.format("%03d.txt", page_ind);
        File f = new File(name);
        return f;
    }

    /**
     * The angle is passed on as the page index, so 90 yields "temp090.txt" in the OCR folder.
     */
    public static File make_temp_ocr_file(int angle) {
        File f = new File(get_ocr_temp_file_path(angle));
        return f;
    }

    public static String get_ocr_file_path(int page_ind) {
        String name = ocrTextFolderFullPath + String.format("%03d.txt", page_ind);
        return name;
    }

    private static String get_ocr_temp_file_path(int page_ind) {
        return ocrTextFolderFullPath + String.format("temp%03d.txt", page_ind);
    }

    /**
     * Checks the same name that get_ocr_file_path returns, so a true result means that path can be
     * read.
     */
    public static boolean check_ocr_file(int page_ind) {
        String name = ocrTextFolderFullPath + String.format("%03d.txt", page_ind);
        File f = new File(name);
        return f.exists();
    }
}
