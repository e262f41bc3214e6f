/*
 * Lists date proposals under pinned section headers, where the adapter's TYPE decides what header
 * titleType 1 and 2 stand for. Header rows are fresh TextViews on every call; proposal rows reuse
 * a DatebookItem through a ViewHolder and show the matched profile's name, the activity's location
 * name and a circular thumbnail. setData swaps the list without notifying the list view.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.gui.listview.PinnedSectionListView;
import co.bririnix.gui.row.DatebookItem;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.DateProposal;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for list of date proposals with pinned section headers
 *
 */
public class DatebookPinnedSectionAdapter extends BaseAdapter  implements PinnedSectionListView.PinnedSectionListAdapter{
	private List<DateProposal> 		dateProposals;
	private final Context 			mContext;
	/**
	 * Fixed at construction; only header text depends on it.
	 */
	private final TYPE 				type;
	private static final int 		SECTION = 1;

	public enum TYPE{
		PENDING, CONFIRMED, FEEDBACK;
	}

	public DatebookPinnedSectionAdapter(Context context, List<DateProposal> dateProposals, TYPE type){
		this.mContext = context;
		this.type = type;
		// The field is still null here, so the caller's list object is kept uncopied; a null list
		// becomes empty below.
		if(this.dateProposals == null) this.dateProposals = dateProposals;
		else {
			this.dateProposals.clear();
			this.dateProposals.addAll(dateProposals);
		}
		if(this.dateProposals == null) 
			this.dateProposals = new ArrayList<DateProposal>();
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
		// Two view types mean item types must be 0 or 1, with 1 used for headers.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		DateProposal dp = getItem(position);
		return dp.type;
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
		private ImageView       iv;
		private ProgressBar 	bar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DateProposal dp       = getItem(position);
		ViewHolder holder;
		
		if(dp.type == SECTION){
			TextView section = new TextView(mContext);
			// Header rows do not use convertView and are built with a fixed padding, font asset
			// and text size.
			section.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			section.setPadding(20, 10, 10, 10);
			section.setGravity(Gravity.CENTER_VERTICAL);
			section.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
			String txtTitle = "";
			section.setTag(""+position);
			section.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Brandon_reg.otf"));
			section.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_normal));
			// Header text comes from titleType and TYPE together. Example: titleType 2 under
			// CONFIRMED shows the cancelled string, under FEEDBACK the feedback-submitted one;
			// titleType 3 shows the reject text for every TYPE; other values give an empty header.
			if(dp.titleType == 1){
				switch (type) {
				case PENDING:
					txtTitle = mContext.getResources().getString(R.string.dbp_confirm);
					break;
				case CONFIRMED:
					txtTitle = mContext.getResources().getString(R.string.confirmed);
					break;
				case FEEDBACK:
					txtTitle = mContext.getResources().getString(R.string.dbf_pending);
					break;
				default:
					break;
				}
			}else if(dp.titleType == 2){
				switch (type) {
				case PENDING:
					txtTitle = mContext.getResources().getString(R.string.dbp_replay);
					break;
				case CONFIRMED:
					txtTitle = mContext.getResources().getString(R.string.cancelled);
					break;
				case FEEDBACK:
					txtTitle = mContext.getResources().getString(R.string.dbf_fb_submit);
					break;
				default:
					break;
				}
			}else if(dp.titleType == 3){
				txtTitle = mContext.getResources().getString(R.string.dbp_reject);
			}
			section.setText(txtTitle.toUpperCase());
			return section;
		}
		
		// first load
		if (convertView == null) {

			convertView = new DatebookItem(mContext);
	
			holder = new ViewHolder();
			// design view
			DatebookItem tmp = (DatebookItem)convertView;
			holder.iv = tmp.iv;
			holder.bar = tmp.bar; 
			holder.name = tmp.name;
			holder.info = tmp.info;
			convertView.setTag(holder);
		} else {
			// reuse
			holder = (ViewHolder) convertView.getTag();
		}

		// load info
		holder.name.setText(dp.profileMatchModel.getbProfile().getUserObjectName());
		// Proposal rows require a non-null profileMatchModel, its profile and dateActivity, as
		// none is checked before use.
		StringBuffer sb = new StringBuffer();
		sb.append(dp.dateActivity.locationName);
		holder.info.setText(sb.toString());
String pr_image_path = BririNixUtil.getPrimaryImageByProfile(dp.profileMatchModel.getbProfile());
		
		// set image
		String url = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, pr_image_path, UserSession.getSession().getAuthenticate());
		
		// The URL template is filled with the primary image path and the session's authentication
		// value, then drawn as a circle, with the broken-image drawable on failure.
		Glide.with(mContext).load(url)
		.transform(new GlideCircleTransform(mContext))
		.error(R.drawable.icon_image_broken).into(holder.iv);
		
		return convertView;
	}
	/**
	 * Replaces the list reference only; TYPE stays as set at construction.
	 */
	public void setData(List<DateProposal> dateProposals){
		this.dateProposals = dateProposals;
	}
	
}
