/*
 * Keeps the catalogue of OCR languages as an enum whose entries pair a list title with a data file
 * name and a download url built as host, then a fixed path, then that file name. setTessdataHost
 * changes the host and rebuilds every entry's url. Callers look languages up by list position or
 * by exact title. getLanguageStatuses lists the tessdata folder once and marks each language
 * installed when a file of exactly its name is there. languageName and languageCode hold the
 * language chosen for recognition.
 */
package com.alreno.photoscannerpdftrial.settings;

import com.alreno.photoscannerpdftrial.OCRmanaging.OCRLanguageStatusModel;

import java.io.File;

/**
 * OCR language catalogue and install-status lookup against the tessdata folder
 * (StoragePaths.tessdataDir), and the language chosen for recognition.
 */
public class OcrLanguages {

    /**
     * The static block starts these at English and its code, and nothing in this class changes
     * them afterwards, so a caller that picks another language has to set both fields together.
     */
    public static String languageName, languageCode;
    static
    {
        languageName = "English"; languageCode = "eng";
    }

    /**
     * Server the language files are downloaded from; a setting, so it can be pointed at another
     * host serving the same paths.
     */
    public static String tessdataHost = "https://github.com";
    /**
     * The fixed middle of every url: English, for example, gets the host, then this path, then
     * eng.traineddata.
     */
    private static final String tessdata_path = "/tesseract-ocr/tessdata/raw/4.00/";

    /**
     * Each url is fixed when its entry is built, so changing the host alone would leave every
     * entry pointing at the old host; the loop rewrites them all. Since enum constants are single
     * shared objects, the new urls are seen everywhere at once.
     */
    public static void setTessdataHost(String host){
        tessdataHost = host;
        for (Language language : Language.values())
            language.url = host + tessdata_path + language.fileName;
    }

    /**
     * Entry order is the list position used by getLanguageEntry, so reordering or inserting
     * entries shifts any position stored elsewhere.
     */
    public enum Language{  // name (list), file (traineddata); url is built from the file name
        /**
         * The title is what findLanguage matches and what appears in the status list; fileName is
         * what getLanguageStatuses looks for in the tessdata folder.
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
        /**
         * Cyrillic-script model, stored separately from the Latin-script Uzbek file.
         */
        Uzbek_Cyr("Uzbek (Cyrilic)", "uzb_cyrl.traineddata"),
        Vietnamese("Vietnamese", "vie.traineddata"),
        Welsh("Welsh", "cym.traineddata"),
        Yiddish("Yiddish", "yid.traineddata");

        /**
         * title and fileName are final, while url stays mutable because setTessdataHost rewrites
         * it after the entries exist.
         */
        public final String title, fileName;
        public String url;

        /**
         * The enum is initialised on its first use, and the constructor reads tessdataHost at that
         * moment. A host assigned straight to the field before that first use is picked up; a
         * later direct assignment is not.
         */
        Language(String title, String fileName){
            this.title = title;
            this.fileName = fileName;
            this.url = tessdataHost + tessdata_path + fileName;
        }
        /**
         * values() returns a new copy of the array on each call, so a caller that changes the
         * returned array does not change the catalogue.
         */
        public static Language[] get_data(){
            return Language.values();
        }
    }

    /**
     * No bounds check; an entry outside 0..count-1 throws ArrayIndexOutOfBoundsException.
     */
    public static Language getLanguageEntry(int position){
        return Language.get_data()[position];
    }

    /**
     * This is a linear, case-sensitive scan over the titles, not the enum names, so "Uzbek
     * (Cyrilic)" matches but "Uzbek_Cyr" does not. An unknown title gives null, and a null title
     * throws NullPointerException from contentEquals.
     */
    public static Language findLanguage(String title){
        for (Language language : Language.get_data()) {
            if (language.title.contentEquals(title)) return language;
        }
        return null;
    }

    /**
     * One entry per language in catalogue order: its name, and whether a file with exactly its
     * data file name is in the tessdata folder.
     */
    public static OCRLanguageStatusModel[] getLanguageStatuses(){
        Language[] languages = Language.get_data();
        OCRLanguageStatusModel[] lang_info = new OCRLanguageStatusModel[languages.length];
        // The folder is listed once and shared by all entries. listFiles gives null when the path
        // is not a directory or cannot be read, and a null folder setting also gives null; in
        // either case every language is reported as not installed.
        File[] files = StoragePaths.tessdataDir == null ? null : new File(StoragePaths.tessdataDir).listFiles();
        // Index i of the result is the same catalogue position that getLanguageEntry(i) returns,
        // so a list built from this array can map a row back to its language.
        for(int i=0; i<languages.length; ++i){
            lang_info[i] = new OCRLanguageStatusModel(languages[i].title, is_exist_traineddata_file(files, languages[i].fileName));
        }
        return lang_info;
    }

    /**
     * Only the name is compared, exactly and with case, so a folder entry named like the data file
     * also counts as present.
     */
    private static boolean is_exist_traineddata_file(File[] files, String traineddataFileName) {
        if(files==null) return false;
        for(int i=0; i<files.length; ++i){
            if(files[i].getName().contentEquals(traineddataFileName)) return true;
        }
        return false;
    }
}
