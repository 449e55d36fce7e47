/*
 * Lets the user choose document pages for OCR from a grid of every page in DocumentStore.pages,
 * with the title counting the selection. A start sensor routes the choice: an empty selection
 * shows a toast, a single page opens the crop screen for that page, and several pages open the
 * language screen after the flags are stored in MultyOCRProcessActivity.selected_items_flag.
 * Select-all and reset are offered in the action bar and through a sensor view that toggles
 * between them.
 */
package com.alreno.photoscannerpdftrial.OCRmanaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.CustomActivities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.DocumentWindow.DocumentStore;
import com.alreno.photoscannerpdftrial.ForStartScreen.AppData;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.UI.OCRGridBuilder;
import com.alreno.photoscannerpdftrial.Utils.ToastUtils;

public class MultyPageOCRActivity  extends AdBannerAndToolbarActivity {
	/**
	 * Static reference to the running instance, assigned at the end of onCreate.
	 */
	public static Activity THIS;
	
	/**
	 * Owns the grid views and their selection state; every selection query in this activity goes
	 * through it.
	 */
	private final OCRGridBuilder ocrGridBuilder = new OCRGridBuilder(false);

	private void home_btn_implementation(){
        finish();
	}
	private void setListeners(){
        final View select_all_dummy_view = findViewById(R.id.selectAllSensor);
        View touch_transparent_pane = findViewById(R.id.touchableSensor);
        touch_transparent_pane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three separate checks on selected_count. The count does not change between them,
                // so at most one branch acts.
                if (ocrGridBuilder.selected_count() == 0) {
                    ToastUtils.showToast(MultyPageOCRActivity.this, R.string.nothing_to_select, Toast.LENGTH_SHORT);
                    return;
                }
                if (ocrGridBuilder.selected_count() > 1) {
                    Intent intent = new Intent(MultyPageOCRActivity.this, OCRLanguageActivity.class);
                    intent.putExtra("start from", "multy ocr");
                    MultyPageOCRActivity.this.startActivityForResult(intent, 1);
                    // The flags are stored statically because MultyOCRProcessActivity reads them
                    // in onCreate rather than from an intent.
                    MultyOCRProcessActivity.selected_items_flag = ocrGridBuilder.getFlagsArray();
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                if (ocrGridBuilder.selected_count() == 1) {
                    MultyOCRProcessActivity.selected_items_flag = ocrGridBuilder.getFlagsArray();
                    // With exactly one flag set, the loop leaves selected_idx at that page's
                    // index.
                    int selected_idx = 0;
                    for (int idx = 0; idx< MultyOCRProcessActivity.selected_items_flag.length; idx++)
                        if (MultyOCRProcessActivity.selected_items_flag[idx])
                            selected_idx = idx;
                    start_ocr_btn_implementation(selected_idx);
                }
            }
        });
        select_all_dummy_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: when every item is selected it clears all, otherwise it
                // selects all.
                if (ocrGridBuilder.selected_count() == ocrGridBuilder.getAllItems().length)
                    ocrGridBuilder.reset_all();
                else
                    ocrGridBuilder.select_all();
                update_title();
            }
        });
	}

    private void start_ocr_btn_implementation(int image_idx){
        Intent intent = new Intent(MultyPageOCRActivity.this, OCRCropActivity.class);
        // Passes the page's image path and its index in DocumentStore.pages to the crop screen.
        intent.putExtra("ocr crop original image", DocumentStore.pages.get(image_idx).getImagePath());
        intent.putExtra("image id", image_idx);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        MultyPageOCRActivity.this.finish();
    }

    private void update_title(){
        setTitle(ocrGridBuilder.selected_count() + " " + getString(R.string.image) +  " " + getString(R.string.selected));
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr_multy_activity_layout);

		setListeners();

        // Every page is offered, with ids running from 0 to size-1, so grid slot i is page i.
        int[] ids = new int[DocumentStore.pages.size()];
        for (int idx=0;idx<ids.length;idx++)
            ids[idx]=idx;

        ocrGridBuilder.build_grid(this, (LinearLayout)findViewById(R.id.scroll_layout), ids, new OCRGridBuilder.OnClickListenerCustom() {
            @Override
            public void onClick(int item_idx, int requestCode) {
                update_title();
            }
        });

		ocrGridBuilder.update_all_items();

        update_title();
		
		THIS = this;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_bar_multy_ocr, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
       switch( item.getItemId() ) {
           case android.R.id.home:
               home_btn_implementation();
               return true;
           case R.id.select_all:
               ocrGridBuilder.select_all();
               update_title();
               return true;
           case R.id.reset:
               ocrGridBuilder.reset_all();
               update_title();
               return true;
           default:
               return super.onOptionsItemSelected(item);
       }
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppData.logError(AppData.logTag, "onActivityResult ("+ MultyPageOCRActivity.class.getSimpleName()+")");
        // Refreshes selection state and the title whenever a started activity returns a result.
        ocrGridBuilder.update_selected_items();
        update_title();
    }
}
