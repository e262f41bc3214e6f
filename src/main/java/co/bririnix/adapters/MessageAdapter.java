/*
 * Renders a chat conversation from MessageModel entries as MessagesRowItem rows. Received messages
 * sit on the left in an orange bubble. Sent messages sit on the right in a white-purple bubble
 * with a one- or two-tick status icon. Each newly built row gets the custom font and is registered
 * with the owning MessagesFragment for a context menu on its text, and recycled rows reuse the
 * ViewHolder from the tag. A fifth of the screen width, computed once in the constructor, is left
 * empty on the side away from the bubble.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.fragment.messages.MessagesFragment;
import co.bririnix.gui.row.MessagesRowItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.MessageModel;
import co.bririnix.models.MessageModel.MessageType;
import co.bririnix.utils.text.DateUtil;
import co.bririnix.utils.text.StringUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private final Context mContext;
    private final MessagesFragment mMessagesFragment;
    private List<MessageModel> mMessages = null;
    private int maxWidth = 0;

    public MessageAdapter(Context context, MessagesFragment fragment,
            List<MessageModel> messages) {
        mContext = context;

        // UserSession.screenWidth must be set before this adapter is built. With a width of 1080
        // px the side margin is 1080 / 5 = 216 px.
        maxWidth = UserSession.screenWidth / 5;
        mMessagesFragment = fragment;

        // mMessages is always null at this point, so the adapter shares the caller's list instead
        // of copying it.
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
        // Every row reports id 0, so ids cannot tell messages apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        MessageModel model = mMessages.get(position);
        if (convertView == null) {
            convertView = new MessagesRowItem(mContext);

            holder = new ViewHolder();
            holder.mLayoutBubble = ((MessagesRowItem) convertView).mLayoutBubble;
            holder.mLayoutStatus = ((MessagesRowItem) convertView).mLayoutStatus;
			holder.mTxtMessage = ((MessagesRowItem) convertView).mMessagesText;
			// The typeface is created from assets once per newly built row and is not loaded again
			// when the row is rebound.
			holder.mTxtMessage.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Brandon_reg.otf"));
			holder.mMessageStatus = ((MessagesRowItem) convertView).mMessagesStatus;
            holder.mTimeText = ((MessagesRowItem) convertView).mTimeText;

            // This lets a long press on the message text open the fragment's context menu. A
            // recycled row was already registered when it was first built.
            mMessagesFragment.registerForContextMenu(holder.mTxtMessage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(5, 5, 5, 5);
        holder.mTxtMessage.setLayoutParams(layoutParams);
        holder.mTxtMessage.setText(model.getContent());
        // Linkify.ALL makes the kinds of text Linkify recognises, such as web addresses, emails
        // and phone numbers, clickable.
        Linkify.addLinks(holder.mTxtMessage, Linkify.ALL);
        
        // createdOn must be a numeric string for Long.parseLong. An empty value clears the time
        // text so a recycled row does not show the previous message's time.
        if (!StringUtil.isEmpty(model.getCreatedOn())) {
        	holder.mTimeText.setText(DateUtil.convertTimeStampToString(Long.parseLong(model.getCreatedOn()), "h:mm a"));
        } else {
        	holder.mTimeText.setText("");
        }

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is applied to both the bubble layout and the status layout below, so
        // both sit on the same side with the maxWidth margin on the opposite side.
        if (model.getType() == MessageType.RECEIVE) {
            layoutParams1.gravity = Gravity.LEFT;
            layoutParams1.setMargins(0, 5, maxWidth, 5);
            holder.mLayoutBubble
                    .setBackgroundResource(R.drawable.mask_chat_bubble_orange);
            holder.mTxtMessage.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            holder.mMessageStatus.setVisibility(View.GONE);
        } else {
            layoutParams1.gravity = Gravity.RIGHT;
            layoutParams1.setMargins(maxWidth, 5, 0, 5);
            holder.mLayoutBubble
                    .setBackgroundResource(R.drawable.mask_chat_bubble_whitepurple);
            holder.mTxtMessage.setTextColor(mContext.getResources().getColor(
                    R.color.violet));
            holder.mMessageStatus.setVisibility(View.VISIBLE);
            // A sent message shows two ticks once it is read and one tick until then.
            if (model.isRead()) {
                holder.mMessageStatus
                        .setImageResource(R.drawable.icon_chat_2_tick);
            } else {
                holder.mMessageStatus
                        .setImageResource(R.drawable.icon_chat_1_tick);
            }
        }
        holder.mLayoutBubble.setLayoutParams(layoutParams1);
        holder.mLayoutStatus.setLayoutParams(layoutParams1);

        // The status layout's content is aligned opposite to its own side: right for received
        // messages, left for sent ones.
        if (model.getType() == MessageType.RECEIVE) {
            holder.mLayoutStatus.setGravity(Gravity.RIGHT);
        } else {
            holder.mLayoutStatus.setGravity(Gravity.LEFT);
        }

        // Only the first row gets 5 px of top padding. The else branch clears that padding when
        // the view is recycled to a later position.
        if (position == 0) {
            convertView.setPadding(0, 5, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    private class ViewHolder {

        private LinearLayout mLayoutBubble;
        private ImageView mMessageStatus;
        private CustomTextView mTimeText;
        private TextView mTxtMessage;
        private LinearLayout mLayoutStatus;

    }
}
