/*
 * Draws a single label: text on a background built from a fixed red colour, plus a lock bitmap
 * when the label comes from a GroupModel that requires a code. Either constructor stores its
 * source and then runs initLabelView, which sets up the paints and padding and pushes the text
 * through setText. Measurement sizes the view from the text width, the padding and the lock
 * bitmap. The ascent saved during height measurement is what onDraw uses to place the text
 * baseline.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import co.bririnix.R;
import co.bririnix.models.GroupModel;
import co.bririnix.utils.Log;

public class LabelView extends  View{
    private   GroupModel mGroupModel;
    private String mText;
    private Paint mTextPaint;
    private Paint mRectPaint;
    private Paint mBitmapPaint;
    private int mWidth;
    private int mHeight;
    private int mAscent;
    private int mBackgroundColor;
    private Bitmap mLockBitmap;
    /**
     * Stores the model before initLabelView, because initLabelView reads mGroupModel to set the
     * tag and text.
     */
    public LabelView(Context context,GroupModel groupModel) {
        super(context);
        this.mGroupModel=groupModel;
        initLabelView();
    }
    public LabelView(Context context,String text) {
        super(context);
        this.mText=text;
        initLabelView();
    }
    /**
     * Both constructors must reach this method, because every paint and the lock bitmap used by
     * measuring and drawing are created here.
     */
    private final void initLabelView(){
        mLockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lock_white);
        mBackgroundColor = Color.parseColor("#EF6A66");
        mTextPaint=new Paint();
        mTextPaint.setAntiAlias(true);
        final int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());

        mTextPaint.setTextSize(textSize);

        // If the asset font cannot be loaded, the error is logged and typeface stays null.
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Brandon_reg.otf");
        } catch (Exception e) {
            Log.e(LabelView.class, "Could not get typeface: " + e.getMessage());
        }
        mTextPaint.setTypeface(typeface);
        mTextPaint.setColor(Color.WHITE);
        // The right padding of -5 pulls the measured width in by 5 px. That offset is what lets
        // the lock sit over the trailing spaces added to the group name below.
        setPadding(10,10,-5,15);

        mRectPaint=new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setColor(mBackgroundColor);
        mRectPaint.setTextAlign(Paint.Align.CENTER);
        mRectPaint.setStyle(Paint.Style.FILL);

        mBitmapPaint=new Paint();
        mBitmapPaint.setAntiAlias(true);
        setTextColor(Color.WHITE);
        setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
        if(mGroupModel!=null){
            setTag(mGroupModel);
            // The three trailing spaces widen the measured text, so the lock drawn in onDraw lands
            // over blank space rather than over the name.
            setText(mGroupModel.getName() + (mGroupModel.isRequireCode() ? "   " : ""));
        }
        // When the group constructor is used, mText has already been set by the setText call
        // above. In that case this block runs as well and replaces the tag with the text string.
        if(mText!=null){
            setTag(mText);
            setText(mText);
        }
    }
    /**
     * Text changes alter the measured width, so a new layout pass is requested along with a
     * redraw.
     */
    public void setText(String text){
        mText=text;
        requestLayout();
        invalidate();
    }
    public void setTextSize(int text_size){
        mTextPaint.setTextSize(text_size);
        requestLayout();
        invalidate();
    }
    /**
     * Colour does not affect size, so only a redraw is requested.
     */
    public void setTextColor(int text_color){
        mTextPaint.setColor(text_color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth=measureWidth(widthMeasureSpec);
        mHeight=measureHeight(heightMeasureSpec);
        setMeasuredDimension(mWidth,mHeight);
    }

    /**
     * 測量寬度
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        //模式
        int specModel = MeasureSpec.getMode(widthMeasureSpec);
        //warp_content fill_parent
        //建議的大小
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specModel == MeasureSpec.EXACTLY) {
            //MATCH_PARENT fill_parent
            result = specSize;
        } else {
            //內容的寬度+padding宽度
            int valueWidth = (int) mTextPaint.measureText(mText) +getPaddingLeft()+getPaddingRight()+mLockBitmap.getWidth();
            if (specModel == MeasureSpec.AT_MOST) {
                //warp_content
                result = Math.min(valueWidth, specSize);
            } else {
                //建議值的大小
                result = valueWidth;
            }
        }
        return result;
    }
    /**
     *  測量高度
     */
    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specModel = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        // Paint.ascent() is negative. It is kept here for onDraw to turn the top padding into a
        // baseline.
        mAscent=(int) mTextPaint.ascent();
        if (specModel == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Height is taken from the lock bitmap plus padding, not from the text size.
            int valueHeight = mLockBitmap.getHeight()+getPaddingTop()+getPaddingBottom();
            if (specModel == MeasureSpec.AT_MOST) {
                result = Math.min(valueHeight, specSize);
            } else {
                //建議值的大小
                result = valueHeight;
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth=canvas.getWidth();
        mHeight=canvas.getHeight();
        // The background is replaced with a drawable built from mBackgroundColor on each draw.
        setBackgroundDrawable( CustomDrawable.getJDrawable().fillRoundRect(mBackgroundColor));
        // Subtracting the negative ascent puts the top of the text at the top padding. For
        // example, padding 10 and ascent -13 give a baseline at 23.
        canvas.drawText(mText,getPaddingLeft(),getPaddingTop()-mAscent,mTextPaint);
        if(mGroupModel!=null&&mGroupModel.isRequireCode()){
            // With text 100 px wide, x is 100 + 10 - 5 = 105. The lock is then drawn at 95, inside
            // the width reserved by measureWidth.
            int x=(int) mTextPaint.measureText(mText)+getPaddingLeft()+getPaddingRight();
            canvas.drawBitmap(mLockBitmap, x-10, getPaddingTop()+5, mBitmapPaint);
        }
    }
}
