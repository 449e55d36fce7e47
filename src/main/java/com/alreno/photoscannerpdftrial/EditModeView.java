/*
 * Hosts the page-editing screen: a toolbar of ten EditModeButtonView buttons, a page slider for
 * browsing saved pages, a Dimensions editing view and a filter panel, all wired up by initLayout,
 * initLayoutPortrait or initLayoutLandscape. Most widget references and mode flags are static, so
 * the static enter/exit mode helpers can relabel and show or hide buttons without an instance, but
 * they only work after one of those init methods has run, and a newer EditModeView replaces what
 * an older one bound. Taps arrive in onClick and in the touch listeners from attachTouchListeners,
 * which lead to rotation, sharing, saving, camera capture, filters and perspective correction.
 * Saving writes a full JPEG plus a thumbnail into GalleryView.documentFolderPath, while sharing
 * and PDF export work from numbered JPEGs in GalleryView.shareFolderPath. Long work is handed to
 * AsyncTask subclasses or a plain Thread, and this class sets the shared flags those tasks read
 * before starting them.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.ScaleSnapshot;
import com.alreno.photoscannerpdftrial.ForEditTextImage.EditTextImage;
import com.alreno.photoscannerpdftrial.ForSlider.CustomViewPager;
import com.alreno.photoscannerpdftrial.ForSlider.PageFragment;
import com.alreno.photoscannerpdftrial.ForSlider.PageSliderAdapter;
import com.alreno.photoscannerpdftrial.ForSlider.forDrawingImageInFragment;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.alreno.photoscannerpdftrial.Utils.ExportSettings;
import com.alreno.photoscannerpdftrial.editmode.EditModeBrushState;
import com.alreno.photoscannerpdftrial.editmode.EditModeMenuItem;
import com.alreno.photoscannerpdftrial.editmode.EditModeTextState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Custom RelativeLayout that inflates the edit layout into itself and is also the click listener
 * for every toolbar button it binds.
 */
public class EditModeView extends RelativeLayout implements View.OnClickListener {

    /**
     * Shows the page as "current/total" (see showPageNumber), and loadFullImage fades it out with
     * fadeOutAnimation.
     */
    public static TextView pageNumberView;

    /**
     * Raw list that resetEditState empties when it is non-null, without replacing the list object.
     */
    public static ArrayList pendingBitmaps;

/*## Page slider ##*/
    public static CustomViewPager pageSlider;
    /**
     * Rebuilt on every init call with MainScreen.fragmentManager and attached to pageSlider right
     * away.
     */
    public static PageSliderAdapter pagerAdapter;
    public static PagerTabStrip pagerTabStrip;

    /**
     * Alpha runs from 1 to 0 after a 500 ms delay and lasts 1000 ms, so the target is fully
     * transparent 1.5 s after the start, and setFillAfter keeps it that way.
     */
    public static Animation fadeOutAnimation;

    public static int scrollPosition;
    public static int scrollOffset;

    /**
     * Set to true by toggleEditor just before LoadPageTask runs, and back to false by
     * resetEditState.
     */
    public static boolean isPageLoading;

    /**
     * The Dimensions view bound from R.id.emdmsviewMain; its perspectiveApplied, cropApplied,
     * filterApplied, brightnessApplied and drawingApplied flags decide whether the save, share and
     * export code uses Dimensions.originalBitmap or Dimensions.editedBitmap.
     */
    public static Dimensions editImageView;
    public static FilterView filterView;
    /**
     * Hidden at init and sized by the orientation-dependent layout params built in the init
     * methods.
     */
    public static CorrectionRegimeHelpView correctionHelpView;

/*## Buttons toolbar ##*/
    public static EditModeButtonView shotButton;
    public static EditModeButtonView saveButton;
    public static EditModeButtonView perspectiveButton;
    public static EditModeButtonView rotateLeftButton;
    public static EditModeButtonView rotateRightButton;
    public static EditModeButtonView galleryButton;
    public static EditModeButtonView shareButton;
    public static EditModeButtonView filterButton;
    public static EditModeButtonView rotateLeftNewButton;
    /**
     * Its label switches between Back and Cancel, either through updateBackText and
     * restoreBackText or directly from the mode helpers.
     */
    public static EditModeButtonView cancelButton;

/*## Modes toolbar ##*/
    public static boolean isSignatureMode;
    /**
     * Also set to true by startTextInsertion, so text mode counts as correction mode for
     * handleBackPressed and exitActiveMode.
     */
    public static boolean isCorrectionMode;
    public static boolean isMarkerMode;
    public static boolean isEraserMode;
    /**
     * Cleared by restoreEditor each time the editing toolbar is restored.
     */
    public static boolean isEditingActive;

    /**
     * Hidden at init and set to GONE by resetEditState once a page load finishes.
     */
    public static ProgressBar progressBar;

/*## Alert dialog popups ##*/
    public static OcrDialog optionsDialog;
    /**
     * Spinner dialog with a fixed message, created again by each init method.
     */
    public static ProgressDialog ocrProgressDialog;
    /**
     * One spinner shared by page loading, cutting and perspective correction, with its message set
     * before each show; toggleEditor ignores taps while it is showing.
     */
    public static ProgressDialog progressDialog;

    public static ImageView leftArrowView;
    public static ImageView rightArrowView;

    /**
     * Starts at 100 and is overwritten with a pixel size by the orientation-specific branches of
     * the init methods.
     */
    public static int buttonTextSize = 100;
    /**
     * Decode options shared by every instance, set up in the static block and partly set again in
     * each init method.
     */
    public static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

    /**
     * Counts as an unsaved change in toggleEditor and checkUnsavedChanges; openCamera,
     * returnToGallery and resetFlags set it back to false.
     */
    public static boolean isCameraActive = false;
    /**
     * returnToGallery sets it to true; while true, savePageBitmap takes the edited path and
     * exitEditMode asks before leaving.
     */
    public static boolean isEditPending = false;

    /**
     * Of these three counters, only counterC is touched here: resetEditState sets it to 0.
     */
    public static int counterA = 0;
    public static int counterB = 0;
    public static int counterC = 0;

    /**
     * Built once, at class load, from GalleryView.storagePath and GalleryView.appFolderName, so
     * later changes to those fields do not reach this path.
     */
    public static String ocrTestPath = GalleryView.storagePath + "/" + GalleryView.appFolderName + "/"
            + "/tessdata/tesseract-ocr/tessdata/" + "test.txt";

    /**
     * Records which way MainScreen.rotationMatrix was last set, so rotateLeft and rotateRight only
     * call setRotate when the direction changes.
     */
    public static boolean isRotatedRight = false;
    /**
     * Cleared again by startOcr whenever OCR begins.
     */
    public static boolean isOcrCancelled;
    private static boolean isFirstLaunch;

    /**
     * Full path of the page JPEG last written by savePageBitmap; scanSavedFile hands this path to
     * the media scanner.
     */
    public String lastSavedPath;
    /**
     * Set by exportPdf to shareFolderPath + defaultPageName + ".pdf" before CreatePdfTask runs.
     */
    public String pdfPath;

    public OcrTask ocrTask;
    public ExportTask exportTask;

    /**
     * Set to the wall-clock time in milliseconds when startOcr runs.
     */
    private long ocrStartTime;
    long startTimestamp;

    Bitmap cropedBitmap;

    /**
     * While true, resetEditState keeps the page in the editor instead of switching back to the
     * slider; startOcr sets it.
     */
    boolean isOcrRunning;
    boolean isTextMode;

    AlertDialog confirmDialog;

    public ImageState imageState;

    public boolean isSaving;

    /**
     * Both snapshots are taken in prepareRotation, before any scale change, and resetTransform
     * puts them back; they are null until the first rotation.
     */
    ScaleSnapshot startScale;
    ScaleSnapshot endScale;

    TransformHelper transformHelper;

    public EditModeMenuItem filterModel;
    public EditModeBrushState brushModel;
    EditModeTextState textModel;

    public String ocrText;
    public String ocrLanguage;
    String recognizedText;

    /**
     * Read by restoreEditor to choose between going back to the slider and showing the current
     * bitmap in the editor.
     */
    boolean restoreToSlider;

    /**
     * Path of the JPEG that shareImage last wrote; it is also the path handed to the media scanner
     * and to the share intent.
     */
    String savedImagePath;
    String pdfImagePath;

    /**
     * Holds one of PageHandler, PortraitPageHandler or LandscapePageHandler, depending on which
     * init method ran last.
     */
    Handler pageChangeHandler;
    /**
     * Set to this in every init method.
     */
    EditModeView self;

    private OpenFiltersTask openFiltersTask;

    long lastClickTime;

    private float imageScale = 0.0F;

    public boolean isBusy = false;

    //allows only one crop / perspective correction at a time
    boolean isCropAllowed = true;

    /**
     * The last toast shown, kept so the next message can cancel it instead of queueing behind it.
     */
    Toast toast = null;

    boolean isReloading = true;
    boolean isProcessing = false;
    private boolean isResetPending = false;
    private int pageOffset = 0;
    private int pageLimit = 4;

    public ExportSettings exportSettings = null;

    public int pickImageRequestCode = 8;
    public String defaultPageName = "New page";

    /**
     * Created once per view; startPerspectiveCorrection runs it on a new Thread each time it is
     * allowed.
     */
    private Runnable perspectiveCorrectionRunnable = new PerspectiveCorrectionRunnable(this);

    boolean isRotationAllowed = true;
    /**
     * Only rotateLeft, rotateRight and resetTransform change it, and the two rotate methods set
     * ±360 back to 0, so starting from 0 it stays between -270 and 270 in steps of 90.
     */
    int rotationAngle = 0;

    Runnable rotationRunnable = new RotationRunnable(this);

    /**
     * setRecognizedText cancels this dialog if it is showing when the recognized text arrives.
     */
    private AlertDialog waitDialog = null;

    static {
        // ARGB_8888 uses 4 bytes per pixel, inSampleSize 1 decodes at full resolution, and
        // inMutable lets a decoded bitmap be used directly as a Canvas target.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inScaled = true;
        bitmapOptions.inMutable = true;
        bitmapOptions.inSampleSize = 1;
        // OCR starts out not cancelled, and isFirstLaunch starts out true, once per class load.
        isOcrCancelled = false;
        isFirstLaunch = true;
    }

    /**
     * Code-created instance; initLayout inflates the layout and binds every static widget field.
     */
    public EditModeView(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * XML-inflated instance; it runs the same initLayout as the code constructor.
     */
    public EditModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    /**
     * Shows the five secondary buttons; the mode-exit helpers call this so those buttons come back
     * after a mode hid them.
     */
    public static void showSecondaryButtons() {
        rotateLeftButton.setVisibility(VISIBLE);
        rotateRightButton.setVisibility(VISIBLE);
        rotateLeftNewButton.setVisibility(VISIBLE);
        galleryButton.setVisibility(VISIBLE);
        shareButton.setVisibility(VISIBLE);
    }

    /**
     * Hides the same five buttons with INVISIBLE rather than GONE, so the toolbar layout keeps
     * their space.
     */
    public static void hideSecondaryButtons() {
        rotateLeftButton.setVisibility(INVISIBLE);
        rotateRightButton.setVisibility(INVISIBLE);
        rotateLeftNewButton.setVisibility(INVISIBLE);
        galleryButton.setVisibility(INVISIBLE);
        shareButton.setVisibility(INVISIBLE);
    }

    /**
     * Gives the shot button the edit icon and label; it is used when an existing page is shown in
     * the slider rather than in the editor.
     */
    public static void setEditIcon() {
        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.edit);
        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconEdit);
    }

    /**
     * Gives the shot button the back icon and label; restoreEditor uses it for an existing page
     * open in the editor.
     */
    public static void setBackIcon() {
        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
    }

    /**
     * Leaves signature mode: main icons and secondary buttons come back, the three mode buttons
     * are hidden, and save is shown only if the text layer was modified.
     */
    public static void exitSignatureMode() {
        setMainButtonIcons();
        showSecondaryButtons();
        filterButton.setVisibility(INVISIBLE);
        perspectiveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(INVISIBLE);
        saveButton.setVisibility(editImageView.textImage.isModified ? VISIBLE : INVISIBLE);
        cancelButton.setVisibility(VISIBLE);
        isSignatureMode = false;
    }

    /**
     * Hides every tool button except save and cancel and turns cancel into Back, so the only ways
     * out are applying or going back.
     */
    public static void enterCorrectionMode() {
        galleryButton.setVisibility(INVISIBLE);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
        cancelButton.setVisibility(VISIBLE);
        saveButton.setVisibility(VISIBLE);
        shotButton.setVisibility(INVISIBLE);
        perspectiveButton.setVisibility(INVISIBLE);
        filterButton.setVisibility(INVISIBLE);
        hideSecondaryButtons();
        isCorrectionMode = true;
    }

    /**
     * Same restore steps as exitSignatureMode, but clears isCorrectionMode instead.
     */
    public static void exitCorrectionMode() {
        setMainButtonIcons();
        showSecondaryButtons();
        filterButton.setVisibility(INVISIBLE);
        perspectiveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(INVISIBLE);
        saveButton.setVisibility(editImageView.textImage.isModified ? VISIBLE : INVISIBLE);
        cancelButton.setVisibility(VISIBLE);
        isCorrectionMode = false;
    }

    /**
     * Reuses shot, filter and perspective as increase, reduce and choose-color buttons and hides
     * save until the stroke is finished.
     */
    public static void enterMarkerMode() {
        galleryButton.setVisibility(INVISIBLE);
        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.increaseicon);
        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.reduce);
        ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.coloricon);
        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconIncrease);
        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconReduce);
        ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconChooseColor);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
        cancelButton.setVisibility(VISIBLE);
        saveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(VISIBLE);
        perspectiveButton.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        hideSecondaryButtons();
        isMarkerMode = true;
    }

    /**
     * Same restore steps as the other exits; the save button reappears only when
     * editImageView.textImage.isModified is true.
     */
    public static void exitMarkerMode() {
        setMainButtonIcons();
        showSecondaryButtons();
        filterButton.setVisibility(INVISIBLE);
        perspectiveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(INVISIBLE);
        saveButton.setVisibility(editImageView.textImage.isModified ? VISIBLE : INVISIBLE);
        cancelButton.setVisibility(VISIBLE);
        isMarkerMode = false;
    }

    /**
     * Like enterMarkerMode but without a color button: the perspective button keeps whatever
     * visibility it had.
     */
    public static void enterEraserMode() {
        galleryButton.setVisibility(INVISIBLE);
        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.increaseicon);
        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.reduce);
        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconIncrease);
        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconReduce);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
        cancelButton.setVisibility(VISIBLE);
        saveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        hideSecondaryButtons();
        isEraserMode = true;
    }

    /**
     * Same restore steps as exitMarkerMode, but clears isEraserMode.
     */
    public static void exitEraserMode() {
        setMainButtonIcons();
        showSecondaryButtons();
        filterButton.setVisibility(INVISIBLE);
        perspectiveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(INVISIBLE);
        saveButton.setVisibility(editImageView.textImage.isModified ? VISIBLE : INVISIBLE);
        cancelButton.setVisibility(VISIBLE);
        isEraserMode = false;
    }

    /**
     * Hides the plain image view so that only the editing view draws while text is placed.
     */
    public static void enterTextMode() {
        if (Dimensions.imageView.getVisibility() == VISIBLE)
            Dimensions.imageView.setVisibility(INVISIBLE);

        galleryButton.setVisibility(INVISIBLE);

        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.increaseicon);
        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.reduce);
        ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.coloricon);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
        ((ImageView) saveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.apply);

        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconIncrease);
        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconReduce);
        ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconChooseColor);
        ((TextView) saveButton.findViewById(R.id.textForButton)).setText(R.string.Apply);

        cancelButton.setVisibility(VISIBLE);
        saveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(VISIBLE);
        perspectiveButton.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        hideSecondaryButtons();
        // While locked, handleBackPressed and exitActiveMode call finishText before looking at any
        // other mode flag.
        EditTextImage.locked = true;
    }

    /**
     * Hides save only if it is visible, so calling this twice is harmless.
     */
    public static void hideApplyButton() {
        if (saveButton.getVisibility() == VISIBLE)
            saveButton.setVisibility(INVISIBLE);
    }

    /**
     * Goes on into correction mode rather than the main toolbar, because startTextInsertion
     * entered text mode with isCorrectionMode already set.
     */
    public static void exitTextMode() {
        if (Dimensions.imageView.getVisibility() == INVISIBLE)
            Dimensions.imageView.setVisibility(VISIBLE);

        EditTextImage.locked = false;

        enterCorrectionMode();
    }

    /**
     * Switches cancel from Back to Cancel first, so the user sees that there is something to apply
     * or discard.
     */
    public static void showApplyButton() {
        updateBackText();
        saveButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(VISIBLE);
    }

    public static void hideSaveButton() {
        saveButton.setVisibility(INVISIBLE);
    }

/***************************************/
/*##    Open camera method ##*/
/*************************************/
    final void openCamera() {
        // Launching is only attempted once MainScreen reports the camera released; otherwise a
        // toast at the top of the screen explains why nothing happened.
        if (MainScreen.isCameraReleased) {
            hideEditView();

            // Without camera permission, no activity is started; the request is only flagged for
            // MainScreen through cameraRequestPending.
            if (!MainScreen.isCameraAllowed) {
                MainScreen.cameraRequestPending = true;
            } else if (MainScreen.useBuiltInCamera) {
                // The newer camera activity is chosen only on Lollipop or later with a portrait
                // configuration, and the next step also requires display rotation 0 or 180; for
                // example, a reverse-landscape phone falls back to CameraAlrenoActivity.
                MainScreen.useNewCameraApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                int rotation = MainScreen.activity.getWindowManager().getDefaultDisplay().getRotation();
                MainScreen.useNewCameraApi = MainScreen.useNewCameraApi
                        && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);

                // Both built-in camera activities report back through the activity result with
                // request code 15.
                GalleryView.activity.startActivityForResult(
                        new Intent(getContext(), MainScreen.useNewCameraApi ? NewApiAlrenoCameraActivity.class : CameraAlrenoActivity.class),
                        15);
            } else {
                // The external camera app is asked to write into shareFolderPath + "000.jpg"; the
                // format with 0 gives the three-digit name 000, and its result comes back with
                // request code 3.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String imagePath = String.format(GalleryView.shareFolderPath + "%03d.jpg", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                GalleryView.activity.startActivityForResult(intent, 3);
            }

            // The edit screen is hidden while the camera is in front, and isCameraActive is
            // cleared so the next capture starts with no pending change.
            pageNumberView.setVisibility(INVISIBLE);

            setVisibility(INVISIBLE);
            isCameraActive = false;

            filterView.setVisibility(INVISIBLE);
            filterView.setVisibility(INVISIBLE);
        } else {
            // Long toast pinned to the top of the screen when the camera is still held.
            Toast t = Toast.makeText(getContext(), R.string.messageCameraIsNotReleased, Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP, 0, 0);
            t.show();
        }
    }

/*****************/
/* ##Share Image ##*/
/***************/
    private void shareImage() {
        // Creates the share folder if needed, and shareFailed records any write error so that no
        // chooser opens for a file that was not written.
        File dir = new File(GalleryView.shareFolderPath);

        if (!dir.exists()) dir.mkdirs();
        boolean shareFailed = false;

        // A new page is shared as 001.jpg in the share folder; the format fills the index to three
        // digits.
        if (MainScreen.isNewPage) {
            try {
                savedImagePath = String.format(GalleryView.shareFolderPath + "%03d.jpg", 1);

                Bitmap toSaveBitmap;
                // When no edit flag is set, the untouched original is shared; any perspective,
                // crop, filter, brightness or drawing edit switches to the edited bitmap.
                if (!editImageView.perspectiveApplied && !editImageView.cropApplied && !editImageView.filterApplied
                        && !editImageView.brightnessApplied && !editImageView.drawingApplied) {
                    toSaveBitmap = Dimensions.originalBitmap;
                } else {
                    toSaveBitmap = Dimensions.editedBitmap;
                }
                //trial watermark in the bottom right corner
                if (!MainScreen.isFullVersion) {
                    // The watermark is drawn on a mutable copy so the bitmap held by Dimensions is
                    // left unmarked.
                    toSaveBitmap = toSaveBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    // The text size scales with density: 20 dp becomes 60 px on a density-3
                    // screen.
                    float density = getResources().getDisplayMetrics().density;

                    Canvas cnv = new Canvas(toSaveBitmap);

                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    textPaint.setColor(Color.rgb(61, 61, 61));
                    textPaint.setTextSize((int) (density * 20.0F));
                    textPaint.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);

                    Rect bounds = new Rect();
                    textPaint.getTextBounds("***Trial Version***", 0, "***Trial Version***".length(), bounds);
                    // The text's right edge meets the bitmap's right edge, and its baseline sits
                    // one text height above the bottom; for a 2000×3000 bitmap with 400×50 bounds,
                    // drawing starts at (1600, 2950).
                    cnv.drawText("***Trial Version***", toSaveBitmap.getWidth() - bounds.width(),
                            toSaveBitmap.getHeight() - bounds.height(), textPaint);

                    Rect bounds1 = new Rect();
                    textPaint.getTextBounds("PDF Scanner FREE", 0, "PDF Scanner FREE".length(), bounds1);
                    // The second line sits one line higher, at a baseline of height minus both
                    // text heights, so the two lines stack in the bottom-right corner.
                    cnv.drawText("PDF Scanner FREE", toSaveBitmap.getWidth() - bounds1.width(),
                            toSaveBitmap.getHeight() - bounds.height() - bounds1.height(), textPaint);
                }

                // The image is written at JPEG quality 100. Any failure here is logged and stops
                // the share.
                FileOutputStream out = new FileOutputStream(savedImagePath);
                // The finally block closes the stream even if compress or flush throws; the outer
                // catch then marks the share as failed.
                try {
                    toSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                shareFailed = true;
            }
        }

        // The existing-page branch writes 000.jpg and is checked separately, so if both page flags
        // are set the second write decides savedImagePath.
        if (GalleryView.isExistingPage) {
            try {
                savedImagePath = String.format(GalleryView.shareFolderPath + "%03d.jpg", 0);

                Bitmap toSaveBitmap;
                // Unlike the new-page branch, drawingApplied is not part of this test, so a page
                // with only drawing edits is shared from the original bitmap.
                if (!editImageView.perspectiveApplied && !editImageView.cropApplied && !editImageView.filterApplied
                        && !editImageView.brightnessApplied) {
                    toSaveBitmap = Dimensions.originalBitmap;
                } else {
                    toSaveBitmap = Dimensions.editedBitmap;
                }
                if (!MainScreen.isFullVersion) {
                    toSaveBitmap = toSaveBitmap.copy(Bitmap.Config.ARGB_8888, true);

                    float density = getResources().getDisplayMetrics().density;

                    Canvas cnv = new Canvas(toSaveBitmap);

                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                    textPaint.setColor(Color.rgb(61, 61, 61));
                    textPaint.setTextSize((int) (density * 20.0F));
                    textPaint.setShadowLayer(1.0F, 0.0F, 1.0F, Color.WHITE);

                    Rect bounds = new Rect();
                    textPaint.getTextBounds("***Trial Version***", 0, "***Trial Version***".length(), bounds);
                    cnv.drawText("***Trial Version***", toSaveBitmap.getWidth() - bounds.width(),
                            toSaveBitmap.getHeight() - bounds.height(), textPaint);

                    Rect bounds1 = new Rect();
                    textPaint.getTextBounds("PDF Scanner FREE", 0, "PDF Scanner FREE".length(), bounds1);
                    cnv.drawText("PDF Scanner FREE", toSaveBitmap.getWidth() - bounds1.width(),
                            toSaveBitmap.getHeight() - bounds.height() - bounds1.height(), textPaint);
                }

                FileOutputStream out = new FileOutputStream(savedImagePath);
                try {
                    toSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                shareFailed = true;
            }
        }

        // The written file is handed to the media scanner through a MediaScanClient that receives
        // its own connection before connect is called.
        MediaScanClient msc = new MediaScanClient(savedImagePath);
        MediaScannerConnection scanner = new MediaScannerConnection(getContext(), msc);
        msc.setConnection(scanner);
        scanner.connect();

        // A File built from a path is never null, so the chooser opens unless the write failed.
        File file = new File(savedImagePath);

        // The chooser opens only if neither branch recorded a write failure; otherwise the short
        // "Error 1" toast appears in the middle of the screen.
        if (file != null && !shareFailed) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The wildcard MIME type leaves the choice of target app open to any app that accepts
            // a stream attachment.
            emailIntent.setType("*/*");
            Uri uri = Uri.fromFile(file);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@gmail.com"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "New Scan");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            GalleryView.activity.startActivity(Intent.createChooser(emailIntent, getContext().getString(R.string.iconSendTo)));
        } else {
            Toast t = Toast.makeText(getContext(), "Error 1", Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }
    }

    /**
     * Clean-up after a page load or save: it hides the progress bar, drops pending bitmaps and
     * lets the editing view accept input again.
     */
    final void resetEditState() {
        progressBar.setVisibility(GONE);

        if (pendingBitmaps != null) pendingBitmaps.clear();
        counterC = 0;

        editImageView.isBusy = false;
        editImageView.invalidate();

        isPageLoading = false;

        // Records the time in milliseconds at which the reset happened.
        startTimestamp = System.currentTimeMillis();

        // An existing page goes back to the slider and its full image is reloaded, unless OCR is
        // running and still needs the editor.
        if (GalleryView.isExistingPage && !isOcrRunning) {
            showPageNumber();
            loadFullImage();

            if (Dimensions.imageView.getVisibility() == VISIBLE)
                Dimensions.imageView.setVisibility(INVISIBLE);

            if (pageSlider.getVisibility() == INVISIBLE)
                pageSlider.setVisibility(VISIBLE);

            // Dropping the edited bitmap here means the next open of the editor starts again from
            // the original bitmap.
            if (Dimensions.editedBitmap != null) Dimensions.editedBitmap = null;
        }
    }

    /**
     * A new page is saved with SavePageTask mode 1 and hides the page number; an existing page
     * uses mode 2 and first switches the shot button back to Edit.
     */
    final void saveEditedPage() {
        if (MainScreen.isNewPage) {
            pageNumberView.setVisibility(INVISIBLE);
            new SavePageTask(this).execute(1);
        } else if (GalleryView.isExistingPage) {
            showPageNumber();
            setEditIcon();
            new SavePageTask(this).execute(2);
        }
    }

    /*
        Reset transform of the image in Dimensions class
    * */
    final void resetTransform() {
        // Needs prepareRotation to have captured startScale and endScale first, because both
        // snapshots are dereferenced here.
        rotationAngle = 0;
        Dimensions.imageView.setRotation(0.0F);
        Dimensions.imageView.setScaleX(startScale.scaleX);
        Dimensions.imageView.setScaleY(startScale.scaleY);
        editImageView.setRotation(0.0F);
        editImageView.setScaleX(endScale.scaleX);
        editImageView.setScaleY(endScale.scaleY);
    }

    /**
     * Both views get the same angle so the plain image and the editing overlay stay lined up.
     */
    private void restoreRotation() {
        Dimensions.imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        Dimensions.imageView.setRotation(rotationAngle);
        editImageView.setRotation(rotationAngle);
    }

    //shrinks the image so that it still fits after a 90 degree turn
    private void prepareRotation() {
        // The isRotating guard captures the scale snapshots only at the first turn of a rotation
        // session; cancelRotation clears it.
        if (!editImageView.isRotating) {
            editImageView.isRotating = true;
            // Closes the filter panel without resetting the brightness seek bars.
            if (filterView.getVisibility() == VISIBLE) {
                hideFilterPanel(false);
            }
            // The scales from before any rotation are kept so that resetTransform can undo the
            // shrinking done below.
            startScale = new ScaleSnapshot(Dimensions.imageView.getScaleX(), Dimensions.imageView.getScaleY());
            endScale = new ScaleSnapshot(editImageView.getScaleX(), editImageView.getScaleY());
            // In layout orientation 1 with rotation state 0, an upright image is scaled by its
            // view's width/height, so that after a quarter turn it still fits; a 1080×1620 view
            // gives 0.667.
            if (MainScreen.layoutOrientation == 1 && Dimensions.rotationState == 0) {
                if (!editImageView.isSideways) {
                    setImageScale((float) Dimensions.imageView.getWidth() / Dimensions.imageView.getHeight());
                } else {
                    Bitmap bitmap;
                    if (editImageView.filterApplied) {
                        bitmap = Dimensions.editedBitmap;
                    } else {
                        bitmap = Dimensions.originalBitmap;
                    }
                    // A sideways image is shrunk only when its bitmap is taller than wide, using
                    // width/height; for 1200×1800 that is 0.667.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        setImageScale((float) bitmap.getWidth() / bitmap.getHeight());
                    }
                }
            }
            // Layout orientation 0 uses the inverse ratios: height/width of the view when
            // sideways, or of the bitmap when it is wider than tall.
            if (MainScreen.layoutOrientation == 0) {
                if (editImageView.isSideways) {
                    setImageScale((float) Dimensions.imageView.getHeight() / Dimensions.imageView.getWidth());
                } else {
                    Bitmap bitmap;
                    if (editImageView.filterApplied) {
                        bitmap = Dimensions.editedBitmap;
                    } else {
                        bitmap = Dimensions.originalBitmap;
                    }
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        setImageScale((float) bitmap.getHeight() / bitmap.getWidth());
                    }
                }
            }
            // The main buttons are hidden during a rotation session; the rotate buttons and save
            // stay, because hideMainButtons leaves them alone.
            hideMainButtons();
            editImageView.invalidate();
        }
    }

    /**
     * Turns the page +90 degrees; four calls go 90, 180, 270, then 360, which is set back to 0.
     */
    final void rotateLeft() {
        if (isRotationAllowed) {
            prepareRotation();
            // The matrix is set to +90 only when the previous direction was the other way, so
            // repeated left turns leave it as it is.
            if (!isRotatedRight) {
                isRotatedRight = true;
                MainScreen.rotationMatrix.setRotate(90.0F);
            }
            rotationAngle += 90;
            // The allow flag is lowered around restoreRotation and raised again right after, all
            // on the same call.
            isRotationAllowed = false;
            restoreRotation();
            isRotationAllowed = true;
            if (Math.abs(rotationAngle) == 360) {
                rotationAngle = 0;
            }
        }
    }

    /**
     * Mirror of rotateLeft: the angle goes -90, -180, -270, and -360 is set back to 0; a left turn
     * followed by a right turn returns to 0.
     */
    final void rotateRight() {
        if (isRotationAllowed) {
            prepareRotation();
            if (isRotatedRight) {
                isRotatedRight = false;
                // Sets the matrix to -90 and records the new direction when switching from left to
                // right.
                MainScreen.rotationMatrix.setRotate(-90.0F);
            }
            rotationAngle -= 90;
            isRotationAllowed = false;
            restoreRotation();
            isRotationAllowed = true;
            if (Math.abs(rotationAngle) == 360) {
                rotationAngle = 0;
            }
        }
    }

    /**
     * Swaps 0 and 2 and returns 1, 3 and any other value unchanged; for example rotateIndex(0) is
     * 2 and rotateIndex(5) is 5.
     */
    public static int rotateIndex(int rotation) {
        switch (rotation) {
            case 0:
                rotation = 2;
                break;
            case 1:
                rotation = 1;
                break;
            case 2:
                rotation = 0;
                break;
            case 3:
                rotation = 3;
                break;
            default:
                break;
        }
        return rotation;
    }

    /**
     * Applies one uniform scale to both the image view and the editing view, so they keep the same
     * size relative to each other.
     */
    private void setImageScale(float scale) {
        Dimensions.imageView.setScaleX(scale);
        Dimensions.imageView.setScaleY(scale);
        editImageView.setScaleX(scale);
        editImageView.setScaleY(scale);
    }

    /**
     * Static entry point that lets helper classes such as the save task reach the private
     * savePageBitmap of a given view.
     */
    static void requestPageSave(EditModeView view, int mode) {
        view.savePageBitmap(mode);
    }

    /**
     * The secondary buttons are hidden even when the filter panel is open, but auto-crop only
     * starts while the panel is hidden.
     */
    final void runAutoCrop() {
        hideSecondaryButtons();
        if (filterView.getVisibility() == INVISIBLE) {
            // Runs on the thread pool executor, so it does not wait behind other AsyncTasks queued
            // on the default serial executor.
            new AutoCropTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // These flags are set on the UI thread right after the task is queued, so the task's
            // onPostExecute, which also runs on the UI thread, sees them already set; paging stays
            // off until refreshCurrentPage turns it back on.
            Dimensions.autoCropApplied = false;
            CustomViewPager.pagingEnabled = false;
        }
    }

    /**
     * Opening hides the secondary buttons and leaves the panel setup to OpenFiltersTask; closing
     * clears the filter flags, shows the editing view and hides the panel at once.
     */
    final void toggleFilterView() {
        if (filterView.getVisibility() == INVISIBLE) {
            hideSecondaryButtons();
            openFiltersTask = new OpenFiltersTask(this);
            openFiltersTask.execute();
        } else {
            Dimensions.isFilterActive = false;
            showSecondaryButtons();
            FilterView.clearFilterFlags();
            if (editImageView.getVisibility() == INVISIBLE)
                editImageView.setVisibility(VISIBLE);
            filterView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Leaves the editor for the page-number view, closing the filter panel first when it is open.
     */
    final void showPageNumber() {
        if (filterView.getVisibility() == VISIBLE) toggleFilterView();

        if (editImageView.getVisibility() == VISIBLE)
            editImageView.setVisibility(INVISIBLE);

        if (pageNumberView.getVisibility() == INVISIBLE)
            pageNumberView.setVisibility(VISIBLE);

        if (pageNumberView.getVisibility() == INVISIBLE)
            pageNumberView.setVisibility(VISIBLE);

        // The page number is shown 1-based: currentPage 2 with pageCount 10 reads "3/10".
        pageNumberView.setText(Integer.toString(GalleryView.currentPage + 1) + "/" + Integer.toString(GalleryView.pageCount));
    }

    /**
     * Resets all brightness controls and hides the page number before the editor takes over.
     */
    private void hideBrightness() {
        BrightnessView.resetAll();

        if (!BrightnessView.isAtDefault())
            BrightnessView.resetAll();

        if (pageNumberView.getVisibility() == VISIBLE)
            pageNumberView.setVisibility(INVISIBLE);
    }

    /**
     * The fragment is looked up by GalleryView.currentPage, so that index must match the slider's
     * current page; its flags make it reload, unscaled and undragged, on the next draw.
     */
    final void refreshCurrentPage() {
        forDrawingImageInFragment fragment = (forDrawingImageInFragment) PageFragment.frags.get(GalleryView.currentPage);
        fragment.needsReload = true;
        fragment.isScaled = false;
        fragment.isDragged = false;
        fragment.invalidate();
        CustomViewPager.pagingEnabled = true;
    }

/***********************/
/*## All touch listeners ##*/
/***********************/
    private void attachTouchListeners() {
        // Each button's inner view gets a touch listener that holds this instance, in addition to
        // the click listener set on the button itself during init.
        shotButton.getView().setOnTouchListener(new ShotButtonTouchListener(this));
        saveButton.getView().setOnTouchListener(new SaveButtonTouchListener(this));
        filterButton.getView().setOnTouchListener(new FilterButtonTouchListener(this));
        perspectiveButton.getView().setOnTouchListener(new PerspectiveButtonTouchListener(this));
        galleryButton.getView().setOnTouchListener(new GalleryButtonTouchListener(this));
        shareButton.getView().setOnTouchListener(new ShareButtonTouchListener(this));
        rotateLeftButton.getView().setOnTouchListener(new RotateLeftButtonTouchListener(this));
        rotateLeftNewButton.getView().setOnTouchListener(new RotateLeftNewButtonTouchListener(this));
        rotateRightButton.getView().setOnTouchListener(new RotateRightButtonTouchListener(this));
        cancelButton.getView().setOnTouchListener(new CancelButtonTouchListener(this));
    }

    /**
     * Brings back the editing toolbar with the save icon, then either returns to the slider or
     * redraws the current bitmap in the editor.
     */
    final void restoreEditor() {
        showToolbarEditing();
        setSaveIcon();

        if (restoreToSlider) {
            if (editImageView.getVisibility() == VISIBLE)
                editImageView.setVisibility(INVISIBLE);

            if (Dimensions.imageView.getVisibility() == VISIBLE)
                Dimensions.imageView.setVisibility(INVISIBLE);

            pageSlider.setVisibility(VISIBLE);
        } else {
            // isOriginal decides whether the editor redraws the original or the edited bitmap for
            // MainScreen.currentImageId.
            Dimensions.showBitmap(editImageView.textImage.isOriginal ? Dimensions.originalBitmap : Dimensions.editedBitmap,
                    MainScreen.currentImageId);
        }

        if (editImageView.getVisibility() == VISIBLE && GalleryView.isExistingPage)
            setBackIcon();

        // The modified flag is cleared, so the mode-exit helpers treat the page as unchanged until
        // the next edit.
        isEditingActive = false;
        editImageView.textImage.isModified = false;
    }

    /**
     * Hides every button except cancel, which stays visible with its label set to Cancel; startOcr
     * uses this before showing the OCR dialog.
     */
    private void hideAllButtons() {
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);
        shotButton.setVisibility(INVISIBLE);
        saveButton.setVisibility(INVISIBLE);
        perspectiveButton.setVisibility(INVISIBLE);
        rotateLeftButton.setVisibility(INVISIBLE);
        rotateRightButton.setVisibility(INVISIBLE);
        galleryButton.setVisibility(INVISIBLE);
        shareButton.setVisibility(INVISIBLE);
        filterButton.setVisibility(INVISIBLE);
        rotateLeftNewButton.setVisibility(INVISIBLE);
    }

    /**
     * Shows the nine buttons hideAllButtons hides; cancel keeps whatever visibility it had.
     */
    final void showAllButtons() {
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);
        shotButton.setVisibility(VISIBLE);
        saveButton.setVisibility(VISIBLE);
        perspectiveButton.setVisibility(VISIBLE);
        rotateLeftButton.setVisibility(VISIBLE);
        rotateRightButton.setVisibility(VISIBLE);
        galleryButton.setVisibility(VISIBLE);
        shareButton.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        rotateLeftNewButton.setVisibility(VISIBLE);
    }

    /**
     * Clears the four tool-mode flags; EditTextImage.locked, which marks text mode, is left
     * unchanged.
     */
    private static void clearModeFlags() {
        isSignatureMode = false;
        isCorrectionMode = false;
        isMarkerMode = false;
        isEraserMode = false;
    }

    /**
     * Puts the Back label back on cancel only when none of the change flags is set; with any
     * change, cancel keeps whatever label it has.
     */
    final void checkUnsavedChanges() {
        boolean hasChanges = isCameraActive
                || editImageView.perspectiveApplied
                || editImageView.cropApplied
                || editImageView.filterApplied
                || editImageView.brightnessApplied
                || editImageView.drawingApplied
                || editImageView.textApplied
                || isEditPending;

        if (!hasChanges) restoreBackText();
    }

    /**
     * Gives the secondary buttons their tool icons and labels (signature, stamp, add text, marker,
     * eraser) and sets cancel to Back.
     */
    private static void setMainButtonIcons() {
        ((ImageView) rotateLeftButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.signature);
        ((ImageView) rotateLeftNewButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.stamp);
        ((ImageView) rotateRightButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.addtexticon);
        ((ImageView) shareButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.marker);
        ((ImageView) galleryButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.erasericon);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);

        ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setText(R.string.iconInsertSign);
        ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setText(R.string.iconStamp);
        ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setText(R.string.iconInsertText);
        ((TextView) shareButton.findViewById(R.id.textForButton)).setText(R.string.iconTextMarkers);
        ((TextView) galleryButton.findViewById(R.id.textForButton)).setText(R.string.iconClean);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
        // A modified text layer turns Back into Cancel again, so leaving offers to discard the
        // changes.
        if (editImageView.textImage.isModified)
            updateBackText();
    }

    /**
     * Gives the buttons their page-editing icons and labels, with rotation on the two rotate
     * buttons and OCR on the gallery button.
     */
    private static void setAltButtonIcons() {
        ((ImageView) rotateRightButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.additional);
        ((ImageView) rotateLeftButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.p90);
        ((ImageView) rotateLeftNewButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.m90);
        ((ImageView) saveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.apply);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);

        // Correction mode 1 shows the perspective icon; mode 0 and every other value show the crop
        // icon.
        if (Dimensions.correctionMode == 0)
            ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.crop);
        else if (Dimensions.correctionMode == 1)
            ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.perspective);
        else
            ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.crop);

        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.imageoptions);
        ((ImageView) shareButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.share);
        ((ImageView) galleryButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.ocralt);

        // The shot button offers Edit for an existing page and Capture for a new one.
        if (GalleryView.isExistingPage)
            ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.edit);
        else
            ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.photo);

        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);
        ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setText(R.string.iconEditText);
        ((TextView) saveButton.findViewById(R.id.textForButton)).setText(R.string.iconSave);

        // Mode 0 is labelled Crop, mode 1 Perspective, and any other value Scale, even though the
        // icon for that case is the crop one.
        if (Dimensions.correctionMode == 0)
            ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconCrop);
        else if (Dimensions.correctionMode == 1)
            ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconPerspective);
        else
            ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconScale);

        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconFilters);
        ((TextView) shareButton.findViewById(R.id.textForButton)).setText(R.string.iconShare);
        ((TextView) galleryButton.findViewById(R.id.textForButton)).setText(MainScreen.ocrButtonTitle);

        if (GalleryView.isExistingPage)
            ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconEdit);
        else
            ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconCapture);
    }

    //Fits an image of the given size into the screen rectangle, centered
    static Rect computeFitRect(int screenWidth, int screenHeight, int imageWidth, int imageHeight, boolean fillScreen, Rect retRect) {
        // One scale factor is used for both axes so the aspect ratio is kept; for a 1080×1920
        // screen and a 2000×1000 image the factor is min(0.54, 1.92) = 0.54, giving 1080×540.
        double ratio = Math.min((double) screenWidth / imageWidth, (double) screenHeight / imageHeight);

        // When fillScreen is true and the image already fits (ratio of at least 1), it keeps its
        // native size; a 500×400 image stays 500×400.
        int outHeight = (int) (fillScreen && !(ratio < 1.0) ? imageHeight : imageHeight * ratio);
        int outWidth = (int) (fillScreen && !(ratio < 1.0) ? imageWidth : imageWidth * ratio);

        // Subtraction binds tighter than the shift, so this is half the free space; in the
        // 1080×540 case the rectangle starts at (0, 690).
        int outX = screenWidth - outWidth >> 1;
        int outY = screenHeight - outHeight >> 1;

        // A supplied Rect is filled in and returned, so callers can reuse one object; with null, a
        // new one is allocated.
        if (retRect == null)
            retRect = new Rect(outX, outY, outWidth + outX, outY + outHeight);
        else
            retRect.set(outX, outY, outWidth + outX, outY + outHeight);

        return retRect;
    }

/*################################*/
/*##    INITIALIZE LAYOUT METHOD ##*/
/*##############################*/
    private void initLayout(Context context) {
        // The portrait layout is inflated first and replaced only for layout orientation 0, so any
        // value other than 0 or 1 also ends up with the portrait layout.
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.editmodelayoutportrait, null, false);

        if (MainScreen.layoutOrientation == 0)
            view = inflater.inflate(R.layout.editmodelayout, null, false);

        if (MainScreen.layoutOrientation == 1)
            view = inflater.inflate(R.layout.editmodelayoutportrait, null, false);

        addView(view);

        // The page number fades out when loadFullImage starts a reload.
        fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setStartOffset(500L);
        fadeOutAnimation.setDuration(1000L);
        fadeOutAnimation.setFillAfter(true);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Binds the editing view and connects its text layer to the EditText in the same layout.
        editImageView = (Dimensions) findViewById(R.id.emdmsviewMain);
        editImageView.textImage.editText = (EditText) findViewById(R.id.textEditArea);

        // Resets the shared default text used by text placement to the localized string.
        EditTextImage.lastText = context.getString(R.string.defaulttextinsignmode);

        leftArrowView = (ImageView) findViewById(R.id.emIVLeft);
        rightArrowView = (ImageView) findViewById(R.id.emIVRight);

        correctionHelpView = (CorrectionRegimeHelpView) findViewById(R.id.correctionscreenhelpview);
        correctionHelpView.setVisibility(INVISIBLE);

        new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.8F), RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams larrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams rarrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels),
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Layout orientation 0 puts full-height side bars at 8% of the longer screen side, aligned
        // left and right, and sizes the help view to 80% of the longer side by 90% of the shorter
        // side.
        if (MainScreen.layoutOrientation == 0) {
            RelativeLayout.LayoutParams chvLayoutParams;
            // On a 1920×1080 screen each side bar is 153 px wide and the help view is 1536×972.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                larrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
                rarrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
                chvLayoutParams = new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.8F),
                        (int) (0.9F * displayMetrics.heightPixels));
            } else {
                larrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.heightPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
                rarrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.heightPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
                chvLayoutParams = new RelativeLayout.LayoutParams((int) (displayMetrics.heightPixels * 0.8F),
                        (int) (0.9F * displayMetrics.widthPixels));
            }
            larrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rarrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            correctionHelpView.setLayoutParams(chvLayoutParams);
        }

        // Layout orientation 1 puts full-width bars at 9% of the longer side at the top and
        // bottom; on a 1080×1920 screen they are 172 px tall and the help view is 972×1536.
        if (MainScreen.layoutOrientation == 1) {
            RelativeLayout.LayoutParams chvLayoutParams;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                larrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.widthPixels));
                rarrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.widthPixels));
                chvLayoutParams = new RelativeLayout.LayoutParams((int) (0.9F * displayMetrics.heightPixels),
                        (int) (displayMetrics.widthPixels * 0.8F));
            } else {
                larrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.heightPixels));
                rarrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.heightPixels));
                chvLayoutParams = new RelativeLayout.LayoutParams((int) (0.9F * displayMetrics.widthPixels),
                        (int) (displayMetrics.heightPixels * 0.8F));
            }
            larrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rarrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            chvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            correctionHelpView.setLayoutParams(chvLayoutParams);
        }

        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));

        // The arrow views take the bar params chosen above; filtersScrollView later reuses the
        // bottom params in layout orientation 1.
        leftArrowView.setLayoutParams(larrowrLayoutParams);
        rightArrowView.setLayoutParams(rarrowrLayoutParams);

        // Each toolbar button is bound and routed to onClick; attachTouchListeners adds the touch
        // handling at the end of init.
        shotButton = (EditModeButtonView) findViewById(R.id.emShotBtn);
        shotButton.setOnClickListener(this);

        saveButton = (EditModeButtonView) findViewById(R.id.emSaveBtn);
        saveButton.setOnClickListener(this);

        perspectiveButton = (EditModeButtonView) findViewById(R.id.emPerspectiveBtn);
        perspectiveButton.setOnClickListener(this);

        rotateLeftButton = (EditModeButtonView) findViewById(R.id.emRotationLeftBtn);
        rotateLeftButton.setOnClickListener(this);

        rotateRightButton = (EditModeButtonView) findViewById(R.id.emRotationRightBtn);
        rotateRightButton.setOnClickListener(this);

        rotateLeftNewButton = (EditModeButtonView) findViewById(R.id.emRotationLeftBtnNew);
        rotateLeftNewButton.setOnClickListener(this);

        cancelButton = (EditModeButtonView) findViewById(R.id.emCancelAllBtn);
        cancelButton.setOnClickListener(this);

        galleryButton = (EditModeButtonView) findViewById(R.id.emGalleryBtn);
        galleryButton.setOnClickListener(this);

        shareButton = (EditModeButtonView) findViewById(R.id.emSharepage);
        shareButton.setOnClickListener(this);

        // A background alpha of 160 out of 255 leaves the page number about 63% opaque.
        pageNumberView = (TextView) findViewById(R.id.emGalleryPageNumber);
        pageNumberView.getBackground().setAlpha(160);
        pageNumberView.setVisibility(INVISIBLE);

        filterButton = (EditModeButtonView) findViewById(R.id.filterBtn);
        filterButton.setOnClickListener(this);

        filterView = (FilterView) findViewById(R.id.filterview);
        filterView.setVisibility(INVISIBLE);

        // In layout orientation 1 the filter strip takes the same geometry as the bottom bar.
        if (MainScreen.layoutOrientation == 1)
            findViewById(R.id.filtersScrollView).setLayoutParams(rarrowrLayoutParams);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(INVISIBLE);

        // The OCR dialog and both spinner dialogs are created here and replaced on every init
        // call.
        optionsDialog = new OcrDialog(this, getContext());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ocrProgressDialog = new ProgressDialog(getContext());
        ocrProgressDialog.setMessage("Extracting text...");
        ocrProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        self = this;

        // The slider comes from the inflated view and gets a fresh adapter backed by the shared
        // fragment manager.
        pageSlider = (CustomViewPager) view.findViewById(R.id.slider);
        pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setTextColor(Dimensions.textColor);

        pagerAdapter = new PageSliderAdapter(MainScreen.fragmentManager);
        pageSlider.setAdapter(pagerAdapter);
        // The offscreen limit equals the page count, so every page fragment is kept alive instead
        // of being recreated on swipes.
        pageSlider.setOffscreenPageLimit(GalleryView.pageCount);
        pageSlider.setOnPageChangeListener(new PageChangeListener(this));

        // This plain init uses PageChangeListener with PageHandler; the portrait and landscape
        // variants pair their own listener and handler.
        pageChangeHandler = new PageHandler(this);

        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.photo);
        ((ImageView) saveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.apply);
        ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.perspective);
        ((ImageView) rotateLeftButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.p90);
        ((ImageView) rotateLeftNewButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.m90);
        ((ImageView) rotateRightButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.additional);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
        ((ImageView) galleryButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.ocralt);
        ((ImageView) shareButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.share);
        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.imageoptions);

        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconCapture);
        ((TextView) saveButton.findViewById(R.id.textForButton)).setText(R.string.iconSave);
        ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconPerspective);
        ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setText(R.string.iconEditText);
        ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) galleryButton.findViewById(R.id.textForButton)).setText(MainScreen.ocrButtonTitle);
        ((TextView) shareButton.findViewById(R.id.textForButton)).setText(R.string.iconShare);
        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconFilters);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);

        // In layout orientation 1, the label size is 0.77 × MainScreen.scaleFactor × the gallery
        // button height; for a scale of 1 and a 100 px button that is 77 px.
        if (MainScreen.layoutOrientation == 1) {
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                int sidel = (int) (0.07F * displayMetrics.widthPixels);
            } else {
                int sidel = (int) (0.07F * displayMetrics.heightPixels);
            }
            buttonTextSize = (int) (0.77F * MainScreen.scaleFactor * GalleryView.buttonParams.height);
            ((TextView) shotButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) saveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) galleryButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) shareButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) filterButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) cancelButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        }

        // In layout orientation 0, the label size is a fifth of 8% of the longer side: 1920 × 0.08
        // = 153, and 153 / 5 = 30 px.
        if (MainScreen.layoutOrientation == 0) {
            int sidel;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                sidel = (int) (0.08F * displayMetrics.widthPixels);
            } else {
                sidel = (int) (0.08F * displayMetrics.heightPixels);
            }
            ((TextView) shotButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
            ((TextView) saveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
            ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
            ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
            ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
            ((TextView) galleryButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
            ((TextView) shareButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
            ((TextView) filterButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sidel / 5);
        }

        // Below API 11 the six panel backgrounds get alpha 160 set on their drawables directly.
        if (Build.VERSION.SDK_INT < 11) {
            findViewById(R.id.emHL1).getBackground().setAlpha(160);
            findViewById(R.id.emHL2).getBackground().setAlpha(160);
            findViewById(R.id.emHL3).getBackground().setAlpha(160);
            findViewById(R.id.emHL4).getBackground().setAlpha(160);
            findViewById(R.id.emHL5).getBackground().setAlpha(160);
            findViewById(R.id.emHL6).getBackground().setAlpha(160);
        }

        // Three of the static decode options are set again here, with the same values as in the
        // static block.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inScaled = true;
        // Touch listeners are attached last, because they need every button field bound above.
        attachTouchListeners();
    }

    //Shows a short toast above the bottom toolbar (landscape layout)
    private void showToastLandscape(String text) {
        // The vertical offset is panelHeightRatio times the shorter screen side plus bottomOffset;
        // with a ratio of 0.1 and no extra offset on a 1080×1920 display that is 108 px.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        if (MainScreen.displayMetrics.heightPixels < MainScreen.displayMetrics.widthPixels)
            toast.setGravity(Gravity.BOTTOM, 0, (int) (Dimensions.panelHeightRatio * MainScreen.displayMetrics.heightPixels + MainScreen.bottomOffset));
        else
            toast.setGravity(Gravity.BOTTOM, 0, (int) (Dimensions.panelHeightRatio * MainScreen.displayMetrics.widthPixels + MainScreen.bottomOffset));
        toast.show();
    }

    /**
     * Makes the save button visible if it is hidden; the boolean argument does not affect what
     * happens.
     */
    public static void showSaveButton(boolean show) {
        if (saveButton.getVisibility() == INVISIBLE)
            saveButton.setVisibility(VISIBLE);
    }

    //hide toolbar buttons
    public static void hideMainButtons() {
        // Rotate left, the second rotate button, save and cancel are not touched, so they stay
        // usable during a rotation session.
        shotButton.setVisibility(INVISIBLE);
        perspectiveButton.setVisibility(INVISIBLE);
        galleryButton.setVisibility(INVISIBLE);
        shareButton.setVisibility(INVISIBLE);
        filterButton.setVisibility(INVISIBLE);
        rotateRightButton.setVisibility(INVISIBLE);
    }

    //Writes the current page and its thumbnail into the document folder
    private void savePageBitmap(int mode) {
        // saved becomes true only when the page JPEG has been written; the thumbnail has its own
        // catch, so a failed thumbnail still counts as saved.
        boolean saved = false;
        try {
            File dir = new File(GalleryView.documentFolderPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A new page takes the next index, which is pageCount, and an existing page overwrites
            // its own; page 7 becomes 007.jpg.
            if (!GalleryView.isExistingPage) {
                lastSavedPath = String.format(GalleryView.documentFolderPath + "%03d.jpg", GalleryView.pageCount);
            } else {
                lastSavedPath = String.format(GalleryView.documentFolderPath + "%03d.jpg", GalleryView.currentPage);
            }
            Bitmap bitmap;
            // Only with no edit flags, no pending edit and no inserted image is the original
            // bitmap written as is.
            if (!editImageView.perspectiveApplied && !editImageView.cropApplied && !editImageView.filterApplied
                    && !editImageView.brightnessApplied && !editImageView.drawingApplied && !isEditPending
                    && editImageView.insertedImage == null) {
                bitmap = Dimensions.originalBitmap;
                if (bitmap != null) {
                    FileOutputStream out = new FileOutputStream(lastSavedPath);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } else {
                    // A missing original shows "Error B1" and throws, so the outer catch leaves
                    // saved false and no page entry is added.
                    showToast("Error B1: bitmap is null");
                    throw new IOException("bitmap is null");
                }
            } else {
                FileOutputStream out = new FileOutputStream(lastSavedPath);
                // In the edited path, drawing, pending edits or an inserted image alone still
                // write the original bitmap; only perspective, crop, filter or brightness edits
                // switch to the edited bitmap.
                if (!editImageView.perspectiveApplied && !editImageView.cropApplied && !editImageView.filterApplied
                        && !editImageView.brightnessApplied) {
                    bitmap = Dimensions.originalBitmap;
                } else {
                    bitmap = Dimensions.editedBitmap;
                }
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // Saving an existing page in mode 2 makes the written bitmap the new original, so
                // later edits start from the saved result.
                if (mode == 2 && GalleryView.isExistingPage) {
                    Dimensions.originalBitmap = bitmap;
                }
            }
            // The scale comes from the original's width but is applied to the written bitmap, at
            // 1.5 times the thumbnail width; with thumbWidth 200, a 2400-wide original and a
            // 2400×3200 bitmap, the thumbnail is 300×400.
            float scale = (float) GalleryView.thumbWidth / Dimensions.originalBitmap.getWidth() * 1.5F;
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                    (int) (scale * bitmap.getHeight()), false);
            try {
                // The thumbnail uses the same index as the page with a "th" prefix, for example
                // th007.jpg.
                String thumbnailPath = !GalleryView.isExistingPage
                        ? String.format(GalleryView.documentFolderPath + "th%03d.jpg", GalleryView.pageCount)
                        : String.format(GalleryView.documentFolderPath + "th%03d.jpg", GalleryView.currentPage);
                FileOutputStream out = new FileOutputStream(thumbnailPath);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The media scan runs even when the write failed, using whatever lastSavedPath holds.
        scanSavedFile();
        // A new page gets a PageItem only if it was saved, and it is then looked up at index
        // pageCount; this relies on pages.size() having equalled pageCount before the add.
        if (!GalleryView.isExistingPage) {
            if (saved) {
                GalleryView.pages.add(new PageItem(GalleryView.pageCount,
                        String.format(GalleryView.documentFolderPath + "%03d.jpg", GalleryView.pageCount),
                        String.format(GalleryView.documentFolderPath + "th%03d.jpg", GalleryView.pageCount)));
                ((PageItem) GalleryView.pages.get(GalleryView.pageCount)).loadThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
                // pageCount is set again from the list size, so the next new page takes the next
                // number.
                GalleryView.pageCount = GalleryView.pages.size();
            }
            // With orientationMode 1, the orientation lock is released once a new page has been
            // saved.
            if (MainScreen.orientationMode == 1) {
                MainScreen.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            // An existing page reloads its paths and thumbnail, and the slider fragment then takes
            // the reloaded bitmap.
            loadPageBitmaps(GalleryView.currentPage);
        }
        if (GalleryView.isExistingPage) {
            ((forDrawingImageInFragment) PageFragment.frags.get(pageSlider.getCurrentItem())).bitmap =
                    ((PageItem) GalleryView.pages.get(GalleryView.currentPage)).getBitmap();
        }
    }

    //Shows a short toast above the bottom toolbar (portrait layout)
    private void showToastPortrait(String text) {
        // The vertical offset uses the longer screen side: on a 1080×1920 display with a ratio of
        // 0.1 and no extra offset it is 192 px, twice the landscape variant.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        if (MainScreen.displayMetrics.widthPixels > MainScreen.displayMetrics.heightPixels)
            toast.setGravity(Gravity.BOTTOM, 0, (int) (Dimensions.panelHeightRatio * MainScreen.displayMetrics.widthPixels + MainScreen.bottomOffset));
        else
            toast.setGravity(Gravity.BOTTOM, 0, (int) (Dimensions.panelHeightRatio * MainScreen.displayMetrics.heightPixels + MainScreen.bottomOffset));
        toast.show();
    }

    //show toolbar buttons
    public static void showMainButtons() {
        // Restores the save icon and shows the six buttons that hideMainButtons hid.
        setSaveIcon();
        shotButton.setVisibility(VISIBLE);
        perspectiveButton.setVisibility(VISIBLE);
        galleryButton.setVisibility(VISIBLE);
        shareButton.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        rotateRightButton.setVisibility(VISIBLE);
    }

    /**
     * Cancel is only changed when the buttons are made visible; hiding leaves cancel on screen as
     * the way back.
     */
    private static void setButtonsVisibility(int visibility) {
        shotButton.setVisibility(visibility);
        saveButton.setVisibility(visibility);
        perspectiveButton.setVisibility(visibility);
        filterButton.setVisibility(visibility);

        if (visibility != INVISIBLE)
            cancelButton.setVisibility(visibility);
    }

    /**
     * Clears the camera and pending flags and the editor's edit flags; textApplied and
     * insertedImage are not reset here.
     */
    public static void resetFlags() {
        isCameraActive = false;
        editImageView.perspectiveApplied = false;
        editImageView.cropApplied = false;
        editImageView.filterApplied = false;
        editImageView.brightnessApplied = false;
        editImageView.drawingApplied = false;
        editImageView.stampApplied = false;
        isEditPending = false;
    }

    /**
     * Only acts while the cancel label contains the Back text, replacing it with the remove icon
     * and Cancel, so repeated calls change nothing.
     */
    public static void updateBackText() {
        if (((TextView) cancelButton.findViewById(R.id.textForButton)).getText().toString()
                .contains(MainScreen.context.getResources().getString(R.string.iconBack))) {
            ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.remove);
            ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);
        }
    }

    /**
     * The inverse of updateBackText: it puts Back back only when the label does not already
     * contain it.
     */
    public static void restoreBackText() {
        if (!((TextView) cancelButton.findViewById(R.id.textForButton)).getText().toString()
                .contains(MainScreen.context.getResources().getString(R.string.iconBack))) {
            ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
            ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
        }
    }

    //reset toolbar (all buttons are hidden)
    public static void resetToToolbar() {
        // Clears the modes and sets up the tool icons, then hides shot, save, perspective and
        // filter.
        clearModeFlags();
        setMainButtonIcons();
        setButtonsVisibility(INVISIBLE);
    }

    /**
     * Clears the modes and sets up the page-editing icons, then shows shot, save, perspective,
     * filter and cancel.
     */
    public static void showToolbarEditing() {
        clearModeFlags();
        setAltButtonIcons();
        setButtonsVisibility(VISIBLE);
    }

    public static void setSaveIcon() {
        ((ImageView) saveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.save);
    }

    public static void setApplyIcon() {
        ((ImageView) saveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.apply);
    }

    public static void showPerspectiveButton() {
        perspectiveButton.setVisibility(VISIBLE);
    }

    /**
     * Same button layout as enterMarkerMode (increase, reduce, choose color, Back) but raises the
     * signature flag.
     */
    public static void enterSignatureMode() {
        galleryButton.setVisibility(INVISIBLE);
        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.increaseicon);
        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.reduce);
        ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.coloricon);
        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconIncrease);
        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconReduce);
        ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconChooseColor);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
        cancelButton.setVisibility(VISIBLE);
        saveButton.setVisibility(INVISIBLE);
        shotButton.setVisibility(VISIBLE);
        perspectiveButton.setVisibility(VISIBLE);
        filterButton.setVisibility(VISIBLE);
        hideSecondaryButtons();
        isSignatureMode = true;
    }

    //Reloads the current page in full size when it exceeds the preview limits
    public void loadFullImage() {
        // Nothing is reloaded unless the original is larger than Dimensions.maxWidth or maxHeight;
        // for an oversized page the page number fades, the fragment shows its loading state and
        // LoadFullImageTask takes over.
        if (Dimensions.originalBitmap.getHeight() > Dimensions.maxHeight || Dimensions.originalBitmap.getWidth() > Dimensions.maxWidth) {
            isReloading = true;
            pageNumberView.startAnimation(fadeOutAnimation);
            ((forDrawingImageInFragment) PageFragment.frags.get(pageSlider.getCurrentItem())).showLoading();
            new LoadFullImageTask(this).execute();
        }
    }

    /**
     * The wait is shown in whole minutes plus one: with a 3,600,000 ms period and 1,000,000 ms
     * elapsed, 2,600,000 / 60000 = 43 by integer division, shown as 44.
     */
    public void showOcrLimitDialog(long lastOcrTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.OCRUpgradeToPro));
        builder.setMessage(getContext().getString(R.string.OCRYouHaveUsedAllPleaseWait) + " "
                + Integer.toString((int) (MainScreen.ocrWaitPeriod - (System.currentTimeMillis() - lastOcrTime)) / 60000 + 1)
                + " " + getContext().getString(R.string.OCRYouHaveUsedAllMinutes));
        builder.setPositiveButton(getContext().getString(R.string.OCRUpgrade), new OcrUpgradeClickListener(this));
        builder.setNegativeButton(getContext().getString(R.string.OCRCancel), new OcrCancelClickListener(this));
        builder.show();
    }

    /**
     * Rebuilds the view with the portrait layout, removing the old children first, and also
     * repoints MainScreen.mainImageView, MainScreen.dimensionsView and Dimensions.imageView at the
     * new widgets.
     */
    public void initLayoutPortrait(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.editmodelayoutportrait, null, false);
        removeAllViews();
        addView(view);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        editImageView = (Dimensions) findViewById(R.id.emdmsviewMain);
        editImageView.textImage.editText = (EditText) findViewById(R.id.textEditArea);
        EditTextImage.lastText = context.getString(R.string.defaulttextinsignmode);

        leftArrowView = (ImageView) findViewById(R.id.emIVLeft);
        rightArrowView = (ImageView) findViewById(R.id.emIVRight);

        correctionHelpView = (CorrectionRegimeHelpView) findViewById(R.id.correctionscreenhelpview);
        correctionHelpView.setVisibility(INVISIBLE);

        new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.8F), RelativeLayout.LayoutParams.MATCH_PARENT);
        new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
        new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams chvLayoutParams;
        RelativeLayout.LayoutParams larrowrLayoutParams;
        RelativeLayout.LayoutParams rarrowrLayoutParams;
        // Bars are 9% of the longer side tall and sit at the top and bottom, while the help view
        // is 90% of the shorter by 80% of the longer side, the same geometry as initLayout for
        // layout orientation 1.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            larrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.widthPixels));
            rarrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.widthPixels));
            chvLayoutParams = new RelativeLayout.LayoutParams((int) (0.9F * displayMetrics.heightPixels),
                    (int) (displayMetrics.widthPixels * 0.8F));
        } else {
            larrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.heightPixels));
            rarrowrLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.09F * displayMetrics.heightPixels));
            chvLayoutParams = new RelativeLayout.LayoutParams((int) (0.9F * displayMetrics.widthPixels),
                    (int) (displayMetrics.heightPixels * 0.8F));
        }
        larrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rarrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        correctionHelpView.setLayoutParams(chvLayoutParams);

        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));

        leftArrowView.setLayoutParams(larrowrLayoutParams);
        rightArrowView.setLayoutParams(rarrowrLayoutParams);

        shotButton = (EditModeButtonView) findViewById(R.id.emShotBtn);
        shotButton.setOnClickListener(this);

        saveButton = (EditModeButtonView) findViewById(R.id.emSaveBtn);
        saveButton.setOnClickListener(this);

        perspectiveButton = (EditModeButtonView) findViewById(R.id.emPerspectiveBtn);
        perspectiveButton.setOnClickListener(this);

        rotateLeftButton = (EditModeButtonView) findViewById(R.id.emRotationLeftBtn);
        rotateLeftButton.setOnClickListener(this);

        rotateRightButton = (EditModeButtonView) findViewById(R.id.emRotationRightBtn);
        rotateRightButton.setOnClickListener(this);

        rotateLeftNewButton = (EditModeButtonView) findViewById(R.id.emRotationLeftBtnNew);
        rotateLeftNewButton.setOnClickListener(this);

        cancelButton = (EditModeButtonView) findViewById(R.id.emCancelAllBtn);
        cancelButton.setOnClickListener(this);

        galleryButton = (EditModeButtonView) findViewById(R.id.emGalleryBtn);
        galleryButton.setOnClickListener(this);

        shareButton = (EditModeButtonView) findViewById(R.id.emSharepage);
        shareButton.setOnClickListener(this);

        pageNumberView = (TextView) findViewById(R.id.emGalleryPageNumber);
        pageNumberView.getBackground().setAlpha(160);
        pageNumberView.setVisibility(INVISIBLE);

        filterButton = (EditModeButtonView) findViewById(R.id.filterBtn);
        filterButton.setOnClickListener(this);

        filterView = (FilterView) findViewById(R.id.filterview);
        filterView.setVisibility(INVISIBLE);

        // Unlike initLayout, this always gives the filter strip the bottom-bar params.
        findViewById(R.id.filtersScrollView).setLayoutParams(rarrowrLayoutParams);

        // The plain image view scales with FIT_CENTER and starts visible, while the editing view
        // starts hidden until a page is opened for editing.
        MainScreen.mainImageView = (ImageView) findViewById(R.id.emImageViewMain);
        MainScreen.mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MainScreen.mainImageView.setVisibility(VISIBLE);

        MainScreen.dimensionsView = editImageView;

        Dimensions.imageView = MainScreen.mainImageView;
        MainScreen.dimensionsView.setVisibility(INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(INVISIBLE);

        optionsDialog = new OcrDialog(this, getContext());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ocrProgressDialog = new ProgressDialog(getContext());
        ocrProgressDialog.setMessage("Extracting text...");
        ocrProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        pageSlider = (CustomViewPager) view.findViewById(R.id.slider);
        pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setTextColor(Dimensions.textColor);

        pagerAdapter = new PageSliderAdapter(MainScreen.fragmentManager);
        pageSlider.setAdapter(pagerAdapter);
        pageSlider.setOffscreenPageLimit(GalleryView.pageCount);
        // This variant pairs PortraitPageChangeListener with PortraitPageHandler.
        pageSlider.setOnPageChangeListener(new PortraitPageChangeListener(this));
        self = this;
        pageChangeHandler = new PortraitPageHandler(this);

        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.photo);
        ((ImageView) saveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.apply);
        ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.perspective);
        ((ImageView) rotateLeftButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.p90);
        ((ImageView) rotateLeftNewButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.m90);
        ((ImageView) rotateRightButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.additional);
        ((ImageView) galleryButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.ocralt);
        ((ImageView) shareButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.share);
        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.imageoptions);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);

        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconCapture);
        ((TextView) saveButton.findViewById(R.id.textForButton)).setText(R.string.iconSave);
        ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconCrop);
        ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setText(R.string.iconEditText);
        ((TextView) galleryButton.findViewById(R.id.textForButton)).setText(MainScreen.ocrButtonTitle);
        ((TextView) shareButton.findViewById(R.id.textForButton)).setText(R.string.iconShare);
        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconFilters);
        ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);

        // The label size formula here matches initLayout for layout orientation 1, and it is
        // applied only when that orientation is still 1.
        if (MainScreen.layoutOrientation == 1) {
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                int sidel = (int) (0.07F * displayMetrics.widthPixels);
            } else {
                int sidel = (int) (0.07F * displayMetrics.heightPixels);
            }
            buttonTextSize = (int) (0.77F * MainScreen.scaleFactor * GalleryView.buttonParams.height);
            ((TextView) shotButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) saveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) galleryButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) shareButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) filterButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) cancelButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        }
        if (Build.VERSION.SDK_INT < 11) {
            findViewById(R.id.emHL1).getBackground().setAlpha(160);
            findViewById(R.id.emHL2).getBackground().setAlpha(160);
            findViewById(R.id.emHL3).getBackground().setAlpha(160);
            findViewById(R.id.emHL4).getBackground().setAlpha(160);
            findViewById(R.id.emHL5).getBackground().setAlpha(160);
            findViewById(R.id.emHL6).getBackground().setAlpha(160);
        }

        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inScaled = true;
        attachTouchListeners();
    }

    /**
     * Every item of the OCR popup is made visible before it is shown, whatever visibility the menu
     * resource gives it.
     */
    void showOcrMenu(View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.inflate(R.menu.popupocrmenu);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            menu.getMenu().getItem(i).setVisible(true);
        }
        menu.setOnMenuItemClickListener(new OcrMenuItemClickListener(this));
        menu.show();
    }

    /**
     * Chooses the toast variant from MainScreen.layoutOrientation; any value other than 0 or 1
     * shows nothing.
     */
    public void showToast(String text) {
        if (MainScreen.layoutOrientation == 0) {
            showToastLandscape(text);
        }
        if (MainScreen.layoutOrientation == 1) {
            showToastPortrait(text);
        }
    }

    /**
     * With resetSeekBars set, closing also resets the brightness seek bars unless they are already
     * reset; the secondary buttons reappear only outside a rotation session.
     */
    public void hideFilterPanel(boolean resetSeekBars) {
        if (!editImageView.isRotating)
            showSecondaryButtons();

        if (filterView.getVisibility() == VISIBLE) {
            if (!resetSeekBars) {
                Dimensions.isFilterActive = false;

                FilterView.clearFilterFlags();
                if (editImageView.getVisibility() == INVISIBLE)
                    editImageView.setVisibility(VISIBLE);

                filterView.setVisibility(INVISIBLE);
            } else {
                Dimensions.isFilterActive = false;

                FilterView.clearFilterFlags();
                if (!BrightnessView.isReset)
                    BrightnessView.resetSeekBars();

                if (editImageView.getVisibility() == INVISIBLE)
                    editImageView.setVisibility(VISIBLE);

                filterView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Returns true only when correction actually starts; a bad contour gives a toast and false,
     * and a correction already in progress also gives false.
     */
    public boolean startPerspectiveCorrection() {
        boolean result = false;
        if (!Dimensions.isContourValid) {
            showToast(getContext().getString(R.string.messageImageConvWithBadLoop));
        } else if (isCropAllowed) {
            // The flag is cleared before the thread starts, so a second tap returns false until
            // isCropAllowed is set to true again.
            isCropAllowed = false;

            // Mode 1 shows the perspective message and mode 0 the cutting message; any other mode
            // starts the work without a dialog.
            if (Dimensions.correctionMode == 1) {
                progressDialog.setMessage(getContext().getString(R.string.progressDialogPerspectiveCorrection));
                progressDialog.show();
            } else if (Dimensions.correctionMode == 0) {
                progressDialog.setMessage(getContext().getString(R.string.progressDialogCutting));
                progressDialog.show();
            }

            // The correction runs on a new background thread rather than on the UI thread.
            new Thread(perspectiveCorrectionRunnable).start();
            result = true;
        }
        return result;
    }

    /**
     * The PDF is named after defaultPageName, and the source image path uses the same numbering as
     * shareImage: 001.jpg for a new page, 000.jpg for an existing one.
     */
    public void exportPdf() {
        File dir = new File(GalleryView.shareFolderPath);

        if (!dir.exists()) dir.mkdirs();

        pdfPath = GalleryView.shareFolderPath + defaultPageName + ".pdf";
        if (MainScreen.isNewPage) pdfImagePath = String.format(GalleryView.shareFolderPath + "%03d.jpg", 1);
        if (GalleryView.isExistingPage) pdfImagePath = String.format(GalleryView.shareFolderPath + "%03d.jpg", 0);
        new CreatePdfTask(this).execute();
    }

    /**
     * Points the PageItem at its numbered JPEG and thumbnail (for example 004.jpg and th004.jpg)
     * and reloads the thumbnail at gallery size.
     */
    public void loadPageBitmaps(int pageIndex) {
        ((PageItem) GalleryView.pages.get(pageIndex))
                .setImagePath(String.format(GalleryView.documentFolderPath + "%03d.jpg", pageIndex));
        ((PageItem) GalleryView.pages.get(pageIndex))
                .setThumbnailPath(String.format(GalleryView.documentFolderPath + "th%03d.jpg", pageIndex));
        ((PageItem) GalleryView.pages.get(pageIndex))
                .loadThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
    }

    /**
     * Rebuilds the view with the landscape layout, using side bars at 8% of the longer side and a
     * help view of 80% of the longer by 90% of the shorter side.
     */
    public void initLayoutLandscape(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.editmodelayout, null, false);
        removeAllViews();
        addView(view);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        editImageView = (Dimensions) findViewById(R.id.emdmsviewMain);
        editImageView.textImage.editText = (EditText) findViewById(R.id.textEditArea);
        EditTextImage.lastText = context.getString(R.string.defaulttextinsignmode);

        leftArrowView = (ImageView) findViewById(R.id.emIVLeft);
        rightArrowView = (ImageView) findViewById(R.id.emIVRight);

        correctionHelpView = (CorrectionRegimeHelpView) findViewById(R.id.correctionscreenhelpview);
        correctionHelpView.setVisibility(INVISIBLE);

        new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.8F), RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams chvLayoutParams;
        RelativeLayout.LayoutParams larrowrLayoutParams;
        RelativeLayout.LayoutParams rarrowrLayoutParams;
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            larrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
            rarrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.widthPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
            chvLayoutParams = new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.8F),
                    (int) (0.9F * displayMetrics.heightPixels));
        } else {
            larrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.heightPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
            rarrowrLayoutParams = new RelativeLayout.LayoutParams((int) (0.08F * displayMetrics.heightPixels), RelativeLayout.LayoutParams.MATCH_PARENT);
            chvLayoutParams = new RelativeLayout.LayoutParams((int) (displayMetrics.heightPixels * 0.8F),
                    (int) (0.9F * displayMetrics.widthPixels));
        }
        larrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rarrowrLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        chvLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        correctionHelpView.setLayoutParams(chvLayoutParams);

        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));
        ((TextView) correctionHelpView.findViewById(R.id.helpscreentext4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.baseTextSize * 0.8F * GalleryView.textScale));

        leftArrowView.setLayoutParams(larrowrLayoutParams);
        rightArrowView.setLayoutParams(rarrowrLayoutParams);

        shotButton = (EditModeButtonView) findViewById(R.id.emShotBtn);
        shotButton.setOnClickListener(this);

        saveButton = (EditModeButtonView) findViewById(R.id.emSaveBtn);
        saveButton.setOnClickListener(this);

        perspectiveButton = (EditModeButtonView) findViewById(R.id.emPerspectiveBtn);
        perspectiveButton.setOnClickListener(this);

        rotateLeftButton = (EditModeButtonView) findViewById(R.id.emRotationLeftBtn);
        rotateLeftButton.setOnClickListener(this);

        rotateRightButton = (EditModeButtonView) findViewById(R.id.emRotationRightBtn);
        rotateRightButton.setOnClickListener(this);

        galleryButton = (EditModeButtonView) findViewById(R.id.emGalleryBtn);
        galleryButton.setOnClickListener(this);

        shareButton = (EditModeButtonView) findViewById(R.id.emSharepage);
        shareButton.setOnClickListener(this);

        pageNumberView = (TextView) findViewById(R.id.emGalleryPageNumber);
        pageNumberView.getBackground().setAlpha(160);
        pageNumberView.setVisibility(INVISIBLE);

        filterButton = (EditModeButtonView) findViewById(R.id.filterBtn);
        filterButton.setOnClickListener(this);

        filterView = (FilterView) findViewById(R.id.filterview);
        filterView.setVisibility(INVISIBLE);

        // The second rotate button and cancel are bound after the filter view here; the order does
        // not matter, since all are bound before attachTouchListeners.
        rotateLeftNewButton = (EditModeButtonView) findViewById(R.id.emRotationLeftBtnNew);
        rotateLeftNewButton.setOnClickListener(this);

        cancelButton = (EditModeButtonView) findViewById(R.id.emCancelAllBtn);
        cancelButton.setOnClickListener(this);

        MainScreen.mainImageView = (ImageView) findViewById(R.id.emImageViewMain);
        MainScreen.mainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        MainScreen.mainImageView.setVisibility(VISIBLE);

        MainScreen.dimensionsView = editImageView;

        Dimensions.imageView = MainScreen.mainImageView;
        MainScreen.dimensionsView.setVisibility(INVISIBLE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setVisibility(INVISIBLE);

        optionsDialog = new OcrDialog(this, getContext());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ocrProgressDialog = new ProgressDialog(getContext());
        ocrProgressDialog.setMessage("Extracting text...");
        ocrProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        pageSlider = (CustomViewPager) view.findViewById(R.id.slider);
        pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setTextColor(Dimensions.textColor);

        pagerAdapter = new PageSliderAdapter(MainScreen.fragmentManager);
        pageSlider.setAdapter(pagerAdapter);
        pageSlider.setOffscreenPageLimit(GalleryView.pageCount);
        // This variant pairs LandscapePageChangeListener with LandscapePageHandler.
        pageSlider.setOnPageChangeListener(new LandscapePageChangeListener(this));
        self = this;
        pageChangeHandler = new LandscapePageHandler(this);

        ((ImageView) shotButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.photo);
        ((ImageView) saveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.apply);
        ((ImageView) perspectiveButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.perspective);
        ((ImageView) rotateLeftButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.p90);
        ((ImageView) rotateRightButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.additional);
        ((ImageView) galleryButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.ocralt);
        ((ImageView) shareButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.share);
        ((ImageView) filterButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.imageoptions);
        ((ImageView) rotateLeftNewButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.m90);
        ((ImageView) cancelButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);

        ((TextView) shotButton.findViewById(R.id.textForButton)).setText(R.string.iconCapture);
        ((TextView) saveButton.findViewById(R.id.textForButton)).setText(R.string.iconSave);
        ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setText(R.string.iconCrop);
        ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setText(R.string.iconEditText);
        ((TextView) galleryButton.findViewById(R.id.textForButton)).setText(MainScreen.ocrButtonTitle);
        ((TextView) shareButton.findViewById(R.id.textForButton)).setText(R.string.iconShare);
        ((TextView) filterButton.findViewById(R.id.textForButton)).setText(R.string.iconFilters);
        ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setText(R.string.iconRotatePlus);
        ((TextView) cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);

        if (MainScreen.layoutOrientation == 0) {
            // Stores a fifth of 8% of the longer side as the shared label size: 1920 → 153 → 30
            // px, and applies it to all ten labels.
            buttonTextSize = (displayMetrics.widthPixels > displayMetrics.heightPixels ? (int) (0.08F * displayMetrics.widthPixels)
                    : (int) (0.08F * displayMetrics.heightPixels)) / 5;
            ((TextView) shotButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) saveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) perspectiveButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateLeftButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateLeftNewButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) rotateRightButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) galleryButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) shareButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) filterButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            ((TextView) cancelButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        }
        if (Build.VERSION.SDK_INT < 11) {
            findViewById(R.id.emHL1).getBackground().setAlpha(160);
            findViewById(R.id.emHL2).getBackground().setAlpha(160);
            findViewById(R.id.emHL3).getBackground().setAlpha(160);
            findViewById(R.id.emHL4).getBackground().setAlpha(160);
            findViewById(R.id.emHL5).getBackground().setAlpha(160);
            findViewById(R.id.emHL6).getBackground().setAlpha(160);
        }

        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inScaled = true;
        attachTouchListeners();
    }

    /**
     * Closes the wait dialog, stores the text, and asks the OCR text activity to refresh if one is
     * open.
     */
    public void setRecognizedText(String text) {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
        }
        this.recognizedText = text;
        if (EditOCRTextActivity.instance != null) {
            ((EditOCRTextActivity) EditOCRTextActivity.instance).refreshText();
        }
    }

    /**
     * Text mode comes first; with no tool mode active, back either runs HandleBackTask or, when
     * confirm is true, goes through confirmExit; each tool mode finishes its own action instead.
     */
    public void handleBackPressed(boolean confirm) {
        if (EditTextImage.locked) {
            editImageView.textImage.finishText();
        } else if (!isSignatureMode && !isCorrectionMode && !isMarkerMode && !isEraserMode) {
            if (!confirm) {
                new HandleBackTask(this).execute();
            } else {
                confirmExit();
            }
        } else if (isSignatureMode) {
            editImageView.textImage.finishSignature();
        } else if (isCorrectionMode) {
            exitCorrectionMode();
            editImageView.invalidate();
        } else if (isMarkerMode) {
            editImageView.textImage.finishMarker();
        } else if (isEraserMode) {
            editImageView.textImage.finishEraser();
        }
    }

    /**
     * Both answers are handled by listeners holding this view, and the dialog is kept in
     * confirmDialog so other code can reach it.
     */
    public void showCancelOcrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.messageCancelOCRtitle));
        builder.setMessage(getContext().getString(R.string.messageCancelOCRmessage));
        builder.setPositiveButton(getContext().getString(R.string.Yes), new CancelOcrYesListener(this));
        builder.setNegativeButton(getContext().getString(R.string.No), new CancelOcrNoListener(this));
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Builds the rename-and-export dialog with format and size spinners and an estimated file size
     * based on the bitmap the export would use.
     */
    public void showExportDialog(int titleId) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.renamedocumentimproved, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(titleId);
        builder.setView(view);
        EditText nameText = (EditText) view.findViewById(R.id.newDocumentName);
        Spinner formatSpinner = (Spinner) view.findViewById(R.id.file_format_spinner);
        ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.formats_array, android.R.layout.simple_spinner_item);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formatAdapter);
        Spinner sizeSpinner = (Spinner) view.findViewById(R.id.file_size_spinner);
        ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.file_sizes_array, android.R.layout.simple_spinner_item);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);
        Bitmap bitmap;
        if (!editImageView.perspectiveApplied && !editImageView.cropApplied && !editImageView.filterApplied
                && !editImageView.brightnessApplied) {
            bitmap = Dimensions.originalBitmap;
        } else {
            bitmap = Dimensions.editedBitmap;
        }
        // The estimate counts one byte per pixel: a 2000×3000 bitmap gives 6,000,000 / 1024 = 5859
        // KB, shown as 5.72 MB.
        int height = bitmap.getHeight();
        //estimated size in KB
        float sizeKb = 0.0F + bitmap.getWidth() * height / 1024.0F;
        String sizeText = String.format("%.2f", sizeKb / 1024.0F) + " MB";
        TextView sizeView = (TextView) view.findViewById(R.id.fileSizeValue);
        sizeView.setText(sizeText);
        sizeSpinner.setOnItemSelectedListener(new FileSizeSelectedListener(this, sizeKb, sizeView));
        // fileSizeOption and spinner index run in opposite orders: option 2 selects index 0 with
        // no compression, option 1 selects index 1 at quality 90, shown as 0.11 × the estimate
        // (0.63 MB), and option 0 selects index 2 at quality 50, shown as 0.04 × the estimate
        // (0.23 MB).
        if (GalleryView.fileSizeOption == 2) {
            sizeSpinner.setSelection(0, false);
            GalleryView.compressImages = false;
            sizeView.setText(String.format("%.2f", sizeKb / 1024.0F) + " MB");
        }
        if (GalleryView.fileSizeOption == 1) {
            sizeSpinner.setSelection(1, false);
            GalleryView.compressImages = true;
            GalleryView.jpegQuality = 90;
            sizeView.setText(String.format("%.2f", 0.11F * sizeKb / 1024.0F) + " MB");
        }
        if (GalleryView.fileSizeOption == 0) {
            sizeSpinner.setSelection(2, false);
            GalleryView.compressImages = true;
            GalleryView.jpegQuality = 50;
            sizeView.setText(String.format("%.2f", sizeKb * 0.04F / 1024.0F) + " MB");
        }
        nameText.setText(GalleryView.documentName);
        // The OK listener gets the name field and format spinner so it can read the user's choices
        // when the dialog closes.
        builder.setPositiveButton(R.string.Ok, new RenameOkListener(this, nameText, formatSpinner));
        builder.setNegativeButton(R.string.Cancel, new RenameCancelListener(this));
        builder.show();
    }

    /**
     * Ends a rotation session: it clears isRotating so the next turn takes fresh snapshots,
     * restores the captured scales, and brings back the main buttons.
     */
    public void cancelRotation() {
        setSaveIcon();
        editImageView.isRotating = false;
        resetTransform();
        showMainButtons();
        editImageView.invalidate();
    }

    /**
     * Hides every editing surface, shows the gallery, and marks an edit as pending.
     */
    public void returnToGallery() {
        hideEditView();
        MainScreen.galleryLayout.setVisibility(VISIBLE);
        pageNumberView.setVisibility(INVISIBLE);
        setVisibility(INVISIBLE);
        if (pageSlider.getVisibility() == VISIBLE) {
            pageSlider.setVisibility(INVISIBLE);
        }
        if (editImageView.getVisibility() == VISIBLE) {
            editImageView.setVisibility(INVISIBLE);
        }
        isCameraActive = false;
        isEditPending = true;
        if (GalleryView.isExistingPage) {
            //drop the current page fragment and its neighbour so the slider recreates them
            android.support.v4.app.ag transaction = MainScreen.fragmentManager.a();
            transaction.a((android.support.v4.app.g) PageFragment.fragments.get(GalleryView.currentPage));
            pagerAdapter.a(pageSlider, GalleryView.currentPage, PageFragment.fragments.get(GalleryView.currentPage));
            // Besides the current page, the last page also updates its left neighbour and the
            // first page its right neighbour, each only when there is more than one page; with 5
            // pages, page 4 also touches 3, page 0 also touches 1, and page 2 touches only itself.
            if (GalleryView.currentPage == GalleryView.pages.size() - 1) {
                if (GalleryView.pages.size() > 1) {
                    transaction.a((android.support.v4.app.g) PageFragment.fragments.get(GalleryView.currentPage - 1));
                    pagerAdapter.a(pageSlider, GalleryView.currentPage - 1, PageFragment.fragments.get(GalleryView.currentPage - 1));
                }
            } else if (GalleryView.currentPage == 0 && GalleryView.pages.size() > 1) {
                transaction.a((android.support.v4.app.g) PageFragment.fragments.get(GalleryView.currentPage + 1));
                pagerAdapter.a(pageSlider, GalleryView.currentPage + 1, PageFragment.fragments.get(GalleryView.currentPage + 1));
            }
            transaction.a();
            // The adapter is set again after the transaction, which makes the slider rebuild its
            // pages.
            pageSlider.setAdapter(pagerAdapter);
        }
    }

    /**
     * Clears the shared editing view and hides it.
     */
    public void hideEditView() {
        MainScreen.dimensionsView.clear();
        MainScreen.dimensionsView.setVisibility(INVISIBLE);
    }

    /**
     * Scans lastSavedPath the same way shareImage scans its file, through a MediaScanClient that
     * gets its connection before connect.
     */
    public void scanSavedFile() {
        MediaScanClient msc = new MediaScanClient(lastSavedPath);
        MediaScannerConnection scanner = new MediaScannerConnection(getContext(), msc);
        msc.setConnection(scanner);
        scanner.connect();
    }

    /**
     * With the editor open, taps are ignored while the spinner shows; unsaved changes ask first,
     * and otherwise the editor closes back to the slider.
     */
    public void toggleEditor() {
        if (editImageView.getVisibility() == VISIBLE) {
            if (!progressDialog.isShowing()) {
                boolean hasChanges = isCameraActive
                        || editImageView.perspectiveApplied
                        || editImageView.cropApplied
                        || editImageView.filterApplied
                        || editImageView.brightnessApplied
                        || editImageView.drawingApplied
                        || editImageView.textApplied
                        || isEditPending;
                if (hasChanges) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.messageExitNoSave);
                    builder.setPositiveButton(R.string.Yes, new EditorDiscardYesListener(this));
                    builder.setNegativeButton(R.string.No, new EditorDiscardNoListener(this));
                    builder.show();
                } else {
                    setEditIcon();
                    showPageNumber();
                    if (Dimensions.imageView.getVisibility() == VISIBLE) {
                        Dimensions.imageView.setVisibility(INVISIBLE);
                    }
                    if (pageSlider.getVisibility() == INVISIBLE) {
                        pageSlider.setVisibility(VISIBLE);
                    }
                    if (Dimensions.editedBitmap != null) {
                        Dimensions.editedBitmap = null;
                    }
                    if (Dimensions.previewBitmap != null) {
                        Dimensions.previewBitmap = null;
                    }
                    // The edited and preview bitmaps are dropped, and the original is prepared
                    // again for the current image before the page fragment redraws.
                    Dimensions.originalBitmap = Dimensions.prepareBitmap(Dimensions.originalBitmap, MainScreen.currentImageId);
                    refreshCurrentPage();
                    editImageView.ocrStarted = false;
                }
            }
        } else {
            // Opening the editor shows the loading spinner and hands the page to LoadPageTask with
            // mode 1.
            showPerspectiveButton();
            isPageLoading = true;
            progressDialog.setMessage(getContext().getString(R.string.progressDialogLoading));
            progressDialog.show();
            hideBrightness();
            new LoadPageTask(this).execute(1);
        }
    }

    /**
     * Returns true when no mode was active; the finish methods of text, signature, marker and
     * eraser decide their own result, and correction mode always returns false after leaving it.
     */
    public boolean exitActiveMode() {
        boolean result = true;
        if (EditTextImage.locked) {
            result = editImageView.textImage.finishText();
        } else if (isSignatureMode || isCorrectionMode || isMarkerMode || isEraserMode) {
            if (isSignatureMode) {
                result = editImageView.textImage.finishSignature();
            } else if (isCorrectionMode) {
                exitCorrectionMode();
                result = false;
                editImageView.invalidate();
            } else if (isMarkerMode) {
                result = editImageView.textImage.finishMarker();
            } else if (isEraserMode) {
                result = editImageView.textImage.finishEraser();
            }
        }
        return result;
    }

    /**
     * Both answers are handled by listeners that hold this view.
     */
    public void showExitNoSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.messageExitNoSave);
        builder.setPositiveButton(R.string.Yes, new ExitDiscardYesListener(this));
        builder.setNegativeButton(R.string.No, new ExitDiscardNoListener(this));
        builder.show();
    }

    /**
     * Unsaved text edits lead to the discard prompt; otherwise FinishEditingTask finishes editing
     * at once.
     */
    public void confirmExit() {
        if (editImageView.textImage.isModified) {
            showExitNoSaveDialog();
        } else {
            new FinishEditingTask(this).execute();
        }
    }

    /**
     * The title shows the remaining OCR credits unless this is the full version, and OCR state is
     * reset before any work starts.
     */
    public void startOcr() {
        hideAllButtons();
        ocrStartTime = System.currentTimeMillis();
        if (!MainScreen.isFullVersion) {
            optionsDialog.setTitle(MainScreen.ocrButtonTitle + "\n"
                    + getContext().getString(R.string.OCRCreditsLeft) + " " + Integer.toString(MainScreen.ocrCreditsLeft));
        } else {
            optionsDialog.setTitle(MainScreen.ocrButtonTitle);
        }
        optionsDialog.show();
        isOcrCancelled = false;
        isOcrRunning = true;
        editImageView.isOcrMode = true;
        // An existing page that is not yet in the editor is loaded first with LoadPageTask mode 0,
        // and isOcrRunning is cleared straight away; otherwise OcrTask runs on the page already
        // shown.
        if (GalleryView.isExistingPage && editImageView.getVisibility() == INVISIBLE) {
            editImageView.ocrStarted = true;
            hideBrightness();
            new LoadPageTask(this).execute(0);
            isOcrRunning = false;
        } else {
            ocrTask = new OcrTask(this);
            ocrTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Rotate, share, filter, shot and save only respond while the editor is visible or a new
        // page is being made.
        if (editImageView.getVisibility() == VISIBLE || MainScreen.isNewPage) {
            switch (v.getId()) {
                case R.id.emRotationRightBtn:
                    hideFilterPanel(true);
                    rotateRight();
                    break;
                case R.id.emRotationLeftBtn:
                    hideFilterPanel(true);
                    rotateLeft();
                    break;
                case R.id.emSharepage:
                    hideFilterPanel(true);
                    shareImage();
                    break;
                case R.id.filterBtn:
                    toggleFilterView();
                    break;
                case R.id.emShotBtn:
                    hideFilterPanel(true);
                    openCamera();
                    break;
                case R.id.emSaveBtn:
                    hideFilterPanel(true);
                    saveEditedPage();
                    break;
                default:
                    break;
            }
        }
        // Gallery and perspective taps are handled in every state, after the first switch.
        switch (v.getId()) {
            case R.id.emGalleryBtn:
                hideFilterPanel(true);
                returnToGallery();
                break;
            case R.id.emPerspectiveBtn:
                hideFilterPanel(true);
                startPerspectiveCorrection();
                break;
            default:
                break;
        }
    }

    /**
     * With no edits, no pending change, no inserted image and no new page, this goes straight back
     * to the gallery; otherwise it asks before discarding.
     */
    public void exitEditMode() {
        if (!editImageView.perspectiveApplied && !editImageView.cropApplied && !editImageView.filterApplied
                && !editImageView.brightnessApplied && !editImageView.drawingApplied && !isEditPending
                && editImageView.insertedImage == null && !MainScreen.isNewPage) {
            returnToGallery();
            if (GalleryView.isExistingPage) {
                GalleryView.pagesAdapter.notifyDataSetChanged();
            }
            // With zero pages left, the empty-gallery hint is shown and MainScreen records that it
            // is showing.
            if (GalleryView.emptyHintView.getVisibility() == INVISIBLE && GalleryView.pageCount == 0) {
                GalleryView.emptyHintView.setVisibility(VISIBLE);
                MainScreen.isEmptyHintShown = true;
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.messageExitNoSave);
            builder.setPositiveButton(R.string.Yes, new CloseDiscardYesListener(this));
            builder.setNegativeButton(R.string.No, new CloseDiscardNoListener(this));
            builder.show();
        }
    }

    /**
     * Locks the orientation to match the current layout before the picker opens, then starts the
     * system content chooser with pickImageRequestCode (8).
     */
    public void pickImages() {
        editImageView.textImage.isInsertMode = false;
        if (MainScreen.layoutOrientation == 1) {
            MainScreen.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (MainScreen.layoutOrientation == 0) {
            MainScreen.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        GalleryView.activity.startActivityForResult(Intent.createChooser(intent, "Select Pictures"), pickImageRequestCode);
    }

    /**
     * Flags insert mode and correction mode before entering text mode, so exitTextMode later lands
     * in correction mode; the text editor starts at once and the view is redrawn.
     */
    public void startTextInsertion() {
        editImageView.textImage.isInsertMode = true;
        isCorrectionMode = true;
        enterTextMode();
        editImageView.textImage.editor.startEditing();
        editImageView.invalidate();
    }
}
