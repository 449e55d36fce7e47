/*
 * Exercises DocumentStore against folders under StoragePaths.documentsDir, prepared by
 * DocsTestSupport.initPaths before each test. Documents are made with
 * DocsTestSupport.makeDocument, and load runs before the store is queried. The tests pin the
 * validation codes, the folders-first order, the deletion of empty documents and the positions
 * that add returns.
 */
package storage;

import android.graphics.Color;

import com.alreno.photoscannerpdftrial.archive.DocsTestSupport;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import documents.DocumentFolder;
import documents.FolderItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The store's rules: folder names, list order, and what loading keeps. */
@RunWith(RobolectricTestRunner.class)
public class DocumentStoreTest {
    private final DocumentStore store = new DocumentStore();

    @Before
    public void setUp() {
        DocsTestSupport.initPaths();
    }

    @Test
    public void folderNamesAreCheckedInOrder() {
        new File(StoragePaths.documentsDir + "Taxes").mkdirs();
        store.load();
        // The codes follow a fixed priority. "a:b.c" gives 301, so ':' wins over '.' (304). '/'
        // gives 302, an existing folder gives 303 and a free name gives 300.
        assertEquals(301, store.validateFolderName("a:b.c"));
        assertEquals(304, store.validateFolderName("a.b"));
        assertEquals(302, store.validateFolderName("a/b"));
        assertEquals(303, store.validateFolderName("Taxes"));
        assertEquals(300, store.validateFolderName("Bills"));
    }

    @Test
    public void loadListsFoldersFirstAndDropsEmptyDocuments() throws Exception {
        DocsTestSupport.makeDocument("Letter", Color.RED);
        // A directory with no pages, which load must delete from disk.
        File empty = new File(StoragePaths.documentsDir + "Recent/Empty");
        empty.mkdirs();
        File folder = new File(StoragePaths.documentsDir + "Taxes");
        new File(folder, "2024").mkdirs();
        DocsTestSupport.writeJpeg(new File(folder, "2024").getPath() + "/x.jpg", Color.RED);
        store.load();

        // Two items: the Taxes folder, holding its one document 2024, ahead of Letter.
        assertEquals(2, store.getCount());
        assertTrue(store.getItem(0) instanceof FolderItem);
        assertEquals(1, ((FolderItem) store.getItem(0)).getDocuments().size());
        assertEquals("Letter", store.getItem(1).getName());
        assertFalse(empty.exists());

        // a new document goes before the existing ones, a new folder to the top
        assertEquals(1, store.add(new DocumentFolder()));
        assertEquals(0, store.add(new FolderItem(StoragePaths.documentsDir + "Bills")));
    }

    @Test
    public void returningFromAnEmptiedDocumentRemovesIt() throws Exception {
        DocumentFolder document = DocsTestSupport.makeDocument("Gone", Color.RED);
        store.load();
        document.getPages().get(0).delete();
        // Setting the current document after its last page was deleted makes the store drop it and
        // remove its directory.
        store.setCurrentDocument(document.getPath());
        assertTrue(store.isEmpty());
        assertFalse(new File(document.getPath()).exists());
    }

    @Test
    public void anEmptiedDocumentJustBeforeTheChangedOneDoesNotMakeItTwice() throws Exception {
        DocsTestSupport.makeDocument("First", Color.RED);
        DocsTestSupport.makeDocument("Second", Color.BLUE);
        store.load();
        DocumentFolder emptied = (DocumentFolder) store.getItem(0);
        String changed = store.getItem(1).getPath();
        emptied.getPages().get(0).delete();
        // The emptied item sits just before the changed one. Afterwards only the changed document
        // remains, at index 0 and listed once.
        store.setCurrentDocument(changed);
        assertEquals(1, store.getCount());
        assertEquals(changed, store.getItem(0).getPath());
    }
}
