/*
 * Callback for a click on a list item, given its position and view.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.view.View;

public interface OnItemClickListenerRecyclerView {
    void onItemClick(int position, View v);
}
