/*
 * Backs the file browser list with the entries of one directory: subdirectories first, then files,
 * each group sorted by name, with the parent directory as the first row. Rows are built by
 * getView, which picks an icon from the file name and from static state in BaseBrowserActivity.
 * Two checkbox modes exist. checkedItems is indexed by row position for the general mode, and
 * checkedForImportItems holds only rows that are files, for import. setCurrentDirectory must be
 * called before the list draws rows, since getView reads currentDirectory.
 */
package org.vudroid.core.presentation;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.vudroid.core.BaseBrowserActivity;

public class BrowserAdapter extends BaseAdapter
{
    private final Context context;
    private final FileFilter filter;
    /**
     * Empty until setCurrentDirectory or setFiles runs, so getCount starts at 0.
     */
    private List<File> files = Collections.emptyList();
    private File currentDirectory;
    /**
     * The key is a row position. A key is present only for rows that are files, and its value is
     * that row's checked state.
     */
    public HashMap<Integer, Boolean> checkedForImportItems = new HashMap<>(); //для checkBox режима для импорта
    public boolean isShowCheckItems = false;
    /**
     * Evaluated once, when the adapter is created. Later changes to stateOfBrowse do not switch
     * this adapter's mode.
     */
    public boolean isShowCheckItemsForImport =
            (BaseBrowserActivity.stateOfBrowse == BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_PDF
                    || BaseBrowserActivity.stateOfBrowse == BaseBrowserActivity.nameOftargetUseBrowser.IMPORT_JPG); //для checkBox режима для импорта


    /**
     * checkedItems is allocated by setCurrentDirectory, so calling this earlier throws
     * NullPointerException.
     */
    public void setDefaultValuesOfCheckedBools(){
        for(int i = 0; i < checkedItems.length; i++){
            checkedItems[i] = false;
        }
    }

    /**
     * Only positions already in the map become true, so directory rows and the parent row are
     * never checked. Only this method, not the reset, asks the activity to show its accept and
     * reset buttons.
     */
    public void checkAllImportItems(){
        for (int i = 0; i< files.size(); i++){
            if(checkedForImportItems.get(i) != null)
                checkedForImportItems.put(i, true);
        }
        BaseBrowserActivity.showAcceptAndResetBtns();
    }
    public void setDefaultValuesOfImportCheckedBools(){
        for (int i = 0; i< files.size(); i++){
            if(checkedForImportItems.get(i) != null)
                checkedForImportItems.put(i, false);
        }
    }

    /**
     * Reallocated with one slot per row, parent row included, on every directory change, so a slot
     * index equals a row position.
     */
    public boolean[] checkedItems;

    public BrowserAdapter(Context context, FileFilter filter)
    {
        this.context = context;
        this.filter = filter;
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public File getItem(int i)
    {
        return files.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        // The recycled view is ignored and a fresh row is inflated on every call.
        view = LayoutInflater.from(context).inflate(R.layout.browseritem, viewGroup, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.browserItemIcon);



        final File file = files.get(position);
        TextView textView = (TextView) view.findViewById(R.id.browserItemText);
        textView.setText(file.getName());

        // In neither mode the box is hidden and its width set to 0, so the name takes the whole
        // row.
        if(!isShowCheckItems && !isShowCheckItemsForImport) {
            CheckBox checkBoxBrowser = (CheckBox) view.findViewById(R.id.checkBoxBrowser);
            if (checkBoxBrowser.getVisibility() == View.VISIBLE) {
                checkBoxBrowser.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams checkBtnParam = (LinearLayout.LayoutParams) checkBoxBrowser.getLayoutParams();
                checkBtnParam.width = 0;
                checkBoxBrowser.setLayoutParams(checkBtnParam);
            }
        }
        else{
            // In the general mode every row gets a box except row 0 when it is the parent
            // directory. In import mode only rows with a map key get one. For example, with rows
            // [parent, photos, a.pdf], import mode shows a box on row 2 only.
            if((isShowCheckItems && !(position == 0 && getCurrentDirectory().getParent() != null)) || (isShowCheckItemsForImport && checkedForImportItems.get(position) != null)) {
                CheckBox checkBoxBrowser = (CheckBox) view.findViewById(R.id.checkBoxBrowser);
                if (checkBoxBrowser.getVisibility() == View.INVISIBLE) {
                    checkBoxBrowser.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams checkBtnParam = (LinearLayout.LayoutParams) checkBoxBrowser.getLayoutParams();
                    checkBtnParam.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    checkBoxBrowser.setLayoutParams(checkBtnParam);
                }
                if(isShowCheckItems)
                    checkBoxBrowser.setChecked(checkedItems[position]);
                if(isShowCheckItemsForImport)
                    checkBoxBrowser.setChecked(checkedForImportItems.get(position));
            }
        }

        // The parent row shows its full absolute path instead of a bare name.
        if (file.equals(currentDirectory.getParentFile()))
        {
            imageView.setImageResource(R.drawable.search);
            textView.setText(file.getAbsolutePath());
        }
        else
        {
            if (file.isDirectory())
            {
                imageView.setImageResource(R.drawable.search);
            } else{
                // contains is used rather than endsWith, so "a.txt.jpg" gets the txt icon.
                if(file.getName().contains(".txt")) imageView.setImageResource(R.drawable.ic_txt_file);
                else if(file.getName().contains(".jpg")) {
                    imageView.setImageResource(R.drawable.ic_jpg_file);

                    // In CLOSE state, a jpg whose name contains pdfDocName gets the "new" icon.
                    if(BaseBrowserActivity.pdfDocName != null && file.getName().contains(BaseBrowserActivity.pdfDocName)) {
                        if (BaseBrowserActivity.stateOfBrowse == BaseBrowserActivity.nameOftargetUseBrowser.CLOSE){
                            imageView.setImageResource(R.drawable.ic_jpg_file_new);
                        }
                    }

                    // In CLOSE_MULTI state, a jpg whose name contains the last path segment of any
                    // listed Uri gets the "new" icon.
                    if(BaseBrowserActivity.pdfDocumentPathList != null){
                        for (Uri docUri : BaseBrowserActivity.pdfDocumentPathList) {
                            if (file.getName().contains(docUri.getLastPathSegment())) {
                                if (BaseBrowserActivity.stateOfBrowse == BaseBrowserActivity.nameOftargetUseBrowser.CLOSE_MULTI){
                                    imageView.setImageResource(R.drawable.ic_jpg_file_new);
                                }
                            }
                        }
                    }

                    return view;
                }
                else if(file.getName().contains(".pdf")) {
                    imageView.setImageResource(R.drawable.ic_pdf_file);

                    // Only an exact name of pdfDocName plus ".pdf" gets the "new" icon, and only
                    // in CLOSE state.
                    if(file.getName().contentEquals(BaseBrowserActivity.pdfDocName +".pdf")){
                        if (BaseBrowserActivity.stateOfBrowse == BaseBrowserActivity.nameOftargetUseBrowser.CLOSE){
                            imageView.setImageResource(R.drawable.ic_pdf_file_new);
                        }
                    }

                    return view;
                }
                else imageView.setImageResource(R.drawable.book);
            }
        }
        return view;
    }

    public void setCurrentDirectory(File currentDirectory)
    {
        // listFiles returns null when the path is not a readable directory, and that case becomes
        // an empty list.
        File[] listedFiles = currentDirectory.listFiles(filter);
        final ArrayList<File> files = new ArrayList<File>(listedFiles != null ? Arrays.<File>asList(listedFiles) : Collections.<File>emptyList());
        this.currentDirectory = currentDirectory;
        // Sorting comes before the parent row is inserted, so the parent stays at position 0.
        // compareTo is case-sensitive, so "B.pdf" sorts before "a.pdf".
        Collections.sort( files ,
						new Comparator<File>() {
							public int compare(File a, File b){

                                if (a.isDirectory() && b.isFile()) {
                                    return -1;
                                }
								if(a.isFile() && b.isDirectory()){
                                    return 1;
                                }

                                return a.getName().compareTo(b.getName());
							}
						}
				);
        if (currentDirectory.getParentFile() != null)
        {
            files.add(0, currentDirectory.getParentFile());
        }
        // A new array is made for every directory, so earlier selections are dropped.
        checkedItems = new boolean[files.size()];
        setFiles(files);

        // The import map is rebuilt for the new rows. The action bar is refreshed only when at
        // least one file row exists.
        if(isShowCheckItemsForImport) {
            setCheckedImportRegimeForCurrDirectory();
            if (checkedForImportItems.size() > 0) BaseBrowserActivity.This.set_all_action_bar();
        }
    }

    /**
     * Positions come from the current list, so for [parent, photos, x.pdf, y.pdf] the keys are 2
     * and 3, both unchecked.
     */
    public void setCheckedImportRegimeForCurrDirectory() {
        checkedForImportItems.clear();

        for(int i = 0; i < files.size(); i++)
            if(files.get(i).isFile()) checkedForImportItems.put(i,false);
    }



    public File getCurrentDirectory()
    {
        return currentDirectory;
    }

    public void setFiles(List<File> files)
    {
        this.files = files;
        // Invalidating makes the list redraw every row from the new list.
        notifyDataSetInvalidated();
    }
}
