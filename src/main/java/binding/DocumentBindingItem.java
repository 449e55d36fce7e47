/*
 * Row for a single document. After the base class binds the name, rename and delete, it casts the
 * archive item to DocumentFolder, so it must only be built for documents. It then fills the date,
 * page count and a thumbnail of the first page, and wires the tap and the camera button to the
 * DocumentClickListener.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callbacks.DocumentClickListener;

import com.alreno.photoscannerpdftrial.R;

import documents.ArchiveItem;
import documents.DocumentFolder;

import listeners.ItemActionListener;

import storage.SearchQueryProvider;

/**
 * A document row: first page, name, date and page count. A tap opens the document on that first
 * page, the camera button adds pages to it.
 */
public class DocumentBindingItem extends BindingItem {

    public DocumentBindingItem(ArchiveItem documentItem, ItemActionListener itemActionListener,
                               DocumentClickListener documentClickListener, SearchQueryProvider searchQueryProvider) {
        super(documentItem, itemActionListener, documentClickListener, searchQueryProvider);
    }

    @Override
    public int getLayout() {
        return R.layout.archive_document_item;
    }

    @Override
    public void bind(View view, int position) {
        super.bind(view, position);
        DocumentFolder document = (DocumentFolder) documentItem;
        ((TextView) view.findViewById(R.id.row_date)).setText(document.getDate());
        ((TextView) view.findViewById(R.id.row_pages)).setText(String.valueOf(document.getPages().size()));
        ImageView thumbnail = view.findViewById(R.id.row_thumbnail);
        // A document with no pages gets an empty thumbnail instead of failing on get(0).
        thumbnail.setImageBitmap(document.getPages().isEmpty() ? null : document.getPages().get(0).getBitmap());
        view.setOnClickListener(v -> documentClickListener.onDocumentClick(0, document));
        // The camera callback gets only the document, with no page index.
        view.findViewById(R.id.row_camera).setOnClickListener(v -> documentClickListener.onDocumentCameraClick(document));
    }
}
