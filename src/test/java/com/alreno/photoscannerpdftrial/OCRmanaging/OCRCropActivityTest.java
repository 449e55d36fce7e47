/*
 * Runs one page through the OCR flow that starts at OCRCropActivity. setUp writes a page image
 * with two lines of text. startCrop opens the crop screen and waits for the static Dimensions.bmp
 * to hold the loaded page. recognise presses on through the language and recognise screens and
 * returns the text handed to the editor. One test expects every word of the page back; the other
 * drags the crop's bottom edge up to the middle and expects only the first line's words.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import app.ads.AdInitState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One page from the document screen: crop -> language -> recognise -> edit. */
@RunWith(RobolectricTestRunner.class)
public class OCRCropActivityTest {
    /**
     * Image of the single page; its parent folder is passed as the document path.
     */
    private File page;

    @Before
    public void setUp() throws Exception {
        OcrTestSupport.reset();
        OcrTestSupport.installEnglish();
        AdInitState.markInitialized();
        // Two lines on the page: the crop test keeps the first line and must lose the second.
        page = OcrTestSupport.page(OcrTestSupport.documentDir("Letter"), "1700000000001.jpg",
                "Hello scanner world", "Quick brown fox jumps");
    }

    /** Starts the crop screen with DocumentActivity's extras and waits for the page to show. */
    private OCRCropActivity startCrop() throws Exception {
        Intent intent = new Intent()
                .putExtra("came_from", DocumentActivity.class.getSimpleName())
                .putExtra("ocr crop original image", page.getPath())
                .putExtra("image id", 0)
                .putExtra("doc_path", page.getParent());
        OCRCropActivity crop = Robolectric.buildActivity(OCRCropActivity.class, intent).setup().get();
        // Polls for up to 20 s until Dimensions.bmp is a 1000-pixel-wide bitmap, then settles once
        // more and draws the screen before it is used.
        long end = System.currentTimeMillis() + 20000;
        while ((Dimensions.bmp == null || Dimensions.bmp.getWidth() != 1000) && System.currentTimeMillis() < end)
            OcrTestSupport.settle(50);
        OcrTestSupport.settle(200);
        OcrTestSupport.drawScreen(crop);
        return crop;
    }

    /** Next on crop, then Next on the language screen; returns the text handed to the editor. */
    private String recognise(OCRCropActivity crop) throws Exception {
        // The control with id d moves on from both the crop screen and the language screen.
        crop.findViewById(ViewIds.d).performClick();
        Intent toLanguage = OcrTestSupport.waitForStartedActivity(crop, 20000);
        assertEquals(OCRLanguageActivity.class.getName(), toLanguage.getComponent().getClassName());
        OCRLanguageActivity language = Robolectric.buildActivity(OCRLanguageActivity.class, toLanguage).setup().get();
        language.findViewById(ViewIds.d).performClick();
        Intent toRecognize = OcrTestSupport.waitForStartedActivity(language, 5000);
        assertEquals(OCRRecognizeActivity.class.getName(), toRecognize.getComponent().getClassName());
        Activity recognize = Robolectric.buildActivity(OCRRecognizeActivity.class, toRecognize).setup().get();
        // Recognition is given up to 2 minutes to reach the editor.
        Intent toEdit = OcrTestSupport.waitForStartedActivity(recognize, 120000);
        assertEquals(EditOCRTextActivity.class.getName(), toEdit.getComponent().getClassName());
        return toEdit.getStringExtra("ocr_text");
    }

    @Test
    public void pageTextIsRecognised() throws Exception {
        List<String> words = OcrTestSupport.words(recognise(startCrop()));
        assertTrue(words.toString(), words.containsAll(List.of("hello", "scanner", "world", "quick", "brown", "fox", "jumps")));
    }

    @Test
    public void cropRegionLimitsTheText() throws Exception {
        OCRCropActivity crop = startCrop();
        OCRCropView view = crop.findViewById(ViewIds.u1);
        // cropMarkerController is private, so reflection reads its angles array, the crop's four
        // corners, with 0 as top-left and 2 and 3 as the bottom corners.
        Field f = OCRCropView.class.getDeclaredField("cropMarkerController");
        f.setAccessible(true);
        Vector2d[] corners = ((CropMarkerController) f.get(view)).angles;
        // Drags the bottom side's marker up to the middle of the page, leaving the first line only.
        float x = (corners[2].x + corners[3].x) / 2, y = corners[2].y;
        // middle is halfway between corner 0 and corner 3 in y; for example, 100 and 900 give 500.
        float middle = (corners[0].y + corners[3].y) / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten move events step from y to middle in equal tenths, one millisecond apart; for
        // example, 900 to 500 moves 40 px per step.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + (middle - y) * i / 10, 0));
        // The release happens at middle, where the last move ended.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x, middle, 0));

        List<String> words = OcrTestSupport.words(recognise(crop));
        // First-line words must remain and second-line words must be gone.
        assertTrue(words.toString(), words.containsAll(List.of("hello", "scanner", "world")));
        assertFalse(words.toString(), words.contains("fox"));
        assertFalse(words.toString(), words.contains("brown"));
    }
}
