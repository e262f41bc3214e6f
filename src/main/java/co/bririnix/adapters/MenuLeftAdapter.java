/*
 * Feeds a list widget with left-menu rows. Each row is a MenuLeftRowItem that shows an icon
 * resource, a name and an optional points badge taken from a MenuLeftModel. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag. Every bind sets the badge's text or
 * hides it, so a reused row never keeps the previous item's badge.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.bririnix.gui.row.MenuLeftRowItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.MenuLeftModel;

import java.util.List;

public class MenuLeftAdapter extends BaseAdapter {

    private final Context mContext;
    private List<MenuLeftModel> mArrListMenuLeftModels = null;

    /**
     * The field is still null when this runs, so the first branch is taken and the caller's own
     * list is kept rather than copied. Later edits to that list show up on the next redraw.
     */
    public MenuLeftAdapter(Context context,
            List<MenuLeftModel> arrListMenuLeftModels) {
        mContext = context;
        if (mArrListMenuLeftModels == null) {
            mArrListMenuLeftModels = arrListMenuLeftModels;
        } else {
            mArrListMenuLeftModels.clear();
            mArrListMenuLeftModels.addAll(arrListMenuLeftModels);
        }
    }

    @Override
    public int getCount() {
        return mArrListMenuLeftModels.size();
    }

    @Override
    public MenuLeftModel getItem(int position) {
        return mArrListMenuLeftModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so they do not follow an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MenuLeftModel model = mArrListMenuLeftModels.get(position);
        if (convertView == null) {
            convertView = new MenuLeftRowItem(mContext);

            holder = new ViewHolder();
            holder.mImageView = ((MenuLeftRowItem) convertView).mImageView;
            holder.mNameText = ((MenuLeftRowItem) convertView).mNameText;
            holder.mPoints = ((MenuLeftRowItem) convertView).mPoints;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mImageView.setBackgroundResource(model.getResourceId());
        holder.mNameText.setText(model.getName());
        // The badge shows only for a non-null value other than the exact string "0". For example,
        // "12" shows, while "0" and null hide it.
        if (model.getPoints() != null && !model.getPoints().equals("0")) {
            holder.mPoints.setText(model.getPoints());
            holder.mPoints.setVisibility(View.VISIBLE);
        } else {
            holder.mPoints.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {

        private ImageView mImageView;
        private CustomTextView mNameText;
        private CustomTextView mPoints;
    }
}
