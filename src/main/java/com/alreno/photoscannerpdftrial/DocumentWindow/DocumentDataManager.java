/*
 * Holds the page list of the open document as a static observable list and keeps the archive entry
 * at index currentID in step with it. init records the archive size as currentID, and
 * startNewDocument appends an archive entry that takes that index. reset_data installs a fresh
 * list whose change callback pushes the page count and cover thumbnail path to ArchiveDataManager.
 * The two load methods fill the list on a CancellableTask, copying page images into the originals
 * folder when that folder looks incomplete. Only lists made by reset_data report changes, because
 * the one from init has no callback.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow;

import android.app.Activity;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import com.alreno.photoscannerpdftrial.Archive.ArchiveDataManager;
import com.alreno.photoscannerpdftrial.ForSlider.PagerAdapter;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.ImageItem;
import com.alreno.photoscannerpdftrial.Model;
import com.alreno.photoscannerpdftrial.MyFilenameFilter;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.CancellableTask;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;
import com.alreno.photoscannerpdftrial.Utils.ProgressCancellableRunnable;
import com.alreno.photoscannerpdftrial.Utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class DocumentDataManager {
    public static ObservableList<ImageItem> doc_data;
    public static void init(){
        doc_data = new ObservableArrayList<>();
        doc_data.clear();

        // currentID equals the index the next appended document will get, so calling
        // startNewDocument right after init makes it point at the new entry.
        currentID = ArchiveDataManager.documents_data.size();
    }

    /**
     * Sets each item's position to its list index, for example after drag swaps have left the
     * stored positions out of order.
     */
    public static void renamePages(){
        for(int i=0; i<doc_data.size(); i++){
            doc_data.get(i).setPosition(i);
        }
    }

    /**
     * Every change writes sender.size() as the page count of document currentID, and the icon is
     * reset only when the first page may have changed.
     */
    private static ObservableList.OnListChangedCallback listChangedCallback = new ObservableList.OnListChangedCallback<ObservableList<ImageItem>>() {
        @Override
        public void onItemRangeChanged(ObservableList<ImageItem> sender, int positionStart, int itemCount) {
            ArchiveDataManager.set_info_about_pages_number(currentID, sender.size());
            if(positionStart==0 && itemCount>0) ArchiveDataManager.update_doc_icon(currentID, Paths.fullPath + "th000.jpg");
        }

        @Override
        public void onItemRangeInserted(ObservableList<ImageItem> sender, int positionStart, int itemCount) {
            ArchiveDataManager.set_info_about_pages_number(currentID, sender.size());
            if(positionStart==0 && itemCount>0) ArchiveDataManager.update_doc_icon(currentID, Paths.fullPath + "th000.jpg");
        }

        @Override
        public void onItemRangeMoved(ObservableList<ImageItem> sender, int fromPosition, int toPosition, int itemCount) {
            ArchiveDataManager.set_info_about_pages_number(currentID, sender.size());
            // A move away from position 0 brings another page to the front, so the icon is reset
            // to th000.jpg.
            if(fromPosition==0 && toPosition!=0 && itemCount>0) ArchiveDataManager.update_doc_icon(currentID, Paths.fullPath + "th000.jpg");
        }

        @Override
        public void onItemRangeRemoved(ObservableList<ImageItem> sender, int positionStart, int itemCount) {
            ArchiveDataManager.set_info_about_pages_number(currentID, sender.size());
            // After the first itemCount pages are removed, the icon points at the thumbnail
            // numbered itemCount, so removing 2 from the start selects th002.jpg. An emptied list
            // leaves the icon as it was.
            if(positionStart==0 && sender.size()>0){
                final String new_icon_path = String.format(Paths.fullPath + "th%03d.jpg", itemCount);
                ArchiveDataManager.update_doc_icon(currentID, new_icon_path);
            }
        }

        @Override
        public void onChanged(ObservableList<ImageItem> sender) {
        }
    };
    public static void reset_data(){
        doc_data = new ObservableArrayList<>();
        doc_data.addOnListChangedCallback(listChangedCallback);
    }

    /**
     * Index into ArchiveDataManager.documents_data of the document whose pages doc_data holds.
     */
    public static int currentID = 0;
    public static void startNewDocument(){
        // Both dates come from the last-modified time of Paths.fullPath, and File.lastModified
        // gives 0 for a missing path, which yields the epoch.
        ArchiveDataManager.documents_data.add(new Model("New Document", null,
                new Date(new File(Paths.fullPath).lastModified()).toString(), new Date(new File(Paths.fullPath).lastModified()), 0, "Recent"));
    }

    /**
     * Clears doc_data and appends one ImageItem for each page index from 0 to num_of_pages - 1,
     * with paths such as 000.jpg and th000.jpg under Paths.fullPath. output_action is handed to
     * CancellableTask.
     */
    public static void load_data(Activity activity, final int num_of_pages, OnFinishAction output_action){
        AppData.AlrenoLog(AppData.CommonTAG, "doc data loading");
        doc_data.clear();

        // Originals are needed when the folder is missing or when its count differs from half of
        // currentDir's entries. For example, 10 entries in currentDir and 4 originals give 5 != 4,
        // so copying is on. currentDir is listed only when originalDir exists.
        final boolean need_orig = !Paths.originalDir.exists()
                || ((Paths.originalDir.exists() && ((Paths.currentDir.listFiles().length / 2) != Paths.originalDir.listFiles().length)));
        if(!Paths.originalDir.exists()) Paths.originalDir.mkdirs();

        new CancellableTask().start_new_task(activity, output_action, new ProgressCancellableRunnable() {
            @Override
            public void run() {
                // The loop stops early once run_flag turns false, leaving doc_data with only the
                // pages added so far.
                for (int i = 0; i < num_of_pages && run_flag; i++) {
                    AppData.AlrenoLog(AppData.CommonTAG, "add " + i + " th elements to container");
                    doc_data.add(
                            new ImageItem(i, String.format(Paths.fullPath + "%03d.jpg", i), String.format(Paths.fullPath + "th%03d.jpg", i)));
                    // A page is copied only when no entry in originalDir passes MyFilenameFilter
                    // for its index. A failed copy is printed and the loop goes on.
                    if(need_orig && (Paths.originalDir.list(new MyFilenameFilter(i){}).length == 0)){
                        final File bitmap_file = new File(String.format(Paths.fullPath + "%03d.jpg", i));
                        final File orig_bitmap_file = new File(String.format(Paths.originalFolderFullPath + "%03d.jpg", i));
                        try {
                            StorageUtils.copy(bitmap_file, orig_bitmap_file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Percent done after page i, so 3 pages report 33, 66 and 100. With zero pages
                    // the loop never runs, so there is no division by zero.
                    onProgressUpdate((i + 1) * 100 / num_of_pages);
                    doc_data.get(i).getImageForThumbnailIV();
                }
            }
        });
    }

    /**
     * Clears doc_data and runs the same loading and copying steps as load_data.
     */
    public static void load_data_in_pager(final PagerAdapter adapter, Activity activity,
                                          final int num_of_pages, OnFinishAction output_action){
        AppData.AlrenoLog(AppData.CommonTAG, "doc data loading");
        doc_data.clear();

        final boolean need_orig = !Paths.originalDir.exists()
                || ((Paths.originalDir.exists() && ((Paths.currentDir.listFiles().length / 2) != Paths.originalDir.listFiles().length)));
        if(!Paths.originalDir.exists()) Paths.originalDir.mkdirs();

        new CancellableTask().start_new_task(activity, output_action, new ProgressCancellableRunnable() {
            @Override
            public void run() {
                for (int i = 0; i < num_of_pages && run_flag; i++) {
                    AppData.AlrenoLog(AppData.CommonTAG, "add " + i + " th elements to container");
                    doc_data.add(
                            new ImageItem(i, String.format(Paths.fullPath + "%03d.jpg", i), String.format(Paths.fullPath + "th%03d.jpg", i)));
                    if(need_orig && (Paths.originalDir.list(new MyFilenameFilter(i){}).length == 0)){
                        final File bitmap_file = new File(String.format(Paths.fullPath + "%03d.jpg", i));
                        final File orig_bitmap_file = new File(String.format(Paths.originalFolderFullPath + "%03d.jpg", i));
                        try {
                            StorageUtils.copy(bitmap_file, orig_bitmap_file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    onProgressUpdate((i + 1) * 100 / num_of_pages);
                    doc_data.get(i).getImageForThumbnailIV();
                }
            }
        });
    }
}
