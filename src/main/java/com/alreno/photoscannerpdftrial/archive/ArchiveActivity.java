/*
 * Displays the archive of scanned documents and folders in a RecyclerView and starts the screens
 * that create, open or import them. onCreate loads a DocumentStore and builds two ItemSections
 * from it: mainSection holds each stored FolderItem, as an expandable group, and each
 * DocumentFolder, while searchSection is rebuilt from the store on every query change and swapped
 * into the adapter while search is shown. The store, the sections and the adapter are kept in step
 * by hand: the add-folder, delete, rename and import paths each update the store and then notify
 * the adapter. The floating action menu, the bottom sheet and the dialogs pause the native ad
 * while they cover the screen and call showAdIfAllowed when they close; that call stays silent
 * while the menu is open or a purchase dialog is up. Picked files come back through
 * onActivityResult, with request code 1 for PDFs and 2 or 3 for images.
 */
package com.alreno.photoscannerpdftrial.archive;

import storage.DocumentStore;
import storage.SearchQueryProvider;

import listeners.ItemActionListener;

import documents.ArchiveItem;
import documents.DocumentFolder;
import documents.FolderItem;

import binding.BindingItem;
import binding.DocumentBindingItem;
import binding.FolderBindingItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialManager;
import app.pdfexport.ImageImporter;
import app.pdfexport.PdfImporter;
import app.scan.FilePathResolver;
import app.scan.NetworkMonitor;
import app.scan.PlanDialogs;
import app.scan.ToastHelper;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.DimenIds;
import com.alreno.photoscannerpdftrial.DrawableRes;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.RawIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.check_contour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.document.DocumentActivity;
import com.alreno.photoscannerpdftrial.settings.SettingsActivity;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.ui.ImmersiveProgressDialog;

import callbacks.DocumentClickListener;

import billing.PurchaseFlow;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

import groups.ItemAdapter;
import groups.ItemGroup;
import groups.ItemSection;

import org.vudroid.core.utils.PathFromUri;

/**
 * Uses TAG, came_from, safeInsetTop, alrenoNativeAd and the bottom-banner methods, none of which
 * are declared in this class, so they come from the superclass chain.
 */
public class ArchiveActivity extends ActivityForPurchases {

    /**
     * Placeholder image for an empty archive; onCreate and onResume hide it once the store holds
     * at least one item.
     */
    private ImageView headerImage;
    private BottomSheetBehavior<LinearLayout> bottomSheet;

    private ConstraintLayout fabMenuLayout;
    private ImageButton fabButton;
    private ImageView cameraFab, importMenuFab, addFolderFab;
    private TextView cameraLabel, importMenuLabel, addFolderLabel;
    /**
     * Static, so it belongs to the class rather than to one screen instance. Back handling, the
     * FAB toggle and showAdIfAllowed all read it. closeFabMenu clears it before its delayed
     * animations start, so the ad check run at the end of those animations passes.
     */
    private static boolean isMenuOpen = false;

    /**
     * Set by showSearchView and cleared by hideSearchView; onBackPressed reads it to decide
     * whether Back closes the search or asks to exit.
     */
    private static boolean isSearchVisible = false;
    /**
     * Static so that the static refreshDocumentList can reach it; it is reassigned in each
     * onCreate.
     */
    private static ArchiveRecyclerView documentList;
    private View dimView;
    private SearchView searchView;
    /**
     * Main-looper handler used for two jobs: staggering the FAB animations with postDelayed, and
     * moving billing query results onto the UI thread before a dialog is shown.
     */
    private Handler mainHandler;

    private FirebaseAnalytics analytics;
    private static PurchaseFlow billingManager;
    /**
     * True from showPurchaseDialog until that dialog is dismissed; while it is true,
     * showAdIfAllowed does nothing, so the ad does not reappear over the purchase dialog.
     */
    private boolean isPurchaseDialogShown = false;

    /**
     * Static; it holds either mainSection or searchSection. hideSearchView and the query listener
     * call clearSections before addSection, so only one section is in it at a time.
     */
    private static ItemAdapter adapter = null;
    /**
     * mainSection mirrors the whole store in store order, except that new folders are inserted at
     * the top. searchSection holds only the current matches and is cleared on each query change.
     */
    private static ItemSection mainSection, searchSection;

    private FrameLayout contentFrame;
    private DocumentStore documentStore;
    /**
     * Set when a picked file resolves to a path; onResume then skips the empty-header check for
     * that one resume and resets the flag. The flag works because Android delivers
     * onActivityResult before onResume.
     */
    public boolean hasActivityResult = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A Uri that cannot be resolved to a file path ends the import silently, with no
            // toast.
            String path = FilePathResolver.getPath(this, data.getData());
            if (path == null) return;

            // The flag is set before the format checks below, so it is also set for a file that is
            // then rejected.
            hasActivityResult = true;
            if (requestCode == 3 || requestCode == 2) {
                // The check looks only at the end of the resolved path and is case-sensitive: a
                // path ending in .jpg or .png passes, and any other ending shows the wrong-format
                // toast.
                if (!path.endsWith(".jpg") && !path.endsWith(".png")) {
                    ToastHelper.showResourceSafely(this, StringIds.wrong_image_format);
                    return;
                }

                // The progress dialog cannot be cancelled. Each import branch calls
                // hideProgressImportDialog from its listener, either on finish or on error.
                showProgressImportDialog();
                // The import runs through ImageImporter and reports back with the new ArchiveItem.
                // That item is added to the store first, and only its path is passed to
                // CheckContourActivity. Unlike the PDF branch, this activity is not finished here.
                ImageImporter.importImageAsProject(path, new ImageImporter.ImportListener() {
                    @Override
                    public void onFinishImport(ArchiveItem documentItem) {
                        documentStore.add(documentItem);
                        hideProgressImportDialog();

                        Intent checkContourIntent = new Intent(ArchiveActivity.this, CheckContourActivity.class);
                        checkContourIntent.putExtra("came_from", ArchiveActivity.class.getSimpleName());
                        checkContourIntent.putExtra("doc_path", documentItem.getPath());
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        startActivity(checkContourIntent);
                    }
                });
            } else if (requestCode == 1) {
                // PDFs come only through request code 1; a resolved path that does not end with
                // .pdf is logged and rejected.
                if (!path.endsWith(".pdf")) {
                    ToastHelper.showResourceSafely(this, StringIds.wrong_pdf_format);
                    Log.e(TAG, "onActivityResult :: file not .pdf :: path  = "+path);
                    return;
                }
                showProgressImportDialog();
                File sourceFile = new File(path);
                {
                    // The resolved path is turned back into a file Uri and passed through
                    // PathFromUri.retrieve, and PdfImporter receives the resulting path.
                    PdfImporter.importPdf(PathFromUri.retrieve(getContentResolver(), Uri.fromFile(sourceFile)), new PdfImporter.PdfImportListener() {
                        @Override
                        public void onFinishImport(ArchiveItem newDoc) {
                            hideProgressImportDialog();
                            // The new document is stored before DocumentActivity is started with
                            // its path. This activity then finishes, so any later archive instance
                            // reloads the store and rebuilds its sections in onCreate.
                            documentStore.add(newDoc);
                            Intent intent = new Intent(ArchiveActivity.this, DocumentActivity.class);
                            intent.putExtra("came_from", ArchiveActivity.this.getClass().getSimpleName());
                            intent.putExtra("doc_path", newDoc.getPath());
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }

                        @Override
                        public void onError() {
                            // On a failed PDF import the spinner is closed and a fixed English
                            // message is shown. Nothing is added to the store.
                            hideProgressImportDialog();
                            ToastHelper.showTextOnUiThread(ArchiveActivity.this, "Pdf file is corrupted.");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once the window is attached, when getRootWindowInsets can return the display
        // cutout. Ad-free users skip the ad container layout and the ad entirely.
        if(SettingsPrefs.adState != SettingsPrefs.AdsMode.ADFREE){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                // On API 28 and above the ad container is pushed below the cutout. For example, a
                // safe inset of 80 px gives a top margin of 80. Below API 28, safeInsetTop keeps
                // whatever value it already had.
                safeInsetTop = (cutout != null) ? cutout.getSafeInsetTop() : 0;
            }
            // Apply the margin to the FrameLayout
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
            params.topMargin = safeInsetTop;
            contentFrame.requestLayout();
            showAdIfAllowed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in a fixed order: first the FAB menu, then an expanded sort sheet,
        // then the search field. Only when none of these is showing does Back pause the ad and
        // open the exit dialog.
        if (isMenuOpen) {
            closeFabMenu();
        } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else if(isSearchVisible) hideSearchView();
        else {
            Log.e(TAG, "onBackPressed :: showExitDialog");
            pauseNativeAd();
            showExitDialog();
        }
    }

    @Override
    @SuppressLint({"NotifyDataSetChanged", "SourceLockedOrientationActivity"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Storage paths are set up before anything reads them; onAddFolderConfirm later joins
        // StoragePaths.documentsDir with the typed folder name to build a directory path.
        StoragePaths.initStoragePaths(this);
        // Clears any flag left over, so onResume after a fresh create runs the empty-header check.
        hasActivityResult = false;
        setContentView(LayoutIds.activity_archive);

        Log.e(TAG, "onCreate");

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        documentList =  (ArchiveRecyclerView) findViewById(ViewIds.archive_recycler);
        // Fixed size tells RecyclerView that changes to the adapter's contents do not change the
        // list's own dimensions, so it can skip re-measuring.
        documentList.setHasFixedSize(true);
        documentList.setLayoutManager(layoutManager);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        documentStore = new DocumentStore();
        // The store is loaded before the sections are built below, because the loop copies
        // whatever the store holds at this moment.
        documentStore.load();

        contentFrame = (FrameLayout) findViewById(ViewIds.ad_container);

        Intent dataIntent;
        // coming back from DocumentActivity: select the document that was open there
        if (came_from.equals(DocumentActivity.class.getSimpleName())) {
            dataIntent = getIntent();
            if (dataIntent != null) {
                String doc_path = dataIntent.getStringExtra("doc_path");
                documentStore.setCurrentDocument(doc_path);
            }
        }

        // инициализируем список документов
        adapter = new ItemAdapter();
        // Both sections are recreated on each onCreate, replacing the static references left by
        // any earlier instance.
        mainSection = new ItemSection();
        searchSection = new ItemSection();

        int size = documentStore.getItems().size();
        ArchiveItem documentItem;
        // Each store item becomes one row model. A FolderItem contributes its expandable group, so
        // its documents can be shown under it; a DocumentFolder becomes a plain row; items of any
        // other type are skipped.
        for (int i = 0; i<size; i++){
            documentItem = documentStore.getItem(i);
            if(documentItem instanceof FolderItem){
                FolderBindingItem folderBindingItem = new FolderBindingItem(documentItem, itemActionListener, documentClickListener, searchQueryProvider);
                mainSection.add(folderBindingItem.getExpandableGroup());
            }
            else if(documentItem instanceof DocumentFolder){
                DocumentBindingItem documentBindingItem = new DocumentBindingItem(documentItem, itemActionListener, documentClickListener, searchQueryProvider);
                mainSection.add(documentBindingItem);
            }
        }

        // Only mainSection is attached at start; searchSection enters the adapter only through the
        // query listener.
        adapter.addSection(mainSection);
        adapter.notifyDataSetChanged();

        documentList.setAdapter(adapter);
        mainHandler = new Handler(Looper.getMainLooper());
        analytics = FirebaseAnalytics.getInstance(this);

        //Initialize BillingClient
        billingManager = new PurchaseFlow();
        // Only the purchase-completed callback is supplied; the other listener slots are passed as
        // null.
        billingManager.initWithListeners(this, false, null, plan -> onPurchaseCompleted(plan), null);

        // view binding:
        headerImage = (ImageView) findViewById(ViewIds.empty_image);
        dimView = findViewById(ViewIds.dim_view);
        bottomSheet = BottomSheetBehavior.from((LinearLayout) findViewById(ViewIds.bottom_sheet));
        ImageButton sort_docs = findViewById(ViewIds.sort_docs);
        // If there are documents, a refreshDocumentList call is posted, which stops any fling. The
        // button then toggles the sort sheet: expanding it pauses the ad, and a sheet that is
        // already expanded collapses. Any open FAB menu is closed as well.
        sort_docs.setOnClickListener(v-> {
            if(!documentStore.isEmpty()) {
                documentList.post(() -> {
                    refreshDocumentList();
                });
            }
            if(bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                pauseNativeAd();
            }
            else bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            closeFabMenu(); // close fab menu if opened
        });
        searchView = findViewById(ViewIds.search_view);
        // Stopping the scroll first keeps the list from moving while the search field expands, and
        // setIconified(false) opens the field for typing.
        searchView.setOnClickListener( v -> {
            documentList.stopScroll();
            searchView.setIconified(false);
        });

        ImageView searchRemove = findViewById(ViewIds.search_remove);
        // Acts in two steps. A first tap with text clears the query, which triggers the query
        // listener. A second tap, on an empty query, hides the search field.
        searchRemove.setOnClickListener( v -> {
            if(searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
                //to make it follow to OnQueryTextListener
            }
            else {
                hideSearchView();
            }
        });

        ImageButton searchButton = findViewById(ViewIds.search_button);
        searchButton.setOnClickListener(this::onMainButtonClick);

        setupSearchListener();
        // Listen to sheet slide and state
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onSlide(@NonNull View bs, float slideOffset) {
                if(slideOffset > 0) {
                    dimView.setVisibility(View.VISIBLE);
                    dimView.setAlpha(slideOffset);
                    pauseNativeAd();
                }
            }
            @Override public void onStateChanged(@NonNull View bs, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dimView.setVisibility(View.GONE);
                    showAdIfAllowed();
                }
            }
        });

        // Initialize FAB Menu views
        fabMenuLayout = findViewById(ViewIds.fab_menu_layout);
        fabButton = findViewById(ViewIds.fab_button);
        cameraFab = findViewById(ViewIds.camera_fab);
        importMenuFab = findViewById(ViewIds.import_fab);
        addFolderFab = findViewById(ViewIds.add_folder_fab);
        cameraLabel = findViewById(ViewIds.camera_label);
        importMenuLabel = findViewById(ViewIds.import_label);
        addFolderLabel = findViewById(ViewIds.add_folder_label);

        // The header stays visible only when the store is empty; it is never made visible again in
        // this class.
        if(!documentStore.isEmpty()) headerImage.setVisibility(View.GONE);
        setListeners();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Redraws the rows from whichever section is currently attached each time the screen
        // returns to the foreground.
        adapter.notifyDataSetChanged();
        // A pro purchase recorded anywhere in SettingsPrefs hides the upgrade banner on resume.
        if(SettingsPrefs.proVersion) hideProBanner();
        if(!hasActivityResult) {
            if (!documentStore.isEmpty()) headerImage.setVisibility(View.GONE);
        }

        // A sort sheet that was left expanded is collapsed on resume, so the ad that it paused can
        // be shown again.
        if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // The native ad is attached to contentFrame on every resume, and the activity-result flag
        // is cleared for the next cycle.
        alrenoNativeAd.attach(contentFrame);
        hasActivityResult = false;
    }
    /**
     * Only stops an ongoing scroll or fling; it does not touch the sections or the adapter.
     */
    private static void refreshDocumentList(){
        documentList.stopScroll();
    }

    /**
     * With an empty store, a centred toast appears and search is not opened. Otherwise the button
     * toggles search according to the field's current visibility, closing the FAB menu first.
     */
    private void onMainButtonClick(View view) {
        documentList.stopScroll();
        if(documentStore.isEmpty()){
            ToastHelper.showTextWithGravity(this, getString(StringIds.no_documents), Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        searchView.clearFocus();
        if(isMenuOpen) closeFabMenu();
        if(searchView.getVisibility() == View.GONE) showSearchView();
        else hideSearchView();
    }

    private void onAddFolderClick(View view) {
        // Logs the analytics event, pauses the ad and then opens the add-folder dialog; that
        // dialog's dismiss listener shows the ad again.
        analytics.logEvent("archive_import", null);
        pauseNativeAd();
        showAddFolderDialog();
    }

    private void onSettingsClick(View view) {
        Intent settingsIntent = new Intent(ArchiveActivity.this, SettingsActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(settingsIntent);
    }

    /**
     * Turns off the rating prompt and saves Rate=true before leaving, so the preference is stored
     * even if no store app opens.
     */
    private void onRateClick(View view) {
        AppData.ratePromptEnabled = false; // обнуляем флаг промптинга
        SettingsPrefs.rate = true;
        SettingsPrefs.saveBoolean("Rate", true);

        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The flags open the store page in its own task and keep it out of this activity's
        // history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (Exception e) {
            // If no app handles the market Uri, startActivity throws and the same package page is
            // opened as a web link instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Restores the bottom banner that the offline pro-banner path hid before showing the plan
     * dialog.
     */
    private void onSubscriptionDialogDismissed(DialogInterface dismissedDialog) {
        showBottomAdBanner();
    }

    /**
     * Static helper that uses the static billingManager, so it runs against the PurchaseFlow
     * created by the latest onCreate.
     */
    private static void launchPurchaseFlow(Activity activity, ProductDetails details, String planId) {
        billingManager.launchPurchase(activity, details, planId);
    }

    private void onPurchaseDialogDismissed(DialogInterface dismissedDialog) {
        isPurchaseDialogShown = false;
        showAdIfAllowed();
    }

    /**
     * The flag is set before the null check, and only a dialog that is actually shown can clear it
     * again through its dismiss listener.
     */
    private void showPurchaseDialog(ProductDetails details) {
        pauseNativeAd();
        isPurchaseDialogShown = true;
        if (details != null)
            PlanDialogs.showSubscriptionDialog(this, details,
                    plan -> launchPurchaseFlow(this, details, plan),
                    dismissedDialog -> onPurchaseDialogDismissed(dismissedDialog));
    }

    /**
     * Switches the app to ad-free and pro in memory, persists the pro flag, hides the upgrade
     * banner and attaches the ad container again.
     */
    private void onPurchaseCompleted(PurchaseFlow.Plan result) {
        // Update state
        SettingsPrefs.adState = SettingsPrefs.AdsMode.ADFREE;
        SettingsPrefs.proVersion = true;
        SettingsPrefs.saveBoolean("Pro version", true);
        hideProBanner();
        alrenoNativeAd.attach(contentFrame);
    }

    private void postPurchaseDialog(ProductDetails details) {
        // Whatever thread the subscription query calls back on, the dialog is built on the main
        // thread through mainHandler.
        mainHandler.post(() -> showPurchaseDialog(details));
    }

    private void onFabMenuToggleClick(View view) {
        // The FAB toggles the menu using the static isMenuOpen flag.
        if (isMenuOpen) {
            closeFabMenu();
        } else {
            openFabMenu();
        }
    }

    private void onFabMenuBackgroundClick(View view) {
        if (isMenuOpen) {
            closeFabMenu();
        }
    }

    /**
     * Logs the event, closes the menu and starts a brand-new document in the camera.
     * openCameraForNewDocument finishes this activity.
     */
    private void onCameraClick(View view) {
        analytics.logEvent("archive_camera", null);
        closeFabMenu();
        openCameraForNewDocument();
    }

    private void onImportMenuClick(View view) {
        // Leaves the FAB menu open while the import popup is anchored to the import button; each
        // popup option closes the menu itself.
        analytics.logEvent("archive_import", null);
        // Show popup menu for import options
        showImportMenu(view);
    }

    /**
     * Empties the name field only; the dialog stays open.
     */
    private static void clearEditText(EditText mainEditText, View dialogOption) {
        mainEditText.setText("");
    }

    private static void dismissDialogClick(AlertDialog addFolderDialog, View dialogOption) {
        addFolderDialog.dismiss();
    }

    /**
     * Trims the typed name, so "  Receipts " becomes "Receipts", and then checks it with the
     * store's validator. Only after every known error code has been ruled out does it try to
     * create the directory.
     */
    private void onAddFolderConfirm(EditText mainEditText, AlertDialog addFolderDialog, View dialogOption) {
        String folderName = mainEditText.getText().toString().trim();

        int result = documentStore.validateFolderName(folderName);
        int errorMessageId = -1;
        // Validator codes 301 to 304 each map to their own error string. A code outside these four
        // falls through to the mkdirs attempt.
        if (result == 301) {
            errorMessageId = StringIds.image_not_found_error;
        } else if (result == 302) {
            errorMessageId = StringIds.part_of_name_error;
        } else if (result == 304) {
            errorMessageId = StringIds.invalid_name_error;
        } else if (result == 303) {
            errorMessageId = StringIds.empty_name_error;
        } else if (new File(StoragePaths.documentsDir + folderName).mkdirs()) {
            // A successful create adds the folder to the store and puts its expandable group at
            // position 0 of mainSection. The menu then closes, the dialog is dismissed, and the
            // list scrolls to the new row at the top.
            ArchiveItem newFolder = new FolderItem(StoragePaths.documentsDir + folderName);
            documentStore.add(newFolder);
            FolderBindingItem bindingItem = new FolderBindingItem(newFolder, itemActionListener, documentClickListener, searchQueryProvider);
            mainSection.insert(0, bindingItem.getExpandableGroup());
            adapter.notifyItemChanged(0);
            documentList.postInvalidate();

            closeFabMenu();
            Log.e(TAG, "showAddFolderDialog :: item added = " + newFolder.getPath());
            addFolderDialog.dismiss();
            documentList.scrollToPosition(0);
            return;
        } else {
            errorMessageId = StringIds.other_errors;
        }
        // Every failure keeps the dialog open and shows the matching message, so the user can edit
        // the name and try again.
        ToastHelper.showResourceSafely(this, errorMessageId);
    }

    private void onAddFolderDialogDismissed(DialogInterface dismissedDialog) {
        showAdIfAllowed();
    }

    private static void onDeleteCancelClick(AlertDialog deleteDialog, View dialogOption) {
        deleteDialog.dismiss();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onDeleteConfirm(ArchiveItem itemForDelete, BindingItem bindingItem, AlertDialog deleteDialog, android.view.View dialogOption) {
        documentStore.remove(itemForDelete);
        itemForDelete.delete();// delete item's folder on storage
        if (bindingItem instanceof FolderBindingItem) {
            mainSection.remove(((FolderBindingItem) bindingItem).getExpandableGroup());
        } else {
            // A document inside a folder is found by scanning mainSection for the
            // FolderBindingItem whose folder name equals the document's parent name. The
            // document's row is removed from that group, and the loop stops at the first match.
            if (((DocumentFolder) itemForDelete).isInFolder()) {
                int size = mainSection.size();
                for (int i = 0; i < size; i++) {
                    Log.e(TAG, "deleting item :: i = " + i + " :: " + mainSection.getItem(i));
                    if (mainSection.getItem(i) instanceof FolderBindingItem) {
                        ArchiveItem folderItem = (FolderItem) ((FolderBindingItem) mainSection.getItem(i)).getDocumentItem();
                        Log.e(TAG, "deleting item :: folderItem.getName() = " + folderItem.getName() + "; itemForDelete.getName() = " + itemForDelete.getParentName());
                        if (folderItem.getName().contentEquals(itemForDelete.getParentName())) {
                            Log.e(TAG, "deleting item :: ((FolderBindingItem) mainSection.getItem(i)).getExpandableGroup() = " + ((FolderBindingItem) mainSection.getItem(i)).getExpandableGroup().toString());
                            ((FolderBindingItem) mainSection.getItem(i)).getExpandableGroup().remove(bindingItem);
                            break;
                        }
                    }
                }
            } else {
                mainSection.remove(bindingItem);
            }
            // removeFromFolder runs only after the row search above, because that search depends
            // on isInFolder still being true.
            if (((DocumentFolder) itemForDelete).isInFolder()) ((DocumentFolder) itemForDelete).removeFromFolder();
        }
        // A full data-set refresh is needed because removing a row from a group can shift the
        // positions of the rows after it.
        adapter.notifyDataSetChanged();
        documentList.invalidate();
        deleteDialog.dismiss();
    }

    private void onDeleteDialogDismissed(DialogInterface dismissedDialog) {
        showAdIfAllowed();
    }

    /**
     * Clears InterstitialManager.adDismissed and then closes every activity in this task that
     * shares this affinity.
     */
    private void onExitConfirm(DialogInterface dialog, int which) {
        InterstitialManager.adDismissed = false;
        finishAffinity();
    }

    /**
     * Cancel only closes the dialog; the dismiss listener then lets the ad show again.
     */
    private static void onExitCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onExitDialogDismissed(DialogInterface dismissedDialog) {
        showAdIfAllowed();
    }

    /**
     * Restores the camera button and label from the zero scale and alpha left by
     * animateOutCameraFab. The 3f overshoot makes them pop slightly past full size before
     * settling.
     */
    private void animateInCameraFab() {
        cameraFab.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
        cameraLabel.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
    }

    private void animateInImportMenuFab() {
        importMenuFab.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
        importMenuLabel.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
    }

    private void animateInAddFolderFab() {
        addFolderFab.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
        addFolderLabel.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator(3f))
                .start();
    }

    /**
     * Both options end with request code 3. The browser option calls openFilePicker(2), which uses
     * code 3 for images, and the gallery option uses ACTION_PICK, also with code 3. Unknown item
     * ids are consumed too, without any action.
     */
    private boolean onImportMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.import_browser) {
            analytics.logEvent("archive_import_browser", null);
            closeFabMenu();
            openFilePicker(2);
            return true;
        } else if (itemId == ViewIds.import_gallery) {
            analytics.logEvent("archive_import_gallery", null);
            closeFabMenu();
            loadGalleryActivity();
            return true;
        }
        return true;
    }

    private static void clearRenameText(EditText mainEditText, View dialogOption) {
        mainEditText.setText("");
    }

    private static void dismissRenameDialogClick(AlertDialog renameDialog, View dialogOption) {
        renameDialog.dismiss();
    }
    /**
     * Reads the name without trimming and passes it to ArchiveItem.rename. Code 0 refreshes the
     * list and closes the dialog; codes 1, 2, 3 and 5 show an error and keep the dialog open; any
     * other code returns without a message.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void onRenameConfirm(EditText mainEditText, ArchiveItem itemForRename, AlertDialog renameDialog, android.view.View dialogOption) {
        String newName = mainEditText.getText().toString();
        Log.e(TAG, "showRenameProjectDialog :: new doc name = " + newName);
        int result = itemForRename.rename(newName);
        int errorMessageId = -1;

        if (result == 0) {
            adapter.notifyDataSetChanged();
            documentList.invalidate();
            analytics.logEvent("archive_rename", null);
            renameDialog.dismiss();
            return;
        } else if (result == 3) {
            errorMessageId = StringIds.rename_error;
        } else if (result == 2 || result == 1) {
            errorMessageId = StringIds.wrong_name_error;
        } else if (result == 5) {
            errorMessageId = StringIds.other_errors;
        }
        else return;

        ToastHelper.showResourceSafely(this, errorMessageId);

    }

    private void onRenameDialogDismissed(DialogInterface dismissedDialog) {
        showAdIfAllowed();
    }

    /**
     * Reflection calls setOptionalIconsVisible(true) on the popup's menu object so that the icons
     * declared in the menu resource are drawn. If the method is missing or the call fails, the
     * exception is swallowed and the popup is shown without icons.
     */
    public static void enableOptionalIcons(PopupMenu popup) {
        try {
            Method method = popup.getMenu().getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(popup.getMenu(), true);
        } catch (Exception e) {
        }
    }

    /**
     * Passed to each binding item when it is created, so row rename and delete actions come back
     * here and open the dialogs after the ad is paused.
     */
    private final ItemActionListener itemActionListener = new ItemActionListener() {
        @Override
        public void onRenameClick(ArchiveItem documentItem) {
            Log.e(TAG, "onRenameClick");
            pauseNativeAd();
            showRenameDialog(documentItem);
        }

        @Override
        public void onDeleteClick(BindingItem bindingItem, int selectedPosition) {
            Log.e(TAG, "onDeleteClick");
            pauseNativeAd();
            showDeleteDialog(bindingItem);
        }
    };
    // --- SearchQueryProvider used by adapters/views ---
    private final SearchQueryProvider searchQueryProvider = new SearchQueryProvider() {
        @Override
        public String getQuery() {
            return searchView.getQuery().toString();
        }
        @Override
        public boolean hasSearchView() {
            // indicate whether search field exists
            return searchView != null;
        }
    };

    private void setupSearchListener() {
        // Each text change rebuilds searchSection from the full store and then swaps it into the
        // adapter in place of mainSection.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public boolean onQueryTextChange(String newText) {
                int size = documentStore.getCount();
                ItemGroup bindingItem;
                if (size > 0) {
                    searchSection.clear();
                    for (int i = 0; i < size; i++) {
                        ArchiveItem item = documentStore.getItem(i);
                        // The match is a case-insensitive substring test: the query "REC" matches
                        // "Receipts". An empty query matches every name, because contains("") is
                        // always true.
                        if (item.getName().toLowerCase().contains(newText.toLowerCase())) {

                            if (item instanceof FolderItem) {
                                bindingItem = new FolderBindingItem(item, itemActionListener, documentClickListener, searchQueryProvider).getExpandableGroup();
                                searchSection.add(bindingItem);
                            } else if (item instanceof DocumentFolder) {
                                searchSection.add(new DocumentBindingItem(item, itemActionListener, documentClickListener, searchQueryProvider));
                            }
                        }
                    }

                }
                // Clearing first keeps exactly one section in the adapter; hideSearchView swaps
                // mainSection back in the same way.
                adapter.clearSections(); // clear section model cash in adapter
                adapter.addSection(searchSection);

                adapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returns true so the submit is consumed; filtering has already happened on each
                // text change.
                return true;
            }
        });
    }
    /**
     * Passed to the binding items; it handles taps that open a document, start the camera for a
     * document, or add a document to a folder.
     */
    private final DocumentClickListener documentClickListener = new DocumentClickListener() {
        @Override
        public void onAddDocumentClick(int pos, FolderItem doc) {
            // The new document goes inside the folder. Its name is "New Doc " followed by the
            // current time in ArchiveItem.dateFormat.
            DocumentFolder newDocumentT = new DocumentFolder(doc.getPath() + StoragePaths.separator + "New Doc " + ArchiveItem.dateFormat.format(new Date()));
            // The new document is registered with the folder before the camera opens, so the
            // camera receives the path of a document the folder already holds.
            doc.addDocument(newDocumentT);

            openDocumentCamera(newDocumentT);
        }

        // Kept per listener instance and used to ignore taps that come less than 500 ms after the
        // last accepted one.
        long lastClickTime = 0;
        @Override
        public void onDocumentClick(int pos, DocumentFolder doc) {
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - lastClickTime;
            // For example, with an accepted tap at t = 10000 ms, a second tap at 10300 gives a
            // difference of 300 and is dropped, while a tap at 10600 gives 600 and opens the
            // document.
            if(timeDiff > 500L) {
                lastClickTime = currentTime;

                // Hides the search field before leaving the screen.
                if(searchView!=null) searchView.setVisibility(View.GONE);

                Intent docIntent = new Intent(ArchiveActivity.this, DocumentActivity.class);
                docIntent.putExtra("came_from", ArchiveActivity.this.getClass().getSimpleName());
                // SELECTED_ID carries the adapter position of the tapped row, and doc_path carries
                // the document's path; the archive then finishes.
                docIntent.putExtra("SELECTED_ID", pos);
                docIntent.putExtra("doc_path", doc.getPath());

                startActivity(docIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }

        @Override
        public void onDocumentCameraClick( DocumentFolder doc) {
            openDocumentCamera(doc);
        }
    };

    public void showExitDialog() {
        // Yes closes the app's activities, No only dismisses the dialog, and any dismissal lets
        // the ad show again.
        Dialog exitDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, DimenIds.dialog_theme)).setMessage(getBaseContext().getString(StringIds.exit_question))
                .setPositiveButton(getBaseContext().getString(StringIds.yes), (dialog, which) -> onExitConfirm(dialog, which))
                .setNegativeButton(getBaseContext().getString(StringIds.no), (dialog, which) -> onExitCancel(dialog, which)).setOnDismissListener(dialog -> onExitDialogDismissed(dialog))
                .create();
        // The transparent window background lets only the themed dialog content show, without the
        // default white panel behind it.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // Clear the default white background
        exitDialog.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void showRenameDialog(ArchiveItem documentItem) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View renameDialogView = layoutInflater.inflate(LayoutIds.dialog_edit_name, null);

        EditText mainEditText = (EditText) renameDialogView.findViewById(ViewIds.edit_name);
        mainEditText.setText(documentItem.getName());
        mainEditText.setSelection(mainEditText.getText().length()); // set cursor at the end
        AlertDialog renameDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, null))
                .setView(renameDialogView)
                .setCancelable(true)
                .create();

        renameDialogView.findViewById(ViewIds.clear_name).setOnClickListener(dialogOption -> clearRenameText(mainEditText, dialogOption));
        renameDialogView.findViewById(ViewIds.cancel_button).setOnClickListener(dialogOption -> dismissRenameDialogClick(renameDialog, dialogOption));
        renameDialogView.findViewById(ViewIds.ok_button).setOnClickListener(confirmClick -> onRenameConfirm(mainEditText, documentItem, renameDialog, confirmClick));
        renameDialog.setOnDismissListener(dismissedDialog -> onRenameDialogDismissed(dismissedDialog));
        renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        renameDialog.show();
        mainEditText.requestFocus();
        // Once shown, the focus-blocking and input-method flags are cleared and the soft keyboard
        // is forced visible, so typing can start at once in the name field.
        renameDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    /**
     * Builds the import popup in the popup theme, forces its menu icons on, and sends selections
     * to onImportMenuItemSelected.
     */
    public void showImportMenu(View anchor) {
        ContextThemeWrapper wrapper =
                new ContextThemeWrapper(ArchiveActivity.this, DimenIds.popup_theme);
        PopupMenu popup = new PopupMenu(wrapper, anchor);
        popup.inflate(RawIds.import_menu);
        enableOptionalIcons(popup);
        popup.setOnMenuItemClickListener(item -> onImportMenuItemSelected(item));
        popup.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void showDeleteDialog(BindingItem bindingItem) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View deleteDialogView = layoutInflater.inflate(LayoutIds.dialog_delete, null);

        ArchiveItem itemForDelete = bindingItem.getDocumentItem();

        String dialogAssertion = this.getString(StringIds.delete_question) + " " + itemForDelete.getName() + "?";
        ((TextView) deleteDialogView.findViewById(ViewIds.delete_message)).setText(dialogAssertion);
        AlertDialog deleteDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, null))
                .setView(deleteDialogView)
                .setCancelable(true)
                .create();

        deleteDialogView.findViewById(ViewIds.delete_cancel).setOnClickListener(dialogOption -> onDeleteCancelClick(deleteDialog, dialogOption));
        deleteDialogView.findViewById(ViewIds.delete_confirm).setOnClickListener(dialogOption -> onDeleteConfirm(itemForDelete, bindingItem, deleteDialog, dialogOption));

        deleteDialog.setOnDismissListener(dismissedDialog -> onDeleteDialogDismissed(dismissedDialog));
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.show();
    }

    /**
     * Reuses the edit-name layout with its title and OK label replaced, and starts with the
     * new_folder string selected for editing. OK goes to onAddFolderConfirm.
     */
    public void showAddFolderDialog() {
        View addFolderDialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_edit_name, null);

        EditText mainEditText = (EditText) addFolderDialogView.findViewById(ViewIds.edit_name);
        // setText with a resource id loads the localised default folder name.
        mainEditText.setText(StringIds.new_folder);
        mainEditText.setSelection(mainEditText.getText().length());
        AlertDialog addFolderDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, null))
                .setView(addFolderDialogView)
                .setCancelable(true)
                .create();

        ((TextView) addFolderDialogView.findViewById(ViewIds.dialog_title)).setText(StringIds.add_folder);
        addFolderDialogView.findViewById(ViewIds.clear_name).setOnClickListener(dialogOption -> clearEditText(mainEditText, dialogOption));
        addFolderDialogView.findViewById(ViewIds.cancel_button).setOnClickListener(dialogOption -> dismissDialogClick(addFolderDialog, dialogOption));
        TextView tvOk = (TextView) addFolderDialogView.findViewById(ViewIds.ok_button);
        tvOk.setText(StringIds.create);
        tvOk.setOnClickListener(confirmClick -> onAddFolderConfirm(mainEditText, addFolderDialog, confirmClick));

        addFolderDialog.setOnDismissListener(dismissedDialog -> onAddFolderDialogDismissed(dismissedDialog));
        addFolderDialog.setCancelable(true);
        addFolderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        addFolderDialog.show();
        mainEditText.requestFocus();
        addFolderDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        addFolderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The native ad stays hidden while the FAB menu is open or a purchase dialog is up; every
     * other dismissal path ends here.
     */
    private void showAdIfAllowed() {
        if (isMenuOpen) return;
        if (isPurchaseDialogShown) return;
        alrenoNativeAd.show();
    }
    private void pauseNativeAd()
    {
        alrenoNativeAd.hide();
    }
    /**
     * Option 1 opens a chooser for PDFs with request code 1, and option 2 asks for images with
     * request code 3. Any other value returns without doing anything.
     */
    public void openFilePicker(int optionPdf1Image2) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if(optionPdf1Image2 == 1){
            intent.setType("application/pdf");
            try {
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
                return;
            } catch (Exception e) {
            }
        }
        else if(optionPdf1Image2 == 2){
            intent.setType("image/*");
            try {
                startActivityForResult(intent, 3);
                return;
            } catch (Exception e) {
            }

        }
        else return;
        // Reached only when starting the picker threw, for example when no app can handle the
        // intent, and a short toast is shown instead.
        Toast.makeText(this, "Please install a File Explorer.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing the query first lets the query listener rebuild its section; mainSection is
     * attached afterwards, so the full list wins.
     */
    private void hideSearchView() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) documentList.getLayoutParams();
        searchView.setVisibility(View.GONE);
        // lp is the list's own LayoutParams object, changed in place, which removes the 180 px gap
        // that showSearchView added.
        lp.topMargin = 0;
        adapter.clearSections(); // clear and place the section model again
        adapter.addSection(mainSection);
        isSearchVisible = false;
    }
    private void showSearchView() {
        // Pushes the list down by 180 px to make room for the search field, then focuses and
        // expands the field.
        isSearchVisible = true;
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) documentList.getLayoutParams();
        searchView.setVisibility(View.VISIBLE);
        lp.topMargin = 180;
        documentList.setLayoutParams(lp);
        searchView.requestFocus();
        searchView.requestFocusFromTouch();
        searchView.setIconified(false);
        //open keyboard:
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input method is asked twice, once with a forced toggle and once with a direct show
        // request for the search view, so that the keyboard opens together with the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
    }

    private void openFabMenu() {
        // The list scroll stops and the ad is hidden before the flag is set. The FAB turns 45
        // degrees, the background fades in over 250 ms, and the three buttons pop in at 100, 200
        // and 300 ms.
        documentList.stopScroll();
        pauseNativeAd();
        isMenuOpen = true;

        // Rotate main FAB
        fabButton.animate()
                .rotation(45f)
                .withLayer()
                .setDuration(250)
                .setInterpolator(new OvershootInterpolator(10f))
                .start();

        // Show the menu background with fade-in
        fabMenuLayout.setVisibility(View.VISIBLE);
        fabMenuLayout.animate()
                .alpha(1f)
                .setDuration(250)
                .start();

        // Make buttons and labels visible
        cameraFab.setVisibility(View.VISIBLE);
        importMenuFab.setVisibility(View.VISIBLE);
        addFolderFab.setVisibility(View.VISIBLE);
        cameraLabel.setVisibility(View.VISIBLE);
        importMenuLabel.setVisibility(View.VISIBLE);
        addFolderLabel.setVisibility(View.VISIBLE);

        // Animate buttons appearing sequentially
        mainHandler.postDelayed(this::animateInCameraFab, 100);
        mainHandler.postDelayed(this::animateInImportMenuFab, 200);
        mainHandler.postDelayed(this::animateInAddFolderFab, 300);
    }

    private void closeFabMenu() {
        // Clearing the flag first matters, because hideFabMenuLayout calls showAdIfAllowed about
        // 550 ms later and would otherwise be blocked. The timeline is: add-folder out at 0,
        // import at 100, camera at 200, and background fade at 300, which lasts 250 ms.
        isMenuOpen = false;

        // Animate main FAB rotation back
        fabButton.animate()
                .rotation(0f)
                .withLayer()
                .setDuration(300)
                .setInterpolator(new OvershootInterpolator(10f))
                .start();

        // Animate buttons disappearing sequentially (reverse order)
        animateOutAddFolderFab();
        mainHandler.postDelayed(this::animateOutImportMenu, 100);
        mainHandler.postDelayed(this::animateOutCameraFab, 200);

        // Fade out the background after buttons disappear
        mainHandler.postDelayed(this::animateOutFabMenuLayout, 300);
    }

    private void hideAddFolderFab() {
        addFolderFab.setVisibility(View.GONE);
    }

    private void hideAddFolderLabel() {
        addFolderLabel.setVisibility(View.GONE);
    }

    /**
     * Each animate-out shrinks and fades its button and label over 200 ms, and their end actions
     * set them to GONE so they stop receiving touches.
     */
    private void animateOutAddFolderFab() {
        addFolderFab.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .setDuration(200)
                .withEndAction(this::hideAddFolderFab)
                .start();

        addFolderLabel.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(200)
                .withEndAction(this::hideAddFolderLabel)
                .start();
    }

    private void hideCameraFab() {
        cameraFab.setVisibility(View.GONE);
    }

    private void hideCameraLabel() {
        cameraLabel.setVisibility(View.GONE);
    }

    private void animateOutCameraFab() {
        cameraFab.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .setDuration(200)
                .withEndAction(this::hideCameraFab)
                .start();

        cameraLabel.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(200)
                .withEndAction(this::hideCameraLabel)
                .start();
    }

    private void hideImportMenuFab() {
        importMenuFab.setVisibility(View.GONE);
    }

    private void hideImportMenuLabel() {
        importMenuLabel.setVisibility(View.GONE);
    }

    private void animateOutImportMenu() {
        importMenuFab.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .setDuration(200)
                .withEndAction(this::hideImportMenuFab)
                .start();

        importMenuLabel.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(200)
                .withEndAction(this::hideImportMenuLabel)
                .start();
    }

    /**
     * Runs when the background fade ends; this is the point where the ad is allowed back.
     */
    private void hideFabMenuLayout() {
        fabMenuLayout.setVisibility(View.GONE);
        showAdIfAllowed();
    }

    private void animateOutFabMenuLayout() {
        fabMenuLayout.animate()
                .alpha(0f)
                .setDuration(250)
                .withEndAction(this::hideFabMenuLayout)
                .start();
    }
    // Opens the camera for a new document
    public void openCameraForNewDocument() {
        // Create a new document
        ArchiveItem newDocument = new DocumentFolder();
        // add returns the new document's index in the store, and that index is sent as SELECTED_ID
        // together with its path. The archive then finishes.
        int selectedId = documentStore.add(newDocument);

        Intent cameraIntent = new Intent(this, CameraAlrenoActivity.class);
        cameraIntent.putExtra("came_from", ArchiveActivity.class.getSimpleName());
        cameraIntent.putExtra("doc_path", newDocument.getPath());
        cameraIntent.putExtra("SELECTED_ID", selectedId);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(cameraIntent);
        finish();
    }
    /**
     * Reopens the camera for an existing document, passing only its path; no SELECTED_ID is sent
     * here.
     */
    public void openDocumentCamera(DocumentFolder doc) {
        Intent cameraIntent = new Intent(this, CameraAlrenoActivity.class);
        cameraIntent.putExtra("came_from", ArchiveActivity.class.getSimpleName());
        cameraIntent.putExtra("doc_path", doc.getPath());
        startActivity(cameraIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
    public void hideProBanner() {
        // INVISIBLE rather than GONE, so the banner's space in the layout is kept.
        findViewById(ViewIds.pro_banner).setVisibility(View.INVISIBLE);
    }
    /**
     * Created lazily by showProgressImportDialog and reused for later imports; it stays null until
     * the first import starts.
     */
    private ProgressDialog importProgressDialog;
    private void hideProgressImportDialog() {
        // Guards against a dialog that was never created or is already closed, so the import
        // callbacks can call this without checking first.
        if (importProgressDialog != null && importProgressDialog.isShowing()) {
            importProgressDialog.dismiss();
        }
    }

    /**
     * Opens the media store's image picker with request code 3, the same code used by the image
     * file browser.
     */
    private void loadGalleryActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivityForResult(intent, 3);
    }

    /**
     * Wires the FAB menu, the settings, rate and pro-banner buttons to their handlers; called at
     * the end of onCreate, after all views are bound.
     */
    private void setListeners() {
        fabButton.setOnClickListener(this::onFabMenuToggleClick);
        // Close menu when clicking background
        fabMenuLayout.setOnClickListener(this::onFabMenuBackgroundClick);

        // Camera button listener
        cameraFab.setOnClickListener(this::onCameraClick);

        // Import menu
        importMenuFab.setOnClickListener(this::onImportMenuClick);

        // Add folder button
        addFolderFab.setOnClickListener(this::onAddFolderClick);

        findViewById(ViewIds.settings_button).setOnClickListener(this::onSettingsClick);

        findViewById(ViewIds.rate_button).setOnClickListener(this::onRateClick);

        // When offline, the bottom banner is hidden and the plan dialog is shown; its dismissal
        // brings the banner back. When online, the default subscription details are fetched, and
        // postPurchaseDialog shows the purchase dialog on the main thread.
        findViewById(ViewIds.pro_banner).setOnClickListener(v -> {
            analytics.logEvent("archive_subscription", null);
            if(!NetworkMonitor.isNetworkConnected(this)) {
                hideBottomAdBanner();
                PlanDialogs.showPlanDialog(this, this::onSubscriptionDialogDismissed);
                return;
            }
            billingManager.queryDefaultSubsAsync(this::postPurchaseDialog);
        });
    }

    private void showProgressImportDialog() {
        if (importProgressDialog == null) {
            // Built once as a non-cancelable, indeterminate spinner, so Back cannot close it while
            // an import is running.
            importProgressDialog = new ImmersiveProgressDialog(this, DimenIds.dialog_theme);
            importProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            importProgressDialog.setIndeterminate(true);
            importProgressDialog.setMessage(getString(StringIds.importing));
            importProgressDialog.setCancelable(false);
        }
        importProgressDialog.show();
        // The background drawable is applied after every show, because the window returned by
        // getWindow is used only once the dialog is visible.
        importProgressDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableRes.progress_background));
    }

}
