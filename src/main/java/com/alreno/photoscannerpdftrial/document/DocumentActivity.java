/*
 * Shows one scanned document's pages in a swipeable pager and runs every action on them: the menu
 * and share bottom sheets, rename, delete, restore, OCR, import, rating and camera hand-offs.
 * onCreate reads the document path and start page from the launching intent, builds a
 * DocumentFolder and gives its page list to the pager adapter. Most actions either start another
 * screen with "came_from", "doc_path" and a page-index extra, or rebuild projectItem from its path
 * and give the new page list to the adapter again. Background work runs on one shared
 * single-thread executor and posts its results back through runOnUiThread. State is also shared
 * through static fields of other classes, such as Dimensions.bmp, StoragePaths.cacheRoot,
 * PdfSettings.quality and SettingsPrefs.
 */
package com.alreno.photoscannerpdftrial.document;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.pdfexport.BitmapLoader;
import app.pdfexport.ImageImporter;
import app.pdfexport.PageSharer;
import app.pdfexport.PdfExporter;
import app.pdfexport.PdfImporter;

import app.scan.AsyncRunner;
import app.scan.BitmapSaver;
import app.scan.FilePathResolver;
import app.scan.ToastHelper;

import billing.PurchaseFlow;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alreno.photoscannerpdftrial.OCRmanaging.MultiPageOCRActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRCropActivity;
import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.check_contour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.custom_activities.ActivityForPurchases;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.editor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.filters.FilterActivity;
import com.alreno.photoscannerpdftrial.settings.PdfSettings;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.start_screen.AppData;
import com.alreno.photoscannerpdftrial.ui.HighlightedImageView;
import com.alreno.photoscannerpdftrial.ui.ImmersiveProgressDialog;

import documents.ArchiveItem;
import documents.DocumentFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Activity for viewing and editing a document (project) containing multiple pages.
 * <p>
 * Features include:
 * <ul>
 *     <li>Page navigation and deletion</li>
 *     <li>Editing pages and restoring their original images</li>
 *     <li>Importing PDF files or images as new pages</li>
 *     <li>OCR processing for single or all pages</li>
 *     <li>Exporting & sharing the full document or selected page</li>
 *     <li>Document renaming</li>
 *     <li>Adding a new page via camera scanning</li>
 * </ul>
 * </p>
 */
public class DocumentActivity extends ActivityForPurchases {
    //region Constants
    private static final int IMPORT_PDF_REQUEST_CODE = 1;
    /**
     * Request codes let onActivityResult tell which picker returned: the image-file browser uses 2
     * and the system gallery uses 3.
     */
    private static final int IMPORT_JPG_REQUEST_CODE = 2;
    private static final int IMPORT_GALLERY_REQUEST_CODE = 3;
    /**
     * Passed by goToPhotoEditor when it starts the photo editor for a result.
     */
    public static final int REQUEST_CODE_EDIT = 1;
    /**
     * Intent extra key for the page index to open. onCreate reads it with a default of 0, and it
     * is written when starting the camera and contour screens.
     */
    public static final String SELECTED_IMAGE_ID = "SELECTED_ID";
    /**
     * Labels shown on the share sheet's format toggle. They are switched together with formatMode.
     */
    public static final String FORMAT_STRING_PDF = "PDF";
    public static final String FORMAT_STRING_JPG = "JPG";
    /**
     * Internal values for formatMode. They are only compared with each other, so all they need is
     * to differ.
     */
    private static final int FORMAT_MODE_PDF = 123;
    private static final int FORMAT_MODE_JPG = 124;
    //endregion

    //region Thread executor & static flags
    /**
     * Single-threaded executor for background work (e.g. image restoration).
     */
    private static final ExecutorService EXECUTOR_SERVICE =
            Executors.newSingleThreadExecutor();
    /**
     * Flags to track whether the share-tip or add-page-tip has already been shown.
     */
    private static boolean shareTipIsShowing = false, addPageTipIsShowing = false;
    //endregion

    //region UI components
    private ImageView ivShare;
    /**
     * Starts the camera flow through addPageToDoc. Its position on screen also places the add-page
     * tip.
     */
    private ImageButton addPageButton;
    private TextView pagerPageNumber;
    private TextView documentDate, documentName;
    /**
     * Tip overlays drawn over the share and add-page buttons. Each is given the screen size in
     * onCreate and a circle centre when its tip is shown.
     */
    private HighlightedImageView hivShare, hivAddPage;
    /**
     * Dim layer behind both bottom sheets. Its alpha follows the sheet's slide offset, and it is
     * hidden when a sheet collapses.
     */
    private View backDim;
    //endregion

    //region options menu components
    private BottomSheetBehavior<LinearLayout> menuSheetBehavior;
    private ImageButton menuButton;
    //endregion

    //region Paging & sharing
    private int selected_image_id;
    /**
     * The open document. It is replaced by a new DocumentFolder built from its path after a rename
     * or a PDF import, so its page list matches the files, and then handed to the adapter again.
     */
    private DocumentFolder projectItem;
    private PagerAdapter2 pagerAdapter;
    private ViewPager2 pager;
    /**
     * Set to true in onCreate. updateImageForSlider waits and refreshes the page image only while
     * it is true.
     */
    private boolean pagerIsIdle;

    private BottomSheetBehavior<ConstraintLayout> shareSheetBehavior;
    private RecyclerView shareRecyclerView;
    private ShareAdapter shareAdapter;
    private ImageView shareImage;
    private TextView shareDocSizeValue, shareFileSizeButton, tvShareTitle;
    /**
     * True means sharing and the size estimate cover the whole document; false means the current
     * page only. The share icon and OCR-all set it to true, and one_page_share sets it to false.
     */
    private boolean multiPage = true;

    //endregion

    //region Analytics & billing
    private FirebaseAnalytics mFirebaseAnalytics;
    /** @noinspection CanBeFinal*/
    public PurchaseFlow mBillingManager; // Billing flow & state flags
    //endregion

    //region Misc state flags
    public boolean cameAfterRename = false;
    /**
     * Set when an import picker is opened and cleared in onCreate. While it is true, onResume
     * skips updateImageForSlider.
     */
    public boolean loadFromGalleryFlag = false;
    /**
     * Star rating picked in the rate dialog, from 0 (none) to 5. It is read by the rate button and
     * by registerRateEvent.
     */
    public int numberOfStars = 0;
    private AlertDialog beautifulLoadingBar;
    private ProgressDialog progressImportDialog;
    /**
     * Path of a temporary PDF, set through setPathToTempPdfFile. Its bytes are copied to a
     * user-chosen location when result code 12 arrives.
     */
    private String pathToTempPdfFile;
    /**
     * PDF by default. The share-sheet toggle flips it, and the share listener uses it to choose
     * between PdfExporter and PageSharer.
     */
    private int formatMode = FORMAT_MODE_PDF;
    /**
     * Guards against opening a second rename dialog. It is set after show() and cleared by the
     * dialog's dismiss listener.
     */
    private boolean renameDialogIsShowing = false;
    //endregion

    // region activity cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any storage path is read, including the DocumentFolder built from
        // "doc_path" below.
        StoragePaths.initStoragePaths(this); // Ensure static storage paths are initialized

        setContentView(R.layout.pager_structure);               // Inflate layout

        // Cleared on each creation so the first onResume refreshes the slider image.
        loadFromGalleryFlag = false;

        // Initialize billing manager and listeners
        mBillingManager = new PurchaseFlow();
        // The pro listener changes static settings and saves the pro flag. hideBillingForm has no
        // screen work to do here.
        mBillingManager.initWithListeners(this, false, null, new PurchaseFlow.ProListener() {
            @Override
            public void gotPro(PurchaseFlow.Plan plan) {
                SettingsPrefs.adState = SettingsPrefs.AdsMode.ADFREE;
                SettingsPrefs.proVersion = true;
                SettingsPrefs.saveBoolean("Pro version", true);
                hideBillingForm(); //update screen buttons
            }
        }, null);

        cameAfterRename = false;

        // Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Extract intent parameters
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives page 0. A missing "doc_path" is still passed to DocumentFolder
            // as null.
            selected_image_id = intent.getIntExtra(SELECTED_IMAGE_ID, 0);
            String doc_path = intent.getStringExtra("doc_path");
            projectItem = new DocumentFolder(doc_path);
        }
        // Coming from the filter, camera or contour screens means a page was just added, so the
        // pager opens on the last page: with 4 pages the index becomes 3.
        if (came_from.contentEquals(FilterActivity.class.getSimpleName()) ||
                came_from.contentEquals(CameraAlrenoActivity.class.getSimpleName()) ||
                came_from.contentEquals(CheckContourActivity.class.getSimpleName()))
            selected_image_id = projectItem.getPages().size() - 1;
        // After contour checking, every page reloads its image from storage so the pager shows the
        // edited files rather than stale bitmaps.
        if (came_from.contentEquals(CheckContourActivity.class.getSimpleName())) {
            if (projectItem != null) {
                List<PageItem> pages = projectItem.getPages();
                if ((pages != null) && !(pages.isEmpty())) {  // ensure project not empty
                    for (int i = 0, n = pages.size(); i < n; i++)
                        pages.get(i).load();  // update images in PageItems
                }
            }
        }
        if (came_from.contentEquals(ArchiveActivity.class.getSimpleName())) {
            // Opening from the archive clears the cache root. processImageFromGallery sets it to
            // the path of a newly imported image.
            StoragePaths.cacheRoot = "";  // Reset cache root
        }

        // Initialize ViewPager2 and adapter
        pager = findViewById(R.id.pager);
        // The adapter starts empty. Its items are set further down, once the document's pages are
        // known.
        pagerAdapter = new PagerAdapter2(this, null);
        pager.setAdapter(pagerAdapter);
        // The holder callback turns pager swiping off while a page image is being touched, so
        // gestures on the image don't turn the page.
        pagerAdapter.setHolderCallback(pagerHolderCallback);


        // UI references
        documentName = findViewById(R.id.textViewPdfName);
        documentDate = findViewById(R.id.textViewPdfDate);
        backDim = findViewById(R.id.back_dim);
        menuSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetMenu));
        shareSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetShare));
        shareImage = findViewById(R.id.share_image);
        shareRecyclerView = findViewById(R.id.share_apps_recycler);
        // Share targets are laid out five per row in a vertical grid.
        shareRecyclerView.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false));
        shareAdapter = new ShareAdapter(this);
        shareAdapter.setOnShareItemClickListener(onShareItemClickListener);
        shareAdapter.setItems(AppData.shareTargets);
        shareRecyclerView.setAdapter(shareAdapter);
        pagerPageNumber = findViewById(R.id.document_page_edit_pager_page_count_text_view);
        ivShare = findViewById(R.id.tool_document_share);
        shareDocSizeValue = findViewById(R.id.share_size_value);
        addPageButton = findViewById(R.id.tool_document_add_page);
        shareFileSizeButton = findViewById(R.id.share_size_status);

        // Menu toggle behavior
        menuButton = findViewById(R.id.tool_document_menu);
        // One button both opens and closes the menu sheet: expanded goes to collapsed, and any
        // other state goes to expanded.
        menuButton.setOnClickListener(v ->
            menuSheetBehavior.setState(
                (menuSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
                        ? BottomSheetBehavior.STATE_COLLAPSED
                        : BottomSheetBehavior.STATE_EXPANDED
            )
        );
        // The menu sheet callback fades backDim with the slide and hides it once the sheet is
        // collapsed.
        menuSheetBehavior.addBottomSheetCallback(menuSheetCallback);

        // Share sheet callback to toggle backDim and title
        shareSheetBehavior.addBottomSheetCallback(shareSheetCallback);

        tvShareTitle = findViewById(R.id.share_title);
        tvShareTitle.setText(projectItem.getName());


        // Format toggle (PDF / JPG)
        TextView format = findViewById(R.id.share_format_type);
        // The label starts from formatMode, which is PDF on a fresh activity.
        format.setText(formatMode == FORMAT_MODE_PDF ? FORMAT_STRING_PDF : FORMAT_STRING_JPG);

        // Handle pager page changes
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The label is refreshed on every scroll-state change, so it follows the page the
                // pager settles on.
                update_page_number_tv();

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps selected_image_id in step with the visible page; gallery import later
                // builds the next page index from it.
                selected_image_id = position;
            }
        });
        // Each tap flips the mode and its label together, so the label always names the format the
        // share listener will use.
        format.setOnClickListener(view -> {
            if ( formatMode == FORMAT_MODE_PDF ) {
                formatMode = FORMAT_MODE_JPG;
                format.setText(FORMAT_STRING_JPG);
            } else {
                formatMode = FORMAT_MODE_PDF;
                format.setText(FORMAT_STRING_PDF);
            }
        });
        // Items must be set before setCurrentItem, because the pager ignores or clamps an index
        // beyond its current item count.
        pagerAdapter.setItems(projectItem.getPages());
        pager.setCurrentItem(selected_image_id);
        addPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("pager_camera", null);
                addPageToDoc();
            }
        });

        // Determine screen size for sizing sub-views
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen width and height in pixels are passed to the adapter and both tip overlays for
        // their layout.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        pagerAdapter.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);

        hivShare = findViewById(R.id.tip_share);
        hivShare.setColor(getResources().getColor(R.color.tip_dim_color), Color.WHITE);
        hivShare.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        hivAddPage = findViewById(R.id.tip_add_page);
        hivAddPage.setColor(getResources().getColor(R.color.tip_dim_color), Color.WHITE);
        hivAddPage.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Set orientation and UI text
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        documentName.setText(projectItem.getName());
        documentDate.setText(projectItem.getDate());
        setListeners();

        // Mark pager as idle and update page count
        pagerIsIdle = true;
        // The label is 1-based: index 0 in a 3-page document shows "1/3".
        String pageNumber = (selected_image_id + 1) + "/" + projectItem.getPages().size();
        pagerPageNumber.setText(pageNumber);

        // Toggle the share sheet on share icon click
        ivShare.setOnClickListener(view -> {
            // Opening the sheet from the share icon always means the whole document. The current
            // page's bitmap is loaded as the preview before the sheet expands.
            if (shareSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                multiPage = true;
                calculateAndUpdateMaxDocSize();
                PageItem page = getPageItem(pager.getCurrentItem());
                // With no page at the current index, the share sheet is not opened.
                if ( page == null )return;
                page.load();
                shareImage.setImageBitmap(page.getBitmap());
                shareImage.setClipToOutline(true);
                shareSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                shareSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Fills in the size label before the sheet is ever opened, using the current quality and
        // scope.
        calculateAndUpdateMaxDocSize();

        // Cycle the export quality on click and update the estimated size
        shareFileSizeButton.setOnClickListener(v -> {
            // Quality cycles 0 → 1 → 2 → 0. It is saved under "Quality" and the size estimate is
            // recomputed right away.
            PdfSettings.quality++;
            if (PdfSettings.quality > 2) PdfSettings.quality = 0;
            SettingsPrefs.saveInt("Quality", PdfSettings.quality);
            calculateAndUpdateMaxDocSize();
        });

        cameAfterRename = false;

        // Tutorial check
        shareTipIsShowing = SettingsPrefs.getBoolean("tip_share", false);
        addPageTipIsShowing = SettingsPrefs.getBoolean("tip_add_page", false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // one-time tips
        if (!(shareTipIsShowing) && came_from.equals(FilterActivity.class.getSimpleName()))
            ivShare.postDelayed(this::showShareTip, 20);
        // The add-page tip is shown once, and only when arriving from the archive, in the same
        // delayed way.
        if (!(addPageTipIsShowing) && came_from.equals(ArchiveActivity.class.getSimpleName()))
            addPageButton.postDelayed(this::showAddPageTip, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every return to this screen both sheets are collapsed, so the activity never resumes
        // with a sheet covering the pager.
        AppData.refresh(DocumentActivity.this);
        if ((shareSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED))
            shareSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if ((menuSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED))
            menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // AppData.shared is set by the share listener. If the user has not rated yet, it is
        // cleared so the prompt appears once per share, the banner is hidden, and the rate dialog
        // opens 150 ms later.
        if (!SettingsPrefs.rate && AppData.shared) {
            AppData.shared = false;
            Handler handler = new Handler();
            hideBottomAdBanner();
            handler.postDelayed(this::showRateUsDialog, 150);
        }
        // Skipped after an import picker has been opened. Otherwise the current page image is
        // refreshed in the background.
        if (!loadFromGalleryFlag)
            updateImageForSlider();
        // The page count may have changed while another screen was on top, so the label is
        // rebuilt.
        update_page_number_tv();
    }

    @Override
    public void onBackPressed() {
        // Collapse an open sheet first, otherwise go back to the archive
        if (menuSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (shareSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            shareSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // Back with no sheet open leaves for the archive and finishes this activity.
            returnToArchive();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's "changed" flag is cleared whenever any result arrives here.
        if (PhotoEditorActivity.isChangedImage)
            PhotoEditorActivity.isChangedImage = false;
        if (resultCode == RESULT_OK) {
            // Obtain selected file path
            String selectedFilePath = FilePathResolver.getPath(this, data.getData());
            if (selectedFilePath == null && requestCode != 12) return;

            if (requestCode == IMPORT_GALLERY_REQUEST_CODE) {
                // The gallery branch works from the Uri itself, not the resolved path.
                processImageFromGallery(data.getData());
            } else if (requestCode == IMPORT_JPG_REQUEST_CODE) {
                // Import a single image file (.jpg / .png)
                if (selectedFilePath.endsWith(".jpg") ||
                        selectedFilePath.endsWith(".png")) {
                    // Show import progress
                    showProgressImportDialog();
                    // Delegate to ImageImporter
                    ImageImporter.importImage(projectItem, selectedFilePath,
                            new ImageImporter.ImportListener() {
                                @Override
                                public void onFinishImport(ArchiveItem createdItem) {
                                    // The importer signals failure by leaving Dimensions.bmp null;
                                    // in that case a default toast is shown and the dialog hidden.
                                    if (Dimensions.bmp == null) {   // error occurred in ImageImporter.importImage()
                                        ToastHelper.showDefaultToast(DocumentActivity.this);
                                        hideProgressImportDialog();
                                        return;
                                    }
                                    hideProgressImportDialog();
                                    // Open contour editing for the newly added page
                                    Intent i_out = new Intent(DocumentActivity.this, CheckContourActivity.class);
                                    i_out.putExtra("came_from", ArchiveActivity.class.getSimpleName());
                                    i_out.putExtra("doc_path", createdItem.getPath());
                                    i_out.putExtra(SELECTED_IMAGE_ID,
                                            ((DocumentFolder) createdItem).getPages().size() - 1);
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    startActivity(i_out);
                                }

                                public void onError() {
                                    ToastHelper.showResourceOnUiThread(DocumentActivity.this,
                                            R.string.error_import_image);
                                    hideProgressImportDialog();
                                }
                            });
                } else {
                    // Invalid file type
                    ToastHelper.showResourceOnUiThread(this, R.string.error_not_image_file);
                    Log.e(TAG, "onActivityResult :: file not .jpg :: path  = " + selectedFilePath);
                }
            } else if (requestCode == IMPORT_PDF_REQUEST_CODE) {
                // Import PDF pages into the current document
                if (selectedFilePath.endsWith(".pdf")) {
                    showProgressImportDialog();
                    // The finish callback's UI work is wrapped in runOnUiThread. projectItem is
                    // rebuilt from the returned path so the pager shows the imported pages.
                    PdfImporter.importPdfIntoProject(projectItem, selectedFilePath, new PdfImporter.PdfImportListener() {
                        @Override
                        public void onFinishImport(ArchiveItem createdDocument) {
                            runOnUiThread(() -> {
                                projectItem = new DocumentFolder(createdDocument.getPath());
                                pagerAdapter.setItems(projectItem.getPages());
                                pager.invalidate();
                                update_page_number_tv();
                                hideProgressImportDialog();
                            });
                        }

                        @Override
                        public void onError() {
                            // On a corrupt PDF a toast and a log line are produced and the
                            // progress dialog is hidden.
                            ToastHelper.showTextOnUiThread(DocumentActivity.this, "Pdf file is corrupted.");
                            Log.e(TAG, "onActivityResult :: import pdf :: onError :: path  = " + selectedFilePath);
                            runOnUiThread(() -> hideProgressImportDialog());
                        }
                    });
                } else {
                    // Invalid file type
                    ToastHelper.showResourceOnUiThread(this, R.string.error_not_pdf_file);
                    Log.e(TAG, "onActivityResult :: file not .pdf :: path  = " + selectedFilePath);
                }
            }
        }
        // Result code 12 carries a destination Uri for the temporary PDF. A cancelled result or a
        // missing Uri leaves the temporary file in place.
        if (requestCode == 12) {
            if ((resultCode != RESULT_OK) || (data.getData() == null))    // oops, some troubles...
                return;
            // copy temp pdf file to the selected (by user) location:
            File tempFIle = new File(pathToTempPdfFile);
            // Both channels are opened in try-with-resources, so they are closed even when the
            // copy fails. transferTo copies the whole file, from 0 to size().
            try (FileChannel src = new FileInputStream(tempFIle).getChannel();
                 FileChannel dest = ((FileOutputStream) getContentResolver().openOutputStream(data.getData())).getChannel()) {
                src.transferTo(0, src.size(), dest);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // endregion

    /** Callback for clicks on share-targets (apps, actions) */
    private final ShareAdapter.OnShareItemClickListener onShareItemClickListener = info -> {
        // The loading bar is shown, then the export or share call is made, then the bar is hidden
        // as soon as that call returns.
        showBeautifulBar();
        if(formatMode == FORMAT_MODE_PDF) {
            // Four paths: PDF of all pages, PDF of the current page, image share of all pages, or
            // image share of the current page.
            if (multiPage)
                PdfExporter.exportAndShare(this, info, projectItem);
            else
                PdfExporter.exportSinglePage(this, info, projectItem, pager.getCurrentItem());
        } else {
            if (multiPage)
                PageSharer.shareProject(this, info, projectItem);
            else
                PageSharer.sharePageAt(this, info, projectItem, pager.getCurrentItem());
        }
        hideBeautifulBar();
        // Marks a share so the next onResume may offer the rating dialog.
        AppData.shared = true;
    };

    /** Initializes and shows the rename-project dialog. */
    public void showRenameProjectDialog() {
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_documentactivity_edittext,
                null
        );
        EditText edit_text = dialogView.findViewById(R.id.FileNameEditText);
        // The field is prefilled with the current name, with the cursor at its end, and all text
        // is selected when it gains focus.
        edit_text.setText(projectItem.getName());
        edit_text.setSelection(edit_text.getText().length());
        edit_text.setSelectAllOnFocus(true);
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(DocumentActivity.this, null))
                .setView(dialogView).setCancelable(true).create();
        dialogView.findViewById(R.id.FileNameClearButton).setOnClickListener(v -> edit_text.setText(""));
        dialogView.findViewById(R.id.FileNameCancelButton).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.FileNameSaveButton).setOnClickListener(v -> {
            String new_name = edit_text.getText().toString();
            // 0 means success: the folder is rebuilt from its path and the adapter is reloaded. 1
            // or 2 shows the invalid-name message, 3 the duplicate message, and 5 a generic error.
            // Any other code returns silently and leaves the dialog open.
            int return_code = projectItem.rename(new_name);
            if (return_code == 0) {
                projectItem = new DocumentFolder(projectItem.getPath());
                pagerAdapter.setItems(projectItem.getPages());
                pager.invalidate();
                documentName.setText(projectItem.getName());
                mFirebaseAnalytics.logEvent("pager_rename", null);
                dialog.dismiss();
            } else {
                int res_id;
                if (return_code == 1 || return_code == 2) res_id = R.string.rename_error_invalid;
                else if (return_code == 3) res_id = R.string.rename_error_duplicate;
                else if (return_code == 5) res_id = R.string.rename_error;
                else return;
                ToastHelper.showResourceOnUiThread(DocumentActivity.this, res_id);
            }
        });
        //noinspection all
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        edit_text.requestFocus();
        //noinspection all
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //noinspection all
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Dismissal clears the guard and brings back the banner that was hidden when the rename
        // button was tapped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DocumentActivity.this.renameDialogIsShowing = false;
                DocumentActivity.this.showBottomAdBanner();
            }
        });
        renameDialogIsShowing = true;
    }

    /** Returns the PageItem at the given index in projectItem, or null if out of bounds. */
    private PageItem getPageItem(int index) {
        List<PageItem> pages = projectItem.getPages();
        // Bounds check: in a 3-page document, index 3 or -1 returns null, and callers then skip
        // their work.
        if (index < 0 || index >= pages.size())
            return null;
        return pages.get(index);
    }

    /** Adds a new page by opening the camera activity. */
    private void addPageToDoc() {
        // The current page index and document path go to the camera. This activity finishes, so
        // the camera flow later starts a new DocumentActivity, which jumps to the last page.
        Intent i_out = new Intent(this, CameraAlrenoActivity.class);
        i_out.putExtra("came_from", DocumentActivity.class.getSimpleName());
        i_out.putExtra(SELECTED_IMAGE_ID, pager.getCurrentItem());
        i_out.putExtra("doc_path", projectItem.getPath());
        startActivity(i_out);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /** Opens PhotoEditorActivity to allow manual editing of the current page. */
    private void goToPhotoEditor() {
        Intent i_out = new Intent(this, PhotoEditorActivity.class);
        i_out.putExtra("came_from", DocumentActivity.class.getSimpleName());
        // The page index travels under the key "selected id photo editor", not under
        // SELECTED_IMAGE_ID.
        i_out.putExtra("selected id photo editor", pager.getCurrentItem());
        i_out.putExtra("doc_path", projectItem.getPath());
        startActivityForResult(i_out, REQUEST_CODE_EDIT);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Sets up menu-button click listeners for each action (rename, OCR, delete, import, edit, restore, share). */
    private void setListeners() {
        findViewById(R.id.tool_document_rename).setOnClickListener(
                view -> {
                    // Ignores repeated taps while a rename dialog is already open. The banner is
                    // hidden until the dialog is dismissed.
                    if (renameDialogIsShowing) return;
                    hideBottomAdBanner();
                    showRenameProjectDialog();
                }
        );
        findViewById(R.id.tool_document_back).setOnClickListener (
                view -> onBackPressed()
        );
        findViewById(R.id.delete_restore_edit_ocr_document_bar_ocr_page).setOnClickListener(
                view -> {
                    mFirebaseAnalytics.logEvent("pager_menu_ocr_page", null);
                    start_ocr_btn_implementation();
                }
        );
        findViewById(R.id.delete_restore_edit_ocr_document_bar_ocr_all).setOnClickListener(
                view -> {
                    mFirebaseAnalytics.logEvent("pager_menu_ocr_all", null);
                    startOCRPipeline();
                }
        );
        findViewById(R.id.document_edit_bar_delete).setOnClickListener(
                view -> {
                    mFirebaseAnalytics.logEvent("pager_menu_delete_page", null);
                    hideBottomAdBanner();
                    // Deletion always targets the page visible when the menu button was pressed.
                    showDeletePageDialog(pager.getCurrentItem());
                }
        );
        findViewById(R.id.delete_restore_edit_ocr_document_bar_import).setOnClickListener(
                view -> {
                    mFirebaseAnalytics.logEvent("pager_menu_import", null);
                    // The import popup is anchored to the tapped menu entry.
                    importPages(view);
                }
        );
        findViewById(R.id.document_edit_bar_edit).setOnClickListener(
                view -> {
                    mFirebaseAnalytics.logEvent("pager_menu_edit", null);
                    goToPhotoEditor();
                }
        );
        findViewById(R.id.document_edit_bar_restore).setOnClickListener(
                view -> {
                    mFirebaseAnalytics.logEvent("pager_menu_restore", null);
                    hideBottomAdBanner();
                    showDialogForRestore();
                }
        );
        findViewById(R.id.document_edit_bar_share).setOnClickListener(
                view -> {
                    mFirebaseAnalytics.logEvent("pager_menu_share_page", null);
                    one_page_share();
                }
        );
    }

    /** Shows the beautiful loading bar (progress overlay). */
    public void showBeautifulBar() {
        // No dialog is shown once the activity is finishing, since its window would have no valid
        // host.
        if (isFinishing()) {
            return; // Prevent showing dialog if activity is finishing
        }

        // The bar is created lazily on first use. createBeautifulLoadingBar shows it itself, so
        // only later calls need show().
        if (beautifulLoadingBar == null) {
            createBeautifulLoadingBar();
        } else {
            beautifulLoadingBar.show();
        }
    }

    /** Hides and cancels the beautiful loading bar if showing. */
    public void hideBeautifulBar() {
        if (beautifulLoadingBar != null && beautifulLoadingBar.isShowing()) {
            // cancel() closes the dialog the same way as a user cancel; the next show() reuses the
            // same dialog.
            beautifulLoadingBar.cancel();
        }
    }

    /** Registers a rate event, opens Play Store if 5 stars, and logs analytics. */
    public void registerRateEvent() {
        // The rated state is stored in memory, in preferences and in AppData, so the rate dialog
        // is not offered again after onResume checks SettingsPrefs.rate.
        AppData.rated = true;
        SettingsPrefs.saveBoolean("Rate", true);
        SettingsPrefs.rate = true;
        // Ratings 1 to 4 are only logged as "rate_N". A rating of 5 is logged and also opens the
        // app's store page.
        if (numberOfStars != 5) {
            mFirebaseAnalytics.logEvent("rate_" + numberOfStars, null);
        }
        if (numberOfStars == 5) {
            mFirebaseAnalytics.logEvent("rate_5", null);
            Uri uri = Uri.parse("market://details?id="
                    + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The store intent is opened as a separate document task with no history entry.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // If no app handles the market scheme, the same app page is opened as a web URL
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName())));
            }
        }
    }

    /** Shows a “Rate Us” dialog with animated stars. */
    public void showRateUsDialog() {
        // The star count is reset on every display, so the rate button stays inert until a star is
        // chosen.
        numberOfStars = 0;
        View view = LayoutInflater.from(this).inflate(R.layout.rate_us_layout, null);
        // Not cancelable, so back presses and outside taps don't close it. Only the rate button
        // dismisses it, and only after a star is picked.
        final AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(DocumentActivity.this, R.style.DialogTheme)
        ).setView(view).setCancelable(false).create();

        ImageView star1 = view.findViewById(R.id.star1);
        ImageView star2 = view.findViewById(R.id.star2);
        ImageView star3 = view.findViewById(R.id.star3);
        ImageView star4 = view.findViewById(R.id.star4);
        ImageView star5 = view.findViewById(R.id.star5);
        TextView rate_message = view.findViewById(R.id.rate_message);
        TextView rate_button = view.findViewById(R.id.rate_button);
        ImageView rate_icon = view.findViewById(R.id.docs_icon);

        rate_icon.setOnClickListener(v -> mFirebaseAnalytics.logEvent("rate_close", null));
        // A pulse that scales the button to 1.1 and back every second, repeating forever. Only the
        // fifth star starts it.
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(rate_button,
                PropertyValuesHolder.ofFloat("scaleX", 1.1f), PropertyValuesHolder.ofFloat("scaleY", 1.1f));
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimation.setRepeatMode(ObjectAnimator.REVERSE);

        // With 0 stars the button does nothing. With 1 to 5 stars it registers the rating and
        // closes the dialog.
        rate_button.setOnClickListener(v -> {
            if (numberOfStars != 0 && numberOfStars != 5) {
                registerRateEvent();
                dialog.dismiss();
            }
            if (numberOfStars == 5) {
                registerRateEvent();
                dialog.dismiss();
            }
        });

        // The two star drawables are loaded once and shared by all five star views.
        Drawable drawable_full = ResourcesCompat.getDrawable(getResources(), R.drawable.full_star, null);
        Drawable drawable_empty = ResourcesCompat.getDrawable(getResources(), R.drawable.empty_star, null);
        // Each star fills every star up to itself and empties the rest: tapping star 3 fills stars
        // 1 to 3 and empties 4 and 5.
        star1.setOnClickListener(v -> {
            star1.setImageDrawable(drawable_full);
            star2.setImageDrawable(drawable_empty);
            star3.setImageDrawable(drawable_empty);
            star4.setImageDrawable(drawable_empty);
            star5.setImageDrawable(drawable_empty);
            rate_message.setText(getResources().getString(R.string.rate_one_star_message));
            rate_button.setText(getResources().getString(R.string.rate_button_text));
            // Stars 1 to 4 remove the button icon and stop any pulse that star 5 started.
            rate_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            scaleAnimation.cancel();
            animateTextView(rate_button);
            numberOfStars = 1;
        });
        star2.setOnClickListener(v -> {
            star1.setImageDrawable(drawable_full);
            star2.setImageDrawable(drawable_full);
            star3.setImageDrawable(drawable_empty);
            star4.setImageDrawable(drawable_empty);
            star5.setImageDrawable(drawable_empty);
            rate_message.setText(getResources().getString(R.string.rate_two_stars_message));
            rate_button.setText(getResources().getString(R.string.rate_button_text));
            rate_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            scaleAnimation.cancel();
            animateTextView(rate_button);
            numberOfStars = 2;
        });
        star3.setOnClickListener(v -> {
            star1.setImageDrawable(drawable_full);
            star2.setImageDrawable(drawable_full);
            star3.setImageDrawable(drawable_full);
            star4.setImageDrawable(drawable_empty);
            star5.setImageDrawable(drawable_empty);
            rate_message.setText(getResources().getString(R.string.rate_three_stars_message));
            rate_button.setText(getResources().getString(R.string.rate_button_text));
            rate_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            scaleAnimation.cancel();
            animateTextView(rate_button);
            numberOfStars = 3;
        });
        star4.setOnClickListener(v -> {
            star1.setImageDrawable(drawable_full);
            star2.setImageDrawable(drawable_full);
            star3.setImageDrawable(drawable_full);
            star4.setImageDrawable(drawable_full);
            star5.setImageDrawable(drawable_empty);
            rate_message.setText(getResources().getString(R.string.rate_four_stars_message));
            rate_button.setText(getResources().getString(R.string.rate_button_text));
            rate_button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            scaleAnimation.cancel();
            animateTextView(rate_button);
            numberOfStars = 4;
        });
        star5.setOnClickListener(v -> {
            star1.setImageDrawable(drawable_full);
            star2.setImageDrawable(drawable_full);
            star3.setImageDrawable(drawable_full);
            star4.setImageDrawable(drawable_full);
            star5.setImageDrawable(drawable_full);
            rate_message.setText(getResources().getString(R.string.rate_five_stars_message));
            rate_button.setText(getResources().getString(R.string.rate_button_text_five_stars));
            // Five stars put an icon on the left of the button and start the pulse.
            rate_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rate_button_icon, 0, 0, 0);
            animateTextView(rate_button);
            scaleAnimation.start();
            numberOfStars = 5;
        });

        dialog.setOnCancelListener(dialogInterface -> {
        });
        // Closing the dialog brings back the banner that onResume hid before scheduling it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DocumentActivity.this.showBottomAdBanner();
            }
        });
        // Checked after building, just before showing, because this method runs 150 ms after
        // onResume and the activity may be finishing by then.
        if (isFinishing()) {
            return; // Prevent showing dialog if activity is finishing
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        mFirebaseAnalytics.logEvent("rate_show", null);
    }

    /** Smoothly animates a TextView fade-in. */
    public void animateTextView(TextView textView) {
        // Fades the view to full opacity over 500 ms and makes it visible at the end.
        textView.animate()
                .alpha(1f)
                .setDuration(500)
                .withEndAction(() -> textView.setVisibility(View.VISIBLE))
                .start();
    }

    /** Shows a dialog asking user to confirm deleting a page. */
    private void showDeletePageDialog(final int page) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_documentactivity_delete, null);
        // Set the dialog title
        String message = getBaseContext().getString(R.string.delete_page_question) +
                " #" + (page + 1) + " ?";
        ((TextView) view.findViewById(R.id.delete_dialog_text)).setText(message);

        // Build the dialog
        final AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(DocumentActivity.this, null)
        ).setView(view).setCancelable(true).create();

        view.findViewById(R.id.delete_dialog_cancel_button).setOnClickListener(v -> dialog.dismiss());
        // The adapter entry is removed first, then the page's files and its entry in the project's
        // list.
        view.findViewById(R.id.delete_dialog_ok_button).setOnClickListener(v -> {
            // Remove adapter item
            pagerAdapter.removePage(page);

            // Delete actual PageItem
            PageItem pageItem = getPageItem(page);
            if (pageItem != null) {
                pageItem.delete();
                projectItem.getPages().remove(page);
            }
            // Removing the last page deletes the whole document and returns to the archive.
            if (projectItem.getPages().size() == 0) {
                projectItem.delete();
                returnToArchive();
            } else {
                pagerAdapter.setItems(projectItem.getPages());
                pager.invalidate();
                // The pager moves to the previous page, or stays at 0: deleting index 2 shows
                // index 1, and deleting index 0 shows the new first page.
                if (page > 0) {
                    pager.setCurrentItem(page - 1, true);
                } else
                    pager.setCurrentItem(0, true);
                update_page_number_tv();
            }
            dialog.dismiss();
            // Collapses the menu sheet if it is still open after the deletion.
            if ((menuSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED))
                menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DocumentActivity.this.showBottomAdBanner();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /** Creates and configures the beautiful loading bar (translucent dialog with progress indicator). */
    public void createBeautifulLoadingBar() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_translucent, null);
        beautifulLoadingBar = new AlertDialog.Builder(
                new ContextThemeWrapper(DocumentActivity.this, null)
        ).setView(view).create();
        // The window size is set after show(): 110 dp square, which is 220 px at a density of 2.0.
        beautifulLoadingBar.setCancelable(true);
        beautifulLoadingBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        beautifulLoadingBar.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(beautifulLoadingBar.getWindow().getAttributes());
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = dpToPx(110);
        layoutParams.height = dpToPx(110);
        beautifulLoadingBar.getWindow().setAttributes(layoutParams);
    }

    /** Converts dp to pixels. */
    public int dpToPx(int dp) {
        // Uses the system display density and truncates the result: 110 dp at a density of 2.625
        // gives 288.75, which becomes 288 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /** Starts the OCR pipeline for single-page only. */
    private void start_ocr_btn_implementation() {
        // Open the "crop for OCR" activity
        Intent i_out = new Intent(this, OCRCropActivity.class);
        i_out.putExtra("came_from", DocumentActivity.class.getSimpleName());
        // If no page exists at the current index, the image path extra is left out and only the
        // index and document path are sent.
        PageItem page = getPageItem(pager.getCurrentItem());
        if (page != null)
            i_out.putExtra("ocr crop original image", page.getImagePath());
        i_out.putExtra("image id", pager.getCurrentItem());
        i_out.putExtra("doc_path", projectItem.getPath());
        startActivity(i_out);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Starts the OCR pipeline for the entire document (all pages). */
    public void startOCRPipeline() {
        // OCR-all sets multiPage to true. A single-page document goes to the single-page crop flow
        // instead of the batch screen.
        multiPage = true;
        // If there is only one page, use single-page OCR
        if (pagerAdapter.getItemCount() == 1)
            start_ocr_btn_implementation();
        else
            start_multi_page_ocr_btn_implementation();
    }

    /** Opens the MultiPageOCRActivity for batch OCR. */
    private void start_multi_page_ocr_btn_implementation() {
        Intent i_out = new Intent(this, MultiPageOCRActivity.class);
        i_out.putExtra("came_from", DocumentActivity.class.getSimpleName());
        i_out.putExtra("selected id photo editor", pager.getCurrentItem());
        i_out.putExtra("doc_path", projectItem.getPath());
        startActivity(i_out);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Shows a dialog asking user to confirm restoring the original image of the current page. */
    private void showDialogForRestore() {
        final AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(DocumentActivity.this, R.style.DialogTheme)
        ).setTitle(R.string.restore_dialog_title).setMessage(R.string.restore_dialog_message)
                .setPositiveButton(R.string.restore_dialog_positive, (dialogInterface, which) -> restoreOriginalImage())
                .setNegativeButton(R.string.restore_dialog_negative, (dialogInterface, i) -> showBottomAdBanner())
                .create();
        // Not cancelable, so one of the two buttons must be chosen. The positive path brings the
        // banner back after the restore finishes.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /** Restores the original (pre-crop) image for the currently viewed page. */
    private void restoreOriginalImage() {
        showBeautifulBar();
        // The page index is read on the UI thread before the background task starts, so the
        // restore targets the page shown when the user confirmed.
        int page = pager.getCurrentItem();
        EXECUTOR_SERVICE.execute(() -> {
            boolean gotException = false;
            try {
                PageItem pageItem = getPageItem(page);
                if (pageItem != null) {
                    String page_name = pageItem.getName();
                    // The original copy is expected at the original directory, followed by the
                    // page name with ".jpg": a page named "p1" uses "<originalDir>/p1.jpg".
                    String origPath = projectItem.getOriginalDir() + StoragePaths.separator
                            + page_name + ".jpg";  // the original copy of the page image
                    // The original is copied over the page image, then decoded into the shared
                    // Dimensions.bmp and its display bitmap rebuilt.
                    BitmapSaver.copyFileChannelByPath(origPath, pageItem.getImagePath());  // copy the original image over the page image
                    // apply loaded image into "Dimensions.bmp":
                    Dimensions.bmp = BitmapLoader.decodeOriented(origPath);
                    // apply image to new PageItem:
                    PageItem restoredItem = new PageItem(pageItem.getImagePath());
                    restoredItem.load();
                    Dimensions.createBitmapForDisplaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
                gotException = true;
            }
            // The flag is copied to a final local so the UI lambda can read it.
            boolean finalGotException = gotException;
            // UI work runs on the main thread: the loading bar is hidden, the result is shown in a
            // toast, and the pager is redrawn.
            runOnUiThread(() -> {
                hideBeautifulBar();
                ToastHelper.showTextSafely(this, (finalGotException ? "Restore image Error !" : getString(R.string.restore_image_success)));
                showBottomAdBanner();
                pager.invalidate();
            });
        });
    }

    public void importPages(View v) {
        ContextThemeWrapper opt_menu_wrapper =
                new ContextThemeWrapper(DocumentActivity.this, R.style.PopupMenuTheme);

        PopupMenu popupMenu = new PopupMenu(opt_menu_wrapper, v);
        popupMenu.inflate(R.menu.import_pages_menu);
        // Enables icons in the popup entries.
        ArchiveActivity.enableOptionalIcons(popupMenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the image-file and gallery entries start an action. Both set
                // loadFromGalleryFlag first, so onResume skips the slider refresh when the picker
                // returns.
                int itemId = item.getItemId();
                if (itemId == R.id.importImageFile) {
                    loadFromGalleryFlag = true;
                    mFirebaseAnalytics.logEvent("pager_menu_import_browser", null);
                    openingBrowserFor(IMPORT_JPG_REQUEST_CODE);
                } else if (itemId == R.id.importGalleryImage) {
                    loadFromGalleryFlag = true;
                    mFirebaseAnalytics.logEvent("pager_menu_import_gallery", null);
                    loadGalleryActivity();
                }
                // Returns true for every item, so all clicks count as handled even when nothing is
                // started.
                return true;
            }
        });
        popupMenu.show();
    }

    /** Opens the system's gallery picker for image selection. */
    private void loadGalleryActivity() {
        // The gallery picker's Uri result reaches onActivityResult with code 3.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, IMPORT_GALLERY_REQUEST_CODE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Launches a file-browser chooser for PDF or image import. */
    private void openingBrowserFor(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Images and PDFs use the same chooser, differing only in MIME type. Any other request
        // code starts nothing, though the fade transition is still applied.
        if (requestCode == IMPORT_JPG_REQUEST_CODE) {
            intent.setType("image/*");
            try {
                // If no app can handle the request, ActivityNotFoundException is caught and the
                // user is asked to install a file explorer.
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "Please install a File Explorer.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == IMPORT_PDF_REQUEST_CODE) {
            intent.setType("application/pdf");
            try {
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "Please install a File Explorer.", Toast.LENGTH_SHORT).show();
            }
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Receives the selected image from the gallery, saves it into the document, and starts contour checking. */
    private void processImageFromGallery(Uri uri) {
        // The callback runs after the image has been loaded into Dimensions.bmp in the background;
        // a null bitmap means loading failed.
        AsyncRunner.loadImageInBackground(this, uri, () -> {
            // error loading
            if (Dimensions.bmp == null) {
                ToastHelper.showDefaultToast(this);
                return;
            }

            // loaded successfully
            Dimensions.createBitmapForDisplaying();

            // save image to memory
            long name = System.currentTimeMillis();
            String imagePath = projectItem.getPath() + StoragePaths.separator + name + ".jpg";
            String originalPath = projectItem.getOriginalDir() + StoragePaths.separator + name + ".jpg";
            // The cache root points at the new page image for the screens that follow.
            StoragePaths.cacheRoot = imagePath;
            // The bitmap is written as a JPEG at quality 100. The original directory is then
            // created and the bitmap saved to both the page path and the original path.
            try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                Dimensions.bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

            BitmapSaver.getOrCreateDirectory(projectItem.getOriginalDir());
            BitmapSaver.saveBitmap(Dimensions.bmp, imagePath);
            BitmapSaver.saveBitmap(Dimensions.bmp, originalPath);

            // Start check-contour for gallery image
            Intent i_out = new Intent(this, CheckContourActivity.class);
            i_out.putExtra("came_from", DocumentActivity.class.getSimpleName());
            i_out.putExtra("doc_path", projectItem.getPath());
            // The contour screen gets the index just after the current page: from page index 2 it
            // receives 3. This activity then finishes.
            i_out.putExtra(SELECTED_IMAGE_ID, selected_image_id + 1);
            startActivity(i_out);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();

        }); // loading: end...
    }

    /** Refreshes the Bitmap for the currently selected page in the slider. */
    public void updateImageForSlider() {
        // The page is picked on the UI thread. The background task waits 701 ms while the pager is
        // idle, refreshes the image if it is still idle, and then redraws the pager on the UI
        // thread.
        PageItem page = getPageItem(pager.getCurrentItem());
        if ( page != null ) {
            EXECUTOR_SERVICE.execute(() -> {
                if (pagerIsIdle) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(701);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (pagerIsIdle)
                    page.refreshImage(this);
                runOnUiThread(() -> {
                    pager.invalidate();
                });
            });
        }
    }

    /** Shows a dialog with an indeterminate progress bar while importing PDF or JPG. */
    private void showProgressImportDialog() {
        // Created once and reused. It is not cancelable, so it stays until
        // hideProgressImportDialog runs.
        if (progressImportDialog == null) {
            progressImportDialog = new ImmersiveProgressDialog(this, R.style.DialogTheme);
            progressImportDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressImportDialog.setIndeterminate(true);
            progressImportDialog.setMessage(getString(R.string.loading));
            progressImportDialog.setCancelable(false);
        }
        progressImportDialog.show();
        // The background drawable is applied after show() on every call.
        progressImportDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.progress_dialog_bg));
    }



    /** Hides the progress if showing. */
    private void hideProgressImportDialog() {
        if (progressImportDialog != null && progressImportDialog.isShowing()) {
            progressImportDialog.dismiss();
        }
    }

    /** Displays a simple one-time tip for the “Add Page” button. */
    private void showAddPageTip() {
        // The x coordinate comes from the button's visible rectangle. The y coordinate adds the
        // tops of the grandparent, parent and button plus half the button's height: 1800 + 20 + 10
        // + 120/2 = 1890.
        Rect rect = new Rect();
        addPageButton.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        addPageButton.getLocationInWindow(location);
        hivAddPage.setCircleCenter(rect.centerX(),
                ((View) (addPageButton.getParent().getParent())).getTop() +
                        ((View) (addPageButton.getParent())).getTop() +
                        addPageButton.getTop() + (addPageButton.getBottom() - addPageButton.getTop()) / 2);
        hivAddPage.setText(getString(R.string.tip_add_page));

        hivAddPage.setVisibility(View.VISIBLE);

        // remove tip after click
        hivAddPage.setOnClickListener(view -> {
            hivAddPage.setVisibility(View.GONE);
        });

        // Saved so the tip is not shown on later launches. Tapping the overlay hides it.
        SettingsPrefs.saveBoolean("tip_add_page", true);
        addPageTipIsShowing = true;
    }

    public void returnToArchive() {
        // Passes this document's path back to the archive and finishes, so back navigation does
        // not return here.
        Intent i_out = new Intent(this, ArchiveActivity.class);
        i_out.putExtra("came_from", DocumentActivity.class.getSimpleName());
        i_out.putExtra("doc_path", projectItem.getPath());
        startActivity(i_out);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * The stored path is used when result code 12 arrives, to copy the PDF to the chosen location.
     */
    public void setPathToTempPdfFile(String pathToTempPdfFile) {
        this.pathToTempPdfFile = pathToTempPdfFile;
    }

    /** Nothing to hide on this screen. */
    private void hideBillingForm() {
    }

    /**
     * BottomSheet behavior callback for the menu sheet.
     */
    private final BottomSheetBehavior.BottomSheetCallback menuSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The dim alpha is the absolute slide offset, so a fully expanded sheet dims to 1 and
            // a sheet halfway out dims to 0.5.
            backDim.setVisibility(View.VISIBLE);
            backDim.setAlpha((slideOffset > 0) ? (slideOffset) : (-slideOffset));
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // Only the collapsed state hides the dim layer; other states keep the alpha last
                // set by onSlide.
                backDim.setVisibility(View.GONE);
            }
        }
    };

    /**
     * BottomSheet behavior callback for the share sheet.
     */
    private final BottomSheetBehavior.BottomSheetCallback shareSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            backDim.setVisibility(View.VISIBLE);
            backDim.setAlpha((slideOffset > 0) ? (slideOffset) : (-slideOffset));
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                backDim.setVisibility(View.GONE);
            } else {
                // The title is refreshed whenever the sheet is not collapsed, so it shows the name
                // after a rename.
                tvShareTitle.setText(projectItem.getName());
            }
        }
    };

    /** Recalculates and shows the estimated size of the document (or the current page) in the share panel. */
    private void calculateAndUpdateMaxDocSize() {
        // The size is in megabytes. For all pages, each image file's byte length is divided by
        // 1024 twice and summed. For one page, a failed lookup leaves the size at 0.
        float file_size = 0f;
        if (multiPage) {
            for (int i = 0, n = projectItem.getPages().size(); i < n; i++)
                file_size += (new File(projectItem.getPages().get(i).getImagePath()).length() / 1024.0f / 1024.0f);
        } else {
            try {
                file_size = new File(projectItem.getPages().get(pager.getCurrentItem()).getImagePath()).length();
            } catch (Exception e) {
                e.printStackTrace();
            }
            file_size /= 1024.0f * 1024.0f;
        }
        // %.2f uses the default locale, so the decimal separator may be a comma.
        String pdf_size_str = " " + String.format("%.2f", (file_size)) + " MB";
        // Quality 2 keeps the raw total and the "high" label. Quality 0 scales it by 0.05/3 and
        // quality 1 by 0.15/3: a raw 6 MB shows "~0.10 MB" or "~0.30 MB".
        shareFileSizeButton.setText(getString(R.string.quality_high));
        if (PdfSettings.quality == 0) {
            file_size = file_size * 0.05f / 3f;
            pdf_size_str = " ~" + String.format("%.2f", (file_size)) + " MB";
            shareFileSizeButton.setText(getString(R.string.quality_low));
        }
        if (PdfSettings.quality == 1) {
            file_size = file_size * 0.15f / 3f;
            pdf_size_str = " ~" + String.format("%.2f", (file_size)) + " MB";
            shareFileSizeButton.setText(getString(R.string.quality_medium));
        }
        // The label string is put before the number, and the view is invalidated to redraw the
        // text.
        pdf_size_str = getString(R.string.share_size_label) + pdf_size_str;
        shareDocSizeValue.setText(pdf_size_str);
        shareDocSizeValue.invalidate();
    }

    /**
     * Disables swiping of {@link #pager} while the page image is being touched.
     */
    private final PagerAdapter2.HolderCallback pagerHolderCallback = new PagerAdapter2.HolderCallback() {
        @Override
        public void onImageTouched(boolean touched) {
            // Swiping is off while the image is touched and back on at release, so pinch or pan
            // gestures on a page don't turn it.
            pager.setUserInputEnabled(!touched);
        }
    };

    /**
     * Displays a simple one-time tip for the “Share” button.
     */
    private void showShareTip() {
        Rect rect = new Rect();
        Point point = new Point();
        ivShare.getGlobalVisibleRect(rect, point);
        // The x coordinate comes from the icon's visible rectangle. The y coordinate is the icon's
        // vertical centre within its parent: top 40 and bottom 140 give 90.
        hivShare.setCircleCenter(rect.centerX(), ivShare.getTop() + (ivShare.getBottom() - ivShare.getTop()) / 2);
        hivShare.setText(getString(R.string.tip_share_only_page));

        hivShare.setVisibility(View.VISIBLE);

        // remove tip after click
        hivShare.setOnClickListener(view -> {
            hivShare.setVisibility(View.GONE);
        });

        // Saved so the tip is not shown again. Tapping the overlay hides it.
        SettingsPrefs.saveBoolean("tip_share", true);
        shareTipIsShowing = true;

    }

    /** Updates the "current / total" page number label. */
    private void update_page_number_tv() {
        // Built from the pager's current item, so it stays correct after deletes and imports:
        // index 1 of 4 pages shows "2/4".
        pagerPageNumber.setText((pager.getCurrentItem() + 1) + "/" + projectItem.getPages().size());
    }

    private void one_page_share() {
        // Set before the size calculation, so the estimate covers only the current page.
        multiPage = false;
        calculateAndUpdateMaxDocSize();

        // collapse menu sheet
        if ((menuSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
            // The menu sheet starts closing after 50 ms and the share sheet opens after 100 ms, so
            // the two sheets don't expand together.
            pager.postDelayed(() -> {
                menuSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }, 50);
        }

        // open share sheet
        if (shareSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            pager.postDelayed(() -> {
                // Load the selected page bitmap
                PageItem page = getPageItem(pager.getCurrentItem());
                // With no page at the current index, the share sheet stays closed.
                if (page == null) return;
                page.load();
                shareImage.setImageBitmap(page.getBitmap());
                shareImage.setClipToOutline(true);
                // Show share sheet
                shareSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }, 100);
        }

    }

}
