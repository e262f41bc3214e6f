/*
 * Builds a group-browsing row from item_group_browse, exposing the group name text and a checkbox
 * image as public fields.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class GroupBrowseRowItem extends BaseLinearLayout {

	public CustomTextView mGroupNameText;
	public ImageView mCheckImage;
	
	public GroupBrowseRowItem(Context context) {
		super(context);

		initLayout(context, R.layout.item_group_browse);

		mGroupNameText = (CustomTextView) findViewById(R.id.group_name_text);
		// The checkbox id is read as an ImageView, so the layout must declare an image view there.
		mCheckImage = (ImageView) findViewById(R.id.checkbox);
		
	}

}
