/*
 * Finds the first unused numbered name of the form fileName_N.format in a directory, counting up
 * from 0, and returns it without the extension.
 */
package app.pdfexport;

import java.io.File;

public class FileNames {

    public static String nextAvailableName(String projectPath, String fileName, String format) {
        String file_name = fileName + "_0."+format;
        // projectPath is joined to the name with no separator, so it must already end with one.
        String path_to_check = projectPath+file_name;
        File path = new File(projectPath);
        File file_to_check = new File(path_to_check);

        int suffix = 1;
        if(path.exists()) {
            while (file_to_check.exists()) {
                file_name = "" + fileName + "_" + suffix + "."+format;
                path_to_check = projectPath + file_name;
                file_to_check = new File(path_to_check);
                suffix++;
            }
        }

        // suffix has moved one past the free number: if fileName_0 exists but fileName_1 does not,
        // suffix ends at 2 and fileName_1 is returned; a missing directory gives fileName_0.
        return fileName+"_"+(suffix-1);
    }
}
