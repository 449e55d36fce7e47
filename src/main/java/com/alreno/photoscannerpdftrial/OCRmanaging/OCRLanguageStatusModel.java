/*
 * Row data for the language list: a language's display name and whether it is downloaded.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

public class OCRLanguageStatusModel {
    public String language_name;
    public boolean is_downloaded;
    public OCRLanguageStatusModel(String language_name, boolean is_downloaded){
        this.language_name = language_name;
        this.is_downloaded = is_downloaded;
    }
}
