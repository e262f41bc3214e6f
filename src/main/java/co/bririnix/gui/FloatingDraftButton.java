/*
 * Lets the user drag the button by touch. On a press it records the finger's raw screen position
 * and the button's own X and Y. A move farther than the system touch slop starts a drag, and from
 * then on the button's position is its start plus the finger travel, kept inside the parent. Raw
 * coordinates are used because the view moves under the finger, so coordinates relative to the
 * view would shift. Lifting or cancelling ends the drag, and any gesture that never became a drag
 * goes to the normal button handling.
 */
package co.bririnix.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Floating action button that the user can drag anywhere inside its parent. A tap still clicks;
 * a drag does not.
 */
public class FloatingDraftButton extends FloatingActionButton {

    /**
     * Minimum finger travel in pixels, from ViewConfiguration, before a press counts as a drag.
     */
    private final int mTouchSlop;
    private float mDownRawX;
    private float mDownRawY;
    private float mStartX;
    private float mStartY;
    private boolean mDragging;

    public FloatingDraftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Straight-line distance: dx 6 and dy 8 give 10 px, which starts a drag if the
                // slop is below 10.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    // Keeps a scrolling parent from taking over the gesture while the button is
                    // being moved.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The button lets go of the press, so no click or long click follows.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    View parent = (View) getParent();
                    // Clamped to the parent's bounds. For example, in a parent 1000 px wide a 150
                    // px button starting at 800 with dx 120 would reach 920, so it stops at 850.
                    setX(Math.max(0, Math.min(mStartX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(mStartY + dy, parent.getHeight() - getHeight())));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The lift of a drag is consumed, so the button's own handler never sees it.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
