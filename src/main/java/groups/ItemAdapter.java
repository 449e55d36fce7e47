/*
 * Flattens a list of ItemSections into RecyclerView rows. A position is resolved by subtracting
 * each section's row count in turn until it falls inside one section. Each row's layout id doubles
 * as its view type, so onCreateViewHolder inflates that layout directly and onBindViewHolder hands
 * the inflated view to the row's Item. addSection gives the section this adapter so that the
 * section's inserts are reported to the list.
 */
package groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of its sections, one after another.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    private final List<ItemSection> sections = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View view) {
            super(view);
        }
    }

    public void addSection(ItemSection section) {
        sections.add(section);
        section.setAdapter(this);
    }

    /** Tells the list that count rows were inserted at row of section, if the section is shown. */
    void onRowsInserted(ItemSection section, int row, int count) {
        // row arrives relative to its section; adding the row counts of the sections before it
        // makes it an adapter position. Example: sections of 3 and 2 rows, inserting at row 1 of
        // the second gives position 4. A section that was never added notifies nothing.
        for (ItemSection shown : sections) {
            if (shown == section) {
                notifyItemRangeInserted(row, count);
                return;
            }
            row += shown.getItemCount();
        }
    }

    public void clearSections() {
        sections.clear();
    }

    /**
     * Example with sections of 3 and 2 rows: position 4 is not below 3, so it becomes 1 and
     * returns row 1 of the second section. Any position at or past the total throws.
     */
    public Item getItem(int position) {
        for (ItemSection section : sections) {
            if (position < section.getItemCount())
                return section.getItem(position);
            position -= section.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ItemSection section : sections)
            count += section.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayout();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        getItem(position).bind(holder.itemView, position);
    }
}
