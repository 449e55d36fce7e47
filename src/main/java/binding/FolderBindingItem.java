/*
 * Row for a folder. The constructor builds an ItemGroup headed by this row, holding one
 * DocumentBindingItem per document, each sharing this row's listeners and query provider. bind
 * shows the document count, opens or closes the group on a tap, then refreshes the whole list.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import callbacks.DocumentClickListener;

import com.alreno.photoscannerpdftrial.R;

import documents.ArchiveItem;
import documents.DocumentFolder;
import documents.FolderItem;

import groups.ItemGroup;

import listeners.ItemActionListener;

import storage.SearchQueryProvider;

/**
 * A folder row heading an expandable group of its documents' rows. A tap opens or closes the
 * group; the add button starts a new document in the folder.
 */
public class FolderBindingItem extends BindingItem {
    private final ItemGroup expandableGroup;

    public FolderBindingItem(ArchiveItem documentItem, ItemActionListener itemActionListener,
                             DocumentClickListener documentClickListener, SearchQueryProvider searchQueryProvider) {
        super(documentItem, itemActionListener, documentClickListener, searchQueryProvider);
        expandableGroup = new ItemGroup(this);
        // The group holds rows for the documents in the folder when this row is built.
        for (DocumentFolder document : ((FolderItem) documentItem).getDocuments())
            expandableGroup.add(new DocumentBindingItem(document, itemActionListener, documentClickListener, searchQueryProvider));
    }

    public ItemGroup getExpandableGroup() {
        return expandableGroup;
    }

    @Override
    public int getLayout() {
        return R.layout.archive_folder_item;
    }

    @Override
    public void bind(View view, int position) {
        super.bind(view, position);
        FolderItem folder = (FolderItem) documentItem;
        ((TextView) view.findViewById(R.id.row_pages)).setText(String.valueOf(folder.getDocuments().size()));
        view.setOnClickListener(v -> {
            expandableGroup.toggleExpanded();
            // After the toggle, refreshList notifies the whole adapter so the list rebinds with
            // the group open or closed.
            refreshList(view);
        });
        // The add callback gets this row's bound position and the folder.
        view.findViewById(R.id.row_add).setOnClickListener(v -> documentClickListener.onAddDocumentClick(position, folder));
    }
}
