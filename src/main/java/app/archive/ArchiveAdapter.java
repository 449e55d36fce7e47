/*
 * Feeds a RecyclerView with page thumbnails followed by one footer row. setItems copies the pages
 * and appends a footer item. Each item's layout id serves as its view type, which
 * onCreateViewHolder maps to a photo or footer holder, and onBindViewHolder fills the row and
 * routes clicks to the Listener.
 */
package app.archive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ViewHolder> {

    public interface Listener {
        void onItemClick(int position);

        void onFooterClick();
    }

    private static class FooterItem implements Item {

        @Override
        public int getLayout() {
            return LayoutIds.footerLayout;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View view) {
            super(view);
        }

        /**
         * Does nothing by default, which is all the footer row needs.
         */
        public void bind(Item item) {
        }
    }

    private static class PhotoViewHolder extends ViewHolder {

        private final ImageView thumbnail;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.thumbnailView);
        }

        @Override
        public void bind(Item item) {
            // The cast holds because only items with photoItemLayout get this holder.
            PageItem pageItem = (PageItem) item;
            thumbnail.setImageBitmap(pageItem.getBitmap());
            // Clips the image to the shape of the view's outline.
            thumbnail.setClipToOutline(true);
        }
    }

    private static class FooterViewHolder extends ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Listener listener;
    private final List<Item> items = new ArrayList<>();
    /**
     * One instance, appended as the last row on every setItems call.
     */
    private final FooterItem footerItem = new FooterItem();

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type falls through to the footer layout.
        if (viewType == LayoutIds.photoItemLayout)
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.photoItemLayout, parent, false));

        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.footerLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));

        if (holder instanceof PhotoViewHolder)
            holder.itemView.setOnClickListener(v -> {
                // Reports position plus one, so the first page (position 0) arrives as 1.
                // setListener must run before any click, as the listener is called without a null
                // check.
                listener.onItemClick(position + 1);
            });
        else
            holder.itemView.setOnClickListener(this::onFooterClicked);
    }

    private void onFooterClicked(View view) {
        listener.onFooterClick();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Item {
        int getLayout();
    }

    public void setItems(List<PageItem> items) {
        // A null list is ignored and the current rows stay. Otherwise three pages become four
        // rows, with the footer at position 3.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.items.add(footerItem);
            notifyDataSetChanged();
        }
    }
}
