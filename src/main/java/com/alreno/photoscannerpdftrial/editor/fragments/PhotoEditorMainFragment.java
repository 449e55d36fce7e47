package com.alreno.photoscannerpdftrial.editor.fragments;

/**
 * The editor pager's main page, which tells its activity which page was picked.
 */
public class PhotoEditorMainFragment extends PhotoEditorFragment {

    public interface MainFragmentCallback {
        void onItemClick(int position);
    }
}
