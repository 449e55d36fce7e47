/*
 * Fragment with no state or view of its own; newInstance just calls the constructor.
 */
package com.alreno.photoscannerpdftrial.editor.fragments;

import androidx.fragment.app.Fragment;

/**
 * One page of PhotoEditorPagerActivity's pager.
 */
public class PhotoEditorFragment extends Fragment {

    public static PhotoEditorFragment newInstance() {
        return new PhotoEditorFragment();
    }
}
