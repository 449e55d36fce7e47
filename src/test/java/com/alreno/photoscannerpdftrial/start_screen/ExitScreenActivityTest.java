/*
 * Starts the exit screen and checks that its message is visible with the exit text. After four
 * seconds of simulated main-looper time, the progress bar must read 100 and the screen must be
 * finishing.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exit screen shows its message; when its progress bar is full the app is closed. */
@RunWith(RobolectricTestRunner.class)
public class ExitScreenActivityTest {
    @Test
    public void showsMessageThenCloses() {
        ExitScreenActivity screen = Robolectric.buildActivity(ExitScreenActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.description);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(screen.getString(R.string.exit_message), message.getText().toString());

        // Four simulated seconds run the screen's timed progress updates without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(screen.isFinishing());
    }
}
