/*
 * Lets the user choose pages of a document in a selectable grid and then starts OCR on them.
 * onCreate loads the pages named by the doc_path extra into static fields and builds the grid
 * through OCRGridBuilder. The grid's click callback and the select and reset actions keep the
 * count of selected pages in the title up to date. Starting with several pages selected opens the
 * language screen and leaves the selection in MultiOCRProcessActivity.selected_items_flag. With
 * exactly one page selected, it goes straight to the crop screen for that page.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.LayoutIds;
import com.alreno.photoscannerpdftrial.PageItem;
import com.alreno.photoscannerpdftrial.RawIds;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.settings.StoragePaths;
import com.alreno.photoscannerpdftrial.ui.OCRGridBuilder;

import documents.DocumentFolder;

import app.scan.ToastHelper;

import java.util.List;

public class MultiPageOCRActivity extends AdBannerAndToolbarActivity {
    public static final String TAG = "|||| " + MultiPageOCRActivity.class.getSimpleName() + " :";

    /**
     * Static, so a later launch whose intent has no usable doc_path keeps the last document that
     * was loaded.
     */
    private static DocumentFolder projectItem;
    private static List<PageItem> pageItems;
    private static String docPath;

    private final OCRGridBuilder ocrGridBuilder = new OCRGridBuilder(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoragePaths.initStoragePaths(this);

        setContentView(LayoutIds.activity_multi_page_ocr);

        Intent intent = getIntent();
        if (intent != null) {
            String doc_path = intent.getStringExtra("doc_path");
            // A missing or empty path skips loading and leaves the previous static values in
            // place.
            if ((doc_path != null) && (!doc_path.isEmpty())) {
                docPath = intent.getStringExtra("doc_path");
                projectItem = new DocumentFolder(docPath);
                pageItems = projectItem.getPageItems();
                Log.e(TAG, "onCreate :: doc path = " + docPath);
            }
        }

        setListeners();

        // Every tap on a grid item triggers only a refresh of the selected count in the title.
        ocrGridBuilder.build_grid(this, findViewById(ViewIds.grid_container), pageItems, new OCRGridBuilder.OnClickListenerCustom() {
            @Override
            public void onClick(int sel_items_count, int idx) {
                update_title();
            }
        });

        ocrGridBuilder.update_all_items();

        update_title();

    }

    private void update_title() {
        setTitle(ocrGridBuilder.selected_count() + " " + getString(StringIds.pages) + " " + getString(StringIds.selected));
    }

    // Handle option item clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                home_btn_implementation();
                return true;
            // Select all and reset all break out of the switch, so the title is updated after
            // them. Home returns early without updating it.
            case ViewIds.action_select_all:
                ocrGridBuilder.select_all();
                break;
            case ViewIds.action_reset_all:
                ocrGridBuilder.reset_all();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        update_title();
        return true;
    }

    private void home_btn_implementation() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(RawIds.multi_page_ocr_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int key_code, KeyEvent event) {
        switch (key_code) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen with a fade transition instead of the default animation.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
        }
        return super.onKeyDown(key_code, event);
    }

    /**
     * Rereads the selection state from the grid and refreshes the title whenever a started
     * activity returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ocrGridBuilder.update_selected_items();
        update_title();
    }

    /**
     * Opens the crop screen for a single page, passing its image path and its index in pageItems,
     * and closes this screen.
     */
    private void start_ocr_btn_implementation(int item_id) {
        Intent intent = new Intent(MultiPageOCRActivity.this, OCRCropActivity.class);
        intent.putExtra("came_from", MultiPageOCRActivity.class.getSimpleName());
        intent.putExtra("ocr crop original image", pageItems.get(item_id).getImagePath());
        intent.putExtra("image id", item_id);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void setListeners() {
        View btn_select_all = findViewById(ViewIds.select_all_button);
        findViewById(ViewIds.start_ocr_button).setOnClickListener(v -> {          //start OCR Button implementation
            // An empty selection shows a short message and starts nothing.
            if (ocrGridBuilder.selected_count() == 0) {
                ToastHelper.showResourceDurationOnUiThread(this, StringIds.no_pages_selected, Toast.LENGTH_SHORT);
                return;
            } else if (ocrGridBuilder.selected_count() > 1) {
                Intent mainIntent = new Intent(MultiPageOCRActivity.this, OCRLanguageActivity.class);
                mainIntent.putExtra("came_from", MultiPageOCRActivity.class.getSimpleName());
                mainIntent.putExtra("doc_path", docPath);
                mainIntent.putExtra("start from", "multy ocr");
                startActivityForResult(mainIntent, 1);
                // The flags are set right after the next screen is launched. That screen is
                // created later on the main thread, so it still finds them set.
                MultiOCRProcessActivity.selected_items_flag = ocrGridBuilder.getFlagsArray();
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            // The count is checked again after the branch above. With exactly one page selected,
            // the loop keeps the last set index, which is that page. Example: flags
            // {false,true,false} give image_id 1.
            if (ocrGridBuilder.selected_count() == 1) {
                MultiOCRProcessActivity.selected_items_flag = ocrGridBuilder.getFlagsArray();
                int image_id = 0;
                for (int i = 0; i < MultiOCRProcessActivity.selected_items_flag.length; i++)
                    if (MultiOCRProcessActivity.selected_items_flag[i])
                        image_id = i;
                start_ocr_btn_implementation(image_id);
            }
        });
        // Selects every page unless all are already selected, and in that case clears them all.
        btn_select_all.setOnClickListener(v -> {
            if (ocrGridBuilder.selected_count() != ocrGridBuilder.getAllItems().length)
                ocrGridBuilder.select_all();
            else ocrGridBuilder.reset_all();
            update_title();
        });
    }
}
