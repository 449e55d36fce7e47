/*
 * Drives MainBrowserActivity under Robolectric, against real files in a temporary folder. Each
 * test sets the static BaseBrowserActivity.stateOfBrowse and calls wantShowPDF before building the
 * activity, so values left by an earlier test are overwritten. The start folder is handed in
 * through the saved-state key currentDirectory. Listings are read back by mapping adapter items to
 * their File names.
 */
package org.vudroid.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.alreno.photoscannerpdftrial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder browser: a PDF import lists sub-folders and PDFs (parent first) and opens a tapped folder; back asks first; a failed save says so. */
@RunWith(RobolectricTestRunner.class)
public class MainBrowserActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFoldersAndPdfsAndEntersTappedFolder() throws Exception {
        File dir = tmp.newFolder("scans");
        File sub = new File(dir, "old");
        sub.mkdir();
        new File(sub, "inner.pdf").createNewFile();
        new File(dir, "b.pdf").createNewFile();
        new File(dir, "a.pdf").createNewFile();
        new File(dir, "photo.jpg").createNewFile();

        // The way a caller opens the browser for a PDF import.
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_PDF;
        MainBrowserActivity.wantShowPDF();
        Bundle saved = new Bundle();
        saved.putString("currentDirectory", dir.getAbsolutePath());
        // setup(saved) runs the lifecycle with this Bundle as the saved state, which is how the
        // browser is made to start in dir.
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class).setup(saved).get();

        // The expected order is the parent entry (named after the temporary root), then folder
        // old, then the PDFs alphabetically, although b.pdf was created before a.pdf; photo.jpg
        // must not appear.
        assertEquals(Arrays.asList(dir.getParentFile().getName(), "old", "a.pdf", "b.pdf"), names(browser.browseList.getAdapter()));
        assertEquals(dir.getAbsolutePath(), browser.toolbar_tv.getText().toString());

        // Position 1 is old, the entry after the parent; inside old the parent entry is scans
        // itself.
        browser.browseList.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("scans", "inner.pdf"), names(browser.browseList.getAdapter()));
    }

    @Test
    public void backWithNothingSelectedAsksBeforeLeaving() throws Exception {
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_PDF;
        MainBrowserActivity.wantShowPDF();
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();

        // A full back press is a down event and then an up event; the test expects a dialog to be
        // showing and the activity still open.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void aSharedPdfThatCannotBeCopiedIsNotReportedSaved() throws Exception {
        File dir = tmp.newFolder("out");
        // The shared stream points at gone.pdf, which is never created, so the copy has to fail;
        // the subject doc names the file the save would write.
        Intent share = new Intent()
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dir, "gone.pdf")))
                .putExtra(Intent.EXTRA_SUBJECT, "doc");
        BaseBrowserActivity.stateOfBrowse = BaseBrowserActivity.nameOftargetUseBrowser.SAVE_PDF_DOCUMENT;
        MainBrowserActivity.wantShowPDF();
        Bundle saved = new Bundle();
        saved.putString("currentDirectory", dir.getAbsolutePath());
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class, share).setup(saved).get();

        browser.findViewById(R.id.done_btn).performClick();
        // The failure must show three ways: no RESULT_OK result, no saved toast, and no doc.pdf in
        // the target folder.
        assertNotEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertNotEquals(browser.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "doc.pdf").exists());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Assumes every adapter item is a File; any other type throws ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((File) adapter.getItem(i)).getName());
        return names;
    }
}
