package app.pdfexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Environment;
import android.os.Looper;

import com.alreno.photoscannerpdftrial.settings.PdfSettings;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import documents.DocumentFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The PDF's page-size codes and orientation rules, on a 3-page document made from images. */
@RunWith(RobolectricTestRunner.class)
public class PdfExporterTest {
    Activity activity;
    DocumentFolder doc;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        doc = makeDocument(activity, "Invoice");
        PdfSettings.pageSize = 2;
        PdfSettings.quality = 2;
        PdfSettings.margins = 0;
        PdfSettings.pageOrientation = 1;
        PdfSettings.pdfCopies = 1;
    }

    /** Storage set up as the app's start does, and a document of three pages (the middle one landscape). */
    static DocumentFolder makeDocument(Activity activity, String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test has new storage folders: forget the roots FileProvider cached for the last one
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        StoragePaths.documentsDir = null;
        StoragePaths.initStoragePaths(activity);
        DocumentFolder doc = new DocumentFolder(StoragePaths.documentsDir + "Recent" + File.separator + name);
        writePage(doc, "1000.jpg", 600, 800, Color.RED);
        writePage(doc, "1001.jpg", 800, 600, Color.GREEN);
        writePage(doc, "1002.jpg", 600, 800, Color.BLUE);
        doc.refresh();
        return doc;
    }

    static void writePage(DocumentFolder doc, String name, int w, int h, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // a noisy picture, so JPEG quality shows in the file size
        java.util.Random random = new java.util.Random(color);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = ((i / w + i % w) % 40 < 20 ? color : Color.WHITE) ^ (random.nextInt() & 0x3f3f3f);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        try (FileOutputStream out = new FileOutputStream(new File(doc.getPath(), name))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static ResolveInfo target(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        return info;
    }

    /** Lets the export's worker and the main looper run until the activity starts something. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(25);
        }
        fail("nothing was started");
        return null;
    }

    /** Exports the whole document to a mail app as the share sheet does; returns the PDF written. */
    File export() throws Exception {
        PdfExporter.exportAndShare(activity, target("com.example.mail", "com.example.mail.Compose"), doc);
        awaitStarted(activity);
        return new File(StoragePaths.pdfDir + doc.getName() + ".pdf");
    }

    /** The content uri stands for {@code file}: FileProvider reports its name and size. */
    static void assertServes(Activity activity, Uri uri, File file) {
        assertEquals("content", uri.getScheme());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Raw bytes of the one image XObject drawn on a page. */
    static byte[] pageImage(PdfReader reader, int page) throws Exception {
        PdfDictionary xobjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        assertEquals(1, xobjects.getKeys().size());
        PRStream stream = (PRStream) PdfReader.getPdfObject(xobjects.get(xobjects.getKeys().iterator().next()));
        assertEquals(PdfName.IMAGE, stream.getAsName(PdfName.SUBTYPE));
        return PdfReader.getStreamBytesRaw(stream);
    }

    @Test
    public void pageSizeCodesAndLandscapeFollowTheSettingsScreen() throws Exception {
        int[] codes = {1, 2, 3, 4, 5, 6, 99};
        Rectangle[] sizes = {PageSize.A0, PageSize.A4, PageSize.ID_1, PageSize.A3, PageSize.A5, PageSize.A6, PageSize.A4};
        for (int i = 0; i < codes.length; i++) {
            PdfSettings.pageSize = codes[i];
            Rectangle size = new PdfReader(export().getPath()).getPageSizeWithRotation(1);
            assertEquals("code " + codes[i], sizes[i].getWidth(), size.getWidth(), 1f);
            assertEquals("code " + codes[i], sizes[i].getHeight(), size.getHeight(), 1f);
        }
        // portrait pages: the landscape picture (page 2) is turned to fill the page
        PdfReader reader = new PdfReader(export().getPath());
        assertArrayEquals(new boolean[]{false, true, false}, turned(reader));

        PdfSettings.pageSize = 5;
        PdfSettings.pageOrientation = 2;   // landscape
        reader = new PdfReader(export().getPath());
        for (int i = 1; i <= 3; i++) {
            Rectangle size = reader.getPageSizeWithRotation(i);
            assertEquals(PageSize.A5.getHeight(), size.getWidth(), 1f);
            assertEquals(PageSize.A5.getWidth(), size.getHeight(), 1f);
        }
        assertArrayEquals(new boolean[]{true, false, true}, turned(reader));
    }

    @Test
    public void aPageThatCannotBeReadStopsTheShare() throws Exception {
        // the last page's file is not a picture: the export fails there and shares nothing
        Files.write(new File(doc.getPages().get(2).getImagePath()).toPath(), "not a picture".getBytes());
        PdfExporter.exportAndShare(activity, target("com.example.mail", "com.example.mail.Compose"), doc);
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
            Thread.sleep(25);
        }
    }

    /** For each page, whether its picture is drawn turned by a quarter (the image matrix's first entry is 0). */
    static boolean[] turned(PdfReader reader) throws Exception {
        boolean[] result = new boolean[reader.getNumberOfPages()];
        for (int i = 1; i <= result.length; i++) {
            String content = new String(reader.getPageContent(i), "ISO-8859-1");
            // the matrix set just before the image is drawn (a landscape page's content starts with its own turn)
            String[] matrix = content.substring(0, content.lastIndexOf(" cm", content.indexOf(" Do"))).trim().split("\\s+");
            result[i - 1] = Math.abs(Float.parseFloat(matrix[matrix.length - 6])) < 0.01f;
        }
        return result;
    }
}
