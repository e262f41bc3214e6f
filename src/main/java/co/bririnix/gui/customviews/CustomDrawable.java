package co.bririnix.gui.customviews;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds simple shape backgrounds in code.
 */
public class CustomDrawable {

    private static final CustomDrawable INSTANCE = new CustomDrawable();

    public static CustomDrawable getJDrawable() {
        return INSTANCE;
    }

    /**
     * A rectangle filled with the colour, corners rounded by 5dp.
     */
    public Drawable fillRoundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(5 * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
