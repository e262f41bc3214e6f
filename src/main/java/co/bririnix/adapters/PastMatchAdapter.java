/*
 * Binds ProfileMatchModel entries into a RecyclerView as item_past_match rows. Each row shows a
 * label and the b profile's picture, which Glide loads. The label is the b profile's name when
 * both match statuses are Liked, and a dd/MM/yy date otherwise. The click listener reaches rows
 * only through CommonViewHolder creation.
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
import co.bririnix.utils.BririNixUtil;
import co.bririnix.utils.text.DateUtil;
import co.bririnix.viewholder.CommonViewHolder;

import com.bumptech.glide.Glide;

import java.util.List;

public class PastMatchAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    private final Context mContext;
    private List<ProfileMatchModel> dataList;
    private LayoutInflater mInflater;

    public PastMatchAdapter(Context context, List<ProfileMatchModel> data) {
        mContext = context;
        dataList = data;
        mInflater = LayoutInflater.from(mContext);
    }

    private OnRecyclerViewItemClickListener mItemClickListener;

    /**
     * Set this before the first layout, because holders built earlier keep the listener value they
     * were created with.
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
        final View v = mInflater.inflate(R.layout.item_past_match, parent, false);
        return new CommonViewHolder(v, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, final int position) {
        ProfileMatchModel pm = dataList.get(position);
        long date = pm.getaProfileMatchAvailableOn();
        // When getaProfileMatchAvailableOn returns 0, the label date comes from getCreatedOn
        // instead.
        if (date == 0) {
            date = pm.getCreatedOn();
        }
        // The literal is on the left, so a null status simply fails the test. Case is ignored, so
        // "LIKED" and "liked" together show the name, while "Liked" with null shows the date.
        if ("Liked".equalsIgnoreCase(pm.getbProfileMatchStatus())
                && "Liked".equalsIgnoreCase(pm.getaProfileMatchStatus())) {
            holder.textView.setText(pm.getbProfile().getUserObjectName());
        } else {
            holder.textView.setText(DateUtil.convertTimeStampToString(date, "dd/MM/yy"));
        }
        String img = BririNixUtil.getPrimaryImageByProfile(pm.getbProfile());
        String imgUrl = String.format(ApiConfig.API_GET_USER_IMAGE, img, UserSession.getSession().getAuthenticate());

        Glide.with(mContext)
                .load(imgUrl)
                .error(R.drawable.icon_image_broken)
                .into(holder.imageView);
    }

}
