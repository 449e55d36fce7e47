package com.alreno.photoscannerpdftrial.filters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.scan.ImageFilter;

import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.start_screen.AppData;

/**
 * One cell of the filter grid: renders a preview of its filter from the shared displaying bitmap
 * and applies the filter to the full page when chosen.
 */
public class FilterItem {
    /** The preview source shared by all cells; taken from Dimensions.bmpForDisplaying when null. */
    public static Bitmap source;

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final TextView textView;

    public AppData.AutofilterType filterType;
    public volatile boolean finished, ready;

    public FilterItem(ImageView imageView, ProgressBar progressBar, TextView textView, int index) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.textView = textView;
        filterType = FilterActivity.autofilterTypes[index];
    }

    public void setSelected(boolean selected) {
        imageView.setBackgroundColor(selected ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
        textView.setSelected(selected);
    }

    /** Clears the preview state so the next startFiltering renders it again. */
    public void reset() {
        finished = false;
        ready = false;
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Renders the preview on the calling thread, then shows it on the UI thread; finished is set
     * once the preview bitmap exists.
     */
    public void startFiltering(AppData.AutofilterType filterType) {
        this.filterType = filterType;
        if (source == null) source = Dimensions.bmpForDisplaying;
        final Bitmap preview = ImageFilter.applyFilter(AppData.autofilterTypeToIndex(filterType), source);
        ready = true;
        imageView.post(() -> {
            imageView.setImageBitmap(preview);
            progressBar.setVisibility(View.GONE);
        });
        finished = true;
    }

    /** Filters the full page in Dimensions.bmp. */
    public void applyFilter() {
        Dimensions.bmp = ImageFilter.applyFilter(AppData.autofilterTypeToIndex(filterType), Dimensions.bmp);
    }
}
