package org.lanreren.core;

import android.os.Bundle;
import android.widget.ListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The PDF import browser lists a folder's sub-folders and PDFs (parent first) and opens a tapped folder. */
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
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class).setup(saved).get();

        assertEquals(Arrays.asList(dir.getParentFile().getName(), "old", "a.pdf", "b.pdf"), names(browser.browseList.getAdapter()));
        assertEquals(dir.getAbsolutePath(), browser.toolbar_tv.getText().toString());

        browser.browseList.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("scans", "inner.pdf"), names(browser.browseList.getAdapter()));
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((File) adapter.getItem(i)).getName());
        return names;
    }
}
