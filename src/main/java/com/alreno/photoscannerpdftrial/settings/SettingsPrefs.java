/*
 * Keeps app settings in static fields and persists them in the private SharedPreferences file
 * mysettings. init must run first: it opens the file, and loadSettings copies stored values into
 * this class, PdfSettings and OcrLanguages. The getters, loaders and save helpers all use
 * preferences directly. Each save helper writes its keys with apply, which commits to disk
 * asynchronously. Crop corners are stored per file name as separate float keys, plus a boolean
 * flag under the bare name.
 */
package com.alreno.photoscannerpdftrial.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreno.photoscannerpdftrial.dimensions.Vector2d;
import com.alreno.photoscannerpdftrial.ui.PaperFormat.PaperFormatModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsPrefs {
    /**
     * Stays null until init receives a non-null context.
     */
    public static SharedPreferences preferences = null;

    public static boolean plusVersion;
    public static boolean proVersion;
    /**
     * Set only by loadSettings, and only when the stored pro flag is true. It is volatile, so a
     * write from one thread is seen by others.
     */
    public static volatile AdsMode adState;

    public static boolean hideAdsFlag = false;
    public static int openPdfFlag = 0;
    public static int openPdf = 0;
    public static int hideDeleteAlert = 0;
    public static boolean ratePrompted = false;

    public static int autoFilter = 0;
    public static boolean defaultCamera;
    public static boolean autocorrect = false;

    public static int sortingMethod=1;
    public static boolean rate = false;
    public static float maxPixelCount = 12000000;
    public static int jpegQuality = 90;
    public static int maxImageSize = 400;

    /**
     * Filled by loadSettings from the Docs formats key, or from defaultFormats when nothing is
     * stored.
     */
    public static List<PaperFormatModel> paperFormats;

    public static void init(Context context){
        // With a null context, any previously opened preferences are kept. If none exist,
        // loadSettings does nothing.
        if(context != null) preferences= context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        loadSettings(preferences);
    }

    private static void loadSettings(SharedPreferences preferences) {
        if (preferences != null) {
            // An exception stops loading at the failing key. Fields read before it keep their new
            // values, and later fields keep their old ones.
            try{
                paperFormats = loadPaperFormats("Docs formats", Arrays.asList(defaultFormats));
                PdfSettings.margins = preferences.getInt("Margins",0);
                PdfSettings.quality = preferences.getInt("Quality", 2);
                openPdf = preferences.getInt("OpenPDF", 0);
                hideDeleteAlert =  preferences.getInt("HideDeleteAlert",0);
                autoFilter = preferences.getInt("AutoFilter", 0);
                autocorrect = preferences.getBoolean("Autocorrect", false);
                SettingsPrefs.sortingMethod = SettingsPrefs.preferences.getInt("Sorting Method", 1);
                SettingsPrefs.rate = SettingsPrefs.preferences.getBoolean("Rate", false);
                OcrLanguages.languageCode = SettingsPrefs.preferences.getString("OCRLanguageCodeValue", "eng");
                OcrLanguages.languageName = SettingsPrefs.preferences.getString("OCRLanguageNameValue", "English");

                // Orientation and copy count are not persisted; every load resets them to 1.
                PdfSettings.pageOrientation = 1;
                PdfSettings.pdfCopies = 1;

                PdfSettings.pageSize = SettingsPrefs.preferences.getInt("PageSize", 2);
                // The camera choice is stored as an int, where 1 (also the default) means true.
                defaultCamera = SettingsPrefs.preferences.getInt("DefaultCamera", 1) == 1;

                // Plus defaults to true when the key is absent.
                plusVersion = preferences.getBoolean("Plus", true);
                proVersion = preferences.getBoolean("Pro version", false);
                // In any other case adState keeps whatever value it already had.
                if(proVersion)
                    adState = AdsMode.ADFREE;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when no format list is stored yet; sizes are millimetres, inch formats converted at
     * 25.4, e.g. 8.5 in gives 215.9. The Custom entry starts at zero size.
     */
    private static final PaperFormatModel[] defaultFormats = {
            new PaperFormatModel("Letter (8.5\" x 11\")", new Vector2d(8.5 * 25.4, 11 * 25.4), false),
            new PaperFormatModel("A4", new Vector2d(210f, 297f), true),
            new PaperFormatModel("Legal (8.5\" x 14\")", new Vector2d(8.5 * 25.4, 14 * 25.4), false),
            new PaperFormatModel("A3", new Vector2d(297f, 420f), false),
            new PaperFormatModel("A5", new Vector2d(148f, 210f), false),
            new PaperFormatModel("Business Card (L)", new Vector2d(85f, 55f), false),
            new PaperFormatModel("Business Card (P)", new Vector2d(55f, 85f), false),
            new PaperFormatModel("A0", new Vector2d(841f, 1189f), false),
            new PaperFormatModel("A1", new Vector2d(594f, 841f), false),
            new PaperFormatModel("A2", new Vector2d(420f, 594f), false),
            new PaperFormatModel("A6", new Vector2d(105f, 148f), false),
            new PaperFormatModel("Custom", new Vector2d(0f, 0f), false)
    };

    public static boolean getBoolean(String key, boolean defaultValue){
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Same as getBoolean with false as the default.
     */
    public static boolean getFlag(String key){
        return preferences.getBoolean(key, false);
    }

    public static List<PaperFormatModel> loadPaperFormats(String formatListKey, List<PaperFormatModel> defaultPaperFormats){
        Gson gson = new Gson();

        // When the key is missing, the defaults are serialized and then parsed back. Callers
        // therefore get new objects, and edits to them do not touch defaultFormats.
        String formatsJson = preferences.getString(formatListKey, gson.toJson( defaultPaperFormats) );
        TypeToken< ArrayList< PaperFormatModel > > paperFormatsListToken = new TypeToken< ArrayList< PaperFormatModel > >() {};
        List< PaperFormatModel > paperFormats = gson.fromJson(formatsJson, paperFormatsListToken.getType());

        PaperFormatModel.checkData(paperFormats);

        return paperFormats;
    }

    /**
     * Fills the first four entries of corners, and source_dimensions, in place. For the name doc,
     * the keys are doc1x to doc4y, docsource_width and docsource_height, and any missing value
     * becomes -1. corners needs at least four non-null elements. Returns the flag stored under the
     * bare name, or false when it is absent.
     */
    public static boolean loadCropCorners(final Vector2d[] corners, String file_name, final Vector2d source_dimensions){
        for(int i = 0;i<4;i++){
            Vector2d corner = corners[i];
            corner.setV(preferences.getFloat(file_name+(i+1)+"x", -1),
                        preferences.getFloat(file_name+(i+1)+"y", -1));
        }
        source_dimensions.setV(preferences.getFloat(file_name+"source_width", -1),
                               preferences.getFloat(file_name+"source_height", -1));
        return preferences.getBoolean(file_name, false);
    }

    public static void saveOcrLanguage(){
        saveString("OCRLanguageCodeValue", OcrLanguages.languageCode);
        saveString("OCRLanguageNameValue", OcrLanguages.languageName);
    }

    public static void saveBoolean(String name, boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Coordinates are written only when corners is non-null and get_flag is true. The flag is
     * always written, so saving false leaves older coordinates stored while the flag reads false.
     */
    public static void saveCropCorners(final  Vector2d[] corners, String file_name, float source_width,float source_height, boolean get_flag){
        SharedPreferences.Editor editor = preferences.edit();
        if(corners != null && get_flag){
            for(int i = 0;i<4;i++){
                Vector2d corner = corners[i];
                editor.putFloat(file_name+(i+1)+"x", corner.x);
                editor.putFloat(file_name+(i+1)+"y", corner.y);
            }
            editor.putFloat(file_name+"source_width", source_width);
            editor.putFloat(file_name+"source_height", source_height);
        }
        editor.putBoolean(file_name, get_flag);
        editor.apply();
    }

    public static void saveInt(String name, int value){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public static void saveString(String name, String value){
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public enum AdsMode { ADFREE, NONPERSONALADS, PERSONALADS }
}
