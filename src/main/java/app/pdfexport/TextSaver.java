package app.pdfexport;

import android.app.Activity;
import android.util.Log;

import listeners.AdCallback;

/** Writes text to a file through a shared {@link TextFileWriter}. */
public class TextSaver {

    private static final String logTag = "|||| " + TextSaver.class.getSimpleName() +" :";

    private static TextFileWriter writer;

    /** Writes {@code textData} to {@code path} without a callback. */
    public static void saveText(Activity activity, String path, String textData) {
        saveTextWithCallback(activity, path, textData, null);
    }

    /** Like {@link #saveText} but also runs {@code afterAd} once the write has been attempted. */
    public static void saveTextWithCallback(Activity activity, String path, String textData, AdCallback afterAd) {
        Log.e(logTag, "saveTextTo :: path = "+path);
        if (writer == null) writer = new TextFileWriter();
        writer.writeText(activity, afterAd, path, textData);
    }
}
