/*
 * Builds a side-menu row from item_menu_left with an icon, a title and a number text, each a
 * public field that callers set for each menu entry.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;
import co.bririnix.gui.textview.CustomTextView;

public class MenuLeftRowItem extends BaseLinearLayout {

	public ImageView mImageView;
	public CustomTextView mNameText;
	public CustomTextView mPoints;
	
	public MenuLeftRowItem(Context context) {
		super(context);

		initLayout(context, R.layout.item_menu_left);
		
		mImageView = (ImageView) findViewById(R.id.menuLeftIcon);
		mNameText = (CustomTextView) findViewById(R.id.menuLeftTitle);
		// mPoints holds the menuLeftNumber view, so any number shown in the row is written through
		// this field.
		mPoints = (CustomTextView) findViewById(R.id.menuLeftNumber);
		
	}

}
