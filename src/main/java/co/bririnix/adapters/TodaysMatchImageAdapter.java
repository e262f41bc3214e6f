/*
 * Supplies a ViewPager with one TodaysMatchImageFragment per profile image. Every page receives
 * the same full image list, its own position, the view-photos flag, the match id and the
 * corner-rounding flag. The page count follows the list size, and no pager state is saved for
 * restoring.
 */
package co.bririnix.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.bririnix.fragment.todaysmatch.TodaysMatchImageFragment;
import co.bririnix.models.ProfileImageModel;

import java.util.List;

public class TodaysMatchImageAdapter extends FragmentStatePagerAdapter {

	private List<ProfileImageModel> mProfileImageModels = null;
	private final boolean mIsViewPhotosStatus;
	private final String mProfileMatchId;
	private final boolean isRoundCorner;

	public TodaysMatchImageAdapter(FragmentManager fm,
								   List<ProfileImageModel> imageModels, boolean isViewPhoto,
								   String profileMatchId, boolean isTopCorner) {
		super(fm);
		// The field is null here, so the caller's list is stored by reference and its later
		// changes affect getCount and new pages.
		if (mProfileImageModels == null) {
			mProfileImageModels = imageModels;
		} else {
			mProfileImageModels.clear();
			mProfileImageModels.addAll(imageModels);
		}
		mIsViewPhotosStatus = isViewPhoto;
		mProfileMatchId = profileMatchId;
		isRoundCorner = isTopCorner;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int position) {
		// Each page gets the whole list plus its index rather than a single image.
		return TodaysMatchImageFragment.newInstance(mProfileImageModels,
				position, mIsViewPhotosStatus, mProfileMatchId, isRoundCorner);
	}

	@Override
	public int getCount() {
		return mProfileImageModels.size();
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no adapter state is saved, so after a restore pages are rebuilt
		// through getItem.
		return null;
	}
}
