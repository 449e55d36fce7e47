package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.archive.ArchiveAdapter;
import app.scan.BitmapSaver;

import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import documents.DocumentFolder;

import java.io.File;

/**
 * One page of a document: its image file in the document directory, the thumbnail "th" + file name
 * beside it, the original image under the same relative path in StoragePaths.originalDir and the
 * OCR text under StoragePaths.ocrDir. The bitmap is a display-sized copy of the image, read by
 * load().
 */
public class PageItem implements ArchiveAdapter.Item {
    /** Longest side of the display bitmap. */
    private static final int DISPLAY_SIZE = 1024;
    private static final int THUMBNAIL_SIZE = 256;

    private String imagePath;
    private Bitmap bitmap;
    /** Last-modified time of the image file when the bitmap was read. */
    private long loaded;

    public PageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The newest page of the project: the page file written last into its directory.
     */
    public PageItem(DocumentFolder project) {
        File[] files = new File(project.getPath()).listFiles((d, name) -> name.endsWith(".jpg") && !name.startsWith("th"));
        String newest = null;
        if (files != null)
            for (File file : files)
                if (newest == null || file.getName().compareTo(new File(newest).getName()) > 0)
                    newest = file.getPath();
        this.imagePath = newest;
    }

    @Override
    public int getLayout() {
        return LayoutIds.photoItemLayout;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPath() {
        return imagePath;
    }

    public String getPhotoPath() {
        return imagePath;
    }

    /** File name with extension, e.g. "1700000000000.jpg". */
    public String getFileName() {
        return new File(imagePath).getName();
    }

    /** File name without extension. */
    public String getName() {
        String fileName = getFileName();
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public String getThumbnailPath() {
        return new File(new File(imagePath).getParentFile(), "th" + getFileName()).getPath();
    }

    /** Where the unedited image of this page is kept. */
    public String getOriginalPath() {
        return StoragePaths.originalDir + imagePath.substring(StoragePaths.documentsDir.length());
    }

    /** Where the OCR text of this page is written; its directory is created if needed. */
    public String getTextFilePath() {
        File textFile = textFile();
        textFile.getParentFile().mkdirs();
        return textFile.getPath();
    }

    private File textFile() {
        String path = StoragePaths.ocrDir + imagePath.substring(StoragePaths.documentsDir.length());
        return new File(path.substring(0, path.length() - ".jpg".length()) + ".txt");
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        bitmap = null;
    }

    /** The display bitmap, read again when the image file changed since it was read. */
    public Bitmap getBitmap() {
        if (bitmap == null || loaded != new File(imagePath).lastModified())
            load();
        return bitmap;
    }

    /** Reads the page image again from its file. */
    public void load() {
        loaded = new File(imagePath).lastModified();
        bitmap = decodeScaled(imagePath, DISPLAY_SIZE);
    }

    public void refreshImage(Context context) {
        load();
    }

    /**
     * Writes the thumbnail of the page image and reloads the page bitmap; called after the image
     * file was written.
     */
    public void save() {
        Bitmap thumbnail = decodeScaled(imagePath, THUMBNAIL_SIZE);
        if (thumbnail != null)
            BitmapSaver.saveBitmap(thumbnail, getThumbnailPath());
        load();
    }

    public void saveChanges() {
        save();
    }

    /** Deletes the page image, its thumbnail, its original and its OCR text. */
    public boolean delete() {
        new File(getThumbnailPath()).delete();
        new File(getOriginalPath()).delete();
        textFile().delete();
        return new File(imagePath).delete();
    }

    private static Bitmap decodeScaled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
