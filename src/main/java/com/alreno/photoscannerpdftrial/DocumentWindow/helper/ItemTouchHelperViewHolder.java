/*
 * Declares two no-argument callbacks, onItemSelected and onItemClear, for a view holder.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
