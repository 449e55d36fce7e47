package app.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;
import com.alreno.photoscannerpdftrial.start_screen.AppData;

/**
 * One ad place shared by the screens: it asks for an ad once (never in pro mode) and puts an ad
 * that arrives into the container it is attached to, shown or hidden as the screens ask.
 */
public class AdSlot {
    private static final String LOG_TAG = "||||" + AdSlot.class.getSimpleName();

    private AdView adView;
    private ViewGroup container;
    private boolean visible = true;

    public void load() {
        if (SettingsPrefs.proVersion || AppData.getAppContext() == null) return;
        final AdView view = new AdView(AppData.getAppContext());
        view.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView = view;
                place();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e(LOG_TAG, "no ad :: " + error);
            }
        });
        view.loadAd(new AdRequest.Builder().build());
    }

    /** Asks for the banner ahead of the screens that show it. */
    public void prepare() {
        load();
    }

    public void attach(ViewGroup container) {
        this.container = container;
        place();
    }

    /** The banner sits at the bottom of the activity's content. */
    public void resume(Activity activity) {
        attach(activity.findViewById(android.R.id.content));
        if (adView != null) adView.resume();
    }

    public void show() {
        visible = true;
        place();
    }

    public void hide() {
        visible = false;
        place();
    }

    private void place() {
        if (adView == null || container == null) return;
        if (adView.getParent() != container) {
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
