/*
 * Exercises the archive screen against real folders on disk in the test's own storage. It covers
 * listing, opening, renaming and deleting documents, making folders, searching, importing an image
 * or a PDF through the file picker, and the back key. Each test sets up paths with
 * DocsTestSupport.initPaths and builds documents with makeDocument, whose pages are solid colours
 * checked afterwards by hasColor. Rows come from DocsTestSupport.row, which lays the recycler out
 * so its views exist. Dialogs are driven through the latest one shown, and background imports are
 * awaited with waitFor, which pumps the main looper.
 */
package com.alreno.photoscannerpdftrial.archive;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import documents.DocumentFolder;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.alreno.photoscannerpdftrial.archive.DocsTestSupport.hasColor;
import static com.alreno.photoscannerpdftrial.archive.DocsTestSupport.makeDocument;
import static com.alreno.photoscannerpdftrial.archive.DocsTestSupport.row;
import static com.alreno.photoscannerpdftrial.archive.DocsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The archive, started the way the camera's back key starts it. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveActivityTest {

    @Before
    public void setUp() {
        // Points storage at this test's files directory and creates Recent, so documents from one
        // test never appear in another.
        DocsTestSupport.initPaths();
    }

    private ArchiveActivity start() {
        Intent intent = new Intent().putExtra("came_from", CameraAlrenoActivity.class.getSimpleName());
        return Robolectric.buildActivity(ArchiveActivity.class, intent).setup().get();
    }

    private static ArchiveRecyclerView list(ArchiveActivity screen) {
        return screen.findViewById(R.id.archive_recycler);
    }

    private static void typeAndConfirm(String text, int fieldId, int okId) {
        // Acts on whichever dialog opened last, so it must follow the click that shows it; idle()
        // then runs whatever the OK handler posted to the main looper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(okId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsOpensRenamesAndDeletesADocument() throws Exception {
        DocumentFolder document = makeDocument("Invoice", Color.RED);
        ArchiveActivity screen = start();
        // With one document present, the empty placeholder is hidden and the adapter holds one
        // item.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_image).getVisibility());
        assertEquals(1, list(screen).getAdapter().getItemCount());

        View documentRow = row(list(screen), 0);
        assertEquals("Invoice", ((android.widget.TextView) documentRow.findViewById(R.id.row_name)).getText().toString());
        documentRow.performClick();
        // Opening a row starts DocumentActivity, with the folder's path as doc_path.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(document.getPath(), open.getStringExtra("doc_path"));

        // A fresh screen is used for the rename and delete steps.
        ArchiveActivity again = start();
        row(list(again), 0).findViewById(R.id.row_rename).performClick();
        typeAndConfirm("Receipt", R.id.edit_name, R.id.ok_button);
        // The rename moves both the document folder and its originals: the old path is gone and
        // the page's original exists under the new name.
        File renamed = new File(StoragePaths.documentsDir + "Recent/Receipt");
        assertTrue(renamed.isDirectory());
        assertFalse(new File(document.getPath()).exists());
        assertTrue(new File(StoragePaths.originalDir + "Recent/Receipt/1700000000000.jpg").exists());

        row(list(again), 0).findViewById(R.id.row_delete).performClick();
        // Delete first asks for confirmation; only after delete_confirm is clicked is the folder
        // removed and the list emptied.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        assertFalse(renamed.exists());
        assertEquals(0, list(again).getAdapter().getItemCount());
    }

    @Test
    public void makesAFolderStartsADocumentInItAndRefusesBadNames() throws Exception {
        ArchiveActivity screen = start();
        screen.findViewById(R.id.add_folder_fab).performClick();
        typeAndConfirm("Bills", R.id.edit_name, R.id.ok_button);
        File folder = new File(StoragePaths.documentsDir + "Bills");
        // Confirming the name creates the folder on disk and adds it as the only row.
        assertTrue(folder.isDirectory());
        assertEquals(1, list(screen).getAdapter().getItemCount());

        // a duplicate name and an empty name are refused with a message, the dialog stays open
        screen.findViewById(R.id.add_folder_fab).performClick();
        // Each refused name shows a toast and leaves the dialog open, so the next typeAndConfirm
        // types into the same dialog.
        typeAndConfirm("Bills", R.id.edit_name, R.id.ok_button);
        assertEquals(screen.getString(R.string.empty_name_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        typeAndConfirm("", R.id.edit_name, R.id.ok_button);
        assertEquals(screen.getString(R.string.other_errors), ShadowToast.getTextOfLatestToast());
        // The refused attempts created nothing: the folder's parent still lists only Bills.
        assertEquals("[Bills]", java.util.Arrays.toString(folder.getParentFile().list()));

        // row_add on a folder row starts the camera with a new, already created document folder
        // directly inside that folder.
        row(list(screen), 0).findViewById(R.id.row_add).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraAlrenoActivity.class.getName(), camera.getComponent().getClassName());
        File newDocument = new File(camera.getStringExtra("doc_path"));
        assertEquals(folder, newDocument.getParentFile());
        assertTrue(newDocument.isDirectory());
    }

    @Test
    public void aNewFolderGoesOnTopAndARowOpensItsDocumentOnTheFirstPage() throws Exception {
        makeDocument("Invoice", Color.RED);
        makeDocument("Letter", Color.BLUE, Color.GREEN, Color.BLACK);
        ArchiveActivity screen = start();
        row(list(screen), 0);   // the rows are on screen
        screen.findViewById(R.id.add_folder_fab).performClick();
        typeAndConfirm("Receipts", R.id.edit_name, R.id.ok_button);
        // The new folder takes the top row, which pushes Invoice down to position 1.
        assertEquals("Invoice", ((android.widget.TextView) row(list(screen), 1).findViewById(R.id.row_name)).getText().toString());

        row(list(screen), 2).performClick();
        // The opened row must pass SELECTED_ID 0, the first page; the -1 default makes a missing
        // extra fail.
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("SELECTED_ID", -1));
    }

    @Test
    public void searchesByName() throws Exception {
        makeDocument("Invoice", Color.RED);
        makeDocument("Letter", Color.BLUE);
        ArchiveActivity screen = start();
        assertEquals(2, list(screen).getAdapter().getItemCount());

        screen.findViewById(R.id.search_button).performClick();
        SearchView search = screen.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The query LET matches Letter regardless of case, and the list filters without submitting
        // (false).
        search.setQuery("LET", false);
        assertEquals(1, list(screen).getAdapter().getItemCount());
        assertEquals("Letter", ((android.widget.TextView) row(list(screen), 0).findViewById(R.id.row_name)).getText().toString());
    }

    @Test
    public void importsAnImageAsANewDocument() throws Exception {
        // The source image lies in tempDir, outside the archive.
        File image = new File(StoragePaths.tempDir, "photo.jpg");
        DocsTestSupport.writeJpeg(image.getPath(), Color.GREEN);
        ArchiveActivity screen = start();

        // Calls openFilePicker directly; the captured picker intent is then answered with
        // RESULT_OK and a file URI, as if the user had chosen that file.
        screen.openFilePicker(2);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Import runs in the background; peek leaves the started intent queued so the following
        // get still returns it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        DocumentFolder imported = new DocumentFolder(next.getStringExtra("doc_path"));
        assertEquals(1, imported.getPages().size());
        assertTrue(hasColor(imported.getPages().get(0).getImagePath(), Color.GREEN));
        // Both the page image and its copy in the originals folder keep the green colour.
        assertTrue(hasColor(imported.getOriginalDir() + "/" + imported.getPages().get(0).getFileName(), Color.GREEN));
    }

    @Test
    public void importsATwoPagePdfAsANewDocument() throws Exception {
        File pdf = new File(StoragePaths.tempDir, "two pages.pdf");
        // Builds a two-page PDF, each 200 by 300 point page filled with one colour, so each
        // imported page can be told apart by its centre pixel.
        try (PDDocument document = new PDDocument()) {
            for (java.awt.Color color : new java.awt.Color[]{java.awt.Color.RED, java.awt.Color.BLUE}) {
                PDPage page = new PDPage(new PDRectangle(200, 300));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(color);
                    content.addRect(0, 0, 200, 300);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        ArchiveActivity screen = start();

        screen.openFilePicker(1);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        List<com.alreno.photoscannerpdftrial.PageItem> pages = new DocumentFolder(next.getStringExtra("doc_path")).getPages();
        assertEquals(2, pages.size());
        // Page order follows PDF order: red first, then blue.
        assertTrue(hasColor(pages.get(0).getImagePath(), Color.RED));
        assertTrue(hasColor(pages.get(1).getImagePath(), Color.BLUE));
    }

    @Test
    public void aCorruptPdfIsReported() throws Exception {
        File pdf = new File(StoragePaths.tempDir, "broken.pdf");
        // Plain text saved under a .pdf name makes parsing fail.
        java.nio.file.Files.write(pdf.toPath(), "not a pdf".getBytes());
        ArchiveActivity screen = start();

        screen.openFilePicker(1);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // Waits for the exact corruption message rather than any toast.
        waitFor(() -> "Pdf file is corrupted.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the import spinner is gone
    }

    @Test
    public void backClosesTheOpenMenuThenAsksBeforeLeaving() throws Exception {
        ArchiveActivity screen = start();
        // Opens the fab menu so that back has a layer to close.
        screen.findViewById(R.id.fab_button).performClick();
        // each back closes one open layer and stays on this screen; with none left it asks first
        for (int layers = 0; ShadowDialog.getLatestDialog() == null && layers < 4; layers++) {
            screen.onBackPressed();
            assertFalse(screen.isFinishing());
        }
        // The question shown is read from the dialog's standard message view and must equal
        // exit_question.
        android.widget.TextView question = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.exit_question), question.getText().toString());
    }
}
