package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view that starts playing once prepared and restarts on every completion, so playback
 * loops.
 */
public class AutoPlayedVideoView extends VideoView {

    private int mVideoWidth = 550, mVideoHeight = 660;

    public AutoPlayedVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setVideoURI(null);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                start();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                start();
            }
        });
    }

    /**
     * Fits the measured size to 550:660 inside the given size. Example: width 550, height 800 is
     * too tall, so the height shrinks to 550*1.2 = 660.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // keep the 550:660 aspect ratio of the video
        if (mVideoWidth * height < width * mVideoHeight) {
            // 0.8333 equals 550/660, so the width shrinks to match the height.
            width = (int)(height * .8333333333333333f);
        } else if (mVideoWidth * height > width * mVideoHeight) {
            // 1.2 equals 660/550, so the height shrinks to match the width.
            height = (int) (width * 1.2f);
        }
        setMeasuredDimension(width, height);
    }
}
