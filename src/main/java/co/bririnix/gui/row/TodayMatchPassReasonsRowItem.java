/*
 * Builds a single-text row from item_todays_match_pass_reasons, exposing its text view as
 * mItemTodayMatchPassReasonText for callers to fill.
 */
package co.bririnix.gui.row;

import android.content.Context;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.gui.layout.BaseLinearLayout;

public class TodayMatchPassReasonsRowItem extends BaseLinearLayout {

	public TextView mItemTodayMatchPassReasonText;
	
	public TodayMatchPassReasonsRowItem(Context context) {
		super(context);
		
		initLayout(context, R.layout.item_todays_match_pass_reasons);
		
		// The view is cast to a plain TextView, so any TextView subclass in the layout passes this
		// cast.
		mItemTodayMatchPassReasonText = (TextView) findViewById(R.id.itemTodayMatchPassReasonText);
	}

}
