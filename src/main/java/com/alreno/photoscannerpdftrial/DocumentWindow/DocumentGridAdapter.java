/*
 * Binds a list of ImageItem pages to a RecyclerView grid of CardView cells and lets the user
 * reorder or drop pages. Each cell shows the item's id text and thumbnail. Taps on the card and on
 * its bottom part go to two separate listeners set through setOnItemClickListener, and each
 * receives the adapter position found from the tapped view. Drag and swipe arrive through
 * onItemMove and onItemDismiss, which edit the shared list directly and notify the RecyclerView. A
 * touch on the icon starts a drag at once when DocumentActivity.movePagesRegimeOn is set.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alreno.photoscannerpdftrial.DocumentWindow.helper.ItemTouchHelperAdapter;
import com.alreno.photoscannerpdftrial.DocumentWindow.helper.ItemTouchHelperViewHolder;
import com.alreno.photoscannerpdftrial.DocumentWindow.helper.OnStartDragListener;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.ImageItem;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.Utils.Interfaces.OnItemClickListenerRecyclerView;

import java.util.Collections;
import java.util.List;

public class DocumentGridAdapter extends RecyclerView.Adapter<DocumentGridAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    RecyclerView target_view;
    /**
     * Shared by reference with the caller, so removals and swaps made here change the caller's
     * list too.
     */
    List<ImageItem> data;

    private final OnStartDragListener mDragStartListener;

    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        public CardView corner_view;
        public CardView getCornerView(){
            return corner_view;
        }
        public LinearLayout content_rl;
        public ImageView icon;
        public TextView id_name;
        public ImageView add_icon;
        public RelativeLayout bottomLayout;


        public ViewHolder(CardView v) {
            super(v);
            corner_view = v;
            content_rl = corner_view.findViewById(R.id.content_rl);
            icon = corner_view.findViewById(R.id.icon_iv);
            id_name = corner_view.findViewById(R.id.id_tv);
            add_icon = corner_view.findViewById(R.id.add_iv);
            bottomLayout = corner_view.findViewById(R.id.bottomPart);
        }

        /**
         * Marks the cell light gray while it is dragged or swiped; onItemClear sets the color to
         * 0, which is transparent.
         */
        public void onItemSelected(){
            itemView.setBackgroundColor(Color.LTGRAY);
        }
        public void onItemClear(){
            itemView.setBackgroundColor(0);
        }
    }

    public DocumentGridAdapter(RecyclerView recyclerView, List<ImageItem> myDataset,
                               final OnStartDragListener dragListener) {
        target_view = recyclerView;
        data = myDataset;
        mDragStartListener = dragListener;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the entry and notifies so the cell animates out. Positions stored in the
        // remaining ImageItems are not renumbered here.
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges only the two given entries, after which renamePages in DocumentDataManager can
        // reset each item's position from list order. Returning true reports the move as done.
        Collections.swap(data, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    private OnItemClickListenerRecyclerView itemClickListener = null;
    private OnItemClickListenerRecyclerView moreBtnClickListener = null;
    public void setOnItemClickListener(OnItemClickListenerRecyclerView itemClickListener, OnItemClickListenerRecyclerView moreBtnClickListener){
        this.itemClickListener = itemClickListener;
        this.moreBtnClickListener = moreBtnClickListener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION, which is -1, when the view
            // is no longer bound, and that value is passed on unchanged.
            int index = target_view.getChildAdapterPosition(view);
            AppData.AlrenoLog(AppData.CommonTAG, String.valueOf(index));
            if(itemClickListener!=null) itemClickListener.onItemClick(index, view);
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Walk up to the card that holds the clicked bottom part
            View view_ = (View) v.getParent();
            while (!(view_ instanceof CardView)) view_ = (View) view_.getParent();
            // The listener gets the tapped bottom view v, while the index comes from the enclosing
            // card, which is the cell root registered with the RecyclerView.
            int index = target_view.getChildAdapterPosition(view_);
            AppData.AlrenoLog(AppData.CommonTAG, String.valueOf(index));
            if(moreBtnClickListener!=null) moreBtnClickListener.onItemClick(index, v);
        }
    };

    // Creates new views
    @Override
    public DocumentGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.document_grid_item_3, parent, false);

        DocumentGridAdapter.ViewHolder viewHolder = new DocumentGridAdapter.ViewHolder(v);

        // The listeners are shared instances set once per created holder and look up the position
        // at click time, so recycled cells need no rebinding.
        v.setOnClickListener(clickListener);
        viewHolder.bottomLayout.setOnClickListener(moreClickListener);
        return viewHolder;
    }

    // Replace the contents of a view (I.e invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DocumentGridAdapter.ViewHolder holder, int position) {

        ImageItem item = data.get(position);
        // get element from your dataset at this position
        // replace the contents of the view with that element
        holder.id_name.setText(item.getIdText());
        holder.icon.setImageBitmap(item.getThumbnailFromSavedInstance());

        // Replaced on every bind. Returning false lets the touch continue on to click and
        // long-press handling.
        holder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN
                        && DocumentActivity.movePagesRegimeOn){
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
