/*
 * Drives the document screen's share sheet under Robolectric and checks the files each share
 * produces. setUp builds the document, fixes the PDF settings, registers a mail app that accepts
 * ACTION_SEND of any type, refreshes AppData's share targets and opens DocumentActivity on the
 * document. The share helper then finds a target's position in AppData.shareTargets and clicks a
 * view bound at that position. Each test waits for a started intent through awaitStarted, or for a
 * toast, and inspects the output with PdfReader, byte comparison or the JPEG's first quantisation
 * value. The PdfSettings values are static fields and are set again in setUp before every test.
 */
package app.pdfexport;

import static app.pdfexport.PdfExporterTest.assertServes;
import static app.pdfexport.PdfExporterTest.awaitStarted;
import static app.pdfexport.PdfExporterTest.makeDocument;
import static app.pdfexport.PdfExporterTest.pageImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alreno.photoscannerpdftrial.OpenInActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.PdfSettings;
import com.alreno.photoscannerpdftrial.settings.SettingsActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import documents.DocumentFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The document screen's share sheet with a 3-page document made from images: PDF and JPG share,
 * the quality button, single-page share and saving to a chosen place.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentShareTest {
    /**
     * Activity class names matched against each target's activityInfo.name. SD is the target whose
     * tap leads to saving: through ACTION_CREATE_DOCUMENT for a PDF, or into the Pictures
     * directory for JPGs.
     */
    static final String MAIL = "com.example.mail.Compose";
    static final String SD = "org.vudroid.core.MainBrowserActivity";
    DocumentFolder doc;
    DocumentActivity screen;

    @Before
    public void setUp() throws Exception {
        // A fresh document for each test. The tests read three pages from it.
        doc = makeDocument(Robolectric.buildActivity(Activity.class).setup().get(), "Invoice");
        PdfSettings.pageSize = 2;
        // Quality 2 is the level the quality-button tests treat as high, and one tap on the button
        // moves it to 0.
        PdfSettings.quality = 2;
        PdfSettings.margins = 0;
        PdfSettings.pageOrientation = 1;
        PdfSettings.pdfCopies = 1;
        // a mail app on the device; the share list is the one the app builds at its start, then refreshed
        Application app = RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("com.example.mail", MAIL);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        ThreadPoolExecutor loader = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls the AsyncTask pool at most 400 times, 25 ms apart (about 10 s), until no task is
        // active or queued. This makes the refresh below run after the background work started
        // with the app.
        for (int i = 0; i < 400 && (loader.getActiveCount() > 0 || !loader.getQueue().isEmpty()); i++) Thread.sleep(25);
        AppData.refreshShareTargets(app);
        // SELECTED_ID 1 is the page the single-page share test expects, index 1 of doc's pages.
        screen = Robolectric.buildActivity(DocumentActivity.class, new Intent()
                .putExtra("came_from", ArchiveActivity.class.getSimpleName())
                .putExtra("doc_path", doc.getPath()).putExtra("SELECTED_ID", 1)).setup().get();
    }

    /**
     * Linear search that skips targets without a resolveInfo. It returns -1 when the name is
     * absent, and share turns that into a failed assertion.
     */
    static int indexOf(String activityName) {
        for (int i = 0; i < AppData.shareTargets.size(); i++) {
            ResolveInfo info = AppData.shareTargets.get(i).resolveInfo;
            if (info != null && info.activityInfo.name.equals(activityName)) return i;
        }
        return -1;
    }

    /** Taps a target of the share sheet's grid. */
    void share(String activityName) {
        int index = indexOf(activityName);
        assertTrue("no share target " + activityName, index >= 0);
        RecyclerView grid = screen.findViewById(R.id.share_apps_recycler);
        // Creating and binding a holder directly reaches any position, even one the grid has not
        // laid out on screen.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, index);
        holder.itemView.performClick();
    }

    /**
     * For the document made in setUp this is pdfDir + "Invoice.pdf". The tests read the output of
     * every PDF share from here.
     */
    File pdf() {
        return new File(StoragePaths.pdfDir + doc.getName() + ".pdf");
    }

    static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void sharingThePdfHandsEveryPageAtTheChosenSizeToTheApp() throws Exception {
        // the size is chosen on the settings screen: "A3", the 4th choice
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.buttonPageSize).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.rgPageSizeSettings)).getChildAt(3)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's pending main-thread work so the new page size is in place before the
        // share.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.tool_document_share).performClick();
        share(MAIL);
        Intent sent = awaitStarted(screen);

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(MAIL, sent.getComponent().getClassName());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/pdf", screen.getContentResolver().getType(uri));
        // Checks that the content URI handed to the app yields the bytes of the file under pdfDir.
        assertServes(screen, uri, pdf());
        PdfReader reader = new PdfReader(pdf().getPath());
        assertEquals(3, reader.getNumberOfPages());
        for (int i = 1; i <= 3; i++) {
            // The size is read after any page rotation is applied. The 1-point tolerance absorbs
            // rounding of the A3 point sizes.
            Rectangle size = reader.getPageSizeWithRotation(i);
            assertEquals(PageSize.A3.getWidth(), size.getWidth(), 1f);
            assertEquals(PageSize.A3.getHeight(), size.getHeight(), 1f);
            // quality "high" embeds each page's own JPEG
            assertArrayEquals(bytes(doc.getPages().get(i - 1).getImagePath()), pageImage(reader, i));
        }
    }

    @Test
    public void anNfcTargetStaysInTheShareGrid() throws Exception {
        // a preferred name that is picked out of the general list must come back among the preferred
        Application app = RuntimeEnvironment.getApplication();
        ComponentName beam = new ComponentName("com.android.nfc", "com.android.nfc.BeamShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(beam).nonLocalizedLabel = "Android Beam";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(beam, filter);
        // Refreshes again after registering the Beam activity, so the list is rebuilt with it
        // present.
        AppData.refreshShareTargets(app);
        assertTrue(indexOf(beam.getClassName()) >= 0);
    }

    @Test
    public void theQualityButtonMakesTheNextPdfSmaller() throws Exception {
        share(MAIL);
        awaitStarted(screen);
        // Size at quality 2. The second share overwrites the same file, so its new length is
        // compared with this figure.
        long high = pdf().length();
        screen.findViewById(R.id.share_size_status).performClick();   // high -> low
        assertEquals(0, PdfSettings.quality);
        share(MAIL);
        awaitStarted(screen);
        assertEquals(3, new PdfReader(pdf().getPath()).getNumberOfPages());
        assertTrue("low " + pdf().length() + " high " + high, pdf().length() < high);
    }

    @Test
    public void sharingOnePageWritesAOnePagePdf() throws Exception {
        screen.findViewById(R.id.document_edit_bar_share).performClick();
        share(MAIL);
        awaitStarted(screen);
        PdfReader reader = new PdfReader(pdf().getPath());
        assertEquals(1, reader.getNumberOfPages());
        // Page index 1 matches the SELECTED_ID of 1 passed in setUp.
        assertArrayEquals(bytes(doc.getPages().get(1).getImagePath()), pageImage(reader, 1));

        // a page that can't be read: the error is shown and the PDF left from the last share is not sent
        Files.write(new File(doc.getPages().get(1).getImagePath()).toPath(), "not an image".getBytes());
        ShadowToast.reset();
        share(MAIL);
        // The share fails on the unreadable page. The test waits for the toast, then sleeps and
        // drains the main looper so that a late start would still be caught.
        com.alreno.photoscannerpdftrial.archive.DocsTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means nothing was started after the failed share.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void savingThePdfPutsItInTheChosenFolder() throws Exception {
        share(SD);
        Intent create = awaitStarted(screen);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/pdf", create.getType());
        assertEquals("Invoice.pdf", create.getStringExtra(Intent.EXTRA_TITLE));

        File chosen = new File(Files.createTempDirectory("chosen").toFile(), "Invoice.pdf");
        // Simulates the user picking a file URI in a temporary directory. The screen must copy the
        // PDF there byte for byte.
        shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertArrayEquals(Files.readAllBytes(pdf().toPath()), Files.readAllBytes(chosen.toPath()));
    }

    @Test
    public void openInOffersThePdfToTheAppsThatViewIt() throws Exception {
        share(OpenInActivity.class.getName());
        OpenInActivity openIn = Robolectric.buildActivity(OpenInActivity.class, awaitStarted(screen)).setup().get();
        // OpenInActivity starts an intent that carries the viewing intent in EXTRA_INTENT. That
        // inner intent's data must serve the PDF.
        Intent view = shadowOf(openIn).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertServes(openIn, view.getData(), pdf());
    }

    @Test
    public void jpgShareHandsOneJpegPerPageAtTheChosenQuality() throws Exception {
        screen.findViewById(R.id.share_format_type).performClick();   // PDF -> JPG
        screen.findViewById(R.id.share_size_status).performClick();    // high -> low (JPEG 50)
        share(MAIL);
        Intent sent = awaitStarted(screen);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        for (int i = 0; i < 3; i++) {
            // Each page's JPEG is expected in tempDir, named as the document name, an underscore,
            // the page name and ".jpg".
            File file = new File(StoragePaths.tempDir, doc.getName() + "_" + doc.getPages().get(i).getName() + ".jpg");
            assertEquals("image/jpeg", screen.getContentResolver().getType(uris.get(i)));
            assertServes(screen, uris.get(i), file);
            assertEquals(16, firstQuantValue(Files.readAllBytes(file.toPath())));
        }
    }

    @Test
    public void jpgSaveWritesEachPageIntoPictures() throws Exception {
        screen.findViewById(R.id.share_format_type).performClick();   // PDF -> JPG
        screen.findViewById(R.id.share_size_status).performClick();    // high -> low
        screen.findViewById(R.id.share_size_status).performClick();    // low -> medium (JPEG 90)
        share(SD);
        File dir = new File(StoragePaths.getPicturesDirPath() + doc.getName());
        // Saving starts no intent, so completion is detected by the toast: up to 400 rounds of
        // draining the main looper and sleeping 25 ms.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("Saved to " + dir + File.separator, ShadowToast.getTextOfLatestToast());
        // Exactly one file per page, with nothing else in the folder.
        assertEquals(3, dir.list().length);
        for (int i = 0; i < 3; i++)
            assertEquals(3, firstQuantValue(Files.readAllBytes(new File(dir, doc.getPages().get(i).getName() + ".jpg").toPath())));
    }

    /** The first quantisation value of a JPEG: 16 at quality 50, 3 at quality 90, 1 at 100 (IJG tables). */
    static int firstQuantValue(byte[] jpeg) {
        // Scans for the DQT marker 0xFF 0xDB. The value sits five bytes on, after the two marker
        // bytes, the two length bytes and the precision-and-table byte. The bound i + 5 < length
        // keeps that read inside the array, and & 0xff turns the signed bytes into 0 to 255.
        for (int i = 0; i + 5 < jpeg.length; i++)
            if ((jpeg[i] & 0xff) == 0xff && (jpeg[i + 1] & 0xff) == 0xdb) return jpeg[i + 5] & 0xff;
        fail("no quantisation table");
        // Unreachable, because fail throws. The return only satisfies the compiler.
        return -1;
    }
}
