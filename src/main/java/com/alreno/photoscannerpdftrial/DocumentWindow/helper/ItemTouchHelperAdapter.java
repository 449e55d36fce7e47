/*
 * Declares two callbacks: a move between two positions that returns a boolean, and a dismiss at
 * one position.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
