package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Pages with printed text for the OCR tests, language data in place, and waiting on screens. */
final class OcrTestSupport {
    static final File DEBIAN_ENG = new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata");

    private OcrTestSupport() {
    }

    /** A white A4-shaped page with each line printed large, one line per band of the page. */
    static File page(File dir, String name, String... lines) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int w = 1000, h = 1414;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 60));
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 80, (int) (h * (i + 0.5) / lines.length));
        g.dispose();
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    /**
     * Forgets what earlier tests left in the app's static state (paths, page, chosen language) and
     * sets the storage paths up as the app's start does.
     */
    static void reset() {
        StoragePaths.documentsDir = null;
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.initStoragePaths(org.robolectric.Robolectric.buildActivity(Activity.class).create().get());
        app.scan.TextureScaler.queryMaxTextureSize();
        com.alreno.photoscannerpdftrial.dimensions.Dimensions.bmp = null;
        com.alreno.photoscannerpdftrial.settings.OcrLanguages.languageCode = "eng";
        com.alreno.photoscannerpdftrial.settings.OcrLanguages.languageName = "English";
    }

    /** A document folder of the app (under its documents directory). */
    static File documentDir(String name) {
        return new File(StoragePaths.documentsDir + "Recent" + StoragePaths.separator + name);
    }

    /** The app's tessdata folder (where downloads land), as the app computes it. */
    static File tessdataDir() {
        Context context = RuntimeEnvironment.getApplication();
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + StoragePaths.tessdataSubpath);
    }

    /** English installed in the app's tessdata folder, as after downloading it. */
    static void installEnglish() throws Exception {
        File dir = tessdataDir();
        dir.mkdirs();
        Files.copy(DEBIAN_ENG.toPath(), new File(dir, "eng.traineddata").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the main looper until the activity starts another one; background work goes on meanwhile. */
    static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null)
                return started;
            Thread.sleep(20);
        }
        fail("no activity started by " + activity.getClass().getSimpleName());
        return null;
    }

    /** Draws the screen once, as the display does (the host does not draw views by itself). */
    static void drawScreen(Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main looper for a while so background work posted back to it completes. */
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The words of a text, lower case, without punctuation. */
    static java.util.List<String> words(String text) {
        java.util.List<String> words = new java.util.ArrayList<>();
        for (String w : text.toLowerCase().split("[^a-z0-9]+"))
            if (!w.isEmpty())
                words.add(w);
        return words;
    }
}
