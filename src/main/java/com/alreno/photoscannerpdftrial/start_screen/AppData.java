/*
 * Application class that, at startup, initialises SettingsPrefs and caches strings, colours,
 * bitmaps and filter names in static fields for other screens. It also registers a network
 * callback on API 24 and above and builds the share-target list on a background thread. Building
 * goes through loadShareTargets. queryShareActivities lists every activity that accepts
 * ACTION_SEND, and addCustomShareTargets fills the fixed predefined targets. updateShareTargets
 * then splits newly seen activities into two lists, trims duplicates and publishes shareTargets:
 * predefined first, then the picked preferred apps, then the rest in comparator order. refresh and
 * refreshShareTargets repeat only the update step, and all of this state is static and shared
 * across threads.
 */
package com.alreno.photoscannerpdftrial.start_screen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.alreno.photoscannerpdftrial.ForShareDocuments.ShareTargetComparator;
import com.alreno.photoscannerpdftrial.R;
import com.alreno.photoscannerpdftrial.ShareTarget;
import com.alreno.photoscannerpdftrial.StringIds;
import com.alreno.photoscannerpdftrial.settings.SettingsPrefs;

import app.scan.NetworkMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppData extends MultiDexApplication {
    /**
     * Four slots, null until onCreate fills them in the order original, BW, colour, BW dewarped.
     */
    public static CharSequence[] filterNames = new CharSequence[4];
    public static String folderExistsMessage, readyMessage;
    /**
     * BW_DEWARPED has ordinal 3 but index 4, and COLOUR has ordinal 4 but index 3, so ordinal()
     * cannot stand in for the index methods below.
     */
    public enum AutofilterType {
        OFF, ORIGINAL, BW, BW_DEWARPED, COLOUR, COLOUR_DEWARPED;
    };

    /**
     * This is the inverse of autofilterForIndex for 0 to 5, so each type round-trips through its
     * index. A null type throws NullPointerException at the switch instead of reaching default.
     */
    public static int autofilterTypeToIndex(AutofilterType type){
        switch (type){
            case ORIGINAL:
                return 1;
            case BW:
                return 2;
            case COLOUR:
                return 3;
            case BW_DEWARPED:
                return 4;
            case COLOUR_DEWARPED:
                return 5;
            case OFF:
            default:
                return 0;
        }
    }
    /**
     * Exact, case-sensitive search of filterNames that returns -1 when nothing matches. Because of
     * the fill order, the result is one less than autofilterTypeToIndex for the same filter; for
     * example, the BW name gives 1 while BW gives 2. Call it only after onCreate, because null
     * slots would throw.
     */
    public static int indexOfFilterName(String searchString){
        for(int i = 0; i < filterNames.length; i++)
            if (filterNames[i].toString().contentEquals(searchString)) return i;
        return -1;
    }
    /**
     * Works from index % 6, so an index one cycle higher maps to the same type; for example, 8
     * gives BW, just like 2. A negative remainder, or any value not listed, falls through to OFF.
     */
    public static AutofilterType autofilterForIndex(int index){
        switch (index % 6){
            case 1: return AutofilterType.ORIGINAL;
            case 2: return AutofilterType.BW;
            case 3: return AutofilterType.COLOUR;
            case 4: return AutofilterType.BW_DEWARPED;
            case 5: return AutofilterType.COLOUR_DEWARPED;
            case 0:
            default:
                return AutofilterType.OFF;
        }
    }
    public static int accentColor;
    public static int accentColorAlt;
    public static Bitmap addPhotoIcon, scaleIcon;
    private static Context appContext;

    public static String     logTag              = "TEST SCANNER";
    public static String     contourTestTag      = "CONTOUR TEST";
    public static String     contourBoofcvTestTag      = "CONTOUR BOOFCV TEST";
    public static String     timeTestTag         = "TEST TIME";
    public static String     currentBmpTestTag   = "Test isCurrentBMP";

    public static void logError(String tag, String message){
        Log.e(tag, message);
    }
    /**
     * String concatenation turns a null exception message into the text "null".
     */
    public static void logErrorWithException(String tag, String message, Exception e){
        logError(tag, message + e.getMessage());
    }
    public static boolean unusedFlag = false;

    public static String CommonTAG = "COMMON", TimeTAG = "TEST TIME", ContourBoofcvTAG = "CONTOUR BOOFCV TEST", ContourCommonTAG = "CONTOUR TEST";
    /**
     * Logs at debug level, while logError logs at error level.
     */
    public static void AlrenoLog(String tag, String message){
        Log.d(tag, message);
    }

    /** Set when a document was shared; the document screen then offers the rate dialog once. */
    public static boolean shared = false;
    public static boolean rated = false;
    public static boolean ratePromptEnabled = true;
    /** When set, closing the last interstitial does not open the exit screen. */
    public static boolean skipExitScreen = false;
    public static boolean stateFlag = false, modeFlag = false;
    /** Colours of the camera's contour overlay and of the threshold detector's debug drawing. */
    public static int backgroundColor = Color.TRANSPARENT, contourColor = Color.GREEN, thresholdDebugColor = Color.YELLOW;
    /** Margin in pixels the editor's crop contour keeps from the image edges. */
    public static int contourOffset = 40;
    /** Title of the editor's main mode (the screen shows it when no tool is active). */
    public static String mainModeTitle = "";

    /**
     * Single callback instance: onCreate registers it as the default network callback on API 24
     * and above, and h adds listeners to it.
     */
    private static final NetworkMonitor networkMonitor = new NetworkMonitor();

    /** Whether a network is connected now. */
    public static boolean r(){
        // False before onCreate has set appContext.
        return appContext != null && NetworkMonitor.isNetworkConnected(appContext);
    }

    /** Runs the action each time a network becomes available. */
    public static void h(Runnable action){
        networkMonitor.addListener(action::run);
    }

    /** Re-reads the list of share targets in the background. */
    public static void refresh(Context context){
        // Runs on the thread-pool executor, so it does not queue behind other AsyncTasks.
        new AsyncTask<Void, Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                refreshShareTargets(context);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the previous query result, which isNotYetListed checks each new result against. It
     * starts empty, so on the first update every activity counts as new.
     */
    private static List<ResolveInfo> lastResolvedActivities = new ArrayList<>();
    /**
     * Holds the targets whose labels pass isPreferredTarget; pickPreferredTargets later cuts it
     * down.
     */
    private static ArrayList<ShareTarget> otherShareTargets = new ArrayList<>();
    /**
     * Holds every new target that is not preferred; it is sorted and deduplicated, and never
     * cleared between updates.
     */
    private static final ArrayList<ShareTarget> appShareTargets = new ArrayList<>();
    /**
     * Fixed entries added by addCustomShareTargets, which are placed at the head of shareTargets.
     */
    private static final ArrayList<ShareTarget> predefinedShareTargets = new ArrayList<>();

    /**
     * Published list, cleared and rebuilt on each update.
     */
    public static ArrayList<ShareTarget> shareTargets = new ArrayList<ShareTarget>();

    public static void refreshShareTargets(Context context){
        updateShareTargets(context, context.getPackageManager(), queryShareActivities(context));
    }

    public static Context getAppContext(){
        return appContext;
    }

    public static List<ResolveInfo> queryShareActivities(Context context){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "test");
        // A text extra with the wildcard type and flags 0 lists every activity that accepts
        // ACTION_SEND at all, not only default ones.
        shareIntent.setType("*/*");
        return context.getPackageManager().queryIntentActivities(shareIntent, 0);
    }

    private static void updateShareTargets(Context context, PackageManager pm, List<ResolveInfo> resolveInfos){
        final long startTime = System.currentTimeMillis();

        long start_time = System.currentTimeMillis();
        // Only the published list is cleared. appShareTargets and otherShareTargets keep their
        // earlier entries, and the loop below adds only activities missing from the previous
        // query.
        shareTargets.clear();
        AppData.logError(logTag, "update_packages packages.clear time = " + (System.currentTimeMillis() - start_time));
        start_time = System.currentTimeMillis();
        for (ResolveInfo availableActivity : resolveInfos) {
            // Only activities whose class name was absent from the previous query get a target;
            // preferred labels go to otherShareTargets and the rest go to appShareTargets.
            if(isNotYetListed(availableActivity)) {
                ShareTarget target = new ShareTarget(availableActivity.loadLabel(pm).toString(), availableActivity.loadIcon(pm), availableActivity);
                (!isPreferredTarget(target.name) ? appShareTargets : otherShareTargets).add(target);
            }
        }
        // Stored after the loop, so the loop compared against the previous query, not this one.
        lastResolvedActivities = resolveInfos;
        AppData.logError(logTag, "update_packages new models search time = " + (System.currentTimeMillis() - start_time));
        start_time = System.currentTimeMillis();
        Collections.sort(appShareTargets, new ShareTargetComparator());
        // Replaces the preferred list with at most one entry per name, in pickPreferredTargets'
        // fixed order; any extra matches are dropped.
        otherShareTargets = pickPreferredTargets(otherShareTargets);
        AppData.logError(logTag, "update_packages sort time = " + (System.currentTimeMillis() - start_time));
        start_time = System.currentTimeMillis();
        // After these five calls, no label appears twice within the app or preferred list, and no
        // label sits in two of the three lists. The preferred list loses predefined names, and the
        // app list loses both preferred and predefined names.
        removeDuplicateTargets(appShareTargets);
        removeDuplicateTargets(otherShareTargets);
        removeTargetsIn(otherShareTargets, predefinedShareTargets);
        removeTargetsIn(appShareTargets, otherShareTargets);
        removeTargetsIn(appShareTargets, predefinedShareTargets);
        // Each addAll inserts at index 0, so the last one ends up first: predefined, then
        // preferred, then app targets.
        shareTargets.addAll(0, appShareTargets);
        shareTargets.addAll(0, otherShareTargets);
        shareTargets.addAll(0, predefinedShareTargets);
        AppData.logError(logTag, "update_packages add packages time = " + (System.currentTimeMillis() - start_time));
        start_time = System.currentTimeMillis();
        AppData.logError(logTag, "update_packages all time = " + (System.currentTimeMillis() - startTime));
    }

    private static boolean isPreferredTarget(String name){
        // Eight names need an exact label, while any label containing Dropbox or Evernote also
        // counts.
        return name.contentEquals("Gmail") || name.contentEquals("Viber")
                || name.contentEquals("Skype") || name.contentEquals("OneDrive") || name.contentEquals("Drive") || name.contentEquals("Bluetooth")
                || name.contentEquals("Android Beam") || name.contentEquals("Mail") || name.contains("Dropbox") || name.contains("Evernote");
    }

    /**
     * Returns the first target matching each name, in the listed order. A name with no match
     * contributes nothing, so the result holds 0 to 11 entries.
     */
    private static ArrayList<ShareTarget> pickPreferredTargets(ArrayList<ShareTarget> installedOtherApps) {
        // Most names need an exact label, but Dropbox and Evernote match by substring. With labels
        // Dropbox and Add to Dropbox in that order, only Dropbox is kept.
        ArrayList<ShareTarget> picked = new ArrayList<>();
        ArrayList<TargetMatch> foundPreferredTargets = new ArrayList<>();
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Gmail", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Dropbox", false));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Evernote", false));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "OneDrive", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Drive", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Skype", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Viber", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Bluetooth", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Android Beam", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "Mail", true));
        foundPreferredTargets.add(findShareTarget(installedOtherApps, "ES Sender", true));

        for (int i = 0; i < foundPreferredTargets.size(); i++) {
            if (foundPreferredTargets.get(i).found)
                picked.add(installedOtherApps.get(foundPreferredTargets.get(i).index));
        }

        return picked;
    }

    /**
     * Result of findShareTarget; index is -1 and meaningless unless found is true.
     */
    private static class TargetMatch{
        int index;
        boolean found;

        TargetMatch(int index, boolean found) {
            this.index = index;
            this.found = found;
        }
    }

    private static TargetMatch findShareTarget(ArrayList<ShareTarget> installedOtherApps, String name, boolean exactly) {
        for (int j = 0; j < installedOtherApps.size(); j++) {
            String search_name = installedOtherApps.get(j).name;
            // exactly chooses contentEquals over contains, and the first index that matches wins.
            if (exactly ? search_name.contentEquals(name) : search_name.contains(name))
                return new TargetMatch(j, true);
        }
        return new TargetMatch(-1, false);
    }

    /**
     * When an entry's label reappears later, the earlier entry is removed and i steps back so the
     * entry that slid into its place is checked. The last occurrence survives; for example, [A, B,
     * A] becomes [B, A].
     */
    private static void removeDuplicateTargets(List<ShareTarget> data) {
        for (int i = 0; i < data.size(); i++) {
            ShareTarget a = data.get(i);
            for (int j = i + 1; j < data.size(); j++) {
                ShareTarget b = data.get(j);
                if (a.name.contentEquals(b.name)){
                    data.remove(i);
                    i--;
                    j = data.size();
                }
            }
        }
    }

    /**
     * Removes from data every entry whose label equals any label in dataToRemove, leaving
     * dataToRemove unchanged. i steps back after each removal so no entry is skipped.
     */
    private static void removeTargetsIn(List<ShareTarget> data, List<ShareTarget> dataToRemove) {
        for (int i = 0; i < data.size(); i++) {
            ShareTarget a = data.get(i);
            for (int j = 0; j < dataToRemove.size(); j++) {
                ShareTarget b = dataToRemove.get(j);
                if (a.name.contentEquals(b.name)){
                    data.remove(i);
                    i--;
                    j = dataToRemove.size();
                }
            }
        }
    }

    private void addCustomShareTargets(PackageManager pm, List<ResolveInfo> resolveInfos) {
        // Hand-built ResolveInfo entries that carry only an ActivityInfo with its package and
        // class names set.
        ResolveInfo files_openin = new ResolveInfo(); /* Fake package info to launch "open-in" activity. */
        try {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = "com.alreno.photoscannerpdftrial";
            activity.name = "com.alreno.photoscannerpdftrial.OpenInActivity";
            files_openin.activityInfo = activity;
        } catch (Exception e) { }

        ResolveInfo tosd = new ResolveInfo();/* Fake package info for the "SD" target. */
        try {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = "com.alreno.photoscannerpdftrial";
            activity.name = "org.vudroid.core.MainBrowserActivity";
            tosd.activityInfo = activity;
        } catch (Exception e) { }

        // Eleven targets are inserted at positions 0 to 10 in the order written, ahead of any
        // entries already in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int i = 0;

            // findActivityByPackage gives null when the package is not among the query results, so
            // these targets may carry no ResolveInfo.
            predefinedShareTargets.add(i, new ShareTarget("Dropbox", getResources().getDrawable(R.drawable.share_icon_dropbox), findActivityByPackage(pm, resolveInfos, "com.dropbox.android")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Evernote", getResources().getDrawable(R.drawable.share_icon_evernote), findActivityByPackage(pm, resolveInfos, "com.evernote")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Drive", getResources().getDrawable(R.drawable.share_icon_drive), findActivityByPackage(pm, resolveInfos, "com.google.android.apps.docs")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Box", getResources().getDrawable(R.drawable.share_icon_box), findActivityByPackage(pm, resolveInfos, "com.box.android")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("OneDrive", getResources().getDrawable(R.drawable.share_icon_onedrive), findActivityByPackage(pm, resolveInfos, "com.microsoft.skydrive")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Viber", getResources().getDrawable(R.drawable.share_icon_viber), findActivityByPackage(pm, resolveInfos, "com.viber.voip")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Telegram", getResources().getDrawable(R.drawable.share_icon_telegram), findActivityByPackage(pm, resolveInfos, "org.telegram.messenger")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Gmail", getResources().getDrawable(R.drawable.share_icon_gmail), findActivityByPackage(pm, resolveInfos, "com.google.android.gm")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget(getResources().getString(R.string.openIn), getResources().getDrawable(R.drawable.share_icon_openin), files_openin));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("SD", getResources().getDrawable(R.drawable.share_icon_tosd), tosd));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Skype", getResources().getDrawable(R.drawable.share_icon_skype), findActivityByPackage(pm, resolveInfos, "com.skype.raider")));
            i++;
        } else {
            int i = 0;

            predefinedShareTargets.add(i, new ShareTarget("Dropbox", getResources().getDrawable(R.drawable.share_icon_dropbox), findActivityByPackage(pm, resolveInfos, "com.dropbox.android")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Evernote", getResources().getDrawable(R.drawable.share_icon_evernote), findActivityByPackage(pm, resolveInfos, "com.evernote")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Drive", getResources().getDrawable(R.drawable.share_icon_drive), findActivityByPackage(pm, resolveInfos, "com.google.android.apps.docs")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Box", getResources().getDrawable(R.drawable.share_icon_box), findActivityByPackage(pm, resolveInfos, "com.box.android")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("OneDrive", getResources().getDrawable(R.drawable.share_icon_onedrive), findActivityByPackage(pm, resolveInfos, "com.microsoft.skydrive")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Viber", getResources().getDrawable(R.drawable.share_icon_viber), findActivityByPackage(pm, resolveInfos, "com.viber.voip")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Telegram", getResources().getDrawable(R.drawable.share_icon_telegram), findActivityByPackage(pm, resolveInfos, "org.telegram.messenger")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Gmail", getResources().getDrawable(R.drawable.share_icon_gmail), findActivityByPackage(pm, resolveInfos, "com.google.android.gm")));
            i++;
            predefinedShareTargets.add(i, new ShareTarget(getResources().getString(R.string.openIn), getResources().getDrawable(R.drawable.share_icon_openin), files_openin));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("SD", getResources().getDrawable(R.drawable.share_icon_tosd), tosd));
            i++;
            predefinedShareTargets.add(i, new ShareTarget("Skype", getResources().getDrawable(R.drawable.share_icon_skype), findActivityByPackage(pm, resolveInfos, "com.skype.raider")));
            i++;
        }

    }

    /**
     * Scans the whole list without stopping, so with several matches the last one is returned;
     * returns null when none match.
     */
    public ResolveInfo findActivityByPackage(PackageManager pm, List<ResolveInfo> resolveInfos, String packageName){
        ResolveInfo info = null;
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.packageName.contentEquals(packageName)){
                info = resolveInfo;
            }
        }
        return info;
    }
    /**
     * Compares only activity class names against lastResolvedActivities, so two entries from the
     * same query never rule each other out.
     */
    private static boolean isNotYetListed(ResolveInfo resolveInfo) {
        String name = resolveInfo.activityInfo.name;
        for (ResolveInfo resolveInfo_ : lastResolvedActivities){
            if (resolveInfo_.activityInfo.name.contentEquals(resolveInfo.activityInfo.name)) return false;
        }
        return true;
    }

    /**
     * The predefined targets must exist before updateShareTargets runs, because it strips their
     * labels from the other lists and puts them first. refreshShareTargets skips this step, so
     * they are not added again on refresh.
     */
    public void loadShareTargets(Context context){
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = queryShareActivities(context);
        addCustomShareTargets(pm, resolveInfos);
        updateShareTargets(context, pm, resolveInfos);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because r() and the background share-target load both read it.
        appContext = getApplicationContext();
        SettingsPrefs.init(this);
        mainModeTitle = getString(StringIds.h);
        contourColor = getResources().getColor(R.color.contour_color);
        // registerDefaultNetworkCallback needs API 24, so older devices skip the registration
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkMonitor);
        }

        folderExistsMessage = getString(R.string.folderAlreadyExists);
        readyMessage = getString(R.string.Ready);
        accentColor = getResources().getColor(R.color.new_accent);
        // Both accent fields read the same colour resource.
        accentColorAlt = getResources().getColor(R.color.new_accent);
        int transparent = getResources().getColor(R.color.transparent_color);
        addPhotoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_a_photo);
        scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_256);
        filterNames[0] = getResources().getString(R.string.filtersOriginal);
        filterNames[1] = getResources().getString(R.string.filtersBW);
        filterNames[2] = getResources().getString(R.string.filtersColour);
        filterNames[3] = getResources().getString(R.string.filtersBWdewarped);

        // Keeps the package query and the per-activity label and icon loading off the main thread.
        new AsyncTask<Void, Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                loadShareTargets(appContext);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
