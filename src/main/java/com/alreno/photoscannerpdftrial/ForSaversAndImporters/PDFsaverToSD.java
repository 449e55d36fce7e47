/*
 * Builds PDF files from scanned JPEG pages with the com.lowagie PDF library, either one page from
 * a single JPEG or a whole document from the pages held in DocumentDataManager.doc_data. Both
 * builders read the global PDFSettings for page size, orientation, margin, downscaling and
 * auto-rotation, and overwrite the shared static PDFSettings.docPageSize each run. When
 * downscaling is on, both re-encode the page into the same Paths.tempPath temp.jpg before
 * embedding it. For every page, calcCenter computes the fitted rectangle whose size is used to
 * center the image. Two static helpers pick the first unused numbered file or folder name.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentDataManager;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Settings.PDFSettings;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.CancellableTask;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;
import com.alreno.photoscannerpdftrial.Utils.ProgressCancellableRunnable;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.vudroid.core.presentation.BrowserAdapter;

/**
 * Holds the inputs of the last save call in fields that the background work reads back through
 * PDFsaverToSD.this, so each instance should run one save at a time.
 */
public class PDFsaverToSD extends Saver {
    /**
     * Full path of the multi-page PDF, which is the folder, the file name and ".pdf", set inside
     * the background run.
     */
    String documentPath;
    /**
     * Destination folder; it is joined directly to the file name, so it must end with a path
     * separator.
     */
    String pathToPDFdocumentSave;
    String nameOfFile;
    /**
     * Last percentage sent through publishProgress, from 0 to 100.
     */
    int pdfCreationProgress;
    /**
     * Source JPEG for the single-page save; it is read twice, once as a Bitmap and once as a PDF
     * image.
     */
    String pathToOriginalJPG;
    Bitmap bmp;
    /**
     * Stored by saveOnePDFpageToSDcard; no code in this class reads it back.
     */
    BrowserAdapter updatorForBrowser;
    Activity context;
    /**
     * Output file of the single-page save, which is the folder, the page name and ".pdf".
     */
    String pathToOnePDFpageSave;
    /**
     * Returns the first name of the form name(n) with n counting from 0 whose file path +
     * name(n).ext does not exist; the extension is not part of the result. With scan(0).pdf and
     * scan(1).pdf present, the loop checks (1), then (2), stops with n at 3, and returns
     * "scan(2)".
     */
    public static String createNewFileName(String path, String pdfFileName, String ext){
        final int defaultValue = 0;

        int n = defaultValue;
        // The first candidate always carries the suffix (0); an unnumbered name is never offered.
        String fileNameToCreate = pdfFileName + "(" +Integer.toString(n)+ ")." + ext;
        String pathToFileToCreate = path + fileNameToCreate;
        File newFile = new File(pathToFileToCreate);
        n ++;
        // If the folder itself is missing, no file is checked and "name(0)" comes back.
        if((new File(path)).exists())
            while(newFile.exists()){
            fileNameToCreate = pdfFileName + "(" +Integer.toString(n)+ ")." + ext;
            pathToFileToCreate = path + fileNameToCreate;
            newFile = new File(pathToFileToCreate);
            n++;
        }
        // n is one past the last index tried, so n-1 is the index of the free name.
        return pdfFileName+ "(" +Integer.toString(n-1)+ ")";
    }


    /**
     * Unlike the file helper, this one first tries the plain name and only then adds suffixes from
     * (0). With "Docs" and "Docs(0)" present, the loop moves to Docs(0), then Docs(1), leaves n at
     * 2, and returns "Docs(1)".
     */
    public static String createNewDirectoryName(String path, String derectoryName){
        final int defaultValue = 0;
        File dirFile = new File(path);
        int n = defaultValue;
        File newDir = new File(path + derectoryName +"/");
        // When path is missing or is not a directory, the loop is skipped and the plain name is
        // returned.
        if(dirFile.exists() && dirFile.isDirectory())
        while(newDir.exists()){
            newDir = new File(path + derectoryName + "(" +Integer.toString(n)+ ")/");
            n++;
        }
        // n still at 0 means the plain name was free, so no suffix is added.
        if(n == defaultValue) return derectoryName;
        else return derectoryName + "(" +Integer.toString(n-1)+ ")";

    }


    /**
     * Writes one PDF page from the JPEG at pathToOriginalJPG on an AsyncTask thread, then calls
     * act.onFinish(false) on the UI thread. The bmp argument is only stored; the page is built
     * from the file.
     */
    public void saveOnePDFpageToSDcard(final Activity context, final OnFinishAction act, final String pathToPDFdocumentSave, final Bitmap bmp, String pathToOriginalJPG, final String nameOfOnePDFpage, BrowserAdapter updatorForBrowser){
        this.context = context;
        this.updatorForBrowser = updatorForBrowser;
        // The folder and page name are joined as they are, so any '%' in them is kept literally.
        this.pathToOnePDFpageSave = pathToPDFdocumentSave + nameOfOnePDFpage + ".pdf";
        this.pathToOriginalJPG = pathToOriginalJPG;
        this.nameOfFile = nameOfOnePDFpage + ".pdf";
        this.bmp = bmp;

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this save run alongside other
        // AsyncTasks instead of queueing behind them on the serial executor.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                try {
                        Bitmap b = null;
                        // Importer.decodeOptions is a static object shared with other code, so
                        // these settings stay in place after this call.
                        Importer.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Importer.decodeOptions.inSampleSize = 1;
                        // Full-resolution decode at 4 bytes per pixel; b is only used by the
                        // downscaling branch below, which re-encodes it.
                        b = BitmapFactory.decodeFile(PDFsaverToSD.this.pathToOriginalJPG, Importer.decodeOptions);



                        Document document = null;
                        try {


                            document = new Document();
                            // Opening the stream creates or truncates the output file right away,
                            // even if a later step fails.
                            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pathToOnePDFpageSave));


                            // Values 1 to 10 pick a standard sheet; any other value keeps whatever
                            // PDFSettings.docPageSize already holds.
                            switch (PDFSettings.pdfPageSize) {
                                case 1:
                                    PDFSettings.docPageSize = PageSize.A3;
                                    break;
                                case 2:
                                    PDFSettings.docPageSize = PageSize.A4;
                                    break;
                                case 3:
                                    PDFSettings.docPageSize = PageSize.A5;
                                    break;
                                case 4:
                                    PDFSettings.docPageSize = PageSize.B4;
                                    break;
                                case 5:
                                    PDFSettings.docPageSize = PageSize.B5;
                                    break;
                                case 6:
                                    PDFSettings.docPageSize = PageSize.LETTER;
                                    break;
                                case 7:
                                    PDFSettings.docPageSize = PageSize.POSTCARD;
                                    break;
                                case 8:
                                    PDFSettings.docPageSize = PageSize.EXECUTIVE;
                                    break;
                                case 9:
                                    PDFSettings.docPageSize = PageSize.LEGAL;
                                    break;
                                case 10:
                                    PDFSettings.docPageSize = PageSize.TABLOID;
                                    break;
                            }

                            // Orientation 2 swaps width and height through rotate(); for example
                            // A4 at 595 by 842 points becomes 842 by 595.
                            switch (PDFSettings.pdfPageOrientationSet) {
                                case 1:
                                    PDFSettings.docPageSize = PDFSettings.docPageSize;
                                    break;
                                case 2:
                                    PDFSettings.docPageSize = PDFSettings.docPageSize.rotate();
                                    break;
                            }


                            Image im = Image.getInstance(PDFsaverToSD.this.pathToOriginalJPG);

                            im.scaleToFit(PDFSettings.docPageSize.getWidth(), PDFSettings.docPageSize.getHeight());
                            im.setAlignment(Image.ALIGN_CENTER);
                            Rectangle bottom = new Rectangle(im.getHeight(), im.getWidth());

                            // setPageSize after open applies to the page begun by the next
                            // newPage, which is why the size is set before newPage.
                            document.open();
                            PdfContentByte cb = writer.getDirectContent();
                            document.setPageSize(PDFSettings.docPageSize);

                            Image image = null;
                            // image size
                            int pageBoundingWidth = (int) PDFSettings.docPageSize.getWidth();
                            int pageBoundingHeight = (int) PDFSettings.docPageSize.getHeight();

                            // Margin 1 keeps 90% and margin 2 keeps 80% of each side; any other
                            // value uses the whole page. For A4 portrait, margin 1 gives 535 by
                            // 757 after the int casts.
                            switch (PDFSettings.pdfMarginValue) {
                                case 1:
                                    pageBoundingWidth = (int) (PDFSettings.docPageSize.getWidth() * 0.9F);
                                    pageBoundingHeight = (int) (PDFSettings.docPageSize.getHeight() * 0.9F);
                                    break;
                                case 2:
                                    pageBoundingWidth = (int) (PDFSettings.docPageSize.getWidth() * 0.8F);
                                    pageBoundingHeight = (int) (PDFSettings.docPageSize.getHeight() * 0.8F);
                                    break;
                            }


                            // Default rectangle that is used as it stands when autoRotate is 1 but
                            // the orientation is neither 1 nor 2, so the image is then positioned
                            // by the bounds rather than by its fitted size.
                            Rect rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                            document.newPage();
                            image = Image.getInstance(PDFsaverToSD.this.pathToOriginalJPG);
                            // The sample size and color format set here only change the shared
                            // decode options for later decodes; b was already decoded above.
                            if (PDFSettings.pdfImageDownscaling) {
                                Importer.decodeOptions.inSampleSize = 3;
                                Importer.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                                File myDir = new File(Paths.tempPath);
                                if (!myDir.exists()) {
                                    myDir.mkdirs();
                                }
                                // Any downscaling factor other than 50, 60, 70, 80 or 90 leaves
                                // temp.jpg empty, because no case writes to the stream.
                                FileOutputStream out = new FileOutputStream(Paths.tempPath + "temp.jpg");
                                switch (PDFSettings.pdfImageDownscalingFactor) {
                                    case 50:
                                        b.compress(Bitmap.CompressFormat.JPEG, 50, out);
                                        break;
                                    case 60:
                                        b.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                        break;
                                    case 70:
                                        b.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                        break;
                                    case 80:
                                        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                        break;
                                    case 90:
                                        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        break;
                                }
                                out.flush();
                                out.close();


                               // The re-encoded JPEG replaces the original image, so the PDF
                               // embeds the lower-quality copy.
                               image = Image.getInstance(Paths.tempPath + "temp.jpg");


                                // 9 is the strongest level in the library's 0 to 9 range.
                                image.setCompressionLevel(9);


                            }
                            // With auto-rotation, an image whose shape does not match the page is
                            // turned a quarter turn, and calcCenter gets the swapped width and
                            // height so the rectangle matches the turned image.
                            if (PDFSettings.autoRotate == 1) {


                                // Portrait page: a wider-than-tall image is turned by -90 degrees
                                // to stand upright on the page.
                                if (PDFSettings.pdfPageOrientationSet == 1) {
                                    if (image.getHeight() < image.getWidth()) {
                                        image.setRotationDegrees(-90);

                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getHeight(), (int) image.getWidth(), false, rect);
                                    } else {
                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getWidth(), (int) image.getHeight(), false, rect);
                                    }


                                }

                                // Landscape page: a taller-than-wide image is turned by 90
                                // degrees.
                                if (PDFSettings.pdfPageOrientationSet == 2) {
                                    if (image.getHeight() > image.getWidth()) {
                                        image.setRotationDegrees(90);

                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getHeight(), (int) image.getWidth(), false, rect);
                                    } else {
                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getWidth(), (int) image.getHeight(), false, rect);
                                    }
                                }
                            } else {
                                // Without auto-rotation, the image is fitted as it is, so a
                                // landscape photo on a portrait page is shrunk to the page width.
                                rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getWidth(), (int) image.getHeight(), false, rect);
                            }
                            document.setPageSize(PDFSettings.docPageSize);

                            // scaleToFit keeps the aspect ratio, so the scaled size matches the
                            // rectangle calcCenter computed for the same bounds.
                            image.scaleToFit(pageBoundingWidth, pageBoundingHeight);
                            // Centers using the fitted size: on a 595-point-wide page with a
                            // 500-point-wide rect, x is (595 - 500) / 2 = 47.5. The offset comes
                            // from the page size, not from the margin bounds.
                            image.setAbsolutePosition((PDFSettings.docPageSize.getWidth() - rect.width()) / 2, (PDFSettings.docPageSize.getHeight() - rect.height()) / 2);
                            document.add(image);

                            // When AppSettings.volobo is false, two lines of text are stamped at
                            // the bottom right of the page.
                            if (!AppSettings.volobo) {
                                Font ffont = new Font(Font.TIMES_ROMAN, 21);
                                Paragraph p1 = new Paragraph("PDF Scanner FREE", ffont);
                                Paragraph p2 = new Paragraph("***Trial Version***", ffont);
                                // Right-aligned at x equal to the page width, so the text ends at
                                // the right edge, with baselines at 40 and 17 points above the
                                // bottom.
                                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                                        p1, PDFSettings.docPageSize.getWidth(), 40, 0);
                                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                                        p2, PDFSettings.docPageSize.getWidth(), 17, 0);
                            }


                        } catch (DocumentException de) {
                            // Build errors are only printed; the caller still gets the same
                            // onFinish(false).
                            System.err.println(de.getMessage());
                        } catch (IOException ioe) {
                            System.err.println(ioe.getMessage());
                        }
                        // Closing the document writes the page and the PDF trailer and releases
                        // the output stream; a document that was never opened has nothing to
                        // write.
                        if (document != null) {
                            document.close();
                        }
                } catch (Exception e) {
                    // Catches any other exception from the decode or the build; the task still
                    // returns normally and onPostExecute runs.
                    e.printStackTrace();
                }



                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread after doInBackground, whether or not the PDF was written.
                if(act!=null) act.onFinish(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Writes every page of DocumentDataManager.doc_data whose mask entry is true, or all pages
     * when mask is null, into one PDF through CancellableTask, reporting progress as it goes.
     */
    public void savePDFDocumentToSDcard(final Activity context, final OnFinishAction act, final String pathToPDFdocumentSave, final String nameOfFile, final boolean[] mask){
        this.context = context;
        this.nameOfFile = nameOfFile;
        this.pathToPDFdocumentSave = pathToPDFdocumentSave;
        // Before building, each page's image and thumbnail paths are reset to index-based names;
        // page 7 becomes fullPath + "007.jpg" and fullPath + "th007.jpg".
        int imgsTotal = DocumentDataManager.doc_data.size();
        for(int i = 0; i<imgsTotal; i++){
            // Paths.fullPath is part of the format string, so it must not contain a '%'.
            DocumentDataManager.doc_data.get(i).setJpgPath(String.format(Paths.fullPath + "%03d.jpg", i));
            DocumentDataManager.doc_data.get(i).setThumbnailPath(String.format(Paths.fullPath + "th%03d.jpg", i));
        }
        // start_new_task runs the runnable below; run_flag and publishProgress come from
        // ProgressCancellableRunnable, and the loop checks run_flag so a cancel stops after the
        // current page.
        final CancellableTask creations = new CancellableTask();
        creations.start_new_task(context, act, new ProgressCancellableRunnable() {
            @Override
            public void run() {
                    int pics_count = DocumentDataManager.doc_data.size();
                    Document document = null;
                    try {

                        File fl = new File(PDFsaverToSD.this.pathToPDFdocumentSave);
                        // mkdirs creates any missing parent folders of the destination.
                        if (!fl.exists()) fl.mkdirs();
                        // Overwrites any existing file with this name; createNewFileName can be
                        // used beforehand to avoid that.
                        PDFsaverToSD.this.documentPath = PDFsaverToSD.this.pathToPDFdocumentSave + PDFsaverToSD.this.nameOfFile + ".pdf";


                        document = new Document();
                        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(PDFsaverToSD.this.documentPath));


                        switch (PDFSettings.pdfPageSize) {
                            case 1:
                                PDFSettings.docPageSize = PageSize.A3;
                                break;
                            case 2:
                                PDFSettings.docPageSize = PageSize.A4;
                                break;
                            case 3:
                                PDFSettings.docPageSize = PageSize.A5;
                                break;
                            case 4:
                                PDFSettings.docPageSize = PageSize.B4;
                                break;
                            case 5:
                                PDFSettings.docPageSize = PageSize.B5;
                                break;
                            case 6:
                                PDFSettings.docPageSize = PageSize.LETTER;
                                break;
                            case 7:
                                PDFSettings.docPageSize = PageSize.POSTCARD;
                                break;
                            case 8:
                                PDFSettings.docPageSize = PageSize.EXECUTIVE;
                                break;
                            case 9:
                                PDFSettings.docPageSize = PageSize.LEGAL;
                                break;
                            case 10:
                                PDFSettings.docPageSize = PageSize.TABLOID;
                                break;
                        }

                        switch (PDFSettings.pdfPageOrientationSet) {
                            case 1:
                                PDFSettings.docPageSize = PDFSettings.docPageSize;
                                break;
                            case 2:
                                PDFSettings.docPageSize = PDFSettings.docPageSize.rotate();
                                break;
                        }


                        // doc_data must hold at least one entry: get(0) throws otherwise, and that
                        // exception is not one of the two caught below.
                        Image im =  Image.getInstance(DocumentDataManager.doc_data.get(0).getJpgPath());

                        im.scaleToFit( PDFSettings.docPageSize.getWidth(), PDFSettings.docPageSize.getHeight());
                        im.setAlignment( Image.ALIGN_CENTER);
                        Rectangle bottom = new Rectangle(im.getHeight(), im.getWidth());

                        document.open();
                        PdfContentByte cb = writer.getDirectContent();
                        document.setPageSize(PDFSettings.docPageSize);

                        // image size
                        int pageBoundingWidth = (int) PDFSettings.docPageSize.getWidth();
                        int pageBoundingHeight = (int) PDFSettings.docPageSize.getHeight();

                        switch ( PDFSettings.pdfMarginValue) {
                            case 1:
                                pageBoundingWidth = (int) ( PDFSettings.docPageSize.getWidth() * 0.9F);
                                pageBoundingHeight = (int) ( PDFSettings.docPageSize.getHeight() * 0.9F);
                                break;
                            case 2:
                                pageBoundingWidth = (int) ( PDFSettings.docPageSize.getWidth() * 0.8F);
                                pageBoundingHeight = (int) ( PDFSettings.docPageSize.getHeight() * 0.8F);
                                break;
                        }


                        Rect rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                        // The page size, margin bounds and PdfContentByte are computed once and
                        // shared by every page of the document.
                        for(int i=0;i<pics_count && run_flag;i++){
                            // mask is indexed by page, so a non-null mask needs at least
                            // pics_count entries; skipped pages add no PDF page and publish no
                            // progress.
                            if (mask!=null && !mask[i]) continue;

                            document.newPage();
                            // Loaded from the path set at the top of the method, and replaced
                            // below by the downscaled copy when downscaling is on.
                            Image image = Image.getInstance(DocumentDataManager.doc_data.get(i).getJpgPath());
                            if ( PDFSettings.pdfImageDownscaling) {
                                BitmapFactory.Options o1 = null;
                                Bitmap b = null;

                                    // Fresh options for each page, so this branch does not touch
                                    // the shared Importer.decodeOptions; a sample size of 3
                                    // decodes a reduced-size bitmap in 2-byte RGB_565.
                                    o1 = new BitmapFactory.Options();
                                    o1.inSampleSize = 3;
                                    o1.inPurgeable = true;
                                    o1.inScaled = true;
                                    o1.inPreferredConfig = Bitmap.Config.RGB_565;
                                    b = BitmapFactory.decodeFile(DocumentDataManager.doc_data.get(i).getJpgPath(), o1);

                                File myDir = new File(Paths.tempPath);
                                if (!myDir.exists()) {
                                    myDir.mkdirs();
                                }
                                // Every page reuses the same temp.jpg, so each page's copy has to
                                // be loaded right after it is written, before the next iteration
                                // overwrites it.
                                FileOutputStream out = new FileOutputStream(Paths.tempPath + "temp.jpg");
                                // The 50 to 90 settings write JPEG data into temp.jpg at that quality.
                                switch ( PDFSettings.pdfImageDownscalingFactor) {
                                    case 50:
                                        b.compress(Bitmap.CompressFormat.JPEG, 50, out);
                                        break;
                                    case 60:
                                        b.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                        break;
                                    case 70:
                                        b.compress(Bitmap.CompressFormat.JPEG, 70, out);
                                        break;
                                    case 80:
                                        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                        break;
                                    case 90:
                                        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        break;
                                }
                                out.flush();
                                out.close();


                                // The embedded image is the re-encoded copy, not the page's own
                                // JPEG.
                                image = Image.getInstance(Paths.tempPath + "temp.jpg");


                                image.setCompressionLevel(9);


                            }
                            // Same rotation and fitting rules as the single-page save, applied to
                            // each page on its own.
                            if ( PDFSettings.autoRotate == 1) {


                                if ( PDFSettings.pdfPageOrientationSet == 1) {
                                    if (image.getHeight() < image.getWidth()) {
                                        image.setRotationDegrees(-90);

                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getHeight(), (int) image.getWidth(), false, rect);
                                    } else {
                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getWidth(), (int) image.getHeight(), false, rect);
                                    }


                                }

                                if ( PDFSettings.pdfPageOrientationSet == 2) {
                                    if (image.getHeight() > image.getWidth()) {
                                        image.setRotationDegrees(90);

                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getHeight(), (int) image.getWidth(), false, rect);
                                    } else {
                                        rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                        calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getWidth(), (int) image.getHeight(), false, rect);
                                    }
                                }
                            } else {
                                // Without auto-rotation, each image is fitted in its own
                                // orientation within the margin bounds.
                                rect = new Rect(0, 0, pageBoundingWidth, pageBoundingHeight);
                                calcCenter(pageBoundingWidth, pageBoundingHeight, (int) image.getWidth(), (int) image.getHeight(), false, rect);
                            }
                            // Sets the size again for the next newPage, which keeps every page at
                            // the configured size.
                            document.setPageSize( PDFSettings.docPageSize);

                            image.scaleToFit(pageBoundingWidth, pageBoundingHeight);
                            image.setAbsolutePosition((PDFSettings.docPageSize.getWidth() - rect.width()) / 2, (PDFSettings.docPageSize.getHeight() - rect.height()) / 2);
                            document.add(image);

                            if (!AppSettings.volobo) {
                                Font ffont = new Font(Font.TIMES_ROMAN, 21);
                                Paragraph p1 = new Paragraph("PDF Scanner FREE", ffont);
                                Paragraph p2 = new Paragraph("***Trial Version***", ffont);
                                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                                        p1, PDFSettings.docPageSize.getWidth(), 40, 0);
                                ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
                                        p2, PDFSettings.docPageSize.getWidth(), 17, 0);
                            }
                            // Percent of all pages, masked or not: the 3rd of 8 pages gives 300 /
                            // 8 = 37 in integer math, and the last page reaches 100.
                            pdfCreationProgress=(int)(((i+1)*100)/pics_count);
                            publishProgress(pdfCreationProgress);
                        }

                    } catch (DocumentException de) {
                        // Errors are printed and the loop is abandoned; pages already added are
                        // still written by the close below.
                        System.err.println(de.getMessage());
                    } catch (IOException ioe) {
                        System.err.println(ioe.getMessage());
                    }
                    // Closing finishes the file even after a cancel, so a cancelled run leaves a
                    // shorter PDF with the pages done so far.
                    if (document != null) {
                        document.close();
                    }

            }
        });
    }






    /**
     * Scales a real_width by real_height box to fit inside bound_width by bound_height and centers
     * it, writing the result into rect, or into a new Rect when rect is null. For bounds 500 by
     * 800 and a 1000 by 1000 image, the ratio is min(0.5, 0.8) = 0.5, giving 500 by 500 at left 0
     * and top 150.
     */
    private static   Rect calcCenter(final int bound_width, final int bound_height,
                                    final int real_width, final int real_height, final boolean noUpscale, Rect rect)
    {
        // factor that fits the image into the bounds; with noUpscale smaller images keep their size
        final double resize_ratio = Math.min((double) bound_width / (double) real_width,
                (double) bound_height / (double) real_height);
        // Every caller here passes noUpscale false, so small images are always enlarged to fit.
        boolean scale = !noUpscale || resize_ratio < 1.0;
        int dstHeight = (int) (scale ? real_height * resize_ratio : real_height);
        int dstWidth = (int) (scale ? real_width * resize_ratio : real_width);

        // A shift by 1 halves the leftover space, rounding down for positive values.
        int left = (bound_width - dstWidth) >> 1;
        int top = (bound_height - dstHeight) >> 1;

        // Callers pass their own rect and rely on it being filled in place; they do not use the
        // return value.
        if (rect == null) {
            rect = new Rect(left, top, dstWidth + left, dstHeight + top);
        } else {
            rect.set(left, top, dstWidth + left, dstHeight + top);
        }

        return rect;

    }
}
