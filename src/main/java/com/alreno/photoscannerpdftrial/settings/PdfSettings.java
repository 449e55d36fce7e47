/*
 * Holds process-wide PDF output settings as mutable static fields. SettingsPrefs loads margins,
 * quality and page size into them, and SettingsActivity changes page size and quality.
 */
package com.alreno.photoscannerpdftrial.settings;

import com.lowagie.text.Rectangle;

public class PdfSettings {
    public static boolean recompressJpeg = false;

    public static int margins = 0;
    public static int quality = 2;
    public static Rectangle pageRect;
    public static int jpegQualityDefault = 75;
    public static int pageOrientation = 1;
    public static int pdfCopies = 1;
    public static int pageSize = 2;
}
