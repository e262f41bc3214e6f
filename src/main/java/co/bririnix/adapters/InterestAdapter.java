/*
 * Shows interests as labelled cells in a grid. Each InterestGvItem displays the interest name in
 * upper case. Selected interests get an orange border and white text, and the rest get a violet
 * border with purple text. The adapter reads the caller's list directly, so changes to it show
 * after notifyDataSetChanged.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.bririnix.R;
import co.bririnix.gui.row.InterestGvItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.InterestModel;

import java.util.List;

public class InterestAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<InterestModel> models;

    public InterestAdapter(final Context context, final List<InterestModel> models) {
        mContext = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public InterestModel getItem(final int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final InterestModel item = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = new InterestGvItem(mContext);
            holder = new ViewHolder();
            holder.tv = ((InterestGvItem) convertView).tv;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // toUpperCase() follows the device's default locale.
        holder.tv.setText(item.getName().toUpperCase());

        // Both branches set the text colour and the background, because a recycled cell may still
        // carry the other state's styling.
        if (item.isSelected) {
            holder.tv.setBackgroundResource(R.drawable.corner_round_border_orange);
            holder.tv.setTextColor(Color.WHITE);
        } else {
            // RGB (130, 45, 139) is the purple used for unselected text.
            holder.tv.setTextColor(Color.rgb(130, 45, 139));
            holder.tv.setBackgroundResource(R.drawable.corner_round_border_violet);
        }

        return convertView;
    }

    private class ViewHolder {
        private CustomTextView tv;
    }
}
