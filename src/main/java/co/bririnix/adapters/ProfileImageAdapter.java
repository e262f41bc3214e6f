/*
 * Shows profile images in a pager, one ProfileImageFragment per ProfileImageModel. The constructor
 * copies the given models into the adapter's own list, so later changes to the caller's list do
 * not alter the pages. getItem builds a new fragment on every call, passing its position, its
 * model and the full model list.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.bririnix.fragment.myprofile.ProfileImageFragment;
import co.bririnix.models.ProfileImageModel;

import java.util.ArrayList;
import java.util.List;

public class ProfileImageAdapter extends FragmentStatePagerAdapter {

    private final List<ProfileImageModel> mProfileImageModels = new ArrayList<>();
    
    public ProfileImageAdapter(FragmentManager fm, List<ProfileImageModel> profileImageModels) {
        super(fm);
        
        this.mProfileImageModels.clear();
        this.mProfileImageModels.addAll(profileImageModels);
    }
    
    @Override
    public Fragment getItem(int position) {
        return ProfileImageFragment.newInstance(position, mProfileImageModels.get(position), this.mProfileImageModels);
    }
    
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mProfileImageModels.size();
    }

    /**
     * No adapter state is saved, so pages are rebuilt through getItem rather than restored from
     * saved fragment states.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
    
}
