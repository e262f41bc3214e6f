/*
 * Builds a child row of a grouped list from item_group_child, exposing its text and a delete image
 * as public fields.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class GroupChildRowItem extends BaseLinearLayout {

	public CustomTextView mGroupChildText;
	public ImageView mDeleteImage;
	
	public GroupChildRowItem(Context context) {
		super(context);

		initLayout(context, R.layout.item_group_child);

		mGroupChildText = (CustomTextView) findViewById(R.id.group_child_text);
		// item_edit_photo also uses delete_image, but the lookup is limited to this row, so the
		// ids do not collide.
		mDeleteImage = (ImageView) findViewById(R.id.delete_image);
		
	}

}
