/*
 * Fills a LinearLayout with two-column rows of page thumbnails and tracks which pages are
 * selected. build_grid keeps pageItems, a selected_items flag per page and the item views in
 * all_items, all indexed by page position. A click toggles the page's flag, redraws that item and
 * reports the new count and index to the caller's listener. When built with OCR checking, pages
 * that already have an OCR file start unselected and show a label; otherwise every page starts
 * selected.
 */
package com.alreno.photoscannerpdftrial.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;

import java.util.List;

public class OCRGridBuilder {
    public interface OnClickListenerCustom{
        /**
         * Receives the number of selected pages after a toggle and the 0-based index of the
         * toggled page.
         */
        void onClick(int sel_items_count, int idx);
    }

    /**
     * Public and also returned by getFlagsArray, so callers read and may change the live selection
     * array itself.
     */
    public boolean[] selected_items;
    private RelativeLayout[] all_items;
    private OnClickListenerCustom clickListenerCustom = null;
    private final boolean with_ocr_files_checking;
    private List<PageItem> pageItems;


    public OCRGridBuilder(boolean with_ocr_files_checking) {
        this.with_ocr_files_checking = with_ocr_files_checking;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index comes from the item's own number label, set to 2*i+1 or 2*i+2 when built,
            // minus one; build_grid must have run so the arrays and listener exist.
            final int item_number = Integer.parseInt(((TextView)v.findViewById(ViewIds.item_number_tv)).getText().toString()) - 1;
            selected_items[item_number] = !selected_items[item_number];

            check_item_state(item_number);
            clickListenerCustom.onClick(selected_count(),item_number);
        }
    };

    /**
     * Selected items show the check icon at full opacity; others hide it and dim the thumbnail to
     * half. With OCR checking, a page with an OCR file shows its label, darkened only while
     * selected.
     */
    private void check_item_state(int item_number) {
        View v = all_items[item_number];

        v.findViewById(ViewIds.check_iv).setVisibility(selected_items[item_number] ? View.VISIBLE : View.INVISIBLE);
        v.findViewById(ViewIds.page_iv).setAlpha(selected_items[item_number] ? 1f : 0.5f);

        if(with_ocr_files_checking){
            final String photo_path = pageItems.get(item_number).getPhotoPath();
            boolean ocr_flag = StoragePaths.ocrFileExists(photo_path);
            // This only ever makes the label visible; nothing here hides it again.
            if(ocr_flag)
                v.findViewById(ViewIds.ocr_tv).setVisibility(View.VISIBLE);
            if (ocr_flag && selected_items[item_number])
                v.findViewById(ViewIds.ocr_tv).setBackgroundColor(Color.parseColor("#66000000"));
            else
                v.findViewById(ViewIds.ocr_tv).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets the label's initial state: text and a clear background when the page has an OCR file,
     * hidden otherwise.
     */
    private void check_oct_tv(TextView oct_tv, int current_item_num){
        final String photo_path = pageItems.get(current_item_num).getPhotoPath();
        boolean ocr_flag = StoragePaths.ocrFileExists(photo_path);
        if(ocr_flag) {
            oct_tv.setText(StringIds.ocr_exists);
            oct_tv.setBackgroundColor(Color.TRANSPARENT);
        }
        else{
            oct_tv.setVisibility(View.INVISIBLE);
        }
    }

    public void build_grid(Activity activity, LinearLayout scrollLL, List<PageItem> pageItems, OnClickListenerCustom onClickListener) {
        int items_count = pageItems.size();
        this.pageItems=pageItems;

        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        clickListenerCustom=onClickListener;

        selected_items = new boolean[items_count];
        for(int i=0;i<items_count;i++){
            final String photo_path = pageItems.get(i).getPhotoPath();
            // Pages start selected unless OCR checking is on and their OCR file already exists, so
            // by default only pages without an OCR file are picked.
            selected_items[i] = (!with_ocr_files_checking || !StoragePaths.ocrFileExists(photo_path));
        }

        all_items = new RelativeLayout[items_count];

        // One row per pair, rounded up: 5 pages give 3 rows, and in the last row 2*2+1 = 5 >= 5,
        // so the right item is hidden and all_items[5] is never needed.
        final int l_count = items_count % 2 == 0 ? items_count / 2 : items_count / 2 + 1;
        for (int i = 0; i < l_count; i++) {
            // inflate the grid item layout
            LinearLayout line_item;
            line_item = (LinearLayout) (inflater.inflate(LayoutIds.ocr_grid_line, null));
            // Inserting at index i puts the rows, in order, ahead of any views scrollLL already
            // held.
            scrollLL.addView(line_item, i);

            RelativeLayout current_item_left = line_item.findViewById(ViewIds.left_item_rl);
            RelativeLayout current_item_right = line_item.findViewById(ViewIds.right_item_rl);

            current_item_left.setOnClickListener(clickListener);
            current_item_right.setOnClickListener(clickListener);

            ImageView left = current_item_left.findViewById(ViewIds.page_iv);
            ImageView right = current_item_right.findViewById(ViewIds.page_iv);

            ((TextView) current_item_left.findViewById(ViewIds.item_number_tv)).setText(String.valueOf(2 * i + 1));
            ((TextView) current_item_right.findViewById(ViewIds.item_number_tv)).setText(String.valueOf(2 * i + 2));

            TextView OCT_tv_left = current_item_left.findViewById(ViewIds.ocr_tv);
            TextView OCT_tv_right = current_item_right.findViewById(ViewIds.ocr_tv);

            // Shifts both labels up by a fixed share of the screen width, e.g. width 1080 gives
            // -540 * 1.4142 * 0.2 ≈ -152.7 px.
            float translationY = (metrics.widthPixels*(-0.5f))*1.4142f*0.2f;
            OCT_tv_left.setTranslationY(translationY);
            OCT_tv_right.setTranslationY(translationY);

            if (with_ocr_files_checking) {
                check_oct_tv(OCT_tv_left, 2*i);
            }
            else{
                OCT_tv_left.setVisibility(View.INVISIBLE);
                OCT_tv_right.setVisibility(View.INVISIBLE);
            }

            left.setImageBitmap(pageItems.get(2*i).getBitmap());
            all_items[2*i] = current_item_left;
            if (2 * i + 1 >= items_count) {
                current_item_right.setVisibility(View.INVISIBLE);
            }
            else {
                all_items[2 * i + 1] = current_item_right;
                right.setImageBitmap(pageItems.get(2*i+1).getBitmap());

                if (with_ocr_files_checking) {
                    check_oct_tv(OCT_tv_right, 2 * i + 1);
                }
            }
        }
    }

    public RelativeLayout[] getAllItems() {
        return all_items;
    }

    public boolean[] getFlagsArray() {
        return selected_items;
    }

    public void reset_all() {
        // Uses all_items.length, which equals selected_items.length after build_grid.
        for (int i=0; i<all_items.length; i++)
            selected_items[i] = false;
        update_all_items();
    }

    public void select_all() {
        for (int i=0; i<all_items.length; i++)
            selected_items[i] = true;
        update_all_items();
    }

    public int selected_count(){
        int count=0;
        for(int i=0;i<selected_items.length;i++){
            if(selected_items[i])count++;
        }
        return count;
    }

    public void update_all_items() {
        for (int i=0; i<all_items.length; i++)
            check_item_state(i);
    }

    public void update_selected_items(){
        // Reapplies the initial rule against the current OCR files, discarding manual selections,
        // then redraws every item.
        for(int i = 0; i< selected_items.length; i++){
            final String photo_path = pageItems.get(i).getPhotoPath();
            selected_items[i] = (!with_ocr_files_checking || !StoragePaths.ocrFileExists(photo_path));
        }
        update_all_items();
    }
}
