/*
 * Builds a sharing and saving screen for scanned pages. It shows a grid of apps that accept a send
 * intent, with an SD-card save entry always at index 0, and a strip of page thumbnails the user
 * can switch on and off. onCreate reads the page ids and the launch source, loads the targets,
 * builds both views and then wires the spinners and the save-result listener. Tapping an app
 * stores its ResolveInfo in GalleryView.shareTarget and starts a PDF or image export chosen by
 * launch source and format position. The SD-card entry opens a path dialog or a file browser that
 * ends in saveToPath. Page selection lives only in the thumbnails' active flags, which share their
 * indexes with pageIds.
 */
package com.alreno.photoscannerpdftrial.ForSharing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.PDFSettingsView;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.ShareTarget;
import com.alreno.photoscannerpdftrial.ToolbarActivity;
import com.alreno.photoscannerpdftrial.UI.FavoriteSpinnerAdapter;
import com.alreno.photoscannerpdftrial.UI.GridTouchHelper;
import com.alreno.photoscannerpdftrial.UI.ShareGridItemIV;
import com.alreno.photoscannerpdftrial.UI.ShareOptions;
import com.alreno.photoscannerpdftrial.UI.ShareScrollItemIV;
import com.alreno.photoscannerpdftrial.Utils.AppToaster;
import com.alreno.photoscannerpdftrial.Utils.ConfirmDialog;
import com.alreno.photoscannerpdftrial.Utils.FileActionRunner;
import com.alreno.photoscannerpdftrial.Utils.FileCopier;
import com.alreno.photoscannerpdftrial.Utils.IntentFactory;
import com.alreno.photoscannerpdftrial.browser.BrowserSelection;
import com.alreno.photoscannerpdftrial.export.ImageSender;
import com.alreno.photoscannerpdftrial.export.JpgExporter;
import com.alreno.photoscannerpdftrial.export.PdfExporter;
import com.alreno.photoscannerpdftrial.export.SaveResult;
import com.alreno.photoscannerpdftrial.export.TxtExporter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

/**
 * Reads and writes static state on GalleryView and MainScreen (pages, save paths, current document
 * name, the gallery instance), so that state must be filled in before this activity starts.
 */
public class ShareDocumentActivityNew extends ToolbarActivity {

    /**
     * Passed in the "came for" extra. It decides the starting document name and which export
     * branch runs. No export or save branch tests SHARE_VIEW, so for that source a tap on a target
     * exports nothing.
     */
    public enum ShareSource {
        MAIN_MENU_ALL_IMAGES,
        MAIN_MENU_ONE_IMAGE,
        PAGER_ONE_IMAGE,
        PAGER_ALL_IMAGES,
        SHARE_VIEW
    }

    // Creating objects, fields
    private EditText docNameField;
    /**
     * Position 0 of formatSpinner selects the PDF branches everywhere in this class, and any other
     * position selects the image branches. qualitySpinner positions 0..2 map to import modes 2..0.
     */
    private Spinner formatSpinner, qualitySpinner;
    /**
     * Starts hidden and slides in after a successful save to offer an "open file" action.
     */
    private RelativeLayout openFileLayout;
    /**
     * Its text must contain a space, because showSelectedCount replaces everything after the last
     * space with the count.
     */
    private TextView selectedCountView;
    private TextView selectAllView;
    private TextView resetView;

    /**
     * Same length and order as shareTargets, so a tapped cell's index in this array is also its
     * target index.
     */
    private LinearLayout[] gridItemViews;
    /**
     * One thumbnail per entry of pageIds, in the same order, so flags built from it line up with
     * pageIds.
     */
    private RelativeLayout[] scrollItemViews;

    /**
     * Zero-based indexes into GalleryView.pages, taken from the "page ids" extra. Single-page
     * sources use only pageIds[0].
     */
    private int[] pageIds;
    /**
     * Launch source from the "came for" extra. onCreate finishes the activity if it is missing.
     */
    private ShareSource cameFor;

    /**
     * Set before show() in showSaveDialog, because the dialog's own buttons dismiss it through
     * this field. onActivityResult also dismisses it if it is still open.
     */
    private AlertDialog saveDialog;
    /**
     * Refers to the spinner inside the save dialog. It is rebuilt each time the dialog opens and
     * reused when a favorite is removed.
     */
    Spinner favoriteSpinner;

    /**
     * In-memory copy of the "favorite savepaths" preference. Each add or remove writes the whole
     * array back.
     */
    String [] favoritePaths;


    // Shareable targets as a list
    ArrayList<ShareTarget> shareTargets = new ArrayList<>();

    private ShareOptions shareOptions = new ShareOptions();


    /**
     * Pairs a list index with a found flag, so a miss (-1, false) can be told apart from a hit.
     */
    private class MatchResult {
        int index;
        boolean found;

        MatchResult(int index, boolean found){
            this.index = index;
            this.found = found;
        }
    }
    /**
     * Linear search that returns the first target whose label equals match (fullString true) or
     * contains it (fullString false). Only the first hit is reported, so of two targets with the
     * same label only one is picked.
     */
    private MatchResult findMatch(ArrayList<ShareTarget> savTargets, String match, boolean fullString) {
        int i;
        for (i=0; i<savTargets.size(); ++i){
            // contentEquals needs the whole label to match, while contains accepts a label with
            // extra text around the name.
            boolean sat = fullString ? savTargets.get(i).label.contentEquals(match) : savTargets.get(i).label.contains(match);
            if (sat){
                MatchResult res = new MatchResult(i, true);
                return res;
            }
        }
        MatchResult res = new MatchResult(-1, false);
        return res;
    }
    /**
     * Orders the preferred targets by the fixed priority list below instead of by query order. A
     * label that matches no entry is dropped, and so is a second target matching the same entry.
     */
    private ArrayList<ShareTarget> pickPreferredTargets(ArrayList<ShareTarget> params)
    {
        ArrayList<ShareTarget> res = new ArrayList<>();
        List<MatchResult> list = new ArrayList<>();
        {
            // The order of these calls is the order the preferred apps appear at the front of the
            // grid. The exact-or-substring flags match the rules in isPreferredApp.
            list.add(findMatch(params, "Gmail", true));
            list.add(findMatch(params, "Dropbox", false));
            list.add(findMatch(params, "Evernote", false));
            list.add(findMatch(params, "OneDrive", true));
            list.add(findMatch(params, "Drive", true));
            list.add(findMatch(params, "Skype", true));
            list.add(findMatch(params, "Viber", true));
            list.add(findMatch(params, "Bluetooth", true));
            list.add(findMatch(params, "Android Beam", true));
            list.add(findMatch(params, "Mail", true));
            list.add(findMatch(params, "ES Sender", true));
        }

        // Skips misses, so the result holds at most one target per list entry, e.g. 11 entries
        // with 3 installed apps gives 3 targets.
        for (int i=0; i<list.size(); ++i)
            if (list.get(i).found)
                res.add(params.get(list.get(i).index));

        return res;
    }

    /**
     * Fills shareTargets in three steps: the remaining apps sorted by ShareTargetComparator, then
     * the preferred apps placed in front in fixed order, then the SD-card entry inserted at index
     * 0. The grid tap handler depends on the SD-card entry being at index 0. The list is appended
     * to, so it is meant to run once per activity.
     */
    private void loadShareTargets() {

        long time_beg=System.currentTimeMillis();

        // Making intent object for sharing content
        Intent shareIntent = new Intent();
        // The text extra plus the wildcard type below make the query return every activity that
        // takes a plain send intent.
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "test");

        // Any MIME type, to list all apps that accept shared content
        shareIntent.setType("*/*");

        // Querying intent and getting resolve info list
        PackageManager pm = getPackageManager();
        // With flags 0, every matching activity is returned, without filtering to default
        // handlers.
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        // Preferred targets, ordered separately
        ArrayList<ShareTarget> savTargets = new ArrayList<>();

        // Getting info from each found target application
        for (ResolveInfo activityInfo : activityList) {

            // Loading target info
            ShareTarget target = new ShareTarget(activityInfo.loadLabel(pm).toString(),
                    activityInfo.loadIcon(pm), activityInfo);

            // Preferred apps are collected separately
            if (!isPreferredApp(target.label)) {
                // Only non-preferred apps go into the list that is sorted next.
                shareTargets.add(target);
            }else{
                savTargets.add(target);
            }
        }
        // Sorting happens before the preferred apps are inserted, so they stay in their fixed
        // order ahead of the sorted rest.
        Collections.sort(shareTargets, new ShareTargetComparator());
        ArrayList<ShareTarget> phch = pickPreferredTargets(savTargets);
        // Inserting at 0 shifts the sorted apps behind the preferred block, e.g. 3 preferred and
        // 20 others give indexes 0-2 and 3-22.
        shareTargets.addAll(0, phch);

        // Adding SD card target
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Both branches insert the SD-card entry at index 0 with a null ResolveInfo, and
            // differ only in how the drawable is loaded.
            addSdCardTarget(shareTargets);
        }
        else {
            shareTargets.add(0, new ShareTarget("SD card",
                    getResources().getDrawable(R.drawable.sdcardshare), null));
        }

        // Logs the elapsed time for querying the package manager and loading labels and icons.
        Log.e("TEST","Packages info getting time = "+Long.toString(System.currentTimeMillis()-time_beg));

    }

    /**
     * Keeps the label text up to its last space and puts the count after it, e.g. "Selected: 3"
     * with count 5 becomes "Selected: 5".
     */
    private void showSelectedCount(int count) {

        String text = selectedCountView.getText().toString();
        text = text.substring(0, text.lastIndexOf(" "));
        text = text + " " + String.valueOf(count);
        selectedCountView.setText(text);
    }

    /**
     * Lays targets out in rows inflated from share_grid_layer, filling cells left to right and row
     * by row. It records each used cell in gridItemViews at the target's index.
     */
    private void populateShareGrid(Activity activity, LinearLayout scrollLayout, ArrayList<ShareTarget> targets) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sized to the target count, so cell index and target index are the same.
        gridItemViews = new LinearLayout[targets.size()];

        // Inflated only to count how many cells one row layout holds.
        LinearLayout rowLayerFirst = (LinearLayout) inflater.inflate(R.layout.share_grid_layer, null);

        int itemsInRow = rowLayerFirst.getChildCount();

        // Ceiling division, e.g. 10 targets with 4 cells per row gives 10/4+1 = 3 rows, and the
        // last row has 2 unused cells.
        int rowsCount = (targets.size() % itemsInRow == 0) ?
                targets.size() / itemsInRow
                : targets.size() / itemsInRow + 1;

        int j = 0;

        for (int r = 0; r < rowsCount; r++) {

            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.share_grid_layer, null);
            scrollLayout.addView(ll, r);

            for (int i = 0; i < itemsInRow; i++) {

                // Each row child is a RelativeLayout wrapper whose first child is the LinearLayout
                // cell that gets the label, icon and touch handler.
                LinearLayout gridItem = (LinearLayout) ((RelativeLayout) ll.getChildAt(i)).getChildAt(0);
                if (j < targets.size()) {
                    gridItemViews[j] = gridItem;

                    ShareGridItemIV iv = (ShareGridItemIV) gridItem.findViewById(R.id.iv);
                    TextView tv = (TextView) gridItem.findViewById(R.id.tv);

                    tv.setText(targets.get(j).label);
                    iv.setImageDrawable(targets.get(j).icon);
                    // Every used cell shares one GridTouchHelper, which finds the tapped cell by
                    // searching gridItemViews.
                    gridItem.setOnTouchListener(gridTouchHelper);
                } else {
                    // INVISIBLE rather than GONE keeps the empty cells' space, so a short last row
                    // lines up with the full rows above it.
                    gridItem.setVisibility(View.INVISIBLE);
                }

                j++;
            }
        }
    }

    /**
     * Adds one thumbnail per selected page, each with a spacer view on both sides, and stores the
     * thumbnails in scrollItemViews.
     */
    private void populateImageScroll(Activity activity, LinearLayout scrollLayout, int[] selectedPages) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (selectedPages.length == 1) {
        }

        // Parallel to selectedPages, so scrollItemViews[i] shows page selectedPages[i].
        scrollItemViews = new RelativeLayout[selectedPages.length];

        for (int i = 0; i < selectedPages.length; i++) {

            View addItem = inflater.inflate(R.layout.share_add_item, null);
            RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.share_item, null);
            View addItem2 = inflater.inflate(R.layout.share_add_item, null);

            // Three views per page, so page i fills positions 3i to 3i+2, e.g. i = 2 uses 6, 7 and
            // 8.
            scrollLayout.addView(addItem, i * 3);
            scrollLayout.addView(item, i * 3 + 1);
            scrollLayout.addView(addItem2, i * 3 + 2);
            scrollItemViews[i] = item;

            item.setOnClickListener(scrollItemClickListener);

            ShareScrollItemIV iv = (ShareScrollItemIV) item.findViewById(R.id.iv);
            // Takes the bitmap from the shared GalleryView.pages list by page index, so the ids
            // must be valid indexes into that list.
            iv.setImageBitmap(GalleryView.pages.get(selectedPages[i]).getBitmap());
            // Every page starts selected, which is why onCreate shows pageIds.length as the first
            // count.
            iv.setActiveState(true);
            TextView tv = (TextView) item.findViewById(R.id.number_tv);
            // Shows a one-based page number, e.g. index 0 is labelled "1".
            tv.setText(String.valueOf(selectedPages[i] + 1));
        }
    }

    /**
     * Toggles a thumbnail. An active one is fully opaque and an inactive one is at 0.3 alpha,
     * matching selectAllImages and deselectAllImages.
     */
    private View.OnClickListener scrollItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ShareScrollItemIV iv = (ShareScrollItemIV) v.findViewById(R.id.iv);

            // The active flag on the ShareScrollItemIV is the only record of selection.
            // getSelectedFlags and countSelected read it back later.
            iv.setActiveState(!iv.getActiveState());
            ((RelativeLayout) iv.getParent()).setAlpha(iv.getActiveState() ? 1.f : 0.3f);

            showSelectedCount(countSelected());
        }
    };

    /**
     * Handles a tap on a grid cell. It does nothing but show a toast when no page is selected.
     * Otherwise it finds the cell's index and sends index 0 to the save dialog and every other
     * index to a share.
     */
    private GridTouchHelper gridTouchHelper = new GridTouchHelper(new GridTouchHelper.GridTapCallback() {
        @Override
        public void onGridTap(View v) {
            if (countSelected() != 0) {

                // Looking for clicked view
                int index = -1;
                // Identity search over the cells. The index found is also the shareTargets index.
                for (int i = 0; i < gridItemViews.length; i++) {
                    if (v.equals(gridItemViews[i])) {
                        index = i;
                        break;
                    }
                }

                // The first item is the SD card target
                if (index == 0) {
                    showSaveDialog(v);
                }
                else{
                    onGridItemTapped(v, index);
                }
            } else {
                // No export starts when every thumbnail is off.
                AppToaster.show(ShareDocumentActivityNew.this, R.string.nothing_to_select);
            }
        }
    });


    /**
     * Builds the save-to-SD dialog. It offers the last used path, a spinner of favorite paths, and
     * a browse action that leaves through openBrowserForSave. Both save buttons dismiss the dialog
     * and then call saveToPath.
     */
    private void showSaveDialog(View v) {

        // Defaults to the PDF and image save paths when no favorites have been stored yet.
        favoritePaths = MainScreen.getStringSetPref("favorite savepaths",
                new String[]{GalleryView.pdfSavePath, GalleryView.imageSavePath});

        final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        final View layout = getLayoutInflater().inflate(R.layout.share_to_sd_layout, null);

        // Without a stored last path, falls back to the PDF or image save path according to the
        // current format.
        final String pth = MainScreen.getStringPref("last savepath",
                formatSpinner.getSelectedItemPosition() == 0 ? GalleryView.pdfSavePath : GalleryView.imageSavePath);

        final TextView lastPathView = (TextView) layout.findViewById(R.id.last_path_tv);
        lastPathView.setText(pth);

        favoriteSpinner = (Spinner) layout.findViewById(R.id.favorite_sp);
        // Called after the spinner is looked up, so its selected position is -1 and the adapter
        // starts at item 0.
        setupFavoriteSpinner(favoritePaths, favoriteSpinner);

        layout.findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves to whatever text the last-path view shows, which is the stored or default
                // path set above.
                saveDialog.dismiss();
                saveToPath(lastPathView.getText().toString());
            }
        });

        layout.findViewById(R.id.favorite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                // Uses the spinner position as an index into favoritePaths, which
                // setupFavoriteSpinner keeps the same size as the adapter.
                saveToPath(favoritePaths[favoriteSpinner.getSelectedItemPosition()]);
            }
        });

        layout.findViewById(R.id.last_path_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap on the last-path row and the Browse text both open the file browser. Its
                // result comes back in onActivityResult.
                openBrowserForSave();
            }
        });

        layout.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });

        layout.findViewById(R.id.browse_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowserForSave();
            }
        });

        builder.setView(layout);

        // Assigned before show so that the button handlers above can dismiss it through the field.
        saveDialog = builder.create();
        saveDialog.show();
    }

    /**
     * Shares the selected pages with the app at gridItemIndex. The method to use depends on
     * cameFor and on whether format position 0 (PDF) is chosen. Index 0 never reaches here,
     * because the grid tap handler sends it to the save dialog.
     */
    private void onGridItemSelected(final View v, int gridItemIndex) {

        // Publishes the chosen app's ResolveInfo in the shared static before any export call below
        // starts.
        GalleryView.shareTarget = shareTargets.get(gridItemIndex).resolveInfo;

        if (cameFor == ShareSource.MAIN_MENU_ALL_IMAGES ||
                cameFor == ShareSource.PAGER_ALL_IMAGES) {

            // For whole-document sources, the gallery object does the work and gets the
            // per-thumbnail flags, so only active pages are included.
            if (formatSpinner.getSelectedItemPosition() == 0) {
                MainScreen.gallery.startPdfCreation(this,
                        docNameField.getText().toString(), getSelectedFlags());
            }
            else {
                // Sets the gallery's shareInProgress flag before the JPG import starts.
                MainScreen.gallery.shareInProgress = true;
                MainScreen.gallery.startJpgImport(this, docNameField.getText().toString(), getSelectedFlags());
            }

        }
        else if (cameFor == ShareSource.MAIN_MENU_ONE_IMAGE) {

            // Main-menu single page. Both formats go through FileActionRunner with the page's file
            // path, and the exporter is called inside its Runnable.
            if (formatSpinner.getSelectedItemPosition() != 0) {

                final String path = GalleryView.pages.get(pageIds[0]).getPath();
                FileActionRunner.runInBackground(v, path, new Runnable() {
                    @Override
                    public void run() {
                        JpgExporter.share(ShareDocumentActivityNew.this, docNameField.getText().toString(),
                                path, Dimensions.pageSize);
                    }
                });
            }
            else {
                FileActionRunner.runInBackground(v, GalleryView.pages.get(pageIds[0]).getPath(), new Runnable() {
                    @Override
                    public void run() {
                        PdfExporter.share(ShareDocumentActivityNew.this,
                                Dimensions.pageSize, docNameField.getText().toString());
                    }
                });
            }
        }
        else if (cameFor == ShareSource.PAGER_ONE_IMAGE) {

            // Pager single page calls the exporters directly, without FileActionRunner.
            if (formatSpinner.getSelectedItemPosition() != 0) {
                JpgExporter.share(this,
                        docNameField.getText().toString(),
                        GalleryView.pages.get(pageIds[0]).getPath(), Dimensions.pageSize);
            }
            else {
                PdfExporter.share(this,
                        Dimensions.pageSize, docNameField.getText().toString());
            }
        }
    }

    /**
     * Binds favPaths to sp through a FavoriteSpinnerAdapter, keeps the spinner's current position
     * (or 0 when it has none), and lets the user remove a favorite. Removing one persists the
     * shorter array and rebuilds the adapter by calling this method again.
     */
    private void setupFavoriteSpinner(String [] favPaths, Spinner sp) {
        final FavoriteSpinnerAdapter adapter = new FavoriteSpinnerAdapter(this,
                R.layout.favorite_path_spinner_item,favPaths,
                sp.getSelectedItemPosition()!=-1 ? sp.getSelectedItemPosition() : 0);
        // Copies every path except the removed index, e.g. ["A","B","C"] with index 1 becomes
        // ["A","C"]. Nothing is removed when only one favorite is left, so the list never becomes
        // empty.
        adapter.setOnFavoriteRemovedListener(new FavoriteSpinnerAdapter.OnFavoriteRemovedListener() {
            @Override
            public void onFavoriteRemoved(int index, View removedView) {
                if (favoritePaths.length != 1) {
                    String[] newPaths = new String[favoritePaths.length - 1];
                    int f = 0;
                    for (int i = 0; i < favoritePaths.length; i++) {
                        if (i != index) {
                            newPaths[f] = favoritePaths[i];
                            f++;
                        }
                    }

                    favoritePaths = newPaths;
                    MainScreen.putStringSetPref("favorite savepaths", favoritePaths);
                    // Rebuilds the adapter from the new array, so positions match favoritePaths
                    // again.
                    setupFavoriteSpinner(favoritePaths, favoriteSpinner);
                }
            }
        });

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Keeps the adapter's highlighted row in step with the spinner selection.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp.setAdapter(adapter);
    }

    /**
     * Must agree with the list in pickPreferredTargets: most labels must match exactly, and two
     * may appear anywhere in the label.
     */
    private boolean isPreferredApp(String targetName) {
        return targetName.contentEquals("Gmail") || targetName.contentEquals("Viber")
                || targetName.contentEquals("Skype") || targetName.contentEquals("OneDrive")
                || targetName.contentEquals("Drive") || targetName.contentEquals("Bluetooth")
                || targetName.contentEquals("Android Beam") || targetName.contentEquals("Mail")
                || targetName.contains("Dropbox") || targetName.contains("Evernote");
    }

    private void onGridItemTapped(View v, int gridItemIndex) {
        onGridItemSelected(v, gridItemIndex);
    }

    /**
     * Uses the theme-aware getDrawable overload, which only exists from API 21 on.
     * loadShareTargets calls it only on those versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addSdCardTarget(ArrayList<ShareTarget> targets) {

        // For SDK>=21 we should use this
        targets.add(0, new ShareTarget("SD card",
                getResources().getDrawable(R.drawable.sdcardshare, getBaseContext().getTheme()), null));

    }

    /**
     * Exact, case-sensitive comparison with each stored favorite, so a path that differs only by a
     * trailing separator counts as new.
     */
    private boolean isNewFavorite(String path){
        for ( int i = 0; i < favoritePaths.length; i++ ) {
            if ( favoritePaths[i].contentEquals(path) ) return false;
        }
        return true;
    }

    /**
     * Returns one flag per entry of pageIds, read from the matching thumbnail's active state. The
     * exporters use it to skip pages the user switched off.
     */
    private boolean[] getSelectedFlags() {

        boolean[] selectedFlags = new boolean[pageIds.length];

        for (int i = 0; i < pageIds.length; i++) {
            ShareScrollItemIV iv = (ShareScrollItemIV) scrollItemViews[i].findViewById(R.id.iv);
            selectedFlags[i] = iv.getActiveState();
        }

        return selectedFlags;
    }

    /**
     * Counts active thumbnails. The grid tap handler checks for zero, and it feeds the count
     * label.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < scrollItemViews.length; i++) {
            ShareScrollItemIV iv = (ShareScrollItemIV) scrollItemViews[i].findViewById(R.id.iv);

            if (iv.getActiveState()) {
                count++;
            }
        }

        return count;
    }

    /**
     * When path is not a favorite yet, asks whether to add it. OK appends it to the end of
     * favoritePaths and persists it, Skip does not. Either way the save goes on through
     * rememberAndSave, and a known path is saved at once.
     */
    private void saveToPath(final String path){
        if (isNewFavorite(path)) {
            // The trailing null and false are passed straight to ConfirmDialog.show.
            ConfirmDialog.show(ShareDocumentActivityNew.this,
                    getString(R.string.add_to_favorite),
                    getString(R.string.add_path_to_favorite_message) + path,
                    R.string.Ok, R.string.skip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Adding to favorite
                            String[] newPaths = new String[favoritePaths.length + 1];

                            for (int i = 0; i < favoritePaths.length; i++) {
                                newPaths[i] = favoritePaths[i];
                            }

                            // Appended last, so earlier favorites keep their spinner positions.
                            newPaths[favoritePaths.length] = path;
                            favoritePaths = newPaths;

                            MainScreen.putStringSetPref("favorite savepaths", favoritePaths);

                            // Saving the docs
                            rememberAndSave(path);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rememberAndSave(path);
                        }
                    }, null, false);
        }
        else {
            rememberAndSave(path);
        }
    }

    /**
     * Switches every thumbnail on and restores full opacity, matching the toggled-on look in
     * scrollItemClickListener.
     */
    private void selectAllImages() {
        for (int i = 0; i < scrollItemViews.length; i++) {
            ShareScrollItemIV iv = (ShareScrollItemIV) scrollItemViews[i].findViewById(R.id.iv);

            iv.setActiveState(true);
            ((RelativeLayout) iv.getParent()).setAlpha(1.f);
        }
    }

    /**
     * Stores path as the last save path before saving, so the next save dialog shows it first.
     */
    private void rememberAndSave(final String path) {
        MainScreen.putStringPref("last savepath", path);
        saveSelectedImages(path);
    }

    /**
     * Switches every thumbnail off and dims it to 0.3. After this the grid only shows the
     * nothing-selected toast until a page is turned back on.
     */
    private void deselectAllImages() {
        for (int i = 0; i < scrollItemViews.length; i++) {
            ShareScrollItemIV iv = (ShareScrollItemIV) scrollItemViews[i].findViewById(R.id.iv);

            iv.setActiveState(false);
            ((RelativeLayout) iv.getParent()).setAlpha(0.3f);
        }
    }

    /**
     * Saves to a folder instead of sharing, picking the method by cameFor and format position.
     * TxtExporter results come back through the listener registered in setupListeners.
     */
    private void saveSelectedImages(final String path) {
        if (cameFor == ShareSource.MAIN_MENU_ALL_IMAGES ||
                cameFor == ShareSource.PAGER_ALL_IMAGES) {
            // PDF of the whole document: the path is stored on the gallery, and its ocrConfig is
            // created on first use before save runs.
            if (formatSpinner.getSelectedItemPosition() == 0){
                MainScreen.gallery.lastPath = path;
                if (MainScreen.gallery.ocrConfig == null)
                    MainScreen.gallery.ocrConfig = new ImageSender();
                MainScreen.gallery.ocrConfig.save(this, MainScreen.gallery.lastPath, docNameField.getText().toString(), getSelectedFlags());
            }
            else{
                // Flags are read now, on the calling thread, because the background Runnable must
                // not touch the thumbnail views.
                final boolean[] flags = getSelectedFlags();
                // A one-element array lets the inner Runnable record a failure that the completion
                // Runnable can read.
                final boolean[] failed = new boolean[1];
                FileActionRunner.runInBackground(findViewById(R.id.container), new Runnable() {
                    @Override
                    public void run() {
                        File dir = new File(path);
                        // Creates any missing folders so the copies below have a place to go.
                        if (!dir.exists()) dir.mkdirs();

                        int sz = GalleryView.pages.size();
                        // Walks every gallery page and copies those whose flag is set. The flag
                        // index is the page index here.
                        for (int i=0; i<sz; ++i)
                            if (flags[i]){
                                File src = new File(GalleryView.pages.get(i).getPath());
                                // The document name is joined straight onto path, so path must end
                                // with a separator. Page index 4 of "Doc" becomes Doc_005.jpg,
                                // with the one-based number zero-padded to three digits.
                                File target = new File(path + docNameField.getText().toString() + String.format("_%03d.jpg", i + 1));
                                try {
                                    FileCopier.copy(src, target);
                                } catch (IOException e) {
                                    // A failed copy is recorded and the loop goes on, so the other
                                    // pages are still copied.
                                    failed[0] = true;
                                    e.printStackTrace();
                                }
                            }
                    }
                }, new Runnable() {
                    // Completion step: shows the folder path on success, or the shared error toast
                    // if any copy failed.
                    @Override
                    public void run() {
                        File file = new File(path);
                        if (!failed[0]) {
                            String message = getResources().getString(R.string.messageForSuccSaveJPGinSD) + path;
                            AppToaster.show(ShareDocumentActivityNew.this, message, Toast.LENGTH_LONG);
                        }
                        else {

                            AppToaster.showError(ShareDocumentActivityNew.this);
                        }
                    }
                });
            }

        }
        else if (cameFor == ShareSource.MAIN_MENU_ONE_IMAGE) {

            // Main-menu single page goes through FileActionRunner with the page's path. Position 0
            // writes a PDF and the other positions write an image through TxtExporter.
            if (formatSpinner.getSelectedItemPosition() == 0) {
                FileActionRunner.runInBackground(findViewById(R.id.container),
                        GalleryView.pages.get(pageIds[0]).getPath(), new Runnable() {
                            @Override
                            public void run() {
                                shareSingleImage(path);
                            }
                        });
            }
            else{
                FileActionRunner.runInBackground(findViewById(R.id.container),
                        GalleryView.pages.get(pageIds[0]).getPath(), new Runnable() {
                            @Override
                            public void run() {
                                TxtExporter.saveImage(ShareDocumentActivityNew.this,
                                        path, docNameField.getText().toString(), Dimensions.pageSize,
                                        null);
                            }
                        });
            }

        }
        else if (cameFor == ShareSource.PAGER_ONE_IMAGE) {

            // Pager single page calls the same exporters as the main-menu branch, but directly.
            if (formatSpinner.getSelectedItemPosition() == 0) {
                shareSingleImage(path);
            }
            else{
                TxtExporter.saveImage( this,
                        path, docNameField.getText().toString(), Dimensions.pageSize,
                        null);
            }
        }
    }

    /**
     * Before starting the browser, sets the BaseBrowserActivity.a_3 mode from format and source:
     * SAVE_PDF_DOCUMENT for whole-document PDFs, SAVE_PDF_PAGE_FROM_EDIT for single-page PDFs, and
     * SAVE_JPG_PAGE_FROM_EDIT for images. It launches with request code 0, and the choice is read
     * back in onActivityResult.
     */
    private void openBrowserForSave() {
        if (formatSpinner.getSelectedItemPosition() == 0) {
            MainBrowserActivity.f();

            if (cameFor == ShareSource.MAIN_MENU_ALL_IMAGES ||
                    cameFor == ShareSource.PAGER_ALL_IMAGES) {
                BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_PDF_DOCUMENT;
            } else {
                BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_PDF_PAGE_FROM_EDIT;
            }
        } else {
            BaseBrowserActivity.a_3 = BaseBrowserActivity.b.SAVE_JPG_PAGE_FROM_EDIT;
            MainBrowserActivity.g();
        }

        MainBrowserActivity.i();

        Intent intent = new Intent(ShareDocumentActivityNew.this, MainBrowserActivity.class);
        // Launched for a result, so the chosen folder comes back through onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Writes pageIds[0] as a single-page PDF named after the document field into path. The result
     * is reported through the TxtExporter save-result listener.
     */
    private void shareSingleImage( final String path )
    {
        TxtExporter.savePdf( this, path,
                Dimensions.pageSize, GalleryView.pages.get(pageIds[0]).getPath(),
                docNameField.getText().toString(), null );
    }

    /**
     * Wires the select-all and reset actions, the quality spinner, and the save-result listener.
     * It must run after onCreate has looked up the views and set the spinner adapters.
     */
    private void setupListeners() {

        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions change every thumbnail and then refresh the count label from the
                // thumbnails' real state.
                deselectAllImages();
                showSelectedCount(countSelected());
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllImages();
                showSelectedCount( countSelected() );
            }
        });

        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Holds the adapter seen in the last callback. The first callback after an adapter is
            // attached only records it, so the first selection the spinner reports does not change
            // the stored quality.
            protected Adapter initAdapter = null;
            public void onItemSelected(AdapterView<?> parent,View v, int pos, long id) {
                try {
                    // The first callback after an adapter is set only records it
                    if(initAdapter!= parent.getAdapter()) {
                        initAdapter = parent.getAdapter();
                    } else {
                        // Maps positions to import modes: 0 is mode 2 with no re-encoding, 1 is
                        // mode 1 re-encoded at quality 90, and 2 is mode 0 re-encoded at quality
                        // 50. The value stored in "Quality" equals the mode.
                        if (pos == 0) {
                            MainScreen.putIntPref("Quality", 2);
                            GalleryView.importMode = 2;
                            GalleryView.reencodeImages = false;
                        }
                        if (pos == 1) {
                            MainScreen.putIntPref("Quality", 1);
                            GalleryView.importMode = 1;
                            GalleryView.reencodeImages = true;
                            GalleryView.imageQuality = 90;
                        }
                        if (pos == 2) {
                            MainScreen.putIntPref("Quality", 0);
                            GalleryView.importMode = 0;
                            GalleryView.reencodeImages = true;
                            GalleryView.imageQuality = 50;
                        }
                        // Refreshes the quality text in the PDF settings view after the globals
                        // have changed.
                        PDFSettingsView.updateQualityText();
                    }
                } catch (Exception e) { e.printStackTrace();}
            }
            public void onNothingSelected(AdapterView<?> av){
            }
        });

        // Reverse of the listener's mapping (position = 2 - mode), e.g. mode 1 selects "Optimal".
        // The false argument skips the selection animation, and the globals are set again to
        // match.
        if (GalleryView.importMode == 2) {
            qualitySpinner.setSelection(0, false);
            GalleryView.reencodeImages = false;
        }
        if (GalleryView.importMode == 1) {
            qualitySpinner.setSelection(1, false);
            GalleryView.reencodeImages = true;
            GalleryView.imageQuality = 90;
        }
        if (GalleryView.importMode == 0) {
            qualitySpinner.setSelection(2, false);
            GalleryView.reencodeImages = true;
            GalleryView.imageQuality = 50;
        }

        // Registered on TxtExporter. An error shows the shared error toast. On success it shows
        // the saved path and slides in the open-file panel, whose tap opens the file with a viewer
        // chosen by the save format.
        TxtExporter.setSaveResultListener(new SaveResult.SaveResultListener() {
            @Override
            public void onSaveResult(final String path, boolean isError, final SaveResult.SaveFormat format)
            {
                if (isError) {
                    AppToaster.showError(ShareDocumentActivityNew.this);
                }
                else{
                    AppToaster.show(ShareDocumentActivityNew.this, getString(R.string.messageSavedTo)+path);

                    View openTv = openFileLayout.findViewById(R.id.open_file_tv);
                    openTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = null;

                            // Only JPG, PDF and TXT build an intent, and the user picks the viewer
                            // from a system chooser.
                            if (format == SaveResult.SaveFormat.JPG) {
                                intent = IntentFactory.createImageIntent(path);
                            }
                            else if (format == SaveResult.SaveFormat.PDF) {
                                intent = IntentFactory.createPdfIntent(path);
                            }
                            else if (format == SaveResult.SaveFormat.TXT) {
                                intent = IntentFactory.createTextIntent(path);
                            }

                            startActivity(Intent.createChooser(intent, "Open file"));
                        }
                    });

                    openFileLayout.getHeight();
                    // The current width is captured for both animations, so the panel slides in
                    // from exactly its own width off to the right and back out the same distance.
                    final int width = openFileLayout.getWidth();

                    openFileLayout.setVisibility(View.VISIBLE);
                    // Slides in from the right over 500 ms. When it ends, a Handler waits 8000 ms
                    // and then slides the panel back out.
                    Animation anim = new TranslateAnimation(width, 0, 0, 0);
                    anim.setDuration(500);

                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the slide-out when the activity was destroyed during
                                    // the 8-second wait.
                                    if (!isDestroyed()) {
                                        Animation anim = new TranslateAnimation(0, width, 0, 0);
                                        anim.setDuration(500);
                                        // fillAfter keeps the panel off-screen after the
                                        // slide-out, although its visibility stays VISIBLE.
                                        anim.setFillAfter(true);
                                        openFileLayout.startAnimation(anim);
                                    }
                                }
                            }, 8000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    openFileLayout.startAnimation(anim);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Closes a save dialog that is still open, so the user does not come back to it after
        // browsing.
        if (saveDialog != null &&
                saveDialog.isShowing()) {
            saveDialog.dismiss();
        }

        // Accepts any request code. The browser's chosen path is read from BrowserSelection, PDF
        // or JPG by current format, and then goes through the favorite prompt in saveToPath.
        if (resultCode == Activity.RESULT_OK) {
            final String path = formatSpinner.getSelectedItemPosition() == 0 ?
                    BrowserSelection.pdfPath : BrowserSelection.jpgPath;

            saveToPath(path);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long t1 = System.currentTimeMillis();

        // Getting Bundle Extras
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Both extras are required. When either is missing, or there are no extras at all, the
            // activity finishes before any layout is set.
            pageIds = b.getIntArray("page ids");
            cameFor = (ShareSource) b.getSerializable("came for");

            if (pageIds == null ||
                    cameFor == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        setContentView(R.layout.sharedocumentactivity_new);

        // Targets must be loaded before the grid is built, because the grid's size and cell
        // indexes come from shareTargets.
        loadShareTargets();

        // Both views are filled before the other fields are looked up. Neither populate method
        // uses those fields.
        populateShareGrid(this, (LinearLayout) findViewById(R.id.scroll_layout), shareTargets);
        populateImageScroll(this, (LinearLayout) findViewById(R.id.horizontal_scroll_layout), pageIds);

        // Linking to EditText from doc name layer
        docNameField = (EditText) findViewById(R.id.DocName_et);
        formatSpinner = (Spinner) findViewById(R.id.format_spinner);
        qualitySpinner = (Spinner) findViewById(R.id.quality_spinner);
        openFileLayout = (RelativeLayout) findViewById(R.id.open_rl);

        selectedCountView = (TextView) findViewById(R.id.selected_count_tv);
        selectAllView = (TextView) findViewById(R.id.select_all_tv);
        resetView = (TextView) findViewById(R.id.reset_tv);

        // Every thumbnail starts active, so the first count equals the number of pages passed in.
        showSelectedCount(pageIds.length);

        // Setting initial document name
        if (cameFor == ShareSource.MAIN_MENU_ALL_IMAGES ||
                cameFor == ShareSource.PAGER_ALL_IMAGES) {
            // Whole-document sources use the plain document name. Single-page sources add the
            // one-based page number, e.g. name "Scan" with pageIds[0] = 2 gives "Scan_3".
            docNameField.setText(GalleryView.currentDocName);
        } else if (cameFor == ShareSource.MAIN_MENU_ONE_IMAGE ||
                cameFor == ShareSource.PAGER_ONE_IMAGE) {
            docNameField.setText(GalleryView.currentDocName + "_" + (pageIds[0] + 1));
        }
        else{
            // The remaining source, SHARE_VIEW, numbers the name from GalleryView.selectedPage
            // instead of pageIds.
            docNameField.setText(GalleryView.currentDocName + "_" + Integer.toString(GalleryView.selectedPage + 1));
        }

        //creating adapter for formatSpinner spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getBaseContext(),
                R.array.formats_array, R.layout.spinner_item_share_activity);
        //specifying layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //attaching adapter to formatSpinner
        formatSpinner.setAdapter(adapter);


        // Order matters: the quality listener and the initial selection in setupListeners use
        // positions 0, 1 and 2 for these three entries.
        ArrayList<String> quality_list = new ArrayList<String>();
        quality_list.add("The Best");
        quality_list.add("Optimal");
        quality_list.add("Minimal");

        ArrayAdapter<String> qualityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_share_activity, quality_list);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //attaching data adapter to spinner
        qualitySpinner.setAdapter(qualityAdapter);

        // Runs after both spinner adapters are set, so the quality listener's first-callback check
        // sees the adapter already attached.
        setupListeners();

        // Logs the time taken by onCreate, including target loading and view building.
        Log.e("TEST","init ShareDocumentActivityNew time = "+Long.toString(System.currentTimeMillis()-t1));

    }
}
