package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.G_2;
import androidx.core.content.ContextCompat;

public final class ResourceCompat {
    public static ColorStateList getColor(
            final Context context, final int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    public static Drawable getDrawable(final Context context, final int id) {
        return G_2.g().i(context, id);
    }
}
