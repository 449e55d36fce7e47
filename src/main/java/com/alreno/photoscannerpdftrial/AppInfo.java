package com.alreno.photoscannerpdftrial;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {
    public String appName;
    public Drawable icon;
    public ResolveInfo resolveInfo;

    public AppInfo(String appName, Drawable icon, ResolveInfo resolveInfo) {
        this.appName = appName;
        this.icon = icon;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public String toString() {
        // This line throws a NullPointerException if resolveInfo is null. A null appName does not
        // throw; the text "null" is printed instead.
        return AppInfo.class.getSimpleName() + " : name = " + appName + "; resolvePackageName = " + resolveInfo.resolvePackageName + "; info : " + resolveInfo.toString();
    }
}
