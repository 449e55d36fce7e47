package documents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A user folder of the archive: a directory under StoragePaths.documentsDir whose subdirectories
 * are documents.
 */
public class FolderItem extends ArchiveItem {
    private final List<DocumentFolder> documents = new ArrayList<>();

    public FolderItem(File dir) {
        super(dir.getPath());
    }

    public FolderItem(String path) {
        super(path);
    }

    public List<DocumentFolder> getDocuments() {
        return documents;
    }

    public void addDocument(DocumentFolder document) {
        documents.add(document);
        document.setFolder(this);
    }

    /** Removes the document at index from the folder and deletes its storage. */
    public void removeDocument(int index) {
        documents.remove(index).delete();
    }

    public void set(int index, DocumentFolder document) {
        documents.set(index, document);
        document.setFolder(this);
    }

    /** Renaming a folder moves its documents with it. */
    @Override
    public int rename(String newName) {
        int result = super.rename(newName);
        if (result == 0)
            for (DocumentFolder document : documents) {
                document.dir = new File(dir, document.getName());
                document.refresh();
            }
        return result;
    }
}
