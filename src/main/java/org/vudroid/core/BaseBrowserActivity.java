/*
 * Runs a file browser that serves several flows, chosen by the static stateOfBrowse: picking PDF
 * or JPG files to import, choosing a folder to save shared content into, and choosing default
 * storage folders from settings. A BrowserAdapter holds the current directory, its listing and the
 * check state for both import and delete selection. Item taps, the toolbar title, the back key,
 * the options menu and the two bottom sensors all work through that adapter. Subclasses supply the
 * file filter, the import handlers and document display. onCreate publishes the activity and
 * several views in static fields, and stateOfBrowse must be set before the activity is created
 * because onCreate and onPostCreate both read it.
 */
package org.vudroid.core;

import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.imaging.FileNameUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.vudroid.core.presentation.BrowserAdapter;
import org.vudroid.core.presentation.UriBrowserAdapter;

import app.scan.ToastHelper;

public abstract class BaseBrowserActivity extends AdBannerAndToolbarActivity
{


    /**
     * Decides which menu onCreateOptionsMenu inflates; only ALL inflates one.
     */
    static enum Action_Bar_State { ALL, ONLY_ADD_FOLDER, CLEAR }
    /**
     * Stays null until a set_*_action_bar method runs with an action bar present, and while it is
     * null no menu is inflated.
     */
    private Action_Bar_State ab_state;

    /**
     * Bundle key under which onSaveInstanceState stores the absolute path of the current directory
     * and onPostCreate reads it back.
     */
    private static final String CURRENT_DIRECTORY = "currentDirectory";
    /**
     * Single Uri read from EXTRA_STREAM in onCreate; when it is non-null, SAVE_PDF_DOCUMENT and
     * SAVE_JPG_PAGE_FROM_SLIDER copy its content into the chosen folder.
     */
    private Uri pdfDocumentPath = null;

    public ListView browseList = null;
    public static View CreateFolderBtn;
    /**
     * acceptDirBtn and progressDialogForAll are assigned in onCreate; being static, each new
     * instance overwrites the values left by the previous one.
     */
    public static FloatingActionButton acceptDirBtn;
    public static View resetBtn;
    public static View SelectAllBtn;
    public static ProgressDialog progressDialogForAll;

    /**
     * The value held in stateOfBrowse picks the starting folder, whether tapping a file opens it,
     * and what the accept action does.
     */
    public static enum nameOftargetUseBrowser{CLOSE, CLOSE_MULTI, IMPORT_PDF, IMPORT_JPG,
        SAVE_PDF_PAGE_FROM_EDIT, SAVE_JPG_PAGE_FROM_EDIT, SAVE_PDF_DOCUMENT, SAVE_JPG_PAGE_FROM_SLIDER, SAVE_MULTIJPG_FROM_SLIDER, SAVE_TXT,
        CHOOSE_PDF_PATH_FROM_SETTINGS, CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS};
    /**
     * Static, so the caller sets it before starting this activity; after a save,
     * accept_dir_btn_implementation moves it to CLOSE or CLOSE_MULTI so the next accept goes to
     * the default branch and finishes.
     */
    public static nameOftargetUseBrowser stateOfBrowse;


    /**
     * Makes the deselect menu item alternate between checking every import item and resetting;
     * onCreate sets it back to true.
     */
    public boolean selectionFlag = true;

    /**
     * Handles taps in three modes. In delete-selection mode the row's check is toggled. In
     * import-check mode, a row that has an entry in checkedForImportItems is toggled. Any other
     * tap navigates: a directory becomes the current folder, and a file is opened only in the
     * import flows.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            if(!adapter.isShowCheckItems)
            {
                // A row with no entry in checkedForImportItems is not checkable, so it falls
                // through to normal navigation even while import checks are shown.
                if(adapter.isShowCheckItemsForImport && adapter.checkedForImportItems.get(position)!=null)
                {
                    checkSelectedItemForImport(position);
                }
                else
                {
                    final File file = ((BrowserAdapter) parent.getAdapter()).getItem(position);
                    if (file.isDirectory())
                    {
                        // In the import flows the accept button is hidden before the listing
                        // changes, so it has to be brought back by checking items in the new
                        // folder.
                        if (stateOfBrowse == nameOftargetUseBrowser.IMPORT_PDF || stateOfBrowse == nameOftargetUseBrowser.IMPORT_JPG)
                            hideAcceptAndResetBtns();
                        setCurrentDir(file);

                    } else
                    {
                        if (stateOfBrowse == nameOftargetUseBrowser.IMPORT_PDF || stateOfBrowse == nameOftargetUseBrowser.IMPORT_JPG)
                        {
                            showDocument(file);
                        } else
                            showMessage(getResources().getString(R.string.messageCantSelectFile),Gravity.TOP, Toast.LENGTH_SHORT);
                    }
                }
            }
            else
            {
                checkSelectedItem(position);
            }
        }
    };
    /**
     * Created in initBrowserListView during onCreate; almost every method dereferences it, so none
     * of them may run before onCreate.
     */
    private BrowserAdapter adapter;

    /**
     * Shows the shared progress dialog, does nothing in the background, and then finishes the
     * activity held in This from the UI thread in onPostExecute. The image-path choices use it
     * after saving the new path.
     */
    public class restartScanner extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialogForAll.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            BaseBrowserActivity.This.finish();
        }

    }


    /**
     * Points at the latest created instance; dialog callbacks and restartScanner finish the
     * activity through it.
     */
    public static BaseBrowserActivity This;
    public LinearLayout activityLayout;

    private UriBrowserAdapter recentAdapter;
    private ViewerPreferences viewerPreferences;

    /**
     * This field initializer calls the abstract createFileFilter while the object is being
     * constructed, before any subclass constructor body runs, so a subclass implementation cannot
     * rely on its own instance fields having their values yet.
     */
    protected final FileFilter filter = createFileFilter();


    public static ProgressBar progressBar;
    public static DisplayMetrics metrics;
    /**
     * Uris for the multi-image save; onCreate clears this and then reads it again from
     * EXTRA_STREAM.
     */
    public static java.util.ArrayList<Uri> pdfDocumentPathList;
    /**
     * Base name for saved files; onCreate replaces it with the intent's EXTRA_SUBJECT, and the
     * save branches append ".pdf" or ".jpg" or match "_0".
     */
    public static String pdfDocName = "new.pdf";

    /**
     * Reset by setDefaultSettBeforeDel before each deletion pass and filled in by DeleteRecursive.
     */
    int countSuccesfullyDeleting, countErrorsDeleting;
    String logDeletingFiles;
    AlertDialog dialogForLog;

    /**
     * Asks the adapter for a row view with no view to reuse and flips its checkbox only to get the
     * new value. That value is stored in checkedForImportItems, and notifyDataSetChanged then
     * redraws the visible rows from the stored state.
     */
    private void checkSelectedItemForImport(int position)
    {
        CheckBox check = (CheckBox) adapter.getView(position, null, null).findViewById(R.id.checkBoxBrowser);
        check.setChecked(!check.isChecked());
        adapter.checkedForImportItems.put(position,check.isChecked());
        // The accept button follows the selection: it is shown while any import item is checked
        // and hidden once none is.
        if(isExisCheckImportItem())
        {
            showAcceptAndResetBtns();
        }
        else
        {
            hideAcceptAndResetBtns();
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Toggles a row for deletion. Whenever the current directory has a parent, the first row is
     * refused and a message is shown instead.
     */
    private void checkSelectedItem(int position)
    {
        if(position == 0 && adapter.getCurrentDirectory().getParent() != null)
        {
            showMessage("You can't choose this folder for delete !", Gravity.TOP, Toast.LENGTH_SHORT);
            return;
        }
        CheckBox check = (CheckBox) adapter.getView(position, null, null).findViewById(R.id.checkBoxBrowser);
        check.setChecked(!check.isChecked());
        adapter.checkedItems[position] = check.isChecked();



        // Only switches to the full action bar while something is checked; unchecking the last
        // item leaves the bar as it is.
        if(isExisCheckItem())
            set_all_action_bar();
        adapter.notifyDataSetChanged();
    }

    /**
     * Streams the Uri's content through the ContentResolver into dst in 1 KB chunks until read
     * reports no more bytes. FileOutputStream truncates an existing dst. The nested finally blocks
     * close the output first and then the input, even when the read or write throws.
     */
    public static void copy(ContentResolver contentResolver, Uri src, File dst) throws java.io.IOException
    {
        InputStream in = contentResolver.openInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Resolves name inside dir and accepts it only if its canonical path still starts with dir's
     * canonical path. The trailing separator is added so that "/sdcard/Docs" does not accept
     * "/sdcard/Docs2/x". For example, the name "../a.pdf" canonicalizes to the parent folder,
     * fails the prefix test and throws IOException before anything is written.
     */
    private static File fileInDirectory(File dir, String name) throws java.io.IOException
    {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        if (!file.getCanonicalPath().startsWith(base))
            throw new java.io.IOException("Invalid file name: " + name);
        return file;
    }

    /**
     * Stops at the first checked row; checkedItems must be at least as long as the adapter's row
     * count.
     */
    private boolean isExisCheckItem()
    {
        boolean isCheckItem = false;
        for(int i = 0; i<adapter.getCount() && !isCheckItem; i++) isCheckItem = adapter.checkedItems[i];
        return isCheckItem;
    }
    /**
     * Skips rows that have no entry and returns true at the first entry equal to true.
     */
    private boolean isExisCheckImportItem()
    {
        boolean isExist = false;
        for(int i = 0; i<adapter.getCount() && !isExist; i++)
            if(adapter.checkedForImportItems.get(i)!=null)
                isExist = adapter.checkedForImportItems.get(i);
        return isExist;
    }


    /**
     * Order matters here. The layout must be set before setListeners and the findViewById calls.
     * This and the progress dialog must exist before manageVisibilityLayoutMembers calls This.
     * initBrowserListView creates the adapter that later steps use. The intent extras are read
     * last, after the UI is built.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser);

        selectionFlag = true;
        pdfDocumentPath = null;
        pdfDocumentPathList = null;

        setListeners();

        activityLayout = (LinearLayout) findViewById(R.id.activityLayout);


        // Fills the static metrics field through an instance reference, so every instance shares
        // the last value.
        this.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.metrics);

        This = this;

        progressDialogForAll = new ProgressDialog(This);
        progressDialogForAll.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogForAll.setMessage(this.getResources().getString(R.string.loading));

        acceptDirBtn = (FloatingActionButton)findViewById(R.id.done_btn);
        acceptDirBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept_dir_btn_implementation();
            }
        });

        viewerPreferences = new ViewerPreferences(this);

        browseList = initBrowserListView();
        final ListView recentListView = initRecentListView();
        final TabHost tabHost = (TabHost) findViewById(R.id.browserTabHost);

        // setup() must be called before addTab when a TabHost is taken from a layout rather than
        // run by a TabActivity.
        tabHost.setup();
        // Each tab factory returns a list view that is already built, so the same views and
        // adapters live for as long as the activity does.
        tabHost.addTab(tabHost.newTabSpec("Browse").setIndicator("Browse").setContent(new TabHost.TabContentFactory()
        {
            @Override
            public View createTabContent(String s)
            {
                return browseList;
            }
        }));
        tabHost.addTab(tabHost.newTabSpec("Recent").setIndicator("Recent").setContent(new TabHost.TabContentFactory()
        {
            @Override
            public View createTabContent(String s)
            {
                return recentListView;
            }
        }));

        // The toolbar title also works as an "up" control: tapping it moves to the parent folder,
        // or at the root asks whether to exit.
        if(toolbar_tv != null){
            toolbar_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    home_btn_implementation();
                }
            });
        }

        // Depends on This being set and on the action bar existing for the menu state to change.
        manageVisibilityLayoutMembers();


        Intent intent = getIntent();
        if(intent != null) {
            // EXTRA_STREAM is read in both forms: a single Uri for the single-file saves and a
            // list for SAVE_MULTIJPG_FROM_SLIDER.
            pdfDocumentPath = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            pdfDocName = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            pdfDocumentPathList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        } else
            AppData.logError(AppData.logTag, "Intent is null "+this.getClass().getSimpleName());

    }

    /**
     * The import flows hide the accept button until something is checked and show the full menu.
     * Every other flow shows a prompt to pick a folder and switches to the reduced action bar.
     */
    private void manageVisibilityLayoutMembers()
    {
        if(stateOfBrowse == nameOftargetUseBrowser.IMPORT_PDF || stateOfBrowse == nameOftargetUseBrowser.IMPORT_JPG) {
            acceptDirBtn.setVisibility(View.INVISIBLE);
            This.set_all_action_bar();
        } else {
            ToastHelper.showTextWithGravity(this, getString(R.string.selectFolderToSave), Toast.LENGTH_LONG, Gravity.CENTER);

            if(stateOfBrowse == nameOftargetUseBrowser.SAVE_PDF_DOCUMENT || stateOfBrowse == nameOftargetUseBrowser.SAVE_PDF_PAGE_FROM_EDIT
                    || stateOfBrowse == nameOftargetUseBrowser.SAVE_JPG_PAGE_FROM_EDIT || stateOfBrowse == nameOftargetUseBrowser.SAVE_TXT
                    || stateOfBrowse == nameOftargetUseBrowser.SAVE_JPG_PAGE_FROM_SLIDER || stateOfBrowse == nameOftargetUseBrowser.SAVE_MULTIJPG_FROM_SLIDER);

            This.set_only_add_folder_action_bar();
        }
    }

    /**
     * The filter returned here decides which entries the adapter lists.
     */
    protected abstract FileFilter createFileFilter();



    /**
     * The starting folder is set first and then replaced by the folder saved in
     * savedInstanceState, so recreating the activity returns to the folder that was open.
     */
    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        post_create_init();

        if (savedInstanceState != null) {
            final String currentDirectory = savedInstanceState.getString(CURRENT_DIRECTORY);
            if (currentDirectory != null)
                setCurrentDir(new File(currentDirectory));
        }
    }

    /**
     * Only SAVE_TXT, SAVE_JPG_PAGE_FROM_EDIT and SAVE_PDF_PAGE_FROM_EDIT start in a saved settings
     * path, each defaulting to "/sdcard". Every other flow starts in "/sdcard". If "/sdcard" does
     * not exist, every flow starts at "/".
     */
    private void post_create_init()
    {
        File initialDirectory = new File("/sdcard");
        if (initialDirectory.exists())
        {
            if(stateOfBrowse == nameOftargetUseBrowser.SAVE_TXT)
                initialDirectory = new File(SettingsPrefs.preferences.getString("PathToSaveTxt", "/sdcard"));
            else if(stateOfBrowse == nameOftargetUseBrowser.SAVE_JPG_PAGE_FROM_EDIT)
                initialDirectory = new File(SettingsPrefs.preferences.getString("PathToSaveImages", "/sdcard"));
            else if(stateOfBrowse == nameOftargetUseBrowser.SAVE_PDF_PAGE_FROM_EDIT)
                initialDirectory = new File(SettingsPrefs.preferences.getString("PathToSavePDFdocs", "/sdcard"));

        }
        else
            initialDirectory = new File("/");

        setCurrentDir(initialDirectory);
    }

    /**
     * Assigns the adapter field as a side effect; this call must come before anything reads
     * adapter.
     */
    private ListView initBrowserListView()
    {
        final ListView result = new ListView(this);
        result.setAdapter(adapter = new BrowserAdapter(BaseBrowserActivity.this, filter));
        result.setDividerHeight(0);
        result.setOnItemClickListener(onItemClickListener);
        result.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return result;
    }

    /**
     * The recent list is empty until onResume fills it from viewerPreferences; tapping an entry
     * hands its Uri to the abstract showDocument.
     */
    private ListView initRecentListView()
    {
        final ListView result = new ListView(this);
        result.setAdapter(recentAdapter = new UriBrowserAdapter());
        result.setDividerHeight(0);
        result.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                showDocument(((UriBrowserAdapter) parent.getAdapter()).getItem(position));
            }
        });
        result.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshed on every resume, so coming back from a viewer shows the updated recent list.
        recentAdapter.setUris(viewerPreferences.getRecent());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires the adapter to have a current directory, which onPostCreate always sets.
        outState.putString(CURRENT_DIRECTORY, adapter.getCurrentDirectory().getAbsolutePath());
    }

    /**
     * The title shows the adapter's current directory after the change rather than newDir's own
     * path.
     */
    private void setCurrentDir(final File newDir)
    {
        adapter.setCurrentDirectory(newDir);
        if(toolbar_tv != null)
            toolbar_tv.setText(adapter.getCurrentDirectory().getAbsolutePath());
    }


    /**
     * Subclasses receive the files whose import check is true, in row order.
     */
    protected abstract void importPDFs(ArrayList<File> list);
    protected abstract void importJPGs(ArrayList<File> list);

    /**
     * Collects every row whose entry is exactly true; rows with no entry or with false are left
     * out.
     */
    private void importPDFs()
    {
        ArrayList<File> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (adapter.checkedForImportItems.get(i) != null && adapter.checkedForImportItems.get(i))
                list.add(adapter.getItem(i));
        }
        importPDFs(list);
    }

    private void importJPGs()
    {
        ArrayList<File> list = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (adapter.checkedForImportItems.get(i) != null && adapter.checkedForImportItems.get(i))
                list.add(adapter.getItem(i));
        }
        importJPGs(list);
    }

    private void accept_dir_btn_implementation()
    {
        // Any open camera screen is finished first, whatever the flow.
        if (CameraAlrenoActivity.instance != null) CameraAlrenoActivity.instance.finish();

        switch (stateOfBrowse)
        {
            case IMPORT_PDF:
                //----------- For Import PDF--------------
                importPDFs();
                break;

            case IMPORT_JPG:
                //----------- For Import JPG--------------
                importJPGs();
                break;

            // The text path is saved with a trailing "/" both in memory and in settings; the
            // caller gets RESULT_OK and reads it from AppPaths.
            case SAVE_TXT:
                AppPaths.txtSavePath = adapter.getCurrentDirectory().getAbsolutePath()+"/";
                setResult(RESULT_OK);
                SettingsPrefs.saveString("PathToSaveTxt", adapter.getCurrentDirectory().getAbsolutePath()+"/");
                This.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;


            // Callers started for a result get RESULT_OK and read the chosen folder from AppPaths.
            case SAVE_JPG_PAGE_FROM_EDIT:
                AppPaths.jpgSavePath = adapter.getCurrentDirectory().getAbsolutePath()+"/";
                setResult(RESULT_OK);
                This.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;


            case SAVE_PDF_PAGE_FROM_EDIT:
                AppPaths.pdfDocPath = adapter.getCurrentDirectory().getAbsolutePath()+"/";
                setResult(RESULT_OK);
                This.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            // Copies the shared content to "<pdfDocName>.pdf" in the current folder; a failure is
            // logged and shown, and the flow stays open. The listing is then reloaded, the new
            // file's row selected and a toast shown. The activity stays open with stateOfBrowse
            // set to CLOSE, so the next accept reaches the default branch and finishes.
            case SAVE_PDF_DOCUMENT:
                if(pdfDocumentPath != null)
                {
                    File fileFromUri = new File(pdfDocumentPath.getEncodedPath());
                    try {
                        // Passing the name through fileInDirectory makes a subject that would
                        // point outside the folder throw before copy runs.
                        File myNewFile = fileInDirectory(new File(adapter.getCurrentDirectory().getAbsolutePath()), pdfDocName+".pdf");
                        copy(getContentResolver(), pdfDocumentPath, myNewFile);
                    } catch (Exception e) {
                        Log.e("err", e.toString());
                        showMessage(e.toString(), Gravity.TOP, Toast.LENGTH_LONG);
                        break;
                    }

                    // Setting the same folder again makes the adapter list it again, so the new
                    // file shows up before the search below.
                    setCurrentDir(new File(adapter.getCurrentDirectory().getAbsolutePath() + "/"));
                    adapter.notifyDataSetChanged();

                    // Scans every row and keeps the last exact name match selected.
                    for (int i = 0; i < adapter.getCount(); i++)
                    {
                        if (adapter.getItem(i).getName().contentEquals(pdfDocName + ".pdf"))
                        {
                            browseList.setSelection(i);
                        }
                    }
                    ToastHelper.showTextWithGravity(this, getString(R.string.saved), Toast.LENGTH_LONG, Gravity.CENTER);
                    setResult(RESULT_OK);
                    stateOfBrowse = nameOftargetUseBrowser.CLOSE;
                }
                else
                {
                    setResult(RESULT_OK);
                    stateOfBrowse = nameOftargetUseBrowser.CLOSE;
                }
                break;

            // Same flow as the PDF save, but with ".jpg"; a copy error is shown and the flow stays
            // open.
            case SAVE_JPG_PAGE_FROM_SLIDER:
                if(pdfDocumentPath != null)
                {
                    File fileFromUri = new File(pdfDocumentPath.getEncodedPath());
                    try {
                        File myNewFile = fileInDirectory(new File(adapter.getCurrentDirectory().getAbsolutePath()), pdfDocName + ".jpg");
                        copy(getContentResolver(), pdfDocumentPath, myNewFile);
                    } catch (Exception e) {
                        showMessage(e.toString(), Gravity.TOP, Toast.LENGTH_LONG);
                        break;
                    }

                    setCurrentDir(new File(adapter.getCurrentDirectory().getAbsolutePath() + "/"));
                    adapter.notifyDataSetChanged();

                    // Matches by containment, so the last row whose name contains both the base
                    // name and ".jpg" is the one selected.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).getName().contains(pdfDocName) && adapter.getItem(i).getName().contains(".jpg"))
                        {
                            browseList.setSelection(i);
                        }
                    }
                    ToastHelper.showTextWithGravity(this, getString(R.string.saved), Toast.LENGTH_LONG, Gravity.CENTER);

                    setResult(RESULT_OK);
                    stateOfBrowse = nameOftargetUseBrowser.CLOSE;

                }
                else
                {
                    setResult(RESULT_OK);
                    stateOfBrowse = nameOftargetUseBrowser.CLOSE;
                }

                break;

            // Each Uri is copied under its last path segment into the current folder. A failed
            // item is skipped and the rest still copy, and the toast tells that some failed. The
            // row containing pdfDocName plus "_0" is then selected. RESULT_OK and CLOSE_MULTI are
            // set even when there is no list.
            case SAVE_MULTIJPG_FROM_SLIDER:
                java.util.ArrayList<Uri> ulist = pdfDocumentPathList;
                if(ulist != null)
                {
                    boolean failed = false;
                    for (Uri uri:ulist) {
                        try {
                            File myNewFile = fileInDirectory(new File(adapter.getCurrentDirectory().getAbsolutePath()), uri.getLastPathSegment());
                            copy(getContentResolver(), uri, myNewFile);
                        } catch (Exception e) {
                            failed = true;
                        }
                    }

                    setCurrentDir(new File(adapter.getCurrentDirectory().getAbsolutePath() + "/"));
                    adapter.notifyDataSetChanged();

                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i).getName().contains(pdfDocName + "_0") && adapter.getItem(i).getName().contains(".jpg"))
                        {
                            browseList.setSelection(i);
                        }
                    }
                    if (failed)
                        showMessage("Some files could not be saved", Gravity.TOP, Toast.LENGTH_LONG);
                    else
                        ToastHelper.showTextWithGravity(this, getString(R.string.saved), Toast.LENGTH_LONG, Gravity.CENTER);
                }
                setResult(RESULT_OK);
                stateOfBrowse = nameOftargetUseBrowser.CLOSE_MULTI;
                break;

            // Asks for confirmation; Yes stores the current folder with a trailing "/" as the PDF
            // folder in memory and settings, then finishes.
            case CHOOSE_PDF_PATH_FROM_SETTINGS:
                AlertDialog.Builder builderRestart = new AlertDialog.Builder(BaseBrowserActivity.this.This);
                // set dialog message
                builderRestart
                        .setTitle(R.string.dialogTitleChangeImagePathToSaveSD)
                        .setMessage(getResources().getString(R.string.dialogMessageResetPDFstorage)+"\n\n"+
                                AppPaths.pdfDocsPath+"\n\n"+
                                getResources().getString(R.string.to)+"\n\n"+
                                adapter.getCurrentDirectory().getAbsolutePath()+"/\n\n?")
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try
                                {
                                    AppPaths.pdfDocsPath = adapter.getCurrentDirectory().getAbsolutePath()+"/";
                                    SettingsPrefs.saveString("PathToSavePDFdocs", AppPaths.pdfDocsPath);
                                    This.finish();
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                } catch (NumberFormatException e)
                                {

                                    System.out.println("Could not parse " + e);

                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builderRestart.show();
                break;

            // Asks for confirmation; Yes stores the folder as the image path and runs
            // restartScanner, which shows the spinner and then finishes the activity.
            case CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS:
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseBrowserActivity.this.This);
                // set dialog message
                builder.setTitle(R.string.dialogTitleChangeImagePathToSaveSD)
                        .setMessage(getResources().getString(R.string.dialogMessageResetJPGstorage)+"\n\n"+
                                AppPaths.imagesPath+"\n\n"+
                                getResources().getString(R.string.to)+"\n\n"+
                                adapter.getCurrentDirectory().getAbsolutePath()+"/\n\n?\n\n"+
                                getResources().getString(R.string.dialogMessageWarningRestart))
                        .setPositiveButton(R.string.buttonRestart, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try
                                {
                                    AppPaths.imagesPath = adapter.getCurrentDirectory().getAbsolutePath()+"/";
                                    SettingsPrefs.saveString("PathToSaveImages", AppPaths.imagesPath);
                                    new restartScanner().execute();
                                } catch (NumberFormatException e)
                                {

                                    System.out.println("Could not parse " + e);

                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
                break;

            // CLOSE, CLOSE_MULTI and any other flow without its own branch just finish with a
            // fade.
            default:
                This.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }

    }

    /**
     * Reached from the deselect menu item's second tap. The import flows clear every check and
     * hide the accept button, and the settings flows offer to go back to the default folders.
     */
    private void reset_all_btn_implementation()
    {
        AlertDialog.Builder imagePathBuilder;
        AlertDialog.Builder builder;
        switch (stateOfBrowse)
        {
            case IMPORT_PDF:
            case IMPORT_JPG:
                hideAcceptAndResetBtns();
                adapter.setDefaultValuesOfImportCheckedBools();
                adapter.notifyDataSetChanged();
                break;
            case CHOOSE_PDF_PATH_FROM_SETTINGS:
                builder = new AlertDialog.Builder(BaseBrowserActivity.this.This);
                builder
                        .setTitle(R.string.dialogTitleChangeImagePathToSaveSD)
                        .setMessage(getResources().getString(R.string.dialogMessageResetPDFstorage)+"\n\n"+
                                AppPaths.imagesPath+"\n\n"+
                                getResources().getString(R.string.to)+"\n\n"+
                                getResources().getString(R.string.defaultPath)+"/\n\n?")
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try
                                {
                                    // The default PDF folder is the external storage root, then
                                    // "/", then AppPaths.appName followed by " PDFs/"; for a root
                                    // R and app name N it becomes "R/N PDFs/".
                                    AppPaths.pdfDocsPath = Environment.getExternalStorageDirectory().getPath()+"/"+ AppPaths.appName+" PDFs/";
                                    SettingsPrefs.saveString("PathToSavePDFdocs", AppPaths.pdfDocsPath);
                                    This.finish();
                                } catch (NumberFormatException e)
                                {

                                    System.out.println("Could not parse " + e);

                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
                break;
            case CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS:
                imagePathBuilder = new AlertDialog.Builder(BaseBrowserActivity.this.This);
                // set dialog message
                imagePathBuilder.setTitle(R.string.dialogTitleChangeImagePathToSaveSD)
                        .setMessage(getResources().getString(R.string.dialogMessageResetJPGstorage)+"\n\n"+
                                AppPaths.imagesPath+"\n\n"+
                                getResources().getString(R.string.to)+"\n\n"+
                                getResources().getString(R.string.defaultPath)+"/\n\n?\n\n"+
                                getResources().getString(R.string.dialogMessageWarningRestart))
                        .setPositiveButton(R.string.buttonRestart, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try
                                {
                                    // The default image path is the external storage root itself;
                                    // no separator is appended here.
                                    AppPaths.imagesPath = Environment.getExternalStorageDirectory().getPath();
                                    SettingsPrefs.saveString("PathToSaveImages", AppPaths.imagesPath);
                                    new restartScanner().execute();
                                } catch (NumberFormatException e)
                                {

                                    System.out.println("Could not parse " + e);

                                }
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                imagePathBuilder.show();
                break;

            default: break;
        }

    }

    /**
     * Moves up one folder: "/sdcard/Docs" becomes "/sdcard". "/" has no parent, so at the root the
     * exit prompt is shown instead.
     */
    private void home_btn_implementation()
    {
        if(adapter.getCurrentDirectory().getParent() != null)
        {
            if(stateOfBrowse == nameOftargetUseBrowser.IMPORT_PDF || stateOfBrowse == nameOftargetUseBrowser.IMPORT_JPG)
                hideAcceptAndResetBtns();
            setCurrentDir(new File(adapter.getCurrentDirectory().getParent()));
            adapter.notifyDataSetChanged();
        }
        else
        {
            this.showAlertSureToExit();
        }
    }

    /**
     * While delete selection is shown, the plus action only leaves that mode; otherwise it opens
     * the new-folder dialog.
     */
    public void createFolder()
    {
        if(adapter.isShowCheckItems)
        {
            adapter.isShowCheckItems = !adapter.isShowCheckItems;
            setUncheckedButtonsRegime();
        }
        else
        {
            showRenameDialog(toolbar.getRootView());
        }
    }

    /**
     * Deletes depth first, so a directory is already empty when its own delete runs. Each attempt
     * adds a line to logDeletingFiles and bumps one counter. If a child fails, its parent stays
     * non-empty, so the parent is counted as an error too.
     */
    private void DeleteRecursive(File fileOrDirectory)
    {

        if (fileOrDirectory.isDirectory())
        {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    DeleteRecursive(child);
        }



        String fileName = fileOrDirectory.getName();
        String parentAbsPath = fileOrDirectory.getParent()+"/";

        if(!fileOrDirectory.delete())
        {
            logDeletingFiles += "Error deleting file: "+ parentAbsPath + fileName+"\n";
            countErrorsDeleting ++;
        }

        else
        {
            logDeletingFiles += "Succesfully deleting file: "+ parentAbsPath + fileName+"\n";
            countSuccesfullyDeleting ++;
        }
    }

    /**
     * Yes resets the counters and log, deletes every checked row, leaves selection mode and
     * reloads the folder. The log dialog appears only if some deletion failed; otherwise a short
     * message is shown.
     */
    void showAlertBeforeFilesDeleting(View currView)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(currView.getContext());

        alert.setTitle("Confirm the deletion");

        alert.setMessage("Do you really want delete checked folders beyond recovery ?");

        alert.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                setDefaultSettBeforeDel();
                for(int i = 0; i<adapter.getCount(); i++)
                {
                    if(adapter.checkedItems[i])
                        DeleteRecursive(adapter.getItem(i));
                }
                adapter.isShowCheckItems = !adapter.isShowCheckItems;
                setUncheckedButtonsRegime();

                // Setting the same folder again makes the adapter list it without the deleted
                // entries.
                setCurrentDir(adapter.getCurrentDirectory().getAbsoluteFile());
                if (countErrorsDeleting > 0) showLogsAfterDeleting(currView);
                else showMessage("Succesfully deleting !", Gravity.TOP, Toast.LENGTH_SHORT);

                AppData.logError("TEST", "DELETE CHECKED FOLDERS");
            }

        });
        alert.setNegativeButton(R.string.No,  new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });

        alert.show();
    }

    /**
     * Shows both counts followed by the per-file log in an editable text view. The cancel button
     * uses dialogForLog, which is assigned by create() below before any click can arrive.
     */
    void showLogsAfterDeleting(View currView)
    {
        LayoutInflater inflater = LayoutInflater.from(currView.getContext());
        final View view_for_dialog_deletingLog = inflater.inflate(R.layout.deletingfilesloglayout, null);

        EditText logTextView = (EditText)view_for_dialog_deletingLog.findViewById(R.id.deletingFilesLogTextView);
        View cancelButton = view_for_dialog_deletingLog.findViewById(R.id.buttonDeletingLogcancel);

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialogForLog.cancel();
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(currView.getContext());
        String res = "Succecfully deleting: "+Integer.toString(countSuccesfullyDeleting)+" files\n";
        res += "With errors deleting: "+Integer.toString(countErrorsDeleting)+" files\n";
        res += logDeletingFiles;

        logTextView.setText(res);
        alert.setView(view_for_dialog_deletingLog);

        // In the shown code this is reached only when errors exist, so the error prefix is always
        // present.
        alert.setTitle((countErrorsDeleting>0?"Existing errors!":"")+"Deleting files log:");
        dialogForLog = alert.create();
        dialogForLog.show();
    }

    /**
     * Must run before every pass, because DeleteRecursive appends to the log with += and
     * increments the counters.
     */
    private void setDefaultSettBeforeDel()
    {
        logDeletingFiles = "";
        countErrorsDeleting = 0;
        countSuccesfullyDeleting = 0;
    }

    private void setCheckedButtonsRegime()
    {
        set_only_add_folder_action_bar();

    }

    private void setUncheckedButtonsRegime()
    {
        set_all_action_bar();

    }

    protected abstract void showDocument(Uri uri);
    /**
     * Wraps the file with Uri.fromFile, which gives a file-scheme Uri, and hands it to the
     * subclass.
     */
    private void showDocument(File file)
    {
        showDocument(Uri.fromFile(file));
    }

    /**
     * Runs the same steps as the back key but without returning early. If selection mode was on,
     * it is turned off first and the final check then passes, so the exit prompt is still shown.
     */
    public void backButtonClick()
    {
        if(adapter.isShowCheckItems)
        {
            adapter.isShowCheckItems = !adapter.isShowCheckItems;
            setUncheckedButtonsRegime();
            adapter.notifyDataSetChanged();
        }
        if(adapter.isShowCheckItemsForImport && isExisCheckImportItem())
        {
            hideAcceptAndResetBtns();
            adapter.setDefaultValuesOfImportCheckedBools();
            adapter.notifyDataSetChanged();
        }
        if(!adapter.isShowCheckItems)
        {
            this.showAlertSureToExit();
        }
    }
    public static void showAcceptAndResetBtns()
    {
    }

    private void hideAcceptAndResetBtns()
    {
        acceptDirBtn.setVisibility(View.INVISIBLE);
    }
    /**
     * Called from onCreate after the layout is set: the plus sensor creates a folder, and the
     * touchable sensor runs the same accept action as the floating button.
     */
    public void setListeners()
    {
        findViewById(R.id.plusButtonSensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFolder();
            }
        });
        findViewById(R.id.touchableSensor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept_dir_btn_implementation();
            }
        });

    }

    /**
     * Back first leaves delete-selection mode, or else clears the import checks, and either of
     * these consumes the key. Only when neither applies is the exit prompt shown, and the key is
     * consumed then too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if(adapter.isShowCheckItems)
                {
                    adapter.isShowCheckItems = !adapter.isShowCheckItems;
                    setUncheckedButtonsRegime();
                    adapter.notifyDataSetChanged();
                    return true;
                }
                if(adapter.isShowCheckItemsForImport && isExisCheckImportItem())
                {
                    hideAcceptAndResetBtns();
                    adapter.setDefaultValuesOfImportCheckedBools();
                    adapter.notifyDataSetChanged();
                    return true;
                }
                if(!adapter.isShowCheckItems)
                {
                    this.showAlertSureToExit();
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a themed dialog with the exit question: Yes finishes the activity with a fade, and No
     * only closes the dialog. The dialog can be cancelled, and its window background is made
     * transparent.
     */
    public void showAlertSureToExit()
    {
        androidx.appcompat.app.AlertDialog.Builder dialog_c_bb = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        dialog_c_bb.setMessage(R.string.sureToExit);
        dialog_c_bb.setPositiveButton(getBaseContext().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                This.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        dialog_c_bb.setNegativeButton(getBaseContext().getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {

            }
        });
        Dialog dialog_c = dialog_c_bb.create();
        dialog_c.setCancelable(true);
        dialog_c.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_c.show();
    }

    /**
     * Only the ALL state inflates action_bar_browser; the other states leave the menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if(ab_state == Action_Bar_State.ALL)
            inflater.inflate(R.menu.action_bar_browser, menu);
        else if(ab_state == Action_Bar_State.ONLY_ADD_FOLDER)
            ;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // Checking every item has an effect only in the import flows; the item is consumed in
            // every flow.
            case R.id.select_all:
                if (stateOfBrowse == nameOftargetUseBrowser.IMPORT_JPG || stateOfBrowse == nameOftargetUseBrowser.IMPORT_PDF) {
                    adapter.checkAllImportItems();
                    adapter.notifyDataSetChanged();
                }
                return true;

            // In the import flows the first tap checks all items and clears selectionFlag, and the
            // next tap sets the flag again and runs reset_all_btn_implementation. In other flows
            // the first tap changes nothing, so the flag stays true.
            case R.id.deselect:
                if(selectionFlag){
                    if (stateOfBrowse == nameOftargetUseBrowser.IMPORT_JPG || stateOfBrowse == nameOftargetUseBrowser.IMPORT_PDF) {
                        selectionFlag = false;
                        adapter.checkAllImportItems();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    selectionFlag = true;
                    reset_all_btn_implementation();
                }

                return true;

            // Same toggle as createFolder: it leaves delete selection if that is shown, otherwise
            // it opens the new-folder dialog.
            case R.id.create_new_folder:
                if (adapter.isShowCheckItems) {
                    adapter.isShowCheckItems = !adapter.isShowCheckItems;
                    setUncheckedButtonsRegime();
                } else {
                    showRenameDialog(toolbar.getRootView());
                }
                return true;

            case android.R.id.home:
                home_btn_implementation();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ab_state changes only when an action bar exists; without one the state stays as it was.
     */
    public void set_all_action_bar(){
        if(getSupportActionBar() != null){
            ab_state = Action_Bar_State.ALL;
            getSupportActionBar().invalidateOptionsMenu();
        }
    }

    public void set_only_add_folder_action_bar(){
        if(getSupportActionBar() != null){
            ab_state = Action_Bar_State.ONLY_ADD_FOLDER;
            getSupportActionBar().invalidateOptionsMenu();
        }
    }

    public void set_clear_action_bar(){
        if(getSupportActionBar() != null){
            ab_state = Action_Bar_State.CLEAR;
            getSupportActionBar().invalidateOptionsMenu();
        }
    }


    /**
     * Delegates to ToastHelper with the given duration; Position is not passed on.
     */
    private void showMessage(final String msg, final int Position, final int duration)
    {
        ToastHelper.showTextDurationSafely(this, msg, duration);
    }

    /**
     * Pre-fills a name from FileNameUtils.makeUniqueName for "New Folder" in the current folder.
     * OK creates the folder and enters it only if it exists afterwards. A name that already exists
     * shows an error toast at the bottom.
     */
    private void showRenameDialog(final View toolbar)
    {
        final View view = android.view.LayoutInflater.from(toolbar.getContext()).inflate(R.layout.newdocumentname, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.newDocNameET);
        nameEdit.setTextColor(getResources().getColor(android.R.color.white));
        nameEdit.setText(FileNameUtils.makeUniqueName(adapter.getCurrentDirectory().getAbsolutePath() + "/", "New Folder"));

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogRenameStyle));
        builder.setTitle(R.string.messageRenameDocumentTitle);
        builder.setView(view);
        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                // The path is built from the raw text. mkdir creates only the last element, so a
                // name holding a separator whose middle folder is missing creates nothing and the
                // listing stays where it was.
                File newFile = new File(adapter.getCurrentDirectory().getAbsolutePath()+"/"+nameEdit.getText().toString()+"/");
                if(!newFile.exists())
                {
                    newFile.mkdir();
                    if(newFile.exists())
                        setCurrentDir(newFile);
                }
                else
                {
                    Toast toast = Toast.makeText(BaseBrowserActivity.this.getBaseContext(), R.string.messageRenamingError, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                }
                // In the import flows the accept button is hidden after the dialog, whether or not
                // the folder was created.
                if(stateOfBrowse == nameOftargetUseBrowser.IMPORT_PDF || stateOfBrowse == nameOftargetUseBrowser.IMPORT_JPG)
                    hideAcceptAndResetBtns();
            }
        });
        builder.setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
