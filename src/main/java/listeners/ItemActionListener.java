package listeners;

import binding.BindingItem;

import documents.ArchiveItem;

/**
 * Rename and delete actions of an archive row.
 */
public interface ItemActionListener {
    void onRenameClick(ArchiveItem documentItem);

    void onDeleteClick(BindingItem bindingItem, int selectedPosition);
}
