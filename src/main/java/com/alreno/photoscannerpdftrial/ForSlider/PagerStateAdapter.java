/*
 * Base adapter that records, by position string, the PagerView and the Fragment of each page
 * currently instantiated, in public static maps. Entries are added by instantiateItem here and by
 * the fragment's onCreateView, and removed in destroyItem.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h;
import androidx.fragment.app.m;

import java.util.HashMap;

public abstract class PagerStateAdapter extends m {


    /**
     * Static, so all adapter instances share it; keys are String.valueOf(position), e.g. "3".
     */
    public static HashMap<String, PagerView> registeredFragments = new HashMap<>();
    public static HashMap<String, Fragment> fragments = new HashMap<>();

    /**
     * Default constructor.
     *
     * @param fm Fragment Manager.
     */
    public PagerStateAdapter(h fm) {
        super(fm);
        //Clears fragment info.
        registeredFragments.clear();
        fragments.clear();
    }

    public static PagerView get(int key){
        return (PagerView)registeredFragments.get(String.valueOf(key));
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Entries go before the base class destroys the item, so lookups no longer find the page
        // being destroyed.
        registeredFragments.remove(String.valueOf(position));
        fragments.remove(String.valueOf(position));
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the view for this fragment.
     *
     * @param position Fragment position
     * @return Fragment view
     */
    public PagerView getRegisteredFragment(int position) {
        return registeredFragments.get(String.valueOf(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);

        //Mantains fragment view
        fragments.put(String.valueOf(position), createdFragment);

        return createdFragment;
    }

}
