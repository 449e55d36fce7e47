/*
 * Drives the OCR language screen under Robolectric along two paths. In the first, a language that
 * is not installed is chosen, which enqueues a download. A local HTTP server feeds that download,
 * completion is broadcast, and a generated page is then recognised through to the edit screen. In
 * the second, the installed or downloadable state shown on screen is checked against the tessdata
 * folder. Every test starts from OcrTestSupport.reset(), and tearDown stops any server and points
 * the app back at its usual tessdata host.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.settings.OcrLanguages;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import app.ads.AdInitState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing and downloading a recognition language. */
@RunWith(RobolectricTestRunner.class)
public class OCRLanguageActivityTest {
    /**
     * Set only by the download test; stays null otherwise, which is why tearDown checks it first.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // Clears the static state an earlier test may have left (page bitmap, chosen language) and
        // sets storage paths, so each test begins with English chosen.
        OcrTestSupport.reset();
        AdInitState.markInitialized();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
        // Undoes the local host set by the download test so later tests use the app's usual
        // download host.
        OcrLanguages.setTessdataHost("https://github.com");
    }

    /**
     * Maps a display name to its index in the status array, relying on the list showing rows in
     * that same order; for example position("German") gives German's array index, and an unknown
     * name fails the test with the name as message.
     */
    private static int position(String title) {
        OCRLanguageStatusModel[] all = OcrLanguages.getLanguageStatuses();
        for (int i = 0; i < all.length; i++)
            if (all[i].language_name.equals(title))
                return i;
        throw new AssertionError(title);
    }

    private static void clickRow(ListView list, int position) {
        // The row view comes straight from the adapter, so no layout pass is needed; position is
        // passed as both position and item id, which fires the list's item click listener as a tap
        // would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void languageNotInstalledIsDownloadedThenUsed() throws Exception {
        // A local server serves the English data under German's name, on the app's download path.
        byte[] data = Files.readAllBytes(OcrTestSupport.DEBIAN_ENG.toPath());
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The path matches what the app requests for German (deu) data; any other path gets the
        // server's 404.
        server.createContext("/tesseract-ocr/tessdata/raw/4.00/deu.traineddata", exchange -> {
            // Giving the length up front sends the body unchunked, so the client reads exactly
            // data.length bytes.
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        // Uses the port actually bound, read back from the server.
        OcrLanguages.setTessdataHost("http://127.0.0.1:" + server.getAddress().getPort());

        // As the crop screen leaves it: the chosen part of the page in Dimensions.bmp.
        File page = OcrTestSupport.page(OcrTestSupport.documentDir("Letter"), "1700000000001.jpg", "Download the German words");
        Dimensions.bmp = android.graphics.BitmapFactory.decodeFile(page.getPath());
        Dimensions.createBitmapForDisplaying();
        // These extras describe a start from the crop screen in OCR mode, with the page path and
        // image id 0, which is what lets confirming a language lead on to recognition.
        Intent intent = new Intent()
                .putExtra("came_from", OCRCropActivity.class.getSimpleName())
                .putExtra(OCRLanguageActivity.START_FROM, OCRLanguageActivity.START_FROM_OCR)
                .putExtra(OCRCropActivity.ORIGINAL_IMAGE_PATH_KEY, page.getPath())
                .putExtra(OCRCropActivity.IMAGE_ID_KEY, 0);
        ActivityController<OCRLanguageActivity> languages = Robolectric.buildActivity(OCRLanguageActivity.class, intent).setup();
        OCRLanguageActivity screen = languages.get();
        ListView list = screen.findViewById(ViewIds.w1);
        int german = position("German");
        // Clicking a language that is not yet downloaded enqueues a download instead of selecting
        // it.
        clickRow(list, german);

        // The system's download service: fetches the enqueued request and reports completion.
        DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // Exactly one request; a duplicate enqueue would fail here.
        assertEquals(1, shadowDm.getRequestCount());
        DownloadManager.Request enqueued = null;
        // The request id is not known to the test, so ids 0 to 9 are probed until the one request
        // is found.
        for (long id = 0; enqueued == null && id < 10; id++)
            enqueued = shadowDm.getRequest(id);
        ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
        // The shadow manager does no network work, so the test fetches the URI itself and writes
        // it to the destination the app chose, creating parent folders first.
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // Without options, Files.copy throws if the target already exists, so no German file
            // may be there beforehand.
            Files.copy(in, target.toPath());
        }
        // Completion is broadcast without a download id, then the main looper runs for 200 ms so
        // the receiver and any work it posts back can finish.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        OcrTestSupport.settle(200);

        assertTrue(OcrLanguages.getLanguageStatuses()[german].is_downloaded);
        // A second click on the now-installed row selects it, which sets languageCode to deu.
        clickRow(list, german);
        assertEquals("deu", OcrLanguages.languageCode);
        screen.findViewById(ViewIds.d).performClick();
        // Pumps the looper for up to 5 s until the screen starts the next activity, then builds
        // OCRRecognizeActivity from that intent.
        Intent toRecognize = OcrTestSupport.waitForStartedActivity(screen, 5000);
        OCRRecognizeActivity recognize = Robolectric.buildActivity(OCRRecognizeActivity.class, toRecognize).setup().get();
        // Recognition runs in the background while the looper is pumped; the 120 s limit leaves
        // room for slow OCR.
        Intent toEdit = OcrTestSupport.waitForStartedActivity(recognize, 120000);
        assertEquals(EditOCRTextActivity.class.getName(), toEdit.getComponent().getClassName());
        // The served file is English data under German's name, so English words are expected; only
        // lower-case word membership is checked, because OCR spacing and punctuation vary.
        assertTrue(OcrTestSupport.words(toEdit.getStringExtra("ocr_text")).containsAll(List.of("download", "the", "german", "words")));

        // leaving the screen lets go of its download listener
        languages.destroy();
        // After destroy, no registered receiver may still listen for download completion.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(registered -> registered.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void installedLanguagesFollowTheDataFolder() throws Exception {
        // Carries only the start mode, with no page or crop extras.
        Intent fromOcr = new Intent().putExtra(OCRLanguageActivity.START_FROM, OCRLanguageActivity.START_FROM_OCR);
        // Nothing installed: the chooser is hidden and Next stays on this screen.
        OCRLanguageActivity empty = Robolectric.buildActivity(OCRLanguageActivity.class, fromOcr).setup().get();
        // With tessdata empty, ViewIds.v1 is GONE.
        assertEquals(android.view.View.GONE, empty.findViewById(ViewIds.v1).getVisibility());
        empty.findViewById(ViewIds.d).performClick();
        OcrTestSupport.settle(100);
        // Clicking ViewIds.d starts no activity, even after 100 ms of looper work.
        assertNull(shadowOf(empty).getNextStartedActivity());

        // English installed: only it can be chosen; the others are offered for download.
        OcrTestSupport.installEnglish();
        // A new screen is built after English is copied in, so nothing carries over from the empty
        // one.
        OCRLanguageActivity screen = Robolectric.buildActivity(OCRLanguageActivity.class, fromOcr).setup().get();
        Spinner spinner = screen.findViewById(ViewIds.j0);
        // The spinner lists only installed languages, so it holds exactly one entry.
        assertEquals(1, spinner.getAdapter().getCount());
        ListView list = screen.findViewById(ViewIds.w1);
        // Each row's state text tells installed from downloadable: English shows installed, German
        // shows download.
        TextView english = list.getAdapter().getView(position("English"), null, list).findViewById(ViewIds.ocr_language_state_tv);
        TextView german = list.getAdapter().getView(position("German"), null, list).findViewById(ViewIds.ocr_language_state_tv);
        assertEquals(screen.getString(com.alreno.photoscannerpdftrial.StringIds.ocr_language_installed), english.getText().toString());
        assertEquals(screen.getString(com.alreno.photoscannerpdftrial.StringIds.ocr_language_download), german.getText().toString());
    }
}
