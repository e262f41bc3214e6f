/*
 * Builds a chat row with a message text and up to four answer lines, q1 to q4, plus three extra
 * views, q2View to q4View, that are hidden together with them. It reads black, grey and violet
 * from resources once at construction. Its methods recolor and hide lines to show states:
 * initAnswer hides every line, HighLightAnswer makes one chosen line black,
 * UpdateAnswerColorToViolet turns all four violet, and updateStatus reuses q1 as a single status
 * line. Each method sets only what it touches, so what the row shows depends on which calls ran
 * before.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;

public class QuestionChatRowItemNew extends BaseLinearLayout {

    public TextView mMessagesText;
    public TextView mMessagesStatus;
    public TextView q1;
    public TextView q2;
    public TextView q3;
    public TextView q4;
    public TextView note;
    public View q2View;
    public View q3View;
    public View q4View;
    public LinearLayout answerLayout;
    /**
     * These colors are read once in the constructor, so the methods below set them without another
     * resource lookup.
     */
    private final int black;
    private final int grey;
    private final int violet;
    /**
     * This context is kept for initAnswer, which reads gray_std from resources on each call
     * instead of using grey.
     */
    private final Context context;


    public QuestionChatRowItemNew(Context context) {
        super(context);
        this.context = context;
        initLayout(context, R.layout.item_question_chat_new);
        mMessagesText = (TextView) findViewById(R.id.txt_message);
        mMessagesStatus = (TextView) findViewById(R.id.status_message);
        q1 = (TextView) findViewById(R.id.q1);
        q2 = (TextView) findViewById(R.id.q2);
        q3 = (TextView) findViewById(R.id.q3);
        q4 = (TextView) findViewById(R.id.q4);
        q2View = findViewById(R.id.q2_view);
        q3View = findViewById(R.id.q3_view);
        q4View = findViewById(R.id.q4_view);
        answerLayout = (LinearLayout) findViewById(R.id.answer_message);
        note = (TextView) findViewById(R.id.note);
        black = context.getResources().getColor(R.color.black);
        grey = context.getResources().getColor(R.color.gray_std);
        violet = context.getResources().getColor(R.color.violet);
    }

    /**
     * Puts the string resource stringid into q1, greys all four lines, and hides q2 to q4 along
     * with their extra views, leaving q1 as the only line. q1's visibility is not touched, so if
     * initAnswer hid it earlier it stays hidden.
     */
    public void updateStatus(int stringid) {
        q1.setText(stringid);
        q1.setTextColor(grey);
        q2.setTextColor(grey);
        q3.setTextColor(grey);
        q4.setTextColor(grey);
        q2.setVisibility(View.GONE);
        q3.setVisibility(View.GONE);
        q4.setVisibility(View.GONE);
        q2View.setVisibility(View.GONE);
        q3View.setVisibility(View.GONE);
        q4View.setVisibility(View.GONE);
    }

    /**
     * Changes colors only; visibility and text stay as earlier calls left them.
     */
    public void UpdateAnswerColorToViolet() {
        q1.setTextColor(violet);
        q2.setTextColor(violet);
        q3.setTextColor(violet);
        q4.setTextColor(violet);
    }


    /**
     * The three extra views are hidden for any choice. A choice of 1 to 4 makes that line black
     * and the other three grey; for example, 3 gives q3 black and q1, q2 and q4 grey. Any other
     * value leaves all colors as they were.
     */
    public void HighLightAnswer(int choice) {
        q2View.setVisibility(View.GONE);
        q3View.setVisibility(View.GONE);
        q4View.setVisibility(View.GONE);
        switch (choice) {
            case 1:
                q1.setTextColor(black);
                q2.setTextColor(grey);
                q3.setTextColor(grey);
                q4.setTextColor(grey);
                break;
            case 2:
                q1.setTextColor(grey);
                q2.setTextColor(black);
                q3.setTextColor(grey);
                q4.setTextColor(grey);
                break;
            case 3:
                q1.setTextColor(grey);
                q2.setTextColor(grey);
                q3.setTextColor(black);
                q4.setTextColor(grey);
                break;
            case 4:
                q1.setTextColor(grey);
                q2.setTextColor(grey);
                q3.setTextColor(grey);
                q4.setTextColor(black);
                break;
        }
    }

    /**
     * Returns the answer area to an empty state: all four lines are greyed and hidden along with
     * the extra views. Callers must set text and make the wanted lines visible again afterward.
     */
    public void initAnswer() {
        q1.setTextColor(context.getResources().getColor(R.color.gray_std));
        q2.setTextColor(context.getResources().getColor(R.color.gray_std));
        q3.setTextColor(context.getResources().getColor(R.color.gray_std));
        q4.setTextColor(context.getResources().getColor(R.color.gray_std));
        q1.setVisibility(View.GONE);
        q2.setVisibility(View.GONE);
        q3.setVisibility(View.GONE);
        q4.setVisibility(View.GONE);
        q2View.setVisibility(View.GONE);
        q3View.setVisibility(View.GONE);
        q4View.setVisibility(View.GONE);
    }


}
