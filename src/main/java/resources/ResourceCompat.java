/*
 * Static helpers that load resources by id: color state lists through ContextCompat, and drawables
 * through AppCompat's ResourceManagerInternal singleton.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

public final class ResourceCompat {
    public static ColorStateList getColor(
            final Context context, final int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    public static Drawable getDrawable(final Context context, final int id) {
        return ResourceManagerInternal.get().getDrawable(context, id);
    }
}
