/*
 * Serves a caller-owned list of fragments as pages. The constructor replaces the empty default
 * list with the given one, so the caller's later edits change what the pager returns.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> profileList = new ArrayList<Fragment>();

    public ProfilePagerAdapter(FragmentManager fm, List<Fragment> profileList) {
        super(fm);
        this.profileList = profileList;
    }

    @Override
    public Fragment getItem(int position) {
        return profileList.get(position);
    }

    @Override
    public int getCount() {
        return profileList.size();
    }

    /**
     * Null leaves the pager no saved page state to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

}
