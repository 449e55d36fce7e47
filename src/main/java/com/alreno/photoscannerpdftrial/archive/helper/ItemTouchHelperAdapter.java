package com.alreno.photoscannerpdftrial.Archive.helper;

/**
 * An interface to notify an adapter of move and dismiss events from the {@link ItemTouchHelper.Callback}.
 * The adapter should implement these methods to notify appropriately.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Positions are adapter positions before the move; the return value is ignored by
     * SimpleItemTouchHelperCallback.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
