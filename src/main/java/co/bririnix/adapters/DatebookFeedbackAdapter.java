/*
 * Shows date proposals in a list with pinned section headers, where each item's type picks either
 * a plain header text or a feedback row. Header rows are built fresh on each call and never
 * recycled; other rows reuse a DatebookFeedbackItem through a ViewHolder in the view tag. The two
 * counts passed in with the data, opposing and submitted, mark position ranges that decide which
 * rating each row shows. setData replaces the list and both counts together, so they must describe
 * the same list.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.gui.listview.PinnedSectionListView;
import co.bririnix.gui.row.DatebookFeedbackItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.DateProposal;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;
import co.bririnix.utils.text.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for list of date proposals with pinned section headers
 *
 */
public class DatebookFeedbackAdapter extends BaseAdapter  implements PinnedSectionListView.PinnedSectionListAdapter{

	/**
	 * Item type value that marks a header row; the pinned list view pins only this type.
	 */
	private static final int SECTION = 1;
	private List<DateProposal> 		dateProposals;
	private final Context 			mContext;
	/**
	 * Counts of opposing and submitted entries; getView compares row positions against them to
	 * choose which rating to show.
	 */
	private int submmitedSize = 0, opposingSize = 0;

	public DatebookFeedbackAdapter(Context context, List<DateProposal> pros, int submmitedSize, int opposingSize){
		this.mContext = context;
		if(this.dateProposals == null) this.dateProposals = pros;
		else {
			this.dateProposals.clear();
			this.dateProposals.addAll(pros);
		}
		// A null list becomes an empty one so getCount returns 0 instead of throwing.
		if(dateProposals == null) this.dateProposals = new ArrayList<DateProposal>();
		this.submmitedSize = submmitedSize;
		this.opposingSize = opposingSize;
	}
	@Override
	public int getCount() {
		return dateProposals.size();
	}

	@Override
	public DateProposal getItem(int position) {
		return dateProposals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types, so every item's type must be 0 or 1 for the list view's recycling.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == SECTION;
	}


	private class ViewHolder {
		private CustomTextView name;
		private CustomTextView info;
        private RatingBar       ratingBar;
        private ImageView       iv;
        private ProgressBar 	progressBar;
        private LinearLayout layoutRating, layoutPremium;
        private FrameLayout layoutImage, layoutLock;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DateProposal itemLocalSearch       = getItem(position);
		ViewHolder holder;
		
		// Header rows return a new TextView and skip the holder; convertView is not used for them.
		if(itemLocalSearch.type == SECTION){
			TextView section = new TextView(mContext);
			section.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			section.setPadding(20, 10, 10, 10);
			section.setGravity(Gravity.CENTER_VERTICAL);
			section.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
			String txtTitle = "";
			section.setTag(""+position);
			section.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Brandon_reg.otf"));
			section.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_normal));
			// titleType 1 to 4 pick the header text; any other value leaves it empty.
			if(itemLocalSearch.titleType == 1){
				txtTitle = mContext.getResources().getString(R.string.dbf_pending);
			}else if(itemLocalSearch.titleType == 2){
				txtTitle = mContext.getResources().getString(R.string.dbf_title_submitted);
			}else if(itemLocalSearch.titleType == 3){
				txtTitle = mContext.getResources().getString(R.string.dbf_fb_not_happen);
			}else if(itemLocalSearch.titleType == 4){
				txtTitle = mContext.getResources().getString(R.string.dbf_title_opposite);
			}
			section.setText(txtTitle.toUpperCase());
			return section;
		}
		
		// first load
		if (convertView == null) {

			convertView = new DatebookFeedbackItem(mContext);
	
			holder = new ViewHolder();
			// design view
			DatebookFeedbackItem tmp = (DatebookFeedbackItem)convertView;
			holder.iv 			= tmp.iv;
			holder.progressBar 	= tmp.progressBar;
			holder.name 		= tmp.name;
			holder.info 		= tmp.info;
			holder.ratingBar 	= tmp.ratingBar;
			holder.layoutRating = tmp.layoutRating;
			holder.layoutPremium = tmp.layoutPremium;
			holder.layoutImage = tmp.layoutImage;
			holder.layoutLock = tmp.layoutLock;

			convertView.setTag(holder);
		} else {
			// reuse
			holder = (ViewHolder) convertView.getTag();
		}
		// titleType 5 marks a locked premium row: only the premium and lock layouts show, and no
		// name, rating or image is bound.
		if(itemLocalSearch.titleType == 5){
			holder.layoutPremium.setVisibility(View.VISIBLE);
			holder.layoutLock.setVisibility(View.VISIBLE);
			holder.layoutImage.setVisibility(View.GONE);
			holder.layoutRating.setVisibility(View.GONE);
		}else{
			// Every visibility is set in both branches because a recycled row may last have shown
			// the other kind.
			try {
				holder.layoutPremium.setVisibility(View.GONE);
				holder.layoutLock.setVisibility(View.GONE);
				
				holder.layoutRating.setVisibility(View.VISIBLE);
				holder.layoutImage.setVisibility(View.VISIBLE);
				// load info
				holder.name.setText(itemLocalSearch.profileMatchModel.getbProfile().getUserObjectName());
				// A null dateHappened shows an empty rating bar; false hides the bar.
				if(itemLocalSearch.dateHappened == null){
					holder.ratingBar.setRating(0f);
					holder.ratingBar.setVisibility(View.VISIBLE);
				}else{
					if(itemLocalSearch.dateHappened){
						// The own rating shows only just past the opposing block. Example:
						// opposingSize 2 and submmitedSize 3 give positions greater than 2 and up
						// to 3+2+1 = 6, so 3 to 6.
						if(position > opposingSize && position <= submmitedSize+opposingSize+1){
							holder.ratingBar.setRating(itemLocalSearch.dateRating);
							holder.ratingBar.setVisibility(View.VISIBLE);
						}
					}else{
						holder.ratingBar.setVisibility(View.GONE);
					}
				}
				//opposing
				if(position <= opposingSize){
					holder.ratingBar.setRating(itemLocalSearch.opposingDateRating);
					holder.ratingBar.setVisibility(View.VISIBLE);
				}
				StringBuffer sb = new StringBuffer();
				// confirmedChoice picks which of the three offered times is shown. If it is none
				// of "1", "2" or "3" the buffer stays empty, parseLong throws, and the catch below
				// ends the row before its image request.
				if("1".equals(itemLocalSearch.confirmedChoice)){
					sb.append(itemLocalSearch.firstChoiceDateTime);
				}else if("2".equals(itemLocalSearch.confirmedChoice)){
					sb.append(itemLocalSearch.secondChoiceDateTime);
				}else if("3".equals(itemLocalSearch.confirmedChoice)){
					sb.append(itemLocalSearch.thirdChoiceDateTime);
				}
				holder.info.setText(DateUtil.getDateString(Long.parseLong(sb.toString())));
				
				// The holder is copied to a final local so the Glide listener can hide this row's
				// progress bar.
				final ViewHolder tmpVH = holder;
				String pr_image_path = BririNixUtil.getPrimaryImageByProfile(itemLocalSearch.profileMatchModel.getbProfile());
				// The thumbnail URL template is filled with the profile's primary image path and
				// the session's authentication value.
				String url = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL
		                , pr_image_path
		                , UserSession.getSession().getAuthenticate());
				holder.progressBar.setVisibility(View.VISIBLE);
		        Glide.with(mContext).load(url)
						.transform(new GlideCircleTransform(mContext))
	                    .listener(new RequestListener<String, GlideDrawable>() {
	                        @Override
	                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
	                            tmpVH.progressBar.setVisibility(View.GONE);
	                            return false;
	                        }
	
	                        @Override
	                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
	                            tmpVH.progressBar.setVisibility(View.GONE);
	                            return false;
	                        }
	                    })
	            		.error(R.drawable.icon_image_broken).into(holder.iv);
			} catch (Exception e) {}
		}
		
		return convertView;
	}
	/**
	 * Replaces the list and both counts; this does not call notifyDataSetChanged, so rows change
	 * only once the list view is told to redraw.
	 */
	public void setData(List<DateProposal> data, int submmitedSize, int opposingSize){
		this.dateProposals = data;
		this.submmitedSize = submmitedSize;
		this.opposingSize = opposingSize;
	}
}
