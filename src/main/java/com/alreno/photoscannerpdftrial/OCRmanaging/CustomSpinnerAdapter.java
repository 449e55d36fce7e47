/*
 * Supplies a spinner with a string array, building both the closed view and every drop-down row
 * from the same layout resource and writing the string at that position into the row's
 * spinner_item_text view.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ViewIds;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private final String[] objects;
    private final int resourceId;
    private final LayoutInflater inflater;

    public CustomSpinnerAdapter(Context ctx, int txtViewResourceId, String[] objects) {
        super(ctx, txtViewResourceId, objects);
        this.resourceId = txtViewResourceId;
        this.objects = objects;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    /**
     * Inflates a new row on every call and never reuses convertView. The position must lie within
     * objects, which is the array given to the constructor.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View mySpinner = inflater.inflate(resourceId, parent, false);
        TextView main_text = mySpinner.findViewById(ViewIds.spinner_item_text);
        main_text.setText(objects[position]);
        return mySpinner;
    }
}
