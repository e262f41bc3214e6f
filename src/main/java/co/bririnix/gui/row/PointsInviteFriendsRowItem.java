/*
 * Builds an invite-friends row from item_points_invite_friends, exposing an icon and a name label
 * as public fields.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class PointsInviteFriendsRowItem extends BaseLinearLayout {

	public ImageView mImageView;
	public CustomTextView mNameText;
	
	public PointsInviteFriendsRowItem(Context context) {
		super(context);
		
		initLayout(context, R.layout.item_points_invite_friends);
		
		// These lookups run after initLayout; an id absent from that layout leaves its field null.
		mImageView = (ImageView) findViewById(R.id.pointsInviteFriendsItemIcon);
		mNameText = (CustomTextView) findViewById(R.id.pointsInviteFriendsItemName);
	}
	
}
