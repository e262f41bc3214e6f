package co.bririnix.fragment.home;

import android.content.Context;

import co.bririnix.R;

/**
 * The "home:jumpToMyProfile" card: a plain CardNormalFragment card whose button opens the profile
 * editor. Only its arguments are set here, once the strings can be read.
 */
public class CardProfileFragment extends CardNormalFragment {

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		setArguments(normalInstance(context.getString(R.string.card_profile_title),
				context.getString(R.string.card_profile_content), 1).getArguments());
	}
}
