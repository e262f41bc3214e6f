/*
 * Shows the signed-in user's own profile: a square photo pager with a page indicator, a premium
 * mark, about-me text, a date idea, and the interests picked from the session's interest map. Each
 * onResume runs updateDataToView, which loads the profile from UserSession (falling back to its
 * cache, or asking for a sync and stopping when neither exists) and then redraws every section in
 * a fixed order. While the fragment is resumed, a broadcast receiver repeats that refresh when
 * data changes. The shared showLine flag lets earlier sections decide whether later separator
 * lines appear, and the edit button replaces this screen with EditProfileFragment.
 */
package co.bririnix.fragment.myprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.adapters.InterestAdapter;
import co.bririnix.adapters.ProfileImageAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseLazyFragment;
import co.bririnix.gui.customviews.PhotoIndicationView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.InterestModel;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class MyProfileFragment extends BaseLazyFragment implements View.OnClickListener {

    private CustomTextView mAboutMeText;
    private CustomTextView mDateIdeaText;
    private CustomTextView mEditProfile;

    private String[] mEthnicityArray;
    private String[] mEthnicityArrayValue;
    private String[] mEducationArray;
    private String[] mEducationArrayValue;

    private LinearLayout mInterestLayout;
    private LinearLayout mAboutMeLayout;

    private ProfileModel mCurrentProfile;

    private ProfileImageAdapter mProfileImageAdapter;
    private ViewPager mViewPager;

    private RelativeLayout mAvatarLayout;

    private View mDateIdeaLine;
    private View mInterestLine;

    private ImageView imageMark;

    private View mDateIdeaView;
    private View mEmptyDateIdeaView;

    private InterestAdapter interestAdapter;
    private List<InterestModel> interestList;
    private GridView interestsGv;

    private int mPosition;
    private LinearLayout indicatorLayout;
    private PhotoIndicationView photoIndicationView;

    /**
     * Created once with the fragment, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();
    /**
     * Reset to false at the start of each refresh and set true by displayAboutMe and
     * displayDateIdea; the date-idea and interest separators are shown only if it is true when
     * their turn comes.
     */
    boolean showLine = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.get().trackUserEvent("route:profileEdit:preview:detail");
        initModels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        initViews(view);
        mMainActivity.setContent(this);
        return view;
    }

    @Override
    protected void initViews(View view) {
        mEmptyDateIdeaView = view.findViewById(R.id.empty_date_layout);
        mDateIdeaView = view.findViewById(R.id.date_layout);
        mEditProfile = (CustomTextView) view.findViewById(R.id.edit_profile);
        mEditProfile.setOnClickListener(this);

        profileInfoTv = (TextView) view.findViewById(R.id.info_text);
        profileInfoTv_2 = (TextView) view.findViewById(R.id.info_2_text);
        profileInfoTv_3 = (TextView) view.findViewById(R.id.info_3_text);

        mAboutMeText = (CustomTextView) view.findViewById(R.id.about_me_text);

        mDateIdeaText = (CustomTextView) view.findViewById(R.id.date_idea_text);

        interestsGv = (GridView) view.findViewById(R.id.interest_grid);
        imageMark = (ImageView) view.findViewById(R.id.layout_mark);

        mAboutMeLayout = (LinearLayout) view.findViewById(R.id.layout_about_me);
        mInterestLayout = (LinearLayout) view.findViewById(R.id.layout_match_interest);

        mDateIdeaLine = view.findViewById(R.id.date_idea_line);
        mInterestLine = view.findViewById(R.id.interest_line);

        view.findViewById(R.id.common_interest_text).setVisibility(View.GONE);

        mAvatarLayout = (RelativeLayout) view.findViewById(R.id.avatar_layout);
        // Width and height are both the screen width, so the photo area is a square as wide as the
        // display, e.g. 1080 by 1080 pixels on a 1080-pixel-wide screen.
        mAvatarLayout.setLayoutParams(new LinearLayout.LayoutParams(UserSession.screenWidth, UserSession.screenWidth));

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_layout);

    }

    private void setMark() {
        // Hidden first, so a refresh for a non-premium profile removes a mark left by an earlier
        // refresh.
        imageMark.setVisibility(View.GONE);
        if (mCurrentProfile.isPremiumUser()) {
            imageMark.setVisibility(View.VISIBLE);
            imageMark.setBackgroundResource(R.drawable.lc_premium);
        }
    }

    private void initIndicators() {

        // Rebuilt on each refresh from the adapter's current page count (0 before any adapter
        // exists), with mPosition as the selected photo; removeAllViews keeps a single indicator
        // in the layout.
        photoIndicationView = new PhotoIndicationView(this.getActivity(), mProfileImageAdapter == null ? 0 : mProfileImageAdapter.getCount(), mPosition);

        indicatorLayout.removeAllViews();
        indicatorLayout.addView(photoIndicationView);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_profile:
                // Shows a loading dialog the user cannot dismiss, then swaps in the edit form with
                // a back-label tag built from the edit-profile string.
                DialogUtils.showCannotDismissProgressLoading(getActivity());
                ((MainActivity) getActivity()).switchContent(new EditProfileFragment(), "TAG_BACK_TEXT" + getString(R.string.my_profile_edit));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is refreshed before the receiver is registered, and onPause unregisters it, so
        // broadcast-driven refreshes happen only while resumed.
        updateDataToView();
        registerDataReceiver(mDataReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDataReceiver(mDataReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateDataToView() {
        showLine = false;
        mCurrentProfile = UserSession.getSession().getUserProfile();
        // Falls back to the cached profile; when that is also null, it requests a data sync with
        // argument 3 and returns, leaving every view as it was.
        if (mCurrentProfile == null) {
            mCurrentProfile = UserSession.getSession().getUserProfileCache();
            if (mCurrentProfile == null) {
                AppApplication.get().callSynchronizeDataService(3);
                return;
            }
        }
        Bundle data = getArguments();
        // Photo to open first; Bundle.getInt yields 0 when the key is absent, the same value the
        // no-arguments branch uses.
        if (data != null) {
            mPosition = data.getInt("profile_match_position");
        } else {
            mPosition = 0;
        }
        setMark();
        displayUserInformation(mCurrentProfile);
        displayAboutMe(mCurrentProfile);
        displayDateIdea(mCurrentProfile);
        displayInterests();
        displayUserProfileImage(mCurrentProfile);
        initIndicators();
    }

    private void displayAboutMe(ProfileModel profile) {
        // Falls back to the description string when the about-me text is null or empty according
        // to StringUtil.
        if (profile != null && !StringUtil.isEmpty(profile.getAboutMe())) {
            mAboutMeText.setText(profile.getAboutMe());
        } else {
            mAboutMeText.setText(this.getString(R.string.about_me_description));
        }
        showLine = true;
    }

    private void displayDateIdea(ProfileModel profile) {
        if (profile == null) {
            mDateIdeaView.setVisibility(View.GONE);
            mEmptyDateIdeaView.setVisibility(View.VISIBLE);
            return;
        }
        if (showLine)
            mDateIdeaLine.setVisibility(View.VISIBLE);

        // A value of "-" counts as no date idea, just as an empty one does; e.g. "Picnic" shows
        // the date view, while "-" or "" shows the empty placeholder.
        if (!StringUtil.isEmpty(profile.getDateIdea()) && !"-".equals(profile.getDateIdea())) {
            mDateIdeaText.setText(profile.getDateIdea());
            mDateIdeaView.setVisibility(View.VISIBLE);
            mEmptyDateIdeaView.setVisibility(View.GONE);
        } else {
            mDateIdeaView.setVisibility(View.GONE);
            mEmptyDateIdeaView.setVisibility(View.VISIBLE);
            mDateIdeaText.setText("-");
        }
        showLine = true;
    }

    private void displayInterests() {
        String[] interestArray;
        // The interests come from the session profile as a comma-separated string of keys.
        String interestVal = UserSession.getSession().getUserProfile().getInterests();
        Map<String, InterestModel> mapInterests = UserSession.getSession().getInterestMap();
        Set<String> interests = mapInterests.keySet();

        interestList = new ArrayList<>();
        // Keeps each interest-map entry whose key appears exactly among the comma-separated parts.
        // For example, "music,travel" against map keys music, travel and sports keeps the music
        // and travel models, but "music, travel" would miss travel because of the space. The list
        // follows the map's iteration order, and each kept model is the map's own object, so
        // clearing isSelected changes it in the map too.
        for (String interestKey : interests) {
            InterestModel model = mapInterests.get(interestKey);
            if (interestVal != null) {
                interestArray = interestVal.split(",");
                if (ArrayUtils.contains(interestArray, interestKey)) {
                    model.isSelected = false;
                    interestList.add(model);
                }
            }
        }
        // With no matching interests, both the section and its separator are hidden; otherwise a
        // new adapter is built on every refresh.
        if (interestList.isEmpty()) {
            mInterestLine.setVisibility(View.GONE);
            mInterestLayout.setVisibility(View.GONE);
        } else {
            if (showLine)
                mInterestLine.setVisibility(View.VISIBLE);
            mInterestLayout.setVisibility(View.VISIBLE);
            interestAdapter = new InterestAdapter(mMainActivity, interestList);
            interestsGv.setAdapter(interestAdapter);
        }
    }


    private void displayUserProfileImage(ProfileModel profile) {
        // A null profile or a null or empty image list leaves the pager untouched.
        List<ProfileImageModel> imageModels = profile == null ? null : profile.getProfileImages();
        if (imageModels != null) {
            if (imageModels.size() > 0) {
                mProfileImageAdapter = new ProfileImageAdapter(getChildFragmentManager(), imageModels);
                mViewPager.setAdapter(mProfileImageAdapter);
                mViewPager.setCurrentItem(mPosition);
                // Clearing first keeps repeated refreshes from stacking listeners. The listener
                // reads the photoIndicationView field when a page is selected, so it reaches the
                // indicator that initIndicators creates after this method.
                mViewPager.clearOnPageChangeListeners();
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (photoIndicationView != null) {
                            photoIndicationView.OnPhotoSelected(position);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
            }
        }
    }

    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the refresh when the fragment is not attached, since updateDataToView touches
            // views and resources.
            if (MyProfileFragment.this.isAdded()) {
                updateDataToView();
            }
        }
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
        // Only the photo pager is rebuilt when the fragment becomes visible again; the indicator
        // is not recreated here.
        displayUserProfileImage(UserSession.getSession().getUserProfile());
    }

    @Override
    protected void onFirstUserInvisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected void initModels() {
        mEthnicityArray = getResources().getStringArray(R.array.array_ethnicity);
        mEthnicityArrayValue = getResources().getStringArray(R.array.array_ethnicity_value);

        mEducationArray = getResources().getStringArray(R.array.array_education);
        mEducationArrayValue = getResources().getStringArray(R.array.array_education_value);
    }
}
