/*
 * Base of the archive rows. bind fills the shared name view, bolding the first case-insensitive
 * match of the current search query, and wires rename and delete to the ItemActionListener;
 * subclasses call super.bind and then add their own fields and listeners. refreshList lets a row
 * make its RecyclerView rebind after the list changes shape.
 */
package binding;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import callbacks.DocumentClickListener;

import com.alreno.photoscannerpdftrial.R;

import documents.ArchiveItem;

import groups.Item;

import listeners.ItemActionListener;

import storage.SearchQueryProvider;

/**
 * An archive row showing one document or folder, with rename and delete buttons.
 */
public abstract class BindingItem extends Item {
    protected final ArchiveItem documentItem;
    protected final ItemActionListener itemActionListener;
    protected final DocumentClickListener documentClickListener;
    protected final SearchQueryProvider searchQueryProvider;

    protected BindingItem(ArchiveItem documentItem, ItemActionListener itemActionListener,
                          DocumentClickListener documentClickListener, SearchQueryProvider searchQueryProvider) {
        this.documentItem = documentItem;
        this.itemActionListener = itemActionListener;
        this.documentClickListener = documentClickListener;
        this.searchQueryProvider = searchQueryProvider;
    }

    public ArchiveItem getDocumentItem() {
        return documentItem;
    }

    @Override
    public void bind(View view, int position) {
        ((TextView) view.findViewById(R.id.row_name)).setText(highlightQuery(documentItem.getName()));
        view.findViewById(R.id.row_rename).setOnClickListener(v -> itemActionListener.onRenameClick(documentItem));
        // The delete callback gets this row and the position captured by this bind call.
        view.findViewById(R.id.row_delete).setOnClickListener(v -> itemActionListener.onDeleteClick(this, position));
    }

    /** The name with the searched text in bold. */
    private CharSequence highlightQuery(String name) {
        // Without a search view there is no query, so the plain name is returned.
        if (!searchQueryProvider.hasSearchView())
            return name;
        String query = searchQueryProvider.getQuery().toLowerCase();
        // Example: name "Invoice March", query "MAR" gives query "mar" and start 8, so the bold
        // span covers 8 to 11.
        int start = name.toLowerCase().indexOf(query);
        // The empty check is needed because indexOf("") returns 0, which would otherwise add a
        // zero-length span.
        if (query.isEmpty() || start < 0)
            return name;
        SpannableString text = new SpannableString(name);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    protected static void refreshList(View view) {
        // Expects the row's direct parent to be the RecyclerView; notifyDataSetChanged rebinds
        // every visible row.
        RecyclerView list = (RecyclerView) view.getParent();
        if (list != null && list.getAdapter() != null)
            list.getAdapter().notifyDataSetChanged();
    }
}
