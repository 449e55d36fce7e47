package documents;

import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A document: a directory of page images named by their creation time ("1700000000000.jpg"), with
 * a thumbnail "th" + name beside each page. The page list is read from the directory when the
 * object is built (or refreshed), in file-name order, i.e. in the order the pages were added.
 */
public class DocumentFolder extends ArchiveItem {
    private final List<PageItem> pages = new ArrayList<>();
    /** The folder that lists this document, if it was added to one. */
    private FolderItem folder;

    /**
     * A new, empty document in Recent, named "New Doc " and the current time.
     */
    public DocumentFolder() {
        this(newDocumentPath(StoragePaths.documentsDir + "Recent"));
    }

    public DocumentFolder(File dir) {
        this(dir.getPath());
    }

    /**
     * Opens the document at path; its directory and its originals directory are created if they
     * do not exist yet (a new document gets its pages written straight into them).
     */
    public DocumentFolder(String path) {
        super(path);
        dir.mkdirs();
        new File(getOriginalDir()).mkdirs();
        refresh();
    }

    static String newDocumentPath(String parentPath) {
        String base = parentPath + StoragePaths.separator + "New Doc " + dateFormat.format(new Date());
        String path = base;
        for (int n = 2; new File(path).exists(); n++)
            path = base + " " + n;
        return path;
    }

    /** Page image files of a document directory, in page order. */
    static File[] listPageFiles(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg") && !name.startsWith("th"));
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    /** Reads the page list again from the directory. */
    public void refresh() {
        pages.clear();
        for (File file : listPageFiles(dir))
            pages.add(new PageItem(file.getPath()));
    }

    /** Renaming moves the pages with the directory, so the page list is read again. */
    @Override
    public int rename(String newName) {
        int result = super.rename(newName);
        if (result == 0)
            refresh();
        return result;
    }

    public List<PageItem> getPages() {
        return pages;
    }

    public List<PageItem> getPageItems() {
        return pages;
    }

    public void addPage(PageItem page) {
        pages.add(page);
    }

    /** The directory new (filtered) page images are written to: the document's own. */
    public String getFilteredDir() {
        return getPath();
    }

    public String getFolderPath() {
        return getPath();
    }

    public boolean isInFolder() {
        return hasParentFolder();
    }

    void setFolder(FolderItem folder) {
        this.folder = folder;
    }

    /** Takes the document out of the folder that lists it. */
    public void removeFromFolder() {
        if (folder != null)
            folder.getDocuments().remove(this);
        folder = null;
    }
}
