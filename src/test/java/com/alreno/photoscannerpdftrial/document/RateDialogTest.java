package com.alreno.photoscannerpdftrial.document;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.archive.DocsTestSupport;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.start_screen.AppData;

import documents.DocumentFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a share the document screen offers the rate dialog once; five stars open the store page. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    @Test
    public void rateDialogAfterAShareNeedsAStarAndFiveStarsOpenTheStore() throws Exception {
        DocsTestSupport.initPaths();
        DocumentFolder document = DocsTestSupport.makeDocument("Shared", Color.RED);
        // Both the saved preference and the static field are reset, so neither an earlier rating
        // nor the in-memory flag holds the prompt back.
        SettingsPrefs.saveBoolean("Rate", false);
        SettingsPrefs.rate = false;
        AppData.shared = true;
        Intent intent = new Intent().putExtra("came_from", ArchiveActivity.class.getSimpleName())
                .putExtra("doc_path", document.getPath()).putExtra("SELECTED_ID", 0);
        DocumentActivity screen = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(AppData.shared);

        // No star has been chosen yet, so this click must leave the dialog open.
        dialog.findViewById(R.id.rate_button).performClick();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.star5).performClick();
        dialog.findViewById(R.id.rate_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(SettingsPrefs.rate && AppData.rated);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
    }
}
