/*
 * Backs an expandable purchase history list. Each group is a PurchaseHistorySubEntity shown by its
 * date. Its children come from getDetail() and show an image, a name and a description. Child
 * images are loaded by Glide with a circular transform and a broken-image fallback. Every lookup
 * indexes the public list field directly, so all counts and rows follow whatever list that field
 * holds.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.PurchaseHistorySubEntity;
import co.bririnix.models.SubEntity;
import co.bririnix.utils.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * The initializer is replaced by the constructor's argument, which is kept by reference;
     * callers that change this list or field need notifyDataSetChanged.
     */
    public List<PurchaseHistorySubEntity> list = new ArrayList<PurchaseHistorySubEntity>();

    public HistoryAdapter(List<PurchaseHistorySubEntity> list, Context context) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(this.context);

    }

    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getDetail().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
                             ViewGroup parent) {
        // Child rows are inflated without a parent and recycled through the holder stored in the
        // tag.
        childViewHodler holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.historylistview_child, null);
            holder = new childViewHodler();
            holder.des = (TextView) view.findViewById(R.id.list_des);
            holder.itemImg = (ImageView) view.findViewById(R.id.product_info);
            holder.name = (TextView) view.findViewById(R.id.list_name);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            view.setTag(holder);
        } else {
            holder = (childViewHodler) view.getTag();
        }
        // The GlideCircleTransform crops each image to a circle, and the broken-image drawable is
        // shown if loading fails.
        Glide.with(context).load(list.get(groupPosition).getDetail().get(childPosition).getImageUrl())
                .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                .error(R.drawable.icon_image_broken).into(holder.itemImg);

        holder.name.setText(list.get(groupPosition).getDetail().get(childPosition).getName());
        holder.des.setText(list.get(groupPosition).getDetail().get(childPosition).getDescrip());

        return view;

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // getDetail() must return a non-null list for every group, because this count and every
        // child lookup read its size and entries.
        return list.get(groupPosition).getDetail().size();
    }

    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    public int getGroupCount() {
        return list.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        parentViewHolder holder;
        if (view == null) {
            // Group rows use their own layout and holder type, separate from the child rows.
            view = mInflater.inflate(R.layout.historylistview_parent, null);
            holder = new parentViewHolder();
            holder.date = (CustomTextView) view.findViewById(R.id.list_date);
            view.setTag(holder);
        } else {
            holder = (parentViewHolder) view.getTag();
        }

        // Only the date is bound for a group row.
        holder.date.setText(list.get(groupPosition).getDate());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns false, so the list does not report clicks on child rows.
        return false;
    }

    class parentViewHolder {
        TextView date;

    }

    class childViewHodler {
        ImageView itemImg;
        TextView name;
        TextView des;
        ProgressBar progressBar;

    }
}
