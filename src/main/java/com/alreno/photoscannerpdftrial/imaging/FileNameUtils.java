package com.alreno.photoscannerpdftrial.imaging;

import java.io.File;

/**
 * Names for new files and folders that do not clash with what a folder already holds.
 */
public final class FileNameUtils {
    private FileNameUtils() {
    }

    /**
     * dirPath must end with a separator. Returns baseName when nothing of that name exists in the
     * folder, otherwise baseName followed by the first free number: "New Folder 2", "New Folder 3"...
     */
    public static String makeUniqueName(String dirPath, String baseName) {
        String name = baseName;
        for (int i = 2; new File(dirPath + name).exists(); i++)
            name = baseName + " " + i;
        return name;
    }
}
