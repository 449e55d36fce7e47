/*
 * Shows the archive documents as a RecyclerView list and acts as an ItemTouchHelperAdapter: a
 * swipe deletes a document's folders and its entry, and a drag swaps entries. A tap on a card
 * sends its adapter position to itemClickListener. A tap on its addLayout climbs to the enclosing
 * CardView to find the position and opens ArchiveActivity's popup menu. Binding highlights the
 * current search query inside each name.
 */
package com.alreno.photoscannerpdftrial.Archive;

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

import com.alreno.photoscannerpdftrial.Archive.helper.ItemTouchHelperAdapter;
import com.alreno.photoscannerpdftrial.Archive.helper.ItemTouchHelperViewHolder;
import com.alreno.photoscannerpdftrial.Archive.helper.OnStartDragListener;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.Model;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Settings.Paths;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnItemClickListenerRecyclerView;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ArchiveLinearAdapter extends RecyclerView.Adapter<ArchiveLinearAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private final OnStartDragListener mDragStartListener;

    private OnItemClickListenerRecyclerView itemClickListener = null;
    private OnItemClickListenerRecyclerView moreBtnClickListener = null;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ArchiveLinearAdapter(RecyclerView target_view, List<Model> data, OnStartDragListener dragListener) {
        // The list is kept by reference, so onItemDismiss and onItemMove change the caller's list
        // directly.
        this.data = data;
        this.target_view = target_view;
        mDragStartListener = dragListener;
    }

    public void setOnItemClickListener(OnItemClickListenerRecyclerView itemClickListener, OnItemClickListenerRecyclerView moreBtnClickListener) {
        this.itemClickListener = itemClickListener;
        this.moreBtnClickListener = moreBtnClickListener;
    }

    List<Model> data;
    public RecyclerView target_view;

    /**
     * The name is read before the entry is removed, because it picks the three folders deleted
     * under ArchiveDataManager.selectedCategory; the disk deletion happens before the list
     * changes.
     */
    @Override
    public void onItemDismiss(int position) {
        deleteProject(data.get(position).getName());
        data.remove(position);
        notifyDataSetChanged();
        notifyItemRemoved(position);

    }

    /**
     * Collections.swap exchanges only the two positions and does not shift the items between them.
     * Moving 0 to 2 in [A, B, C] gives [C, B, A]. The order changes in memory only.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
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
            date = (TextView)this.corner_view.findViewById(R.id.date_tv);
            pages_count = (TextView)this.corner_view.findViewById(R.id.pages_count_tv);
            add_icon = (ImageView)this.corner_view.findViewById(R.id.add_iv);
            addLayout = (RelativeLayout) this.corner_view.findViewById(R.id.addLayout);
        }

        @Override
        public void onItemSelected() {

        }

        /**
         * Colour 0 is fully transparent ARGB, which clears any background set on the row.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ArchiveLinearAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        final CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.archive_linear_item_3, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // Listeners are attached once per created holder, not per bind. Each click looks up its
        // position when it happens, so a recycled card reports its current row.
        v.setOnClickListener(clickListener);
        vh.addLayout.setOnClickListener(moreClickListener);

        return vh;
    }

    /**
     * getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view it cannot place,
     * and that value is passed on unchanged.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Получаем номер строки, по которой произошел клик.
            int position = target_view.getChildAdapterPosition(v);
            AppData.AlrenoLog("TEST", String.valueOf(position));
            if (itemClickListener != null){
                itemClickListener.onItemClick(position, v);
            }
        }
    };

    /**
     * The addLayout sits inside the card, so the loop walks up the parents until it reaches the
     * CardView that the RecyclerView knows as the item. Its position then selects the name given
     * to the popup.
     */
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
        Model model = data.get(position);
        String name = model.getName();

        if (ArchiveActivity.mSearchView!=null) {
            String text_to_compare = ArchiveActivity.mSearchView.getQuery().toString();
            // Matching ignores case, but the span is set on the original-case name. For "Receipt
            // Scan" with query "scan", indexOf gives 8 and endPos 12, so "Scan" is highlighted.
            if (text_to_compare.length() > 0) {
                name = name.toLowerCase();
                int startPos = name.indexOf(text_to_compare.toLowerCase());
                int endPos = startPos + text_to_compare.length();

                Spannable spanText = new SpannableString(data.get(position).getName());
                spanText.setSpan(new BackgroundColorSpan(holder.icon.getResources().getColor(R.color.new_accent)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.name.setText(spanText);
            } else
                holder.name.setText(name);
        } else
            holder.name.setText(name);

        // Page count and the modification date's string form are shown as text, and the icon uses
        // the model's cached thumbnail bitmap.
        holder.pages_count.setText(String.valueOf(model.getNumberOfPages()));
        holder.date.setText(String.valueOf(model.getModificationDate()));
        holder.icon.setImageBitmap(model.getThumbnailFromSavedInstance());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory; files and
     * empty directories are deleted directly.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) deleteRecursive(child);

            fileOrDirectory.delete();
        }
        else
            fileOrDirectory.delete();
    }

    /**
     * Deletes the same-named folder under Documents, the originals folder and the OCR text folder,
     * following ArchiveDataManager.deleteProject's layout, and reads the category from
     * ArchiveDataManager.selectedCategory.
     */
    public void deleteProject(String name) {
        deleteRecursive(new File(Paths.path + "/" +
                Paths.folderPrefix + "/" +
                "Documents/" +
                ArchiveDataManager.selectedCategory + "/" +
                name));
        deleteRecursive(new File(Paths.path + "/" +
                Paths.folderPrefix + "/" +
                Paths.originalFolderName + "/" +
                ArchiveDataManager.selectedCategory + "/" +
                name));
        deleteRecursive(new File(Paths.path + "/" +
                Paths.folderPrefix + "/" +
                Paths.ocrTextFolderName + "/" +
                ArchiveDataManager.selectedCategory + "/" +
                name));
    }
}
