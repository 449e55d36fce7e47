package com.alreno.photoscannerpdftrial.Archive;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Model;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnItemClickListenerRecyclerView;

import java.util.List;

/**
 * Grid view of the archive. It shares the list it was given, so changes made elsewhere show only
 * after a notify call.
 */
public class ArchiveGridAdapter extends RecyclerView.Adapter<ArchiveGridAdapter.ViewHolder> {

    private OnItemClickListenerRecyclerView itemClickListener = null;
    private OnItemClickListenerRecyclerView moreBtnClickListener = null;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ArchiveGridAdapter(RecyclerView target_view, List<Model> data) {
        this.data = data;
        this.target_view = target_view;
    }

    public void setOnItemClickListener(OnItemClickListenerRecyclerView itemClickListener, OnItemClickListenerRecyclerView moreBtnClickListener) {
        this.itemClickListener = itemClickListener;
        this.moreBtnClickListener = moreBtnClickListener;
    }

    List<Model> data;
    RecyclerView target_view;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon, add_icon;
        public TextView name;
        public TextView date;
        public TextView pages_count;
        public RelativeLayout addLayout;
        CardView corner_view;
        public ViewHolder(CardView corner_view) {
            super(corner_view);
            this.corner_view = corner_view;
            icon = (ImageView)this.corner_view.findViewById(R.id.icon_iv);
            name = (TextView)this.corner_view.findViewById(R.id.name_tv);
            add_icon = (ImageView)this.corner_view.findViewById(R.id.add_iv);
            addLayout = (RelativeLayout) this.corner_view.findViewById(R.id.addLayout);

            date = (TextView)this.corner_view.findViewById(R.id.date_tv);
            pages_count = (TextView)this.corner_view.findViewById(R.id.pages_count_tv);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ArchiveGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        final CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.archive_grid_item_3, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // The same listener instances serve every row. The row is resolved from the clicked view
        // at click time, not captured at bind time.
        v.setOnClickListener(clickListener);
        vh.addLayout.setOnClickListener(moreClickListener);

        return vh;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Получаем номер строки, по которой произошел клик.
            int position = target_view.getChildAdapterPosition(v);
            AppData.AlrenoLog(AppData.CommonTAG, String.valueOf(position));
            if (itemClickListener != null){
                itemClickListener.onItemClick(position, v);
            }
        }
    };
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            CardView cardView = null;
            ViewParent temp = v.getParent();
            while (!(temp instanceof CardView)) temp = temp.getParent();

            cardView = (CardView) temp;

            // Getting number of line, from which click happened
            int position = target_view.getChildAdapterPosition(cardView);
            ((ArchiveActivity) ArchiveActivity.THIS).showDocumentPopupMenu(v, data.get(position).getName(), position);
        }
    };

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        String name = data.get(position).getName();

        if (ArchiveActivity.mSearchView!=null) {
            String text_to_compare = ArchiveActivity.mSearchView.getQuery().toString();
            if (text_to_compare.length() > 0) {
                name = name.toLowerCase();
                // If the query is not in the name, indexOf returns -1 and setSpan throws. This
                // relies on the list holding only matching names while a query is active.
                int startPos = name.indexOf(text_to_compare.toLowerCase());
                int endPos = startPos + text_to_compare.length();

                // The span goes on the original-case name. Lowercasing only locates the match, and
                // this assumes lowercasing keeps the length unchanged.
                Spannable spanText = new SpannableString(data.get(position).getName());
                spanText.setSpan(new BackgroundColorSpan(holder.icon.getResources().getColor(R.color.new_accent)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.name.setText(spanText);
            } else
                holder.name.setText(name);
        } else
            holder.name.setText(name);

        Bitmap temp = data.get(position).getThumbnailFromSavedInstance();
        holder.icon.setImageBitmap(temp);
        holder.pages_count.setText(String.valueOf(data.get(position).getNumberOfPages()));
        holder.date.setText(String.valueOf(data.get(position).getModificationDate()));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }
}
