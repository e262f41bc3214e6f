/*
 * Binds a list of mutual-match profiles to a RecyclerView, with one row per ProfileMatchModel
 * showing the matched profile's name and a circular thumbnail. The click listener must be set
 * before rows are created, because each CommonViewHolder receives the listener when it is built.
 * Thumbnails are fetched by Glide from a URL built from the profile's primary image id and the
 * current session's authentication value.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.listeners.OnRecyclerViewItemClickListener;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.BririNixUtil;
import co.bririnix.viewholder.CommonViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;

public class SuccessMatchAdapter extends
		RecyclerView.Adapter<CommonViewHolder> {

	private final Context mContext;
	private List<ProfileMatchModel> dataList;
	private LayoutInflater mInflater;

	/**
	 * Held only so it can be handed to each new view holder; setting it later does not reach
	 * holders that already exist.
	 */
	private OnRecyclerViewItemClickListener mItemClickListener;
	public void setOnItemClickListener(final OnRecyclerViewItemClickListener itemClickListener){
		mItemClickListener = itemClickListener;
	}

	public SuccessMatchAdapter(Context context, List<ProfileMatchModel> dataList) {
		mContext = context;
		this.dataList = dataList;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// The list is kept by reference, so a caller that changes it must notify the adapter for
		// the row count to stay in step.
		return dataList.size();
	}

	@Override
	public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = mInflater.inflate(R.layout.item_mutual_like, parent,
				false);
		// The listener's current value is copied into the holder here.
		CommonViewHolder viewHolder = new CommonViewHolder(itemView,
				mItemClickListener);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(CommonViewHolder holder, int position) {
		ProfileMatchModel item = dataList.get(position);
		holder.textView.setText(item.getbProfile().getUserObjectName());
		// The primary image id is taken from the profile nested in the match (getbProfile), not
		// from the match itself.
		String primaryImageId = BririNixUtil.getPrimaryImageByProfile(item.getbProfile());

		// The format string is filled with the image id first and the session's authentication
		// value second.
		String sURL = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, primaryImageId,
				UserSession.getSession().getAuthenticate());

		// Loads into the recycled image view with a circular crop, and shows the broken-image icon
		// if the load fails.
		Glide.with(mContext)
				.load(sURL)
				.transform(new GlideCircleTransform(mContext))
				.error(R.drawable.icon_image_broken)
				.into(holder.imageView);
	}
}
