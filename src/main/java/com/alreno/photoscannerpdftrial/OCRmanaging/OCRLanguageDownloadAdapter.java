package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The language list: one row per language with its name and whether its data is installed or
 * can be downloaded.
 */
public class OCRLanguageDownloadAdapter extends ArrayAdapter<OCRLanguageStatusModel> {
    private final int resourceId;
    private final LayoutInflater inflater;

    public OCRLanguageDownloadAdapter(Context context, int resourceId, OCRLanguageStatusModel[] languages) {
        super(context, resourceId, new ArrayList<>(Arrays.asList(languages)));
        this.resourceId = resourceId;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(resourceId, parent, false);
        OCRLanguageStatusModel language = getItem(position);
        ((TextView) row.findViewById(ViewIds.ocr_language_name_tv)).setText(language.language_name);
        ((TextView) row.findViewById(ViewIds.ocr_language_state_tv)).setText(
                language.is_downloaded ? StringIds.ocr_language_installed : StringIds.ocr_language_download);
        return row;
    }

    /** Replaces the rows, e.g. after a download finished. */
    public void update_data(OCRLanguageStatusModel[] languages) {
        clear();
        addAll(languages);
        notifyDataSetChanged();
    }

    /** Names of the installed languages, in list order. */
    public String[] getDownloadedLanguages() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < getCount(); i++)
            if (getItem(i).is_downloaded)
                names.add(getItem(i).language_name);
        return names.toArray(new String[0]);
    }

    /** Position of the language among the installed ones; 0 when it is not installed. */
    public int getIdOfDownloadLanguage(String language_name) {
        String[] names = getDownloadedLanguages();
        for (int i = 0; i < names.length; i++)
            if (names[i].contentEquals(language_name))
                return i;
        return 0;
    }
}
