package callbacks;

import documents.DocumentFolder;
import documents.FolderItem;

/**
 * Clicks on archive rows that open a document, add one to a folder or start the camera for one.
 */
public interface DocumentClickListener {
    void onAddDocumentClick(int pos, FolderItem doc);

    void onDocumentClick(int pos, DocumentFolder doc);

    void onDocumentCameraClick(DocumentFolder doc);
}
