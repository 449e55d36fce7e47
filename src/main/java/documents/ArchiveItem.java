package documents;

import app.scan.BitmapSaver;

import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An entry of the archive: a directory under StoragePaths.documentsDir, either a document (a
 * directory of page images) or a folder of documents. A document's original page images live under
 * the same relative path in StoragePaths.originalDir, its OCR texts under StoragePaths.ocrDir.
 * Documents at the top of the archive sit in documentsDir/Recent.
 */
public abstract class ArchiveItem implements Comparable<ArchiveItem> {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);

    protected File dir;

    protected ArchiveItem(String path) {
        dir = new File(path);
    }

    public String getPath() {
        return dir.getPath();
    }

    public String getName() {
        return dir.getName();
    }

    public String getParentName() {
        return dir.getParentFile().getName();
    }

    /**
     * True for a document inside a user folder; top-level documents sit in Recent.
     */
    public boolean hasParentFolder() {
        return !getParentName().equals("Recent");
    }

    /** The path below documentsDir, e.g. "Recent/New Doc 2024-01-01 10-00-00". */
    protected String getRelativePath() {
        return getPath().substring(new File(StoragePaths.documentsDir).getPath().length() + 1);
    }

    public String getOriginalDir() {
        return StoragePaths.originalDir + getRelativePath();
    }

    public String getOcrDir() {
        return StoragePaths.ocrDir + getRelativePath();
    }

    public String getDate() {
        return dateFormat.format(new Date(dir.lastModified()));
    }

    /**
     * Deletes the item's directory with its originals and OCR texts.
     */
    public boolean delete() {
        BitmapSaver.deleteRecursive(new File(getOriginalDir()));
        BitmapSaver.deleteRecursive(new File(getOcrDir()));
        BitmapSaver.deleteRecursive(dir);
        return !dir.exists();
    }

    /**
     * Renames the directory (and its originals and OCR directories). Returns 0 on success, 1 for
     * an empty name, 2 for a name with ':', '.' or a separator, 3 when the directory could not be
     * renamed (e.g. the name is taken) and 5 on any other error.
     */
    public int rename(String newName) {
        try {
            newName = newName.trim();
            if (newName.isEmpty())
                return 1;
            if (newName.contains(":") || newName.contains(".") || newName.contains(StoragePaths.separator))
                return 2;
            File originalDir = new File(getOriginalDir());
            File ocrDir = new File(getOcrDir());
            File newDir = new File(dir.getParentFile(), newName);
            if (newDir.exists() || !dir.renameTo(newDir))
                return 3;
            dir = newDir;
            if (originalDir.exists())
                originalDir.renameTo(new File(getOriginalDir()));
            if (ocrDir.exists())
                ocrDir.renameTo(new File(getOcrDir()));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 5;
        }
    }

    @Override
    public int compareTo(ArchiveItem other) {
        return getName().compareToIgnoreCase(other.getName());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ArchiveItem && ((ArchiveItem) other).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public String toString() {
        return getPath();
    }
}
