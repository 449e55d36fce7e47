/*
 * Supplies the slider's pages: one PagerFragment per entry in DocumentStore.documents, built from
 * its position, with the base class's static maps updated when a page is deleted.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;

import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;

public class PagerAdapter extends PagerStateAdapter {

    public PagerAdapter(h fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("adapter", "getItem " + position);
        return PagerFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return DocumentStore.documents.size();
    }

    public void deletePage(int position){
        registeredFragments.remove(String.valueOf(position));
        fragments.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions are zero-based, so position 0 is titled "Page 1".
        return "Page " + (position + 1);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages after a
        // deletePage get their new positions.
        return POSITION_NONE;
    }

    public static final float item_width = 0.92f;

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }


}
