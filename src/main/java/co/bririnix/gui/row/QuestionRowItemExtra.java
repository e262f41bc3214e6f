/*
 * Builds a question row from the same item_question layout as QuestionRowItem and looks up more of
 * its ids. These add the text container, the favor and report views, a ReselectableSpinner, a
 * divider and a selection container. Unlike QuestionRowItem, it makes function_layout visible in
 * the constructor, so that container shows by default; callers fill or hide everything else.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.bririnix.R;
import co.bririnix.gui.customviews.ReselectableSpinner;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class QuestionRowItemExtra extends BaseLinearLayout {

    public CustomTextView tv;
    public ImageView iv;
    public CustomTextView q1;
    public CustomTextView q2;
    public CustomTextView q3;
    public CustomTextView q4;
    public LinearLayout textLayout;

    public ImageView clickImg;
    public LinearLayout answerLayout;
    public ReselectableSpinner spinner;
    public ImageView favor;
    public FrameLayout report;
    public LinearLayout selectLayout;
    public View divide;
    public RelativeLayout functionLayout;

    public QuestionRowItemExtra(Context context) {
        super(context);
        initLayout(context, R.layout.item_question);
        tv = (CustomTextView) findViewById(R.id.txt);
        iv = (ImageView) findViewById(R.id.iv);
        q1 = (CustomTextView) findViewById(R.id.q1);
        q2 = (CustomTextView) findViewById(R.id.q2);
        q3 = (CustomTextView) findViewById(R.id.q3);
        q4 = (CustomTextView) findViewById(R.id.q4);
        textLayout = (LinearLayout) findViewById(R.id.layout_text);
        clickImg = (ImageView) findViewById(R.id.clickedimg);
        answerLayout = (LinearLayout) findViewById(R.id.layout_answer);
        functionLayout = (RelativeLayout) findViewById(R.id.function_layout);
        favor = (ImageView) findViewById(R.id.img_favor);
        report = (FrameLayout) findViewById(R.id.img_report);
        // function_layout is made visible here whatever the layout sets. item_question must
        // contain this id, because a missing view throws NullPointerException on this call.
        functionLayout.setVisibility(VISIBLE);
        // ellipsis_spinner must be a ReselectableSpinner in item_question, or this cast fails
        // during construction.
        spinner = (ReselectableSpinner) findViewById(R.id.ellipsis_spinner);
        divide = (View) findViewById(R.id.row_question_divide);
        selectLayout = (LinearLayout) findViewById(R.id.select_layout);
    }


}
