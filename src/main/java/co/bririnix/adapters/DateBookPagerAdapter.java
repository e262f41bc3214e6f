/*
 * Pages through a fixed list of prebuilt fragments, returning the same instance for each position.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DateBookPagerAdapter extends FragmentStatePagerAdapter {
	
	private List<Fragment> datebookList = new ArrayList<Fragment>();
	
	public DateBookPagerAdapter(FragmentManager fm,List<Fragment> datebookList) {
		super(fm);
		this.datebookList = datebookList;
	}

	@Override
	public Fragment getItem(int position) {
		return datebookList.get(position);
	}

	@Override
	public int getCount() {
		return datebookList.size();
	}
	
	/**
	 * Returning null skips saving the pages' fragment states, so nothing is restored for them from
	 * this adapter.
	 */
	@Override
	public Parcelable saveState() {
	    return null;
	}


}
