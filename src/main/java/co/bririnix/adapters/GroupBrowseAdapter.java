/*
 * Lists groups a user can browse and pick from. It keeps its own copy of the group list, and its
 * count, item lookup and remove all work on that copy. Each row shows the group name, a lock icon
 * when the group needs a code, and a tick when the group is checked. Clicking a row passes its
 * position and model to the GroupBrowseListener.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.gui.row.GroupBrowseRowItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.GroupBrowseListener;
import co.bririnix.models.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class GroupBrowseAdapter extends ArrayAdapter<GroupModel> {

    /**
     * The rows come only from this copy, because getCount and getItem are overridden to read it
     * instead of the list handed to the superclass.
     */
    private final List<GroupModel> mGroupModels = new ArrayList<>();
    private final GroupBrowseListener mListener;

    public GroupBrowseAdapter(final Context context, final int textViewResourceId, final List<GroupModel> models,
                              final GroupBrowseListener listener) {

        super(context, textViewResourceId, models);
        // Runs after super so the copy starts with the same elements the superclass received.
        setGroupModels(models);
        mListener = listener;
    }

    public List<GroupModel> getGroupModels() {
        return mGroupModels;
    }

    @Override
    public void remove(final GroupModel model) {
        // Only this copy changes; the caller must call notifyDataSetChanged for the list to
        // redraw.
        mGroupModels.remove(model);
    }

    public void setGroupModels(final List<GroupModel> models) {
        // Replaces the contents instead of keeping the reference, so later changes to the passed
        // list don't affect the rows.
        mGroupModels.clear();
        mGroupModels.addAll(models);
    }

    @Override
    public int getCount() {
        return mGroupModels.size();
    }

    @Override
    public GroupModel getItem(final int position) {
        return mGroupModels.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final GroupModel model = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = new GroupBrowseRowItem(getContext());

            holder = new ViewHolder();
            holder.mGroupNameText = ((GroupBrowseRowItem) convertView).mGroupNameText;
            holder.mCheckImage = ((GroupBrowseRowItem) convertView).mCheckImage;

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mGroupNameText.setText(model.getName());

        if (model.isRequireCode()) {
            holder.mGroupNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lock_grey, 0);
            // Adds 10 px between the name and the lock icon.
            holder.mGroupNameText.setCompoundDrawablePadding(10);
        } else {
            holder.mGroupNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (model.isChecked()) {
            holder.mCheckImage.setImageResource(R.drawable.icon_chat_1_tick);
        } else {
            // Resource id 0 clears the tick, which a recycled row may still show.
            holder.mCheckImage.setImageResource(0);
        }

        // A new listener is set on each bind and captures the current position and model, so a
        // recycled row reports the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemSelected(position, model);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private CustomTextView mGroupNameText;
        private ImageView mCheckImage;
    }
}
