/*
 * Full-screen portrait exit screen that sizes a centred square box to 60% of the screen width and
 * places the progress bar and exit text below it. It then fills the bar from 0 to 100 over
 * exitDurationMs with a decelerating animation. When that animation ends, it finishes the activity
 * held in ArchiveActivity.context, if any, and then this activity. If the video view finishes
 * playing first, the animator is moved to its end time. onPause and onResume share the paused
 * flag, so after the screen comes back the video restarts and the bar carries on from where it
 * stood rather than from zero.
 */
package com.alreno.photoscannerpdftrial.ForStartScreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alreno.photoscannerpdftrial.Archive.ArchiveActivity;
import com.alreno.photoscannerpdftrial.R;

public class ExitScreen extends Activity {

    public ObjectAnimator progressAnimator;
    public VideoView videoView;
    public ProgressBar loadingBar;
    public TextView exitText;
    public Activity hostActivity;
    /**
     * Length of the bar animation in milliseconds, and also the play time the video-completion
     * listener jumps to.
     */
    public int exitDurationMs = 3000;
    public boolean paused = false;

    private void startProgressAnimation() {
        // setup ObjectAnimator with necessary parameters

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        // The animator drives the bar's progress property through its setter, from 0 to 100.
        progressAnimator = ObjectAnimator.ofInt(loadingBar, "progress", 0, 100);

        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity kept in ArchiveActivity.context is finished along with this one; a
                // null value is skipped.
                if (ArchiveActivity.context != null)
                    ((Activity) ArchiveActivity.context).finish();
                if (hostActivity != null)
                    hostActivity.finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.setDuration(exitDurationMs);
        // The bar moves fast at first and slows down near 100.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.exitscreen);

        videoView = (VideoView) findViewById(R.id.video_view);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        AppData.logError("height", Integer.toString(height));
        AppData.logError("width", Integer.toString(width));

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        RelativeLayout.LayoutParams progress_bar_Params = (RelativeLayout.LayoutParams) ((findViewById(R.id.rootLayoutMain)).findViewById(R.id.pb_loading)).getLayoutParams();

        RelativeLayout rootLayout = (RelativeLayout) ((findViewById(R.id.rootLayoutMain)).findViewById(R.id.rootLayout));
        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // For a 1080x1920 display, the box is 648 px square at x = 216, y = 636. The bar and the
        // text both go at y = 636 + 648 + 150 = 1434.
        int layout_size = (int)(width * 0.6f);
        rootParams.width  = layout_size;
        rootParams.height = layout_size;
        rootLayout.setX((width - rootParams.width) / 2.0f);
        rootLayout.setY((height - rootParams.height) / 2.0f);
        rootLayout.setLayoutParams(rootParams);

        loadingBar.setX((width - rootParams.width) / 2.0f);
        int progress_bar_offset = 150;
        loadingBar.setY((height - rootParams.height) / 2.0f + rootParams.height + progress_bar_offset);

        // The bar and the text take the box's width and left edge, so they line up under it.
        progress_bar_Params.width = rootParams.width;
        loadingBar.setLayoutParams(progress_bar_Params);

        RelativeLayout.LayoutParams text_params = (RelativeLayout.LayoutParams) ((findViewById(R.id.rootLayoutMain)).findViewById(R.id.exitTextView)).getLayoutParams();
        exitText = (TextView) findViewById(R.id.exitTextView);
        exitText.setX((width - rootParams.width) / 2.0f);
        exitText.setY((height - rootParams.height) / 2.0f + rootParams.height + progress_bar_offset);
        text_params.width = rootParams.width;
        exitText.setLayoutParams(text_params);

        // With no media controller, no playback controls appear over the video.
        videoView.setMediaController(null);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // when the video is over, jump the progress to its end
                progressAnimator.setCurrentPlayTime(exitDurationMs);
            }
        });

        // This is set before the animation starts, since the end listener finishes this activity
        // through this field.
        hostActivity  = this;

        // start ProgressBar animation
        startProgressAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This tells onResume to restart playback and the animator. The first onResume sees false
        // and leaves the animation begun in onCreate alone.
        paused = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(paused) {
            // The play time is read before start, which restarts the animator from zero. Setting
            // it back afterwards makes the bar continue where it was.
            long playTime = progressAnimator.getCurrentPlayTime();
            videoView.start();
            progressAnimator.start();
            progressAnimator.setCurrentPlayTime(playTime);
            paused = false;
        }
    }

}
