/*
 * Holds the archive screen's document list for one category in static state and keeps the matching
 * folders on disk in step with it. init rescans the category's Documents folder into
 * documents_data, and load_data runs that scan through a CancellableTask. The other methods edit
 * single entries, add an empty document, delete documents from list and disk, or rename one. All
 * paths use selectedCategory, so it must be set before any of these calls.
 */
package com.alreno.photoscannerpdftrial.Archive;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.alreno.photoscannerpdftrial.CategoriesWindow.CategoriesDataManager;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentDataManager;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Model;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.CancellableTask;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnFinishAction;
import com.alreno.photoscannerpdftrial.Utils.ProgressCancellableRunnable;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchiveDataManager {

    public ArchiveDataManager() {
        super();
    }

    /**
     * init assigns a new list object rather than emptying this one, so anything holding the
     * earlier reference keeps seeing the old contents.
     */
    public static List<Model> documents_data = new ArrayList<Model>();
    /**
     * This is the category folder name put into every path below; load_data sets it and the static
     * methods only read it.
     */
    public static String selectedCategory;
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm");

    /**
     * Rebuilds documents_data from disk. Each subdirectory of Documents/<selectedCategory>/ with
     * at least one entry becomes a Model, empty ones are skipped, and each new model's thumbnail
     * is loaded right after it is added.
     */
    public static void init(){
        documents_data = new ArrayList<>();
        documents_data.clear();

        FileFilter dirfilter = new FileFilter() {
            public boolean accept(File obj) {
                return (obj.isDirectory());
            }
        };
        File dir = new File(Paths.path+"/"+Paths.folderPrefix+"/"+"Documents/"+selectedCategory+"/");
        File[] directories = dir.listFiles(dirfilter);
        if (directories != null && directories.length>0) {
            for (int i = 0; i < directories.length; i++) {
                String name = directories[i].getName();

                if ((new File(Paths.path+"/"+Paths.folderPrefix+"/"+"Documents/"+selectedCategory+"/"+directories[i].getName()))
                        .listFiles()
                        .length > 0
                ) {
                    documents_data.add(new Model(
                                    directories[i].getName(),
                                    Paths.path+"/"+Paths.folderPrefix+"/"+"Documents/"+selectedCategory+"/"+directories[i].getName()+"/th000.jpg",
                                    dateFormat.format(new Date(directories[i].lastModified())),
                                    new Date(directories[i].lastModified()),
                                    directories[i].listFiles().length/2,
                                    name
                            )
                    );
                    documents_data.get(documents_data.size()-1).getImageForThumbnailIV();

                    AppData.AlrenoLog(AppData.CommonTAG, "new document created: "
                            +documents_data.get(documents_data.size()-1).getThumbnailPath());
                }
            }
        }
    }

    /**
     * Stores the category and hands init to CancellableTask.start_new_task together with
     * onFinishAction, so the rescan runs as that task's work and the callback goes with it.
     */
    public void load_data(Activity activity, String selectedCategory, OnFinishAction onFinishAction){
        ArchiveDataManager.selectedCategory = selectedCategory;

        CancellableTask loadTask = new CancellableTask();
        loadTask.start_new_task(activity, onFinishAction,
                new ProgressCancellableRunnable() {
                    @Override
                    public void run() {
                        init();
                    }
                }
        );
    }

    /**
     * An out-of-range position is caught and printed and the list stays unchanged; update_doc_icon
     * behaves the same way.
     */
    public static void set_info_about_pages_number(int position, int number_of_images){
        try {
            documents_data.get(position).setNumberOfPages(number_of_images);
        } catch (Exception e){e.printStackTrace();}
    }
    public static void update_doc_icon(int position, String thumbnail_path) {
        try {
            Model model = documents_data.get(position);
            // The given path is set only so that getImageForThumbnailIV loads from it; the model's
            // path is then reset to th000.jpg inside Paths.fullPath.
            model.setThumbnailPath(thumbnail_path);

            model.getImageForThumbnailIV();
            model.setThumbnailPath(Paths.fullPath + "th000.jpg");
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Appends a model for a newly named folder with zero pages and the current time, makes it
     * DocumentDataManager's current item, then re-initialises paths and document data. Until pages
     * are recorded, check_empty_docs treats it as empty and deletes it.
     */
    public static void add_new_empty_doc_and_set_current(Activity activity){
        Model model;
        Paths.folderName = Paths.createNewName(selectedCategory);
        model = new Model(
                Paths.folderName,
                Paths.path + "/" +
                        Paths.folderPrefix + "/" +
                        "Documents/" +
                        selectedCategory + "/" +
                        Paths.folderName +
                        "/th000.jpg",

                dateFormat.format(new Date()),
                new Date(),
                0,
                Paths.folderName
        );
        model.getImageForThumbnailIV();
        documents_data.add(model);

        DocumentDataManager.currentID = documents_data.size() - 1;
        Paths.archive_paths_init(activity, selectedCategory);
        DocumentDataManager.reset_data();
    }

    public static void check_empty_docs(){
        for (int i=0; i<documents_data.size(); i++){
            if (documents_data.get(i).getNumberOfPages()==0) {
                delete_folder(i);
                // Removal shifts later items left, so the index steps back to recheck the same
                // slot. With empty items at 2 and 3, deleting 2 moves the old 3 into slot 2, which
                // is checked next.
                i--;
            }
        }
    }

    public static void delete_folder(int position){
        // On an empty list, delete_last_folder passes -1 and the size check makes this a no-op.
        // Files are deleted before the entry is removed, while its name can still be read.
        if (documents_data.size()>0 && position<documents_data.size()) {
            deleteProject(documents_data.get(position).getName());
            documents_data.remove(position);
        }
    }
    public static void delete_last_folder(){
        delete_folder(documents_data.size()-1);
    }

    /**
     * Removes the same-named folder under Documents, the originals folder and the OCR text folder
     * of selectedCategory.
     */
    public static void deleteProject(String name) {
        ArchiveDataManager.deleteRecursive(new File(Paths.path + "/" +
                Paths.folderPrefix + "/" +
                "Documents/" +
                selectedCategory + "/" +
                name));
        ArchiveDataManager.deleteRecursive(new File(Paths.path + "/" +
                Paths.folderPrefix + "/" +
                Paths.originalFolderName + "/" +
                selectedCategory + "/" +
                name));
        ArchiveDataManager.deleteRecursive(new File(Paths.path + "/" +
                Paths.folderPrefix + "/" +
                Paths.ocrTextFolderName + "/" +
                selectedCategory + "/" +
                name));
    }

    /**
     * Deletes only a directory's direct children and keeps the directory itself; File.delete fails
     * on a subdirectory that is not empty.
     */
    public static void deleteFiles(File folderPath) {
        if (folderPath.isDirectory()) {
            String[] list = folderPath.list();
            for (int i = 0; i < list.length; i++) {
                File myFile = new File(folderPath, list[i]);
                myFile.delete();
            }
        }
    }

    /**
     * Works depth-first: children go before their parent because File.delete cannot remove a
     * directory that still has contents. Each delete result is ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * If newName is free under Documents, renames the document's folder in all three trees and
     * then reloads paths, the archive list, categories and document data. Otherwise it shows the
     * already-exists dialog.
     */
    public static void renameDirectory(Activity activity, String oldName, String newName, OnFinishAction onFinishAction){
        String old_folder_path = Paths.path+"/"+Paths.folderPrefix+"/"+"Documents/"+selectedCategory+"/"+oldName;
        String new_folder_path = Paths.path+"/"+Paths.folderPrefix+"/"+"Documents/"+selectedCategory+"/"+newName;

        File from = new File(Paths.path+"/"+Paths.folderPrefix+"/"+"Documents/"+selectedCategory+"/"+oldName);
        File to = new File(Paths.path+"/"+Paths.folderPrefix+"/"+"Documents/"+selectedCategory+"/"+newName);

        if (!to.exists()) {
            old_folder_path = Paths.path+"/"+Paths.folderPrefix+"/"+Paths.ocrTextFolderName+"/"+selectedCategory+"/"+oldName;
            String old_folder_original_path = Paths.path+"/"+Paths.folderPrefix+"/"+Paths.originalFolderName+"/"+selectedCategory+"/"+oldName;
            File old_folder = new File(Paths.path+"/"+Paths.folderPrefix+"/"+Paths.ocrTextFolderName+"/"+selectedCategory+"/"+oldName);
            File old_original_folder = new File(Paths.path+"/"+Paths.folderPrefix+"/"+Paths.originalFolderName+"/"+selectedCategory+"/"+oldName);
            File new_folder = new File(Paths.path+"/"+Paths.folderPrefix+"/"+Paths.ocrTextFolderName+"/"+selectedCategory+"/"+newName);
            File new_original_folder = new File(Paths.path+"/"+Paths.folderPrefix+"/"+Paths.originalFolderName+"/"+selectedCategory+"/"+newName);

            // Only the Documents rename is checked; the other two results are ignored, so a partial
            // failure there can leave the three trees with different names.
            if (!from.renameTo(to)) {
                return;
            }
            old_folder.renameTo(new_folder);
            old_original_folder.renameTo(new_original_folder);

            // The refresh runs only after the Documents rename succeeded. init is called directly
            // here, so the list is rebuilt before the document reload starts.
            Paths.folderName = newName;
            Paths.archive_paths_init(activity, ArchiveDataManager.selectedCategory);
            ArchiveDataManager.init();
            CategoriesDataManager.init();
            DocumentDataManager.load_data(activity, DocumentDataManager.doc_data.size(), onFinishAction);
        }
        else
            showCanNotBeCreated(activity, AppData.folder_already_exist_string);
    }

    /**
     * Shows a message with one OK button that only closes the dialog. Back-press cannot dismiss
     * it, and the window background is transparent so only the styled content shows.
     */
    private static void showCanNotBeCreated(Activity activity, String s) {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogRenameStyle));
        AlertDialog dialog;
        alert
                .setMessage(s)
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        dialog = alert.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
