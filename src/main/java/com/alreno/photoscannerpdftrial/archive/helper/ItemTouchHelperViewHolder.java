package com.alreno.photoscannerpdftrial.Archive.helper;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link ItemTouchHelper}.
 * An item ViewHolder should implement this interface to receive callbacks during the item selection and drags.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when a drag or swipe begins on this holder.
     */
    void onItemSelected();

    /**
     * Called once the interaction ends and the view is reset.
     */
    void onItemClear();
}
