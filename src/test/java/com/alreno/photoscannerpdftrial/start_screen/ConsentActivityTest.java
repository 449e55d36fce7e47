/*
 * Launches ConsentActivity and lets simulated time pass so its purchase check can finish with no
 * purchase. It then checks that the plans form shows its prices and stays open. Selecting a card
 * must update the price summary. The close button must start LaunchActivity3, finish the launcher
 * and leave the pro flag off.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import android.content.Intent;
import android.os.Looper;

import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: billing finds no purchase, the plans form is offered, closing it opens the launch screen. */
@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {
    @Test
    public void unpaidStartShowsPlansAndContinueOpensLaunchScreen() {
        ConsentActivity screen = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Two simulated seconds run the work the launcher posted after setup, before its state is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(SettingsPrefs.proVersion);
        // The first price field shows the class's static one-month price, and the screen stays
        // open.
        assertEquals(ConsentActivity.oneMonthPrice, ((android.widget.TextView) screen.findViewById(R.id.price1)).getText().toString());
        assertFalse(screen.isFinishing());

        // a card selects the plan it shows: the summary then names that card's price per month
        android.view.ViewGroup monthCard = screen.findViewById(R.id.card_2);
        monthCard.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Child 2 of the card is its price text; the summary has to contain it followed by " / "
        // and the month string.
        String shownPrice = ((android.widget.TextView) monthCard.getChildAt(2)).getText().toString();
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.price_text)).getText().toString()
                .contains(shownPrice + " / " + screen.getString(R.string.month)));

        screen.findViewById(R.id.close_button).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LaunchActivity3.class.getName(), next.getComponent().getClassName());
        assertEquals(ConsentActivity.class.getSimpleName(), next.getStringExtra("came_from"));
        assertTrue(screen.isFinishing());
        // Closing the form does not turn on the pro version.
        assertFalse(SettingsPrefs.proVersion);
    }
}
