package app.pdfexport;

import androidx.core.content.FileProvider;

/**
 * The FileProvider behind the authority PdfExporter and PageSharer hand out
 * (package name + ".com.alreno.photoscannerpdftrial.provider"); androidx core 1.1.0's FileProvider
 * serves a single authority per manifest declaration, so this one is declared beside it.
 */
public class ShareFileProvider extends FileProvider {
}
