package co.bririnix.gui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import co.bririnix.listeners.CustomGestureListener;

/**
 * ListView that also watches its touches for horizontal flings; CustomGestureListener posts
 * them as EventBusQuestionSwipe, so a swipe over the question lists switches their tab.
 */
public class CustomListView extends ListView {

    private final GestureDetector mGestureDetector;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new CustomGestureListener(context));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
