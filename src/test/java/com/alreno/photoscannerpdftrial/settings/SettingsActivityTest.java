/*
 * Checks that choices made in the settings dialogs are stored and read back, and that a cancelled
 * dialog changes nothing. choose() clicks a settings row, takes the dialog that opens, checks one
 * radio button by index and confirms. The main test then resets the PdfSettings and SettingsPrefs
 * statics to their defaults and reloads them with SettingsPrefs.init to act as a restart. It then
 * opens a second screen and reads its labels.
 */
package com.alreno.photoscannerpdftrial.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings chosen on the settings screen are saved and read back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Each call builds a new SettingsActivity run through setup, opened as if from the archive
     * screen.
     */
    private static SettingsActivity open() {
        Intent intent = new Intent().putExtra("came_from", ArchiveActivity.class.getSimpleName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * The dialog is found as the latest shown dialog, so the row click must open it first. Idling
     * afterwards runs the work posted by the positive button before the caller asserts.
     */
    private static void choose(SettingsActivity screen, int row, int group, int index) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(group)).getChildAt(index)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choicesAreSavedAndReadBackAfterRestart() {
        SettingsActivity screen = open();
        // Quality index 0 is stored as 0, which the reopened screen labels "Low".
        choose(screen, ViewIds.buttonQuality, ViewIds.rgQualitySettings, 0);
        choose(screen, ViewIds.buttonSettingsFilter, ViewIds.rgFilterSettings, 3);
        // Page-size index 4 is stored as code 5, not 4, and is labelled "A5".
        choose(screen, ViewIds.buttonPageSize, ViewIds.rgPageSizeSettings, 4);
        // A click on the autocorrect row turns the switch on; the test expects true after the
        // reload.
        screen.findViewById(ViewIds.buttonSettingsAutocorrect).performClick();

        // a restart: the statics go back to their defaults and are loaded from the stored preferences
        PdfSettings.quality = 2; PdfSettings.pageSize = 2; SettingsPrefs.autoFilter = 0; SettingsPrefs.autocorrect = false;
        SettingsPrefs.init(RuntimeEnvironment.getApplication());
        assertEquals(0, PdfSettings.quality);
        assertEquals(3, SettingsPrefs.autoFilter);
        assertEquals(5, PdfSettings.pageSize);
        assertTrue(SettingsPrefs.autocorrect);

        // A fresh screen has to take its labels and switch state from the reloaded statics.
        SettingsActivity again = open();
        assertEquals("Low", ((TextView) again.findViewById(ViewIds.tvSettingsQuality)).getText().toString());
        assertEquals("A5", ((TextView) again.findViewById(ViewIds.tvSettingsPageSize)).getText().toString());
        // code 3 is what the camera applies as colour (AppData.autofilterForIndex), so the label names it so
        assertEquals(again.getString(com.alreno.photoscannerpdftrial.R.string.filtersColour),
                ((TextView) again.findViewById(ViewIds.tvSettingsFilter)).getText().toString());
        assertTrue(((SwitchCompat) again.findViewById(ViewIds.switcherSettingsAutocorrect)).isChecked());
    }

    @Test
    public void cancellingADialogKeepsTheStoredValue() {
        SettingsActivity screen = open();
        screen.findViewById(ViewIds.buttonQuality).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) dialog.findViewById(ViewIds.rgQualitySettings)).getChildAt(0)).setChecked(true);
        // The negative button closes the dialog, so the radio button checked just before it must
        // not be stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsPrefs.init(RuntimeEnvironment.getApplication());
        // Quality stays 2, the value it had before the dialog opened, which the screen labels
        // "High".
        assertEquals(2, PdfSettings.quality);
        assertEquals("High", ((TextView) screen.findViewById(ViewIds.tvSettingsQuality)).getText().toString());
    }
}
