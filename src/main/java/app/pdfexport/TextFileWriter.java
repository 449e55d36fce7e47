package app.pdfexport;

import android.app.Activity;
import android.util.Log;

import app.scan.ToastHelper;
import com.alreno.photoscannerpdftrial.StringIds;
import listeners.AdCallback;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class TextFileWriter {
    private static final String logTag = "|||| " + TextFileWriter.class.getSimpleName() +" :";

    /** Writes {@code textData} to {@code path} on the caller's thread. A write failure is toasted,
     *  not thrown. Runs {@code callback} (if non-null) with {@code false} once the write has been
     *  attempted, whether it succeeded or not. */
    public void writeText(Activity activity, AdCallback callback, String path, String textData) {
        Log.e(logTag, "saveTo :: target file path = " + path);
        // The file is created or truncated, and then encoded with the platform default charset.
        // The writer is closed by try-with-resources.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path))) {
            writer.write(textData);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showResourceOnUiThread(activity, StringIds.errorSavingFile);
        }
        // The callback runs on both success and failure, always with false.
        if (callback != null) callback.onAdLoaded(false);
    }
}
