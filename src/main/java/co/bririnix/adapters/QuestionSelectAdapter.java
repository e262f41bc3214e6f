/*
 * Pages through a caller-supplied list of fragments, so the page count and the pages come straight
 * from that list, which is stored as given.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionSelectAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> questionList = new ArrayList<Fragment>();

	public QuestionSelectAdapter(FragmentManager fm,
			List<Fragment> questions) {
		super(fm);
		questionList = questions;
	}

	@Override
	public Fragment getItem(int pos) {
		return questionList.get(pos);
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	/**
	 * Returning null gives the pager no adapter state to restore.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

}
