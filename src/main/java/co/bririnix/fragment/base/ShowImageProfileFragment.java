/*
 * Shows a single profile image full screen with pinch zoom up to two times. It fetches the image
 * from the server using the model's attachment id and the session's authentication value. The
 * factory stores the model, a position and a flag in the arguments, and onCreate reads them back
 * through initModels. onCreateView inflates the shared full-image layout, sets up the zoom
 * attacher and starts a Glide load, with a progress bar shown until the load ends either way.
 */
package co.bririnix.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.utils.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImageProfileFragment extends Fragment implements View.OnClickListener {

    private PhotoViewAttacher mAttacher;
    private PhotoView mImageView;
    private ProgressBar mProgressBar;
    private ProfileImageModel mProfileImageModel;
    private boolean mIsViewPhotosStatus;
    private int mPosition;

    public static ShowImageProfileFragment newInstance(ProfileImageModel profileImageModel, int position, boolean isViewPhotoStatus) {
        ShowImageProfileFragment fragment = new ShowImageProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("view_photos_status", isViewPhotoStatus);
        bundle.putInt("profile_match_position", position);
        // Put in as a Serializable and read back with the same key, so the model class must be
        // serializable.
        bundle.putSerializable("profile_image_model", profileImageModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mProfileImageModel before onCreateView, which displayUserImage depends on.
        initModels();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_full_image, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void initModels() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProfileImageModel = (ProfileImageModel) bundle.getSerializable("profile_image_model");
            mIsViewPhotosStatus = bundle.getBoolean("view_photos_status");
            mPosition = bundle.getInt("profile_match_position");
        }
    }

    protected void initViews(View view) {
        mImageView = (PhotoView) view.findViewById(R.id.image_view);
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setZoomable(true);
        mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mAttacher.setMinimumScale(1.0f);
        // Maximum zoom here is 2x. Medium stays at 1.5 so the levels remain in the ascending order
        // PhotoView expects: 1.0 < 1.5 < 2.0.
        mAttacher.setMaximumScale(2f);
        mAttacher.setMediumScale(1.5f);
        mImageView.setOnClickListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        displayUserImage();
    }

    private void displayUserImage() {
        // Depends on initModels having found a model in the arguments.
        String profileImageId = mProfileImageModel.getAttachmentId();
        String sessionId = UserSession.getSession().getAuthenticate();
        // Attachment id fills the first placeholder of API_GET_USER_IMAGE and the session value
        // the second.
        String url = String.format(ApiConfig.API_GET_USER_IMAGE, profileImageId, sessionId);
        Log.d(ShowImageProfileFragment.class, "get_user_image: " + url);

        // Shown before loading starts and hidden by whichever listener callback fires.
        mProgressBar.setVisibility(View.VISIBLE);
        Glide.with(this).load(url)
                .error(R.drawable.icon_image_broken)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        // Returning false keeps Glide's default error handling, which sets
                        // icon_image_broken on the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mProgressBar.setVisibility(View.GONE);
                        // Returning false lets Glide place the loaded image into mImageView.
                        return false;
                    }
                })
                .into(mImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view:
                break;
        }
    }
}
