/*
 * Builds a parent row of a grouped list from item_group_parent, with one public text view,
 * mGroupParentText, that callers fill.
 */
package co.bririnix.gui.row;

import android.content.Context;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class GroupParentRowItem extends BaseLinearLayout {

	public CustomTextView mGroupParentText;
	
	public GroupParentRowItem(Context context) {
		super(context);

		initLayout(context, R.layout.item_group_parent);

		mGroupParentText = (CustomTextView) findViewById(R.id.group_parent_text);
	}

}
