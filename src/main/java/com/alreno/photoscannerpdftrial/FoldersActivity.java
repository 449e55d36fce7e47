/*
 * Shows the folders held in GalleryView.documentFolders as a list, and lets the user add a folder
 * or switch to a selection mode to delete several at once. The static normalMode flag holds the
 * shared mode state. When it is true the user is browsing; when it is false, rows can be marked
 * and the delete item opens a confirmation. Title clicks, the home item, the back key and the
 * delete item all go through toggleSelectionMode, enterSelectionMode, exitSelectionMode or
 * showDeleteDialog. Each of these ends with adapter.notifyDataSetChanged so the list redraws. The
 * static adapter and instance are assigned in onCreate and must be set before any static method
 * runs.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FoldersActivity extends AdBannerAndToolbarActivity {
    public static ListView listView;
    public static DocumentListAdapter adapter;
    public static MenuItem actionMenuItem;
    public static MenuItem deleteMenuItem;
    /**
     * Set in onCreate. The static cancelSelection needs it to finish the activity when no
     * selection is active.
     */
    public static FoldersActivity instance;
    public static DisplayMetrics displayMetrics;
    public static ProgressDialog progressDialog;
    /**
     * True while browsing and false while folders are being picked for deletion. The menu
     * callbacks and dialogs read it to decide what each button does.
     */
    public static boolean normalMode = true;
    public static boolean flag = false;
    public static String recentLabel = "Recent";
    String androidTag = "Android : ";


    /**
     * In selection mode, this clears every row's selected flag and returns to normal mode. In
     * normal mode there is nothing to cancel, so it closes the activity instead, and
     * toggleSelectionMode relies on that second branch.
     */
    public static void cancelSelection() {

        if (!normalMode) {
            normalMode = true;
            for (int count = 0;
                 count < adapter.items.size();
                 count++) {
                DocumentFolder doc = adapter.getItem(count);
                doc.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            instance.finish();
        }
    }

    /**
     * Prefills the dialog with the first default name not yet on disk. On OK it creates the
     * folder, adds it to GalleryView.documentFolders and re-sorts the list.
     */
    private void showNewFolderDialog(final View v) {
        LayoutInflater layoutInflater = LayoutInflater.from(v.getContext());
        final View promptView = layoutInflater.inflate(R.layout.newdocumentname, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        alertDialogBuilder.setTitle(R.string.helpNewDocumentName);
        alertDialogBuilder.setView(promptView);

        final EditText nameInput = (EditText) promptView.findViewById(R.id.newDocNameET);
        String documentName = "New Folder";
        String newDocument = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + documentName + "/";
        File newdocumentpath = new File(newDocument);
        int count1 = 1;
        // Probes Documents/ for each candidate name. For example, if "New Folder" and "New
        // Folder(1)" both exist, the loop runs twice and proposes "New Folder(2)".
        while (newdocumentpath.exists()) {
            documentName = "New Folder(" + Integer.toString(count1) + ")";
            newDocument = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + documentName + "/";
            newdocumentpath = new File(newDocument);
            count1++;
        }
        nameInput.setText(documentName);
        alertDialogBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                try {
                    String str = nameInput.getText().toString();
                    boolean namevalid = str.length() > 0;
                    // A name equal to an existing folder's name, compared case-sensitively with
                    // contentEquals, leaves namevalid false. The dialog then closes without
                    // creating anything.
                    if (GalleryView.documentFolders.size() > 0) {
                        for (int count = 0;
                             count < GalleryView.documentFolders.size();
                             count++) {
                            if (GalleryView.documentFolders.get(count).getName().contentEquals(str)) {
                                namevalid = false;
                            }
                        }
                    }
                    if (namevalid) {
                        String newFolderName = nameInput.getText().toString();
                        String newDocument = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + newFolderName + "/";
                        File newdocumentpath = new File(newDocument);
                        // mkdirs also creates missing parent directories. The check skips it when
                        // a directory of that name is on disk but not in the list, and the entry
                        // is still added.
                        if (!newdocumentpath.exists()) {
                            newdocumentpath.mkdirs();
                        }
                        GalleryView.documentFolders.add(new DocumentFolder(newFolderName));
                        // Sorting after the add places the new entry in FolderNameComparator order
                        // rather than at the end.
                        Collections.sort(GalleryView.documentFolders, new FolderNameComparator());
                        adapter.notifyDataSetChanged();

                    }
                } catch (java.lang.NumberFormatException e) {
                    System.out.println("Could not parse " + e);
                }
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                //if the user presses cancel do nothing
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * File.delete only removes empty directories, so each child is tried first and then recursed
     * into. A non-empty child directory fails that first delete, is emptied by the recursion, and
     * is removed at the recursion's end. The final delete removes the starting file or the
     * now-empty directory.
     */
    private void deleteRecursive(final File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                child.delete();
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
    /**
     * The outcome depends on mode and list size. In selection mode with folders, it asks for
     * confirmation. In normal mode with folders, it enters selection mode and prompts the user to
     * pick. With no folders, it only shows a toast. The four checks run in sequence: the second
     * block sets normalMode false, and the fourth would then fire on an empty list if the second
     * did not also require items.
     */
    private void showDeleteDialog(final View v)
    {

        //in delete mode ask to delete the selected folders
        if (!normalMode && adapter.items.size() > 0) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
            alertDialogBuilder.setTitle(R.string.helpDeleteSelectDoc);

            alertDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    try {
                        // Selected indices are gathered first so the list is not changed while it
                        // is being scanned.
                        List<Integer> idxToDel = new ArrayList<Integer>();
                        if (adapter.items.size() > 0) {
                            for (int count = 0;
                                 count < adapter.items.size();
                                 count++) {


                                if (adapter.items.get(count).isSelected()) {
                                    idxToDel.add(count);

                                }
                            }
                        }

                        if (idxToDel.size() > 0) {
                            // Removing from the highest index down keeps the pending indices
                            // valid. With rows 1 and 3 selected, removing 3 first leaves row 1 in
                            // place. Removing 1 first would shift the old row 3 to index 2.
                            Collections.sort(idxToDel,Collections.reverseOrder());

                            for (int idx :idxToDel)
                            {
                                //delete the folder from the disk
                                String documentName = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + adapter.items.get(idx).getName();
                                String documentDir = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + adapter.items.get(idx).getName() + "/";
                                // Each folder has entries in three parallel trees under the app
                                // directory, Documents, originalDirName and ocrDirName, all keyed
                                // by folder name. All three are deleted before the row is removed.
                                File  docdir = new File(documentName);
                                deleteRecursive(docdir);
                                File originaldocdir = new File(GalleryView.rootDir + "/" +GalleryView.appDirName + "/" +GalleryView.originalDirName +"/" + adapter.items.get(idx).getName()+"/");
                                deleteRecursive(originaldocdir);
                                File ocrDirectory = new File(GalleryView.rootDir + "/" +GalleryView.appDirName + "/" +GalleryView.ocrDirName +"/" + adapter.items.get(idx).getName()+"/");
                                deleteRecursive(ocrDirectory);
                                adapter.items.remove(idx);
                            }
                            //delete mide reset
                            exitSelectionMode();
                        }
                        else
                        {
                            // Confirming with nothing selected just leaves selection mode and
                            // refreshes GalleryView's documents list.
                            exitSelectionMode();
                            normalMode = true;
                            GalleryView.documentsAdapter.notifyDataSetChanged();
                        }
                    } catch (java.lang.NumberFormatException e) {
                        System.out.println("Could not parse " + e);
                    }
                }
            });

            alertDialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    // Cancel unmarks every row and returns to normal mode without touching the
                    // disk.
                    for (int count = 0;
                         count < adapter.items.size();
                         count++) {
                        DocumentFolder doc = adapter.getItem(count);
                        doc.setSelected(false);
                    }
                    exitSelectionMode();
                    normalMode = true;
                    adapter.notifyDataSetChanged();
                }
            });
            alertDialogBuilder.show();

        }
        if (normalMode && adapter.items.size() > 0) {
            enterSelectionMode(-1);
            for (int count = 0;count < adapter.items.size();count++){
                DocumentFolder doc = adapter.getItem(count);
                doc.setSelected(false);
            }

            Toast toast = Toast.makeText(instance, R.string.messageSelectDocToDelete, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            normalMode = false;
            adapter.notifyDataSetChanged();
        }

        if(normalMode && adapter.items.size() == 0){
            Toast toast = Toast.makeText(instance, R.string.messageNothingToDelete, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        if(!normalMode && adapter.items.size() == 0){
            Toast toast = Toast.makeText(instance, R.string.messageEmptyDocList, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            normalMode = true;
        }
    }
    /**
     * Leaves selection mode when it is active. Otherwise cancelSelection finds normal mode and
     * finishes the activity, so in normal mode this acts as a back action.
     */
    private void toggleSelectionMode()
    {

        if (!normalMode) {
            exitSelectionMode();
        } else {
            cancelSelection();
        }
    }
    /**
     * idx names a row to mark selected at once. Callers pass -1 to enter the mode with nothing
     * selected.
     */
    public void enterSelectionMode(int idx)
    {
        normalMode = false;

        if (idx >= 0) {
            DocumentFolder currentDoc = adapter.getItem(idx);
            currentDoc.setSelected(true);
        }
        getSupportActionBar().g();

        adapter.notifyDataSetChanged();
    }

    /**
     * Relies on cancelSelection to clear the marks and reset normalMode. If called while already
     * in normal mode, it finishes the activity instead.
     */
    public void exitSelectionMode()
    {
        cancelSelection();
        getSupportActionBar().g();

        adapter.notifyDataSetChanged();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first because the static helpers reach the activity through this field.
        instance = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE); //must be set before setContentView
        setContentView(R.layout.foldersactivityportrait);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        
        // setContentView in the base class already made a title click finish the activity. This
        // replaces that listener, so a title click toggles selection mode instead.
        if(toolbar_tv!=null)
            toolbar_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelectionMode();
                }
            });

        //set the display metrics
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        //set up the folder list
        listView = (ListView) findViewById(R.id.ggListView);
        // Sorting before the adapter is built keeps row indices in FolderNameComparator order,
        // which the index search below depends on.
        Collections.sort(GalleryView.documentFolders,new FolderNameComparator());

        adapter = new DocumentListAdapter(this, GalleryView.documentFolders);
        listView.setAdapter(adapter);
        int i = 0;
        // Finds the row for DocumentsActivity.currentFolder. If several rows match, the last one
        // wins. If none match, selectedFolderIndex keeps its earlier value.
        for (i = 0; i < GalleryView.documentFolders.size(); i++) {
            if (GalleryView.documentFolders.get(i).name.contentEquals(DocumentsActivity.currentFolder)) {
                GalleryView.selectedFolderIndex = i;
            }
        }

        // Scrolls to one row above the current folder so the folder appears second from the top.
        // For example, index 5 puts row 4 at the top.
        listView.setSelection(GalleryView.selectedFolderIndex-1);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu resource follows the mode at the moment the menu is created.
        if(normalMode)
            inflater.inflate(R.menu.action_bar_folders, menu);
        else
            inflater.inflate(R.menu.action_bar_recents_delete_mode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back in selection mode leaves the mode instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && !normalMode) {
            exitSelectionMode();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Replaces the base class's finish-on-home with the mode toggle.
            case android.R.id.home: {
                toggleSelectionMode();
                result = true;
                break;
            }
            case R.id.add: {
                showNewFolderDialog(toolbar.getRootView());
                result = true;
                break;
            }
            case R.id.delete: {
                // The first tap on delete only enters selection mode, with nothing selected. A tap
                // while selecting opens the confirmation.
                if (normalMode) enterSelectionMode(-1);
                else showDeleteDialog(toolbar.getRootView());
                result = true;
                break;
            }
            default: result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Log.e("TEST","onPrepareOptionsMenu");
        // Normal mode caches the first two menu items in static fields. Selection mode disables
        // those cached items, so it depends on an earlier normal-mode pass having set them.
        if(normalMode) {
            actionMenuItem = menu.getItem(0);
            deleteMenuItem = menu.getItem(1);
            actionMenuItem.setEnabled(true);
            deleteMenuItem.setEnabled(true);
        }
        else {
            actionMenuItem.setEnabled(false);
            deleteMenuItem.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list each time the activity returns to the foreground, picking up changes to
        // the shared folder list.
        adapter.notifyDataSetChanged();
    }
}
