/*
 * Binds a list of DateActivityGroup entries to rows built from DateActivityGroupItem, showing each
 * entry's name in upper case over an image fetched by Glide. getView reuses rows through a
 * ViewHolder kept in the view tag, and setData swaps the backing list without notifying the list
 * view.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.gui.row.DateActivityGroupItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.DateActivityGroup;
import co.bririnix.utils.text.StringUtil;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * An adapter for list of locations
 *
 */

public class DateActivityGroupAdapter extends BaseAdapter {
	private List<DateActivityGroup> 		locations;
	private final Context 			mContext;

	/**
	 * The field is still null here, so the caller's list object itself becomes the backing list;
	 * nothing is copied.
	 */
	public DateActivityGroupAdapter(Context context, List<DateActivityGroup> locations){
		this.mContext = context;
		if(this.locations == null) this.locations = locations;
		else {
			this.locations.clear();
			this.locations.addAll(locations);
		}
	}
	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		private CustomTextView title;
        private ImageView       iv;
        private ProgressBar 	bar;
        
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null entry is allowed: it yields an empty title and the black placeholder background
		// below.
		DateActivityGroup location       = locations.get(position);
		ViewHolder holder;
		
		// first load
		if (convertView == null) {

			convertView = new DateActivityGroupItem(mContext);
	
			holder = new ViewHolder();
			// design view
			DateActivityGroupItem tmp = (DateActivityGroupItem)convertView;
			holder.iv 			= tmp.iv;
			holder.bar 			= tmp.bar;
			holder.title 		= tmp.title;

			convertView.setTag(holder);
		} else {
			// reuse
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			if(location != null && !StringUtil.isEmpty(location.name)) {
				holder.title.setText(location.name.toUpperCase());
			} else {
				holder.title.setText("");
			}
			
		} catch (Exception e) {}

		// design view
		ImageView 	iv 	 = holder.iv;
		// The old bitmap and background are cleared first because a reused row still holds the
		// previous entry's image.
		iv.setImageBitmap(null);
		iv.setBackgroundResource(R.color.white);
		
		// load image full size
		if(location != null && !StringUtil.isEmpty(location.imageUrl) && !"null".equals(location.imageUrl)) {
			Glide.with(mContext).load(location.imageUrl).error(R.drawable.icon_image_broken).into(holder.iv);
		}else {
			Glide.with(mContext).load((String) null).into(iv);
			iv.setBackgroundResource(R.color.black);
		}

		return convertView;
	}
	public void setData(List<DateActivityGroup> locations){
		this.locations = locations;
	}
}
