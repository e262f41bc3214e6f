/*
 * Builds a past-match tile from item_past_matches_content, with an avatar image and a progress bar
 * as public fields.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseRelativeLayout;

public class PastMatchesContentRowItem extends BaseRelativeLayout {

	public ImageView mImageView;
	public ProgressBar mProgressBar;
	
	public PastMatchesContentRowItem(Context context) {
		super(context);

		initLayout(context, R.layout.item_past_matches_content);

		mImageView = (ImageView) findViewById(R.id.pastMatchesContentItemAvatar);
		// This class never changes the visibility of the bar or the image, so callers must switch
		// between them.
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
	}

}
