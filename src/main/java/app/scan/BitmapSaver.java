/*
 * Static file helpers cover byte copies through streams or channels, recursive copy and delete of
 * directory trees, directory creation, and JPEG saving of a Bitmap. copyDirectory recurses through
 * itself and uses copyFileChannel for each file; deleteRecursive recurses for subdirectories. The
 * copy helpers throw IOException, while deleteRecursive, the directory helpers and the bitmap
 * savers report problems only by logging or recording them.
 */
package app.scan;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class BitmapSaver {
    private static final String TAG = "||||" + BitmapSaver.class.getSimpleName();

    /**
     * Copies in 1024-byte chunks. A read of 0 or -1 ends the loop; the try block closes both streams.
     */
    public static void copyFileStream(File sourceFile, File destFile) throws IOException {
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buf = new byte[1024];
            while (true) {
                int read = in.read(buf);
                if (read > 0) {
                    out.write(buf, 0, read);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Copies size() bytes from position 0 with one transferTo call; FileOutputStream creates or
     * truncates the destination, and both channels close on exit.
     */
    public static void copyFileChannelByPath(String SRCpath, String DSTpath) throws IOException {
        try (FileChannel sourceChannel = new FileInputStream(SRCpath).getChannel();
             FileChannel destinationChannel = new FileOutputStream(DSTpath).getChannel()) {
            sourceChannel.transferTo(0L, sourceChannel.size(), destinationChannel);
        }
    }

    /**
     * A directory is recreated at the target and each entry name is copied recursively into the
     * matching target path. A file gets its parent directories created and is copied with
     * copyFileChannel, overwriting any existing target. A failed directory creation throws
     * IOException.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }
            for (String f : sourceLocation.list()) {
                copyDirectory(new File(sourceLocation, f), new File(targetLocation, f));
            }
        } else {
            File parent = targetLocation.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Log.e(TAG, "copyDirectory :: cannot create dir ");
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }
            copyFileChannel(sourceLocation, targetLocation);
        }
    }

    public static void copyFileChannel(File sourceFile, File destFile) throws IOException {
        try (FileChannel sourceChannel = new FileInputStream(sourceFile).getChannel();
             FileChannel destinationChannel = new FileOutputStream(destFile).getChannel()) {
            sourceChannel.transferTo(0L, sourceChannel.size(), destinationChannel);
        }
    }

    /**
     * Null or missing input is logged and ignored. Missing read or write permission is only
     * logged, and deletion still goes ahead. Files directly inside are deleted and subdirectories
     * recurse; the final delete() removes a directory only once it is empty, and no result is
     * reported.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            Log.e(TAG, "deleteRecursive :: fileOrDirectory == null");
            return;
        }
        if (!fileOrDirectory.exists()) {
            Log.e(TAG, "deleteRecursive :: !fileOrDirectory.exists()");
            return;
        }
        if (!fileOrDirectory.canWrite()) {
            Log.e(TAG, "deleteRecursive :: cannot write this file :: path = " + fileOrDirectory.getPath());
        }
        if (!fileOrDirectory.canRead()) {
            Log.e(TAG, "deleteRecursive :: cannot read this file :: path = " + fileOrDirectory.getPath());
        }
        try {
            copyFileStream(fileOrDirectory, fileOrDirectory);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileOrDirectory.isDirectory()) {
            File[] listFiles = fileOrDirectory.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    if (child.isDirectory()) {
                        deleteRecursive(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Returns the File whether or not mkdirs succeeded, so the caller must check exists() if it
     * matters.
     */
    public static File getOrCreateDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void saveBitmap(Bitmap bmp, String filename) {
        saveBitmapWithQuality(bmp, filename, 100);
    }

    /**
     * JPEG quality runs 0 to 100, and saveBitmap uses 100. Any Throwable, including a failed open
     * or compress, is sent to Crashlytics and swallowed, so the caller cannot tell the write
     * failed. The stream closes either way.
     */
    public static void saveBitmapWithQuality(Bitmap bmp, String filename, int quality) {
        try (OutputStream fOut = new FileOutputStream(filename)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
        } catch (Throwable th) {
            FirebaseCrashlytics.getInstance().recordException(th);
        }
    }
}
