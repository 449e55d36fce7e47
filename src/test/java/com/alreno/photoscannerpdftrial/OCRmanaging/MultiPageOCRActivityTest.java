/*
 * Tests MultiPageOCRActivity's page picking and where it leads. setUp resets the OCR test support,
 * installs English language data, marks ads as initialised and writes three pages, each carrying a
 * known line of text, into a document folder named Notes. Each test opens the screen with the
 * extras the document screen sends. Choosing two pages runs the language screen and the multi-page
 * process through to the editor. Choosing one page goes to the crop screen, and select all changes
 * the count shown in the title.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.ads.AdInitState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Several pages of a document recognised one after another. */
@RunWith(RobolectricTestRunner.class)
public class MultiPageOCRActivityTest {
    /**
     * Folder of the document under test, written again by setUp for each test.
     */
    private File doc;

    @Before
    public void setUp() throws Exception {
        OcrTestSupport.reset();
        OcrTestSupport.installEnglish();
        AdInitState.markInitialized();
        doc = OcrTestSupport.documentDir("Notes");
        // Page order follows the file names, and the words on each page are what the recognition
        // test later searches for.
        OcrTestSupport.page(doc, "1700000000001.jpg", "First page apple");
        OcrTestSupport.page(doc, "1700000000002.jpg", "Second page banana");
        OcrTestSupport.page(doc, "1700000000003.jpg", "Third page cherry");
    }

    /**
     * Opens the screen as if from the document screen, with photo index 0 and the document
     * folder's path.
     */
    private MultiPageOCRActivity start() {
        Intent intent = new Intent()
                .putExtra("came_from", DocumentActivity.class.getSimpleName())
                .putExtra("selected id photo editor", 0)
                .putExtra("doc_path", doc.getPath());
        return Robolectric.buildActivity(MultiPageOCRActivity.class, intent).setup().get();
    }

    /** Clicks the grid cell of page number (1-based). */
    private static void clickPage(Activity screen, int number) {
        // Each grid row holds two cells: page n sits in row (n-1)/2, in the left cell when n is
        // odd, so page 3 is row 1, left.
        LinearLayout grid = screen.findViewById(ViewIds.grid_container);
        View row = grid.getChildAt((number - 1) / 2);
        row.findViewById(number % 2 == 1 ? ViewIds.left_item_rl : ViewIds.right_item_rl).performClick();
    }

    @Test
    public void chosenPagesGiveTheirTextsInPageOrder() throws Exception {
        MultiPageOCRActivity screen = start();
        clickPage(screen, 2);   // all pages start selected; page 2 is left out
        screen.findViewById(ViewIds.start_ocr_button).performClick();
        // Waits up to 5 s for the next screen; the multi-page process below is given up to 3
        // minutes to reach the editor.
        Intent toLanguage = OcrTestSupport.waitForStartedActivity(screen, 5000);
        assertEquals(OCRLanguageActivity.class.getName(), toLanguage.getComponent().getClassName());
        OCRLanguageActivity language = Robolectric.buildActivity(OCRLanguageActivity.class, toLanguage).setup().get();
        // The control with id d moves on from the language screen, as in the crop test.
        language.findViewById(ViewIds.d).performClick();
        Intent toProcess = OcrTestSupport.waitForStartedActivity(language, 5000);
        assertEquals(MultiOCRProcessActivity.class.getName(), toProcess.getComponent().getClassName());
        Activity process = Robolectric.buildActivity(MultiOCRProcessActivity.class, toProcess).setup().get();
        Intent toEdit = OcrTestSupport.waitForStartedActivity(process, 180000);
        assertEquals(EditOCRTextActivity.class.getName(), toEdit.getComponent().getClassName());

        // Ids are 0-based page positions: pages 1 and 3 were chosen, so 0 and 2.
        assertArrayEquals(new int[]{0, 2}, toEdit.getIntArrayExtra("ocr_multi_ids"));
        List<String> words = OcrTestSupport.words(toEdit.getStringExtra("ocr_text"));
        assertTrue(words.toString(), words.containsAll(List.of("first", "apple", "third", "cherry")));
        assertFalse(words.toString(), words.contains("banana"));
        // Page 1's last word comes before page 3's first, so the texts are joined in page order.
        assertTrue(words.toString(), words.indexOf("apple") < words.indexOf("third"));
    }

    @Test
    public void onePageChosenGoesToItsCropScreen() {
        MultiPageOCRActivity screen = start();
        screen.findViewById(ViewIds.select_all_button).performClick();   // all selected -> none
        clickPage(screen, 3);
        screen.findViewById(ViewIds.start_ocr_button).performClick();
        // Read right after the click with no wait, because a single page goes straight to the crop
        // screen instead of the language screen.
        Intent toCrop = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(OCRCropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertEquals(new File(doc, "1700000000003.jpg").getPath(), toCrop.getStringExtra("ocr crop original image"));
        // The image id is the 0-based position: page 3 gives 2.
        assertEquals(2, toCrop.getIntExtra("image id", -1));
    }

    @Test
    public void selectAllUpdatesTheSelectedCountInTheTitle() {
        MultiPageOCRActivity screen = start();
        screen.findViewById(ViewIds.select_all_button).performClick();   // all selected -> none
        String title = screen.getSupportActionBar().getTitle().toString();
        // No page is selected after the toggle, so the title begins with a count of 0.
        assertTrue(title, title.startsWith("0 "));
    }
}
