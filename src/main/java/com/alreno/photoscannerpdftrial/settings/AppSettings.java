/*
 * Wraps one SharedPreferences file in static helpers and caches loaded settings in static fields
 * here and in PDFSettings, TesseractSettings and CameraAlrenoActivity. init opens the file from an
 * Activity or the app context and copies stored values into those fields. Every accessor first
 * calls addMSettingsNullCheck, so reads and writes also work before init, using AppData's
 * application context. Page formats are kept as one Gson JSON list, and a document contour is kept
 * as per-corner float keys plus a boolean flag under the bare key.
 */
package com.alreno.photoscannerpdftrial.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreno.photoscannerpdftrial.ForDimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.UI.PaperFormat.PaperFormatModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppSettings {

    /**
     * Name of the preferences file; changing it makes all previously stored values unreachable.
     */
    public static final String APP_PREFERENCES = "mysettings";

    public static final String APP_PREFERENCES_QUALITY  = "Quality";
    public static final String APP_PREFERENCES_MARGINS  = "Margins";

    public static final String APP_PREFERENCES_PAGESIZE = "PageSize";
    /**
     * Sizes are in millimetres (Letter 215.9 x 279.4 = 8.5 x 11 in), and only the A4 entry passes
     * true as the third argument.
     */
    private static final PaperFormatModel[] default_page_formats
            = {
            new PaperFormatModel ( "Letter (8.5\" x 11\")",         new Vector2d(215.9, 279.4), false),
            new PaperFormatModel ( "A4",                             new Vector2d(210f, 297f),    true),
            new PaperFormatModel ( "Legal (8.5\" x 14\")",          new Vector2d(215.9, 355.6), false),
            new PaperFormatModel ( "A3",                             new Vector2d(297f, 420f),    false),
            new PaperFormatModel ( "A5",                             new Vector2d(148f, 210f),    false),
            new PaperFormatModel ( "Business Card (L)",             new Vector2d(85f, 55f),       false),
            new PaperFormatModel ( "Business Card (P)",             new Vector2d(55f, 85f),       false),
            new PaperFormatModel ( "A0",                             new Vector2d(841f, 1189f),   false),
            new PaperFormatModel ( "A1",                             new Vector2d(594f, 841f),    false),
            new PaperFormatModel ( "A2",                             new Vector2d(420f, 594f),    false),
            new PaperFormatModel ( "A6",                             new Vector2d(105f, 148f),    false),
            new PaperFormatModel ( "Custom",                        new Vector2d(0f, 0f),                false)
    };
    /**
     * The key strings are the names stored on disk, so renaming one drops the value saved under
     * the old name.
     */
    public static final String APP_PREFERENCES_BATCHMODE      = "BatchModeNew";
    public static final String APP_PREFERENCES_AUTO_SHOT      = "AutoShotNew";
    public static final String APP_PREFERENCES_OPENPDF   = "OpenPDF";
    public static final String APP_PREFERENCES_HIDEDELETEALERT   = "HideDeleteAlert";
    public static final String APP_PREFERENCES_PAGEORIENTATION  = "PageOrientation";
    public static final String APP_PREFERENCES_PAGEAUTOORIENTATION ="PageAutoOrientation";
    public static final String APP_PREFERENCES_AUTOFILTER   = "AutoFilter";
    public static final String APP_PREFERENCES_AUTOCORRECT = "Autocorrect";
    public static final String APP_PREFERENCES_OCRLANGUAGECODEVALUE = "OCRLanguageCodeValue";
    public static final String APP_PREFERENCES_OCRLANGUAGENAMEVALUE = "OCRLanguageNameValue";
    public static final String APP_PREFERENCES_CAMERA = "DefaultCamera";
    public static final String APP_PREFERENCES_PATH_TO_SAVE_IMAGES = "PathToSaveImages";
    public static final String APP_PREFERENCES_PATH_TO_SAVE_PDF_DOCUMENTS = "PathToSavePDFdocs";
    public static final String APP_PREFERENCES_PATH_TO_TXT_FILES = "PathToSaveTxt";
    public static final String APP_PREFERENCES_RECENT_FOLDER  = "RecentFolderValue";
    public static final String APP_PREFERENCES_PASSWORD = "Password";
    public static final String APP_PREFERENCES_GRIDVIEW_ARCHIVE = "Gridview";
    public static final String APP_PREFERENCES_SORTING_METHOD ="Sorting Method";
    public static final String APP_PREFERENCES_DOCS_FORMATS ="Docs formats";
    public static boolean isUseNewApiForCamera = false;
    public static final String APP_PREFERENCES_PRO = "Pro version";
    public static final String APP_PREFERENCES_PROMO = "Promo";
    public static final String APP_PREFERENCES_PLUS = "Plus";
    public static final String APP_PREFERENCES_APPRATING = "Rate";

    public static boolean show_rate_dialog;
    public static boolean useAlrenoCamera = false;
    public static List<PaperFormatModel> page_format;
    public static float PDF_Page_ImportSize = 1.2e7f;
    public static SharedPreferences mSettings;
    public static final int SELECT_PICTURE = 1;
    public static int thumbnailIVWidth = 400;
    public static boolean volobo = true;
    public static AppData.AutofilterType stateOfAutoFilter;
    public static boolean volobo2 = false;
    public static boolean batchMode = false;
    public static int pdfPrintType = 0;
    public static int deleteFast = 0;
    public static boolean testDevice = false;
    public static int openPDFAfterCreation = 0;
    public static final int TAKE_PICTURE = 3;
    public static boolean stateOfAutoCorrect = false;
    public static boolean pdfImageDownscaling = false;
    public static int pdfImageDownscalingFactor = 90;

    public static boolean gridViewArchive = true;
    public static int sortingMethod = 1;
    public static boolean appWasRated = false;
    public static boolean personalAd = true;




    public static void init(Activity activity){
        if(activity != null)
            mSettings = activity.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        else mSettings = AppData.getAppContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        initStoredSettings(mSettings);
    }

    /**
     * The remove is committed on its own before the new JSON is put and committed, so two
     * synchronous writes happen.
     */
    public static void saveFormatData(String key, List<PaperFormatModel> formats){
        AppSettings.addMSettingsNullCheck();
        SharedPreferences.Editor editor = mSettings.edit();
        editor.remove(key).commit();
        editor.putString(key, new Gson().toJson(formats));
        editor.commit();
    }
    /**
     * A missing key makes the defaults serialize and parse back, so callers get a fresh mutable
     * ArrayList, not default_list itself; malformed stored JSON makes Gson throw.
     */
    public static List<PaperFormatModel> loadFormatData(String key, List<PaperFormatModel> default_list)
    {
        AppSettings.addMSettingsNullCheck();
        Type type = new TypeToken<ArrayList<PaperFormatModel>>(){}.getType();
        List<PaperFormatModel> l = new Gson().fromJson(mSettings.getString(key, new Gson().toJson(
                default_list
        )), type);

        PaperFormatModel.checkData(l);

        return l;
    }
    public static String getString(String key, String defAnswer){
        AppSettings.addMSettingsNullCheck();
        return mSettings.getString(key, defAnswer);
    }
    /**
     * Returns defAnswer when the key is absent; SharedPreferences throws ClassCastException if the
     * key holds another type.
     */
    public static boolean getBoolean(String key, boolean defAnswer){
        AppSettings.addMSettingsNullCheck();
        return mSettings.getBoolean(key, defAnswer);
    }
    /**
     * apply updates memory at once and writes to disk in the background, unlike commit in
     * saveFormatData.
     */
    public static void writeBoolean(String key, boolean value){
        AppSettings.addMSettingsNullCheck();
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    /**
     * Reads the same flag that writeContour stores under the bare key.
     */
    public static boolean is_have_contour(String key){
        AppSettings.addMSettingsNullCheck();
        return mSettings.getBoolean(key, false);
    }
    /**
     * points needs at least four entries; key "c" yields c1x, c1y up to c4x, c4y. When
     * have_contour is false, only the flag is written and earlier corner values stay stored.
     */
    public static void writeContour(Vector2d points[], String key, float capture_height, float capture_width, boolean have_contour){
        AppSettings.addMSettingsNullCheck();
        SharedPreferences.Editor editor = mSettings.edit();
        if(have_contour){
            for(int i=0; i<4; i++){
                editor.putFloat(key + String.valueOf(i+1) + "x", points[i].x);
                editor.putFloat(key + String.valueOf(i+1) + "y", points[i].y);
            }
            editor.putFloat(key + "source_width", capture_height);
            editor.putFloat(key + "source_height", capture_width);
        }
        editor.putBoolean(key, have_contour);
        editor.apply();
    }
    /**
     * Corners and source size are read whatever the flag says, with -1 for any missing value, so
     * check the returned flag before using the points; points must hold four non-null entries.
     */
    public static boolean readContour(Vector2d points[], String key, Vector2d source_dot){
        AppSettings.addMSettingsNullCheck();
        for(int i=0; i<4; i++){
            points[i].setV(
                    mSettings.getFloat(key+String.valueOf(i+1)+"x", -1),
                    mSettings.getFloat(key+String.valueOf(i+1)+"y", -1));
        }
        source_dot.setV(
                mSettings.getFloat(key+"source_width", -1),
                mSettings.getFloat(key+"source_height", -1));

        return mSettings.getBoolean(key, false);
    }
    public static int getInteger(String key, int defAnswer){
        AppSettings.addMSettingsNullCheck();
        return mSettings.getInt(key, defAnswer);
    }
    public static void writeInteger(String key, int value){
        AppSettings.addMSettingsNullCheck();
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public static void writeString(String key, String value){
        AppSettings.addMSettingsNullCheck();
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The parameter is the same object as the field when called from init. One try covers every
     * assignment, so an exception stops the remaining ones and leaves those fields at their
     * previous values.
     */
    private static void initStoredSettings(SharedPreferences mSettings){
        AppSettings.addMSettingsNullCheck();
        if(mSettings!=null) {
            try {
                // Formats load first, so a JSON failure here skips every setting below.
                page_format = AppSettings.loadFormatData(AppSettings.APP_PREFERENCES_DOCS_FORMATS, Arrays.asList(AppSettings.default_page_formats));

                PDFSettings.pdfMarginValue = mSettings.getInt(AppSettings.APP_PREFERENCES_MARGINS, 0);
                PDFSettings.pdfQualitySet = mSettings.getInt(AppSettings.APP_PREFERENCES_QUALITY, 2);
                batchMode = mSettings.getBoolean(AppSettings.APP_PREFERENCES_BATCHMODE, false);
                // Batch mode always starts off here, whatever is stored.
                batchMode = false;
                openPDFAfterCreation = mSettings.getInt(AppSettings.APP_PREFERENCES_OPENPDF, 0);
                deleteFast = mSettings.getInt(AppSettings.APP_PREFERENCES_HIDEDELETEALERT, 0);
                stateOfAutoFilter = AppData.fromIntToAutofilterEnum(mSettings.getInt(AppSettings.APP_PREFERENCES_AUTOFILTER, 0));
                stateOfAutoCorrect = mSettings.getBoolean(AppSettings.APP_PREFERENCES_AUTOCORRECT, false);
                sortingMethod = mSettings.getInt(AppSettings.APP_PREFERENCES_SORTING_METHOD,1);
                appWasRated = mSettings.getBoolean(AppSettings.APP_PREFERENCES_APPRATING,false);
                TesseractSettings.languageCodeValue = mSettings.getString(AppSettings.APP_PREFERENCES_OCRLANGUAGECODEVALUE, "eng");
                TesseractSettings.languageNameValue = mSettings.getString(AppSettings.APP_PREFERENCES_OCRLANGUAGENAMEVALUE, "English");
                PDFSettings.pdfPageOrientationSet = 1;
                PDFSettings.autoRotate = 1;
                PDFSettings.pdfPageSize = mSettings.getInt(AppSettings.APP_PREFERENCES_PAGESIZE, 2);
                // A stored 1, or no value, selects the built-in camera; any other integer turns it
                // off.
                useAlrenoCamera = mSettings.getInt(AppSettings.APP_PREFERENCES_CAMERA, 1) == 1;
                gridViewArchive = mSettings.getBoolean(AppSettings.APP_PREFERENCES_GRIDVIEW_ARCHIVE, true);
                // This read has its own try, so a bad stored value resets only auto-shot to false
                // and the lines below still run.
                try {
                    CameraAlrenoActivity.is_auto_shot = mSettings.getBoolean(AppSettings.APP_PREFERENCES_AUTO_SHOT, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CameraAlrenoActivity.is_auto_shot = false;
                }
                show_rate_dialog = mSettings.getBoolean(APP_PREFERENCES_PLUS, true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Persists the current TesseractSettings language back under the keys initStoredSettings reads
     * them from.
     */
    public static void update_ocr_settings(){
        writeString(AppSettings.APP_PREFERENCES_OCRLANGUAGECODEVALUE, TesseractSettings.languageCodeValue);
        writeString(AppSettings.APP_PREFERENCES_OCRLANGUAGENAMEVALUE, TesseractSettings.languageNameValue);
    }
    /**
     * Needs AppData.getAppContext() to return a context whenever init has not already opened the
     * file.
     */
    public static void addMSettingsNullCheck()
    {
        if(mSettings == null)
            mSettings = AppData.getAppContext().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }
}
