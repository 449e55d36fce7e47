/*
 * Keeps one process-wide list of archive items, with folders at the front and top-level documents
 * after them, and keeps it in step with the documents directory on disk. initStorage runs up to
 * three one-time copy steps, each gated by a saved flag, and then calls load, which clears the
 * list and rebuilds it from the directory tree. add, remove, removeItemAt and setCurrentDocument
 * then change that list in place, and the remove calls also delete the item on disk. Every
 * instance works on the same static list, so a change made through one instance shows in all of
 * them.
 */
package storage;

import documents.ArchiveItem;
import documents.DocumentFolder;
import documents.FolderItem;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.scan.BitmapSaver;

import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentStore {
    private static final String TAG = "||||" + DocumentStore.class.getSimpleName();
    /**
     * Static, so every DocumentStore instance reads and changes the same list.
     */
    private static final List<ArchiveItem> archiveItems = new ArrayList<>();
    /**
     * One worker thread built by Thread::new runs the submitted tasks one after another, in the
     * order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(Thread::new);

    /**
     * Posts work back to the main thread through the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the index where the item was put, keeping folders ahead of documents.
     */
    public int add(ArchiveItem archiveItem){
        Log.e(TAG, "add :: archiveItem = " + archiveItem);
        if (archiveItems.size() == 0){
            archiveItems.add(archiveItem);
            return 0;
        } else {
            // Places a new document just before the first existing document, so it becomes the
            // first document after all folders. For example, adding D2 to [F1, F2, D1] inserts at
            // index 2, giving [F1, F2, D2, D1].
            if (archiveItem instanceof DocumentFolder) {
                for (int i = 0; i < archiveItems.size(); i++)
                    if (archiveItems.get(i) instanceof DocumentFolder) {
                        Log.e(TAG, "add :: add to items :: archiveItem = " + archiveItem);
                        archiveItems.add(i, archiveItem);
                        return i;
                    }
                // If the list holds no documents, the new one goes at the end, after every folder.
                // indexOf then finds it there unless an earlier item compares equal to it.
                archiveItems.add(archiveItem);
                return archiveItems.indexOf(archiveItem);
            } else {
                // Any other item, such as a folder, goes to the very front.
                archiveItems.add(0, archiveItem);
                return 0;
            }
        }

    }

    /**
     * Checks run in a fixed order and the first match wins: a colon gives 301, a dot 304, the
     * separator 302, a path already in the list 303, and anything else 300. For example, "a.b:c"
     * returns 301.
     */
    public int validateFolderName(String name) {
        if (name.contains(":"))
            return 301;
        if (name.contains("."))
            return 304;
        if (name.contains(StoragePaths.separator))
            return 302;
        // Only top-level items are compared, and the match is exact string equality against
        // documentsDir + name.
        String path = StoragePaths.documentsDir + name;
        for (int i = 0; i < archiveItems.size(); i++)
            if (archiveItems.get(i).getPath().equals(path))
                return 303;
        return 300;
    }

    /**
     * Drops documents that have no pages, both at top level and inside folders. The folders
     * themselves stay even when they end up empty.
     */
    public void removeEmptyItems() {
        for (int i = 0; i < archiveItems.size(); i++) {
            ArchiveItem item = archiveItems.get(i);
            if (item instanceof DocumentFolder) {
                DocumentFolder doc = (DocumentFolder) item;
                if (doc.getPages().size() == 0 && doc.getPages().size() == 0) {
                    // removeItemAt also deletes the item on disk. Stepping i back stops the next
                    // item, which has just shifted into slot i, from being skipped.
                    removeItemAt(i);
                    --i;
                }
            } else if (item instanceof FolderItem) {
                FolderItem folder = (FolderItem) item;
                List<DocumentFolder> documentFolders = folder.getDocuments();
                for (int j = 0; j < documentFolders.size(); j++) {
                    DocumentFolder doc = documentFolders.get(j);
                    if (doc.getPages().size() == 0 && doc.getPages().size() == 0) {
                        // As above, j is stepped back so the shifted item is still checked.
                        folder.removeDocument(j);
                        --j;
                    }
                }

            }
        }
    }

    public boolean isEmpty() {
        return archiveItems.isEmpty();
    }

    /**
     * get runs first, so an index out of range throws before anything is deleted.
     */
    public void removeItemAt(int position) {
        archiveItems.get(position).delete();
        archiveItems.remove(position);
    }

    /**
     * The list removal matches by equals. An item that is not in the top-level list is still
     * deleted but leaves the list unchanged.
     */
    public void remove(ArchiveItem item) {
        //noinspection ResultOfMethodCallIgnored
        item.delete();
        archiveItems.remove(item);
    }

    public int addDocument(ArchiveItem document) {
        return add(document);
    }

    /**
     * A snapshot, so callers can iterate while the store changes. getItem, by contrast, returns
     * the live item.
     */
    public List<ArchiveItem> getItems() {
        return new ArrayList<>(archiveItems);
    }

    public int getCount() {
        return archiveItems.size();
    }

    public ArchiveItem getItem(int position) {
        return archiveItems.get(position);
    }

    public void initStorage() {
        Log.e(TAG, "initStorage");

        boolean param_old_docs = SettingsPrefs.getBoolean("old_docs_is_copy", false);
        boolean param_outdated_docs = SettingsPrefs.getBoolean("outdated_docs_is_copy", false);
        boolean param_public_docs = SettingsPrefs.getBoolean("public_docs_is_copy", false);
        // Each flag is saved as soon as its step returns, even if the copy failed, because copy
        // errors are only printed. Each step therefore runs at most once while its flag stays
        // saved.
        if(!param_old_docs){
            copyOldDataToAllowedDir();
            SettingsPrefs.saveBoolean("old_docs_is_copy", true);
        }
        if (!param_outdated_docs) {
            copyOutdatedDataToAllowedDir();
            SettingsPrefs.saveBoolean("outdated_docs_is_copy", true);
        }
        // Order matters here. The outdated copy fills publicPhotoScannerDir, and this step
        // then moves that content into rootDir within the same init.
        if (!param_public_docs) {
            copyPublicDocumentsDataToAppDir();
            SettingsPrefs.saveBoolean("public_docs_is_copy", true);
        }
        load();
    }

    /**
     * Rebuilds the list from the documents directory.
     */
    public void load() {
        // Cleared first, so a directory that cannot be listed leaves an empty list instead of
        // stale items.
        archiveItems.clear();

        List<FolderItem> folders = new ArrayList<>();
        File dirsInDocsDir = new File(StoragePaths.documentsDir);

        // Only directories count: the top level holds folders, and each folder holds one directory
        // per document.
        FileFilter FILETER = pathname -> pathname.isDirectory();
        File[] filesInDir;
        filesInDir = dirsInDocsDir.listFiles(FILETER);
        // A null result (not a directory or an I/O error) and an empty one are handled the same
        // way: the Recent directories are created and nothing is loaded.
        if (filesInDir != null && filesInDir.length != 0) {
            for (File dir : filesInDir) {
                Log.e(TAG, "init :: dirsInDocsDir :: dir = " + dir.getPath());
                // Recent is skipped here because its documents are read below as top-level items,
                // not as a folder.
                if (dir.getName().equals("Recent")) {
                } else {
                    FolderItem folder = new FolderItem(dir);

                    File[] docsInFolder = dir.listFiles(FILETER);
                    // File.delete removes only empty directories, so a folder or document
                    // directory that still holds plain files stays on disk.
                    if (docsInFolder != null && docsInFolder.length > 0) {
                        for (File docFolder : docsInFolder) {
                            Log.e(TAG, "init :: dirsInDocsDir :: docsInFolder :: docFolder = " + docFolder.getPath());
                            File[] files = docFolder.listFiles();
                            // A document directory counts only if it holds at least one entry.
                            // Empty ones are deleted and never loaded.
                            if (files != null && files.length > 0) {
                                folder.addDocument(new DocumentFolder(docFolder));
                            } else {
                                // очищаем память
                                //noinspection ResultOfMethodCallIgnored
                                docFolder.delete();
                            }
                        }
                    } else {
                        // очищаем память
                        //noinspection ResultOfMethodCallIgnored
                        dir.delete();
                    }
                    folders.add(folder);
                }
            }
            Log.e(TAG, "init :: ARCHIVE_ITEMS folders size = " + archiveItems.size());
            Log.e(TAG, "init :: doc folder = " + Arrays.toString(archiveItems.toArray()));
        } else {
            // создаем необходимые папки
            //noinspection ResultOfMethodCallIgnored
            BitmapSaver.getOrCreateDirectory(StoragePaths.documentsDir + "Recent");
            //noinspection ResultOfMethodCallIgnored
            BitmapSaver.getOrCreateDirectory(StoragePaths.originalDir + "Recent");
            //noinspection ResultOfMethodCallIgnored
            BitmapSaver.getOrCreateDirectory(StoragePaths.ocrDir + "Recent");
            // The list stays empty, since there were no directories to load.
            return;
        }
        List<DocumentFolder> docc = new ArrayList<>();
        // Each non-empty subdirectory of Recent becomes a top-level document. If Recent has none,
        // deleting it succeeds only when it is completely empty.
        File selectedDir = new File(StoragePaths.documentsDir + "Recent" + StoragePaths.separator);
        filesInDir = selectedDir.listFiles(FILETER);
        Log.e(TAG, "init :: selectedDir = " + selectedDir.getPath());
        if (filesInDir != null && filesInDir.length > 0) {
            for (File docFolder : filesInDir) {
                Log.e(TAG, "init :: docFolder.getPath() = " + docFolder.getPath());
                File[] files = docFolder.listFiles();
                if (files != null && files.length > 0)
                    docc.add(new DocumentFolder(docFolder));
                else {
                    // очищаем память
                    //noinspection ResultOfMethodCallIgnored
                    docFolder.delete();
                }
            }
        } else {
            // очищаем память
            //noinspection ResultOfMethodCallIgnored
            selectedDir.delete();
            Log.e(TAG, "filesInDir is empty");
        }

        // сначала идут папки, за ними документы из Recent
        Collections.sort(docc);
        // Both lists use their natural ordering. Folders are inserted at index 0, so they precede
        // the Recent documents, matching add's order.
        Collections.sort(folders);
        archiveItems.addAll(docc);
        archiveItems.addAll(0, folders);

        Log.e(TAG, "init :: ARCHIVE_ITEMS all size = " + archiveItems.size());
        Log.e(TAG, "init :: finish init");
    }

    /**
     * Rebuilds the document at projectItemPath. A top-level equal document is replaced in place.
     * If its parent name matches a FolderItem, the document is replaced or appended inside that
     * folder. Otherwise add places it among the top-level documents.
     */
    public void setCurrentDocument(String projectItemPath) {
        Log.e(TAG, "setCurrentDocument :: changedItemDocPath = " + projectItemPath);
        // The new object is built from disk, so it reflects the saved pages.
        DocumentFolder changed = new DocumentFolder(projectItemPath);
        boolean found = false;
        // Top-level documents met before the match are refreshed on the way, and any that have no
        // pages are removed. Items after the break are not visited.
        for (int i = 0; i < archiveItems.size(); i++) {
            ArchiveItem archiveItem = archiveItems.get(i);
            Log.e(TAG, "setCurrentDocument :: start :: ARCHIVE_ITEMS.get(i).getPath() = " + archiveItems.get(i).getPath());
            if (!(archiveItem instanceof FolderItem)) {
                // Anything that is not a FolderItem is assumed to be a DocumentFolder here.
                DocumentFolder item = (DocumentFolder) archiveItem;
                item.refresh();
                if (item.getPages().isEmpty()) {
                    remove(item);
                    // After remove, the next item shifts into slot i, so i is stepped back to
                    // check it.
                    --i;
                } else {
                    if (item.equals(changed)) {
                        // The fresh object replaces the old one at the same index, so the list
                        // order does not change.
                        archiveItems.set(i, changed);
                        Log.e(TAG, "setCurrentDocument :: ARCHIVE_ITEMS.get(i) path = " + archiveItems.get(i).getPath());
                        found = true;
                        break;
                    }
                }
            } else {
                // Only the first folder whose name equals the document's parent name is searched.
                if (changed.hasParentFolder() && changed.getParentName().equals(archiveItem.getName())) {
                    FolderItem folder = (FolderItem) archiveItem;
                    List<DocumentFolder> documentFolders = folder.getDocuments();
                    for (int j = 0; j < documentFolders.size(); j++) {
                        DocumentFolder projectItem = documentFolders.get(j);
                        projectItem.refresh();
                        if (projectItem.getPages().isEmpty()) {
                            remove(projectItem);
                            continue;
                        }
                        if (projectItem.equals(changed)) {
                            folder.set(j, changed);
                            Log.e(TAG, "setCurrentDocument :: in folder projectItems.get(j).getPath() path = " + documentFolders.get(j).getPath());
                            // Returning here skips the add fallback, but empty documents are
                            // still cleaned up.
                            removeEmptyItems();
                            return;
                        }
                    }
                    // The document was not in the folder, so it is added as a new one. found then
                    // stops the top-level add below.
                    folder.addDocument(changed);
                    found = true;
                    break;
                }
            }
        }
        // If no top-level document or matching folder took it, add places it first among the
        // documents.
        if (!found)
            add(changed);
        removeEmptyItems();
    }

    /**
     * Copies the old app directory into rootDir only if it has at least one subdirectory. The
     * source is left in place.
     */
    private static void copyOldDataToAllowedDir() {
        Log.e(TAG, "copyOldDataToAllowedDir");
        FileFilter FILETER = File::isDirectory;

        // rootDir is created even when there is nothing to copy.
        File pathToAllowedDir = BitmapSaver.getOrCreateDirectory(StoragePaths.rootDir);
        File pathToPublicDocuments = new File(StoragePaths.getPdfAppDirPath() + StoragePaths.separator);

        if (pathToPublicDocuments.exists()) {
            File[] dirs = pathToPublicDocuments.listFiles(FILETER);

            // Without at least one subdirectory in the source, no copy is made.
            if (dirs == null) {
                Log.e(TAG, "copyOldDataToAllowedDir :: No dirs in old app path :: dirs == null");
            } else {
                if (dirs.length != 0) {
                    try {
                        BitmapSaver.copyDirectory(pathToPublicDocuments, pathToAllowedDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "copyOldDataToAllowedDir :: No dirs in old app path :: length == 0");
                }
            }

        } else {
            Log.e(TAG, "copyOldDataToAllowedDir :: Old app dir doesn't exist");
        }
    }

    /**
     * Copies into publicPhotoScannerDir. File.delete afterwards removes the source only if it
     * is empty.
     */
    private static void copyOutdatedDataToAllowedDir() {
        Log.e(TAG, "copyOutdatedDataToAllowedDir");
        FileFilter FILETER = File::isDirectory;

        File pathToAllowedDir = BitmapSaver.getOrCreateDirectory(StoragePaths.publicPhotoScannerDir);
        File pathToPublicDocuments = new File(StoragePaths.publicHiddenDir);

        if (pathToPublicDocuments.exists()) {
            File[] dirs = pathToPublicDocuments.listFiles(FILETER);

            if (dirs == null) {
                Log.e(TAG, "copyOutdatedDataToAllowedDir :: No dirs in outdated app path :: dirs == null");
                // In every branch where the source exists, deleting it is attempted, even after a
                // failed copy. The delete succeeds only on an empty directory.
                pathToPublicDocuments.delete();
            } else {
                if (dirs.length != 0) {
                    try {
                        BitmapSaver.copyDirectory(pathToPublicDocuments, pathToAllowedDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pathToPublicDocuments.delete();
                } else {
                    Log.e(TAG, "copyOutdatedDataToAllowedDir :: No dirs in outdated app path :: length == 0");
                    pathToPublicDocuments.delete();
                }
            }

        } else {
            Log.e(TAG, "copyOutdatedDataToAllowedDir :: Outdated app dir doesn't exist");
        }
    }

    /**
     * Moves publicPhotoScannerDir content into rootDir. A source that still has files
     * survives the delete.
     */
    private static void copyPublicDocumentsDataToAppDir() {
        FileFilter FILETER = pathname -> pathname.isDirectory();

        // Both steps that fill rootDir go through getOrCreateDirectory, so the target exists
        // before copyDirectory runs.
        File pathToAllowedDir = BitmapSaver.getOrCreateDirectory(StoragePaths.rootDir);
        File pathToPublicDocuments = new File(StoragePaths.publicPhotoScannerDir);

        Log.e(TAG, "copyPublicDocumentsDataToAppDir :: pathToAllowedDir = " + StoragePaths.rootDir);
        Log.e(TAG, "copyPublicDocumentsDataToAppDir :: pathToPublicDocuments = " + StoragePaths.publicPhotoScannerDir);

        if (pathToPublicDocuments.exists()) {
            File[] dirs = pathToPublicDocuments.listFiles(FILETER);

            if (dirs == null) {
                Log.e(TAG, "copyOutdatedDataToAllowedDir :: No dirs in outdated app path :: dirs == null");
                pathToPublicDocuments.delete();

            } else {
                if (dirs.length != 0) {
                    try {
                        BitmapSaver.copyDirectory(pathToPublicDocuments, pathToAllowedDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pathToPublicDocuments.delete();

                } else {
                    Log.e(TAG, "copyOutdatedDataToAllowedDir :: No dirs in outdated app path :: length == 0");
                    pathToPublicDocuments.delete();
                }
            }

        } else {
            Log.e(TAG, "copyOutdatedDataToAllowedDir :: Outdated app dir doesn't exist");
        }
    }
}
