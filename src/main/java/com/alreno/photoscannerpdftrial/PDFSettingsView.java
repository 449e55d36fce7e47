/*
 * Builds the settings screen as a RelativeLayout. It inflates one layout, sizes text and rows from
 * the screen metrics, and shows current values read from static fields of GalleryView, MainScreen
 * and CameraAlrenoActivity. Each row opens a dialog or flips a toggle that writes the new value
 * back to those static fields and to preferences through MainScreen's put*Pref methods. Rows and
 * value labels are kept in public static fields, so the static update methods can refresh the most
 * recently built instance from elsewhere; most of them dereference those fields and need a
 * constructor to have run first. The nested OcrLanguage enum lists OCR languages, and helpers turn
 * it into name lists and download status by listing the tessdata folder.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRLanguageActivity;
import com.alreno.photoscannerpdftrial.OCRmanaging.OCRLanguageStatusModel;

import java.io.File;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

/**
 * Every construction runs initLayout, which overwrites all the public static view fields, so the
 * static helpers always act on the latest instance's views.
 */
public class PDFSettingsView extends RelativeLayout {

    /**
     * Stored by setOnFinishLanguageSelectionListener; a later call replaces it.
     */
    private OnFinishLanguageSelectionListener onFinishListener;
    /**
     * Pixel unit for text sizes and row heights. The value 150 is kept only when
     * MainScreen.screenOrientation is neither 0 nor 1; otherwise initLayout derives it from the
     * display size.
     */
    private int baseDimension = 150;
    /**
     * widthRatio scales baseDimension when screenOrientation is 1, and smallRatio scales it when
     * screenOrientation is 0.
     */
    private float widthRatio = 0.088f, smallRatio = 0.15f;
    /**
     * Only titleTextRatio and optionTextRatio feed the text sizes. With screenOrientation 0 both
     * are reset to the 0.3 defaults; otherwise option text keeps 0.27. For example, with
     * baseDimension 168, options are (int)(0.27*168) = 45 px instead of 50 px.
     */
    private float defaultTitleRatio = 0.3f, titleTextRatio = 0.3f, defaultOptionRatio = 0.3f, optionTextRatio = 0.27f;
    /**
     * Static so that refreshOcrLanguage and the update methods can reach them; they stay null
     * until an instance is built, and each new instance replaces them.
     */
    public static LinearLayout autoFilterLayout, autoShotLayout;
    public static LinearLayout pdfPageOrientationLayout ,   pdfPageSizeLayout     ;
    public static LinearLayout pdfMarginLayout, pdfPasswordLayout;
    public static LinearLayout pdfQualityLayout;
    public static LinearLayout pathToSavePdfLayout, pathToSaveSdLayout, cameraBatchModeLayout, defaultCameraLayout;
    public static LinearLayout ocrLanguageLayout;
    /**
     * Written by the static update methods, which throw if no instance has set these yet.
     */
    public static TextView autoFilterText, autoShotText;
    public static TextView pathToSavePdfText, pathToSdImageText;
    public static TextView pdfQualityText;
    public static TextView cameraBatchModeText, customCameraStateText;
    /**
     * Localized "On" text captured in initLayout; toggleDefaultCamera compares the displayed label
     * against it to decide the current state.
     */
    private static String onLabel;
    /**
     * Spinner dialog carrying the "adding new language" message; it is recreated on every
     * initLayout, and only the latest one stays reachable.
     */
    public static ProgressDialog progressDialog;

    /**
     * Programmatic constructor; it builds the whole screen at once through initLayout.
     */
    public PDFSettingsView(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * Constructor used when the view is declared in XML; it runs the same setup as the code
     * constructor.
     */
    public PDFSettingsView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initLayout(context);
    }

    /**
     * Builds the whole screen in one pass. It inflates the content, computes sizes, fills each
     * value label from the current settings, and attaches one click handler per row. The handlers
     * are anonymous classes that call this view's findViewById, so labels are refreshed on the
     * instance that opened the dialog.
     */
    private void initLayout(final Context context) {
        // Must come first, because every findViewById below searches this inflated child.
        addView(LayoutInflater.from(context).inflate(R.layout.textfields, null, false));

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Stays 0 when screenOrientation is neither 0 nor 1, which makes the 95%-wide dividers
        // zero pixels wide.
        int w=0;

        // Created before any row exists so the static field is ready for other code as soon as the
        // screen is built.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.OCRAddingNewLanguage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Orientation 0 takes w as 70% of the longer screen side and baseDimension as 15% of the
        // shorter side. For a 1080x1920 display, w = 0.7*1920 = 1344 and baseDimension = 0.15*1080
        // = 162.
        if(MainScreen.screenOrientation == 0){
            if(metrics.heightPixels<metrics.widthPixels) {
                w=(int)(0.7f*metrics.widthPixels);
                baseDimension = (int)(smallRatio*metrics.heightPixels);
            }else {
                w=(int)(0.7f*metrics.heightPixels);
                baseDimension = (int)(smallRatio*metrics.widthPixels);
            }
        }
        // Orientation 1 takes w as the full shorter side and baseDimension as 8.8% of the longer
        // side. For 1080x1920, w = 1080 and baseDimension = (int)(0.088*1920) = 168.
        if(MainScreen.screenOrientation == 1){
            if(metrics.heightPixels>metrics.widthPixels) {
                w=metrics.widthPixels;
                baseDimension = (int)(widthRatio*metrics.heightPixels);
            }else {
                w=metrics.heightPixels;
                baseDimension = (int)(widthRatio*metrics.widthPixels);
            }
        }

        // Orientation 0 uses the 0.3 defaults for both titles and options. With baseDimension 162,
        // titles and options are both (int)(0.3*162) = 48 px.
        if(MainScreen.screenOrientation==0) {
            titleTextRatio = defaultTitleRatio;
            optionTextRatio = defaultOptionRatio;
        }


        //Initializing the custom camera TextView and its text
        customCameraStateText = (TextView)findViewById(R.id.stateOfCustomCamera);
        // Read before any toggle can be clicked, so toggleDefaultCamera always has a label to
        // compare with.
        onLabel = getResources().getString(R.string.On);

        //Initializing PDF quality TextView
        pdfQualityText = (TextView)findViewById(R.id.pdfQualityTextView);

        ((TextView)findViewById(R.id.optionsOutputPdfTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(titleTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsOCR)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(titleTextRatio*baseDimension));
        ((TextView)findViewById(R.id.AutofilterTitleTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(titleTextRatio*baseDimension));
        ((TextView)findViewById(R.id.PathToSaveSDTitleTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(titleTextRatio*baseDimension));
        ((TextView)findViewById(R.id.cameraSettingsTitleTag)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(titleTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsOutputPdfTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView)findViewById(R.id.optionsOCR)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView)findViewById(R.id.AutofilterTitleTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView)findViewById(R.id.PathToSaveSDTitleTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));
        ((TextView)findViewById(R.id.cameraSettingsTitleTag)).setTextColor(getResources().getColor(R.color.GreenLollipop));

        ((TextView)findViewById(R.id.optionsPathToSavePDFtoSD)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.PathToSaveSDOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.AutoFilterOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.AutoShotOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsCameraBatchMode)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsPageOrientation)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsPageSize)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsDocumentPassword)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsMargins)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.optionsImageQuality)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.ocrChooseLanguage)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.ocrChooseLanguageTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.defaultCameraOptionsTAG)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));


        // Both path labels show the current GalleryView save paths and are kept static so code
        // elsewhere can refresh them after a new path is chosen.
        pathToSavePdfText =(TextView)findViewById(R.id.pathToSavePDFtoSD);
        pathToSdImageText =(TextView)findViewById(R.id.pathToSDForImage);
        pathToSavePdfText.setText(GalleryView.pdfSavePath);
        pathToSdImageText.setText(GalleryView.imageSavePath);
        ((TextView)findViewById(R.id.pathToSavePDFtoSD)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.pathToSDForImage)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.stateOfAutoFilterConnected)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.stateOfAutoShotConnected)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.cameraBatchModeTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.pdfPasswordTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.pdfMarginTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.pdfQualityTextView)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));
        ((TextView)findViewById(R.id.stateOfCustomCamera)).setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)(optionTextRatio*baseDimension));


        // lp1 gives full-width 3 px lines. lp gives 1 px lines centred at 95% of w; for w = 1080
        // that is (int)(1080*0.95) = 1026 px.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (w*0.95f), 1 /* Pixels */);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // The same lp and lp1 objects are shared by several dividers, so mutating either later
        // would resize every divider that uses it.
        findViewById(R.id.gallerylistitemBottomLinech).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottom301).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottomLine101).setLayoutParams(lp1);
        findViewById(R.id.gallerylistitemBottomLine100).setLayoutParams(lp1);
        findViewById(R.id.gallerylistitemBottomLine3).setLayoutParams(lp1);
        findViewById(R.id.gallerylistitemBottomLineOCR).setLayoutParams(lp1);
        findViewById(R.id.gallerylistitemBottomLine102).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottomLine4).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottomLine5).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottomLine6).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottomLine7).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottomLine8).setLayoutParams(lp);
        findViewById(R.id.gallerylistitemBottomLine201).setLayoutParams(lp1);

        //Setting the text of the custom camera TextView
        if(MainScreen.defaultCameraFlag){

            ((TextView)findViewById(R.id.stateOfCustomCamera)).setText(R.string.On);

        }
        else{

            ((TextView)findViewById(R.id.stateOfCustomCamera)).setText(R.string.Off);

        }

        //Initializing the Automatic filtering TextView and assigning its text
        autoFilterText = (TextView)findViewById(R.id.stateOfAutoFilterConnected);
        // Must follow the assignment above, because updateAutoFilterText writes through the static
        // autoFilterText field.
        updateAutoFilterText();

        //Initializing camera batch mode TextView and assigning its text depending on the state of the mode
        cameraBatchModeText = (TextView)findViewById(R.id.cameraBatchModeTextView);
        // Same ordering rule: cameraBatchModeText must be set before the update reads it.
        updateCameraBatchModeText();

        //Initializing the Automatic shooting TextView and assigning its text
        autoShotText = (TextView)findViewById(R.id.stateOfAutoShotConnected);
        // Same ordering rule for autoShotText.
        updateAutoShotText();

        //Initializing the PDF page size TextView and assigning its text depending on a choosen* page size
        switch(GalleryView.pageSize) {
            // Codes 1 to 10 map to page sizes in the same order as the page size dialog and its
            // "PageSize" preference writes. Any other value leaves the label text from the layout.
            case 1:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("A3");
                break;
            case 2:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("A4");
                break;
            case 3:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("A5");
                break;
            case 4:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("B4");
                break;
            case 5:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("B5");
                break;
            case 6:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Letter");
                break;
            case 7:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Postcard");
                break;
            case 8:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Executive");
                break;
            case 9:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Legal");
                break;
            case 10:
                ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Tabloid");
                break;
        }

        //Initializing the PDF page margin TextView and assigning its text depending on a choosen* margin size
        switch(GalleryView.pageMarginMode) {
            // Margin modes 0, 1 and 2 show none, 10% and 20%. Other values leave the layout's
            // text, matching the three radio buttons of the margin dialog.
            case 0:
                ((TextView)findViewById(R.id.pdfMarginTextView)).setText(R.string.helpNone);
                break;
            case 1:
                ((TextView)findViewById(R.id.pdfMarginTextView)).setText("10%");
                break;
            case 2:
                ((TextView)findViewById(R.id.pdfMarginTextView)).setText("20%");
                break;
        }

        //Initializing the PDF quality TextView and assigning its text depending on a chosen* quality level
        switch(GalleryView.importMode) {

            // Quality modes 0, 1 and 2 map to minimal size, optimal and best. updateQualityText
            // and the quality dialog use the same mapping.
            case 0:
                ((TextView)findViewById(R.id.pdfQualityTextView)).setText(R.string.helpMinimalSize);
                break;
            case 1:
                ((TextView)findViewById(R.id.pdfQualityTextView)).setText(R.string.helpOptimal);
                break;
            case 2:
                ((TextView)findViewById(R.id.pdfQualityTextView)).setText(R.string.helpTheBest);
                break;
        }

        //Initializing the PDF page orientation TextView and assigning its text depending on whether the page is set to Portrait of Landscape
        if ( GalleryView.autoRotate == 1) {
            // With auto-rotate on, a pageRotation of 2 shows landscape and any other value shows
            // portrait, each with the helpAR suffix appended.
            if (GalleryView.pageRotation == 2) {
                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(getContext().getString(R.string.helpScreenOrientationLandscape)+getContext().getString(R.string.helpAR));
            } else {
                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(getContext().getString(R.string.helpScreenOrientationPortrait)+getContext().getString(R.string.helpAR));
            }
        } else {
            // With auto-rotate off, the test flips: only 1 shows portrait and any other value
            // shows landscape. A pageRotation of 0 therefore reads portrait with auto-rotate on
            // but landscape with it off.
            if (GalleryView.pageRotation == 1) {
                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationPortrait);
            } else {
                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationLandscape);
            }
        }


        //Initializing the space divided vertically into layouts according to some certain ratios
        LinearLayout.LayoutParams lprr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, baseDimension);
        // Every option row below shares lprr: full width and baseDimension pixels tall, for
        // example 162 px.
        ocrLanguageLayout = findViewById(R.id.ocrLanguage);
        ocrLanguageLayout.setLayoutParams(lprr);
        ((TextView)ocrLanguageLayout.findViewById(R.id.ocrChooseLanguageTextView)).setText(MainScreen.ocrLanguageName);
        // Starts OCRLanguageActivity from MainScreen.instance rather than this view's context, so
        // that field must be set. The "start from" extra is "settings".
        ocrLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chooseLanguageScreen = new Intent(MainScreen.instance, OCRLanguageActivity.class);
                chooseLanguageScreen.putExtra("start from", "settings");
                MainScreen.instance.startActivity(chooseLanguageScreen);
            }
        });
        // The whole row acts as the toggle; toggleDefaultCamera reads and flips the state shown in
        // its label.
        defaultCameraLayout = (LinearLayout) findViewById(R.id.defaultCameraOptions);
        defaultCameraLayout.setLayoutParams(lprr);
        defaultCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDefaultCamera();
            }
        });
        pathToSavePdfLayout = (LinearLayout) findViewById(R.id.pathToSavePDFtoSDLayout);
        pathToSavePdfLayout.setLayoutParams(lprr);
        pathToSavePdfLayout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // BaseBrowserActivity.a_3 is assigned and MainBrowserActivity.i() is called before
                // the activity starts, and the image-path row repeats this order with a different
                // constant. The activity is started from the gallery's host activity, so
                // MainScreen.gallery must exist.
                BaseBrowserActivity.a_3 = BaseBrowserActivity.b.CHOOSE_PDF_PATH_FROM_SETTINGS;
                MainBrowserActivity.i();

                Intent intent = new Intent(MainScreen.gallery.hostActivity, MainBrowserActivity.class);
                MainScreen.gallery.hostActivity.startActivity(intent);

            }

        });

        pathToSaveSdLayout = (LinearLayout) findViewById(R.id.PathToSaveSDOptions);
        pathToSaveSdLayout.setLayoutParams(lprr);
        pathToSaveSdLayout.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The image save path can change only while GalleryView.pageCount is 0. With pages
                // present, only an instruction dialog is shown and the path stays as it is.
                if (GalleryView.pageCount == 0) {

                    BaseBrowserActivity.a_3 = BaseBrowserActivity.b.CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS;
                    MainBrowserActivity.i();

                    Intent intent = new Intent(MainScreen.gallery.hostActivity, MainBrowserActivity.class);
                    MainScreen.gallery.hostActivity.startActivity(intent);


                } else {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainScreen.instance);

                    // set title

                    alertDialogBuilder.setTitle(R.string.instrToSetNewPath);

                    // set dialog message

                    alertDialogBuilder

                            .setMessage(R.string.instrToSetNewPathMessage)

                            .setPositiveButton(PDFSettingsView.this.getContext().getString(R.string.Ok), new DialogInterface.OnClickListener() {

                                // The handler is empty because the platform dismisses an
                                // AlertDialog after a button press, which is all the OK button
                                // needs to do.
                                @Override

                                public void onClick(DialogInterface dialog, int which) {

                                }

                            });


                    // create alert dialog

                    AlertDialog alertDialog = alertDialogBuilder.create();


                    // show it

                    alertDialog.show();

                }

            }

        });

        // Passes a null listener, so picking a filter only updates the static mode, the preference
        // and the label.
        autoFilterLayout = (LinearLayout)findViewById(R.id.AutoFilterOptions);
        autoFilterLayout.setLayoutParams(lprr);
        autoFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAutoFilterDialog(view.getContext(), null);
            }
        });
        autoShotLayout = (LinearLayout)findViewById(R.id.AutoShotOptions);
        autoShotLayout.setLayoutParams(lprr);
        autoShotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the shared flag, persists it under "AutoShotNew", then redraws the label
                // from the flag, so the label follows whatever was stored.
                CameraAlrenoActivity.autoShotEnabled=!CameraAlrenoActivity.autoShotEnabled;
                MainScreen.putBooleanPref("AutoShotNew", CameraAlrenoActivity.autoShotEnabled);
                updateAutoShotText();
            }
        });
        cameraBatchModeLayout = (LinearLayout)findViewById(R.id.cameraBatchMode);
        cameraBatchModeLayout.setLayoutParams(lprr);
        cameraBatchModeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is read from the displayed text compared with the localized On
                // string, not from MainScreen.batchModeNew. Each branch updates the label, the
                // preference and the field together so the three stay in step.
                if(((String)((TextView)findViewById(R.id.cameraBatchModeTextView)).getText()).contentEquals(PDFSettingsView.this.getResources().getString(R.string.On))){
                    ((TextView)findViewById(R.id.cameraBatchModeTextView)).setText(R.string.Off);
                    MainScreen.putBooleanPref("BatchModeNew",false);
                    MainScreen.batchModeNew = false;
                }
                else{
                    ((TextView)findViewById(R.id.cameraBatchModeTextView)).setText(R.string.On);
                    MainScreen.putBooleanPref("BatchModeNew",true);
                    MainScreen.batchModeNew = true;
                }
            }
        });


        // Opens a dialog with a page orientation radio pair and an auto-rotate toggle. Any single
        // choice applies immediately and closes the dialog.
        pdfPageOrientationLayout = (LinearLayout)findViewById(R.id.pdfPageOrientation);
        pdfPageOrientationLayout.setLayoutParams(lprr);
        pdfPageOrientationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh view and dialog are built on every click, so the preselected controls
                // always reflect the current static values.
                View savepdfdialog = LayoutInflater.from(v.getContext()).inflate(R.layout.pdfpageorientation, null);

                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                alertDialog.setTitle(R.string.helpSetPageOrientation);
                alertDialog.setView(savepdfdialog);

                final RadioButton landscape = (RadioButton) savepdfdialog.findViewById(R.id.Landscape);
                final RadioButton portrait = (RadioButton) savepdfdialog.findViewById(R.id.Portrait);
                final ToggleButton temp = (ToggleButton) savepdfdialog.findViewById(R.id.autoRotateToggleButton);

                // autoRotate values 0 and 1 map to the toggle's unchecked and checked states. Any
                // other value leaves the toggle at its layout default.
                switch(GalleryView.autoRotate) {
                    case 0:
                        temp.setChecked(false);
                        break;
                    case 1:
                        temp.setChecked(true);
                        break;
                }

                // A ToggleButton flips its checked state before its click listener runs, so
                // isChecked() below already holds the user's new choice.
                temp.setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View v) {


                        if(temp.isChecked()) {
                            GalleryView.autoRotate = 1;
                            // Persisted as an int under "PageAutoOrientation", matching the 0 and
                            // 1 values kept in GalleryView.autoRotate.
                            MainScreen.putIntPref("PageAutoOrientation",1);
                            // Rebuilds the summary label with the same rules as initLayout, so the
                            // row reflects the new mode without rebuilding the screen.
                            if (GalleryView.pageRotation == 2) {
                                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(getContext().getString(R.string.helpScreenOrientationLandscape)+getContext().getString(R.string.helpAR));
                            } else {
                                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(getContext().getString(R.string.helpScreenOrientationPortrait)+getContext().getString(R.string.helpAR));
                            }
                            // Closing right after a change limits each dialog to one edit; the
                            // user reopens it to change the other setting.
                            alertDialog.cancel();
                        }
                        else{
                            GalleryView.autoRotate = 0;
                            MainScreen.putIntPref("PageAutoOrientation",0);
                            if (GalleryView.pageRotation == 1) {
                                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationPortrait);
                            } else {
                                ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationLandscape);
                            }
                            alertDialog.cancel();
                        }

                    }

                });


                // Preselects landscape for 2 and portrait for 1. Other values leave both buttons
                // unchecked.
                switch(GalleryView.pageRotation) {

                    case 2:
                        landscape.setChecked(true);
                        break;
                    case 1:
                        portrait.setChecked(true);
                        break;

                }

                // Stores 2 for landscape in both the static field and the "PageOrientation"
                // preference. The suffix test here is autoRotate == 0, while initLayout tests
                // autoRotate == 1; the two agree only for the values 0 and 1.
                landscape.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        GalleryView.pageRotation = 2;
                        MainScreen.putIntPref("PageOrientation",2);
                        if (GalleryView.autoRotate == 0) {
                            ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationLandscape);
                        } else {
                            ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(getContext().getString(R.string.helpScreenOrientationLandscape)+getContext().getString(R.string.helpAR));
                        }
                        alertDialog.cancel();

                    }

                });

                // Mirror of the landscape handler, using code 1 for portrait.
                portrait.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        GalleryView.pageRotation = 1;
                        MainScreen.putIntPref("PageOrientation",1);
                        if (GalleryView.autoRotate == 0) {
                            ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(R.string.helpScreenOrientationPortrait);
                        } else {
                            ((TextView)findViewById(R.id.pdfPageOrientationTextView)).setText(getContext().getString(R.string.helpScreenOrientationPortrait)+getContext().getString(R.string.helpAR));
                        }
                        alertDialog.cancel();

                    }

                });

                // Shown only after all listeners are attached, so no click can reach an unwired
                // button.
                alertDialog.show();}

        });

        // Page size dialog: one radio button per code 1 to 10, preselected from
        // GalleryView.pageSize.
        pdfPageSizeLayout = (LinearLayout)findViewById(R.id.pdfPageSize);
        pdfPageSizeLayout.setLayoutParams(lprr);
        pdfPageSizeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View pagesizedialog = LayoutInflater.from(v.getContext()).inflate(R.layout.pdfpagesizexml, null);

                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                alertDialog.setTitle(R.string.helpSetPDFPageSize);
                alertDialog.setView(pagesizedialog);

                final RadioButton rdA3 = (RadioButton) pagesizedialog.findViewById(R.id.A3);
                final RadioButton rdA4 = (RadioButton) pagesizedialog.findViewById(R.id.A4);
                final RadioButton rdA5 = (RadioButton) pagesizedialog.findViewById(R.id.A5);
                final RadioButton rdB4 = (RadioButton) pagesizedialog.findViewById(R.id.B4);
                final RadioButton rdB5 = (RadioButton) pagesizedialog.findViewById(R.id.B5);
                final RadioButton letter = (RadioButton) pagesizedialog.findViewById(R.id.Letter);
                final RadioButton postcard = (RadioButton) pagesizedialog.findViewById(R.id.Postcard);
                final RadioButton executive = (RadioButton) pagesizedialog.findViewById(R.id.Executive);
                final RadioButton legal = (RadioButton) pagesizedialog.findViewById(R.id.Legal);
                final RadioButton tabloid = (RadioButton) pagesizedialog.findViewById(R.id.Tabloid);

                // Same code-to-size mapping as the label switch in initLayout. Any unknown code
                // leaves every button unchecked.
                switch(GalleryView.pageSize) {
                    case 1:
                        rdA3.setChecked(true);
                        break;
                    case 2:
                        rdA4.setChecked(true);
                        break;
                    case 3:
                        rdA5.setChecked(true);
                        break;
                    case 4:
                        rdB4.setChecked(true);
                        break;
                    case 5:
                        rdB5.setChecked(true);
                        break;
                    case 6:
                        letter.setChecked(true);
                        break;
                    case 7:
                        postcard.setChecked(true);
                        break;
                    case 8:
                        executive.setChecked(true);
                        break;
                    case 9:
                        legal.setChecked(true);
                        break;
                    case 10:
                        tabloid.setChecked(true);
                        break;
                }

                // Each size handler writes its code to both GalleryView.pageSize and the
                // "PageSize" preference, sets the matching label and closes the dialog. The code
                // written must agree with both switches above, or the label and preselection drift
                // apart.
                rdA5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v){
                        GalleryView.pageSize = 3;
                        MainScreen.putIntPref("PageSize",3);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("A5");
                        alertDialog.cancel();
                    }
                });

                // A4 is code 2.
                rdA4.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 2;
                        MainScreen.putIntPref("PageSize",2);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("A4");
                        alertDialog.cancel();
                    }
                });

                // A3 is code 1.
                rdA3.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 1;
                        MainScreen.putIntPref("PageSize",1);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("A3");
                        alertDialog.cancel();
                    }
                });

                // B4 is code 4.
                rdB4.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 4;
                        MainScreen.putIntPref("PageSize",4);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("B4");
                        alertDialog.cancel();
                    }
                });

                // B5 is code 5.
                rdB5.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 5;
                        MainScreen.putIntPref("PageSize",5);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("B5");
                        alertDialog.cancel();
                    }
                });

                // Letter is code 6.
                letter.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 6;
                        MainScreen.putIntPref("PageSize",6);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Letter");
                        alertDialog.cancel();
                    }
                });

                // Postcard is code 7.
                postcard.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 7;
                        MainScreen.putIntPref("PageSize",7);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Postcard");
                        alertDialog.cancel();
                    }
                });

                // Executive is code 8.
                executive.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 8;
                        MainScreen.putIntPref("PageSize",8);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Executive");
                        alertDialog.cancel();
                    }
                });

                // Legal is code 9.
                legal.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 9;
                        MainScreen.putIntPref("PageSize",9);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Legal");
                        alertDialog.cancel();
                    }
                });

                // Tabloid is code 10, the highest code the label switch recognises.
                tabloid.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageSize = 10;
                        MainScreen.putIntPref("PageSize",10);
                        ((TextView)findViewById(R.id.pdfPageSizeTextView)).setText("Tabloid");
                        alertDialog.cancel();

                    }
                });

                alertDialog.show();

            }
        });
		
        // Password row. Its dialog edits GalleryView.pendingName, and an empty string means no
        // protection.
        pdfPasswordLayout=(LinearLayout)findViewById(R.id.pdfPassword);
        pdfPasswordLayout.setLayoutParams(lprr);
        pdfPasswordLayout.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {

                View pdfpassdialog = LayoutInflater.from(v.getContext()).inflate(R.layout.pdfpassword, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                alertDialogBuilder.setTitle(R.string.helpSetPDFPassword);
                alertDialogBuilder.setView(pdfpassdialog);

                final EditText pdfpasswordet = (EditText) pdfpassdialog.findViewById(R.id.pdfpasswordet1);

                // Prefills the field with the stored value, so pressing OK without edits keeps the
                // same password.
                pdfpasswordet.setText(GalleryView.pendingName);

                alertDialogBuilder

                        .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    // Stores the text exactly as typed, so clearing the field
                                    // turns protection off. The toast then shows the message
                                    // followed by that text.
                                    GalleryView.pendingName = pdfpasswordet.getText().toString();
                                    Toast pdfPasswordSet = Toast.makeText(getContext(), getContext().getString(R.string.messagePasswordSet) + GalleryView.pendingName, Toast.LENGTH_SHORT);

                                    pdfPasswordSet.setGravity(Gravity.CENTER, 0, 0);
                                    pdfPasswordSet.show();

                                    // The label shows protected for any non-empty value and not
                                    // protected for an empty one.
                                    if (!GalleryView.pendingName.isEmpty()){
                                        ((TextView)findViewById(R.id.pdfPasswordTextView)).setText(R.string.helpProtected);
                                    } else {
                                        ((TextView)findViewById(R.id.pdfPasswordTextView)).setText(R.string.helpNotProtected);
                                    }
                                } catch(NumberFormatException e) {
                                    System.out.println("Could not parse " + e);
                                }
                            }

                        })

                        .setNegativeButton(R.string.Cancel,new DialogInterface.OnClickListener() {

                            // Cancel keeps the stored value and only re-derives the label from it.
                            // isEmpty() here requires GalleryView.pendingName to be non-null.
                            public void onClick(DialogInterface dialog, int id) {

                                // cancel

                                if (!GalleryView.pendingName.isEmpty()){
                                    ((TextView)findViewById(R.id.pdfPasswordTextView)).setText(R.string.helpProtected);
                                } else {
                                    ((TextView)findViewById(R.id.pdfPasswordTextView)).setText(R.string.helpNotProtected);
                                }

                            }

                        });


                // create alert dialog

                AlertDialog alertDialog = alertDialogBuilder.create();


                // show it

                alertDialog.show();

            }

        });

        // Margin dialog with three modes, 0, 1 and 2, matching the label switch in initLayout.
        pdfMarginLayout = (LinearLayout)findViewById(R.id.pdfMargin);
        pdfMarginLayout.setLayoutParams(lprr);
        pdfMarginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View pdfmarginset = LayoutInflater.from(v.getContext()).inflate(R.layout.pdfmargin, null);

                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                alertDialog.setTitle(R.string.helpSetPDFMargins);
                alertDialog.setView(pdfmarginset);

                final RadioButton rdMarginNone = (RadioButton) pdfmarginset.findViewById(R.id.rdMarginNone);
                final RadioButton rdMargin10 = (RadioButton) pdfmarginset.findViewById(R.id.rdMargin10);
                final RadioButton rdMargin20 = (RadioButton) pdfmarginset.findViewById(R.id.rdMargin20);

                // Any mode outside 0 to 2 leaves every button unchecked.
                switch(GalleryView.pageMarginMode) {
                    case 0:
                        rdMarginNone.setChecked(true);
                        break;
                    case 1:
                        rdMargin10.setChecked(true);
                        break;
                    case 2:
                        rdMargin20.setChecked(true);
                        break;
                }

                // Each margin handler writes the mode to GalleryView.pageMarginMode and the
                // "Margins" preference, then updates the label and closes the dialog.
                rdMarginNone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v){
                        GalleryView.pageMarginMode = 0;
                        MainScreen.putIntPref("Margins",0);
                        ((TextView)findViewById(R.id.pdfMarginTextView)).setText(R.string.helpNone);
                        alertDialog.cancel();
                    }
                });

                rdMargin10.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageMarginMode = 1;
                        MainScreen.putIntPref("Margins",1);
                        ((TextView)findViewById(R.id.pdfMarginTextView)).setText("10%");
                        alertDialog.cancel();
                    }
                });

                rdMargin20.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.pageMarginMode = 2;
                        MainScreen.putIntPref("Margins",2);
                        ((TextView)findViewById(R.id.pdfMarginTextView)).setText("20%");
                        alertDialog.cancel();
                    }
                });

                alertDialog.show();
            }
        });

        // Quality dialog. Each choice sets importMode, the "Quality" preference and the
        // re-encoding options that GalleryView reads.
        pdfQualityLayout = (LinearLayout)findViewById(R.id.pdfQuality);
        pdfQualityLayout.setLayoutParams(lprr);
        pdfQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View pdfqualitydialog = LayoutInflater.from(v.getContext()).inflate(R.layout.pdfqualityxml, null);

                final AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
                alertDialog.setTitle(R.string.helpSetQualityLevelForPDF);
                alertDialog.setView(pdfqualitydialog);

                final RadioButton rdHigh = (RadioButton) pdfqualitydialog.findViewById(R.id.rdHigh);
                final RadioButton rdMedium = (RadioButton) pdfqualitydialog.findViewById(R.id.rdMedium);
                final RadioButton rdLow = (RadioButton) pdfqualitydialog.findViewById(R.id.rdLow);

                // Radio buttons run in the opposite order of the codes: 0 is low, 1 medium and 2
                // high.
                switch(GalleryView.importMode) {

                    case 0:
                        rdLow.setChecked(true);
                        break;
                    case 1:
                        rdMedium.setChecked(true);
                        break;
                    case 2:
                        rdHigh.setChecked(true);
                        break;

                }

                rdHigh.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        // Best quality turns re-encoding off and leaves GalleryView.imageQuality
                        // unchanged, since that value is only meaningful when re-encoding.
                        GalleryView.importMode = 2;
                        MainScreen.putIntPref("Quality",2);
                        GalleryView.reencodeImages = false;
                        alertDialog.cancel();
                        pdfQualityText.setText(R.string.helpTheBest);


                    }

                });


                rdMedium.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.importMode = 1;
                        MainScreen.putIntPref("Quality",1);
                        // Optimal re-encodes images at quality 90.
                        GalleryView.reencodeImages = true;

                        GalleryView.imageQuality=90;

                        pdfQualityText.setText(R.string.helpOptimal);
                        alertDialog.cancel();

                    }

                });

                rdLow.setOnClickListener(new OnClickListener() {

                    @Override

                    public void onClick(View v) {

                        GalleryView.importMode = 0;
                        MainScreen.putIntPref("Quality",0);
                        // Minimal size re-encodes at quality 50, trading detail for a smaller
                        // file.
                        GalleryView.reencodeImages = true;
                        GalleryView.imageQuality=50;
                        pdfQualityText.setText(R.string.helpMinimalSize);
                        alertDialog.cancel();

                    }

                });

                alertDialog.show();

            }
        });
    }

	/**
	 * Static so code outside the settings screen can open the same picker. The chosen list index i
	 * is persisted as "AutoFilter", converted to a mode with MainScreen.filterFromIndex and shown
	 * from filterNames[i]. autoFilterText must already be set by a built instance. The optional
	 * listener is called with a null view, so it must not use its argument.
	 */
	public static void showAutoFilterDialog(Context context, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chooseFilterDialogTitle)
        .setItems(MainScreen.filterNames, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialogInterface, int i){
                    MainScreen.putIntPref("AutoFilter", i);
                    MainScreen.autoFilterMode = MainScreen.filterFromIndex(i);
                    autoFilterText.setText(MainScreen.filterNames[i]);
                    if(listener!=null)
                        listener.onClick(null);
                }
            }
            );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Type with no methods, accepted by setOnFinishLanguageSelectionListener.
     */
    public interface OnFinishLanguageSelectionListener {
    }

    /**
     * The code is a position in declaration order, for example 0 for Afrikaans and 23 for English.
     * Reordering the enum changes which language a stored code means. A code outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public static OcrLanguage getLanguage(int languageCode) {
        return OcrLanguage.getLanguages()[languageCode];
    }

    /**
     * Linear scan comparing the display name exactly and case-sensitively, so "Chinese
     * (Simplified)" matches but the constant name Chinese_Simplified does not. It returns the
     * first match, or null when nothing matches.
     */
    public static OcrLanguage findLanguageByName(String languageName) {
        final OcrLanguage[] ocrLanguages = OcrLanguage.getLanguages();

        for(int i = 0; i < ocrLanguages.length; i++) {
            if(ocrLanguages[i].languageName.contentEquals(languageName)) {
                return ocrLanguages[i];
            }
        }
        return null;
    }

    /**
     * Persists the current code and name from MainScreen first. It touches the row only if a
     * settings screen has been built, so it can be called before one exists.
     */
    public static void refreshOcrLanguage() {
        MainScreen.putStringPref("OCRLanguageCodeValue",MainScreen.ocrLanguageCode);
        MainScreen.putStringPref("OCRLanguageNameValue",MainScreen.ocrLanguageName);
        if(ocrLanguageLayout!=null)
            ((TextView)ocrLanguageLayout.findViewById(R.id.ocrChooseLanguageTextView)).setText(MainScreen.ocrLanguageName);
    }

    //Method that updates the quality of the PDF
    public static void updateQualityText() {
        // Same mapping as initLayout. An importMode outside 0 to 2 leaves the previous label
        // unchanged.
        if(GalleryView.importMode==0) {
            pdfQualityText.setText(R.string.helpMinimalSize);
        } else if(GalleryView.importMode==1) {
            pdfQualityText.setText(R.string.helpOptimal);
        } else if(GalleryView.importMode==2) {
            pdfQualityText.setText(R.string.helpTheBest);
        }
    }

    //Method that updates the automatic filtering TextView
    public static void updateAutoFilterText() {
        // MainScreen.filterToIndex turns the stored mode back into a position in filterNames, the
        // reverse of the conversion in showAutoFilterDialog.
        autoFilterText.setText(MainScreen.filterNames[MainScreen.filterToIndex(MainScreen.autoFilterMode)]);
    }

    //Method that updates the automatic shooting TextView
    public static void updateAutoShotText() {

        // The label is derived purely from the shared flag, so calling this after any change to
        // the flag keeps them in step.
        autoShotText.setText(CameraAlrenoActivity.autoShotEnabled ? R.string.On : R.string.Off);

    }

    //Method that updates the camera batch mode TextView depending on whether the mode is OFF or ON
    public static void updateCameraBatchModeText() {
        // Reads MainScreen.batchModeNew, the same field the batch mode row writes.
        if(MainScreen.batchModeNew) {
            cameraBatchModeText.setText(R.string.On);
        } else {
            cameraBatchModeText.setText(R.string.Off);
        }
    }

    //Method that sets the TextField to be ON or OFF depending on whether the default camera is set as current or not
    public static void toggleDefaultCamera() {
        // Reads the current state from the label text rather than from
        // MainScreen.defaultCameraFlag; initLayout sets the label from that flag, so the two start
        // out equal. The state is persisted as the int 1 or 0 under "DefaultCamera", and the flag
        // is updated to match.
        if(((String)customCameraStateText.getText()).contentEquals(onLabel)) {
            customCameraStateText.setText(R.string.Off);
            MainScreen.putIntPref("DefaultCamera", 0);
            MainScreen.defaultCameraFlag=false;
        } else {
            customCameraStateText.setText(R.string.On);
            MainScreen.putIntPref("DefaultCamera", 1);
            MainScreen.defaultCameraFlag=true;
        }
    }

    /**
     * OCR languages, each with its display name and trained data file.
     */
    public enum OcrLanguage {

        /**
         * Declaration order defines the indices used by getLanguage and the order of the arrays
         * built below. Display names can differ from constant names; for example, Kirgiz_Kyrgyz
         * shows as "Kirghiz".
         */
        Afrikaans("Afrikaans", "afr.traineddata"),

        Amharic("Amharic", "amh.traineddata"),

        Albanian("Albanian", "sqi.traineddata"),

        Arabic("Arabic", "ara.traineddata"),

        Assamese("Assamese", "asm.traineddata"),

        Azerbaijani("Azerbaijani", "aze.traineddata"),

        Azerbaijani_Cyrilic("Azerbaijani (Cyrilic)", "aze_cyrl.traineddata"),

        Belarusian("Belarusian", "bel.traineddata"),

        Bengali("Bengali", "ben.traineddata"),

        Bosnian("Bosnian", "bos.traineddata"),

        Bulgarian("Bulgarian", "bul.traineddata"),

        Basque("Basque", "eus.traineddata"),

        Burmese("Burmese", "mya.traineddata"),

        Catalan("Catalan", "cat.traineddata"),

        Cebuano("Cebuano", "ceb.traineddata"),

        Czech("Czech", "ces.traineddata"),

        Chinese_Simplified("Chinese (Simplified)", "chi_sim.traineddata"),

        Chinese_Traditional("Chinese (Traditional)", "chi_tra.traineddata"),

        Cherokee("Cherokee", "chr.traineddata"),

        Croatian("Croatian", "hrv.traineddata"),

        Danish("Danish", "dan.traineddata"),

        Dutch("Dutch", "nld.traineddata"),

        Dzongkha("Dzongkha", "dzo.traineddata"),

        English("English", "eng.traineddata"),

        English_Middle("English (Middle)", "enm.traineddata"),

        Esperanto("Esperanto", "epo.traineddata"),

        Estonian("Estonian", "est.traineddata"),

        Finnish("Finnish", "fin.traineddata"),

        French("French", "fra.traineddata"),

        Frankish("Frankish", "frk.traineddata"),

        French_Middle("French (Middle)", "frm.traineddata"),

        Galician("Galician", "glg.traineddata"),

        German("German", "deu.traineddata"),

        Greek_Modern("Greek (Modern)", "ell.traineddata"),

        Greek_Ancient("Greek (Ancient)", "grc.traineddata"),

        Gujarati("Gujarati", "guj.traineddata"),

        Georgian("Georgian", "kat.traineddata"),

        Georgian_Old("Georgian (Old)", "kat_old.traineddata"),

        Haitian("Haitian", "hat.traineddata"),

        Hebrew("Hebrew", "heb.traineddata"),

        Hindi("Hindi", "hin.traineddata"),

        Hungarian("Hungarian", "hun.traineddata"),

        Inuktitut("Inuktitut", "iku.traineddata"),

        Icelandic("Icelandic", "isl.traineddata"),

        Irish("Irish", "gle.traineddata"),

        Indonesian("Indonesian", "ind.traineddata"),

        Italian("Italian", "ita.traineddata"),

        Italian_Old("Italian (Old)", "ita_old.traineddata"),

        JaVanese("JaVanese", "jav.traineddata"),

        Japanese("Japanese", "jpn.traineddata"),

        Kazakh("Kazakh", "kaz.traineddata"),

        Kirgiz_Kyrgyz("Kirghiz", "kir.traineddata"),

        Khmer("Khmer", "khm.traineddata"),

        Kannada("Kannada", "kan.traineddata"),

        Korean("Korean", "kor.traineddata"),

        Kurdish("Kurdish", "kur.traineddata"),

        Lao("Lao", "lao.traineddata"),

        Latin("Latin", "lat.traineddata"),

        Latvian("Latvian", "lav.traineddata"),

        Lithuanian("Lithuanian", "lit.traineddata"),

        Malayalam("Malayalam", "mal.traineddata"),

        Marathi("Marathi", "mar.traineddata"),

        Macedonian("Macedonian", "mkd.traineddata"),

        Maltese("Maltese", "mlt.traineddata"),

        Malay("Malay", "msa.traineddata"),

        Norwegian("Norwegian", "nor.traineddata"),

        Nepali("Nepali", "nep.traineddata"),

        Oriya("Oriya", "ori.traineddata"),

        Panjabi_Punjabi("Panjabi", "pan.traineddata"),

        Persian("Persian", "fas.traineddata"),

        Polish("Polish", "pol.traineddata"),

        Portuguese("Portuguese", "por.traineddata"),

        Pushto_Pashto("Pushto", "pus.traineddata"),

        Romanian("Romanian", "ron.traineddata"),

        Russian("Russian", "rus.traineddata"),

        Sanskrit("Sanskrit", "san.traineddata"),

        Sinhala_Sinhalese("Sinhala", "sin.traineddata"),

        Serbian("Serbian", "srp.traineddata"),

        Serbian_Latin("Serbian (Latin)", "srp_latn.traineddata"),

        Slovakian("Slovakian", "slk.traineddata"),

        Slovenian("Slovenian", "slv.traineddata"),

        Spanish("Spanish", "spa.traineddata"),

        Spanish_Old("Spanish (Old)", "spa_old.traineddata"),

        Swahili("Swahili", "swa.traineddata"),

        Swedish("Swedish", "swe.traineddata"),

        Syriac("Syriac", "syr.traineddata"),

        Tamil("Tamil", "tam.traineddata"),

        Telugu("Telugu", "tel.traineddata"),

        Tajik("Tajik", "tgk.traineddata"),

        Tagalog("Tagalog", "tgl.traineddata"),

        Thai("Thai", "tha.traineddata"),

        Tigrinya("Tigrinya", "tir.traineddata"),

        Tibetan("Tibetan", "bod.traineddata"),

        Turkish("Turkish", "tur.traineddata"),

        Uighur_Uyghur("Uighur", "uig.traineddata"),

        Ukrainian("Ukrainian", "ukr.traineddata"),

        Urdu("Urdu", "urd.traineddata"),

        Uzbek("Uzbek", "uzb.traineddata"),

        Uzbek_Cyr("Uzbek (Cyrilic)", "uzb_cyrl.traineddata"),

        Vietnamese("Vietnamese", "vie.traineddata"),

        Welsh("Welsh", "cym.traineddata"),

        Yiddish("Yiddish", "yid.traineddata");

        /**
         * Display text; findLanguageByName matches on it and the name lists expose it.
         */
        public String languageName;

        /**
         * Compared against the names in the tessdata folder listing to decide whether a language
         * is downloaded.
         */
        public String dataFileName;

        /**
         * Derived once in the constructor from dataFileName, so it always ends with the same file
         * name that the folder check looks for.
         */
        public String dataUrl;

        OcrLanguage (String languageName, String dataFileName) {

            this.languageName = languageName;

            this.dataFileName = dataFileName;

            // Joins a fixed base address with the data file name; English, for instance, ends in
            // "eng.traineddata".
            this.dataUrl = "https://github.com/tesseract-ocr/tessdata/raw/4.00/" + this.dataFileName;

        }

        public static OcrLanguage [] getLanguages () {

            // values() returns a new array on each call, so callers can change the result without
            // affecting the enum.
            return OcrLanguage.values();

        }

    }


    /**
     * Returns display names in declaration order, so index i here is the same language as
     * getLanguage(i).
     */
    public static String [] get_lang_names(){

        OcrLanguage[] values = OcrLanguage.getLanguages();

        String [] sb = new String[values.length];

        for (int i=0; i<sb.length; i++){

            sb[i] = values[i].languageName;

        }

        return sb;

    }

	/**
	 * Returns one status entry per language in declaration order, pairing each display name with
	 * whether its data file is present.
	 */
	public static OCRLanguageStatusModel [] get_languages_info(){

        OcrLanguage[] values = OcrLanguage.getLanguages();

        OCRLanguageStatusModel [] sb = new OCRLanguageStatusModel[values.length];

        // The folder is <storageRoot>/<appDirName>/tessdata/tesseract-ocr/tessdata/, built from
        // GalleryView's static storage fields.
        File tesseract_path = new File(GalleryView.storageRoot + "/" + GalleryView.appDirName + "/tessdata/" + "tesseract-ocr/tessdata/");

        // Lists the folder once per call rather than once per language. A missing folder yields
        // null, which containsFile treats as no files.
        File[] traineddata = tesseract_path.listFiles();



        // A language is reported as downloaded when its data file name appears in the tessdata
        // folder listing.
        for (int i=0; i<sb.length; i++){// a language counts as downloaded when its trained data file is present

            boolean downloaded = containsFile(traineddata, values[i].dataFileName);

            sb[i] = new OCRLanguageStatusModel(values[i].languageName, downloaded);

        }



        return sb;

    }

	/**
	 * Compares whole file names exactly and case-sensitively, and stops at the first hit. Only
	 * names are checked, so a directory with that name would also count.
	 */
	private static boolean containsFile(File []files, String ltrd){
        boolean result = false;
        // listFiles() gives null when the folder does not exist
        if (files == null) {
            return result;
        }
        for (int i=0; i<files.length; i++){
            if (files[i].getName().contentEquals(ltrd)){
                result = true;
                break;
            }
        }
        return result;
    }

    public void setOCRLanguage(String LanguageCode) {



        if(LanguageCode.equals("eng")) {



        }

    }

    /**
     * Replaces any listener stored earlier.
     */
    public void setOnFinishLanguageSelectionListener(OnFinishLanguageSelectionListener onFlsl) {

        onFinishListener = onFlsl;

    }


}
