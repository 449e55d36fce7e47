/*
 * Imports a single PDF by wrapping its path in a one-element list and passing it to
 * PDFsImporter.startImport with the given finish callback.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.app.Activity;

import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;

import java.util.Arrays;

public class PDFimporter {
    public static void importPDF(Activity callingActivity, OnFinishAction onFinishAction, String pdfFilePath) {
        PDFsImporter importer = new PDFsImporter();
        importer.startImport(callingActivity, onFinishAction, Arrays.asList(pdfFilePath));
    }
}
