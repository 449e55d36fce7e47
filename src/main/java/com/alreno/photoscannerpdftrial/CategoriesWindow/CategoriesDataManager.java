/*
 * Scans the Documents folder under Paths.path and Paths.folderPrefix and turns each subdirectory
 * into a FolderModel in folders_data, creating that folder and its Recent subfolder when they are
 * absent. folders_names is then filled from the models in the same order, so an index from
 * get_category_id also indexes folders_data. init must run before get_category_id, which reads
 * folders_names.
 */
package com.alreno.photoscannerpdftrial.CategoriesWindow;

import com.alreno.photoscannerpdftrial.FolderModel;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Settings.Paths;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class CategoriesDataManager {
    public static List<FolderModel> folders_data = new ArrayList<>();
    public static String[] folders_names;


    /**
     * Linear search by exact content match that returns the first matching index, or -1 when no
     * name matches.
     */
    public static int get_category_id(String f_name){
        for(int i=0; i<folders_names.length; i++){
            if(folders_names[i].contentEquals(f_name)) return i;
        }
        return -1;
    }

    public static void init(){
        folders_data = new ArrayList<>();
        folders_data.clear();

        final File allDocuments = new File(Paths.path + "/" + Paths.folderPrefix + "/Documents/");
        if(!allDocuments.exists()) {
            allDocuments.mkdirs();
        }

        final File recent_dir = new File(Paths.path + "/" + Paths.folderPrefix + "/Documents/Recent/");
        // The listing happens before Recent is created, so on a first run Recent is not among the
        // detected folders.
        final File[] folders_ = allDocuments.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if(!recent_dir.exists()) {
            recent_dir.mkdirs();
        }
        // listFiles returns null when the path is not a readable directory, and that case counts
        // as zero categories.
        if(folders_!=null){
            AppData.AlrenoLog("allDLen", Integer.toString(folders_.length));
        }
        else {
            AppData.AlrenoLog("allDLen", "allDocuments == null, specifical_length = 0");
        }

        AppData.AlrenoLog(AppData.CommonTAG,
                (folders_ != null ? folders_.length : 0) + " categories detected: ");
        if(folders_!=null) {
            for (int i=0; i<folders_.length; i++)
            {
                File file = folders_[i];
                String fileName = file.getName();
                folders_data.add(new FolderModel(fileName));
                AppData.AlrenoLog(AppData.CommonTAG, fileName);
            }
        }
        folders_names = new String[folders_data.size()];
        for(int i=0; i< folders_names.length; i++){
            folders_names[i] = folders_data.get(i).getName();
        }
    }
}
