/*
 * Builds a ShowImageProfileFragment for each profile image, passing it the model, its index and
 * the view-photos flag.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.bririnix.fragment.base.ShowImageProfileFragment;
import co.bririnix.models.ProfileImageModel;

import java.util.List;

public class ShowImageProfileAdapter extends FragmentStatePagerAdapter {
    private List<ProfileImageModel> mProfileImageModels = null;
    private boolean mIsViewPhotosStatus;

    public ShowImageProfileAdapter(FragmentManager fm, List<ProfileImageModel> profileImageModels, boolean isViewPhotosStatus) {
        super(fm);
        // The field is null at this point, so the caller's list is stored as given. That list must
        // be non-null, because getCount calls size on it with no fallback.
        if (mProfileImageModels == null) {
            this.mProfileImageModels = profileImageModels;
        } else {
            mProfileImageModels.clear();
            mProfileImageModels.addAll(profileImageModels);
        }
        mIsViewPhotosStatus = isViewPhotosStatus;
    }

    @Override
    public Fragment getItem(int i) {
        return ShowImageProfileFragment.newInstance(mProfileImageModels.get(i), i, mIsViewPhotosStatus);
    }

    @Override
    public int getCount() {
        return mProfileImageModels.size();
    }

    /**
     * Returns no adapter state for the pager to save and restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
