/*
 * Renders chat messages as question rows in a list, each looked up by the message's question id in
 * the shared questionsMap. Each row shows the question text, a relative-time status and up to four
 * answer slots. getView picks the row's look from the question's admin-deleted flag, then from the
 * message's error type and answered flag. Only unanswered questions shown with isToMe true get
 * click listeners, which report the row position and the chosen AnswerModel to the onClickAnswer
 * callback. Rows are recycled through a ViewHolder kept as the view tag, so each case of the
 * error-type switch resets the slot listeners.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.gui.row.QuestionChatRowItemNew;
import co.bririnix.models.AnswerModel;
import co.bririnix.models.MessageModel;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.text.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class QuestionChatAdapterNew extends BaseAdapter {
	private final Context mContext;
	private List<MessageModel> mMessages;
	private Map<String, QuestionModel> questionsMap = null;
	private boolean isToMe = false;
	private final onClickAnswer answerListener; 

	public QuestionChatAdapterNew(Context context, List<MessageModel> messageModels,  Map<String, QuestionModel> questionsMap, boolean isToMe, onClickAnswer listener) {
		this.mContext = context;
		this.isToMe = isToMe;
		answerListener = listener;
		// At construction mMessages is still null, so the caller's own list is stored rather than
		// a copy, and later edits to that list show up through getCount and getView.
		if(mMessages ==  null) {
			this.mMessages = messageModels;
		} else {
			mMessages.clear();
			mMessages.addAll(messageModels);	
		}
		
		this.questionsMap = questionsMap;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Treats createdon as epoch milliseconds, because it is subtracted from Date.getTime. Returns
	 * null for an empty or unparsable value, and otherwise a bucketed "ago" string chosen from the
	 * whole minutes elapsed. A future timestamp gives a negative minute count, which matches no
	 * bucket and falls through to "just now".
	 */
	private String getTimeString(String createdon) {
		if (StringUtil.isEmpty(createdon)) {
			return null;
		} else {
			try {
				long createdOnTime = Long.parseLong(createdon);
				Date date = new Date();
				long current = date.getTime();
				// Long division truncates, so 119 seconds is 1 minute. The later Math.floor calls
				// get values that are already whole.
				long timeSagoMinute = (current - createdOnTime) / 60000;
				// Hour buckets: 168 or more hours is long ago. From 25 to 167 hours the day count
				// is minutes/1440, so 3000 minutes, which is 50 hours, shows 2 days and 25 hours
				// shows 1 day. Exactly 24 hours is "a day", 2 to 23 hours is an hour count, and 60
				// to 119 minutes is "an hour".
				if ((int) Math.floor(timeSagoMinute / 60) >= 168) {
					return mContext.getString(R.string.time_long_ago);
				} else if ((int) Math.floor(timeSagoMinute / 60) > 24) {
					return String.format(
							mContext.getString(R.string.time_day_ago),
							(int) Math.floor(timeSagoMinute / (24 * 60)));
				} else if ((int) Math.floor(timeSagoMinute / 60) == 24) {
					return mContext.getString(R.string.time_a_day_ago);
				} else if ((int) Math.floor(timeSagoMinute / 60) > 1) {
					return String.format(
							mContext.getString(R.string.time_hour_ago),
							(int) Math.floor(timeSagoMinute / (60)));
				} else if ((int) Math.floor(timeSagoMinute / 60) == 1) {
					return mContext.getString(R.string.time_an_hour_ago);
				} else if (timeSagoMinute >= 2) {
					return String.format(
							mContext.getString(R.string.time_min_ago),
							timeSagoMinute);
				} else if (timeSagoMinute == 1) {
					return String.format(
							mContext.getString(R.string.time_a_min_ago),
							timeSagoMinute);
				} else {
					return mContext.getString(R.string.time_just_now);
				}
			} catch (Exception ex) {
				return null;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is used only when a new row is built. A recycled view replaces it with
		// the holder from its tag.
		ViewHolder holder = new ViewHolder();
		MessageModel message = mMessages.get(position);
		// A message whose question id is not in the map gets an empty QuestionModel so the code
		// below can run. The message itself is marked QAID, and that mark stays on the model, so
		// the switch shows the missing-id status on this and later binds.
		final QuestionModel qModel = questionsMap.get(message.getQaId());
		QuestionModel question = qModel;
		if (question == null) {
			question = new QuestionModel();
			message.setErrorType(MessageModel.QuestionErrorType.QAID);
		}

		// The click listeners capture this list, and answerModels.get(n) lines up with slot q(n+1)
		// because initAnswerContent fills the slots in list order.
		final List<AnswerModel> answerModels = question.getAnswerlist();

		// A QuestionChatRowItemNew is built only when no view is offered for reuse. Its child
		// views are cached in the holder so later binds skip the lookups.
		if (convertView == null) {
			convertView = new QuestionChatRowItemNew(mContext);
			
			holder.mTxtMessage = ((QuestionChatRowItemNew) convertView).mMessagesText;
			holder.mMessageStatus = ((QuestionChatRowItemNew) convertView).mMessagesStatus;
			holder.note = ((QuestionChatRowItemNew) convertView).note;
			holder.q1 = ((QuestionChatRowItemNew) convertView).q1;
			holder.q2 = ((QuestionChatRowItemNew) convertView).q2;
			holder.q3 = ((QuestionChatRowItemNew) convertView).q3;
			holder.q4 = ((QuestionChatRowItemNew) convertView).q4;
			holder.q2View = ((QuestionChatRowItemNew) convertView).q2View;
			holder.q3View = ((QuestionChatRowItemNew) convertView).q3View;
			holder.q4View = ((QuestionChatRowItemNew) convertView).q4View;
			holder.answerLayout = ((QuestionChatRowItemNew) convertView).answerLayout;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Admin-deleted questions hide the note, the time status and the answers, and show the
		// question prefix followed by the deletion message in gray.
		if(question.isAdminDeleted) {
			StringBuffer sb = new StringBuffer();
			sb.append(mContext.getString(R.string.q));
			sb.append(" ");
			sb.append(mContext.getString(R.string.delete_question_error));
			holder.note.setVisibility(View.GONE);
			holder.mMessageStatus.setVisibility(View.GONE);
			holder.answerLayout.setVisibility(View.GONE);
			holder.mTxtMessage.setTextColor(mContext.getResources().getColor(R.color.gray_std));
			holder.mTxtMessage.setText(sb.toString());
		} else {
			// Visibility is set again here because a recycled view may still carry the hidden
			// state of an admin-deleted row.
			holder.note.setVisibility(View.GONE);
			holder.answerLayout.setVisibility(View.VISIBLE);
			holder.mMessageStatus.setVisibility(View.VISIBLE);

			String time = getTimeString(message.getCreatedOn());
			if (!StringUtil.isEmpty(time)) {
				holder.mMessageStatus.setVisibility(View.VISIBLE);
				holder.mMessageStatus.setText(time.toUpperCase());
			} else {
				holder.mMessageStatus.setVisibility(View.GONE);
			}
			switch (message.getErrorType()) {
			case NORMAL:

				// An answered question fills its answers and highlights the chosen one by its
				// 1-based position, where 0 means no answer matched. Its listeners are then
				// cleared, so no slot reacts to taps.
				if(message.isAnswered()) {
					initAnswerContent(convertView, question, holder);

					//update the answer color
					((QuestionChatRowItemNew) convertView).HighLightAnswer(getAnswerPostion(question.answerlist,message.getAnswerId()));

					ClearListener(holder);
				} else {
					// The recipient sees the note and violet answers. Listeners are cleared first
					// so that a recycled row keeps no handler from another position, then set only
					// on visible slots.
					if (isToMe) {
						holder.note.setVisibility(View.VISIBLE);
						
						initAnswerContent(convertView, question, holder);

						((QuestionChatRowItemNew) convertView).UpdateAnswerColorToViolet();

						//default state, set new listener....
						ClearListener(holder);

						if (holder.q1.getVisibility() == View.VISIBLE) {
							holder.q1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(answerListener != null) {
										answerListener.click(position, answerModels.get(0));
									}
								}
							});
						}
						if (holder.q2.getVisibility() == View.VISIBLE) {
							holder.q2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(answerListener != null) {
										answerListener.click(position, answerModels.get(1));
									}
								}
							});
						}

						if (holder.q3.getVisibility() == View.VISIBLE) {
							holder.q3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(answerListener != null) {
										answerListener.click(position, answerModels.get(2));
									}
								}
							});
						}
						if (holder.q4.getVisibility() == View.VISIBLE) {
							holder.q4.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(answerListener != null) {
										answerListener.click(position, answerModels.get(3));
									}
								}
							});
						}
					} else {
						
						((QuestionChatRowItemNew) convertView).updateStatus(R.string.qc_await_answer);
						// On the asking side the time status is hidden so that only the
						// awaiting-answer status shows.
						holder.mMessageStatus.setVisibility(View.GONE);
						//default state...
						ClearListener(holder);

					}
				}

				break;
			// Question id is missing from questionsMap, either from the lookup above or from an
			// earlier mark on the message.
			case QAID:
				((QuestionChatRowItemNew) convertView).updateStatus(R.string.qc_qaid_missing);
				ClearListener(holder);
				break;
			case QAPAIRID:
				((QuestionChatRowItemNew) convertView).updateStatus(R.string.qc_qapairid_missing);
				ClearListener(holder);
				break;
			default:
				((QuestionChatRowItemNew) convertView).updateStatus(R.string.qc_await_answer);
				ClearListener(holder);
				break;
			}

			// The text colour is reset to black because a recycled view may still hold the gray of
			// a deleted row.
			StringBuffer sb = new StringBuffer();
			sb.append(mContext.getString(R.string.q));
			sb.append(" ");
			sb.append(question.description);
			holder.mTxtMessage.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.mTxtMessage.setText(sb.toString());
		}
		return convertView;
	}

	/**
	 * Returns the 1-based index of the answer whose id equals answerId, for example 3 for the
	 * third answer. It returns 0 when nothing matches, including when answerId is null.
	 */
	private int getAnswerPostion(List<AnswerModel> answerlist, String answerId) {
		int len = answerlist.size();
		for(int i=0; i<len; i++) {
			AnswerModel answer = answerlist.get(i);
			if(answer.id.equals(answerId)) {
				return i+1;//start from one.
			}
		}
		return 0;
	}

	/**
	 * All four slots are cleared whether or not they are visible, so no recycled slot keeps a
	 * handler that points at another row's position.
	 */
	private void ClearListener(ViewHolder holder) {
		holder.q1.setOnClickListener(null);
		holder.q2.setOnClickListener(null);
		holder.q3.setOnClickListener(null);
		holder.q4.setOnClickListener(null);
	}

	/**
	 * Only the first four answers are shown, because the switch has no case past index 3. Slots
	 * two to four also show their companion view alongside the text.
	 */
	private void initAnswerContent(View convertView, QuestionModel question,
			ViewHolder holder) {
		int len = question.getAnswerlist().size();

		((QuestionChatRowItemNew)convertView).initAnswer();

		for(int i=0;i<len;i++) {
			AnswerModel answer = question.answerlist.get(i);
			String answerStr = answer.description;
			switch(i) {
			case 0:
				holder.q1.setText(answerStr);
				holder.q1.setVisibility(View.VISIBLE);
				holder.q1.setBackgroundResource(R.color.white);
				break;
			case 1:
				holder.q2View.setVisibility(View.VISIBLE);
				holder.q2.setText(answerStr);
				holder.q2.setVisibility(View.VISIBLE);
				holder.q2.setBackgroundResource(R.color.white);
				break;
			case 2:
				holder.q3View.setVisibility(View.VISIBLE);
				holder.q3.setText(answerStr);
				holder.q3.setVisibility(View.VISIBLE);
				holder.q3.setBackgroundResource(R.color.white);
				break;
			case 3:
				holder.q4View.setVisibility(View.VISIBLE);
				holder.q4.setText(answerStr);
				holder.q4.setVisibility(View.VISIBLE);
				holder.q4.setBackgroundResource(R.color.white);
				break;
			}
		}
	}

	/**
	 * Caches the row's child views so a recycled row can be rebound without looking them up again.
	 */
	private class ViewHolder {
		private TextView mTxtMessage;
		private TextView mMessageStatus;
		private TextView note;
		private TextView q1;
		private TextView q2;
		private TextView q3;
		private TextView q4;

		private LinearLayout answerLayout;
		private View q2View;
		private View q3View;
		private View q4View;
	}

	/**
	 * Called with the row position and the AnswerModel behind the tapped slot.
	 */
	public interface onClickAnswer {
		void click(int position, AnswerModel answer);
	}
}
