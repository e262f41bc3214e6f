/*
 * Builds a ShowImageFragment for each profile image, passing it the model, its index and the
 * view-photos flag.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.bririnix.fragment.base.ShowImageFragment;
import co.bririnix.models.ProfileImageModel;

import java.util.ArrayList;
import java.util.List;

public class ShowImageAdapter extends FragmentStatePagerAdapter {
    private List<ProfileImageModel> mProfileImageModels = null;
    private final boolean mIsViewPhotosStatus;

    public ShowImageAdapter(FragmentManager fm, List<ProfileImageModel> profileImageModels, boolean isViewPhotosStatus) {
        super(fm);
        // mProfileImageModels is still null here, so the caller's list is stored directly.
        if (mProfileImageModels == null) {
            this.mProfileImageModels = profileImageModels;
        } else {
            mProfileImageModels.clear();
            mProfileImageModels.addAll(profileImageModels);
        }
        // A null argument becomes an empty list, so getCount returns 0 and does not throw.
        if (mProfileImageModels == null) {
            mProfileImageModels = new ArrayList<ProfileImageModel>();
        }
        mIsViewPhotosStatus = isViewPhotosStatus;
    }

    @Override
    public Fragment getItem(int i) {
        return ShowImageFragment.newInstance(mProfileImageModels.get(i), i, mIsViewPhotosStatus);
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
