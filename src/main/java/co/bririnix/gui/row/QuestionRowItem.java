/*
 * Builds a question row from item_question with a question text and image, four answer text views,
 * a clicked-state image and the answer container, all public for callers to fill.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class QuestionRowItem extends BaseLinearLayout {

    public CustomTextView tv;
    public ImageView iv;
    public CustomTextView q1;
    public CustomTextView q2;
    public CustomTextView q3;
    public CustomTextView q4;
    public ImageView clickImg;
    public LinearLayout answerLayout;


    public QuestionRowItem(Context context) {
        super(context);
        // QuestionRowItemExtra loads this same layout and looks up more of its ids, so changes to
        // item_question affect both rows.
        initLayout(context, R.layout.item_question);
        tv = (CustomTextView) findViewById(R.id.txt);
        iv = (ImageView) findViewById(R.id.iv);
        q1 = (CustomTextView) findViewById(R.id.q1);
        q2 = (CustomTextView) findViewById(R.id.q2);
        q3 = (CustomTextView) findViewById(R.id.q3);
        q4 = (CustomTextView) findViewById(R.id.q4);
        clickImg = (ImageView) findViewById(R.id.clickedimg);
        answerLayout = (LinearLayout) findViewById(R.id.layout_answer);
    }


}
