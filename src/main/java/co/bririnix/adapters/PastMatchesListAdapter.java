/*
 * Fills a list with past matches as DatebookItem rows: a circular thumbnail of the b profile, a
 * name line and a date line. When both match statuses are Liked, the name line holds the b
 * profile's name and the date line shows the date. Otherwise the name line holds the date and the
 * date line stays hidden. While Glide loads the thumbnail, the row's progress bar is shown, and a
 * request listener hides it when the load succeeds or fails.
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
import co.bririnix.gui.row.DatebookItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;
import co.bririnix.utils.text.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class PastMatchesListAdapter extends BaseAdapter {

    private final Context mContext;
    private List<ProfileMatchModel> mArrProfileMatches = null;

    public PastMatchesListAdapter(Context context,
            List<ProfileMatchModel> arrProfileMatches) {
        mContext = context;
        // The field is always null here, so the caller's list is shared rather than copied.
        if (mArrProfileMatches == null) {
            mArrProfileMatches = arrProfileMatches;
        } else {
            mArrProfileMatches.clear();
            mArrProfileMatches.addAll(arrProfileMatches);
        }
    }

    @Override
    public int getCount() {
        return mArrProfileMatches.size();
    }

    @Override
    public ProfileMatchModel getItem(int position) {
        return mArrProfileMatches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ProfileMatchModel pm = getItem(position);
        ProfileModel profileModel = pm.getbProfile();
        if (convertView == null) {
            convertView = new DatebookItem(mContext);

            holder = new ViewHolder();
            holder.iv = ((DatebookItem) convertView).iv;
			holder.bar = ((DatebookItem) convertView).bar;
            holder.name = ((DatebookItem) convertView).name;
            holder.date = ((DatebookItem) convertView).info;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The date line is hidden first on every bind. This stops a recycled row that showed a
        // date for a mutual like from keeping it for a one-sided match.
        holder.date.setVisibility(View.GONE);
        long date = pm.getaProfileMatchAvailableOn();
        // An available-on value of 0 makes the row use getCreatedOn for both text cases below.
        if (date == 0) {
            date = pm.getCreatedOn();
        }
        // The comparison ignores case and is null-safe because the literal comes first. Only the
        // case where both statuses match shows the name and the separate date line.
        if ("Liked".equalsIgnoreCase(pm.getbProfileMatchStatus()) && "Liked".equalsIgnoreCase(pm.getaProfileMatchStatus())) {
            holder.name.setText(profileModel.getUserObjectName());
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(DateUtil.getDateNoWeekString(date));
        } else {
            holder.name.setText(DateUtil.getDateNoWeekString(date));
        }

        String primaryImage = BririNixUtil.getPrimaryImageByProfile(pm.getbProfile());
        // This uses the thumbnail URL pattern, filled with the primary image value and then the
        // session's authenticate value.
        String imgUrl = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, primaryImage, UserSession.getSession().getAuthenticate());

		// The bar is copied to a final local so the anonymous listener can hide this row's bar
		// after the load ends.
		final ProgressBar mProgressBar = holder.bar;
		mProgressBar.setVisibility(View.VISIBLE);
		
		Glide.with(mContext)
             .load(imgUrl)
             .listener(new RequestListener<String, GlideDrawable>() {
                 @Override
                 public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                     mProgressBar.setVisibility(View.GONE);
                     // Returning false in both callbacks leaves Glide to put the loaded image or
                     // the error drawable into the view itself. The listener only hides the
                     // progress bar.
                     return false;
                 }
                 
                 @Override
                 public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                     mProgressBar.setVisibility(View.GONE);
                     return false;
                 }
             })
             .transform(new BitmapTransformation[] {
                     new GlideCircleTransform(mContext)
                 })
             .error(R.drawable.icon_image_broken)
             .into(holder.iv);

        return convertView;
    }

    private class ViewHolder {

        private ImageView iv;
		private ProgressBar bar;
        private CustomTextView name;
        private CustomTextView date;
    }
}
