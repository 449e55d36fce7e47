package com.alreno.photoscannerpdftrial.UI;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.R;

/**
 * Spinner adapter of paths where every row except the selected one shows a delete icon.
 */
public class FavoritePathSpinnerAdapter extends ArrayAdapter<String> {
    public interface OnDeleteClickListener{
        void onClick(int position, View view);
    }

    String[] data;
    LayoutInflater inflater;
    /**
     * One icon slot per row position, filled as rows are bound.
     */
    ImageView[] iviews;
    int layout_item_id;
    Activity context;
    int selected_id;
    OnDeleteClickListener deleteClickListener=null;

    public FavoritePathSpinnerAdapter(Activity context, int resource, String[] data, int selected_item_id) {
        super(context, resource, data);

        this.context = context;
        selected_id = selected_item_id;
        inflater = context.getLayoutInflater();
        layout_item_id = resource;
        this.data = data;
        // Sized once from the initial data; rows are addressed by position within this array.
        iviews = new ImageView[data.length];
    }

    public void setNewSelected(int selected_item_id) {
        selected_id = selected_item_id;
        notifyDataSetChanged();
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.deleteClickListener = listener;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        if(convertView == null)
            convertView = inflater.inflate(layout_item_id, parent, false);

        final TextView tv = convertView.findViewById(R.id.tv);
        final ImageView iv = convertView.findViewById(R.id.delete_iv);
        // Recycled row views reuse their icon, so one icon may be stored under several positions;
        // the click handler below therefore uses the position bound with its listener.
        iviews[position]=iv;
        final int row_position = position;
        tv.setText(data[position]);

        // The selected row cannot be deleted, so its icon is hidden but keeps its space.
        if(selected_id== position)
            iv.setVisibility(View.INVISIBLE);
        else {
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; a rebound view gets a new listener.
                    deleteClickListener.onClick(row_position, v);
                }
            });
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
