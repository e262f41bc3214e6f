/*
 * Feeds a ViewPager that seems to loop by cycling PAGES image fragments over PAGES * LOOPS = 400
 * positions. Each position maps to an image index with modulo. FIRST_PAGE is 200, and 200 % 4 = 0,
 * which gives the first image with 200 positions of room on either side. saveState returns null,
 * so the pager keeps no saved fragment state.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.bririnix.fragment.base.ImageFragment;

public class ImageAdapter extends FragmentStatePagerAdapter {
    public static final int LOOPS = 100;
    public static final int FIRST_PAGE = 200;
    public static final int PAGES = 4;
    String local;

    public ImageAdapter(FragmentManager fm) {
        super(fm);
    }

    public ImageAdapter(FragmentManager fm, String local) {
        super(fm);
        this.local = local;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {

        // For example, position 201 gives 201 % 4 = 1, the second image, and position 203 gives 3.
        final int pageIndex = position % PAGES;
        // With no local value, or an empty one, the single-argument factory is used; otherwise the
        // value is passed to each fragment.
        if (local == null || local.isEmpty()) {
            return ImageFragment.newInstance(pageIndex);
        } else {
            return ImageFragment.newInstance(pageIndex, local);
        }
    }

    @Override
    public int getCount() {
        return PAGES * LOOPS;
    }
}
