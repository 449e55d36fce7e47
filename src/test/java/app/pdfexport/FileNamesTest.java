/*
 * Checks FileNames.nextAvailableName on a new temporary folder: numbering starts at 0, skips
 * numbers whose file with the given extension exists, ignores files of other extensions, and gives
 * 0 for a folder that does not exist.
 */
package app.pdfexport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class FileNamesTest {
    @Test
    public void nextAvailableNameSkipsTakenNumbers() throws Exception {
        File dir = Files.createTempDirectory("names").toFile();
        String path = dir.getPath() + File.separator;
        assertEquals("scan_0", FileNames.nextAvailableName(path, "scan", "pdf"));
        new File(dir, "scan_0.pdf").createNewFile();
        new File(dir, "scan_1.pdf").createNewFile();
        // With scan_0.pdf and scan_1.pdf present, the first free number is 2.
        assertEquals("scan_2", FileNames.nextAvailableName(path, "scan", "pdf"));
        // another format does not count as taken
        assertEquals("scan_0", FileNames.nextAvailableName(path, "scan", "jpg"));
        assertEquals("scan_0", FileNames.nextAvailableName(path + "missing" + File.separator, "scan", "pdf"));
    }
}
