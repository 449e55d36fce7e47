/*
 * Declares one callback that receives the view holder a drag starts from.
 */
package com.alreno.photoscannerpdftrial.DocumentWindow.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
