/*
 * Receives document detection results, plus per-item updates to lines and points, addressed by
 * item index.
 */
package listeners;

public interface DetectionListener {
    void onResult(documents.DocumentFolder document);
    void onLinesChanged(int itemIdx, documents.DocumentFolder document);

    void onPointsChanged(int itemIdx, documents.FolderItem item);
}
