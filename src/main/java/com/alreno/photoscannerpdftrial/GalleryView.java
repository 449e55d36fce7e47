/*
 * Runs the page-list screen for the open scanned document. initView works out the storage layout
 * (rootDir, documentDir, originalPagesDir, ocrDir) from preferences and external storage, collects
 * DocumentInfo entries for the documents list, and fills the static pages list that PageAdapter
 * shows as thumbnail rows. Page i is a set of files numbered with %03d: an image and a "th"
 * thumbnail in documentDir, a copy in originalPagesDir and an optional .txt in ocrDir. deletePage
 * and the thumbnail click handler rename these files so that file numbers, GalleryImage indices
 * and list positions stay in step. PDF building, page sharing and PDF import run as AsyncTasks
 * that report progress and stop early when a cancel dialog clears pdfInProgress, shareInProgress
 * or importingPdf. Much of the state is static and read elsewhere, and the static path helpers
 * depend on directories that initView sets.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.z;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.af;
import com.a.a.ag;
import com.a.a.ai;
import com.a.a.b.ap;
import com.a.a.b.de;
import com.a.a.s;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForSharing.ShareDocumentActivityNew;
import com.alreno.photoscannerpdftrial.ForSlider.CustomViewPager;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraFocusHelper;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.MultyPageOCRActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRCropActivity;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.Utils.AppToaster;
import com.alreno.photoscannerpdftrial.Utils.FileCopier;
import com.alreno.photoscannerpdftrial.Utils.HintUtils;
import com.alreno.photoscannerpdftrial.Utils.ProgressUtils;
import com.alreno.photoscannerpdftrial.Utils.ViewUtils;
import com.alreno.photoscannerpdftrial.export.ImageSender;
import com.alreno.photoscannerpdftrial.export.OcrTextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

/**
 * A RelativeLayout that inflates the gallery layout into itself and wires its own listeners. The
 * static helpers showLoading and showProgress build dialogs from MainScreen.galleryView's context,
 * so that field must point at a constructed instance before they are called.
 */
public class GalleryView extends RelativeLayout implements
        View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Holds the current document's pages in order. Entry i is expected to have index i and the
     * paths documentDir + "%03d.jpg" and "th%03d.jpg". initView rebuilds it, deletes and moves
     * reorder it, and PdfImportTask appends to it.
     */
    static public PageList pages;
    static public RelativeLayout.LayoutParams topBarParams;
    static public RelativeLayout.LayoutParams bottomBarParams;
    static public RelativeLayout.LayoutParams leftIconParams;
    static public RelativeLayout.LayoutParams rightTopParams;
    static public RelativeLayout.LayoutParams settingsParams;
    static public RelativeLayout.LayoutParams fullScreenParams;
    /**
     * listWidth and listHeight are computed in initView from the display size and barHeight. They
     * size the DocumentsAdapter and derive previewWidth and previewHeight.
     */
    public static int listWidth;
    public static int listHeight;
    public static ai pdfPageSize;
    public static com.a.a.j pdfDocument;
    public static de pdfWriter;
    static public PDFSettingsView settingsView;
    public static ArrayList<DocumentFolder> documentFolders;
    static public ResolveInfo shareTarget;
    static public ProgressDialog loadingDialog;
    /**
     * Set by editPage just before PhotoEditorActivity starts, so the editor knows which list
     * position it is changing.
     */
    public static int editedPageIndex;
    public static int sharedPageIndex;
    /**
     * Directory of untouched page copies, laid out as
     * rootDir/appDirName/Original/currentFolder/docName/ with the same %03d numbering as
     * documentDir. It is updated only when the rename dialog moves the folder.
     */
    static public String originalPagesDir;
    /**
     * Holds one %03d.txt OCR text per page and temp%03d.txt files while a page is being moved. It
     * is built into format patterns, so it must not contain a '%' character.
     */
    static public String ocrDir;
    /**
     * Ends in a slash because page names are appended directly, as in documentDir + "%03d.jpg".
     * The rename dialog rebuilds it when the document folder moves.
     */
    static public String documentDir;
    static public String pdfDir;
    static public String recentPagesDir;
    static public String pdfSavePath;
    static public String imageSavePath;
    static public String storageRoot;
    /**
     * Filled by onItemSelected from the "length" column of the selected Folders row.
     */
    public static int folderPageCount;
    static public File documentDirFile;
    static public File originalDocDirFile;
    static public File ocrRootDirFile;
    static public ProgressDialog pdfProgressDialog;
    /**
     * PdfImportTask copies each rendered page into originalPagesDir only while this is false.
     */
    static public boolean keepOriginals;
    public static HelloScreenView helloScreenView;
    public static int longSide;
    static public String rootDir;
    /**
     * Kept equal to pages.size() after deletes and imports. initView derives its first value from
     * the file count in documentDir divided by two.
     */
    public static int pageCount;
    public static Activity hostActivity;
    public static int barHeight;
    public static int galleryWidth;
    public static int shortSide;
    public static int screenHeight;
    public static int viewWidth;
    /**
     * Height in pixels of one list row. It is set only in the portrait branch of initView as a
     * quarter of the long screen side minus two bars. getView derives every thumbnail size from
     * it.
     */
    public static int cellSize;
    public static int previewWidth;
    public static int previewHeight;
    public static int thumbHeight;
    public static int thumbWidth;
    /**
     * List position of the thumbnail tapped last. PagerOpenTask reads it to find the page to open.
     */
    public static int selectedPage;
    public static PageAdapter pageAdapter;
    public static DocumentsAdapter documentsAdapter;
    public static ArrayList<DocumentInfo> documentInfos;
    public static float textScaleSmall = 0.03f;
    public static float textScaleLarge = 0.035f;
    public static float ratio = 0.7f;
    public static int currentFolderIndex = 0;
    public static int importMode = 2;
    public static boolean reencodeImages = false;
    /**
     * The re-encode branches of PdfCreateTask and ShareTask compress only when this is 50 or 90,
     * the two values their switch statements match.
     */
    public static int imageQuality = 75;
    /**
     * 1 keeps pdfPageSize as chosen and 2 replaces it with pdfPageSize.Z(). autoRotate then uses
     * the same value to pick the angle for each image.
     */
    public static int pageRotation = 1;
    public static int autoRotate = 1;
    public static String pendingName = "";
    /**
     * 0 uses the full page box for images, 1 shrinks the box to 90% and 2 to 80% in each
     * dimension.
     */
    public static int pageMarginMode = 0;
    /**
     * Values 1 to 10 select one of the af constants in buildPdf. Any other value keeps whatever
     * pdfPageSize already holds.
     */
    public static int pageSizeMode = 2;
    /**
     * 0 makes deletePage ask for confirmation first. 1 deletes at once with a toast. Other values
     * make deletePage do nothing.
     */
    public static int pageEditMode = 0;
    public static int openPdfAfterShare = 0;
    static public String appName = "PhotoScannerPDF";
    static public String appDirName = ".PhotoScannerPDF";
    static public String currentDocName = "New Document";
    static public String originalDirName = "Original";
    static public String ocrDirName = "OCR";
    public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public static int defaultSampleSize = 1;
    public static int selectedFolderIndex = 0;
    /**
     * Base name of the PDF or of shared JPEG copies, and the subject of the share intents.
     * startPdfCreation and startJpgImport set it.
     */
    public static String pdfFileBaseName = "1";
    private static boolean showHints = true;
    public CustomGalleryView customView;
    public AlertDialog cancelSaveDialog;
    public SaveProgressDialog saveDialog;
    /**
     * Set when the title is tapped. It sends the rename dialog's OK path to relabelling the page
     * paths instead of starting a PDF export, and is cleared once the rename is applied.
     */
    boolean renameRequested;
    Toast currentToast;
    public Intent cameraIntent;
    /**
     * View holder for the floating copy in customView that is shown while a page is being moved.
     * Its pageIndex is the source position for the next thumbnail tap.
     */
    private ThumbHolder thumbHolder;
    private int touchOffset;
    /**
     * Layout params reused for customView each time a move starts. Rules are added to the same
     * object again each time.
     */
    private RelativeLayout.LayoutParams moveParams;
    private LinearLayout buttonsLayout;
    private float density;
    private File pdfDirFile;
    private File recentPagesFile;
    private Intent cameraActivityIntent;
    private String editPath;
    public AlertDialog cancelImportDialog;
    public SaveProgressDialog importDialog;
    public ImageSender ocrConfig;
    public String moveName;
    private ImageView firstGalleryIcon;
    private ImageView secondGalleryIcon;
    private int thumbMargin;
    private int thumbInset;
    private int thumbBoxHeight;
    private int thumbBoxWidth;
    private int bottomMargin;
    private int textBoxHeight;
    private int textSize;
    private int textLeftMargin;
    private int textTop;
    private int optionsSize;
    private int optionsLeft;
    private int optionsTop;
    private int centerLeft;
    private int centerTop;
    private int bottomOffset;
    private int optionsHalf;
    private int optionsY;
    private int optionsX;
    /**
     * The ListView that shows pages through PageAdapter. PdfImportTask detaches its adapter during
     * an import and attaches a new one afterwards.
     */
    public ListView pageGrid;
    private int progressPercent = 0;
    public boolean documentsChanged = false;
    private boolean thumbsEnabled = true;
    /**
     * Evaluated when the instance is created, before initView assigns pdfDir. buildPdf and the
     * rename dialog later overwrite it with pdfSavePath-based paths.
     */
    public String pdfPath = GalleryView.pdfDir + GalleryView.currentDocName + ".pdf";
    /**
     * ImagePickTask opens the picker only while this is false. No code here sets it.
     */
    private boolean pickerBusy = false;
    private boolean needsRefresh = true;
    /**
     * Set to true in the onPreExecute of both export tasks. Their background work and their share
     * step run only while it is true.
     */
    private boolean exportRequested = false;
    /**
     * Result of the last isDocNameAvailable check in the rename dialog. It decides between
     * applying the name and asking again.
     */
    private boolean nameValid = true;
    private String lastDocName = "Doc";
    private boolean pdfSaved = false;
    private boolean jpgSaved = false;
    /**
     * Starting scale for PdfImportTask. It is recomputed from the first page's size and lowered by
     * 0.5 after each OutOfMemoryError while rendering.
     */
    public float estimatedScale = 3.0f;
    /**
     * Becomes true at the end of initView. cameraListener and openMenuListener act on ACTION_UP
     * only while it is true.
     */
    public boolean selectMode = false;
    /**
     * Set by ShareTask before its loop and tested on each pass. Clearing it stops the copying
     * early, and onShareReady then cancels instead of sharing.
     */
    public boolean shareInProgress = false;
    /**
     * Set by shareDocument. It is read on the rename dialog's OK path when renameRequested is
     * false, and starts PDF creation there.
     */
    public boolean shareAsDocument = false;
    public boolean batchOcr = false;
    /**
     * Set to true by buildPdf just before the page loop and cleared by the cancel dialog or by an
     * exception. onPdfReady shares the file only if it is still true.
     */
    public boolean pdfInProgress = false;

    /**
     * The touch listeners below share a pattern: ACTION_DOWN highlights the view and ACTION_UP
     * does the action and resets the colour. Returning true for DOWN is what lets the view receive
     * the matching UP. This one opens the rename dialog with renameRequested set.
     */
    View.OnTouchListener topOfDocsListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MainScreen.backPressArmed = true;
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    renameRequested = true;
                    renameDocument(R.string.messageRenameDocumentTitle);
                    v.setBackgroundColor(getResources().getColor(R.color.grayTopOfDocsTransparent));
                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Toggles settingsView on ACTION_UP. The view is reset to black, except the fourthLine row,
     * which is reset to transparent.
     */
    View.OnTouchListener settingsListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MainScreen.backPressArmed = true;
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));

                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(Color.BLACK);
                    if (v == findViewById(R.id.fourthLine))
                        v.setBackgroundColor(getResources()
                                .getColor(android.R.color.transparent));

                    if (settingsView.getVisibility() == View.VISIBLE) {
                        settingsView.setVisibility(View.INVISIBLE);
                    } else {
                        settingsView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Starts the purchase flow through removeAds on ACTION_UP.
     */
    View.OnTouchListener removeAdsListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MainScreen.backPressArmed = true;
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    removeAds();

                    v.setBackgroundColor(getResources().getColor(R.color.grayTopOfDocsTransparent));
                    break;
                default:
                    return false;
            }

            return true;
        }

    };

    /**
     * Starts FoldersActivity on ACTION_UP. Unlike its neighbours it does not set
     * MainScreen.backPressArmed.
     */
    View.OnTouchListener foldersListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    Intent intent = new Intent(getContext(), FoldersActivity.class);
                    getContext().startActivity(intent);

                    v.setBackgroundColor(getResources().getColor(R.color.grayTopOfDocsTransparent));
                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Before DocumentsActivity starts, pending DocumentInfo edits are pushed to the adapter and
     * the settings panel is hidden, the same steps as openDocuments. The fiveLine row is reset to
     * transparent, other views to black.
     */
    View.OnTouchListener documentsListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MainScreen.backPressArmed = true;
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    if (documentsChanged) {
                        documentsAdapter.notifyDataSetChanged();
                        documentsChanged = false;
                    }

                    v.setBackgroundColor(Color.BLACK);
                    if (v == findViewById(R.id.fiveLine))
                        v.setBackgroundColor(getResources()
                                .getColor(android.R.color.transparent));
                    if (settingsView.getVisibility() == View.VISIBLE) {
                        settingsView.setVisibility(View.INVISIBLE);
                    }

                    Intent intent = new Intent(getContext(), DocumentsActivity.class);
                    getContext().startActivity(intent);
                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Attached to the hello screen's open image. It shows the open options only after initView has
     * set selectMode.
     */
    View.OnTouchListener openMenuListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MainScreen.backPressArmed = true;
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                    if (selectMode)
                        showOpenMenu(v);
                    break;
                default:
                    return false;
            }

            return true;
        }

    };

    /**
     * Opens the documents screen through openDocuments and resets the background to the gray
     * top-bar colour.
     */
    View.OnTouchListener openDocsListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(getResources().getColor(R.color.grayTopOfDocs));
                    openDocuments();
                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Shows the main options menu anchored at the touched view on ACTION_UP.
     */
    View.OnTouchListener mainMenuListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(getResources().getColor(R.color.grayTopOfDocs));
                    showMainMenu(v);

                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Shows the hello-screen menu, which includes the import submenu, anchored at the touched
     * view.
     */
    View.OnTouchListener helloMenuListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(getResources().getColor(R.color.grayTopOfDocs));
                    showHelloMenu(v);

                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Attached to the hello screen's camera image. It starts openCamera on ACTION_UP once
     * selectMode is true.
     */
    View.OnTouchListener cameraListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    MainScreen.backPressArmed = true;
                    v.setBackgroundColor(Color.parseColor("#33B5E5"));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                    if (selectMode)
                        openCamera();
                    break;
                default:

                    return false;
            }

            return true;
        }

    };

    /**
     * Re-enables the view on any touch event and returns false, so the view's normal touch
     * handling still runs.
     */
    View.OnTouchListener enableListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.setEnabled(true);

            return false;
        }

    };

    public boolean importingPdf = false;
    public boolean importingJpg = false;

    /**
     * Both constructors, the code one and the XML-inflation one, do all setup through initView.
     */
    public GalleryView(Context context) {
        super(context);
        initView(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Creates a new spinner only when none is showing, so repeated calls do not stack dialogs. It
     * is cancelable, so the user can dismiss it with back.
     */
    public static void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new ProgressDialog(MainScreen.galleryView.getContext());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage(MainScreen.galleryView.getContext().getString(R.string.loading));
            loadingDialog.show();
        }
    }

    /**
     * Dismisses the last dialog created by showLoading. Nothing happens if none was created.
     */
    public static void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Makes sure originalPagesDir exists, then returns the original's path for a page. Index 7
     * gives "007.jpg" and 1234 gives "1234.jpg", because %03d only pads to a minimum of three
     * digits.
     */
    public static String getPagePath(int index) {
        File thisDir = new File(originalPagesDir);
        if (!thisDir.exists()) {
            thisDir.mkdirs();
        }

        return String.format(originalPagesDir + "%03d.jpg", index);
    }

    // Sends a synthetic ACTION_UP event to the given view
    private void simulateTouch(View v) {
        // The event's down time is now and its event time is 100 ms later. It sits 10 px inside
        // the view's x and y and has no meta state. initView sends it to the hello-screen images.
        MotionEvent entireSequenceEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100,
                MotionEvent.ACTION_UP, v.getX() + 10, v.getY() + 10, 0);

        v.dispatchTouchEvent(entireSequenceEvent);
    }

    /**
     * Builds the same kind of synthetic ACTION_UP as simulateTouch and shows hint 3. The event is
     * then passed to showThumbMenu, where the move item hands it to startThumbMove for its raw
     * coordinates.
     */
    private void onThumbLongPress(View v, int position, final PageList arr, final GalleryImage item, View convertView, ViewGroup parent) {
        long eventDuration = 100;
        final MotionEvent entireSequenceEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + eventDuration,
                MotionEvent.ACTION_UP, v.getX() + 10, v.getY() + 10, 0);

        HintUtils.showHint(getContext(), 3);

        showThumbMenu(v, position, arr, item, convertView, parent, entireSequenceEvent);
    }

    /**
     * Starts a page move. The floating customView shows the page 1.3 times larger at the row's top
     * offset by barHeight, and thumbHolder.pageIndex records the source. The next thumbnail tap
     * finishes the move. In the landscape layout (screenOrientation 0) the overlay is also placed
     * right of galleryIV2.
     */
    private void startThumbMove(MotionEvent event, GalleryImage item, View convertView, ViewGroup parent) {
        MainScreen.backPressArmed = true;
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();

        thumbHolder.pageIndex = item.getIndex();
        // The label is 1-based, so page index 0 is shown as "1".
        thumbHolder.thumbText.setText(Integer.toString(item.getIndex() + 1));
        touchOffset = touchY - convertView.getTop();
        moveParams.topMargin = convertView.getTop() + barHeight;
        moveParams.width = (int) (thumbBoxWidth * 1.3f);
        // With getView's sizes, a 285 by 180 box becomes 370 by 234 after the 1.3 scale and the
        // int cast.
        moveParams.height = (int) (thumbBoxHeight * 1.3f);

        moveParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (MainScreen.screenOrientation == 0)
            moveParams.addRule(RelativeLayout.RIGHT_OF, R.id.galleryIV2);
        customView.setLayoutParams(moveParams);

        thumbHolder.thumbImage.setImageBitmap(item.loadThumbnail(thumbWidth, thumbHeight));
        RelativeLayout.LayoutParams aParams2 = new RelativeLayout.LayoutParams((int) (thumbWidth * 1.3f),
                (int) (thumbHeight * 1.3f));
        aParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        thumbHolder.thumbImage.setLayoutParams(aParams2);

        RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams((int) (thumbBoxWidth * 1.3f),
                (int) (1.3f * thumbBoxHeight));
        bParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        thumbHolder.thumbPadding.setLayoutParams(bParams);

        thumbHolder.bottomLine.setVisibility(View.INVISIBLE);
        customView.setVisibility(View.VISIBLE);
        // The overlay's options button and divider are hidden, so only the enlarged image and its
        // number are visible while moving.
        customView.findViewById(R.id.optionsBtn).setVisibility(View.INVISIBLE);

        AppToaster.show(getContext(), getContext().getString(R.string.messageClickOnThumb), 0);
        parent.invalidate();
    }

    private void startOcrCrop(GalleryImage item) {
        // The page path and its index go to OCRCropActivity under fixed string keys, and
        // MainScreen.gallery is the starting context.
        Intent i = new Intent(MainScreen.gallery, OCRCropActivity.class);
        i.putExtra("ocr crop original image", new String(item.getPath()));
        i.putExtra("image id", item.getIndex());
        MainScreen.gallery.startActivity(i);
    }

    private void showOcrMenu(final GalleryImage item, View popupAnchor, final int position) {
        // Built on the toolbar's context and anchored at the view that opened the thumbnail menu.
        z popup = new z(MainScreen.gallery.toolbar.getContext(), popupAnchor);
        popup.a(R.menu.popupocrmenu);

        // The edit-text item is dropped when no %03d.txt exists for this position, so only the
        // start-OCR item remains.
        if (!GalleryView.hasPageText(position))
            popup.a().removeItem(R.id.editOCRText);
        CameraFocusHelper.preparePopup(popup);
        popup.a(new z.b() {
            @Override
            public boolean a(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.editOCRText:
                        Intent i = new Intent(MainScreen.gallery, EditOCRTextActivity.class);
                        // The current text is read from the page's text file and passed to the
                        // editor, together with the position and the name of the calling screen.
                        i.putExtra("ocr text", OcrTextUtils.readText(GalleryView.getPageTextPath(position)));
                        i.putExtra("ocr text id", position);
                        i.putExtra("came from", MainScreen.class.getSimpleName());
                        MainScreen.gallery.startActivity(i);
                        return true;
                    case R.id.startOCR:
                        startOcrCrop(item);
                        return true;
                    default:
                        break;
                }
                // Unhandled items return false so the menu can treat them as not consumed.
                return false;
            }
        });

        popup.c();
    }

    /**
     * Dispatches the five page actions (delete, share, edit, OCR submenu and move) for one row.
     * event is either the options button's ACTION_DOWN or the synthetic event from a long press,
     * and only the move item uses it.
     */
    void showThumbMenu(final View popupAnchor, final int position, final PageList arr, final GalleryImage item,
                       final View convertView, final ViewGroup parent, final MotionEvent event) {
        z popup = new z(MainScreen.gallery.toolbar.getContext(), popupAnchor);
        popup.a(R.menu.popup_general_menu_image_item);
        CameraFocusHelper.preparePopup(popup);
        popup.a(new z.b() {
            @Override
            public boolean a(MenuItem item1) {
                switch (item1.getItemId()) {
                    case R.id.delete_image:
                        deletePage(position, arr, item);
                        return true;
                    case R.id.share_image:
                        sharePage(position);
                        return true;
                    case R.id.edit_image:
                        editPage(position);
                        return true;
                    case R.id.ocr_image:
                        showOcrMenu(item, popupAnchor, position);
                        return true;
                    case R.id.move_image:
                        startThumbMove(event, item, convertView, parent);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        popup.c();
    }

    /**
     * Lists the directories beside the current document folder. A name is refused only when one of
     * them matches it exactly and it is not currentDocName. Example: siblings "A" and "B" with
     * current "A" give true for "A", false for "B" and true for "C". Matching is case-sensitive.
     * The name is also kept in lastDocName.
     */
    public boolean isDocNameAvailable(String name) {
        lastDocName = name;
        File dir = documentDirFile.getParentFile();
        FileFilter directoryFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        };

        Log.e("TEST", String.valueOf(dir.isDirectory()));
        File[] files = dir.listFiles(directoryFilter);
        boolean result = true;
        if (files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contentEquals(name) &&
                        !files[i].getName().contentEquals(currentDocName)) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Copies the title text into the current DocumentInfo, then opens ShareDocumentActivityNew
     * with every list position. Three pages give the ids {0, 1, 2}. With pageCount at 0 it only
     * shows a toast.
     */
    public void shareDocument() {

        shareAsDocument = true;
        batchOcr = false;

        documentsAdapter.getItem(currentFolderIndex).setName(
                ((TextView) findViewById(R.id.topOfDocsView)).getText()
                        .toString());
        if (pageCount > 0) {

            Intent intent = new Intent(getContext(), ShareDocumentActivityNew.class);
            int[] pageIds = new int[pages.size()];
            for (int j = 0; j < pageIds.length; j++)
                pageIds[j] = j;

            intent.putExtra("page ids", pageIds);
            intent.putExtra("came for", ShareDocumentActivityNew.ShareSource.MAIN_MENU_ALL_IMAGES);
            getContext().startActivity(intent);
        } else {
            showToast(R.string.messageNotPictures, Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    /**
     * Yes clears importingPdf and importingJpg, so PdfImportTask's loop stops before its next
     * page. A non-cancelable wait dialog then stays up until onImportDone cancels it. No leaves
     * the import running.
     */
    private void showConfirmDialog(int title, int message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                importingPdf = false;
                importingJpg = false;
                importDialog = new SaveProgressDialog(getContext());
                importDialog.show();
            }
        });
        adb.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.setTitle(title);
        adb.setMessage(message);
        cancelImportDialog = adb.create();
        cancelImportDialog.show();
    }

    /**
     * The dialog is stored in cancelSaveDialog. The wait dialog opened by Yes is saveDialog, which
     * onPdfReady dismisses once the task finishes.
     */
    public void showCancelSaveDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing pdfInProgress stops the export after the current page. onPdfReady then
                // cancels rather than sharing, and closes this wait dialog.
                pdfInProgress = false;
                saveDialog = new SaveProgressDialog(getContext());
                saveDialog.show();
            }
        });
        adb.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.setTitle(R.string.messageCancelSavePDFDocumentTitle);
        adb.setMessage(R.string.messageCancelSavePDFDocumentMessage);
        cancelSaveDialog = adb.create();
        cancelSaveDialog.show();
    }

    /**
     * Spinner that ignores back and outside touches, so it stays up until code dismisses or
     * cancels it.
     */
    public class SaveProgressDialog extends ProgressDialog {

        public SaveProgressDialog(Context context) {
            super(context);
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            setMessage(getContext().getString(R.string.messagePDFsaveWaitCancel));
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Removes one page's image, thumbnail, original and OCR text, takes it out of the list, then
     * renames the files of every later page down by one. Deleting position 1 of 5 renames 002 to
     * 001, 003 to 002 and 004 to 003. pageEditMode 0 asks first and 1 deletes at once.
     */
    private void deletePage(int position, final PageList arr,
                            final GalleryImage item) {
        MainScreen.backPressArmed = true;

        if (pageEditMode == 0) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());

            adb.setMessage(getContext().getString(R.string.messageIsYouLikeDeletePage)
                    + " #" + Integer.toString(((GalleryImage) arr.get(position)).getIndex() + 1) + " ?");
            final int pos = position;
            adb.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        new File(item.getPath()).delete();
                        new File(item.getThumbPath()).delete();
                        // The original is found by list position, which matches the file number
                        // while indices are kept in step.
                        new File(String.format(originalPagesDir + "%03d.jpg", pos)).delete();

                        // Text presence is checked before any renames. This flag decides whether
                        // the deleted page's own text file is removed.
                        boolean hasText = hasPageText(pos);
                        if (hasText) {
                            getPageFile(pos).delete();
                        }
                        // After removal, arr.get(i) for i at or above pos holds the old page i+1,
                        // which is what the renaming loops rely on.
                        arr.removePage(pos);

                        // Ascending order matters. Slot i is free either because its file was just
                        // deleted or because the previous pass moved it away, so no rename
                        // overwrites a file that has not moved yet.
                        for (int i = pos; i < arr.size(); i++) {
                            File src = new File(((GalleryImage) arr.get(i)).getPath());
                            File dst = new File(String.format(documentDir + "%03d.jpg", i));
                            ((GalleryImage) arr.get(i)).setPath(String.format(documentDir + "%03d.jpg", i));
                            src.renameTo(dst);

                            src = new File(((GalleryImage) arr.get(i)).getThumbPath());
                            dst = new File(String.format(documentDir + "th%03d.jpg", i));
                            ((GalleryImage) arr.get(i)).setThumbPath(String.format(documentDir + "th%03d.jpg", i));
                            src.renameTo(dst);
                            ((GalleryImage) arr.get(i)).setIndex(i);
                        }

                        // Originals shift the same way, old number i+1 to i, in ascending order
                        // for the same reason.
                        for (int i = pos; i < arr.size(); i++) {
                            new File(String.format(originalPagesDir + "%03d.jpg", i + 1))
                                    .renameTo(new File(String.format(originalPagesDir + "%03d.jpg", i)));
                        }

                        // OCR text files of later pages are shifted alongside the images.
                        for (int i = pos; i < arr.size(); i++) {
                            if (hasPageText(i + 1)) {
                                getPageFile(i + 1).renameTo(getPageFile(i));
                            }
                        }

                        pageAdapter.notifyDataSetChanged();
                        pageCount = arr.size();

                        // With no pages left, the hello screen appears again in place of the empty
                        // list.
                        if (pageCount == 0)
                            helloScreenView.setVisibility(View.VISIBLE);

                        documentsAdapter.getItem(currentFolderIndex).setPageCount(pageCount);
                        // The document entry takes the last page's thumbnail, th000.jpg for a
                        // single remaining page, or none when the document is empty.
                        if (pageCount > 0)
                            documentsAdapter.getItem(currentFolderIndex).setThumb(
                                    String.format(documentDir + "th%03d.jpg", pageCount - 1));
                        else
                            documentsAdapter.getItem(currentFolderIndex).setThumb(null);
                        // Tells the documents listeners to refresh the DocumentsAdapter before
                        // DocumentsActivity opens.
                        documentsChanged = true;

                    } catch (NumberFormatException nfe) {
                        System.out.println("Could not parse " + nfe);
                    }

                }
            });
            adb.setNegativeButton(R.string.Cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            adb.show();
        }
        try {
            if (pageEditMode == 1) {
                // The toast is built from two string resources around the 1-based page number.
                showTextToast(getContext().getString(R.string.messagePageDelPartOne)
                                + Integer.toString(position + 1)
                                + getContext().getString(R.string.messagePageDelPartTwo),
                        Gravity.CENTER, 0);

                new File(item.getPath()).delete();
                new File(item.getThumbPath()).delete();
                new File(String.format(originalPagesDir + "%03d.jpg", position)).delete();
                if (hasPageText(position))
                    getPageFile(position).delete();

                arr.removePage(position);
                for (int i = position; i < arr.size(); i++) {
                    File src = new File(((GalleryImage) arr.get(i)).getPath());
                    File dst = new File(String.format(documentDir + "%03d.jpg", i));
                    ((GalleryImage) arr.get(i)).setPath(String.format(documentDir + "%03d.jpg", i));
                    src.renameTo(dst);

                    src = new File(((GalleryImage) arr.get(i)).getThumbPath());
                    dst = new File(String.format(documentDir + "th%03d.jpg", i));
                    ((GalleryImage) arr.get(i)).setThumbPath(String.format(documentDir + "th%03d.jpg", i));
                    src.renameTo(dst);
                    ((GalleryImage) arr.get(i)).setIndex(i);

                }
                for (int i = position; i < arr.size(); i++) {
                    new File(String.format(originalPagesDir + "%03d.jpg", i + 1))
                            .renameTo(new File(String.format(originalPagesDir + "%03d.jpg", i)));
                }
                for (int i = position; i < arr.size(); i++) {
                    if (hasPageText(i + 1)) {
                        getPageFile(i + 1).renameTo(getPageFile(i));
                    }
                }
                pageAdapter.notifyDataSetChanged();
                pageCount = arr.size();

                if (pageCount == 0)
                    helloScreenView.setVisibility(View.VISIBLE);
                documentsAdapter.getItem(currentFolderIndex).setPageCount(pageCount);
                if (pageCount > 0)
                    documentsAdapter.getItem(currentFolderIndex).setThumb(
                            String.format(documentDir + "th%03d.jpg", pageCount - 1));
                else
                    documentsAdapter.getItem(currentFolderIndex).setThumb(null);

                documentsChanged = true;
            }

        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }

    }

    /**
     * Per-row view references, stored as the row's tag so recycled rows skip findViewById.
     * pageIndex is used only by the move overlay's holder.
     */
    class ThumbHolder {
        ImageView thumbImage;
        ImageView thumbPadding;
        TextView thumbText;
        TextView thumbText2;
        ImageView optionsButton;
        ImageView bottomLine;
        View optionsView;
        int pageIndex;
    }

    /**
     * Shows the static pages list. initView and onImportDone pass pages itself, so pageList and
     * GalleryView.pages are the same object and list edits show after notifyDataSetChanged.
     */
    public class PageAdapter extends ArrayAdapter<GalleryImage> {
        private PageList pageList = new PageList();
        private int layoutRes;
        private Context context;

        public PageAdapter(Context context, int resId, PageList objects) {
            super(context, resId, objects);
            layoutRes = resId;
            this.context = context;
            this.pageList = objects;
        }

        /**
         * Recomputes the layout sizes from cellSize and viewWidth on each call and writes them
         * into the outer fields that startThumbMove reads. With cellSize 200: thumbHeight 170,
         * thumbWidth 275, box 285 by 180. In portrait the options button is 41 px.
         */
        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            int tSize = cellSize;
            int vWidth = viewWidth;

            thumbMargin = (int) (0.075f * tSize);
            thumbHeight = (int) (0.85f * tSize);

            thumbWidth = (int) (1.62f * thumbHeight);
            thumbInset = (int) (tSize * 0.05f);
            thumbBoxHeight = (int) (thumbHeight + tSize * 0.05f);
            thumbBoxWidth = (int) (thumbWidth + tSize * 0.05f);
            bottomMargin = (int) (0.0125f * tSize);
            textBoxHeight = (int) (tSize * 0.1f);
            textSize = (int) (tSize * 0.1f);
            // A fifth of half the free width beside the thumbnail. With viewWidth 1080 and box
            // width 285: 0.2 × 795 / 2 = 79.
            textLeftMargin = (int) (0.2f * (vWidth - thumbBoxWidth) / 2f);
            textTop = thumbMargin + thumbHeight / 2;
            if (MainScreen.screenOrientation == 0)
                optionsSize = (int) (thumbBoxHeight * 0.5f);
            if (MainScreen.screenOrientation == 1)
                optionsSize = (int) (thumbBoxHeight * 0.23f);
            optionsLeft = (vWidth - thumbBoxWidth - optionsSize) / 2;
            optionsTop = optionsSize;
            centerLeft = optionsLeft;
            centerTop = thumbInset;
            bottomOffset = thumbInset + thumbBoxHeight - optionsTop;
            optionsHalf = optionsSize;
            optionsY = bottomOffset;
            optionsX = textLeftMargin;

            View view;
            final ThumbHolder holder;

            // Rows get their sizes only when first inflated. Recycled rows keep the sizes from
            // their first inflation and only receive new content and listeners.
            if (convertView == null) {

                view = LayoutInflater.from(context).inflate(R.layout.galleryitem, null);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        vWidth, tSize);
                view.setLayoutParams(params);
                view.setBackgroundColor(Color.TRANSPARENT);
                holder = new ThumbHolder();

                holder.thumbImage = (ImageView) view
                        .findViewById(R.id.thumbImage);
                RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
                        thumbWidth, thumbHeight);
                aParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.thumbImage.setLayoutParams(aParams);

                holder.thumbPadding = (ImageView) view
                        .findViewById(R.id.thumbImagePadding);
                RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(
                        thumbBoxWidth, thumbBoxHeight);
                bParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                holder.thumbPadding.setLayoutParams(bParams);

                holder.thumbText = (TextView) view.findViewById(R.id.thumbText);
                holder.thumbText2 = (TextView) view.findViewById(R.id.thumbText2);
                holder.bottomLine = (ImageView) view.findViewById(R.id.bottomLine);
                RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
                        (int) (vWidth * 0.95f), 1);
                cParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                holder.bottomLine.setLayoutParams(cParams);

                holder.optionsButton = (ImageView) view.findViewById(R.id.optionsBtn);
                RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(optionsSize,
                        optionsSize);
                eParams.addRule(RelativeLayout.CENTER_VERTICAL);
                eParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                eParams.rightMargin = textLeftMargin;
                holder.optionsButton.setLayoutParams(eParams);

                holder.optionsView = view.findViewById(R.id.optionsView);
                // The options touch area is a quarter of the free width and 40% of the row height,
                // pinned to the right edge.
                RelativeLayout.LayoutParams gParams = new RelativeLayout.LayoutParams(
                        (vWidth - thumbBoxWidth) / 4,
                        (int) (0.4f * cellSize));
                gParams.addRule(RelativeLayout.CENTER_VERTICAL);
                gParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.optionsView.setLayoutParams(gParams);

                holder.optionsButton.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);

                holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams(
                        optionsSize * 3, optionsSize);
                dParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dParams.leftMargin = textLeftMargin;
                dParams.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.thumbText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // The page number's text size is 65% of optionsSize in pixels, and its box is
                // three options-buttons wide.
                holder.thumbText
                        .setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                (int) (0.65f * optionsSize));
                holder.thumbText.setLayoutParams(dParams);

                view.setTag(holder);
            } else {
                holder = (ThumbHolder) convertView.getTag();
                view = convertView;
            }

            // position indexes pageList directly, and the menus and click handlers pass it on as a
            // file number.
            final GalleryImage item = (GalleryImage) pageList.get(position);

            holder.thumbImage.setImageBitmap(item.getThumbnail());
            holder.thumbText.setText(item.getLabel());

            holder.optionsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }

            });
            final View cv = view;
            // Opens the page menu on ACTION_DOWN and returns false, so the press is not consumed.
            holder.optionsButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            showThumbMenu(v, position, pageList, item, cv,
                                    parent, event);
                            break;
                        default:
                            break;
                    }
                    return false;
                }

            });

            // A long press on the image is consumed (true). The same handler on the whole row
            // returns false, so the row's long press is not reported as consumed.
            holder.thumbImage.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    onThumbLongPress(v, position, pageList, item, cv, parent);
                    return true;
                }
            });
            cv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    onThumbLongPress(v, position, pageList, item, cv, parent);
                    return false;
                }
            });

            // Works in two modes. While the move overlay is visible, the tap drops the held page
            // at this row's position. Otherwise it opens the pager for this page behind a loading
            // dialog.
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainScreen.backPressArmed = true;

                    v.getId();
                    // from is the page chosen by startThumbMove and to is the tapped row. When
                    // they are equal, the overlay is just hidden.
                    int from = thumbHolder.pageIndex;
                    int to = item.getIndex();
                    selectedPage = item.getIndex();
                    if (customView.getVisibility() == View.VISIBLE) {
                        if (from != to) {
                            int index = ((GalleryImage) pageList.get(thumbHolder.pageIndex)).getIndex();
                            String path = ((GalleryImage) pageList.get(thumbHolder.pageIndex)).getPath();
                            String thumbPath = ((GalleryImage) pageList.get(thumbHolder.pageIndex)).getThumbPath();
                            // A new GalleryImage keeps the moved page's old index and paths. It is
                            // removed at from and inserted at to, so the list already has the new
                            // order when the files are renamed.
                            GalleryImage moved = new GalleryImage(index, path, thumbPath);

                            pageList.removePage(thumbHolder.pageIndex);
                            pageList.insertPage(to, moved);

                            // Moving up. The moved page goes to a temp name so its slot is free,
                            // the pages between shift up one in descending order, and then the
                            // temp file takes slot to. Moving 3 to 1 in five pages: 003 goes to
                            // temp001, 002 to 003, 001 to 002, and temp001 to 001.
                            if (from > to) {
                                File src = new File(((GalleryImage) pageList.get(to)).getPath());
                                File dst = new File(String.format(documentDir + "temp%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setPath(String.format(documentDir + "temp%03d.jpg", to));
                                src.renameTo(dst);

                                src = new File(((GalleryImage) pageList.get(to)).getThumbPath());
                                dst = new File(String.format(documentDir + "tempth%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setThumbPath(String.format(documentDir + "tempth%03d.jpg", to));
                                src.renameTo(dst);

                                // Slot to's original and text go to temp names first. Then slot
                                // from's original and text are renamed into slot to.
                                src = new File(String.format(originalPagesDir + "%03d.jpg", to));
                                dst = new File(String.format(originalPagesDir + "temp%03d.jpg", to));
                                src.renameTo(dst);

                                File textFile = getPageFile(to);
                                File textTemp = getTempFile(to);
                                if (textFile.exists()) {
                                    textFile.renameTo(textTemp);
                                }

                                textFile = getPageFile(from);
                                textTemp = getPageFile(to);
                                if (textFile.exists()) {
                                    textFile.renameTo(textTemp);
                                }

                                src = new File(String.format(originalPagesDir + "%03d.jpg", from));
                                dst = new File(String.format(originalPagesDir + "%03d.jpg", to));
                                src.renameTo(dst);

                                ((GalleryImage) pageList.get(to)).setIndex(to);

                                // In descending order, slot i1 has already been freed by the
                                // previous pass, or by the temp rename when i1 equals from.
                                for (int i1 = from; i1 >= to + 1; i1--) {
                                    src = new File(((GalleryImage) pageList.get(i1)).getPath());
                                    dst = new File(String.format(documentDir + "%03d.jpg", i1));
                                    ((GalleryImage) pageList.get(i1))
                                            .setPath(String.format(documentDir + "%03d.jpg", i1));
                                    src.renameTo(dst);

                                    src = new File(((GalleryImage) pageList.get(i1)).getThumbPath());
                                    dst = new File(String.format(documentDir + "th%03d.jpg", i1));
                                    ((GalleryImage) pageList.get(i1))
                                            .setThumbPath(String.format(documentDir + "th%03d.jpg", i1));
                                    src.renameTo(dst);
                                    ((GalleryImage) pageList.get(i1)).setIndex(i1);

                                }
                                // The originals and texts of old slots from-1 down to to+1 shift
                                // up by one. The temp copies of old slot to are then placed at
                                // to+1.
                                for (int i1 = from - 1; i1 >= to + 1; i1--) {
                                    src = new File(String.format(originalPagesDir + "%03d.jpg", i1));
                                    dst = new File(String.format(originalPagesDir + "%03d.jpg", i1 + 1));
                                    src.renameTo(dst);
                                }
                                for (int i1 = from - 1; i1 >= to + 1; i1--) {
                                    if (hasPageText(i1)) {
                                        getPageFile(i1).renameTo(getPageFile(i1 + 1));
                                    }
                                }

                                src = new File(((GalleryImage) pageList.get(to)).getPath());
                                dst = new File(String.format(documentDir + "%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setPath(String.format(documentDir + "%03d.jpg", to));
                                src.renameTo(dst);

                                src = new File(((GalleryImage) pageList.get(to)).getThumbPath());
                                dst = new File(String.format(documentDir + "th%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setThumbPath(String.format(documentDir + "th%03d.jpg", to));
                                src.renameTo(dst);

                                src = new File(String.format(originalPagesDir + "temp%03d.jpg", to));
                                dst = new File(String.format(originalPagesDir + "%03d.jpg", to + 1));
                                src.renameTo(dst);

                                getTempFile(to).renameTo(getPageFile(to + 1));

                                ((GalleryImage) pageList.get(to)).loadThumbnail(thumbWidth, thumbHeight);
                            }
                            // Moving down, the mirror case. The moved page goes to temp, the pages
                            // between shift down one in ascending order, and the temp file takes
                            // slot to. Moving 1 to 3: 001 goes to temp003, 002 to 001, 003 to 002,
                            // and temp003 to 003.
                            if (from < to) {

                                File src = new File(((GalleryImage) pageList.get(to)).getPath());
                                File dst = new File(String.format(documentDir + "temp%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setPath(String.format(documentDir + "temp%03d.jpg", to));
                                src.renameTo(dst);

                                src = new File(((GalleryImage) pageList.get(to)).getThumbPath());
                                dst = new File(String.format(documentDir + "tempth%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setThumbPath(String.format(documentDir + "tempth%03d.jpg", to));
                                src.renameTo(dst);

                                ((GalleryImage) pageList.get(to)).setIndex(to);

                                src = new File(String.format(originalPagesDir + "%03d.jpg", to));
                                dst = new File(String.format(originalPagesDir + "temp%03d.jpg", to));
                                src.renameTo(dst);

                                src = new File(String.format(originalPagesDir + "%03d.jpg", from));
                                dst = new File(String.format(originalPagesDir + "%03d.jpg", to));
                                src.renameTo(dst);

                                File textFile = getPageFile(to);
                                File textTemp = getTempFile(to);
                                if (textFile.exists()) {
                                    textFile.renameTo(textTemp);
                                }

                                textFile = getPageFile(from);
                                textTemp = getPageFile(to);
                                if (textFile.exists()) {
                                    textFile.renameTo(textTemp);
                                }

                                // Ascending order frees slot i1 before it is needed. Slot from is
                                // freed by the temp rename.
                                for (int i1 = from; i1 < to; i1++) {
                                    src = new File(((GalleryImage) pageList.get(i1)).getPath());
                                    dst = new File(String.format(documentDir + "%03d.jpg", i1));
                                    ((GalleryImage) pageList.get(i1))
                                            .setPath(String.format(documentDir + "%03d.jpg", i1));
                                    src.renameTo(dst);

                                    src = new File(((GalleryImage) pageList.get(i1)).getThumbPath());
                                    dst = new File(String.format(documentDir + "th%03d.jpg", i1));
                                    ((GalleryImage) pageList.get(i1))
                                            .setThumbPath(String.format(documentDir + "th%03d.jpg", i1));
                                    src.renameTo(dst);
                                    ((GalleryImage) pageList.get(i1)).setIndex(i1);

                                }
                                for (int i1 = from + 1; i1 <= to - 1; i1++) {
                                    src = new File(String.format(originalPagesDir + "%03d.jpg", i1));
                                    dst = new File(String.format(originalPagesDir + "%03d.jpg", i1 - 1));
                                    src.renameTo(dst);
                                }

                                // After slots from+1 to to-1 move down, old slot to's original and
                                // text leave temp for to-1.
                                src = new File(String.format(originalPagesDir + "temp%03d.jpg", to));
                                dst = new File(String.format(originalPagesDir + "%03d.jpg", to - 1));
                                src.renameTo(dst);

                                for (int i1 = from + 1; i1 <= to - 1; i1++) {
                                    if (hasPageText(i1)) {
                                        getPageFile(i1).renameTo(getPageFile(i1 - 1));
                                    }
                                }

                                getTempFile(to).renameTo(getPageFile(to - 1));

                                src = new File(((GalleryImage) pageList.get(to)).getPath());
                                dst = new File(String.format(documentDir + "%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setPath(String.format(documentDir + "%03d.jpg", to));
                                src.renameTo(dst);

                                src = new File(((GalleryImage) pageList.get(to)).getThumbPath());
                                dst = new File(String.format(documentDir + "th%03d.jpg", to));
                                ((GalleryImage) pageList.get(to))
                                        .setThumbPath(String.format(documentDir + "th%03d.jpg", to));
                                src.renameTo(dst);

                                ((GalleryImage) pageList.get(to)).loadThumbnail(thumbWidth, thumbHeight);
                            }

                            pageAdapter.notifyDataSetChanged();
                        }
                        customView.setVisibility(View.INVISIBLE);
                    } else {
                        // The pager is opened through two AsyncTasks on the thread pool.
                        // PagerLoadTask dismisses this loading dialog when it starts
                        // PagerActivity.
                        showLoading();
                        new PagerOpenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
            return view;
        }

    }

    private void showTextToast(String text, int pos, int length) {
        // Cancels the previous toast so only the latest message stays on screen. The gravity is
        // applied with zero offsets.
        if (currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(getContext(), text, length);
        currentToast.setGravity(pos, 0, 0);
        currentToast.show();
    }

    // Computes the rectangle of a source image scaled to fit inside the bounds, centered
    private static Rect fitRect(int width, int height, int srcWidth, int srcHeight, boolean noUpscale, Rect rect) {
        // The smaller ratio makes both sides fit. Bounds 100×200 and source 50×50 give scale 2, so
        // a 100×100 rect at (0,50). With noUpscale and a scale of 1 or more, the source size is
        // kept: 50×50 at (25,75). The shift by one halves the leftover space.
        double scale = Math.min((double) width / srcWidth, (double) height / srcHeight);
        int fittedHeight = (int) (noUpscale && !(scale < 1.0) ? srcHeight : srcHeight * scale);
        int fittedWidth = (int) (noUpscale && !(scale < 1.0) ? srcWidth : srcWidth * scale);
        int left = width - fittedWidth >> 1;
        int top = height - fittedHeight >> 1;
        if (rect == null) {
            rect = new Rect(left, top, fittedWidth + left, top + fittedHeight);
        } else {
            rect.set(left, top, fittedWidth + left, top + fittedHeight);
        }
        return rect;
    }

    /**
     * The single boolean[] parameter marks the selected pages by position. A null array or a null
     * selection exports every page.
     */
    public class PdfCreateTask extends AsyncTask<boolean[], Integer, Void> {

        protected Void buildPdf(boolean[]... selected) {
            if (exportRequested) {

                // count is the number of pages and drives both the loop and the progress
                // percentage, even when only some pages are selected.
                int count = pages.size();
                try {
                    File dir = new File(pdfDir);
                    if (!dir.exists())
                        dir.mkdirs();
                    // The file goes to pdfSavePath, not pdfDir, although pdfDir is the directory
                    // created above. A base name "Scan" gives pdfSavePath + "Scan.pdf".
                    pdfPath = pdfSavePath + pdfFileBaseName + ".pdf";
                    pdfDocument = new com.a.a.j();
                    pdfWriter = de.a(
                            pdfDocument, new FileOutputStream(pdfPath));

                    switch (pageSizeMode) {
                        case 1:
                            pdfPageSize = af.j;
                            break;
                        case 2:
                            pdfPageSize = af.k;
                            break;
                        case 3:
                            pdfPageSize = af.l;
                            break;
                        case 4:
                            pdfPageSize = af.v;
                            break;
                        case 5:
                            pdfPageSize = af.w;
                            break;
                        case 6:
                            pdfPageSize = af.a;
                            break;
                        case 7:
                            pdfPageSize = af.f;
                            break;
                        case 8:
                            pdfPageSize = af.e;
                            break;
                        case 9:
                            pdfPageSize = af.c;
                            break;
                        case 10:
                            pdfPageSize = af.d;
                            break;

                        default:
                            break;
                    }
                    // With pageRotation 2 the page size becomes pdfPageSize.Z(). Everything below
                    // reads e() and X() from that result.
                    switch (pageRotation) {
                        case 1:
                            pdfPageSize = pdfPageSize;
                            break;
                        case 2:
                            pdfPageSize = pdfPageSize.Z();
                            break;
                        default:
                            break;
                    }
                    // Page 0's image object is built and sized to the page's e() and X() before
                    // the document's first page is set up.
                    s firstPage = s.a(((GalleryImage) pages.get(0)).getPath());

                    firstPage.d(pdfPageSize.e(),
                            pdfPageSize.X());
                    firstPage.a(1);

                    new ai(firstPage.X(), firstPage.e());
                    // The order here is pdfDocument.a(), then pdfWriter.f() for the content object
                    // used for the text lines, then the page size.
                    pdfDocument.a();
                    ap pdfContent = pdfWriter.f();
                    pdfDocument.a(pdfPageSize);
                    int viewWidth = (int) pdfPageSize.e(), viewHeight = (int) pdfPageSize.X();
                    // With margin mode 1, a page box of 600 by 800 gives 540 by 720. Mode 2 gives
                    // 480 by 640.
                    switch (pageMarginMode) {
                        case 1:
                            viewWidth = (int) (0.9f * pdfPageSize.e());
                            viewHeight = (int) (0.9f * pdfPageSize.X());
                            break;
                        case 2:
                            viewWidth = (int) (0.8f * pdfPageSize.e());
                            viewHeight = (int) (0.8f * pdfPageSize.X());
                            break;

                        default:
                            break;
                    }
                    // Set only now, just before the page loop. The loop tests it on each pass, so
                    // a confirmed cancel stops the export after the current page.
                    pdfInProgress = true;
                    Rect srcRect = new Rect(0, 0, viewWidth, viewHeight);

                    for (int i = 0; i < count && pdfInProgress; i++) {
                        if (selected == null || selected[0] == null || selected[0][i]) {
                            pdfDocument.c();

                            s img = s.a(((GalleryImage) pages.get(i)).getPath());
                            // The page is decoded at full size as ARGB_8888, written to
                            // recentPagesDir/temp.jpg at imageQuality and reloaded from there.
                            // Every page reuses that one temp file.
                            if (reencodeImages) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 1;
                                options.inPurgeable = true;
                                options.inScaled = true;
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                Bitmap bitmap = BitmapFactory.decodeFile(((GalleryImage) pages
                                        .get(i)).getPath(), options);
                                File dirFile = new File(recentPagesDir);
                                if (!dirFile.exists())
                                    dirFile.mkdirs();

                                FileOutputStream out = new FileOutputStream(recentPagesDir
                                        + "temp.jpg");
                                switch (imageQuality) {
                                    case 50:
                                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                                50, out);
                                        break;

                                    case 90:
                                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                                90, out);
                                        break;

                                    default:

                                        break;
                                }

                                out.flush();
                                out.close();
                                img = s.a(recentPagesDir + "temp.jpg");
                                img.c(9);
                            }
                            // With pageRotation 1, an image whose X() is below its e() gets
                            // c(-90f) and is fitted with the two values swapped. Otherwise it is
                            // fitted as given. pageRotation 2 reverses the test and uses 90f.
                            if (autoRotate == 1) {
                                if (pageRotation == 1) {
                                    if (img.X() < img.e()) {
                                        img.c(-90f);

                                        srcRect = new Rect(0, 0, viewWidth,
                                                viewHeight);
                                        fitRect(viewWidth, viewHeight,
                                                (int) img.X(),
                                                (int) img.e(), false, srcRect);
                                    } else {
                                        srcRect = new Rect(0, 0, viewWidth,
                                                viewHeight);
                                        fitRect(viewWidth, viewHeight,
                                                (int) img.e(),
                                                (int) img.X(), false, srcRect);
                                    }

                                }
                                if (pageRotation == 2) {
                                    if (img.X() > img.e()) {

                                        img.c(90f);
                                        srcRect = new Rect(0, 0, viewWidth,
                                                viewHeight);
                                        fitRect(viewWidth, viewHeight,
                                                (int) img.X(),
                                                (int) img.e(), false, srcRect);
                                    } else {
                                        srcRect = new Rect(0, 0, viewWidth,
                                                viewHeight);
                                        fitRect(viewWidth, viewHeight,
                                                (int) img.e(),
                                                (int) img.X(), false, srcRect);

                                    }
                                }
                            } else {
                                // Without autoRotate the image is fitted as given, using e() then
                                // X().
                                srcRect = new Rect(0, 0, viewWidth, viewHeight);
                                fitRect(viewWidth, viewHeight, (int) img.e(),
                                        (int) img.X(), false, srcRect);
                            }
                            pdfDocument.a(pdfPageSize);
                            // Each image is sized to the margin box, then offset by half the space
                            // left in the page. Example: page e() 600 and fitted width 540 give an
                            // x offset of 30.
                            img.d(viewWidth, viewHeight);
                            img.a(
                                    (pdfPageSize.e() - srcRect.width()) / 2.0f, (pdfPageSize.X() - srcRect.height()) / 2.0f);
                            pdfDocument.a((com.a.a.l) img);

                            // When MainScreen.autoShowEnabled is false, two fixed ag text lines
                            // are passed with pdfContent to com.a.a.b.l.a at heights 40 and 17.
                            if (!MainScreen.autoShowEnabled) {
                                com.a.a.o fontFree = new com.a.a.o(2, 21.0f);
                                ag text = new ag(
                                        "PDF Scanner FREE", fontFree);
                                ag text2 = new ag(
                                        "***Trial Version***", fontFree);

                                com.a.a.b.l.a(
                                        pdfContent, 2, text, pdfPageSize.e(),
                                        40f, 0f);
                                com.a.a.b.l.a(
                                        pdfContent, 2, text2, pdfPageSize.e(),
                                        17f, 0f);

                            }

                            // The percentage is based on position, not on pages written. Position
                            // 2 of 8 gives 300 / 8 = 37 in integer arithmetic.
                            progressPercent = ((i + 1) * 100) / count;
                            publishProgress(progressPercent);
                        }

                    }

                } catch (com.a.a.k doce) {
                    System.err.println(doce.getMessage());
                    pdfInProgress = false;
                } catch (IOException ioe) {
                    System.err.println(ioe.getMessage());
                    pdfInProgress = false;
                }
                // pdfDocument.b() runs after the try, so it is reached on the failure paths too.
                pdfDocument.b();
            }

            return null;
        }

        /**
         * A completed run (pdfInProgress still true) sends the file through ACTION_SEND to the
         * component in shareTarget, and with openPdfAfterShare 1 also offers a viewer chooser. A
         * cancelled run calls ProgressUtils.cancel. Both then reset the progress state and close
         * the wait dialog.
         */
        protected void onPdfReady(Void v) {
            if (pdfInProgress) {
                ProgressUtils.complete();
                pdfInProgress = false;

                if (exportRequested) {
                    Intent intent = new Intent(Intent.ACTION_SEND);

                    intent.setType("*/*");

                    File file = new File(pdfPath);

                    if (file != null) {
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"email@gmail.com"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, pdfFileBaseName);
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);

                        MainScreen.lastAction = 0;
                        // shareTarget must already hold a ResolveInfo, because the intent is sent
                        // to its package and activity name instead of going through a chooser.
                        intent.setClassName(shareTarget.activityInfo.packageName, shareTarget.activityInfo.name);
                        hostActivity.startActivity(intent);
                        if (openPdfAfterShare == 1) {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                            viewIntent.setDataAndType(uri, "application/pdf");
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                            hostActivity.startActivity(Intent
                                    .createChooser(
                                            viewIntent,
                                            getContext().getString(
                                                    R.string.action_open_pdf)));
                        }
                    } else
                        showTextToast("Error 1", Gravity.CENTER, 0);
                }
            } else
                ProgressUtils.cancel();
            if (exportRequested) {
                documentDirFile = new File(documentDir);
                progressPercent = 0;
                ProgressUtils.setProgress(progressPercent);
                needsRefresh = true;
                DocumentsAdapter.exporting = false;
                ProgressUtils.hide();
                ProgressUtils.complete();
            }
            ProgressUtils.complete();
            if (saveDialog != null && saveDialog.isShowing())
                saveDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            onPdfReady(result);
        }

        /**
         * Runs on the UI thread before the export. It relabels every page path to the current
         * documentDir numbering, so a rename done just before is picked up, and refreshes the
         * document entry's thumbnail, date and name from the last page.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            exportRequested = true;
            if (exportRequested) {
                int count = pages.size();

                for (int i = 0; i < count; i++) {
                    ((GalleryImage) pages.get(i))
                            .setPath(String.format(documentDir + "%03d.jpg", i));
                    ((GalleryImage) pages.get(i))
                            .setThumbPath(String.format(documentDir + "th%03d.jpg", i));
                }

                documentsAdapter.items.get(currentFolderIndex)
                        .setThumb(String.format(documentDir + "th%03d.jpg", pageCount - 1));
                documentsAdapter.items.get(currentFolderIndex).setDate(
                        (new Date(
                                new File(String.format(documentDir
                                        + "th%03d.jpg", pageCount - 1))
                                        .lastModified())).toString());
                documentsAdapter.items.get(currentFolderIndex)
                        .setName(currentDocName);
                MainScreen.galleryView.documentsChanged = true;
            } else
                showTextToast("Error 3. Failed to rename!", Gravity.CENTER,
                        1);

        }

        /**
         * Errors from ProgressUtils are logged and swallowed, so a failed progress update does not
         * stop the export.
         */
        protected void onPdfProgress(Integer... values) {
            super.onProgressUpdate(values);
            try {
                ProgressUtils.setProgress(values[0].intValue());
            } catch (Exception ex) {
                Log.e("TEST", "Error in onProgressUpdate (pdfCreator)");
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onPdfProgress(values);
        }

        @Override
        protected Void doInBackground(boolean[]... params) {
            return buildPdf(params);
        }

    }

    /**
     * Picks the first candidate folder that is missing or empty: "New Document", then "New
     * Document(1)", "New Document(2)" and so on. If the first two hold files and the third does
     * not exist, currentDocName becomes "New Document(2)". It searches the current folder under
     * Documents, or directly under appDirName when Documents does not exist.
     */
    public void generateDocName() {

        int i = 1;
        String name = "New Document";
        if (new File(rootDir + "/" + appDirName + "/Documents/").exists()) {
            File thisDir = new File(rootDir + "/" + appDirName + "/Documents/" + DocumentsActivity.currentFolder + "/" + "New Document" + "/");
            // The search runs only when the base "New Document" folder can be listed. Otherwise
            // the name stays "New Document".
            if (thisDir.listFiles() != null) {
                while (thisDir.exists() && thisDir.listFiles().length > 0) {
                    name = "New Document" + "(" + Integer.toString(i) + ")";
                    thisDir = new File(rootDir + "/" + appDirName + "/Documents/" + DocumentsActivity.currentFolder + "/" + name);
                    i++;
                }
            }
            currentDocName = name;
        } else {
            File thisDir = new File(rootDir + "/" + appDirName + "/" + "New Document" + "/");
            if (thisDir.listFiles() != null) {
                while (thisDir.exists() && thisDir.listFiles().length > 0) {
                    name = "New Document" + "(" + Integer.toString(i) + ")";
                    thisDir = new File(rootDir + "/" + appDirName + "/" + name);
                    i++;
                }
            }
            currentDocName = name;
        }
    }

    /**
     * Routes settings to showBackScreen, OCR to MultyPageOCRActivity and remove-ads to the
     * purchase flow. The remove-ads item is dropped for the pro version before the menu appears.
     */
    void showMainMenu(View v) {
        z popup = new z(v.getContext(), v);
        popup.a(R.menu.popup_main_options_menu);
        CameraFocusHelper.preparePopup(popup);

        popup.a(new z.b() {
            @Override
            public boolean a(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_mm_settings:
                        MainScreen.gallery.showBackScreen();
                        return true;
                    case R.id.popup_mm_ocr:
                        Intent ocrIntent = new Intent(MainScreen.gallery, MultyPageOCRActivity.class);
                        MainScreen.gallery.startActivity(ocrIntent);
                        return true;
                    case R.id.popup_mm_remove_ads:
                        removeAds();

                        return true;
                }
                return false;
            }
        });
        if (MainScreen.proVersion)
            popup.a().removeItem(R.id.popup_mm_remove_ads);

        popup.c();

    }

    /**
     * Walks only the rows the ListView currently has as children and their direct children: Button
     * views become visible and CheckBox views hidden. Every row must be a ViewGroup for the cast
     * to hold.
     */
    public void resetItemButtons() {
        int count = pageGrid.getChildCount();

        for (int i = 0; i < count; i++) {
            ViewGroup thisItem = (ViewGroup) pageGrid.getChildAt(i);
            int count1 = thisItem.getChildCount();
            for (int j = 0; j < count1; j++) {

                if (thisItem.getChildAt(j) instanceof Button)
                    thisItem.getChildAt(j).setVisibility(
                            View.VISIBLE);
                if (thisItem.getChildAt(j) instanceof CheckBox)
                    thisItem.getChildAt(j).setVisibility(
                            View.INVISIBLE);
            }
        }

    }

    /**
     * Like showMainMenu, but with an import entry that opens showImportMenu anchored at the same
     * view.
     */
    void showHelloMenu(final View v) {
        z popup = new z(v.getContext(), v);
        popup.a(R.menu.popup_helloscreen_options_menu);
        CameraFocusHelper.preparePopup(popup);

        popup.a(new z.b() {
            @Override
            public boolean a(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_helloscreen_settings:
                        MainScreen.gallery.showBackScreen();
                        return true;

                    case R.id.popup_helloscreen_import:
                        showImportMenu(v);
                        return true;

                    case R.id.popup_helloscreen_remove_ads:
                        removeAds();

                        return true;
                }

                return false;
            }
        });
        if (MainScreen.proVersion)
            popup.a().removeItem(R.id.popup_helloscreen_remove_ads);
        popup.c();

    }

    public void showImportMenu(View v) {
        // v is cast to Toolbar, so the caller must pass a Toolbar. When ViewUtils.getAnchor
        // returns null, the menu anchors at the toolbar itself.
        View anchor = ViewUtils.getAnchor((Toolbar) v);
        z importMenu = new z(v.getContext(), anchor != null ? anchor : v);
        importMenu.a(R.menu.popup_helloscreen_import_menu);
        CameraFocusHelper.preparePopup(importMenu);

        importMenu.a(new z.b() {
            @Override
            public boolean a(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_helloscreen_importJPGfromBrowser:
                        openJpgBrowser();

                        return true;

                    case R.id.popup_helloscreen_importPDFfromBrowser:
                        openPdfBrowser();
                        return true;
                }

                return false;
            }
        });
        importMenu.c();
    }

    public void removeAds() {
        MainScreen.gallery.start_buy_process();
    }

    /**
     * The static import mode is set before MainBrowserActivity starts, so the browser can read it
     * when it opens.
     */
    public void openPdfBrowser() {
        BaseBrowserActivity.a_3 = BaseBrowserActivity.b.IMPORT_PDF;
        MainBrowserActivity.f();

        Intent intent = new Intent(GalleryView.hostActivity,
                MainBrowserActivity.class);
        GalleryView.hostActivity.startActivity(intent);
    }

    public void openJpgBrowser() {
        BaseBrowserActivity.a_3 = BaseBrowserActivity.b.IMPORT_JPG;
        MainBrowserActivity.g();

        Intent intent = new Intent(GalleryView.hostActivity,
                MainBrowserActivity.class);
        GalleryView.hostActivity.startActivity(intent);
    }

    /**
     * A horizontal, non-cancelable progress dialog. The Cancel listener is attached in onShow
     * because getButton returns the button only once the dialog is shown. Replacing the default
     * listener keeps the dialog open, and each flagged job gets its own cancel step.
     */
    public void showProgress(int title) {
        pdfProgressDialog = new ProgressDialog(MainScreen.galleryView.getContext());
        pdfProgressDialog.setTitle(title);
        pdfProgressDialog.setMessage(MainScreen.galleryView.getResources().getString(R.string.please_wait));
        pdfProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdfProgressDialog.setProgress(0);
        pdfProgressDialog.setCancelable(false);
        pdfProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, MainScreen.gallery.getString(R.string.Cancel),
                (DialogInterface.OnClickListener) null);
        pdfProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                pdfProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DocumentsAdapter.working) {
                            documentsAdapter.cancelWork();
                        }
                        if (pdfInProgress) {
                            showCancelSaveDialog();
                        }
                        if (importingPdf) {
                            showConfirmDialog(R.string.messageCancelImportPDFDocumentTitle,
                                    R.string.messageCancelImportPDFDocumentMessage);
                        }
                        if (importingJpg) {
                            showConfirmDialog(R.string.messageCancelImportJPGDocumentTitle,
                                    R.string.messageCancelImportJPGDocumentMessage);
                        }
                    }
                });
            }
        });
        pdfProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a completed, uncancelled back release triggers the cancel steps. Returning
                // true consumes it, so back does not close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    if (DocumentsAdapter.working) {
                        documentsAdapter.cancelWork();
                    }
                    if (pdfInProgress) {
                        showCancelSaveDialog();
                    }
                    if (importingPdf) {
                        showConfirmDialog(R.string.messageCancelImportPDFDocumentTitle,
                                R.string.messageCancelImportPDFDocumentMessage);
                    }
                    if (importingJpg) {
                        showConfirmDialog(R.string.messageCancelImportJPGDocumentTitle,
                                R.string.messageCancelImportJPGDocumentMessage);
                    }
                    return true;
                }
                return false;
            }
        });
        pdfProgressDialog.show();
    }

    /**
     * A null selectedPages makes PdfCreateTask export every page. The task runs on AsyncTask's
     * default executor.
     */
    public void startPdfCreation(Activity activity, String docName, boolean[] selectedPages) {
        GalleryView.pdfFileBaseName = docName;

        ProgressUtils.start(activity, R.string.helpPDFGeneration);
        new PdfCreateTask().execute(new boolean[][]{selectedPages});
    }

    public void showOpenMenu(View v) {
        // The hello screen's image2 opens the image picker directly. Other anchors get the
        // three-item open menu.
        if (v.getId() == R.id.image2) {
            new ImagePickTask().execute();
        } else {
            z menu = new z(v.getContext(), v);
            menu.a(R.menu.popupopenmenu);
            CameraFocusHelper.preparePopup(menu);
            menu.a(new z.b() {
                @Override
                public boolean a(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.openPDF:
                            openPdfBrowser();
                            return true;
                        case R.id.openJPGgallery:
                            new ImagePickTask().execute();
                            return true;

                        case R.id.openJPGbrowse:
                            openJpgBrowser();
                            return true;

                        default:
                            return false;
                    }
                }
            });
            menu.c();
        }
    }

    public void openDocuments() {
        // Pending DocumentInfo edits are pushed to the adapter first, so DocumentsActivity sees
        // current names and counts.
        if (documentsChanged) {
            documentsAdapter.notifyDataSetChanged();
            documentsChanged = false;
        }

        if (settingsView.getVisibility() == View.VISIBLE) {
            settingsView.setVisibility(View.INVISIBLE);
        }

        Intent sintent = new Intent(getContext(), DocumentsActivity.class);
        getContext().startActivity(sintent);
    }

    /**
     * Runs in doInBackground: locks the requested orientation to the current layout, records the
     * selected page's path in editPath, then starts PagerLoadTask on the thread pool.
     */
    public class PagerOpenTask extends AsyncTask<Void, Integer, Void> {

        protected Void preparePager(Void... params) {
            if (MainScreen.screenOrientation == 1)
                MainScreen.gallery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (MainScreen.screenOrientation == 0)
                MainScreen.gallery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            editPath = ((GalleryImage) pages.get(selectedPage)).getPath();

            new PagerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            return preparePager(params);
        }

    }

    /**
     * The background step does nothing. onPagerReady sets the pager flags on Dimensions and
     * CustomViewPager before starting PagerActivity, then closes the loading dialog from the
     * thumbnail tap.
     */
    class PagerLoadTask extends AsyncTask<Void, Integer, Void> {
        protected Void openPager(Void... params) {
            return null;
        }

        protected void onPagerReady(Void v) {

            Dimensions.pagerMode = true;
            CustomViewPager.fromGallery = true;

            MainScreen.gallery.startActivity(new Intent(MainScreen.gallery, PagerActivity.class));
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            return openPager(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onPagerReady(result);
        }
    }

    /**
     * Decodes the full page off the UI thread into Dimensions.sourceBitmap. A null result or a
     * RuntimeException counts as a failure and shows a toast. On success the editor gets the path
     * through PhotoEditorActivity.imagePath and the page through editedPageIndex.
     */
    void editPage(int position) {
        new AsyncTask<Integer, Void, Void>() {
            boolean failedToLoad;
            String path;
            int index;

            @Override
            protected Void doInBackground(Integer... params) {
                failedToLoad = false;
                path = ((GalleryImage) GalleryView.pages.get(params[0])).getPath();
                index = params[0];

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inSampleSize = 1;
                    Dimensions.sourceBitmap = BitmapFactory.decodeFile(path, options);
                    Dimensions.updateFromBitmap();
                    failedToLoad = Dimensions.sourceBitmap == null;
                } catch (RuntimeException rex) {
                    failedToLoad = true;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                hideLoading();
                if (!failedToLoad) {
                    PhotoEditorActivity.imagePath = path;
                    GalleryView.editedPageIndex = index;
                    Intent intent = new Intent(MainScreen.gallery, PhotoEditorActivity.class);
                    intent.putExtra("came from", MainScreen.class.getSimpleName());
                    MainScreen.gallery.startActivity(intent);
                } else
                    AppToaster.show(getContext(), "Error ! In loading PhotoEditor", Toast.LENGTH_LONG);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
                failedToLoad = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }

    /**
     * Shares one page: its position is stored in sharedPageIndex and sent as a one-element id
     * array, so position 4 gives {4}.
     */
    void sharePage(int index) {
        GalleryView.sharedPageIndex = index;
        Intent shareIntent = new Intent(getContext(), ShareDocumentActivityNew.class);

        int[] pageIds = new int[1];
        pageIds[0] = index;

        shareIntent.putExtra("page ids", pageIds);
        shareIntent.putExtra("came for", ShareDocumentActivityNew.ShareSource.MAIN_MENU_ALL_IMAGES);
        getContext().startActivity(shareIntent);
    }

    /**
     * Moves the whole document folder to the new name inside the current folder. A false result
     * from renameTo shows a toast, and the caller then leaves currentDocName unchanged.
     */
    private boolean renameDocumentDir(String newName) {
        if (documentDirFile.renameTo(new File(rootDir + "/" + appDirName + "/Documents/"
                + DocumentsActivity.currentFolder + "/" + newName + "/")))
            return true;
        showTextToast("Can't rename file !", Gravity.CENTER, 0);
        return false;
    }

    public void renameDocument(final int title) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.renamedocumentform, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(title);
        adb.setView(view);
        final EditText originalEdit = (EditText) view.findViewById(R.id.newDocumentName);
        // oldname is captured when the dialog opens, so a reopened dialog resets the field to the
        // name from before this rename.
        originalEdit.setText(currentDocName);
        final String oldname = originalEdit.getText().toString();

        adb.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final EditText documentName = originalEdit;
                try {

                    String str_value = documentName.getText().toString();
                    // An empty name or "." is refused and the dialog reopens with the old name,
                    // without checking availability.
                    if (str_value.length() == 0 || str_value.contentEquals(".")) {
                        AppToaster.show(MainScreen.galleryView.getContext(), "Rename error", 0);
                        documentName.setText(oldname);
                        renameDocument(title);
                        return;
                    }
                    nameValid = isDocNameAvailable(documentName
                            .getText().toString());


                    // Renaming happens only when the name differs, is free and the document
                    // folder could be moved. Its originals and OCR folders are then moved too.
                    // A failed folder rename only shows a toast.
                    if (!documentName.getText().toString()
                            .contentEquals(currentDocName) && nameValid
                            && renameDocumentDir(documentName.getText().toString())) {
                        currentDocName = documentName.getText()
                                .toString();
                        documentDir = rootDir + "/" + appDirName + "/Documents/" + DocumentsActivity.currentFolder +
                                "/" + currentDocName + "/";
                        ((TextView) findViewById(R.id.topOfDocsView)).setText(currentDocName);
                        // Originals: if no folder exists under the old name, an empty one is made
                        // under the new name. Otherwise it is renamed, and originalPagesDir
                        // changes only if that rename succeeds.
                        File originalFile = new File(rootDir + "/" + appDirName
                                + "/" + originalDirName + "/" + DocumentsActivity.currentFolder +
                                "/" + oldname + "/");
                        if (!originalFile.exists()) {
                            File folder = new File(rootDir + "/" + appDirName
                                    + "/" + originalDirName + "/" + DocumentsActivity.currentFolder +
                                    "/" + currentDocName + "/");
                            folder.mkdir();
                        } else {
                            if (!originalFile
                                    .renameTo(new File(rootDir + "/"
                                            + appDirName + "/"
                                            + originalDirName + "/" + DocumentsActivity.currentFolder +
                                            "/" + currentDocName + "/"))) {

                                showTextToast("Can't rename file !",
                                        Gravity.CENTER, 0);

                            } else {
                                originalPagesDir = rootDir
                                        + "/" + appDirName + "/"
                                        + originalDirName + "/" + DocumentsActivity.currentFolder +
                                        "/" + currentDocName + "/";
                            }

                        }
                        // A missing OCR folder, or one that was renamed, moves ocrDir to the new
                        // path. initDirectories then creates any missing levels.
                        File ocrFile = new File(ocrDir);
                        String newOcrDir = rootDir + "/" + appDirName + "/" + ocrDirName + "/"
                                + DocumentsActivity.currentFolder + "/" + currentDocName + "/";
                        if (ocrFile.exists() && !ocrFile.renameTo(new File(newOcrDir))) {
                            showTextToast("Can't rename file !", Gravity.CENTER, 0);
                        } else {
                            ocrDir = newOcrDir;
                            initDirectories();
                        }

                    }

                    if (nameValid) {
                        if (renameRequested) {
                            // The page paths are relabelled to the new documentDir so later reads
                            // find the moved files. Then the document entry, pdfPath and
                            // documentDirFile follow the new name.
                            int count = pages.size();
                            for (int i = 0; i < count; i++) {
                                ((GalleryImage) pages.get(i))
                                        .setPath(String.format(documentDir + "%03d.jpg", i));

                                ((GalleryImage) pages.get(i))
                                        .setThumbPath(String.format(documentDir + "th%03d.jpg", i));
                            }
                            if (count > 0) {

                                documentsAdapter.items.get(currentFolderIndex)
                                        .setThumb(String.format(
                                                documentDir + "th%03d.jpg",
                                                pageCount - 1));
                                documentsAdapter.items.get(currentFolderIndex)
                                        .setDate((new Date(
                                                new File(
                                                        String.format(
                                                                documentDir
                                                                        + "th%03d.jpg",
                                                                pageCount - 1))
                                                        .lastModified()))
                                                .toString());
                                documentsAdapter.items.get(currentFolderIndex)
                                        .setName(currentDocName);
                                MainScreen.galleryView.documentsChanged = true;
                            } else {
                                documentsAdapter.items.get(currentFolderIndex)
                                        .setName(currentDocName);
                                MainScreen.galleryView.documentsChanged = true;
                            }
                            pdfPath = pdfSavePath + currentDocName + ".pdf";
                            documentDirFile = new File(documentDir);
                            renameRequested = false;
                        } else {
                            // Without a pending rename, OK continues a share. shareAsDocument
                            // starts PDF creation named after the typed text, without renaming the
                            // folder.
                            if (shareAsDocument)
                                startPdfCreation(MainScreen.gallery, documentName.getText().toString(), null);

                            if (batchOcr) {
                                AppToaster.show(MainScreen.gallery, "Batch ocr not implemented yet", 0);
                            }
                        }

                    } else {
                        // A taken name shows a hint at the bottom and reopens the dialog with the
                        // same title.
                        showToast(R.string.askRenameFileDialog,
                                Gravity.BOTTOM, 1);
                        renameDocument(title);
                    }
                } catch (NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }

            }
        });
        adb.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lastDocName = currentDocName;
                    }
                });

        adb.show();
    }

    /**
     * The new camera API is switched off here, so cameraActivityIntent targets
     * CameraAlrenoActivity. It is built again on each call.
     */
    public void openCamera() {
        MainScreen.useNewCameraApi = false;
        cameraActivityIntent = new Intent(getContext(),
                MainScreen.useNewCameraApi ? NewApiAlrenoCameraActivity.class
                        : CameraAlrenoActivity.class);
        new CameraOpenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The background step does nothing. startCamera locks orientation and, when resumeEnabled is
     * true, either sets interDisplayed (auto contour off) or starts a camera for result.
     * defaultCameraFlag selects the in-app camera with request code 15, otherwise the system
     * capture intent with code 3.
     */
    public class CameraOpenTask extends AsyncTask<Void, Integer, Void> {

        protected Void prepareCamera(Void... params) {
            return null;
        }

        protected void startCamera(Void vd) {
            if (MainScreen.screenOrientation == 1)
                MainScreen.gallery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (MainScreen.screenOrientation == 0)
                MainScreen.gallery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (MainScreen.resumeEnabled) {
                if (!MainScreen.autoContourEnabled) {
                    MainScreen.interDisplayed = true;

                } else {
                    if (MainScreen.defaultCameraFlag)
                        GalleryView.hostActivity.startActivityForResult(cameraActivityIntent, 15);
                    else {
                        // cameraIntent was given EXTRA_OUTPUT in initView, so the system camera
                        // writes to recentPagesDir + "000.jpg".
                        GalleryView.hostActivity.startActivityForResult(cameraIntent, 3);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (settingsView.getVisibility() == View.VISIBLE)
                settingsView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return prepareCamera(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            startCamera(result);
        }

    }

    public class ImagePickTask extends AsyncTask<Void, Integer, Void> {

        protected Void pickImages(Void... params) {
            if (!pickerBusy) {
                if (MainScreen.screenOrientation == 1)
                    MainScreen.gallery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (MainScreen.screenOrientation == 0)
                    MainScreen.gallery.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Intent gintent = new Intent();
                gintent.setType("image/*");
                gintent.setAction(Intent.ACTION_GET_CONTENT);

                GalleryView.hostActivity.startActivityForResult(Intent.createChooser(gintent,
                        "Select Pictures"), 1);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (settingsView.getVisibility() == View.VISIBLE)
                settingsView.setVisibility(View.INVISIBLE);
        }

        protected void onImagesPicked(Void v) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            return pickImages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onImagesPicked(result);
        }
    }

    /**
     * Yes opens this package's store listing, falls back to a web listing when no activity handles
     * the market URI, and stores "Plus" as false in MainScreen.prefs. Exceptions from show are
     * printed instead of thrown.
     */
    public void showRateDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setIcon(R.drawable.icontrial);
        dialog.setTitle(getContext().getString(R.string.plusOneTitle));
        dialog.setMessage(getContext().getString(R.string.plusOne));

        dialog.setPositiveButton(getContext().getString(R.string.plusYes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            final String packageName = getContext().getPackageName();

                            try {
                                MainScreen.gallery.startActivity(new Intent(
                                        Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id="
                                                + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                MainScreen.gallery.startActivity(new Intent(
                                        Intent.ACTION_VIEW, Uri
                                        .parse("http://play.google.com/store/apps/details?id="
                                                + packageName)));
                            }
                            SharedPreferences.Editor editor = MainScreen.prefs.edit();
                            editor.putBoolean("Plus", false);
                            editor.apply();
                        } catch (NumberFormatException nfe) {
                            System.out.println("Could not parse " + nfe);
                        }
                    }
                });
        dialog.setNegativeButton(
                getContext().getString(R.string.plusNotNow),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Copies or re-encodes the selected pages into recentPagesDir as base_i.jpg and sends them
     * together through ACTION_SEND_MULTIPLE to shareTarget. Base "Scan" and position 2 give
     * "Scan_2.jpg".
     */
    public class ShareTask extends AsyncTask<boolean[], Integer, Void> {
        Intent shareIntent;
        ArrayList<Uri> shareUris;

        protected Void buildShareFiles(boolean[]... selected) {

            if (exportRequested) {
                File dirFile = new File(recentPagesDir);
                if (!dirFile.exists())
                    dirFile.mkdirs();

                shareIntent = new Intent(
                        Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("*/*");
                shareIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        new String[]{"email@gmail.com"});
                shareIntent.putExtra(
                        Intent.EXTRA_SUBJECT, pdfFileBaseName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareUris = new ArrayList<Uri>();
                int pageNumber = pages.size();
                try {
                    shareInProgress = true;

                    for (int i = 0; i < pageNumber && shareInProgress; i++) {
                        // A null selection shares every page. A non-null one needs an entry for
                        // each page position.
                        if (selected[0] == null || selected[0][i]) {
                            if (reencodeImages) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // BitmapFactory rounds inSampleSize down to a power of two, so 3
                                // decodes at half size in each dimension. RGB_565 halves the
                                // memory per pixel compared with ARGB_8888.
                                options.inSampleSize = 3;
                                options.inPurgeable = true;
                                options.inScaled = true;
                                options.inPreferredConfig = Bitmap.Config.RGB_565;

                                Bitmap bitmap = BitmapFactory
                                        .decodeFile(((GalleryImage) pages.get(i)).getPath(), options);
                                FileOutputStream out = new FileOutputStream(
                                        recentPagesDir + pdfFileBaseName + "_"
                                                + Integer.toString(i) + ".jpg");
                                switch (imageQuality) {
                                    case 50:
                                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                                50, out);
                                        break;

                                    case 90:
                                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                                90, out);
                                        break;

                                    default:

                                        break;
                                }

                                out.flush();
                                out.close();
                                File file = new File(recentPagesDir
                                        + pdfFileBaseName + "_"
                                        + Integer.toString(i) + ".jpg");
                                if (file != null) {
                                    Uri uri = Uri.fromFile(file);
                                    shareUris.add(uri);
                                }
                            } else {
                                File src = new File(((GalleryImage) pages.get(i)).getPath());
                                File dst = new File(recentPagesDir
                                        + pdfFileBaseName + "_"
                                        + Integer.toString(i) + ".jpg");
                                copyFile(src, dst);
                                if (dst != null) {
                                    Uri uri = Uri.fromFile(dst);
                                    shareUris.add(uri);

                                }
                            }
                            // Progress comes from the position, so 2 of 4 pages gives 75 after the
                            // third position.
                            progressPercent = ((i + 1) * 100) / pageNumber;
                            publishProgress(progressPercent);
                        }

                    }
                } catch (IOException ioe) {
                    System.err.println(ioe.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onShareReady(result);
        }

        /**
         * Sets both flags, then relabels the page paths and refreshes the document entry, in the
         * same way as PdfCreateTask's onPreExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shareInProgress = true;
            exportRequested = true;
            if (exportRequested) {
                int count = pages.size();

                for (int i = 0; i < count; i++) {
                    ((GalleryImage) pages.get(i))
                            .setPath(String.format(documentDir + "%03d.jpg", i));
                    ((GalleryImage) pages.get(i))
                            .setThumbPath(String.format(documentDir + "th%03d.jpg", i));
                }
                documentsAdapter.items.get(currentFolderIndex)
                        .setThumb(String.format(documentDir + "th%03d.jpg", pageCount - 1));
                documentsAdapter.items.get(currentFolderIndex).setDate(
                        (new Date(
                                new File(String.format(documentDir
                                        + "th%03d.jpg", pageCount - 1))
                                        .lastModified())).toString());
                documentsAdapter.items.get(currentFolderIndex)
                        .setName(currentDocName);
                MainScreen.galleryView.documentsChanged = true;
            } else
                showTextToast("Error 3. Failed to rename!", Gravity.CENTER, 1);

        }

        /**
         * Shares only if the loop was not stopped, and sends the list of URIs to the component in
         * shareTarget. It then resets progress and clears DocumentsAdapter.exporting.
         */
        protected void onShareReady(Void v) {
            if (shareInProgress) {
                ProgressUtils.complete();
                shareInProgress = false;

                if (exportRequested) {
                    MainScreen.lastAction = 0;
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                    shareIntent.setClassName(shareTarget.activityInfo.packageName, shareTarget.activityInfo.name);
                    hostActivity.startActivity(shareIntent);
                }
            } else
                ProgressUtils.cancel();
            if (exportRequested) {
                documentDirFile = new File(documentDir);
                progressPercent = 0;
                ProgressUtils.setProgress(progressPercent);
                needsRefresh = true;
                DocumentsAdapter.exporting = false;
                ProgressUtils.hide();
            }
        }

        protected void onShareProgress(Integer... values) {
            super.onProgressUpdate(values);
            ProgressUtils.setProgress(values[0].intValue());

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onShareProgress(values);
        }

        @Override
        protected Void doInBackground(boolean[]... params) {
            return buildShareFiles(params);

        }

    }

    /**
     * Copies in 1 KB chunks until read returns no more bytes. dst is created or truncated by
     * FileOutputStream, and the streams are closed after the loop.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Resource-string version of showTextToast: cancels the previous toast so only one is visible.
     */
    private void showToast(int text, int pos, int length) {
        if (currentToast != null)
            currentToast.cancel();
        currentToast = Toast.makeText(getContext(), getResources()
                .getString(text), length);
        currentToast.setGravity(pos, 0, 0);
        currentToast.show();
    }

    /**
     * Order matters: the paths come first (pdfDir, save paths, rootDir, generated name,
     * documentDir, OCR and originals), then loose folders are moved under Recent and documents are
     * scanned, then views, pages and adapters are set up. Last come the metrics and listeners.
     */
    public void initView(Context context) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            showToast(R.string.messageSDcardIsNotAvailable, Gravity.TOP, Toast.LENGTH_LONG);
        }
        Log.e("Init", "Gallery init");
        LayoutInflater li = LayoutInflater.from(context);

        View baseView = null;
        if (MainScreen.screenOrientation == 0)
            baseView = li.inflate(R.layout.pdfgallerylandscape, null, false);
        if (MainScreen.screenOrientation == 1)
            baseView = li.inflate(R.layout.pdfgalleryportrait, null, false);

        addView(baseView);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        storageRoot = Environment.getExternalStorageDirectory().getPath();

        pdfDir = storageRoot + "/" + appName + " PDFs/";
        pdfDirFile = new File(pdfDir);
        if (!pdfDirFile.exists())
            pdfDirFile.mkdirs();
        pdfSavePath = MainScreen.prefs.getString("PathToSavePDFdocs", pdfDir);
        imageSavePath = MainScreen.prefs.getString("PathToSaveImages", Environment.getExternalStorageDirectory().getPath() + "/");
        PDFSettingsView.pathToSavePdfText.setText(pdfSavePath);
        PDFSettingsView.pathToSdImageText.setText(imageSavePath);

        DocumentsActivity.currentFolder = MainScreen.prefs.getString("RecentFolderValue", "Recent");
        if (imageSavePath != null) {
            // A trailing slash is dropped, so "/sdcard/" gives rootDir "/sdcard", and paths below
            // add their own "/".
            if (imageSavePath.substring(imageSavePath.length() - 1).contentEquals("/"))
                rootDir = (String) imageSavePath.subSequence(0,
                        imageSavePath.length() - 1);
            else
                rootDir = imageSavePath;
            Log.e("PATH", rootDir);
        } else {
            rootDir = Environment.getExternalStorageDirectory().getPath();
        }
        // Resets the name so generateDocName starts from the plain "New Document" candidate.
        currentDocName = "New Document";

        generateDocName();
        documentDir = rootDir + "/" +
                appDirName + "/Documents/" + DocumentsActivity.currentFolder + "/" + currentDocName + "/";
        if (imageSavePath == null) {
            imageSavePath = rootDir + "/";
            PDFSettingsView.pathToSdImageText.setText(imageSavePath);
        }

        documentDirFile = new File(documentDir);

        if (!documentDirFile.exists())
            documentDirFile.mkdirs();
        originalDirName = "Original";

        recentPagesDir = rootDir + "/" + appDirName + "/RecentPages/";

        recentPagesFile = new File(recentPagesDir);
        if (!recentPagesFile.exists())
            recentPagesFile.mkdirs();
        // Each page has an image and a thumbnail, so six files mean three pages. An odd count is
        // rounded down, so seven files also give three.
        pageCount = documentDirFile.listFiles() == null ? 0 : documentDirFile.listFiles().length / 2;

        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String path = String.format(recentPagesDir + "%03d.jpg", 0);
        File media = new File(path);
        Uri outputFileUri = Uri.fromFile(media);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                outputFileUri);

        MainScreen.useNewCameraApi = false;
        cameraActivityIntent = new Intent(getContext(),
                MainScreen.useNewCameraApi ? NewApiAlrenoCameraActivity.class
                        : CameraAlrenoActivity.class);

        // Move loose document folders into the Recent folder
        File baseFolder = new File(rootDir + "/" + appDirName + "/");
        File recentFolder = new File(rootDir +
                "/" + appDirName + "/Documents/Recent/");

        if (!recentFolder.exists())
            recentFolder.mkdirs();
        FileFilter directoryFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        };
        File[] files = baseFolder.listFiles(directoryFilter);
        // Non-empty folders directly under appDirName, except tessdata, RecentPages, Temp,
        // Original and OCR, are moved into Documents/Recent.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].listFiles().length > 0 && !files[i].getName().contentEquals("tessdata") &&
                        !files[i].getName().contentEquals("RecentPages") &&
                        !files[i].getName().contentEquals("Temp") &&
                        !files[i].getName().contentEquals("Original") &&
                        !files[i].getName().contentEquals("OCR"))
                    files[i].renameTo(new File(rootDir + "/" + appDirName + "/Documents/Recent/" + files[i].getName()));

            }
        }
        // ocrDir follows the same folder and name layout as documentDir, and initDirectories
        // creates any missing levels.
        ocrDir = rootDir + "/" + appDirName + "/" + ocrDirName + "/" + DocumentsActivity.currentFolder + "/" + currentDocName + "/";
        initDirectories();

        // Move loose original folders into the Recent original folder
        baseFolder = new File(rootDir + "/" + appDirName + "/" + originalDirName + "/");
        recentFolder = new File(rootDir + "/" + appDirName + "/" +
                originalDirName + "/" + "Recent" + "/");

        if (!recentFolder.exists())
            recentFolder.mkdirs();

        files = baseFolder.listFiles(directoryFilter);
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // A name that is also a documents folder holds that folder's originals and stays.
                if (!new File(rootDir + "/" + appDirName + "/Documents/" + files[i].getName()).isDirectory())
                    files[i].renameTo(new File(rootDir + "/" + appDirName + "/" + originalDirName + "/" + "Recent" + "/" + files[i].getName()));
            }
        }

        // Each folder under Documents becomes a DocumentFolder. selectedFolderIndex is set to the
        // position of the one named DocumentsActivity.currentFolder.
        File recFiles = new File(rootDir + "/" + appDirName + "/Documents/");
        File[] allDocuments = recFiles.listFiles(directoryFilter);
        if (allDocuments != null) Log.e("allDLen", Integer.toString(allDocuments.length));
        else Log.e("allDLen", "allDocuments == null, length = 0");
        documentInfos = new ArrayList<DocumentInfo>();
        documentFolders = new ArrayList<DocumentFolder>();
        if (allDocuments != null)
            for (int i = 0; i < allDocuments.length; i++) {
                documentFolders.add(new DocumentFolder(allDocuments[i].getName()));
                if (allDocuments[i].getName().contentEquals(DocumentsActivity.currentFolder)) {
                    selectedFolderIndex = i;
                }
            }

        // Each non-empty document folder gives a DocumentInfo with its th000.jpg, its modification
        // date and half its file count as pages. An empty Documents folder gives one placeholder
        // "New Document" entry in Recent.
        if (allDocuments != null)
            if (allDocuments.length > 0)
                for (int i = 0; i < allDocuments.length; i++) {
                    File[] files1 = allDocuments[i].listFiles(directoryFilter);
                    for (int j = 0; j < files1.length; j++)
                        if (files1[j].listFiles().length > 0) {
                            String folderName = allDocuments[i].getName();
                            documentInfos.add(new DocumentInfo(files1[j].getName(), rootDir + "/" + appDirName + "/Documents/" + allDocuments[i].getName() + "/" + files1[j].getName() +
                                    "/th000.jpg", new Date(files1[j].lastModified()).toString(), new Date(files1[j].lastModified()), files1[j].listFiles().length / 2, folderName));
                        }
                }
            else
                documentInfos.add(new DocumentInfo("New Document", null, new Date(new File(documentDir).lastModified()).toString(),
                        new Date(new File(documentDir).lastModified()), 0, "Recent"));

        // The entry for the open document is appended last. currentFolderIndex is later set to the
        // adapter's last item position.
        final DocumentInfo first = new DocumentInfo(
                currentDocName,
                null,
                new Date(documentDirFile.lastModified())
                        .toString(), new Date(
                documentDirFile.lastModified()),
                0, DocumentsActivity.currentFolder);
        documentInfos.add(first);
        originalPagesDir = rootDir + "/" + appDirName
                + "/" + originalDirName + "/" + DocumentsActivity.currentFolder + "/"
                + currentDocName + "/";
        originalDocDirFile = new File(originalPagesDir);

        buttonsLayout = (LinearLayout) findViewById(R.id.GalleryButtonsLinearLayout);
        firstGalleryIcon = (ImageView) findViewById(R.id.galleryIV1);
        // Before the first layout pass getHeight returns 0. The portrait branch below recomputes
        // barHeight from the screen size.
        barHeight = firstGalleryIcon.getHeight();
        secondGalleryIcon = (ImageView) findViewById(R.id.galleryIV2);
        moveParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        density = getContext().getResources().getDisplayMetrics().density;
        pages = new PageList();
        // The list is built purely from the numbering, entries 0 to pageCount-1, without checking
        // that each file exists.
        for (int i = 0; i < pageCount; i++)
            pages.addPage(new GalleryImage(i, String
                    .format(documentDir + "%03d.jpg", i), String.format(
                    documentDir + "th%03d.jpg", i)));

        pageGrid = (ListView) findViewById(R.id.PhoneImageGrid);

        pageAdapter = new PageAdapter(getContext(),
                R.layout.galleryitem, pages);

        pageGrid.setAdapter(pageAdapter);
        pageGrid.setVisibility(View.VISIBLE);
        // shortSide and longSide are set only for the portrait layout (screenOrientation 1). In
        // landscape they keep their earlier static values.
        if (MainScreen.screenOrientation == 1) {
            if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                shortSide = displayMetrics.widthPixels;
                longSide = displayMetrics.heightPixels;
            } else {
                shortSide = displayMetrics.heightPixels;
                longSide = displayMetrics.widthPixels;

            }
        }

        galleryWidth = (int) (0.3f * shortSide);
        if (MainScreen.screenOrientation == 1) {
            if (displayMetrics.widthPixels > displayMetrics.heightPixels)
                bottomBarParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (0.09f * displayMetrics.widthPixels));
            else
                bottomBarParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (0.09f * displayMetrics.heightPixels));
            bottomBarParams
                    .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // On a 1920 px tall screen the top-right bar is 153 px high with a top margin of 44 px.
        int rightTopHeight = (int) (0.08f * displayMetrics.heightPixels);
        int rightTopMargin = (int) (0.07f * displayMetrics.heightPixels / 3f);

        if (MainScreen.screenOrientation == 1) {
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                // The bar is 9% of the longer screen side, so 1920 gives 172.
                barHeight = (int) (0.09f * displayMetrics.widthPixels);

            } else
                barHeight = (int) (0.09f * displayMetrics.heightPixels);


            topBarParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
            topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        // Rows are a quarter of the long side minus two bars: (1920 - 344) / 4 = 394. The list is
        // as wide as the short side.
        if (MainScreen.screenOrientation == 1) {

            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                viewWidth = displayMetrics.heightPixels;
                cellSize = (displayMetrics.widthPixels - barHeight * 2) / 4;
            } else {
                viewWidth = displayMetrics.widthPixels;
                cellSize = (displayMetrics.heightPixels - barHeight * 2) / 4;

            }
        }


        settingsView = ((PDFSettingsView) findViewById(R.id.pdfsettingsview));


        helloScreenView = ((HelloScreenView) findViewById(R.id.helloscreenview));


        ((ImageView) helloScreenView.findViewById(R.id.image1)).setOnTouchListener(cameraListener);
        ((ImageView) helloScreenView.findViewById(R.id.image2)).setOnTouchListener(openMenuListener);

        // Both synthetic ACTION_UP events arrive while selectMode is still false, so the listeners
        // only reset the image backgrounds without opening the camera or a menu.
        simulateTouch(helloScreenView.findViewById(R.id.image1));
        simulateTouch(helloScreenView.findViewById(R.id.image2));


        selectMode = true;

        if (pageCount > 0) {
            helloScreenView.setVisibility(View.INVISIBLE);
        }
        if (MainScreen.screenOrientation == 0) {
            fullScreenParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
                // Landscape list: two-thirds of the longer side wide and the shorter side minus
                // one bar tall. 1920 by 1080 gives a width of 1280.
                listWidth = (int) (0.6666667f * displayMetrics.widthPixels);
                listHeight = displayMetrics.heightPixels - barHeight;
            } else {
                listWidth = (int) (0.6666667f * displayMetrics.heightPixels);
                listHeight = displayMetrics.widthPixels - barHeight;
            }

            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);

            documentsAdapter = new DocumentsAdapter(getContext(),
                    R.layout.gallerylistitem, documentInfos, listWidth, listHeight);
            int leftIconSize = (int) (0.8f * shortSide);
            int settingsHeight = (int) (0.9f * displayMetrics.heightPixels);


            settingsParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            settingsView.setLayoutParams(settingsParams);
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);

            settingsView.setVisibility(View.INVISIBLE);
        }
        if (MainScreen.screenOrientation == 1) {
            fullScreenParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                // Portrait list: the short side wide and the long side minus both bars tall. 1080
                // by 1920 with 172 px bars gives 1080 by 1576.
                listWidth = displayMetrics.heightPixels;
                listHeight = displayMetrics.widthPixels - barHeight * 2;
            } else {
                listWidth = displayMetrics.widthPixels;
                listHeight = displayMetrics.heightPixels - barHeight * 2;
            }

            documentsAdapter = new DocumentsAdapter(getContext(),
                    R.layout.gallerylistitem, documentInfos, listWidth, listHeight);
            int leftIconSize = (int) (0.8f * shortSide);
            int settingsHeight = (int) (0.9f * displayMetrics.heightPixels);

            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
            settingsParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            settingsView.setLayoutParams(settingsParams);
            settingsView.setVisibility(View.INVISIBLE);
        }

        // Previews are 20% of the list width and 77% of its height: 216 by 1213 for a 1080 by 1576
        // list.
        previewWidth = (int) (0.2f * listWidth);
        previewHeight = (int) (0.77f * listHeight);

        for (int i = 0; i < documentInfos.size(); i++)
            documentInfos.get(i).setPreviewSize(
                    previewWidth, previewHeight);

        currentFolderIndex =
                documentsAdapter.items.size() - 1;

        leftIconParams = new RelativeLayout.LayoutParams(
                barHeight,
                barHeight);
        leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rightTopParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                rightTopHeight);
        rightTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rightTopParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightTopParams.topMargin = rightTopMargin;

        customView = (CustomGalleryView) findViewById(R.id.cgview);
        RelativeLayout.LayoutParams cvParams = new RelativeLayout.LayoutParams(
                shortSide, screenHeight);
        customView.setLayoutParams(cvParams);
        customView.setVisibility(View.INVISIBLE);
        thumbHolder = new ThumbHolder();

        thumbHolder.thumbImage = (ImageView) customView.findViewById(R.id.thumbImage);
        thumbHolder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbHolder.thumbPadding = (ImageView) customView
                .findViewById(R.id.thumbImagePadding);
        thumbHolder.thumbText = (TextView) customView.findViewById(R.id.thumbText);
        thumbHolder.optionsButton = (ImageView) customView
                .findViewById(R.id.optionsBtn);
        thumbHolder.bottomLine = (ImageView) customView
                .findViewById(R.id.bottomLine);


        thumbMargin = (int) (0.075f * screenHeight);
        // The final values, 0.85 of cellSize with a width of 1.62 times the height, match getView,
        // so the thumbnails preloaded below have the same size as the rows.
        thumbHeight = (int) (0.67f * cellSize);
        thumbWidth = (int) (1.62f * thumbHeight);

        thumbHeight = (int) (0.85f * cellSize);
        thumbWidth = (int) (1.62f * thumbHeight);

        for (int i = 0; i < pageCount; i++)
            ((GalleryImage) pages.get(i)).loadThumbnail(thumbWidth, thumbHeight);

        // These overlay sizes come from screenHeight, while getView derives its sizes from
        // cellSize.
        thumbInset = (int) (0.05f * screenHeight);
        thumbBoxHeight = thumbHeight + (thumbMargin - thumbInset) * 2;
        thumbBoxWidth = thumbWidth + (thumbMargin - thumbInset) * 2;
        bottomMargin = (int) (0.127f * screenHeight);
        textBoxHeight = (int) (0.1f * screenHeight);
        textSize = (int) (0.1f * screenHeight);
        textLeftMargin = (int) (0.2f * (shortSide - thumbBoxWidth) / 2f);
        textTop = thumbMargin + thumbHeight / 2;
        optionsSize = (int) (thumbBoxHeight * 0.5f);
        optionsLeft = (shortSide - thumbBoxWidth - optionsSize) / 2;
        optionsTop = optionsSize;
        centerLeft = optionsLeft;
        centerTop = thumbInset;
        bottomOffset = thumbInset + thumbBoxHeight - optionsTop;
        optionsHalf = optionsSize;
        optionsY = thumbMargin + thumbHeight / 2 - optionsHalf / 2;
        optionsX = textLeftMargin;

        RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, textBoxHeight);
        btParams.height = textBoxHeight;
        btParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btParams.bottomMargin = bottomMargin;

        RelativeLayout.LayoutParams dPlusParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, textSize);
        dPlusParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dPlusParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dPlusParams.leftMargin = textLeftMargin;
        dPlusParams.topMargin = textTop - textSize / 2;
        // The overlay label is placed at textLeftMargin, vertically centred on the thumbnail's
        // middle, at 90% of textSize.
        thumbHolder.thumbText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        thumbHolder.thumbText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (0.9f * textSize));
        thumbHolder.thumbText.setLayoutParams(dPlusParams);

        ((TextView) findViewById(R.id.topOfDocsView))
                .setOnTouchListener(topOfDocsListener);

        // Hello-screen text is 2.4% of the long side in pixels, so 1920 gives 46.
        int textSmallTextSize = (int) (0.8f * textScaleSmall * longSide);
        ((TextView) helloScreenView.findViewById(R.id.helpscreentext1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSmallTextSize);
        ((TextView) helloScreenView.findViewById(R.id.helpscreentext2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSmallTextSize);

        if (MainScreen.screenOrientation == 0 && MainScreen.bwDewarpEnabled && pageCount > 0) {
            RelativeLayout.LayoutParams zoomOutParams;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels)
                zoomOutParams = new RelativeLayout.LayoutParams((int) (0.9f * displayMetrics.widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
            else
                zoomOutParams = new RelativeLayout.LayoutParams((int) (0.9f * displayMetrics.heightPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
            zoomOutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        if (MainScreen.screenOrientation == 1 && MainScreen.bwDewarpEnabled && pageCount > 0) {
            RelativeLayout.LayoutParams zoomOutParams;
            if (displayMetrics.widthPixels < displayMetrics.heightPixels)
                zoomOutParams = new RelativeLayout.LayoutParams((int) (0.9f * displayMetrics.widthPixels), (int) (0.8f * displayMetrics.heightPixels));
            else
                zoomOutParams = new RelativeLayout.LayoutParams((int) (0.9f * displayMetrics.heightPixels), (int) (0.8f * displayMetrics.widthPixels));
            zoomOutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Starts ShareTask with this base name and the JPG import title on the progress screen. A null
     * selection includes every page.
     */
    public void startJpgImport(Activity activity, String documentName, boolean[] selectedPages) {

        GalleryView.pdfFileBaseName = documentName;

        ProgressUtils.start(activity, R.string.messageJPGimportTitle);
        new ShareTask().execute(new boolean[][]{selectedPages});
    }

    /**
     * Appends the pages of the PDF at path[0] after the existing ones. With four pages and a
     * three-page PDF, the new files are 004, 005 and 006.
     */
    public class PdfImportTask extends AsyncTask<String, Integer, Void> {
        boolean importFailed;

        protected Void importPages(String... path) {
            int offset = pages.size();
            try {

                org.vudroid.core.a.b pd = new org.vudroid.pdfdroid.codec.a().a(
                        path[0]);
                // count, taken from pd.a(), bounds the loop and is the divisor for the progress
                // percentage.
                int count = pd.a();
                String path1 = String.format(
                        documentDir + "%03d.jpg", offset);
                // A stream is opened for the first new slot up front. Each rendered page closes
                // the current stream and opens one for its own path.
                FileOutputStream out = new FileOutputStream(
                        path1);
                org.vudroid.core.a.c firstPage = pd.a(0);

                int firstWidth = firstPage.a();
                int firstHeight = firstPage.b();

                estimatedScale = 4f;
                // The division is in integers before the square root. For a 612 by 792 first page,
                // 8700867 / 484704 = 17 and the square root is about 4.12.
                estimatedScale = (float) Math.sqrt(8700867 / (firstHeight * firstWidth));
                Log.e("ESTIMATED", Float.toString(estimatedScale));

                // Set in the background just before the loop. The cancel dialog clears it, so the
                // loop stops before its next page.
                importingPdf = true;

                for (int i = offset; i < count + offset && importingPdf; i++) {

                    org.vudroid.core.a.c page = pd.a(i - offset);
                    int pageWidth = page.a();
                    int pageHeight = page.b();

                    Bitmap bitmap = null;

                    // Retry rendering until the page fits into memory
                    boolean rendered = false;
                    float renderScale = 1f;
                    // Rendering is retried after each OutOfMemoryError. The partial bitmap is
                    // recycled, a GC is requested and estimatedScale is lowered by 0.5 before the
                    // next try. Retries render at no more than estimatedScale, and the page is
                    // skipped once it reaches zero.
                    while (!rendered) {
                        try {
                            // The first attempt renders at the page's own size (renderScale 1),
                            // passing the RectF with all four values at 100.
                            bitmap = page.a((int) (pageWidth * renderScale), (int) (pageHeight * renderScale), new RectF(
                                    100, 100, 100, 100));

                            rendered = true;
                        } catch (OutOfMemoryError OOMex) {
                            if (bitmap != null)
                                bitmap.recycle();
                            System.gc();
                            estimatedScale -= 0.5f;
                            Log.e("CORRECTION", Float.toString(estimatedScale));
                            if (estimatedScale <= 0f)
                                break;
                            renderScale = Math.min(renderScale, estimatedScale);
                            rendered = false;
                        }
                    }

                    if (bitmap != null) {
                        path1 = String.format(
                                documentDir + "%03d.jpg",
                                i);
                        out.close();
                        out = new FileOutputStream(path1);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                out);
                        out.flush();

                        // The thumbnail is 1.5 times thumbWidth wide: with thumbWidth 275 and a
                        // 1224 px page, the scale is about 0.337 and the thumbnail about 412 px
                        // wide.
                        float scale = (float) thumbWidth / bitmap.getWidth() * 1.5f;
                        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (scale * bitmap.getHeight()), false);

                        try {
                            String thumbPath = String.format(
                                    documentDir + "th%03d.jpg",
                                    i);
                            FileOutputStream thumbOut = new FileOutputStream(thumbPath);
                            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100,
                                    thumbOut);

                            thumbOut.flush();
                            thumbOut.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String originalPath = String.format(
                                originalPagesDir + "%03d.jpg",
                                i);
                        if (!keepOriginals) {
                            File src = new File(String
                                    .format(documentDir + "%03d.jpg", i));
                            File dst = new File(originalPath);
                            try {
                                copyFile(src, dst);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The page joins the list only after its files are written, and its
                        // thumbnail is loaded right away.
                        pages.addPage(new GalleryImage(i, String
                                .format(documentDir + "%03d.jpg", i), String
                                .format(documentDir + "th%03d.jpg", i)));

                        ((GalleryImage) pages.get(i)).loadThumbnail(
                                thumbWidth, thumbHeight);

                        bitmap.recycle();
                        thumbnail.recycle();
                        System.gc();
                    }

                    // Progress counts only the imported pages: the second of three gives 66.
                    progressPercent = ((i + 1 - offset) * 100) / count;
                    publishProgress(progressPercent);
                }

                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                importFailed = true;
            }
            pageCount = pages.size();
            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            return importPages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onImportDone(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An interstitial is shown first for non-pro users when one has loaded. Then the
            // import progress dialog opens.
            if (!MainScreen.proVersion && MainScreen.interstitialAd != null && MainScreen.interstitialAd.isLoaded())
                MainScreen.interstitialAd.show();
            showProgress(R.string.messagePDFimportTitle);
            // The list is detached while pages are added off the UI thread; onImportDone attaches
            // a new adapter.
            pageGrid.setAdapter(null);
        }

        /**
         * Clears importingPdf, attaches a fresh adapter and posts a scroll to the last page so it
         * runs after the list is attached. It also updates the document entry from the last page's
         * thumbnail, then resets and closes the progress dialog and any cancel or wait dialogs.
         */
        protected void onImportDone(Void v) {
            super.onPostExecute(v);
            importingPdf = false;
            if (importFailed)
                AppToaster.show(getContext(), "Error ! In importing PDF", Toast.LENGTH_LONG);
            if (cancelImportDialog != null && cancelImportDialog.isShowing())
                cancelImportDialog.cancel();
            pageAdapter = new PageAdapter(getContext(),
                    R.layout.galleryitem, pages);
            pageGrid.setAdapter(pageAdapter);
            MainScreen.galleryView.pageGrid.post(new Runnable() {
                @Override
                public void run() {
                    MainScreen.galleryView.pageGrid
                            .setSelection(GalleryView.pageCount - 1);
                }
            });
            if (helloScreenView.getVisibility() == View.VISIBLE)
                helloScreenView.setVisibility(View.INVISIBLE);

            documentsAdapter.items.get(currentFolderIndex).setPageCount(pageCount);
            if (pageCount > 0) {
                documentsAdapter.items.get(currentFolderIndex).setThumb(String.format(
                        documentDir + "th%03d.jpg", pageCount - 1));
                documentsAdapter.items.get(currentFolderIndex).setPreviewSize(previewWidth,
                        previewHeight);
                documentsAdapter.items
                        .get(currentFolderIndex)
                        .setDate((new Date(new File(String.format(documentDir
                                + "th%03d.jpg", pageCount - 1))
                                .lastModified())).toString());
            }

            MainScreen.galleryView.documentsChanged = true;
            pageGrid.setVisibility(View.VISIBLE);
            progressPercent = 0;
            pdfProgressDialog.setProgress(progressPercent);
            pdfProgressDialog.cancel();

            if (importDialog != null && importDialog.isShowing()) {
                importDialog.cancel();
            }
        }

        protected void onImportProgress(Integer... values) {
            super.onProgressUpdate(values);
            pdfProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onImportProgress(values);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Walks the Folders rows in query order to the selected position and reads the length and
        // name columns. position must be below the row count, and length must hold a decimal
        // integer for parseInt. An empty table changes nothing.
        SQLiteDatabase db = new FoldersDbHelper(hostActivity).getWritableDatabase();
        Cursor cursor = db.query("Folders", null, null, null, null, null, null);
        int lengthColumn = cursor.getColumnIndexOrThrow("length");
        int nameColumn = cursor.getColumnIndexOrThrow("name");
        if (cursor.moveToFirst()) {
            for (int i = 0; i < position; i++) {
                cursor.moveToNext();
            }
            folderPageCount = Integer.parseInt(cursor.getString(lengthColumn));
            currentDocName = cursor.getString(nameColumn);
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Creates the OCR root, the current folder inside it and ocrDir, in that order. ocrRootDirFile
     * keeps the result of the last step.
     */
    public static void initDirectories() {
        FileCopier.ensureDir(GalleryView.rootDir + "/" + GalleryView.appDirName + "/" + GalleryView.ocrDirName + "/");
        FileCopier.ensureDir(GalleryView.rootDir + "/" + GalleryView.appDirName + "/" + GalleryView.ocrDirName + "/" + DocumentsActivity.currentFolder + "/");
        ocrRootDirFile = FileCopier.ensureDir(ocrDir);
    }

    /**
     * File for a page's OCR text, for example position 12 gives ocrDir + "012.txt".
     */
    public static File getPageFile(int position) {
        return new File(getPageTextPath(position));
    }

    /**
     * Temporary text file used while a page move frees slot numbers.
     */
    public static File getTempFile(int position) {
        return new File(getTempTextPath(position));
    }

    /**
     * True when ocrDir holds %03d.txt for this position. Position 12 checks "012.txt".
     */
    public static boolean hasPageText(int position) {
        String path = String.format(ocrDir + "%03d.txt", position);
        File f = new File(path);
        return f != null ? f.exists() : false;
    }

    public static String getPageTextPath(int position) {
        return String.format(ocrDir + "%03d.txt", position);
    }

    /**
     * Temp names such as "temp012.txt" sit beside the page texts in ocrDir and are used only
     * during moves.
     */
    private static String getTempTextPath(int position) {
        return String.format(ocrDir + "temp%03d.txt", position);
    }
}
