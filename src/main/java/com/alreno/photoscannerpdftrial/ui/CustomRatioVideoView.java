/*
 * Video view that plays a raw resource named in XML and sizes itself to a height/width ratio. The
 * ratio, and which side follows the other, come from XML first and are replaced by the video's own
 * proportions once the player is prepared. Playback follows focus: gaining focus restarts from the
 * beginning and losing it pauses and rewinds. The focus and prepared listeners share the player
 * through a lock.
 */
package com.alreno.photoscannerpdftrial.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.alreno.photoscannerpdftrial.Styleable;

public class CustomRatioVideoView extends VideoView {

    /**
     * Height divided by width; at or below zero, onMeasure keeps the size chosen by super.
     */
    private float hw_ratio = -1;
    /**
     * When true the height is derived from the width, otherwise the width is derived from the
     * height.
     */
    private boolean is_height_moved;
    final private boolean is_looping;
    private final Object lock_mp = new Object();
    int res_video_id;
    /**
     * Set only in onPrepared, so it stays null until then and the focus listener returns early;
     * reads and writes happen under lock_mp.
     */
    private MediaPlayer mediaPlayerp;

    public CustomRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attr_custom_video_view = context.obtainStyledAttributes(attrs, Styleable.CustomVideoView);
        try {
            // Index 1 of CustomVideoView holds the video resource and index 0 the looping flag; -1
            // is returned when no resource is given.
            res_video_id = attr_custom_video_view.getResourceId(1, -1);
            is_looping = attr_custom_video_view.getBoolean(0,false);
        } finally {
            attr_custom_video_view.recycle();
        }
        final TypedArray attr_custom_ratio_view = context.obtainStyledAttributes(attrs, Styleable.CustomRatioView);
        try {
            is_height_moved = attr_custom_ratio_view.getBoolean(1,false);
            hw_ratio = attr_custom_ratio_view.getFloat(0,1);
            requestLayout();
        } finally {
            attr_custom_ratio_view.recycle();
        }

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                synchronized (lock_mp){
                    if(mediaPlayerp==null) return;
                    try {
                        if (focus){
                            // Gaining focus always replays from the start rather than resuming.
                            mediaPlayerp.seekTo(0);
                            mediaPlayerp.start();
                        }
                        else{
                            mediaPlayerp.pause();
                            mediaPlayerp.seekTo(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + res_video_id));
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                synchronized (lock_mp){
                    mediaPlayerp = mp;
                    // The video's proportions replace the XML ratio and force height-from-width: a
                    // 1920x1080 video gives 1080/1920 = 0.5625, so a 1080 px wide view becomes 607
                    // px tall.
                    setAspectRatio(true, (float) mp.getVideoHeight()/ mp.getVideoWidth());
                    mp.setLooping(is_looping);
                    // Starts only if the view already holds focus; otherwise it rewinds and waits
                    // for the focus listener to start it.
                    if (hasFocus())
                        start();
                    else
                        try {
                            mp.seekTo(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }


    @Override
    public void onMeasure(int measureSpecWidth, int measureSpecHeight) {
        super.onMeasure(measureSpecWidth, measureSpecHeight);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // With ratio 0.75, height-from-width turns width 400 into height 300, and the other mode
        // turns height 300 into width 400; the int cast drops fractions.
        if (hw_ratio > 0) {
            if (is_height_moved)
                height = (int) (width * hw_ratio);
            else
                width = (int) (height / hw_ratio);
            setMeasuredDimension(width, height);
        } else setMeasuredDimension(width, height);
    }

    /**
     * Sets the ratio and axis together and relays out.
     */
    public void setAspectRatio(boolean is_height_moved, float ratio) {
        this.hw_ratio = ratio;
        this.is_height_moved = is_height_moved;
        requestLayout();
    }
}
