/*
 * Shows a copy of a list of share targets as cells, each with the target's icon and label. A tap
 * on a cell passes that target's ResolveInfo to the listener. The listener is read at tap time, so
 * one set after binding still receives clicks, and a null listener makes taps do nothing.
 */
package com.alreno.photoscannerpdftrial.document;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.ShareTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet's grid of share targets (apps and actions).
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.TargetHolder> {

    public interface OnShareItemClickListener {
        void onShareItemClick(ResolveInfo info);
    }

    static class TargetHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        TargetHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.share_item_icon);
            label = view.findViewById(R.id.share_item_label);
        }
    }

    private final Context context;
    private final List<ShareTarget> items = new ArrayList<>();
    private OnShareItemClickListener listener;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<ShareTarget> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TargetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself.
        return new TargetHolder(LayoutInflater.from(context).inflate(R.layout.document_share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TargetHolder holder, int position) {
        ShareTarget target = items.get(position);
        holder.icon.setImageDrawable(target.icon);
        holder.label.setText(target.label);
        // The target is captured for this bind; when the holder is reused for another position,
        // the rebind replaces this listener.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onShareItemClick(target.resolveInfo);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
