/*
 * Turns a list of ProfileMatchModel items into rows that show the matched profile's round
 * thumbnail and name, with the second text line left blank. It follows the same pattern as the
 * date-proposal adapter: getView creates a CardDateProposalRowItem and a ViewHolder only when no
 * recycled view is given, then binds the model's profile. The thumbnail URL combines the profile's
 * primary image path with the session's authentication value.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.gui.row.CardDateProposalRowItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class CardDateProposalForNoDateProposalAdapter extends BaseAdapter {
    private List<ProfileMatchModel> mArrProfileMatchModels = null;
    private final Context mContext;
    
    public CardDateProposalForNoDateProposalAdapter(Context context, List<ProfileMatchModel> models) {
        this.mContext = context;
        
        // The field starts as null, so this branch always stores the caller's list itself, and
        // later changes to that list are what getCount and getView see.
        if (this.mArrProfileMatchModels == null) {
            this.mArrProfileMatchModels = models;
        } else {
            this.mArrProfileMatchModels.clear();
            this.mArrProfileMatchModels.addAll(models);
        }
    }
    
    @Override
    public int getCount() {
        return this.mArrProfileMatchModels.size();
    }
    
    @Override
    public ProfileMatchModel getItem(int paramInt) {
        return this.mArrProfileMatchModels.get(paramInt);
    }
    
    /**
     * Positions serve as ids, so the same profile can get a different id after the list changes.
     */
    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }
    
    @SuppressWarnings({
    "unused", "boxing"
    })
    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ProfileMatchModel model = this.mArrProfileMatchModels.get(paramInt);
        
        ViewHolder holder;
        
        // A new row is built only when the list view has none to recycle, and its child views are
        // cached in the tag for later calls.
        if (paramView == null) {
            // Create the row view
            paramView = new CardDateProposalRowItem(this.mContext);
            
            holder = new ViewHolder();
            
            holder.image = ((CardDateProposalRowItem)paramView).image;
            holder.nameTv = ((CardDateProposalRowItem)paramView).nameTv;
            holder.contentTv = ((CardDateProposalRowItem)paramView).contentTv;
            holder.progressBar = ((CardDateProposalRowItem)paramView).progressBar;
            paramView.setTag(holder);
        } else {
            holder = (ViewHolder)paramView.getTag();
        }
        
        final ProgressBar mProgressBar = holder.progressBar;
        String imagePath = BririNixUtil.getPrimaryImageByProfile(model.getbProfile());
        // The primary image path fills the first slot of the format string and the authentication
        // value fills the second.
        String url = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, imagePath, UserSession.getSession().getAuthenticate());
        
        // The circular transform rounds the thumbnail, and icon_image_broken replaces it when the
        // request fails.
        Glide.with(mContext).load(url).transform(new GlideCircleTransform(mContext)).error(R.drawable.icon_image_broken).into(holder.image);
        ProfileModel profileModel = model.getbProfile();
        holder.nameTv.setText(profileModel.getUserObjectName());
        // The content line is cleared on purpose, because a recycled row may still hold text set
        // earlier.
        holder.contentTv.setText("");
        return paramView;
    }
    
    private class ViewHolder {
        private CustomTextView contentTv;
        private ImageView image;
        private CustomTextView nameTv;
        private ProgressBar progressBar;
    }
}
