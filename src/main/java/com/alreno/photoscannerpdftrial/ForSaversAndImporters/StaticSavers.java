/*
 * Static entry points that create one saver per format on first use and pass save requests to it.
 * Each saver instance is kept in a public static field and reused by later calls. formatForSave is
 * a public static SAVE_TYPE holder.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;

import org.vudroid.core.presentation.BrowserAdapter;

public class StaticSavers {
    public enum SAVE_TYPE{
        SAVE_PDF,
        SAVE_JPG,
        SAVE_TXT
    }

    public static SAVE_TYPE formatForSave;

    public static PDFsaverToSD pdfPageSaver;
    public static void saveOnePDFpageToSDcard(Activity c, String dir_path, OnFinishAction onFinishDialog, Bitmap b, String tempPath, String pakageName, BrowserAdapter ba){
        if (pdfPageSaver == null)
            pdfPageSaver = new PDFsaverToSD();
        // The BrowserAdapter argument is not forwarded; null goes in its place. The callback moves
        // ahead of the directory path in the saver's argument order.
        pdfPageSaver.saveOnePDFpageToSDcard(c, onFinishDialog, dir_path, b, tempPath, pakageName, null);
    }

    public static JPGsaverToSD jpgImageSaver;
    public static void saveOneJPGimageToSDcard(Activity a, String name_of_folder, OnFinishAction onFinishAction, String path, Bitmap preview_bmp, String new_name) {
        if (jpgImageSaver == null)
            jpgImageSaver = new JPGsaverToSD();
        // The argument order differs from this method's own: the callback is passed second, before
        // the folder name.
        jpgImageSaver.saveOneJPGimageToSDcard(a, onFinishAction, name_of_folder, path, preview_bmp, new_name);
    }

    public static TXTsaverToSD txtSaver;
    public static void saveTextTo(Activity a, String name_of_folder, String content, OnFinishAction onFinishAction) {
        if (txtSaver == null)
            txtSaver = new TXTsaverToSD();
        txtSaver.saveTo(a, onFinishAction, name_of_folder, content);
    }

    public static void saveTextTo(Activity a, String name_of_folder, String content) {
        if (txtSaver == null)
            txtSaver = new TXTsaverToSD();
        // Same as the overload above, but with null passed in the callback slot.
        txtSaver.saveTo(a, null, name_of_folder, content);
    }
}
