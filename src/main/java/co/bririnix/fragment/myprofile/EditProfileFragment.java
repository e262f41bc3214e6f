/*
 * Hosts a three-page ViewPager (photo, details and preferences child fragments) and keeps it in
 * step with three radio buttons and the host activity's header button. The page to open first
 * comes from the "jumpFragment" argument. Setup runs in a fixed order: onCreateView, initViews,
 * initJumpFragment, initFragments, initPager and finally switchFragment. After that, a radio click
 * drives the pager through switchFragment, and a swipe drives the radios and header through
 * pageChangeListener. The detail and preferences pages get their click listeners registered when
 * they are selected.
 */
package co.bririnix.fragment.myprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.R;
import co.bririnix.adapters.ProfilePagerAdapter;
import co.bririnix.animation.DepthPageTransformer;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.preferences.PreferencesFragment;

import java.util.ArrayList;
import java.util.List;

public class EditProfileFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * View pager position. Each value is corresponding to an View
     */
    public static final int PHOTO_PAGE = 0;
    /**
     * These values are also indexes into profileList, so they must match the order in which
     * initFragments adds the pages.
     */
    public static final int DETAIL_PAGE = 1;
    public static final int PREFERENCES_PAGE = 2;
    /**
     * Save the list fragments to attach to the view pager adapter.
     */
    private List<Fragment> profileList = new ArrayList<>();
    private RadioButton rbPhotos;
    private RadioButton rbPreferences;
    private RadioButton rbDetails;
    /**
     * Position the page that you want jump to
     */
    private int jumpToFragment = 1;
    /**
     * The view pager of this fragment
     */
    private ViewPager profilePager;
    /**
     * The pager adapter of this fragment
     */
    private ProfilePagerAdapter profilePagerAdapter;
    /**
     * Argument key holding the start page index.
     */
    private final String jumpFragment = "jumpFragment";

    @Override
    protected void initModels() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        initViews(view);
        // This listener is never removed, so it hides the loading dialog on every layout pass of
        // this view, not just the first.
        view.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        return view;
    }

    @Override
    protected void initViews(View view) {
        rbPhotos = (RadioButton) view.findViewById(R.id.rbPhotos);
        rbPreferences = (RadioButton) view.findViewById(R.id.rbPreferences);
        rbDetails = (RadioButton) view.findViewById(R.id.rbDetails);
        rbPhotos.setOnClickListener(this);
        rbDetails.setOnClickListener(this);
        rbPreferences.setOnClickListener(this);

        // Shared header button shows the upper-cased "update" text; switchFragment and
        // pageChangeListener decide whether it is visible.
        mMainActivity.getmBaseTextHeaderBtn().setText(getString(R.string.update).toUpperCase());

        profilePager = (ViewPager) view.findViewById(R.id.profile_pager);

        // The start page must be known before the pages are built, because initFragments attaches
        // the "firstOpen" flag to that page only.
        initJumpFragment();
        initFragments();
    }

    /**
     * Read the page to open first from the arguments
     */
    private void initJumpFragment() {
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so arguments without "jumpFragment"
            // open the photo page. A negative value keeps the field's default of 1.
            if (getArguments().getInt(jumpFragment) >= 0) {
                jumpToFragment = getArguments().getInt(jumpFragment);
            }
        } else {
            // Without any arguments the details page opens first.
            jumpToFragment = DETAIL_PAGE;
        }
    }

    private void initFragments() {
        // Cleared so that building the view again does not append a second set of pages.
        profileList.clear();
        EditProfilePhotoFragment photoPage = new EditProfilePhotoFragment();
        MyProfileEditInfoFragment detailPage = new MyProfileEditInfoFragment();
        PreferencesFragment preferenceFragment = new PreferencesFragment();

        // Photo page gets no bundle, and a value above PREFERENCES_PAGE matches no case, so no
        // page is flagged.
        Bundle intentBundle = new Bundle();
        // Mark the page that is opened first
        switch (jumpToFragment) {
            case PHOTO_PAGE:
                break;
            case DETAIL_PAGE:
                intentBundle.putBoolean("firstOpen", true);
                detailPage.setArguments(intentBundle);
                break;
            case PREFERENCES_PAGE:
                intentBundle.putBoolean("firstOpen", true);
                preferenceFragment.setArguments(intentBundle);
                break;
        }
        // Add order fixes each page's index and must agree with PHOTO_PAGE, DETAIL_PAGE and
        // PREFERENCES_PAGE.
        profileList.add(photoPage);
        profileList.add(detailPage);
        profileList.add(preferenceFragment);

        initPager();
    }

    /**
     * Initialize the required properties of the pager.
     */
    private void initPager() {
        profilePagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), profileList);
        // With three pages, a limit of 2 keeps every page alive from any position, so the
        // fragments in profileList stay attached when updateFragmentListener calls into them.
        profilePager.setOffscreenPageLimit(2);
        profilePager.setAdapter(profilePagerAdapter);
        profilePager.addOnPageChangeListener(pageChangeListener);
        profilePager.setPageTransformer(true, new DepthPageTransformer());
        // Moving the pager here can also fire onPageSelected, which registers the selected page's
        // click listener.
        switchFragment(jumpToFragment);
    }

    /**
     * Switch the view pager to next view, depend on value
     *
     * @param value
     */
    private void switchFragment(int value) {

        // A value outside 0..2 matches no case, so neither the radios, the pager nor the header
        // change.
        switch (value) {

            case PHOTO_PAGE:
                rbPhotos.setChecked(true);
                profilePager.setCurrentItem(PHOTO_PAGE);
                mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
                break;

            case DETAIL_PAGE:
                rbDetails.setChecked(true);
                profilePager.setCurrentItem(DETAIL_PAGE);
                mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
                break;

            case PREFERENCES_PAGE:
                rbPreferences.setChecked(true);
                profilePager.setCurrentItem(PREFERENCES_PAGE);
                mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Register or unregister the click listener of the page's fragment,
     * depend on enable value.
     *
     * @param pos
     * @param enable
     */
    private void updateFragmentListener(int pos, boolean enable) {
        // Casts depend on profileList holding the detail and preferences fragments at those
        // indexes; the photo page has no listener to update.
        if (pos == DETAIL_PAGE) {
            MyProfileEditInfoFragment detailPage = (MyProfileEditInfoFragment)
                    profileList.get(DETAIL_PAGE);
            if (enable) {
                detailPage.registerOnClickListener();
            } else {
                detailPage.unregisterOnClickListener();
            }
        } else if (pos == PREFERENCES_PAGE) {
            PreferencesFragment preferenceFragment = (PreferencesFragment)
                    profileList.get(PREFERENCES_PAGE);
            if (enable) {
                preferenceFragment.registerOnClickListener();
            } else {
                preferenceFragment.unregisterOnClickListener();
            }
        }
    }

    /**
     * Listen to pager events
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Mirrors switchFragment for swipes, but the pager has already moved, so only the radio,
        // the header and the page listener are updated.
        public void onPageSelected(int position) {
            switch (position) {

                case PHOTO_PAGE:
                    rbPhotos.setChecked(true);
                    mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
                    break;

                case DETAIL_PAGE:
                    rbDetails.setChecked(true);
                    mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
                    updateFragmentListener(position, true);
                    break;

                case PREFERENCES_PAGE:
                    rbPreferences.setChecked(true);
                    mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
                    updateFragmentListener(position, true);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        // Each radio button maps to one page; other ids are ignored.
        switch (v.getId()) {
            case R.id.rbPhotos:
                switchFragment(PHOTO_PAGE);
                break;
            case R.id.rbDetails:
                switchFragment(DETAIL_PAGE);
                break;
            case R.id.rbPreferences:
                switchFragment(PREFERENCES_PAGE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            DialogUtils.hideProgressLoading();
        }
    };

}
