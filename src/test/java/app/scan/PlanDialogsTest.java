/*
 * Robolectric tests of three separate pieces: the subscription dialog built from billing product
 * details, an image load task whose screen has already gone, and the contrast filter on a small
 * coloured bitmap. The dialog test wires PlanDialogs to a PurchaseFlow and records the offer token
 * the dialog hands back. It then checks that the chosen plan grants nothing and that
 * SettingsPrefs.proVersion stays false.
 */
package app.scan;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.alreno.photoscannerpdftrial.ViewIds;
import com.alreno.photoscannerpdftrial.common.OpenCvLoader;
import com.alreno.photoscannerpdftrial.dimensions.Dimensions;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import billing.PurchaseFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plans dialog lists the three plans with their prices; buying one goes to billing and leaves the app unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PlanDialogsTest {
    /**
     * Builds one subscription offer from a plan id, its offer token and its pricing phases in the
     * given order.
     */
    private static ProductDetails.SubscriptionOfferDetails offer(String plan, String token, ProductDetails.PricingPhase... phases) {
        return new ProductDetails.SubscriptionOfferDetails(plan, token, new ProductDetails.PricingPhases(Arrays.asList(phases)));
    }

    @Test
    public void plansAreListedAndAPurchaseAttemptLeavesTheAppUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three offers whose amounts are the shown prices times a million; the monthly one opens
        // with a free phase, yet the dialog is expected to show its 4.99 $ phase.
        ProductDetails details = new ProductDetails("com.alreno.photoscannerpdftrial.default", BillingClient.ProductType.SUBS, null,
                Arrays.asList(
                        offer("1m", "token-1m", new ProductDetails.PricingPhase(0, "Free"), new ProductDetails.PricingPhase(4990000, "4.99 $")),
                        offer("3m", "token-3m", new ProductDetails.PricingPhase(12990000, "12.99 $")),
                        offer("1y", "token-1y", new ProductDetails.PricingPhase(39990000, "39.99 $"))));

        List<PurchaseFlow.Plan> granted = new ArrayList<>();
        PurchaseFlow billing = new PurchaseFlow();
        // granted::add is passed as one of the listeners, so any Plan it receives lands in the
        // list checked at the end.
        billing.initWithListeners(activity, false, null, granted::add, null);
        List<String> chosen = new ArrayList<>();
        // The callback gets the offer token of the plan picked in the dialog, records it and
        // starts the purchase with that token.
        PlanDialogs.showSubscriptionDialog(activity, details, token -> {
            chosen.add(token);
            billing.launchPurchase(activity, details, token);
        }, null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("4.99 $", ((TextView) dialog.findViewById(ViewIds.monthPriceText)).getText().toString());
        assertEquals("12.99 $", ((TextView) dialog.findViewById(ViewIds.threeMonthPriceText)).getText().toString());
        assertEquals("39.99 $", ((TextView) dialog.findViewById(ViewIds.yearPriceText)).getText().toString());

        // Picks the yearly plan, presses purchase, then lets work posted to the main looper run
        // for one second.
        dialog.findViewById(ViewIds.yearContainer).performClick();
        dialog.findViewById(ViewIds.purchaseButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only the yearly token reached the callback, exactly once, the dialog has closed, and no
        // plan was granted.
        assertEquals(Collections.singletonList("token-1y"), chosen);
        assertFalse(dialog.isShowing());
        assertTrue(granted.isEmpty());
        assertFalse(SettingsPrefs.proVersion);
    }

    @Test
    public void aLoadThatFailsAfterItsScreenIsGoneEndsQuietly() {
        // The task holds a weak reference to nothing and a loader that throws, as when a page
        // cannot be read after its screen has gone.
        AsyncRunner.ImageLoadTask task = new AsyncRunner.ImageLoadTask(new WeakReference<>(null), () -> {
            throw new IllegalStateException("page unreadable");
        }, null);
        // Runs the background and result steps directly on the test thread, with a null result;
        // the task must end with running false and without throwing.
        task.doInBackground();
        task.onPostExecute(null);
        assertFalse(task.running);
    }

    @Test
    public void theContrastFilterWeighsRedAndBlueInk() {
        // The filter needs OpenCV loaded and Dimensions' RenderScript set up before it runs.
        OpenCvLoader.load();
        Dimensions.initialize_renderscript(RuntimeEnvironment.getApplication());
        // mostly red ink, some grey, a little blue: the Otsu level falls between grey and red
        Bitmap page = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Row 0 is blue, rows 1 and 2 are dark grey with 0x37 in each channel, and rows 3 to 9
        // stay red: 10, 20 and 70 of the 100 pixels.
        page.eraseColor(0xffff0000);
        for (int x = 0; x < 10; x++) {
            page.setPixel(x, 0, 0xff0000ff);
            page.setPixel(x, 1, 0xff373737);
            page.setPixel(x, 2, 0xff373737);
        }
        // The blue pixel at (0,0) is expected to come out of the filter unchanged.
        assertEquals(0xff0000ff, ImageFilter.enhanceContrastFast(page).getPixel(0, 0));
    }
}
