/*
 * Pull-to-refresh driven entirely by touch events. A press or move while the list is scrolled to
 * the top records a start Y. Later moves turn half the finger travel into extra top padding, and
 * while that stretch is positive the list's own scrolling is cancelled and the moves are consumed.
 * On a lift the padding returns to its base value, and a stretch of at least 60 dp calls the
 * listener. mRefreshing then blocks new pulls until onRefreshComplete is called.
 */
package co.bririnix.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull to refresh: dragging down from the top stretches the list, and letting go
 * after a long enough pull calls the OnRefreshListener. No new pull starts until
 * onRefreshComplete.
 */
public class SparkPullRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Finger travel per pixel of stretch.
     */
    private static final float PULL_RATIO = 2f;

    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    /**
     * A value of -1 means there is no anchor; zero or more is the Y at which the list was seen at
     * its top.
     */
    private float mStartY = -1;
    private int mPull;
    /**
     * The top padding from the layout; the stretch is added to it, and isAtTop compares the first
     * row against it.
     */
    private final int mBasePaddingTop;
    private final int mRefreshDistance;

    public SparkPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBasePaddingTop = getPaddingTop();
        // 60 dp of stretch; at density 3 that is 180 px of padding, or 360 px of finger travel.
        mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that started with the list scrolled down can still begin a pull once
                // the list reaches its top.
                if (mStartY < 0 && isAtTop()) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0 && !mRefreshing) {
                    // For example, 250 px of finger travel gives a stretch of 125 px; an upward
                    // move gives a negative value, which becomes a stretch of 0.
                    int pull = (int) ((ev.getY() - mStartY) / PULL_RATIO);
                    boolean wasPulling = mPull > 0;
                    setPull(Math.max(pull, 0));
                    if (pull > 0) {
                        // On the first move that stretches the list, a cancel makes the ListView
                        // drop its own scroll and press state.
                        if (!wasPulling) {
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real lift can refresh; a cancel just snaps the list back.
                boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing
                        && mPull >= mRefreshDistance && mOnRefreshListener != null;
                setPull(0);
                mStartY = -1;
                if (refresh) {
                    mRefreshing = true;
                    mOnRefreshListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= mBasePaddingTop);
    }

    private void setPull(int pull) {
        // Skipping unchanged values avoids a padding update on every move.
        if (pull != mPull) {
            mPull = pull;
            setPadding(getPaddingLeft(), mBasePaddingTop + pull, getPaddingRight(), getPaddingBottom());
        }
    }
}
