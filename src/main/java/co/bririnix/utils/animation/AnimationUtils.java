package co.bririnix.utils.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Animations built in code.
 */
public class AnimationUtils {

    /**
     * Makes the loading icon pulse (grow and shrink around its centre) until it is detached.
     */
    public static void loadingAnimation(Context context, ImageView imageView) {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(pulse);
    }
}
