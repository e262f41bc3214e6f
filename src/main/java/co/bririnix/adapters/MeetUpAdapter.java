/*
 * Binds a list of ProfileModel entries into a RecyclerView, one item_meetup row per profile,
 * showing the profile's user object name and a picture that Glide loads. The adapter keeps the
 * caller's list, so the item count and each bind read it as it is at that moment. Clicks are not
 * handled here. The listener saved by setOnItemClickListener is passed to each CommonViewHolder
 * when the holder is created.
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
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.BririNixUtil;
import co.bririnix.viewholder.CommonViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;

public class MeetUpAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    public MeetUpAdapter(Context context, List<ProfileModel> data) {
        mContext = context;
        dataList = data;
        mInflater = LayoutInflater.from(mContext);
    }

    private List<ProfileModel> dataList;
    private LayoutInflater mInflater;
    private final Context mContext;
    private OnRecyclerViewItemClickListener mItemClickListener;

    /**
     * Only holders created after this call get the new listener, because onCreateViewHolder passes
     * the current value into each CommonViewHolder. Set it before the RecyclerView first lays out
     * its rows.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = mInflater.inflate(R.layout.item_meetup, parent, false);
        return new CommonViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, final int position) {
        ProfileModel profile = dataList.get(position);
        holder.textView.setText(profile.getUserObjectName());

        String img = BririNixUtil.getPrimaryImageByProfile(profile);
        // The URL is ApiConfig.API_GET_USER_IMAGE filled with the profile's primary image value
        // and then the session's authenticate value, in that order.
        String imgUrl = String.format(ApiConfig.API_GET_USER_IMAGE, img, UserSession.getSession().getAuthenticate());

        Glide.with(mContext)
                .load(imgUrl)
                .error(R.drawable.icon_image_broken)
                .into(holder.imageView);
    }

}
