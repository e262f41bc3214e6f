/*
 * Builds the home screen from two parts: a tab strip labelled from the home_title string array,
 * and a three-page IndexViewPager holding the home card, give-or-pick match and past matches
 * pages. initViews runs initTabLayout and then initPager. After that, picking a tab moves the
 * pager, and a page change selects the matching tab and records pagerIndex. Swiping is switched on
 * or off with setCanScroll, both by the tab listener and by EventBus string messages. The fragment
 * listens on the default EventBus only between onCreateView and onDestroyView.
 */
package co.bririnix.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.R;
import co.bririnix.adapters.ProductPagerAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.pastmatches.PastMatchesFragment;
import co.bririnix.fragment.store.GiveOrPickMatchFragment;
import co.bririnix.gui.IndexViewPager;
import co.bririnix.gui.customviews.CustomTabView;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {

    private ProductPagerAdapter pagerAdapter;
    private String[] homeTitle = new String[]{};
    private TabLayout homeTabLayout;
    private IndexViewPager homePager;
    /**
     * Index of the tab added as selected when the tabs are built; it stays 0, so the first tab
     * starts selected.
     */
    private int isSelected = 0;
    private List<Fragment> homeCards = new ArrayList<>();
    /**
     * Last page reported by onPageSelected. It lives on the instance, so initPager can return the
     * pager to it when the view is rebuilt.
     */
    private int pagerIndex = 0;


    public int getTabIndex() {
        return pagerIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        mFragmentManager.getFragments();
        initViews(v);
        mMainActivity.setContent(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initModels() {
    }

    @Override
    protected void initViews(View v) {
        homePager = v.findViewById(R.id.home_pager);
        homeTabLayout = v.findViewById(R.id.tabLayout);
        initTabLayout();
        initPager();
    }

    private void initTabLayout() {
        homeTitle = getActivity().getResources().getStringArray(R.array.home_title);
        // A zero indicator height hides the stock underline; CustomTabView.select and deSelect
        // show the selected state instead.
        homeTabLayout.setSelectedTabIndicatorHeight(0);
        for (int i = 0; i < homeTitle.length; i++) {
            CustomTabView tabView = new CustomTabView(getActivity(), homeTitle[i], i);
            if (isSelected == i) {
                tabView.select();
                homeTabLayout.addTab(homeTabLayout.newTab().setCustomView(tabView), true);
            } else {
                homeTabLayout.addTab(homeTabLayout.newTab().setCustomView(tabView));
            }
        }
        homeTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CustomTabView customTabView = (CustomTabView) tab.getCustomView();
                // Any tab after the first posts home_pager_to_the_end and unlocks swiping, while
                // the first tab locks it. The lock is set before setCurrentItem moves the page.
                if (customTabView.getIndex() != 0) {
                    EventBus.getDefault().post("home_pager_to_the_end");
                    homePager.setCanScroll(true);
                } else
                    homePager.setCanScroll(false);
                customTabView.select();
                homePager.setCurrentItem(customTabView.getIndex());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                CustomTabView customTabView = (CustomTabView) tab.getCustomView();
                customTabView.deSelect();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void initPager() {
        // Cleared first, so calling initPager again rebuilds the three pages rather than appending
        // to the old list.
        homeCards.clear();
        GiveOrPickMatchFragment giveOrPickMatchFragment = new GiveOrPickMatchFragment();
        giveOrPickMatchFragment.setContext(getContext());
        homeCards.add(new HomeCardFragment());
        homeCards.add(giveOrPickMatchFragment);
        homeCards.add(new PastMatchesFragment().instance(getActivity()));
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), homeCards);
        // With three pages, a limit of 2 keeps every page alive whichever one is shown.
        homePager.setOffscreenPageLimit(2);
        homePager.setPageMargin(30);
        homePager.setAdapter(pagerAdapter);
        homePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerIndex = position;
                // home_title needs at least as many entries as there are pages, because getTabAt
                // must find a tab at each page index. Selecting an unselected tab runs
                // onTabSelected above, which sets the swipe lock for that index.
                homeTabLayout.getTabAt(position).select();
                Log.e(getClass(), "onPageSelected " + position);
                mMainActivity.updateIntercomVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(getClass(), "onPageScrollStateChanged " + state);
            }
        });
        // Restores the page kept in pagerIndex, which is 0 on the first build. The count check
        // skips an index the new adapter cannot show.
        if (pagerAdapter != null && pagerAdapter.getCount() > pagerIndex)
            homePager.setCurrentItem(pagerIndex);

    }

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        // Success and failure both only hide the progress dialog; other MessageEvent values are
        // ignored.
        switch (event) {
            case getHomeDataSuccess:
                DialogUtils.hideProgressLoading();
                break;
            case getHomeDataFail:
                DialogUtils.hideProgressLoading();
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(String message) {
        // Only these two strings change the swipe lock. Any other string falls through, including
        // the home_pager_to_the_end that this fragment posts itself.
        if (message.equals("TODAYS_MATCH_END_CARD")) {
            homePager.setCanScroll(true);
        } else if ("TODAYS_MATCH_NOT_END_CARD".equals(message))
            homePager.setCanScroll(false);
    }


}
