/*
 * Builds a chat message row from item_messages. It exposes the message text, the bubble and status
 * containers, a status icon and a time label for callers to fill and arrange.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class MessagesRowItem extends BaseLinearLayout {

	public TextView mMessagesText;
	public LinearLayout mLayoutBubble;
	public LinearLayout mLayoutStatus;
	public ImageView mMessagesStatus;
	public CustomTextView mTimeText;
	
	public MessagesRowItem(Context context) {
		super(context);
		
		initLayout(context, R.layout.item_messages);
		
		// txt_message is cast to a plain TextView while txt_time is cast to CustomTextView, so
		// each id must hold a view of at least that type.
		mMessagesText = (TextView) findViewById(R.id.txt_message);
		mLayoutBubble = (LinearLayout) findViewById(R.id.bubble_message);
		mLayoutStatus = (LinearLayout) findViewById(R.id.status_message_layout);
		mMessagesStatus = (ImageView) findViewById(R.id.status_message);
		mTimeText = (CustomTextView) findViewById(R.id.txt_time);
	}
	
}
