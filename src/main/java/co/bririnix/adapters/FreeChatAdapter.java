/*
 * Renders a chat conversation as a list of MessagesRowItem rows styled by message type.
 * Notifications are centred in a transparent bubble with smaller text. Received messages sit on
 * the left in an orange bubble, and every other type sits on the right with a one- or two-tick
 * read marker. Each row shows the message text with links turned on and a creation time formatted
 * as "h:mm a". The text view of each new row is registered for the fragment's context menu.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.gui.row.MessagesRowItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.MessageModel;
import co.bririnix.utils.text.DateUtil;
import co.bririnix.utils.text.StringUtil;

import java.util.List;

public class FreeChatAdapter extends BaseAdapter {

    /**
     * Starts as null, so the constructor always takes the first branch and holds the caller's list
     * itself rather than a copy.
     */
    private List<MessageModel> mMessages = null;
    private final Context mContext;
    private int maxWidth = 0;
    private final Fragment mMessagesFragment;

    public FreeChatAdapter(final Context context, final Fragment messagesFragment,
                           final List<MessageModel> messages) {
        mContext = context;
        // One fifth of the stored screen width, used as the margin on the far side of a bubble;
        // for example 1080 / 5 = 216 px, so a bubble can use at most the other 864 px. It is 0 if
        // the screen width was not set before construction.
        maxWidth = UserSession.screenWidth / 5;
        mMessagesFragment = messagesFragment;
        if (mMessages == null) {
            mMessages = messages;
        } else {
            mMessages.clear();
            mMessages.addAll(messages);
        }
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageModel dat = mMessages.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = new MessagesRowItem(mContext);
            holder = new ViewHolder();
            holder.mLayoutBubble = ((MessagesRowItem) convertView).mLayoutBubble;
            holder.mLayoutStatus = ((MessagesRowItem) convertView).mLayoutStatus;
            holder.mTxtMessage = ((MessagesRowItem) convertView).mMessagesText;
            holder.mDefaultTextSize = holder.mTxtMessage.getTextSize();
            holder.mTxtMessage.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Brandon_reg.otf"));
            holder.mMessageStatus = ((MessagesRowItem) convertView).mMessagesStatus;
            holder.mTimeText = ((MessagesRowItem) convertView).mTimeText;
            // Registration happens only when the row is created, so each text view is registered
            // exactly once.
            mMessagesFragment.registerForContextMenu(holder.mTxtMessage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fresh parameters on each bind: wrap content with weight 1 and a 10 px margin on every
        // side.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        messageParams.setMargins(10, 10, 10, 10);
        holder.mTxtMessage.setLayoutParams(messageParams);

        holder.mTxtMessage.setText(dat.getContent());

        //Autolink method for msgs
        Linkify.addLinks(holder.mTxtMessage, Linkify.ALL);


        if (!StringUtil.isEmpty(dat.getCreatedOn())) {
            String timestamp = dat.getCreatedOn();
            // createdOn must be a numeric string, since Long.parseLong throws
            // NumberFormatException otherwise; the result reads like "3:05 PM".
            String createDate = DateUtil.convertTimeStampToString(Long.parseLong(timestamp), "h:mm a");
            holder.mTimeText.setText(createDate);
        } else {
            // Cleared explicitly so a recycled row doesn't keep the previous message's time.
            holder.mTimeText.setText("");
        }

        // Sets the text back to the size captured at creation, in pixels, before the branches
        // below may change it again.
        holder.mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.mDefaultTextSize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Three cases: NOTIFICATION, RECEIVE, and everything else, which is styled as a message
        // sent by the user.
        if (dat.getType() == MessageModel.MessageType.NOTIFICATION) {
            lp.gravity = Gravity.CENTER;
            lp.setMargins(0, 20, 0, 0);
            holder.mLayoutBubble.setBackgroundResource(R.drawable.bg_rect_round_transparent);
            holder.mTxtMessage.setTextColor(mContext.getResources().getColor(R.color.white));
            // Without a unit, this size is taken as 12 scaled pixels.
            holder.mTxtMessage.setTextSize(12);
            holder.mMessageStatus.setVisibility(View.GONE);
        } else if (dat.getType() == MessageModel.MessageType.RECEIVE) {
            lp.gravity = Gravity.LEFT;
            // The right margin of maxWidth keeps received bubbles out of the right-hand fifth of
            // the screen.
            lp.setMargins(0, 5, maxWidth, 5);
            holder.mLayoutBubble.setBackgroundResource(R.drawable.mask_chat_bubble_orange);
            holder.mTxtMessage.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.mMessageStatus.setVisibility(View.GONE);
        } else {
            lp.gravity = Gravity.RIGHT;
            // Mirror of the received case: the left margin keeps sent bubbles out of the left-hand
            // fifth.
            lp.setMargins(maxWidth, 5, 0, 5);
            holder.mLayoutBubble.setBackgroundResource(R.drawable.mask_chat_bubble_whitepurple);

            holder.mTxtMessage.setTextColor(mContext.getResources().getColor(R.color.violet));

            holder.mMessageStatus.setVisibility(View.VISIBLE);
            // A read message shows two ticks and an unread one shows a single tick.
            if (dat.isRead()) {
                holder.mMessageStatus.setImageResource(R.drawable.icon_chat_2_tick);
            } else {
                holder.mMessageStatus.setImageResource(R.drawable.icon_chat_1_tick);
            }

        }

        // The same parameters object goes to both the bubble and the status row, so they share
        // gravity and margins.
        holder.mLayoutBubble.setLayoutParams(lp);
        holder.mLayoutStatus.setLayoutParams(lp);

        // Inside the status row, the content goes to the right for received messages and to the
        // left for all other types.
        if (dat.getType() == MessageModel.MessageType.RECEIVE) {
            holder.mLayoutStatus.setGravity(Gravity.RIGHT);
        } else {
            holder.mLayoutStatus.setGravity(Gravity.LEFT);
        }

        // Only the first row gets a 5 px top padding; other rows reset it to 0 because a recycled
        // view may have been row 0 before.
        if (position == 0) {
            convertView.setPadding(0, 5, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout mLayoutBubble;
        private LinearLayout mLayoutStatus;
        private TextView mTxtMessage;
        private ImageView mMessageStatus;
        private CustomTextView mTimeText;
        private float mDefaultTextSize;
    }

}
