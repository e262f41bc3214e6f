/*
 * Keeps a detached copy of the current section's header drawn over the top of the list and slides
 * it up as the next header arrives. On each scroll or layout pass, updatePinnedView walks back to
 * the nearest pinned row, builds and measures a view for it, and finds the push-up offset.
 * dispatchDraw then paints it over the children. Adapter, data and size changes drop the cached
 * view through resetPinnedView, so the next pass rebuilds it.
 */
package co.bririnix.gui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section being read pinned at its top; the next header
 * pushes it out as it scrolls up. Headers are the rows whose view type the adapter marks as
 * pinned.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Only adapters implementing this get a pinned header; with any other adapter updatePinnedView
     * draws none.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Never added as a child, so the list neither recycles it nor lays it out; dispatchDraw alone
     * paints it.
     */
    private View mPinnedView;
    private int mPinnedPosition = -1;
    /**
     * Zero or negative: how many pixels the next header has pushed the pinned one up.
     */
    private int mPinnedOffset;
    private ListAdapter mAdapter;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetPinnedView();
        }

        @Override
        public void onInvalidated() {
            resetPinnedView();
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ListView also reports layout passes through this listener, so the pinned header follows
        // both scrolling and data changes.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedView(firstVisibleItem);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unhooked first, or the old adapter would keep clearing this list's header.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        resetPinnedView();
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header was measured at the old width, so it is dropped and rebuilt on the next
        // scroll pass.
        resetPinnedView();
    }

    private void resetPinnedView() {
        mPinnedView = null;
        mPinnedPosition = -1;
    }

    private void updatePinnedView(int firstVisibleItem) {
        if (!(mAdapter instanceof PinnedSectionListAdapter) || getChildCount() == 0 || getWidth() == 0) {
            mPinnedView = null;
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) mAdapter;
        int section = firstVisibleItem;
        // Example: first visible row 7 with headers at 0 and 5 stops the walk at 5.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            if (mPinnedView != null) {
                resetPinnedView();
                invalidate();
            }
            return;
        }
        // Rebuilt only on a section change or after a reset; otherwise the cached view is reused.
        if (section != mPinnedPosition || mPinnedView == null) {
            mPinnedView = buildPinnedView(section);
            mPinnedPosition = section;
        }
        mPinnedOffset = 0;
        // Child i shows position firstVisibleItem + i, so from i = 1 this finds the first header
        // below the top row. Example: pinned height 40, that header's top 25 px below the padding,
        // offset 25 - 40 = -15, so the pinned header is drawn 15 px higher and its bottom meets
        // the next one.
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < mPinnedView.getHeight()) {
                    mPinnedOffset = top - mPinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        if (position >= adapter.getCount()) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        return viewType >= 0 && adapter.isItemViewTypePinned(viewType);
    }

    private View buildPinnedView(int position) {
        // A null convertView gives a fresh view, not one the list is showing.
        View view = mAdapter.getView(position, null, this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A fixed positive height is kept; wrap or match heights measure unspecified, to the
        // content's own height.
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it covers the rows beneath; the clip keeps it within its own
        // bounds.
        if (mPinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
