// Replacement for the SwipeRefreshPlus widget: SwipeRefreshLayout's pull down to refresh, plus pull up at the end to load more.
package me.guhy.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Holds one scrolling child, as SwipeRefreshLayout does; the load-more spinner shows under its bottom edge. */
public class SwipeRefreshPlus extends SwipeRefreshLayout {
    /**
     * Forwards SwipeRefreshLayout's refresh to onPullDownToRefresh. An upward drag that ends where
     * the child cannot scroll further shows a ProgressBar laid over the bottom edge and calls
     * onPullUpToRefresh, and no second load starts until setLoadMore(false) is called.
     */
    public interface OnRefreshListener {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private View mTarget;
    private ProgressBar mLoadMoreView;
    private boolean mLoadingMore;
    private float mDownY;

    public SwipeRefreshPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTarget = getChildAt(getChildCount() - 1);
        mLoadMoreView = new ProgressBar(getContext());
        mLoadMoreView.setVisibility(GONE);
        addView(mLoadMoreView);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        mListener = listener;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onPullDownToRefresh();
            }
        });
    }

    public void setRefresh(boolean refreshing) {
        setRefreshing(refreshing);
    }

    public void setLoadMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        mLoadMoreView.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    /** An upward drag past the touch slop, ending where the child cannot scroll further down, loads more. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null && !mLoadingMore
                && !isRefreshing() && mDownY - ev.getY() > mTouchSlop && !mTarget.canScrollVertically(1)) {
            setLoadMore(true);
            mListener.onPullUpToRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(mLoadMoreView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = mLoadMoreView.getMeasuredWidth();
        int height = mLoadMoreView.getMeasuredHeight();
        int x = (getMeasuredWidth() - width) / 2;
        int y = getMeasuredHeight() - getPaddingBottom() - height;
        mLoadMoreView.layout(x, y, x + width, y + height);
    }
}
