/*
 * Renders each page of one or more PDF files into JPEG page images and appends them to the shared
 * doc_data list. startImport hands the work to a CancellableTask whose runnable walks the input
 * paths and opens each PDF through the vudroid PdfContext. It renders every page to a bitmap, then
 * writes the full image, a scaled thumbnail and a copy in the originals folder, each named by the
 * page's index in doc_data. New pages are numbered after those already in doc_data, so each import
 * appends pages rather than overwriting them. Progress is published per page, and both loops check
 * run_flag, so a cancel ends the import after the current page.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import androidx.databinding.ObservableList;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentDataManager;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.ImageItem;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.CancellableTask;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;
import com.alreno.photoscannerpdftrial.Utils.ProgressCancellableRunnable;
import com.alreno.photoscannerpdftrial.Utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;
import org.vudroid.pdfdroid.codec.PdfContext;

//PDF importing from disk module
//import existed PDF into the document pages window
public class PDFsImporter {

    /**
     * Holds the latest list given to startImport; the runnable reads the method parameter of the
     * same name.
     */
    private List<String> paths = new ArrayList<>();

    //PDF initializing attributes
    private int currentDocID;
    /**
     * Percentage of pages done in the current PDF, sent through publishProgress.
     */
    private int pdfCreationProgress;    //PDF showing in progressbar progress

    /**
     * Overload without a finish callback; it passes null for the callback.
     */
    public void startImport(Activity callingActivity, ArrayList<String> paths) {
        startImport(callingActivity, null, paths);
    }

    //PDF importing executing,
    public void startImport(Activity callingActivity, OnFinishAction onFinishAction, List<String> paths) {
        this.paths = paths;

        // process Cancellable Task
        new CancellableTask().start_new_task(callingActivity, onFinishAction, new ProgressCancellableRunnable() {
            @Override
            public void run() {
                // call for rendering a PDF's document into ".jpg". Then passing to "doc_data" list
                FileOutputStream fout = null;
                // The input count is taken once; the loop also ends early when run_flag turns
                // false.
                int input_num = paths.size();
                for (int k = 0; k < input_num && run_flag; k++) {
                    // Waits 100 ms before each file; an interrupt is only printed and the import
                    // goes on.
                    try { TimeUnit.MILLISECONDS.sleep(100);}    //optional sleep
                    catch (InterruptedException e) { e.printStackTrace(); }
                    currentDocID = k;
                    // The bar restarts at 0 for each input file.
                    publishProgress(0);
                    // Null paths, and paths not ending in lowercase "pdf", are skipped without any
                    // error.
                    if (paths.get(k) != null && paths.get(k).endsWith("pdf")) {
                        // The start index is the current size of doc_data, so a list already
                        // holding 5 pages makes this PDF's pages 005.jpg onward.
                        int i = DocumentDataManager.doc_data.size();
                        CodecDocument pdfDocument = null;
                        try {
                            pdfDocument = new PdfContext().openDocument(paths.get(k));
                            // pagesToDecode is the end index: with 5 existing pages and a 3-page
                            // PDF, i runs 5, 6, 7.
                            int pagesToDecode = pdfDocument.getPageCount()+i;
                            // Opens a stream to the first output file that is then closed and
                            // replaced inside the loop; the last stream is closed after
                            // the loop.
                            fout = new FileOutputStream(String.format(Paths.fullPath + "%03d.jpg", i));
                            CodecPage page = pdfDocument.getPage(0);
                            // Area of the first page, used only to derive pdf_scale.
                            int PDFpageAvgSize = page.getWidth() * page.getHeight();
                            float pdf_scale = (float) Math.sqrt(AppSettings.PDF_Page_ImportSize / PDFpageAvgSize);

                            for (; i < pagesToDecode && run_flag; i++) {
                                // Subtracting the start index maps i back to the PDF's own page
                                // index: 5, 6, 7 become 0, 1, 2.
                                final CodecPage myPage = pdfDocument.getPage(i-(pagesToDecode-pdfDocument.getPageCount()));

                                int width = myPage.getWidth();
                                int height = myPage.getHeight();
                                Bitmap pageBitmap=null;
                                boolean flag = false;
                                // retry rendering after freeing memory on OutOfMemoryError
                                while(!flag) {
                                    try {
                                        // Renders at the page's own width and height; pdf_scale
                                        // does not change the render size, and every retry after an
                                        // OutOfMemoryError asks for half the previous bitmap size.
                                        pageBitmap = myPage.renderBitmap(width, height, new RectF(100, 100, 100, 100));
                                        flag = true;
                                    }catch (OutOfMemoryError ex){
                                        if(pageBitmap!=null) pageBitmap.recycle();
                                        System.gc();
                                        pdf_scale-=0.5f;
                                        // Halving each side quarters the pixel count, for example
                                        // 2000x3000 becomes 1000x1500; the loop repeats until a
                                        // render succeeds.
                                        width /= 2;
                                        height /= 2;
                                        AppData.AlrenoLog("CORRECTION", Float.toString(pdf_scale));
                                        flag = false;
                                    }
                                }
                                if (pageBitmap != null) {
                                    // Closes the previous stream (on the first page, the one
                                    // opened before the loop) and opens the file for this index.
                                    fout.close();
                                    fout = new FileOutputStream(String.format(Paths.fullPath + "%03d.jpg", i));
                                    // The full page is written at JPEG quality 100.
                                    pageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                                    fout.flush();
                                    // The thumbnail is 1.5 times thumbnailIVWidth wide with the
                                    // aspect ratio kept, for example thumbnailIVWidth 200 and a
                                    // 1000-pixel page give scale 0.3 and a 300-pixel thumbnail.
                                    float scale = (float) AppSettings.thumbnailIVWidth / pageBitmap.getWidth();
                                    scale*=1.5;
                                    Bitmap scaledPageBitmap = Bitmap.createScaledBitmap(pageBitmap, (int) (pageBitmap.getWidth() * scale), (int) (pageBitmap.getHeight() * scale), false);
                                    StorageUtils.storeBitmapTo(String.format(Paths.fullPath + "th%03d.jpg", i), scaledPageBitmap);

                                    {
                                        // Keeps a copy of the rendered page under the same index
                                        // in the originals folder; a failed copy is only printed
                                        // and the import goes on.
                                        String originPDFfilePath = String.format(Paths.originalFolderFullPath + "%03d.jpg", i);
                                        String pathForSave = String.format(Paths.fullPath + "%03d.jpg", i);
                                        File pathForSave_file = new File(pathForSave);
                                        File originFile = new File(originPDFfilePath);

                                        File origin_folder = new File(Paths.originalFolderFullPath);
                                        if (!origin_folder.exists()) origin_folder.mkdirs();

                                        try {
                                            StorageUtils.copy(pathForSave_file, originFile);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The new item's index, image path and thumbnail path all use
                                    // the same i.
                                    ObservableList<ImageItem> doc_data = DocumentDataManager.doc_data;
                                    // The new item is the last entry of doc_data.
                                    doc_data.add(new ImageItem(i, String.format(Paths.fullPath + "%03d.jpg", i), String.format(Paths.fullPath + "th%03d.jpg", i)));
                                    DocumentDataManager.doc_data.get(DocumentDataManager.doc_data.size() - 1).getImageForThumbnailIV();

                                    // Both bitmaps are recycled to free memory before the next
                                    // page is rendered.
                                    pageBitmap.recycle();
                                    scaledPageBitmap.recycle();
                                    System.gc();
                                }

                                // update parameters of showing progress status
                                pdfCreationProgress = (i+1-(pagesToDecode-pdfDocument.getPageCount())) * 100 / pdfDocument.getPageCount();
                                publishProgress(pdfCreationProgress);
                            }
                            fout.close();
                        }catch(Exception ex){
                            // Any exception, including a failure to open the PDF, ends this file's
                            // pages and is logged; the outer loop then moves on to the next path.
                            Log.e("pdf", "except + " + ex.getMessage());
                        }finally{
                            // Recycles the document and closes the last stream whether the file
                            // finished, failed or was cancelled.
                            if (pdfDocument != null) pdfDocument.recycle();
                            if (fout != null) {
                                try { fout.close(); } catch (IOException e) { e.printStackTrace(); }
                            }
                        }
                    }
                }
            }
        });
    }
}
