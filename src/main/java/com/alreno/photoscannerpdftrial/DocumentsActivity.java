/*
 * Shows the document list held in GalleryView's shared static adapter and lets the user add,
 * search, sort and delete documents. Nearly all state is static and shared with other classes:
 * normalMode separates browsing from selection mode, and currentFolder names the folder under
 * Documents where paths are built. The home button, the toolbar title and the back key all go
 * through handleHomeClick, restoreListState or leaveSelectionOrActivity. Those either drop
 * selection mode, or clamp GalleryView.currentFolderIndex and finish the activity. Every change to
 * the shared lists is followed by notifyDataSetChanged so the ListView redraws.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.Utils.FileCopier;
import com.alreno.photoscannerpdftrial.Utils.MenuStyler;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DocumentsActivity extends AdBannerAndToolbarActivity {

    /**
     * Static so the static helpers and other classes can reach the list view and the menu items
     * cached in onPrepareOptionsMenu.
     */
    public static ListView documentList;
    public static MenuItem addMenuItem, searchMenuItem, sortMenuItem, folderMenuItem, deleteMenuItem;
    String logTag = "Android : ";

    /**
     * normalMode is true while browsing. It is false in selection mode, where documents are marked
     * for deletion and the cached menu items are disabled.
     */
    public static boolean normalMode = true, deleteConfirmed = false;
    public static LinearLayout searchCover;
    public static EditText searchEditText;

    public static DisplayMetrics displayMetrics;

    /**
     * Folder segment used in every Documents/<folder>/<name> path built here; onCreate also
     * matches it to find the current document.
     */
    public static String currentFolder = "Recent";

    /**
     * Set in onCreate; the static helpers use it to finish this activity and as the Context for
     * toasts and dialogs.
     */
    public static DocumentsActivity instance;
    /**
     * In selection mode this clears every selected flag and returns to normal mode, staying on
     * this screen. In normal mode it clamps currentFolderIndex into the list bounds before
     * finishing the activity and calling DocumentsAdapter.onDocumentsClosed.
     */
    public static void leaveSelectionOrActivity(){
        if(!DocumentsActivity.normalMode){
            DocumentsActivity.normalMode = true;
            for (int i = 0; i < GalleryView.documentsAdapter.documents.size(); i++) {
                GalleryView.documentsAdapter.getItem(i).setSelected(false);
            }
            GalleryView.documentsAdapter.notifyDataSetChanged();

        }
        else {
            clampSelection();
            DocumentsActivity.instance.finish();
            DocumentsAdapter.onDocumentsClosed();
        }
    }

    /**
     * Offers four sort choices whose codes are stored in GalleryView.defaultSampleSize (1, 2, 5,
     * 6). The stored code pre-checks its button, and any other value leaves none checked. Each
     * listener unchecks the previous button by hand, stores its own code, re-sorts
     * GalleryView.documentInfos in place and closes the dialog.
     */
    private void showSortDialog(View v) {

        LayoutInflater layoutInflater = LayoutInflater.from(v.getContext());
        View promptView = layoutInflater.inflate(R.layout.sortingoptionslayout, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
        alertDialogBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(R.string.sortMethod);
        alertDialog.setView(promptView);

        final RadioButton A1 = (RadioButton) promptView.findViewById(R.id.A1);
        final RadioButton A2 = (RadioButton) promptView.findViewById(R.id.A2);
        final RadioButton A5 = (RadioButton) promptView.findViewById(R.id.A5);
        final RadioButton A6 = (RadioButton) promptView.findViewById(R.id.A6);

        switch (GalleryView.defaultSampleSize) {
            case 1 : A1.setChecked(true); break;
            case 2 : A2.setChecked(true); break;
            case 5 : A5.setChecked(true); break;
            case 6 : A6.setChecked(true); break;
        }
        // sorting by name, reversed
        A1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(GalleryView.defaultSampleSize == 2){
                    A2.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 5){
                    A5.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 6){
                    A6.setChecked(false);
                }


                GalleryView.defaultSampleSize = 1;
                Collections.sort(GalleryView.documentInfos, new NameComparator());
                // An ascending sort followed by reverse gives descending order.
                Collections.reverse(GalleryView.documentInfos);

                GalleryView.documentsAdapter.notifyDataSetChanged();
                // The Cancel button's empty listener only dismisses, so cancelling leaves the
                // current order and the stored code unchanged.
                alertDialog.cancel();
            }
        });


        // sorting by name
        A2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(GalleryView.defaultSampleSize == 1){
                    A1.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 5){
                    A5.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 6){
                    A6.setChecked(false);
                }

                GalleryView.defaultSampleSize = 2;
                // Ascending order with no reverse; the stored code 2 makes this button the
                // pre-checked one next time.
                Collections.sort(GalleryView.documentInfos, new NameComparator());
                GalleryView.documentsAdapter.notifyDataSetChanged();
                alertDialog.cancel();
            }
        });


        // sorting by date, reversed

        A5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(GalleryView.defaultSampleSize == 1){
                    A1.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 2){
                    A2.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 6){
                    A6.setChecked(false);
                }

                GalleryView.defaultSampleSize = 5;
                // Same pattern as the name sort, but ordered by the entries' dates before
                // reversing.
                Collections.sort(GalleryView.documentInfos, new DateComparator());
                Collections.reverse(GalleryView.documentInfos);

                GalleryView.documentsAdapter.notifyDataSetChanged();
                alertDialog.cancel();
            }
        });



        // sorting by date
        A6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GalleryView.defaultSampleSize == 1){
                    A1.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 2){
                    A2.setChecked(false);
                }
                if(GalleryView.defaultSampleSize == 5){
                    A5.setChecked(false);
                }
                GalleryView.defaultSampleSize = 6;
                // Ascending by date, leaving the code 6 stored for the next opening of the dialog.
                Collections.sort(GalleryView.documentInfos, new DateComparator());
                GalleryView.documentsAdapter.notifyDataSetChanged();
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes each child, then recurses into it. Files go on the first delete. A directory that
     * still has contents is only removed by the f.delete at the end of its own recursive call,
     * after its children are gone.
     */
    private void deleteRecursively(File f){
        if (f.isDirectory())
            for (File c : f.listFiles()) {
                c.delete();
                deleteRecursively(c);
            }
        f.delete();
    }


    /**
     * Works in two steps. Called in normal mode with documents, it enters selection mode and
     * prompts the user to pick. Called in selection mode, it asks for confirmation and deletes
     * only after Yes. The empty-list cases show a toast instead.
     */
    private void deleteSelected(View v) {
        if(!normalMode && GalleryView.documentsAdapter.documents.size() > 0) {
            AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(v.getContext());
            deleteAlertBuilder.setTitle(R.string.helpDeleteSelectDoc);
            deleteAlertBuilder.setPositiveButton(R.string.Yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Collects the adapter positions of all selected entries.
                                List<Integer> selected = new ArrayList<Integer>();

                                if(GalleryView.documentsAdapter.documents.size() > 0) {
                                    for (int i = 0; i < GalleryView.documentsAdapter.documents.size(); i++) {
                                        if (GalleryView.documentsAdapter.documents.get(i).isSelected()) {
                                            selected.add(i);
                                        }
                                    }
                                }

                                if(selected.size() > 0) {
                                    // Deleting from the highest index down means a removal never
                                    // shifts the indices still waiting in the list.
                                    Collections.sort(selected, Collections.reverseOrder());

                                    for (int i : selected) {
                                        // The same path with and without a trailing slash. The
                                        // first is deleted from disk. The second is compared with
                                        // GalleryView.documentDir, which add_btn_implementation
                                        // stores with a trailing slash.
                                        String currentDocDir = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + GalleryView.documentsAdapter.documents.get(i).folder + "/" + GalleryView.documentsAdapter.documents.get(i).getName();
                                        String currentDocDirFolder = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + GalleryView.documentsAdapter.documents.get(i).folder + "/" + GalleryView.documentsAdapter.documents.get(i).getName() + "/";
                                        // When the open document is deleted, its pages are cleared
                                        // and the entry at currentFolderIndex is emptied (no
                                        // preview, zero pages) rather than removed.
                                        if (currentDocDirFolder.contentEquals(GalleryView.documentDir)) {
                                            GalleryView.pageAdapter.clear();
                                            GalleryView.pageAdapter.notifyDataSetChanged();
                                            GalleryView.pages.clear();
                                            GalleryView.pageCount = 0;
                                            GalleryView.currentFolderIndex = i;
                                            GalleryView.documentsAdapter.documents.get(GalleryView.currentFolderIndex).setPreview(null);
                                            GalleryView.documentsAdapter.documents.get(GalleryView.currentFolderIndex).setPageCount(0);
                                        }
                                        // Keeps currentFolderIndex on the same document after an
                                        // earlier entry goes; e.g. index 4 with entry 2 deleted
                                        // becomes 3.
                                        if (i < GalleryView.currentFolderIndex) {
                                            GalleryView.currentFolderIndex--;
                                        }
                                        deleteRecursively(new File(currentDocDir));

                                        // Each document has matching directories under the
                                        // originals root and the OCR root, so both are removed
                                        // along with its Documents directory.
                                        String OriginalDocDirToDelete = GalleryView.rootDir + "/" + GalleryView.appDirName + "/" + GalleryView.originalDirName + "/" + GalleryView.documentsAdapter.documents.get(i).folder + "/" + GalleryView.documentsAdapter.documents.get(i).getName() + "/";
                                        deleteRecursively(new File(OriginalDocDirToDelete));

                                        String OCRDocDirToDelete = GalleryView.rootDir + "/" + GalleryView.appDirName + "/" + GalleryView.ocrDirName + "/" + GalleryView.documentsAdapter.documents.get(i).folder + "/" + GalleryView.documentsAdapter.documents.get(i).getName() + "/";
                                        deleteRecursively(new File(OCRDocDirToDelete));
                                        // The open document's entry stays in the list, emptied
                                        // above; all others are removed.
                                        if (!currentDocDirFolder.contentEquals(GalleryView.documentDir)) {
                                            GalleryView.documentsAdapter.documents.remove(i);

                                        }

                                    }
                                    // restoreListState leaves selection mode and clears the
                                    // remaining flags through leaveSelectionOrActivity.
                                    restoreListState();
                                }
                                else {
                                    restoreListState();
                                }
                            } catch (NumberFormatException nfe) {
                                System.out.println("Could not parse " + nfe);
                            }
                        }
                    });

            deleteAlertBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel deletes nothing, clears all selections and returns to normal mode.
                    for (int i = 0; i < GalleryView.documentsAdapter.documents.size(); i++) {
                        GalleryView.documentsAdapter.getItem(i).setSelected(false);
                    }
                    restoreListState();
                }
            });

            deleteAlertBuilder.show();
        }
        if(normalMode && GalleryView.documentsAdapter.documents.size() > 0) {
            // Passing -1 enters selection mode with nothing preselected, and the loop clears any
            // flags left from before.
            startDeleteMode(-1);
            for (int i = 0; i < GalleryView.documentsAdapter.documents.size(); i++) {
                GalleryView.documentsAdapter.getItem(i).setSelected(false);
            }
            Toast toast = Toast.makeText(instance, R.string.messageSelectDocToDelete, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            normalMode = false;
            GalleryView.documentsAdapter.notifyDataSetChanged();
        }
        if(normalMode && GalleryView.documentsAdapter.documents.size() == 0){
            Toast toast = Toast.makeText(instance, R.string.messageNothingToDelete, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Selection mode with an empty list has nothing to delete, so it drops back to normal
        // mode.
        if(!normalMode && GalleryView.documentsAdapter.documents.size() == 0){
            Toast toast = Toast.makeText(instance, R.string.messageEmptyDocList, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            normalMode = true;
        }
    }

    /**
     * Hides the soft keyboard only if a view holds focus, empties the query, refreshes the shared
     * adapter and hides the search cover.
     */
    private void hideSearch() {
        //hide keyboard
        View view = DocumentsActivity.instance.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        searchEditText.setText("");
        GalleryView.documentsAdapter.notifyDataSetChanged();
        searchCover.setVisibility(View.INVISIBLE);

        getSupportActionBar().b();
    }



    /**
     * Keeps currentFolderIndex in 0..size-1; e.g. 7 with 5 documents becomes 4. With an empty list
     * the first branch sets it to -1, and the else-if does not run.
     */
    private static void clampSelection(){
        if (GalleryView.currentFolderIndex >= GalleryView.documentsAdapter.documents.size()) {
            GalleryView.currentFolderIndex = GalleryView.documentsAdapter.documents.size() - 1;
        } else if (GalleryView.currentFolderIndex < 0) {
            GalleryView.currentFolderIndex = 0;
        }
    }
    /**
     * Closes search if it is open. In selection mode it then only leaves selection; in normal mode
     * leaveSelectionOrActivity clamps the index and finishes the activity.
     */
    private void handleHomeClick(){
        if(searchCover.getVisibility() == View.VISIBLE){
            hideSearch();
        }
        if (!DocumentsActivity.normalMode) {
            restoreListState();
        }
        else {
            leaveSelectionOrActivity();
        }
    }

    /**
     * Shows the cover and gives the field focus before asking for the keyboard; SHOW_IMPLICIT is a
     * request the input method may ignore.
     */
    private void showSearch() {
        searchCover.setVisibility(View.VISIBLE);


        searchEditText.setHintTextColor(getResources().getColor(R.color.white));

        searchEditText.setHint("Search");

        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Enters selection mode. A non-negative flag is an adapter position to preselect, while -1
     * selects nothing.
     */
    public void startDeleteMode(int flag) {
        normalMode = false;
        if (flag >= 0) {
            GalleryView.documentsAdapter.getItem(flag).setSelected(true);
        }

        getSupportActionBar().g();
        GalleryView.documentsAdapter.notifyDataSetChanged();

    }

    /**
     * Proposes a free default name and asks for a document name. On OK it creates the Documents,
     * originals and OCR directories under currentFolder, appends the entry, makes it current and
     * closes the activity. toolbar.getRootView() only supplies the Context.
     */
    public void add_btn_implementation(View v){

        LayoutInflater layoutInflater = LayoutInflater.from(v.getContext());
        View promptView = layoutInflater.inflate(R.layout.newdocumentname, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());


        alertDialogBuilder.setTitle(R.string.helpNewDocumentName);
        alertDialogBuilder.setView(promptView);

        final EditText nameEditText = (EditText) promptView.findViewById(R.id.newDocNameET);

        String defaultName = "New Document";



        File file;
        String absPath = "";
        file = new File(GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + currentFolder + "/" + defaultName + "/");

        int i = 1;
        // A candidate is skipped while its directory exists, since any existing directory counts
        // as a clash. E.g. with "New Document" and "New Document(1)" both
        // existing, the loop tries (1), then (2), and proposes "New Document(2)".
        while(file.exists()){
            defaultName = "New Document"+ "(" + Integer.toString(i) + ")";
            absPath = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + currentFolder + "/" + defaultName + "/";
            file = new File(GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + currentFolder + "/" + defaultName);
            i++;
        }
        nameEditText.setText(defaultName);


        alertDialogBuilder.setPositiveButton(R.string.Ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final String nameToCheck = nameEditText.getText().toString();
                        FileFilter filter = new FileFilter() {
                            public boolean accept(File file) {
                                return file.isDirectory();
                            }
                        };
                        // Only subdirectories of the current folder count as clashes, compared by
                        // exact name.
                        final File[] dirs = new File(GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + currentFolder + "/").listFiles(filter);

                        boolean canCreate = true;
                        for (int j = 0; j < dirs.length; j++) {
                            if (dirs[j].getName().contentEquals(nameToCheck)) {
                                canCreate = false;
                            }
                        }


                        if(canCreate) {

                            try {
                                // These GalleryView statics mark the new document as current.
                                // documentDir keeps its trailing slash, which the path comparison
                                // in deleteSelected relies on.
                                GalleryView.currentDocName = nameEditText.getText().toString();
                                GalleryView.documentDir = GalleryView.rootDir + "/" + GalleryView.appDirName + "/Documents/" + currentFolder +"/" + GalleryView.currentDocName +"/";
                                GalleryView.documentDirFile = new File(GalleryView.documentDir);
                                if (!GalleryView.documentDirFile.exists()) {
                                    GalleryView.documentDirFile.mkdirs();
                                }
                                // The new document starts with no pages, so the shared page state
                                // is reset.
                                GalleryView.pageCount = 0;
                                GalleryView.pages.clear();

                                TextView topPart = (TextView) MainScreen.gallery.findViewById(R.id.topOfDocsView);
                                topPart.setText(GalleryView.currentDocName);


                                GalleryView.originalPagesDir = GalleryView.rootDir + "/" + GalleryView.appDirName + "/" + GalleryView.originalDirName + "/" + currentFolder +"/" +  GalleryView.currentDocName +"/";
                                GalleryView.originalDocDirFile = FileCopier.createDirectory(GalleryView.originalPagesDir);

                                GalleryView.ocrDir = GalleryView.rootDir + "/" + GalleryView.appDirName + "/" + GalleryView.ocrDirName + "/" + currentFolder + "/" + GalleryView.currentDocName + "/";
                                GalleryView.ocrRootDirFile = FileCopier.createDirectory(GalleryView.ocrDir);

                                // The directory's lastModified time is used both as the display
                                // string and as the Date stored in the entry.
                                GalleryView.documentsAdapter.documents.add(new DocumentInfo(GalleryView.currentDocName, null, new Date(GalleryView.documentDirFile.lastModified()).toString(), new Date(GalleryView.documentDirFile.lastModified()), 0, currentFolder ));
                                GalleryView.documentsAdapter.notifyDataSetChanged();
                                // The entry was appended last, so its index is size-1.
                                GalleryView.currentFolderIndex = GalleryView.documentsAdapter.documents.size() - 1;


                                normalMode = true;

                                DocumentsActivity.instance.finish();
                                DocumentsAdapter.onDocumentsClosed();

                            } catch (NumberFormatException nfe) {
                                System.out.println("Could not parse " + nfe);
                            }
                        }
                        else{
                            // On a name clash only an info dialog appears. The naming dialog has
                            // already closed, so the user must start again from the add button.
                            AlertDialog.Builder sameDocAlertBuilder = new AlertDialog.Builder(DocumentsActivity.instance);
                            sameDocAlertBuilder.setMessage("Folder " + nameEditText.getText().toString() + " already exists! Please try different name");

                            sameDocAlertBuilder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            sameDocAlertBuilder.show();
                        }
                    }

                });
        alertDialogBuilder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Called after delete, cancel and back. It leaves selection mode, or finishes the activity if
     * already in normal mode, then updates the action bar and refreshes the list.
     */
    public void restoreListState(){
        leaveSelectionOrActivity();

        getSupportActionBar().g();
        GalleryView.documentsAdapter.notifyDataSetChanged();
    }

    public static ProgressDialog progressDialog;

    /**
     * Registers instance first, because the static helpers and dialogs need it. It then binds the
     * ListView to GalleryView's shared adapter, scrolls near the current document and wires the
     * search bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocumentsActivity.instance = this;
        setContentView(R.layout.galleryofgalleriesportrait);
        // Spinner dialog kept in a static field; it can be cancelled and shows the loading text.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        //******************************************** Toolbar **********************************



        if(toolbar_tv != null) {
            toolbar_tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handleHomeClick();
                }
            });
        }


        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        documentList = (ListView) findViewById(R.id.ggListView);

        documentList.setAdapter(GalleryView.documentsAdapter);
        // po ends at the last entry matching both currentDocName and currentFolder. The list is
        // then positioned one row above it. With no match, po stays 0 and -1 is passed.
        int po = 0;
        for(int i = 0; i< GalleryView.documentsAdapter.documents.size(); i++){
            if(GalleryView.documentsAdapter.documents.get(i).name.contentEquals(GalleryView.currentDocName) && GalleryView.documentsAdapter.documents.get(i).folder.contentEquals(currentFolder)){
                po = i;
            }
        }
        documentList.setSelection(po-1);
        searchCover = (LinearLayout) findViewById(R.id.searchCover);

        searchCover.setLayoutParams(GalleryView.topBarParams);

        final LinearLayout searchLayout2 = (LinearLayout) findViewById(R.id.layoutDocsSearchBtn2);
        searchLayout2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Changes the background on ACTION_DOWN and restores it on ACTION_UP, where search
                // closes. Returning true on DOWN is what lets the view receive the UP event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        v.setBackgroundColor(Color.parseColor("#33B5E5"));

                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.parseColor("#212121"));
                        hideSearch();

                        return true; // if you want to handle the touch event
                }
                return false;
            }
        });
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}

            // No filtering happens here; each edit only triggers a redraw of the shared adapter.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                GalleryView.documentsAdapter.notifyDataSetChanged();
            }
        });

        Log.d(logTag, "The onCreate() event");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflate the menu
        if (DocumentsActivity.normalMode) {
            inflater.inflate(R.menu.action_bar_recents, menu);
        }
        else{
            inflater.inflate(R.menu.action_bar_recents_delete_mode, menu);
        }

        MenuStyler.styleMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes search first and consumes the key in normal mode. In selection mode it
        // leaves selection and consumes the key. Otherwise it clamps the index and passes the key
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(searchCover.getVisibility() == View.VISIBLE){
                hideSearch();
                if (DocumentsActivity.normalMode) {
                    return true;
                }
            }

            if (!DocumentsActivity.normalMode) {
                restoreListState();
                return true;
            }
            else {
                clampSelection();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                handleHomeClick();
                return true;


            case R.id.add:
                add_btn_implementation(toolbar.getRootView());//add new document
                return true;

            // In normal mode this only enters selection mode. Once in selection mode, the same id
            // confirms and deletes the picked entries.
            case R.id.delete:
                if(searchCover.getVisibility() == View.VISIBLE){
                    hideSearch();
                }
                if(normalMode) {
                    startDeleteMode(-1);//just enable delete mode
                }
                else {
                    deleteSelected(toolbar.getRootView());//delete mode enabled - delete items
                }
                return true;
            case R.id.search:
                getSupportActionBar().c();

                showSearch();
                return true;
            case R.id.sort:
                showSortDialog(toolbar.getRootView());
                return true;
            case R.id.folder:
                // Starts FoldersActivity on top of this one; onResume refreshes the list on
                // return.
                Intent intent = new Intent(DocumentsActivity.instance, FoldersActivity.class);
                DocumentsActivity.instance.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e("TEST", "onPrepareOptionsMenu");
        // In normal mode the first five items are cached by position and enabled. In selection
        // mode the cached items from the last normal-mode pass are disabled, not items from the
        // menu passed in.
        if(normalMode) {
            addMenuItem = menu.getItem(0);
            searchMenuItem = menu.getItem(1);
            deleteMenuItem = menu.getItem(2);
            folderMenuItem = menu.getItem(3);
            sortMenuItem = menu.getItem(4);

            searchMenuItem.setEnabled(true);
            deleteMenuItem.setEnabled(true);
            folderMenuItem.setEnabled(true);
            addMenuItem.setEnabled(true);
            sortMenuItem.setEnabled(true);
        }
        else {

            searchMenuItem.setEnabled(false);
            deleteMenuItem.setEnabled(false);
            folderMenuItem.setEnabled(false);
            addMenuItem.setEnabled(false);
            sortMenuItem.setEnabled(false);

        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The shared adapter may have changed while this activity was paused, so the list is
        // redrawn on every resume.
        GalleryView.documentsAdapter.notifyDataSetChanged();
    }
}
