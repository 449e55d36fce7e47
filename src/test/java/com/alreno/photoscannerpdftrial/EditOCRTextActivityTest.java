/*
 * Drives EditOCRTextActivity with the extras an OCR recognise screen sends: the text, its id, the
 * path of the page's text file and the sending screen's name. The test changes the text, then
 * checks that the share button opens a chooser around a plain-text ACTION_SEND carrying the
 * changed text. Last, it checks that the save button writes that text to the file.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.widget.EditText;

import com.alreno.photoscannerpdftrial.OCRmanaging.OCRRecognizeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The recognised text is edited, shared as plain text and saved to the page's text file. */
@RunWith(RobolectricTestRunner.class)
public class EditOCRTextActivityTest {
    /**
     * Gives each run a new folder for the text file, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void editedTextIsSharedAndSaved() throws Exception {
        File textFile = new File(tmp.getRoot(), "page_1.txt");
        Intent intent = new Intent()
                .putExtra("ocr_text", "Helo scanner")
                .putExtra("ocr_text_id", 0)
                .putExtra("ocr_text_file_path", textFile.getPath())
                .putExtra("came_from", OCRRecognizeActivity.class.getSimpleName());
        EditOCRTextActivity screen = Robolectric.buildActivity(EditOCRTextActivity.class, intent).setup().get();
        EditText text = screen.findViewById(ViewIds.ocr_edit_text);
        assertEquals("Helo scanner", text.getText().toString());
        text.setText("Hello scanner");

        screen.findViewById(ViewIds.ocr_share_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hello scanner", send.getStringExtra(Intent.EXTRA_TEXT));

        // The text file was never created beforehand; save must create it holding exactly the
        // edited text.
        screen.findViewById(ViewIds.ocr_save_button).performClick();
        assertEquals("Hello scanner", new String(Files.readAllBytes(textFile.toPath())));
    }
}
