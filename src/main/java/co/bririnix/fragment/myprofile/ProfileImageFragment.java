/*
 * Shows one profile photo inside the profile pager and opens the full photo viewer when it is
 * tapped. newInstance stores the photo's position, its model and the whole photo list in the
 * arguments. Each onResume reads them back through initModels and then loads the image with Glide
 * from a URL built from the attachment id and the session's authentication value. A progress bar
 * shows while the image loads.
 */
package co.bririnix.fragment.myprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.fragment.base.BaseLazyFragment;
import co.bririnix.fragment.base.ShowProfileImagesFragment;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.utils.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class ProfileImageFragment extends BaseLazyFragment {

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private ProfileImageModel mProfileImageModel;
    private List<ProfileImageModel> mProfileImageModels;
    private int mPosition;

    /**
     * The list is cast to ArrayList so it can be stored as Serializable, so callers must pass an
     * ArrayList; any other List type throws ClassCastException here.
     */
    public static ProfileImageFragment newInstance(int position, ProfileImageModel profileImage, List<ProfileImageModel> profileImageModels) {
        ProfileImageFragment fragment = new ProfileImageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("profile_image_model", profileImage);
        args.putSerializable("profile_image_models", (ArrayList<ProfileImageModel>) profileImageModels);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_image, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initModels must run first because displayUserImage dereferences mProfileImageModel; the
        // image is reloaded on every resume.
        initModels();
        displayUserImage();
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onFirstUserInvisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void initViews(View view) {
        mImageView = (ImageView) view.findViewById(R.id.image_view);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer receives the position under "profile_match_position" and the whole
                // list under "profile_image_model", the key this fragment's own arguments use for
                // a single model.
                Bundle data = new Bundle();
                data.putInt("profile_match_position", mPosition);
                data.putSerializable("profile_image_model", (ArrayList<ProfileImageModel>) mProfileImageModels);
                ShowProfileImagesFragment fragment = new ShowProfileImagesFragment();
                fragment.setArguments(data);
                mMainActivity.switchContent(fragment, "TAG_BACK_TEXT");
            }
        });

        //set progress bar
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    private void displayUserImage() {

        String attachmentId = mProfileImageModel.getAttachmentId();
        String authenticate = UserSession.getSession().getAuthenticate();

        // The format string takes the attachment id first, then the session's authentication
        // value.
        String imageUrl = String.format(ApiConfig.API_GET_USER_IMAGE, attachmentId, authenticate);
        Log.i(ProfileImageFragment.class, mPosition + "  get_user_image: " + attachmentId);

        mProgressBar.setVisibility(View.VISIBLE);

        // The progress bar is shown before the request, and both listener callbacks hide it again.
        Glide.with(this)
                .load(imageUrl)
                .error(R.drawable.icon_image_broken)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Both callbacks return false, so Glide still does its own handling: it
                    // cross-fades the loaded drawable in, or shows icon_image_broken on failure.
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(mImageView);

    }

    /**
     * Reads the image model, the image list and the position from the arguments.
     */
    @Override
    protected void initModels() {
        // Without arguments the fields keep their previous values; a missing key yields null for
        // the serializable entries and 0 for the position.
        Bundle args = getArguments();
        if (args != null) {
            mProfileImageModel = (ProfileImageModel) args.getSerializable("profile_image_model");
            mProfileImageModels = (List<ProfileImageModel>) args.getSerializable("profile_image_models");
            mPosition = args.getInt("position");
        }
    }
}
