/*
 * Lists QuestionModel entries as QuestionRowItem rows. Each question can be expanded to show up to
 * four numbered answers, and each can be ticked to select it. Ticking adds the model to the shared
 * UserSession.selectedQuestions list and unticking removes it, while numOfSelected caps ticks made
 * here at three. State lives on the models themselves in isChecked and isClick, so getView redraws
 * every row from them after notifyDataSetChanged.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.gui.row.QuestionRowItem;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {

    private final Context mContext;
    private List<QuestionModel> qList = null;

    public QuestionAdapter(Context context, List<QuestionModel> arrQuestionModels) {
        super();
        mContext = context;
        qList = arrQuestionModels;
    }

    @Override
    public int getCount() {
        return qList.size();
    }

    @Override
    public Object getItem(int index) {
        return qList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * This replaces the backing list without notifying the list view. The caller must call
     * notifyDataSetChanged afterwards for the rows to redraw.
     */
    public void setData(List<QuestionModel> list) {
        qList = list;
    }

    /**
     * Counts ticks made through this adapter's click listeners. When it reaches 3, a further tick
     * is refused.
     */
    private int numOfSelected = 0;

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final QuestionModel model = qList.get(index);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new QuestionRowItem(mContext);
            holder.tv = ((QuestionRowItem) convertView).tv;
            holder.iv = ((QuestionRowItem) convertView).iv;
            holder.q1 = ((QuestionRowItem) convertView).q1;
            holder.q2 = ((QuestionRowItem) convertView).q2;
            holder.q3 = ((QuestionRowItem) convertView).q3;
            holder.q4 = ((QuestionRowItem) convertView).q4;
            holder.clickImg = ((QuestionRowItem) convertView).clickImg;
            holder.answerLayout = ((QuestionRowItem) convertView).answerLayout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The answer area is hidden up front so a recycled row never shows another question's
        // answers.
        holder.answerLayout.setVisibility(View.GONE);

        // The row text is the q string resource, a space, and then the question description.
        StringBuffer sb = new StringBuffer(mContext.getString(R.string.q));
        sb.append(" ").append(model.description);
        holder.tv.setText(sb.toString());
        holder.iv.setSelected(model.isChecked);

        if (model.isClick) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.q1.setVisibility(View.GONE);
            holder.q2.setVisibility(View.GONE);
            holder.q3.setVisibility(View.GONE);
            holder.q4.setVisibility(View.GONE);
            // Only the first four answers have views, and index 4 and above falls to the default
            // case and is not shown. For example, with two answers q1 and q2 show "1: ..." and "2:
            // ...", while q3 and q4 stay hidden.
            for (int i = 0; i < model.answerlist.size(); i++) {
                switch (i) {
                    case 0:
                        holder.q1.setText("1: " + model.answerlist.get(i).description);
                        holder.q1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.q2.setText("2: " + model.answerlist.get(i).description);
                        holder.q2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.q3.setText("3: " + model.answerlist.get(i).description);
                        holder.q3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.q4.setText("4: " + model.answerlist.get(i).description);
                        holder.q4.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
            holder.clickImg.setImageResource(R.drawable.arrow_up_orange);
        } else {
            holder.answerLayout.setVisibility(View.GONE);
            holder.q1.setVisibility(View.GONE);
            holder.q2.setVisibility(View.GONE);
            holder.q3.setVisibility(View.GONE);
            holder.q4.setVisibility(View.GONE);

            holder.clickImg.setImageResource(R.drawable.arrow_down_orange);
        }

        // A new listener replaces the old one on every bind. It captures this row's model, so a
        // recycled view acts on the question it now shows.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isChecked) {
                    model.isChecked = false;
                    UserSession.selectedQuestions.remove(model);
                    // This guard keeps the count from going below zero.
                    if (numOfSelected > 0) {
                        numOfSelected--;
                    }
                } else {
                    // With three already ticked, a fourth tap shows the limit toast and changes
                    // nothing.
                    if (numOfSelected == 3) {
                        new MyToast().show(mContext, R.string.question_number_limit);
                        return;
                    }
                    // The shared selection list is created lazily with an initial capacity of
                    // three.
                    if (UserSession.selectedQuestions == null) {
                        UserSession.selectedQuestions = new ArrayList<QuestionModel>(3);
                    }
                    UserSession.selectedQuestions.add(model);
                    model.isChecked = true;
                    numOfSelected++;
                }
                // The redraw makes the tick icon show the model's new isChecked value.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {

        TextView tv;
        ImageView iv;
        TextView q1;
        TextView q2;
        TextView q3;
        TextView q4;
        ImageView clickImg;
        LinearLayout answerLayout;
    }
}
