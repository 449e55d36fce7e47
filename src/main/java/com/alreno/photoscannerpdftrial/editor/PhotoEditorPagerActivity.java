/*
 * Hosts the photo editor screen as a horizontal pager of editor pages. onCreate reads the document
 * path from the launching intent, inflates the layout and attaches a ScreenSlidePagerAdapter. The
 * adapter returns one page for each entry in its layout table, so there are nine pages. Every page
 * is a fresh PhotoEditorFragment. The main fragment calls back through onItemClick to switch
 * pages.
 */
package com.alreno.photoscannerpdftrial.editor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.editor.fragments.PhotoEditorFragment;
import com.alreno.photoscannerpdftrial.editor.fragments.PhotoEditorMainFragment;

public class PhotoEditorPagerActivity extends AdBannerAndToolbarActivity implements PhotoEditorMainFragment.MainFragmentCallback {

    /**
     * Read from the "doc_path" extra; it stays null when the extra is absent.
     */
    private String docPath;

    private ViewPager2 viewPager2;
    private ScreenSlidePagerAdapter pagerAdapter;

    private ImageView centralImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

//		location of the document
        Intent intent = getIntent();
        if(intent != null)
            docPath = intent.getStringExtra("doc_path");

        setContentView(LayoutIds.photo_editor_activity);

        viewPager2 = findViewById(com.alreno.photoscannerpdftrial.ViewIds.photo_editor_pager);
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager2.setAdapter(pagerAdapter);
        // Clears any touch listener set on the pager view itself, so swipes are left to
        // ViewPager2's own handling.
        viewPager2.setOnTouchListener(null);
    }

    @Override
    public void onItemClick(int position) {
        // Jumps the pager to the page the main fragment picked. ViewPager2 animates the move and
        // clamps the position to the valid page range.
        viewPager2.setCurrentItem(position);
    }

    private static class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        private PhotoEditorFragment mainFragment;
        private PhotoEditorFragment cropFragment;
        private PhotoEditorFragment rotateFragment;
        private PhotoEditorFragment filterFragment;
        private PhotoEditorFragment brightnessFragment;
        private PhotoEditorFragment eraserFragment;
        private PhotoEditorFragment textFragment;
        private PhotoEditorFragment scaleFragment;
        private PhotoEditorFragment drawingFragment;
        private PhotoEditorFragment signatureFragment;
        private PhotoEditorFragment stampFragment;

        /**
         * Only the length of this table is read; it sets the page count to nine.
         */
        private static final int[] LAYOUTS_CONTAINER = {
                LayoutIds.first_editor_page, LayoutIds.second_editor_page, LayoutIds.third_editor_page,
                LayoutIds.fourth_editor_page, LayoutIds.fifth_editor_page, LayoutIds.sixth_editor_page,
                LayoutIds.seventh_editor_page, LayoutIds.eighth_editor_page, LayoutIds.ninth_editor_page
        };

        ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // The position is ignored, so every page is built from the same factory.
            // FragmentStateAdapter needs a new instance on each call because it owns and recreates
            // its fragments.
            return PhotoEditorFragment.newInstance();
        }

        @Override
        public int getItemCount() {
            return LAYOUTS_CONTAINER.length;
        }
    }
}
