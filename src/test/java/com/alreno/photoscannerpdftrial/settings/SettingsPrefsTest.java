/*
 * Tests two rules of SettingsPrefs. Crop corners are stored per file name, and a later save with
 * the flag false keeps the earlier corners and size. With empty preferences, init sets the
 * defaults, and a stored "Pro version" flag is read back and makes the ad state ad-free.
 */
package com.alreno.photoscannerpdftrial.settings;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alreno.photoscannerpdftrial.dimensions.Vector2d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrefsTest {
    /**
     * Four corners of a unit square with its top-left at (base, base), in the order top-left,
     * top-right, bottom-right, bottom-left. corners(10) gives x values 10, 11, 11, 10.
     */
    private static Vector2d[] corners(float base) {
        return new Vector2d[]{new Vector2d(base, base), new Vector2d(base + 1, base), new Vector2d(base + 1, base + 1), new Vector2d(base, base + 1)};
    }

    @Test
    public void cropCornersAreKeptPerFileAndAnUnflaggedSaveKeepsTheOldOnes() {
        SettingsPrefs.init(RuntimeEnvironment.getApplication());
        SettingsPrefs.saveCropCorners(corners(10), "page1", 100, 200, true);
        // The second save has other corners and size but a false flag, and the checks below expect
        // the first save's values.
        SettingsPrefs.saveCropCorners(corners(50), "page1", 300, 400, false);

        Vector2d[] read = corners(0);
        Vector2d size = new Vector2d(0, 0);
        // The load returns false here. read[1].x is 11 from corners(10), not 51 from corners(50),
        // and size.y is 200 from the first save.
        assertFalse(SettingsPrefs.loadCropCorners(read, "page1", size));
        assertEquals(11f, read[1].x, 0f);
        assertEquals(200f, size.y, 0f);

        // An unknown file name also returns false and leaves -1 in the first corner.
        assertFalse(SettingsPrefs.loadCropCorners(read, "other", size));
        assertEquals(-1f, read[0].x, 0f);
    }

    @Test
    public void defaultsWhenNothingIsStoredAndAStoredProFlagIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the "mysettings" preferences and the static proVersion makes init start from
        // nothing stored.
        context.getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().clear().commit();
        SettingsPrefs.proVersion = false;
        SettingsPrefs.init(context);
        // Defaults are 12 paper formats, OCR language "eng" and page-size code 2.
        assertEquals(12, SettingsPrefs.paperFormats.size());
        assertEquals("eng", OcrLanguages.languageCode);
        assertEquals(2, PdfSettings.pageSize);
        assertFalse(SettingsPrefs.proVersion);

        SettingsPrefs.saveBoolean("Pro version", true);
        SettingsPrefs.init(context);
        // A stored true "Pro version" is read back by init, which also sets the ad state to
        // ADFREE.
        assertTrue(SettingsPrefs.proVersion);
        assertEquals(SettingsPrefs.AdsMode.ADFREE, SettingsPrefs.adState);
    }
}
