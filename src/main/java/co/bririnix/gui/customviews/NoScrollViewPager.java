/*
 * Lets user swiping be switched off through setScanScroll. While swiping is off, scrollTo is
 * ignored and touch events are refused. A short toast explains the refusal. The time of the last
 * toast is static, so the two-second limit is shared by every instance.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import co.bririnix.R;

public class NoScrollViewPager extends ViewPager {
    private boolean isCanScroll = true;
    private Context context;
    private static double lastDisplayTime = 0;
    private static final double displayDuration = 2000;
    public NoScrollViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While scrolling is disabled, any scrollTo request leaves the pager at its current
        // offset.
        if (isCanScroll) {
            super.scrollTo(x, y);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCanScroll) {
            double currentTime = System.currentTimeMillis();
            double intervalTime = currentTime - lastDisplayTime;
            // With a 2000 ms limit, a touch 1500 ms after the last toast shows nothing, while one
            // 2500 ms after it shows the toast again.
            if (intervalTime > displayDuration) {
                Toast.makeText(context, context.getString(R.string.toast_cannot_swipe), Toast.LENGTH_SHORT).show();
                lastDisplayTime = currentTime;
            }
            // Returning false tells the framework the event was not consumed.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
