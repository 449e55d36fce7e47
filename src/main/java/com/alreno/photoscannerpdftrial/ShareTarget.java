package com.alreno.photoscannerpdftrial;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One entry of the share list: the label shown (also the name targets are matched by), its icon
 * and the activity that receives the share (null for a target with no installed app).
 */
public class ShareTarget {
    public String label;
    public String name;
    public Drawable icon;
    public ResolveInfo resolveInfo;

    public ShareTarget(String label, Drawable icon, ResolveInfo resolveInfo) {
        this.label = label;
        this.name = label;
        this.icon = icon;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public String toString() {
        // If resolveInfo is null, the text "null" is printed for its fields. A null label does not
        // throw; the text "null" is printed instead.
        return ShareTarget.class.getSimpleName() + " : name = " + label + "; resolvePackageName = " + (resolveInfo == null ? null : resolveInfo.resolvePackageName) + "; info : " + resolveInfo;
    }
}
