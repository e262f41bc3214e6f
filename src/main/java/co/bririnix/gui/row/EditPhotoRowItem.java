/*
 * Builds a photo tile for profile editing from item_edit_photo. It exposes the photo, the primary,
 * unprimary and delete icons, the primary and unprimary containers, a pending-approval label and a
 * progress bar. Callers toggle these views to show each photo's state; the constructor only looks
 * them up.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseRelativeLayout;

public class EditPhotoRowItem extends BaseRelativeLayout {

	public ImageView mAvatarImage;
	public ImageView mPrimaryImage;
	public ImageView mDeleteImage;
	public ImageView mUnprimaryImage;
	public View mUnprimaryView;
	public View mPrimaryView;
	public View mPendingApprovalView;
	public ProgressBar mProgressBar;
	
	public EditPhotoRowItem(Context context) {
		super(context);

		initLayout(context, R.layout.item_edit_photo);

		mAvatarImage = (ImageView) findViewById(R.id.avatar_image);
		mPrimaryImage = (ImageView) findViewById(R.id.primary_image);
		mDeleteImage = (ImageView) findViewById(R.id.delete_image);
		mUnprimaryImage = (ImageView) findViewById(R.id.unprimary_image);
		// These three fields are typed as plain View, so the layout may use any view type for
		// these ids.
		mUnprimaryView = (View) findViewById(R.id.unprimary_layout);
		mPrimaryView = (View) findViewById(R.id.primary_layout);
		mPendingApprovalView = (View) findViewById(R.id.pending_text);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
	}

}
