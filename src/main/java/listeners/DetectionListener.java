package listeners;

public interface DetectionListener {
    void onResult(K2.DocumentFolder dof);
    void onLinesChanged(int itemIdx, K2.DocumentFolder lines);

    void onPointsChanged(int itemIdx, K2.FolderItem item);
}
