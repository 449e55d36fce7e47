/*
 * Keeps its own copy of the page list and shows each page's bitmap in a pager cell. Each created
 * holder gets a pre-draw listener that swaps in the page's current bitmap whenever it differs from
 * the one shown, so edits appear without a rebind. Binding caps the image at the size passed to
 * setScreenSize, which reaches only cells bound afterwards. It also installs a touch listener that
 * reports touch state to the callback before passing the event to a MyTouchHelper made for that
 * bind.
 */
package com.alreno.photoscannerpdftrial.document;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the open document for the document screen's ViewPager2, one page image each.
 */
public class PagerAdapter2 extends RecyclerView.Adapter<PagerAdapter2.PageHolder> {

    /** Told when a finger goes down on a page image and when it leaves it. */
    public interface HolderCallback {
        void onImageTouched(boolean touched);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        /**
         * Bitmap last handed to the image view; it is compared by reference, so a changed page
         * shows only when getBitmap returns a different object.
         */
        Bitmap shown;

        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.page_image);
        }
    }

    private final Context context;
    private final List<PageItem> items = new ArrayList<>();
    private HolderCallback holderCallback;
    /**
     * Zero until setScreenSize is called; binding skips the cap for any dimension that is not
     * positive.
     */
    private int screenWidth, screenHeight;

    public PagerAdapter2(Context context, List<PageItem> items) {
        this.context = context;
        if (items != null)
            this.items.addAll(items);
    }

    /** Shows a copy of the given page list. */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<PageItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index; notifyItemRemoved shifts the later cells without rebinding
     * the whole pager.
     */
    public void removePage(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setHolderCallback(HolderCallback holderCallback) {
        this.holderCallback = holderCallback;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PageHolder holder = new PageHolder(LayoutInflater.from(context).inflate(R.layout.document_pager_page, parent, false));
        // Each redraw of the pager shows the page's current bitmap, e.g. after a restore or an edit.
        holder.image.getViewTreeObserver().addOnPreDrawListener(() -> {
            int position = holder.getAdapterPosition();
            // A holder with no adapter position, such as one being removed, keeps what it shows
            // instead of reading the list.
            Bitmap current = position == RecyclerView.NO_POSITION ? holder.shown : items.get(position).getBitmap();
            if (current != holder.shown)
                holder.image.setImageBitmap(holder.shown = current);
            return true;
        });
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.image.setImageBitmap(holder.shown = items.get(position).getBitmap());
        if (screenWidth > 0)
            holder.image.setMaxWidth(screenWidth);
        if (screenHeight > 0)
            holder.image.setMaxHeight(screenHeight);
        MyTouchHelper touchHelper = new MyTouchHelper(context);
        holder.image.setOnTouchListener((view, event) -> {
            int action = event.getActionMasked();
            if (holderCallback != null)
                holderCallback.onImageTouched(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
            return touchHelper.onTouch(view, event);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
