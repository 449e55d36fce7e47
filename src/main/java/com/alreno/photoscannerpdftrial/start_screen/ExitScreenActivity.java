/*
 * Shows a portrait exit screen: a square video frame centred on screen, with a progress bar and a
 * message placed below it. A 3-second decelerating animation moves the bar from 0 to 100. When it
 * ends, finishAffinity closes this activity and those below it in the task. Video completion seeks
 * the animation to its full duration. onPause and onResume restart the video and animator from the
 * play time already reached.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alreno.photoscannerpdftrial.R;

public class ExitScreenActivity extends Activity {
    public VideoView videoView;
    public TextView messageText;
    public ProgressBar progressBar;
    public ObjectAnimator progressAnimator;
    /**
     * The single duration used both by the animator and by the completion seek.
     */
    public int animationDurationMs = 3000;
    /**
     * Set in onPause so that onResume restarts playback only after a real pause, not on the first
     * resume after onCreate.
     */
    public boolean paused = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.exit_screen_act_layout);

        videoView = findViewById(R.id.exit_video_view);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        progressBar = findViewById(R.id.progress_bar);
        RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

        FrameLayout frameLayout = findViewById(R.id.video_frame);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        // A square 60% of the screen width. For a 1080 px screen that is 648 px, centred at x =
        // (1080 - 648) / 2 = 216.
        layoutParams.width = (int)(screenWidth*0.6f);
        layoutParams.height = layoutParams.width;

        frameLayout.setX((screenWidth-layoutParams.width)/2.f);
        frameLayout.setY((screenHeight-layoutParams.height)/2.f);
        frameLayout.setLayoutParams(layoutParams);

        progressBar.setX((screenWidth-layoutParams.width)/2.f);
        // 150 px below the frame's bottom edge. On a 1080x1920 screen: (1920 - 648) / 2 + 648 +
        // 150 = 1434.
        progressBar.setY((screenHeight-layoutParams.height)/2.f + layoutParams.height + 150);
        progressLayoutParams.width = layoutParams.width;
        progressBar.setLayoutParams(progressLayoutParams);

        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.main_layout).findViewById(R.id.description).getLayoutParams();
        messageText = findViewById(R.id.description);
        messageText.setX((screenWidth-layoutParams.width)/2.f);
        // The message gets the same position and width as the progress bar.
        messageText.setY((screenHeight-layoutParams.height)/2.f + layoutParams.height + 150);
        textLayoutParams.width = layoutParams.width;
        messageText.setLayoutParams(textLayoutParams);

        // Passing null removes the playback controls, so the user cannot seek the video.
        videoView.setMediaController(null);

        // Set a listener to handle video completion
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Video playback completed, jump the progress animation to its end
                progressAnimator.setCurrentPlayTime(animationDurationMs);
            }
        });
        startProgressAnimation();
    }



    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only applies after a pause. It restarts playback and the animator, then seeks it
        // back to the play time it had reached.
        if(paused) {
            videoView.start();
            // Read before start(), because start() plays from the beginning; the seek then
            // restores the saved progress.
            long playTime = progressAnimator.getCurrentPlayTime();
            progressAnimator.start();
            progressAnimator.setCurrentPlayTime(playTime);
            paused = false;
        }
    }

    private void startProgressAnimation() {
        // Initialize the ProgressBar
        progressBar = findViewById(R.id.progress_bar);
        // Create an ObjectAnimator to animate the ProgressBar's progress
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100); // 0 to 100 for percentage
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Animation started
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Animation canceled
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Animation repeated
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Every way the animation ends, including after the seek on video completion,
                // closes the app's activities in this task.
                finishAffinity();
            }
        });
        // Must match animationDurationMs, because the completion seek is computed
        // from that field.
        progressAnimator.setDuration(animationDurationMs); // Set the duration in milliseconds
        // The bar moves fast at first and slows as it nears 100.
        progressAnimator.setInterpolator(new DecelerateInterpolator()); // Set the interpolator

        // Start the animation
        progressAnimator.start();
    }
}
