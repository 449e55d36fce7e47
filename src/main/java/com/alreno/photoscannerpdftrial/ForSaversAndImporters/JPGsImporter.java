/*
 * Imports a list of JPEG file paths as new document pages on a background task that reports
 * progress. Each path ending in "jpg" is decoded with Importer's OOM retry, saved as a quality-100
 * page file and a scaled thumbnail under Paths.fullPath, copied into the original folder, and
 * appended as an ImageItem to the shared DocumentDataManager.doc_data. Page numbers continue from
 * the current size of doc_data, so existing pages keep their indices. The loop stops early once
 * run_flag is false.
 */
package com.alreno.photoscannerpdftrial.ForSaversAndImporters;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentDataManager;
import com.alreno.photoscannerpdftrial.ImageItem;
import com.alreno.photoscannerpdftrial.Settings.AppSettings;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.CancellableTask;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;
import com.alreno.photoscannerpdftrial.Utils.ProgressCancellableRunnable;
import com.alreno.photoscannerpdftrial.Utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class JPGsImporter{
    /**
     * Page and thumbnail names are zero-padded to three digits, so index 7 gives 007.jpg and
     * th007.jpg; the pattern is appended to Paths.fullPath before formatting.
     */
    private static final String JPEG_PHOTO_FORMAT = "%03d.jpg";
    private static final String JPEG_THUMB_FORMAT = "th%03d.jpg";

    private int pdfCreationProgress;
    /**
     * Replaced on each startImport call and read by the background runnable through
     * JPGsImporter.this.
     */
    private ArrayList<String> paths = new ArrayList<>();

    public void startImport(final Activity activity, ArrayList<String> paths){this.startImport(activity, paths, null);}

    public void startImport(final Activity activity, ArrayList<String> paths, OnFinishAction onFinishAction) {
        this.paths = paths;

        CancellableTask cancellableTask = new CancellableTask();

        cancellableTask.start_new_task(activity, onFinishAction,
                new ProgressCancellableRunnable() {
                    @Override
                    public void run() {
                        String pdf_photo_format;
                        FileOutputStream tmp;
                        int n = JPGsImporter.this.paths.size();

                        final int start_path = 0;

                        onProgressUpdate(0);
                        // First new page index: with 3 pages already in doc_data and 2 paths,
                        // pages 3 and 4 are made while path_idx walks 0 and 1 in step with i.
                        int start_idx = DocumentDataManager.doc_data.size();
                        // Runs for n entries or until run_flag is false; entry i reports (i + 1 -
                        // start_idx) * 100 / n, so with n = 4 the second entry reports 50.
                        for(int i = start_idx, path_idx = start_path; i < start_idx + n && run_flag; i++, path_idx++){
                            // Null paths and paths not ending in "jpg" are skipped without a
                            // progress update.
                            if(JPGsImporter.this.paths.get(path_idx) != null && JPGsImporter.this.paths.get(path_idx).endsWith("jpg")){
                                tmp = null;
                                try {
                                    Bitmap bmp = Importer.importHQbmpWithOOMchecking(JPGsImporter.this.paths.get(path_idx));

                                    // A failed decode writes no files and adds no item, but still
                                    // advances progress and leaves that page number unused.
                                    if(bmp != null) {
                                        // The page file is opened and created only after a
                                        // successful decode.
                                        tmp = new FileOutputStream(String.format(Paths.fullPath + JPEG_PHOTO_FORMAT, i));

                                        //original (non-scaled image):
                                        pdf_photo_format = String.format(Paths.fullPath + JPEG_PHOTO_FORMAT, i);
                                        tmp.close();
                                        tmp = new FileOutputStream(pdf_photo_format);
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, tmp);
                                        tmp.flush();

                                        //thumbnail
                                        float k = ((float)AppSettings.thumbnailIVWidth/bmp.getWidth())*1.5f;
                                        // The thumbnail is 1.5 times the thumbnail view width:
                                        // thumbnailIVWidth 200 and a 4000x3000 photo give k =
                                        // 0.075 and a 300x225 thumbnail, keeping the aspect ratio.
                                        Bitmap bitmapThumb = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * k), (int) (bmp.getHeight() * k), false);

                                        try {
                                            // Thumbnail write failures are only logged; the page
                                            // is still copied and added.
                                            String thumbPhotoFormat = Paths.fullPath + JPEG_THUMB_FORMAT;
                                            FileOutputStream thumbTmp = new FileOutputStream(String.format(thumbPhotoFormat, i));
                                            bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbTmp);
                                            thumbTmp.flush();
                                            thumbTmp.close();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        //"Original" folder
                                        String original_photo_format = Paths.originalFolderFullPath + JPEG_PHOTO_FORMAT;

                                        // The page file just written is copied under the same name
                                        // into the original folder, which is created first if
                                        // absent; a failed copy is only logged.
                                        File src = new File(pdf_photo_format);
                                        File dst = new File(String.format(original_photo_format, i));

                                        File dir = new File(Paths.originalFolderFullPath);
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        try {
                                            StorageUtils.copy(src, dst);

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // The new item is the last entry of doc_data.
                                        DocumentDataManager.doc_data.add(new ImageItem(i, String.format(Paths.fullPath + JPEG_PHOTO_FORMAT, i), String.format(Paths.fullPath + JPEG_THUMB_FORMAT, i)));
                                        DocumentDataManager.doc_data.get(DocumentDataManager.doc_data.size() - 1).getImageForThumbnailIV();

                                        // Both bitmaps are released once their files are written,
                                        // since nothing later in the iteration uses them.
                                        bmp.recycle();
                                        bitmapThumb.recycle();
                                        System.gc();
                                    }

                                    //update progress bar
                                    onProgressUpdate(pdfCreationProgress = (i + 1 - start_idx) * 100 / n);
                                    if (tmp != null) tmp.close();
                                } catch (Exception e)
                                { e.printStackTrace(); }
                                finally {
                                    // Any exception for one path is logged and the loop moves to
                                    // the next path; the page stream is closed here whichever way
                                    // the block ends.
                                    if (tmp != null) {
                                        try { tmp.close(); } catch (IOException e) { e.printStackTrace(); }
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
