/*
 * Reads a whole text file into one string, logging the path and swallowing read errors.
 */
package app.pdfexport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TextFileReader {

    private static final String logTag = "|||| " + TextFileReader.class.getSimpleName() +" :";

    /**
     * readLine drops each line ending and a '\n' is appended after every line, so "a\r\nb" comes
     * back as "a\nb\n". On an IOException the text read so far is returned, which is empty if the
     * file could not be opened.
     */
    public static String readTextFile(String path_to_file) {
        Log.e(logTag, "readTextFile :: path_to_file = " + path_to_file);
        StringBuilder textData = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File(path_to_file)));
            String line;
            while ((line = br.readLine()) != null) {
                textData.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return textData.toString();
    }
}
