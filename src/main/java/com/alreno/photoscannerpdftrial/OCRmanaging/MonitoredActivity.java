package com.alreno.photoscannerpdftrial.OCRmanaging;

import com.alreno.photoscannerpdftrial.custom_activities.AdBannerAndToolbarActivity;

/**
 * Base of the screens that run recognition: a toolbar-and-banner screen that names itself for
 * monitoring.
 */
public abstract class MonitoredActivity extends AdBannerAndToolbarActivity {
    public abstract String getScreenName();
}
