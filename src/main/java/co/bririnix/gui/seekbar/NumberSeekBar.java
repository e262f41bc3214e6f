/*
 * Draws progress + 1 above the thumb, so progress 0..max reads 1..max+1. The constructor adds one
 * line of text to the top padding to make room.
 */
package co.bririnix.gui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar for a 1..max+1 rating that writes the chosen number above its thumb. With
 * setTouchAble(false) it only shows its value.
 */
public class NumberSeekBar extends SeekBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mTouchAble = true;

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        // Room above the bar for the number.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) mTextPaint.getFontSpacing(),
                getPaddingRight(), getPaddingBottom());
    }

    public void setTouchAble(boolean touchAble) {
        mTouchAble = touchAble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable the event is returned unconsumed and super never sees it, so touch
        // cannot change the value.
        return mTouchAble && super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getThumb() != null) {
            // Thumb bounds are in the track's coordinates, so the left padding is added and the
            // thumb offset taken off to centre the text on the thumb.
            float x = getThumb().getBounds().centerX() + getPaddingLeft() - getThumbOffset();
            // y = -ascent puts the text's top at the view's top edge, inside the added padding.
            canvas.drawText(String.valueOf(getProgress() + 1), x, -mTextPaint.ascent(), mTextPaint);
        }
    }
}
