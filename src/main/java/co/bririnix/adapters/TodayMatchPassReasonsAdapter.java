/*
 * Backs a list widget of selectable pass reasons read from a string-array resource, with a
 * parallel boolean array recording which reasons are selected. getView builds or reuses a row,
 * picks a corner-specific background by position, and attaches a click handler that toggles both
 * the view's selected state and its flag in the status array. Because the status array lives in
 * the adapter and not in the views, selections survive row recycling. The selections are read back
 * through getmArrPassReasonsStatus.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.gui.row.TodayMatchPassReasonsRowItem;

public class TodayMatchPassReasonsAdapter extends BaseAdapter {

	private final Context mContext;
	private final String[] mArrPassReasons;
	private final boolean[] mArrPassReasonsStatus;

	public TodayMatchPassReasonsAdapter(Context context, TextView textView) {

		mContext = context;
		mArrPassReasons = mContext.getResources().getStringArray(
				R.array.array_pass_reasons);
		// Same length as the reasons array and starts all false, so nothing is selected at first.
		mArrPassReasonsStatus = new boolean[mArrPassReasons.length];
	}

	@Override
	public int getCount() {
		// Reports a fixed ten rows; getView indexes both arrays by position, so the resource is
		// expected to hold at least ten reasons.
		return 10;
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row stores its text view in a holder tag; a recycled row gets it back from the tag
		// without a lookup.
		if (convertView == null) {
			convertView = new TodayMatchPassReasonsRowItem(mContext);
			holder = new ViewHolder();
			holder.mItemTodayMatchPassReasonText = ((TodayMatchPassReasonsRowItem) convertView).mItemTodayMatchPassReasonText;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first two positions get top-left and top-right backgrounds and the last two get
		// bottom corners; with ten reasons, position 8 is bottom-left and 9 bottom-right.
		if (position == 0)
			holder.mItemTodayMatchPassReasonText
					.setBackgroundResource(R.drawable.button_today_match_selector_top_left);
		else if (position == 1)
			holder.mItemTodayMatchPassReasonText
					.setBackgroundResource(R.drawable.button_today_match_selector_top_right);
		else if (position == (mArrPassReasons.length - 2))
			holder.mItemTodayMatchPassReasonText
					.setBackgroundResource(R.drawable.button_today_match_selector_bottom_left);
		else if (position == (mArrPassReasons.length - 1))
			holder.mItemTodayMatchPassReasonText
					.setBackgroundResource(R.drawable.button_today_match_selector_bottom_right);
		else
			holder.mItemTodayMatchPassReasonText
					.setBackgroundResource(R.drawable.button_today_match_selector);

		holder.mItemTodayMatchPassReasonText.setText(mArrPassReasons[position]);
		// The view id carries the position so the shared click handler can find the matching
		// status slot through v.getId().
		holder.mItemTodayMatchPassReasonText.setId(position);
		// Restores the stored selection, since a recycled view may still show the state of another
		// position.
		holder.mItemTodayMatchPassReasonText.setSelected(mArrPassReasonsStatus[position]);

		holder.mItemTodayMatchPassReasonText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					v.setSelected(false);
					mArrPassReasonsStatus[v.getId()] = false;
				} else {
					v.setSelected(true);
					mArrPassReasonsStatus[v.getId()] = true;
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView mItemTodayMatchPassReasonText;
	}

	/**
	 * Returns true as soon as any reason is selected, and false for no selection.
	 */
	private boolean checkState() {
		for (boolean state : mArrPassReasonsStatus) {
			if (state) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live array, so the caller sees toggles made after the call.
	 */
	public boolean[] getmArrPassReasonsStatus() {
		return mArrPassReasonsStatus;
	}
}
