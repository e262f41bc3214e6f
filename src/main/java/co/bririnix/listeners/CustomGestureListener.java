/*
 * Turns horizontal fling gestures into swipe events posted on the default EventBus; every other
 * gesture callback does nothing.
 */
package co.bririnix.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import co.bririnix.models.EventBusQuestionSwipe;
import co.bririnix.utils.Log;

import org.greenrobot.eventbus.EventBus;

public class CustomGestureListener implements GestureDetector.OnGestureListener {
	
	
	/**
	 * Direction codes carried by EventBusQuestionSwipe: LEFT for right-to-left flings, RIGHT for
	 * left-to-right ones.
	 */
	private final int LEFT = 3;
	private final int RIGHT = 4;
	Context context;
	
	
	public CustomGestureListener(Context context) {
		this.context = context;
	}


	@Override
    public boolean onDown(MotionEvent arg0) {
    	return false;
    }

	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Returning true consumes the fling even when an event is missing, so nothing is posted.
		if(e1 == null || e2 == null) return true;
		
		
		// A fling from y=100 to y=450 moves 350 pixels vertically and posts nothing.
		if(Math.abs(e1.getY() - e2.getY()) > 300) return true; // Too much y displacement
		
		// Start x minus end x above 200 means a leftward fling, e.g. 500 to 250 gives 250 and
		// posts LEFT.
		if(e1.getX() - e2.getX() > 200)
		{
			EventBus.getDefault().post(new EventBusQuestionSwipe(LEFT));
			Log.e(getClass(), "left");
			return true;
		}
		if(e2.getX() - e1.getX() > 200)
		{
			EventBus.getDefault().post(new EventBusQuestionSwipe(RIGHT));
			Log.e(getClass(), "right");
		
		}
	

		
		return true;
    }

	@Override
    public void onLongPress(MotionEvent e) {
    	
    }

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
    	
	    return false;
    }

	@Override
    public void onShowPress(MotionEvent e) {
    	
    }

	@Override
    public boolean onSingleTapUp(MotionEvent e) {
    	
	    return false;
    }
}
