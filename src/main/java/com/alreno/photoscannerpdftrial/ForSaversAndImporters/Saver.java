/*
 * Declares the file-type enum and the completion callback that reports a save's path, success flag
 * and file type.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

public class Saver {
    public enum TYPE_FILE {
        TXT,
        PDF,
        JPG
    }

    public interface OnFinishSave{
        void onFinish(String file_path, boolean result, TYPE_FILE type_file);
    }
}
