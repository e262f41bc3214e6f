/*
 * Backs an expandable list of group categories. Each parent shows its name, and its children are
 * ProfileGroupModel entries that each wrap a GroupModel. A child row shows the group name and a
 * lock icon when the group needs a code. The child's delete icon appears only when its parent is
 * approved. The parent list is copied at construction.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.gui.row.GroupChildRowItem;
import co.bririnix.gui.row.GroupParentRowItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.GroupModel;
import co.bririnix.models.GroupParentModel;
import co.bririnix.models.ProfileGroupModel;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Starts non-null, so the constructor always copies the given list; later changes to the
     * caller's list are not seen.
     */
    private List<GroupParentModel> mGroupParentModels = new ArrayList<>();

    public GroupManagerAdapter(final Context context, final List<GroupParentModel> models) {
        mContext = context;
        if (mGroupParentModels == null) {
            mGroupParentModels = models;
        } else {
            mGroupParentModels.clear();
            mGroupParentModels.addAll(models);
        }
    }

    @Override
    public ProfileGroupModel getChild(final int groupPosition, final int childPosition) {
        // Two-level lookup: the parent by group position, then its ProfileGroupModel by child
        // position. Either index out of range throws IndexOutOfBoundsException.
        GroupParentModel parentObj = mGroupParentModels.get(groupPosition);
        return parentObj.getProfileGroupModels().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within their level, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        GroupParentModel parentObj = mGroupParentModels.get(groupPosition);
        // The child count is read fresh from the parent's ProfileGroupModel list on each call.
        return parentObj.getProfileGroupModels().size();
    }

    @Override
    public GroupParentModel getGroup(final int groupPosition) {
        return mGroupParentModels.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupParentModels.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        final GroupParentModel obj = getGroup(groupPosition);

        ViewHolderGroupParent holder = null;
        if (convertView == null) {
            convertView = new GroupParentRowItem(mContext);

            holder = new ViewHolderGroupParent();
            holder.mGroupParentText = ((GroupParentRowItem) convertView).mGroupParentText;

            convertView.setTag(holder);

        } else {
            holder = (ViewHolderGroupParent) convertView.getTag();
        }

        holder.mGroupParentText.setText("");
        holder.mGroupParentText.setText(obj.getParentName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {

        final GroupParentModel objParent = getGroup(groupPosition);
        // The displayed GroupModel is the one wrapped by the ProfileGroupModel at this position.
        final GroupModel obj = getChild(groupPosition, childPosition).getGroup();

        ViewHolderGroupChild holder = null;
        if (convertView == null) {
            convertView = new GroupChildRowItem(mContext);

            holder = new ViewHolderGroupChild();
            holder.mGroupChildText = ((GroupChildRowItem) convertView).mGroupChildText;
            holder.mDeleteImage = ((GroupChildRowItem) convertView).mDeleteImage;

            convertView.setTag(holder);

        } else {
            holder = (ViewHolderGroupChild) convertView.getTag();
        }

        // Set on every bind, since a recycled child view may come from a parent with the other
        // approval state.
        if (objParent.isApproved()) {
            holder.mDeleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.mDeleteImage.setVisibility(View.GONE);
        }

        holder.mGroupChildText.setText("");
        holder.mGroupChildText.setText(obj.getName());

        if (obj.isRequireCode()) {
            // The lock is drawn at the end of the name; the else branch clears it for recycled
            // rows.
            holder.mGroupChildText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lock_grey, 0);
        } else {
            holder.mGroupChildText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Children must be selectable for the expandable list to deliver child click events.
        return true;
    }

    private class ViewHolderGroupChild {
        private CustomTextView mGroupChildText;
        private ImageView mDeleteImage;
    }

    private class ViewHolderGroupParent {
        private CustomTextView mGroupParentText;
    }
}
