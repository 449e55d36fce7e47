/*
 * Click callback receiving the clicked item's position and its view.
 */
package com.alreno.photoscannerpdftrial.Utils.Interfaces;

import android.view.View;

public interface OnItemClickListenerRecyclerView {

    void onItemClick(int pos, View view);
}
