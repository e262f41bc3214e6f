/*
 * Shows interests as editable selection cells in a grid built from DatebookFeedbackGvItem views.
 * Each cell shows the interest name in upper case. A selected interest gets white text on a
 * violet-framed background, and the rest get black text on a white frame. The adapter reads the
 * caller's list directly, so selection changes show once the adapter is notified.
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
import co.bririnix.models.InterestModel;

import java.util.List;

public class InterestEditAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<InterestModel> models;

    public InterestEditAdapter(final Context context, final List<InterestModel> models) {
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
            // Uses the DatebookFeedbackGvItem cell rather than InterestGvItem, so these cells take
            // that view's layout.
            convertView = new DatebookFeedbackGvItem(mContext);
            holder = new ViewHolder();
            holder.tv = ((DatebookFeedbackGvItem) convertView).tv;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Upper-casing follows the device's default locale.
        holder.tv.setText(item.getName().toUpperCase());

        // Both states set the colour and the background, so a recycled cell never keeps the
        // previous item's look.
        if (item.isSelected) {
            holder.tv.setTextColor(Color.WHITE);
            holder.tv.setBackgroundResource(R.drawable.corner_round_frame_voilet);
        } else {
            holder.tv.setBackgroundResource(R.drawable.corner_round_frame_white);
            holder.tv.setTextColor(Color.BLACK);
        }

        return convertView;
    }

    private class ViewHolder {
        private CustomTextView tv;
    }
}
