/*
 * Lets the user choose which OCR text files to carry forward. The file ids arrive as an int array
 * extra under OCR_FILES_IDS, and OCRGridBuilder shows them as a selectable grid. The Apply button
 * turns the chosen ids into an intent for EditOCRTextActivity. The title count is refreshed from
 * the grid's change callback and after the reset and select-all menu actions. to_next_activity
 * assumes the grid's flags array lines up, index for index, with files_ids.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.CustomActivities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.OCRGridBuilder;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

public class OCRTextChooseActivity extends AdBannerAndToolbarActivity {

    public static final String OCR_FILES_IDS = "files ids";

    final OCRGridBuilder ocrGridBuilder = new OCRGridBuilder(false);

    private int[] files_ids;


    private void home_btn_implementation(){
        finish();
    }

    private void setListeners(){
        // An empty selection only shows a toast, so the editor is never opened with an empty id
        // list.
        findViewById(R.id.apply_btn).setOnClickListener((View v)-> {
            if (ocrGridBuilder.selected_count() == 0) {
                ToastUtils.showToast(this, R.string.nothing_to_select, Toast.LENGTH_SHORT);
            } else
                to_next_activity();
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_multy_activity_layout);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            files_ids = extras.getIntArray(OCR_FILES_IDS);
        else
            finish();

        setListeners();

        // The callback's two arguments are ignored; any selection change just triggers a recount
        // in the title.
        ocrGridBuilder.build_grid(this, findViewById(R.id.scroll_layout), files_ids, (i,j)->update_title());

        ocrGridBuilder.update_all_items();

        update_title();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_multy_ocr, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                home_btn_implementation();
                return true;
            case R.id.reset:
                ocrGridBuilder.reset_all();
                update_title();
                return true;
            case R.id.select_all:
                ocrGridBuilder.select_all();
                update_title();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void update_title() {
        // The title shows the live count, for example "3 .txt files selected".
        getSupportActionBar().setTitle(ocrGridBuilder.selected_count()+" .txt files selected");
    }
    private void to_next_activity() {
        // The array is sized by selected_count, so that count must equal the number of true flags
        // or the compaction below will overflow or leave zero slots.
        int[] selected = new int[ocrGridBuilder.selected_count()];
        boolean[] flags = ocrGridBuilder.getFlagsArray();
        // j advances only on selected entries, which packs the chosen ids in order: ids {7, 9, 12}
        // with flags {true, false, true} give {7, 12}.
        for(int j = 0, i = 0; i<files_ids.length; i++)
            if (flags[i])
                selected[j++] = files_ids[i];

        Intent intent = new Intent(this, EditOCRTextActivity.class);
        // The single-text extras get a blank string and id 0, while the real selection travels
        // under "ocr multy ids"; "came from" carries MultyOCRProcessActivity's name, not this
        // class's.
        intent.putExtra("ocr text", " ");
        intent.putExtra("ocr text id", 0);
        intent.putExtra("came from", MultyOCRProcessActivity.class.getSimpleName());

        intent.putExtra("ocr multy ids", selected);
        startActivity(intent);
        // Finishing here means Back from the editor does not return to this chooser.
        finish();
    }

}
