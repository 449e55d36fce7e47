package com.alreno.photoscannerpdftrial.archive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import documents.DocumentFolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents on disk for the archive and document screen tests. */
public final class DocsTestSupport {
    private DocsTestSupport() {
    }

    /** What the app's start does first: storage paths (at this test's own files directory) and the texture limit. */
    public static void initPaths() {
        app.scan.TextureScaler.queryMaxTextureSize();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.documentsDir = null;
        StoragePaths.initStoragePaths(Robolectric.buildActivity(Activity.class).create().get());
        new File(StoragePaths.documentsDir + "Recent").mkdirs();
    }

    /** A document in Recent named name, with one solid-colour page (and its original) per colour. */
    public static DocumentFolder makeDocument(String name, int... colors) throws IOException {
        DocumentFolder document = new DocumentFolder(StoragePaths.documentsDir + "Recent" + StoragePaths.separator + name);
        for (int i = 0; i < colors.length; i++) {
            String fileName = (1700000000000L + i) + ".jpg";
            writeJpeg(document.getPath() + StoragePaths.separator + fileName, colors[i]);
            writeJpeg(document.getOriginalDir() + StoragePaths.separator + fileName, colors[i]);
            new PageItem(document.getPath() + StoragePaths.separator + fileName).save();
        }
        document.refresh();
        return document;
    }

    public static void writeJpeg(String path, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** True when the centre pixel of the image file is close to color. */
    public static boolean hasColor(String path, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(color)) < 16
                && Math.abs(Color.green(pixel) - Color.green(color)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
    }

    /** Lays the list out so that its rows exist, and returns row position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Runs the main looper until condition holds (background work posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
