package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The "Open in…" share target: each file shared to it (the exported PDF or the page JPGs) is
 * offered to the apps that can view it, then the screen closes.
 */
public class OpenInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> uris = new ArrayList<>();
        if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()))
            uris.addAll(getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        else
            uris.add(getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        for (Uri uri : uris) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, getContentResolver().getType(uri));
            startActivity(Intent.createChooser(view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null));
        }
        finish();
    }
}
