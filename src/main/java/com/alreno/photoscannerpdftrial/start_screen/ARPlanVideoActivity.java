package com.alreno.photoscannerpdftrial.start_screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.VideoView;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.camera.CameraAlrenoActivity;

import documents.ArchiveItem;
import documents.DocumentFolder;
import storage.DocumentStore;


/**
 * Shown by the launch screen's start button when no interstitial is ready: a video view for a
 * presentation of the plans in place of the ad (the app ships no video), and a button that
 * continues to the camera with a new document, as the launch screen itself does.
 */
public class ARPlanVideoActivity extends android.app.Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ar_plan_video_layout);

        videoView = findViewById(R.id.plan_video_view);
        videoView.setMediaController(null);
        // When a presentation plays to its end, the screen moves on by itself.
        videoView.setOnCompletionListener(mediaPlayer -> openCamera());

        findViewById(R.id.continue_button).setOnClickListener(v -> openCamera());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openCamera();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openCamera() {
        if (isFinishing()) return;
        final ArchiveItem document = new DocumentFolder();
        final int selected_id = new DocumentStore().addDocument(document);
        final Intent intent = new Intent(this, CameraAlrenoActivity.class);
        intent.putExtra("came_from", ARPlanVideoActivity.class.getSimpleName());
        intent.putExtra("SELECTED_ID", selected_id);
        intent.putExtra("doc_path", document.getPath());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
}
