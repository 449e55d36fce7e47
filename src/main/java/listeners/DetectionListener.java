package listeners;

public interface DetectionListener {
    void onResult(documents.DocumentFolder dof);
    void onLinesChanged(int itemIdx, documents.DocumentFolder lines);

    void onPointsChanged(int itemIdx, documents.FolderItem item);
}
