/*
 * Shows the raw text of a barcode handed over through the static _barcode field, which must be set
 * before the activity starts. onCreate closes the screen at once when there is no barcode or no
 * raw value; otherwise the text view and the share menu item both choose by value format, opening
 * URLs through an ACTION_VIEW intent and sending anything else to a plain-text share chooser. The
 * clipboard menu item copies the raw value, and the home button closes the screen.
 */
package com.alreno.photoscannerpdftrial.barcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

import app.scan.ToastHelper;

import com.google.android.gms.vision.barcode.Barcode;
import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;
import com.alreno.photoscannerpdftrial.R;

public class BarcodeActivity extends AdBannerAndToolbarActivity {
    /**
     * Read again inside the click listener and the menu handlers, so replacing it while the screen
     * is open changes what those actions use.
     */
    public static Barcode _barcode = null; //barcode object as part of args

    private TextView barcode_tv;

    /**
     * The toast is shown before the copy, and the clip label comes from a string resource rather
     * than from the barcode itself.
     */
    private void copy_text_to_clipboard(String text){
        ToastHelper.showResourceDurationOnUiThread(this, R.string.to_clipboard, Toast.LENGTH_SHORT);
        ClipboardManager cm = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(this.getString(R.string.barcode_send_text), text);
        cm.setPrimaryClip(clip);
    }
    private void go_to_link(String link){
        // The raw value is parsed as-is, so the link opens whichever app the system picks for that
        // URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
    private void share_text(String text){
        ShareCompat.IntentBuilder intentBuilder;
        intentBuilder = ShareCompat.IntentBuilder.from(this);
        intentBuilder.setText(text);
        intentBuilder.setType("text/plain");
        intentBuilder.setChooserTitle("Barcode text (from PDF Scanner)");
        intentBuilder.startChooser();
    }

    //on create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.barcode_activity); // set layout of activity

        // Both checks end the activity, because every later action reads _barcode.rawValue.
        if (_barcode==null)
            finish();
        else if (_barcode.rawValue==null)
            finish();
        else {
            barcode_tv = findViewById(R.id.barcode_tv);
            barcode_tv.setText(_barcode.rawValue);
            barcode_tv.setOnClickListener(view -> {
                switch (_barcode.valueFormat){
                    case (Barcode.URL):
                        go_to_link(_barcode.rawValue);
                        break;
                    default:
                        share_text(_barcode.rawValue);
                        break;
                }
            });
            // When this format check matches on first creation, the link opens as soon as the
            // screen is created, without waiting for a tap.
            if (savedInstanceState==null && _barcode.valueFormat==Barcode.URL)
                go_to_link(_barcode.rawValue);
        }
    }
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.action_bar_qr, menu);
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onPrepareOptionsMenu(Menu menu){
        return super.onPrepareOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.clipboard_btn:
                copy_text_to_clipboard(_barcode.rawValue);
                return true;
            case R.id.share_btn:
                // The share item behaves the same as tapping the text: URLs open, and other values
                // go to the share chooser.
                String link = _barcode.rawValue;
                switch (_barcode.valueFormat){
                    case (Barcode.URL):
                        go_to_link(link);
                        break;
                    default:
                        share_text(link);
                        break;
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
