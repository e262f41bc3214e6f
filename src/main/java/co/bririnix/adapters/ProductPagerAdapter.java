/*
 * Pages through a caller-supplied list of ready-made fragments with a FragmentStatePagerAdapter.
 * getItem returns the fragment already stored at each position instead of creating a new one.
 */
package co.bririnix.adapters;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ProductPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> plist = null;

    public ProductPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        plist = list;
    }

    @Override
    public Fragment getItem(int position) {
        return plist.get(position);
    }

    @Override
    public int getCount() {
        return plist.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Returning null means the adapter hands back no saved fragment states. On recreation there is
     * nothing from this adapter to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
