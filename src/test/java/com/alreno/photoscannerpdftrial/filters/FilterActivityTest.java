/*
 * Checks that the grey and black-and-white filters on the filter screen produce a saved page with
 * the expected grey levels. The @Before method builds a synthetic straightened page and puts it in
 * the Dimensions statics. It also points the StoragePaths statics at a fresh document folder.
 * applyFilter launches FilterActivity with the extras the contour screen sends, clicks a filter
 * cell and then the apply button, and drives the main looper until a DocumentActivity start is
 * recorded. It then checks that the document folder lists the saved JPEG as its first page and
 * decodes it. Each test samples that bitmap at paper, ink and gap pixels.
 */
package com.alreno.photoscannerpdftrial.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import app.scan.TextureScaler;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.common.OpenCvLoader;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import documents.DocumentFolder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
    /**
     * Opaque neutral greys with 210, 40 and 70 in every channel, so grey() accepts them and reads
     * them as those levels.
     */
    static final int PAPER = 0xffd2d2d2, INK = 0xff282828, INK_EDGE = 0xff464646;
    private String docPath;

    /** The state the contour screen leaves: the straightened page, and where it belongs. */
    @Before
    public void straightenedPage() {
        // Native, RenderScript and texture-size setup run before any activity is built, so the
        // filter screen's image work has them ready.
        OpenCvLoader.load();
        Dimensions.initialize_renderscript(RuntimeEnvironment.getApplication());
        TextureScaler.queryMaxTextureSize();
        // A throwaway activity that only supplies initStoragePaths with an activity to work from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // External storage is reported as mounted, and documentsDir is cleared so initStoragePaths
        // sets it from this run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.documentsDir = null;
        StoragePaths.initStoragePaths(host);
        // The document folder the filter screen is told about and DocumentActivity must receive
        // back, for example documentsDir + "Recent" + separator + "Scan 2".
        docPath = StoragePaths.documentsDir + "Recent" + StoragePaths.separator + "Scan 2";
        new File(docPath).mkdirs();
        // cacheRoot names the JPEG that applyFilter later decodes. Deleting any earlier copy means
        // only this run's save can pass the decode and page-list checks.
        StoragePaths.cacheRoot = docPath + StoragePaths.separator + "2000.jpg";
        new File(StoragePaths.cacheRoot).delete();

        // The page is 212 x 300 with 11 text lines at y = 40, 60, ..., 240, each spanning x 30 to
        // 179. Rows dy 0-1 and 6-7 of a line are INK_EDGE and rows 2-5 are INK. So (100,44) is
        // INK, (100,54) lies between lines and (10,10) is plain paper.
        Bitmap page = Bitmap.createBitmap(212, 300, Bitmap.Config.ARGB_8888);
        page.eraseColor(PAPER);
        // lines of text: dark strokes with lighter edges
        for (int y = 40; y < 260; y += 20)
            for (int x = 30; x < 180; x++)
                for (int dy = 0; dy < 8; dy++) page.setPixel(x, y + dy, dy < 2 || dy > 5 ? INK_EDGE : INK);
        // The page becomes the current bitmap and its display copy is made from it, which the
        // filter screen works on.
        Dimensions.bmp = page;
        Dimensions.createBitmapForDisplaying();
    }

    /** Starts the screen as the contour screen does, picks a filter cell and applies it. */
    private Bitmap applyFilter(int row, int cellId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class);
        intent.putExtra("came_from", "CheckContourActivity");
        intent.putExtra("doc_path", docPath);
        intent.putExtra("SELECTED_ID", 0);
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).create().start().resume();
        FilterActivity activity = controller.get();
        // picked by hand, which stops the automatic apply, as soon as the screen is there
        LinearLayout grid = activity.findViewById(R.id.scroll_layout);
        // row picks a child of the filter grid and cellId the cell inside it; the tests use row 1
        // for grey and row 2 for black and white, both the right cell.
        grid.getChildAt(row).findViewById(cellId).performClick();
        controller.visible();
        activity.findViewById(R.id.applyButtonSensor).performClick();

        Intent next = null;
        // The loop polls for at most 1500 rounds of 20 ms, about 30 s. Each round runs queued
        // main-looper work and sleeps so work off the main thread can finish. It stops as soon as
        // a started activity is recorded.
        for (int i = 0; i < 1500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(docPath, next.getStringExtra("doc_path"));
        // the page is a file of the document, where the document screen lists its pages
        assertEquals(StoragePaths.cacheRoot, new DocumentFolder(docPath).getPages().get(0).getPath());
        Bitmap saved = BitmapFactory.decodeFile(StoragePaths.cacheRoot);
        assertNotNull(saved);
        return saved;
    }

    /**
     * Splits an ARGB colour into red, green and blue and asserts the three stay within 12 of each
     * other. It returns green as the grey level, for example 210 for 0xffd2d2d2.
     */
    private static int grey(int c) {
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        assertTrue(Math.abs(r - g) < 12 && Math.abs(g - b) < 12);
        return g;
    }

    @Test
    public void greyFilterWhitensThePaperAndKeepsTheInk() throws Exception {
        Bitmap saved = applyFilter(1, R.id.right_item);

        // The paper starts at 210 and has to come out above 240.
        assertTrue(grey(saved.getPixel(10, 10)) > 240);
        int ink = grey(saved.getPixel(100, 44));
        // The ink starts at 40 and must stay between 20 and 60, dark but not forced to black.
        assertTrue(ink > 20 && ink < 60);
    }

    @Test
    public void blackAndWhiteFilterLeavesOnlyBlackAndWhite() throws Exception {
        Bitmap saved = applyFilter(2, R.id.right_item);

        int paper = grey(saved.getPixel(10, 10)), ink = grey(saved.getPixel(100, 44)), gap = grey(saved.getPixel(100, 54));
        // The message lists the three levels so a failure shows them. The paper and the gap
        // between lines must be above 220 and the ink below 35.
        assertTrue(paper + " " + ink + " " + gap, paper > 220 && ink < 35 && gap > 220);
    }
}
