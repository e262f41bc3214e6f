/*
 * Turns a list of DateProposal items into rows that show the matched profile's round thumbnail,
 * its name and the date activity's location name. getView builds each row view and its ViewHolder
 * once, then reuses recycled rows through the holder kept as the view tag. Each thumbnail is
 * loaded from a URL built from the profile's primary image and the session's authentication value.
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
import co.bririnix.models.DateProposal;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class CardDateProposalForDateProposalNotConfirmedAdapter extends BaseAdapter {
    private final Context mContext;
    private List<DateProposal> mModels;
    
    public CardDateProposalForDateProposalNotConfirmedAdapter(Context context, List<DateProposal> models) {
        this.mContext = context;
        
        // The field is still null when the constructor runs, so the adapter reads from the
        // caller's own list rather than a copy.
        if (this.mModels == null) {
            this.mModels = models;
        } else {
            this.mModels.clear();
            this.mModels.addAll(models);
        }
    }
    
    @Override
    public int getCount() {
        return this.mModels.size();
    }
    
    @Override
    public DateProposal getItem(int paramInt) {
        return this.mModels.get(paramInt);
    }
    
    /**
     * The row position doubles as the id, so ids move when items are inserted or removed.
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
        DateProposal model = this.mModels.get(paramInt);
        
        ViewHolder holder;
        
        // Child views are looked up only once per row; a recycled row reuses the holder stored in
        // its tag.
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
        String imagePath = BririNixUtil.getPrimaryImageByProfile(model.profileMatchModel.getbProfile());
        // The format string takes the image path first and the authentication value second.
        String url = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, imagePath, UserSession.getSession().getAuthenticate());
        
        // If the load fails, Glide shows icon_image_broken; otherwise the circular thumbnail goes
        // into the row's image view.
        Glide.with(mContext).load(url).transform(new GlideCircleTransform(mContext)).error(R.drawable.icon_image_broken).into(holder.image);
        
        holder.nameTv.setText(model.profileMatchModel.getbProfile().getUserObjectName());
        // Every text is set on each call, so a recycled row never keeps text from the item it
        // showed earlier.
        holder.contentTv.setText(model.dateActivity.locationName);
        return paramView;
    }
    
    private class ViewHolder {
        private CustomTextView contentTv;
        private ImageView image;
        private CustomTextView nameTv;
        private ProgressBar progressBar;
    }
}
