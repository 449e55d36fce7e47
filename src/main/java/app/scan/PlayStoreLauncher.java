/*
 * Opens a Play Store page for an app id or, with isPublisherPage, a publisher search whose query
 * gets the pub: prefix. It prefers the Play Store app's market: scheme and falls back to the
 * matching https web address.
 */
package app.scan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class PlayStoreLauncher {
    public static void openPlayStore(Context context, boolean isPublisherPage, String packageNameOrPublisher) {
        String marketPrefix = isPublisherPage ? "market://search?q=pub:" : "market://details?id=";
        String webPrefix = isPublisherPage ? "https://play.google.com/store/search?q=pub:" : "https://play.google.com/store/apps/details?id=";

        // First, try opening directly into the Google Play app (Market scheme).
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketPrefix + packageNameOrPublisher));
            final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(marketIntent, 0);
            // Only the activity from the com.android.vending package is used; the component is
            // pinned so no chooser appears, and NEW_TASK allows starting from a non-Activity
            // context.
            for (ResolveInfo otherApp : otherApps) {
                if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    final ActivityInfo otherAppActivity = otherApp.activityInfo;
                    final ComponentName componentName = new ComponentName(
                            otherAppActivity.applicationInfo.packageName,
                            otherAppActivity.name
                    );
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    marketIntent.setComponent(componentName);
                    context.startActivity(marketIntent);
                    return;
                }
            }

            // Fallback to the web URL if the Play Store app is unavailable.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webPrefix + packageNameOrPublisher)));
        } catch (Exception anfe) {
            // Any exception, including ActivityNotFoundException from either start, leads to the
            // web address once more; an exception thrown by that retry propagates.
            anfe.printStackTrace();
            // Final fallback to the HTTPS URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webPrefix + packageNameOrPublisher)));
        }
    }

}
