/*
 * Feeds a list exactly one row, the spark refresh layout.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.bririnix.R;

public class SparkPullRefreshAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	public SparkPullRefreshAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored.
		convertView = inflater.inflate(R.layout.spark_refresh_view, null);
		// Using the parent's measured height as the minimum makes the single row fill the list's
		// visible area.
		convertView.setMinimumHeight(parent.getMeasuredHeight());
		return convertView;
	}
}
