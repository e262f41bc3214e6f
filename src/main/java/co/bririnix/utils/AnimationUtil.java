package co.bririnix.utils;

import android.app.Activity;
import android.view.View;

import co.bririnix.gui.FloatingDraftButton;

/**
 * Animations of the floating draft button.
 */
public class AnimationUtil {

    /**
     * Slides the button to the nearer side of its parent, so it stops covering the middle of the
     * list.
     */
    public static void slideButtons(Activity activity, FloatingDraftButton button) {
        View parent = (View) button.getParent();
        float left = parent.getPaddingLeft();
        float right = parent.getWidth() - parent.getPaddingRight() - button.getWidth();
        float centre = button.getX() + button.getWidth() / 2f;
        button.animate()
                .x(centre < parent.getWidth() / 2f ? left : right)
                .setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime))
                .start();
    }
}
