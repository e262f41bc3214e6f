/*
 * Displays one profile image, chosen by position from a serialized image list, and opens a full
 * image viewer when tapped. newInstance packs the list, position, view-photos flag, match id and
 * round-corner choice into arguments. onCreate unpacks them through initModels, so they are set
 * before onCreateView picks the layout by isRoundCorner and initViews starts the load. The image
 * URL is built from the attachment id and the session authenticate value, and Glide hides the
 * progress bar on success or failure. A click forwards the flag, position and list to a
 * ShowProfileImagesFragment shown through the main activity.
 */
package co.bririnix.fragment.todaysmatch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.base.ShowProfileImagesFragment;
import co.bririnix.models.ProfileImageModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class TodaysMatchImageFragment extends BaseFragment implements View.OnClickListener {

    // ======================== Data Field ======================================

    private List<ProfileImageModel> mProfileImageModel;
    private boolean mIsViewPhotosStatus;
    private String mProfileMatchId;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private int mPosition;
    /**
     * The false default is replaced in onCreate from the arguments, before onCreateView reads it
     * to choose the layout.
     */
    private boolean isRoundCorner = false;

    // ======================== Override ========================================

    public static TodaysMatchImageFragment newInstance(List<ProfileImageModel> profileImageModel, int position, boolean viewPhotosStatus, String profileMatchId
        , boolean isRoundCorner) {
        TodaysMatchImageFragment todaysMatchImageFragment = new TodaysMatchImageFragment();
        Bundle args = new Bundle();
        args.putBoolean("view_photos_status", viewPhotosStatus);
        args.putBoolean("is_round_corner", isRoundCorner);
        args.putString("profile_match_id", profileMatchId);
        args.putInt("profile_match_position", position);
        // putSerializable needs a Serializable, which List is not, so the list is cast to
        // ArrayList; a list of any other kind would fail this cast.
        args.putSerializable("profile_image_model", (ArrayList) profileImageModel);
        todaysMatchImageFragment.setArguments(args);
        return todaysMatchImageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading arguments here rather than in onCreateView makes isRoundCorner available when
        // the layout is chosen.
        initModels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if(isRoundCorner) {
            rootView = inflater.inflate(R.layout.fragment_todays_match_round_corner_image, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_todays_match_image, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // ======================== Model ===========================================

    @Override
    protected void initModels() {
        Bundle bundle = getArguments();
        // Without arguments, the fields keep their defaults: a null list, position 0 and both
        // flags false.
        if(bundle != null) {
            mProfileImageModel = (List<ProfileImageModel>) bundle.getSerializable("profile_image_model");
            mIsViewPhotosStatus = bundle.getBoolean("view_photos_status");
            // The position indexes the image list, so it must be below the list size; for example,
            // position 2 shows the third image.
            mPosition = bundle.getInt("profile_match_position");
            mProfileMatchId = bundle.getString("profile_match_id");
            isRoundCorner = bundle.getBoolean(("is_round_corner"));
        }
    }

    @Override
    protected void initViews(View rootView) {
        mImageView = (ImageView) rootView.findViewById(R.id.image_view);
        mImageView.setOnClickListener(this);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        displayUserImage();
    }

    private void displayUserImage() {
        String attachmentId = mProfileImageModel.get(mPosition).getAttachmentId();
        String authenticate = UserSession.getSession().getAuthenticate();
        // API_GET_USER_IMAGE is a format string filled with the attachment id first and then the
        // authenticate value.
        String imageUrl = String.format(ApiConfig.API_GET_USER_IMAGE, attachmentId, authenticate);
        // The spinner stays visible until one of the two Glide callbacks below hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        Glide.with(this)
            .load(imageUrl)
            .error(R.drawable.icon_image_broken)
            .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    // Returning false lets Glide go on with its default failure handling, so the
                    // icon_image_broken error drawable is still shown.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    // Returning false lets Glide put the loaded drawable into mImageView itself.
                    return false;
                }
            })
            .into(mImageView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.image_view) {
            setTrack("route:profileMatch:image:detail");

            Bundle bundle = new Bundle();
            // Only the flag, position and list are forwarded; the viewer does not receive the
            // match id or the round-corner choice.
            bundle.putBoolean("view_photos_status", mIsViewPhotosStatus);
            bundle.putInt("profile_match_position", mPosition);
            bundle.putSerializable("profile_image_model", (ArrayList) mProfileImageModel);

            ShowProfileImagesFragment showProfileImagesFragment = new ShowProfileImagesFragment();
            showProfileImagesFragment.setArguments(bundle);
            mMainActivity.switchContent(showProfileImagesFragment, "TAG_BACK_TEXT");
        }
    }
}
