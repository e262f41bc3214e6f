/*
 * Turns date-activity locations into rows of name, distance and address, ordered by the model's
 * own comparison. The constructor and setData both sort the held list in place, so the caller's
 * list is reordered too. When reservationSource is non-empty, each row shows only the name,
 * shifted slightly right.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import co.bririnix.R;
import co.bririnix.gui.row.DateActivityItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.DateActivityModel;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DateActivityAdapter extends BaseAdapter {
    private List<DateActivityModel> locations;
    private final Context mContext;
    private String reservationSource;

    public DateActivityAdapter(Context context, List<DateActivityModel> locations2,String reservationSource) {
        mContext = context;
        this.reservationSource = reservationSource;
        // locations is still null here, so a null argument becomes an empty list; otherwise the
        // caller's list is kept and sorted.
        if (locations == null) {
            locations = locations2;
            if (locations == null) locations = new ArrayList<>();
        } else {
            locations.clear();
            locations.addAll(locations2);
        }
        // This compiles only because DateActivityModel is comparable; sorting happens here and in
        // setData, never in getView.
        Collections.sort(locations);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return locations.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paramViewGroup) {
        DateActivityModel model = locations.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = new DateActivityItem(mContext);
            holder = new ViewHolder();

            holder.name = ((DateActivityItem) convertView).name;
            holder.address = ((DateActivityItem) convertView).address;
            holder.distance = ((DateActivityItem) convertView).distance;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(model.locationName);
        holder.distance.setText("-");
        // Example: a distance of "2.5" shows as 2.5 followed by the km string, while an empty
        // distance keeps the "-" placeholder.
        if (!StringUtil.isEmpty(model.distance)) holder.distance.setText(model.distance + mContext.getString(R.string.km));
        holder.address.setText(model.locationAddress);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both branches set margins and visibility, because a recycled row may still carry the
        // settings of a row bound earlier.
        if(!StringUtil.isEmpty(reservationSource))
        {
            // setMargins takes pixels, so the 5 does not scale with screen density.
            params.setMargins(5,0,0,0);
            holder.address.setVisibility(View.GONE);
            holder.distance.setVisibility(View.GONE);
        }
        else{
            params.setMargins(0,0,0,0);
            holder.address.setVisibility(View.VISIBLE);
            holder.distance.setVisibility(View.VISIBLE);
        }
        holder.name.setLayoutParams(params);
        return convertView;
    }

    /**
     * Swaps in the given list and sorts it in place, so the next getView calls read the new order.
     */
    public void setData(List<DateActivityModel> myMainList)
    {
        locations = myMainList;
        Collections.sort(locations);
    }

    private class ViewHolder {
        private CustomTextView name, address, distance;
    }
}
