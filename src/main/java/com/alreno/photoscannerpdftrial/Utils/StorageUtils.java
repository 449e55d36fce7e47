/*
 * Handles file-system work for scanned output: it creates folders, writes bitmaps as JPEG, copies
 * files, and picks free file or directory names by appending a bracketed counter. Paths are joined
 * by plain string concatenation, so folder paths given to the naming methods must already end with
 * a separator. All methods are static and keep no state.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

    /**
     * Returns the File for the path whether or not it already existed; mkdirs also creates any
     * missing parent folders.
     */
    @NonNull
    public static File makeFolder(@NonNull String folder_name) {
        File new_folder = new File(folder_name);
        if (!new_folder.exists()) {
            new_folder.mkdirs();
        }
        return new_folder;
    }

    public static void makeFolder(@NonNull File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public static boolean storeBitmapTo(String file_path, Bitmap bitmap) {
        return storeBitmapTo(file_path, bitmap, 100);
    }

    /**
     * Always encodes JPEG, whatever the path's extension says, with a quality from 0 to 100.
     * Returns false when the file cannot be opened or written.
     */
    public static boolean storeBitmapTo(String file_path, Bitmap bitmap, int _quality) {
        try {
            FileOutputStream fout = new FileOutputStream(file_path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, _quality, fout);
            fout.flush();
            fout.close();
            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the base name plus a counter, without the extension. Example: with scan(0).pdf and
     * scan(1).pdf present, the loop tries scan(1) and then scan(2), stops with sufix at 3, so i is
     * 2 and the result is scan(2). If the folder is missing, the result is scan(0).
     */
    public static String createUniqueFileName(String folder_name, @NonNull String file_name, String file_extension) {
        String default_template = file_name + "(" + Integer.toString(0) + ")." + file_extension;
        String target_destination = folder_name + default_template;
        File file = new File(target_destination);

        int i = 0;
        if (new File(folder_name).exists()) {
            int sufix = 1;
            while (file.exists()) {
                default_template = file_name + "(" + Integer.toString(sufix) + ")." + file_extension;
                target_destination = folder_name + default_template;
                file = new File(target_destination);
                sufix++;
            }
            i = sufix - 1;
        }

        file_name = file_name + "(" + Integer.toString(i) + ")";
        return file_name;
    }

    /**
     * Copies in 1 KB chunks until read signals end of stream, overwriting dst. The nested finally
     * blocks close both streams even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Example: with docs and docs(0) present, the loop tries docs(0) and then docs(1), ends with
     * sufix at 2, and the name becomes docs(1). A free plain name is returned unchanged.
     */
    public static String createUniqueDirectoryName(String parentDirectory, String name) {
        File check_file = new File(parentDirectory);

        File target_destination = new File(parentDirectory + name + "/");
        int i = 0;
        if (check_file.exists() && check_file.isDirectory()) {
            int sufix = 0;
            while (target_destination.exists()) {
                target_destination = new File(parentDirectory + name + "("+Integer.toString(sufix)+")/");
                sufix++;
            }
            i = sufix;
        }
        // i counts the candidates tried after the plain name; the last one tried is free
        if (i != 0)
            name = name + "("+Integer.toString(i - 1)+")";
        return name;
    }
}
