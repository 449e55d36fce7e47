/*
 * Drives DocumentActivity under Robolectric with the intent extras "came_from", "doc_path" and
 * "SELECTED_ID", and checks both the views it shows and the files it leaves on disk. Each test
 * builds document folders through DocsTestSupport, starts the screen with the start helper (the
 * first test reaches it from ArchiveActivity's camera button instead), then clicks views or calls
 * onActivityResult directly. Before asserting, it idles the main looper or polls with waitFor. The
 * page file, its copy under the originals directory and the folder itself are read back after each
 * delete, restore, rename or import.
 */
package com.alreno.photoscannerpdftrial.document;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.archive.DocsTestSupport;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import documents.DocumentFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.alreno.photoscannerpdftrial.archive.DocsTestSupport.hasColor;
import static com.alreno.photoscannerpdftrial.archive.DocsTestSupport.makeDocument;
import static com.alreno.photoscannerpdftrial.archive.DocsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The document screen, started with the extras the archive and the camera pass. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    @Before
    public void setUp() {
        // Sets the static StoragePaths directories that makeDocument, the screen and the asserts
        // all build their paths from, before every test.
        DocsTestSupport.initPaths();
    }

    /**
     * setup() runs the activity through create, start and resume, so its views are ready when this
     * returns. page is sent as SELECTED_ID, the index of the page to open on.
     */
    private static DocumentActivity start(String cameFrom, DocumentFolder document, int page) {
        Intent intent = new Intent().putExtra("came_from", cameFrom)
                .putExtra("doc_path", document.getPath()).putExtra("SELECTED_ID", page);
        return Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
    }

    @Test
    public void aNewDocumentFromTheArchiveCameraGetsItsPages() throws Exception {
        // The archive is started as if returning from the camera. Its camera button must create a
        // new document folder and pass that folder's path to CameraAlrenoActivity as "doc_path".
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class,
                new Intent().putExtra("came_from", CameraAlrenoActivity.class.getSimpleName())).setup().get();
        archive.findViewById(R.id.camera_fab).performClick();
        // getNextStartedActivity takes the intent the click started off Robolectric's queue, so
        // the intent can be inspected without running the camera.
        Intent camera = shadowOf(archive).getNextStartedActivity();
        assertEquals(CameraAlrenoActivity.class.getName(), camera.getComponent().getClassName());
        String docPath = camera.getStringExtra("doc_path");
        assertTrue(new File(docPath).isDirectory());

        // the camera writes the page into the document and returns to the document screen
        DocsTestSupport.writeJpeg(docPath + "/1700000000000.jpg", Color.RED);
        // Two pages with consecutive numeric names, red first and blue second, are written as if
        // the camera had taken them.
        DocsTestSupport.writeJpeg(docPath + "/1700000000001.jpg", Color.BLUE);
        // SELECTED_ID is 0, but coming back from the camera the pager is expected to show the last
        // page. With two pages that is index 1, and the counter reads "2/2".
        DocumentActivity screen = start(CameraAlrenoActivity.class.getSimpleName(), new DocumentFolder(docPath), 0);
        assertEquals(1, ((ViewPager2) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) screen.findViewById(R.id.document_page_edit_pager_page_count_text_view)).getText().toString());
        // The title view shows the folder's own name.
        assertEquals(new File(docPath).getName(), ((TextView) screen.findViewById(R.id.textViewPdfName)).getText().toString());
    }

    @Test
    public void deletingAPageRemovesItsFiles() throws Exception {
        // makeDocument writes one page for each colour passed, here red then blue.
        DocumentFolder document = makeDocument("Two pages", Color.RED, Color.BLUE);
        String firstPage = document.getPages().get(0).getImagePath();
        // The original's path is the originals directory plus the page's file name; the delete
        // must remove this copy as well as the page.
        String firstOriginal = document.getOriginalDir() + "/" + document.getPages().get(0).getFileName();
        DocumentActivity screen = start(ArchiveActivity.class.getSimpleName(), document, 0);

        screen.findViewById(R.id.document_edit_bar_delete).performClick();
        // OK in the delete dialog confirms the delete; the idle then runs the work it posted to
        // the main looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(firstPage).exists());
        assertFalse(new File(firstOriginal).exists());
        // A new DocumentFolder is built from the path, so the page count comes from the folder as
        // it is after the delete, not from the object read before it. The only page left must be
        // the blue one.
        DocumentFolder left = new DocumentFolder(document.getPath());
        assertEquals(1, left.getPages().size());
        assertTrue(hasColor(left.getPages().get(0).getImagePath(), Color.BLUE));
    }

    @Test
    public void restoringAPageCopiesItsOriginalBack() throws Exception {
        DocumentFolder document = makeDocument("Edited", Color.RED);
        String page = document.getPages().get(0).getImagePath();
        // Overwriting the page with black plays the part of an edit; its original copy stays red.
        DocsTestSupport.writeJpeg(page, Color.BLACK); // the page was edited
        DocumentActivity screen = start(ArchiveActivity.class.getSimpleName(), document, 0);

        screen.findViewById(R.id.document_edit_bar_restore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The copy back is polled rather than checked at once. It also must not touch the
        // original, which stays red.
        waitFor(() -> hasColor(page, Color.RED));
        assertTrue(hasColor(StoragePaths.originalDir + "Recent/Edited/" + new File(page).getName(), Color.RED));
        // the pager's next frame shows the restored picture
        ImageView shown = screen.findViewById(R.id.page_image);
        // Running the pre-draw listeners gives the pager the chance to load the restored file. A
        // JPEG does not keep exact colours, so the pixel only needs a red channel above 200.
        shown.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(Color.red(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 30)) > 200);
    }

    @Test
    public void renamesTheDocumentAndRefusesATakenName() throws Exception {
        // A second document named "Taken" already exists, so renaming "Draft" to that name must be
        // refused.
        makeDocument("Taken", Color.BLUE);
        DocumentFolder document = makeDocument("Draft", Color.RED);
        DocumentActivity screen = start(ArchiveActivity.class.getSimpleName(), document, 0);

        screen.findViewById(R.id.tool_document_rename).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.FileNameEditText)).setText("Taken");
        dialog.findViewById(R.id.FileNameSaveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal shows the duplicate-name toast and leaves the folder where it was.
        assertEquals(screen.getString(R.string.rename_error_duplicate), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(new File(document.getPath()).exists());

        ((android.widget.EditText) dialog.findViewById(R.id.FileNameEditText)).setText("Final");
        dialog.findViewById(R.id.FileNameSaveButton).performClick();
        assertFalse(new File(document.getPath()).exists());
        // Both the page folder and its originals folder move to the new name under "Recent",
        // keeping the page file name that makeDocument gave it, and the title follows.
        assertTrue(hasColor(StoragePaths.documentsDir + "Recent/Final/1700000000000.jpg", Color.RED));
        assertTrue(new File(StoragePaths.originalDir + "Recent/Final/1700000000000.jpg").exists());
        assertEquals("Final", ((TextView) screen.findViewById(R.id.textViewPdfName)).getText().toString());
    }

    @Test
    public void importsAnImageAsANewPageAndAddsPagesByCamera() throws Exception {
        DocumentFolder document = makeDocument("Letter", Color.RED);
        // A 30x30 PNG filled with green is the image to import.
        File image = new File(StoragePaths.tempDir, "scan.png");
        android.graphics.Bitmap green = android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            green.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        DocumentActivity screen = start(ArchiveActivity.class.getSimpleName(), document, 0);

        // Request code 2 with a file URI is handled as an image import. The import finishes
        // asynchronously, so the test polls until an activity has been started.
        screen.onActivityResult(2, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent contour = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.alreno.photoscannerpdftrial.check_contour.CheckContourActivity.class.getName(), contour.getComponent().getClassName());
        // The imported image becomes page index 1, the end of a one-page document, and
        // CheckContourActivity is opened on that page.
        assertEquals(1, contour.getIntExtra("SELECTED_ID", -1));
        DocumentFolder after = new DocumentFolder(document.getPath());
        assertEquals(2, after.getPages().size());
        assertTrue(hasColor(after.getPages().get(1).getImagePath(), Color.GREEN));

        // The add-page tool opens the camera on this same document folder.
        screen.findViewById(R.id.tool_document_add_page).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraAlrenoActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(document.getPath(), camera.getStringExtra("doc_path"));
    }

    @Test
    public void aCorruptPdfImportedIntoTheDocumentIsReported() throws Exception {
        DocumentFolder document = makeDocument("Letter", Color.RED);
        File pdf = new File(StoragePaths.tempDir, "broken.pdf");
        // The file has a .pdf name but its bytes are plain text, and it is delivered with request
        // code 1.
        java.nio.file.Files.write(pdf.toPath(), "not a pdf".getBytes());
        DocumentActivity screen = start(ArchiveActivity.class.getSimpleName(), document, 0);

        screen.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pdf)));
        // The exact toast text is awaited first. Then the latest dialog, the import spinner, must
        // close before the pages are counted, so the count is not taken while the import is still
        // running.
        waitFor(() -> "Pdf file is corrupted.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // the import spinner is gone
        // The failed import adds no page.
        assertEquals(1, new DocumentFolder(document.getPath()).getPages().size());
    }

    @Test
    public void theShareIconShowsTheWholeDocumentSizeAfterAOnePageShare() throws Exception {
        DocumentFolder document = makeDocument("Two sizes", Color.RED, Color.BLUE);
        // Appending 3 MiB of zeros makes page 2 about 3 MB while page 1 stays small: 3 * 1024 *
        // 1024 bytes shows as "3.00 MB" and the small page rounds to "0.00 MB".
        // PdfSettings.quality is set to 2 before the screen starts, and the expected sizes depend
        // on that setting.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(document.getPages().get(1).getImagePath(), true)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        com.alreno.photoscannerpdftrial.settings.PdfSettings.quality = 2;
        DocumentActivity screen = start(ArchiveActivity.class.getSimpleName(), document, 0);
        TextView size = screen.findViewById(R.id.share_size_value);

        // The edit-bar share covers only the current page, page 0, and the label is expected to be
        // filled within 200 ms of looper time.
        screen.findViewById(R.id.document_edit_bar_share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("Size 0.00 MB", size.getText().toString());

        // The first click on the tool-bar share closes the open sheet. The second reopens it for
        // the whole document, and the label must then show the whole document's size rather than
        // the last one-page value.
        screen.findViewById(R.id.tool_document_share).performClick();   // closes the sheet
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.tool_document_share).performClick();   // opens it for the whole document
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Size 3.00 MB", size.getText().toString());
    }
}
