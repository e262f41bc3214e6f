/*
 * Feeds a grid of text options, each drawn as an upper-case label whose colors and frame show
 * whether its StringModel is selected. Cells are reused through a ViewHolder kept in the view tag.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.bririnix.R;
import co.bririnix.gui.row.DatebookFeedbackGvItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.StringModel;

import java.util.List;

/**
 * An adapter for a grid of selectable feedback options
 *
 */

public class DatebookFeedbackGvAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as given, so toggling isSelected on its models shows after the
	 * grid redraws.
	 */
	private final List<StringModel> models;
	private final Context 			mContext;

	public DatebookFeedbackGvAdapter(Context context, List<StringModel> models){
		this.mContext = context;
		this.models = models;
	}
	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public StringModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		private CustomTextView tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each model needs non-null content, as it is upper-cased below without a check.
		StringModel model       = getItem(position);
		ViewHolder holder;
		
		// first load
		if (convertView == null) {

			convertView = new DatebookFeedbackGvItem(mContext);
	
			holder = new ViewHolder();
			// design view
			DatebookFeedbackGvItem tmp = (DatebookFeedbackGvItem)convertView;
			holder.tv 			= tmp.tv;

			convertView.setTag(holder);
		} else {
			// reuse
			holder = (ViewHolder) convertView.getTag();
		}

		// load info
		holder.tv.setText(model.content.toUpperCase());
		
		// Both branches set text color and background, since a reused cell may still show the
		// other state.
		if(model.isSelected ){
			holder.tv.setTextColor(Color.WHITE);
			holder.tv.setBackgroundResource(R.drawable.corner_round_frame_voilet);
		}else{
			holder.tv.setBackgroundResource(R.drawable.corner_round_frame_white);
			holder.tv.setTextColor(Color.BLACK);
		}
		
		return convertView;
	}
	
}
