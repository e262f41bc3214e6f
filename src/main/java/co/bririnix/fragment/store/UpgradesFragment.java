/*
 * Hosts a two-page store pager, StoreFragment then SparkFragment, under a tab strip built from the
 * upgrades_title string array, and keeps tabs and pages in step both ways. Selecting a tab moves
 * the pager and toggles the CustomTabView highlight. Swiping to a page selects the matching tab,
 * which runs the tab listener again. Selecting the last tab also posts the string event
 * "upgrades_pager_to_the_end" on the default EventBus. initViews must run before initPager because
 * initPager uses the pager and tab layout found there, and each resume jumps back to the first
 * page.
 */
package co.bririnix.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.R;
import co.bririnix.adapters.ProductPagerAdapter;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.customviews.CustomTabView;
import co.bririnix.utils.Log;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UpgradesFragment extends BaseFragment {

    private ViewPager productPager;
    private TabLayout upgradesTabLayout;
    private ProductPagerAdapter pagerAdapter;
    /**
     * Filled from resources in initTabLayout; the empty default gives the tab loop zero iterations
     * if it ran earlier.
     */
    private String[] upgradesTitle = {};
    /**
     * Index of the tab that starts selected; it is never reassigned in this class, so tab 0 is
     * always the initial selection.
     */
    private int isSelected = 0;
    private List<Fragment> upgradeCards = new ArrayList<Fragment>();
    /**
     * Last page reported by onPageSelected; initPager moves the pager to it when it is below the
     * adapter count.
     */
    private int pagerIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mMainActivity.setContent(this);
        View view = inflater.inflate(R.layout.fragment_upgrades, container, false);
        initViews(view);
        initModels();
        initPager();
        setTrack("store:list");

        return view;
    }

    @Override
    protected void initViews(View view) {
        productPager = (ViewPager) view.findViewById(R.id.upgrades_pager);
        upgradesTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        initTabLayout();
    }

    private void initTabLayout() {
        upgradesTitle = getActivity().getResources().getStringArray(R.array.upgrades_title);
        // A zero indicator height hides the stock underline, so selection shows only through
        // CustomTabView.select and deSelect.
        upgradesTabLayout.setSelectedTabIndicatorHeight(0);

        for (int i = 0; i < upgradesTitle.length; i++) {
            CustomTabView tab = new CustomTabView(getActivity(), upgradesTitle[i], i);
            // The initially selected tab gets both its custom view highlighted and the true flag
            // in addTab, so view state and TabLayout selection agree from the start.
            if (isSelected == i) {
                tab.select();
                upgradesTabLayout.addTab(upgradesTabLayout.newTab().setCustomView(tab), true);
            } else {
                upgradesTabLayout.addTab(upgradesTabLayout.newTab().setCustomView(tab));
            }

        }

        upgradesTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CustomTabView mTab = (CustomTabView) tab.getCustomView();
                mTab.select();
                // The last tab has index getTabCount() - 1; for example, with two titles,
                // selecting index 1 posts the end event before the pager moves.
                if (mTab.getIndex() == upgradesTabLayout.getTabCount() - 1) {
                    EventBus.getDefault().post("upgrades_pager_to_the_end");
                }
                // The tab index is used directly as the page index, so the order of the title
                // array must match the order in which initPager adds pages.
                productPager.setCurrentItem(mTab.getIndex());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                CustomTabView mTab = (CustomTabView) tab.getCustomView();
                // Clears the highlight on the tab that lost selection, so only the current tab's
                // custom view stays marked.
                mTab.deSelect();

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns to page 0, which overrides the position initPager set when the view
        // was created.
        productPager.setCurrentItem(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void initModels() {

    }


    public void initPager() {
        // Clearing first stops repeated calls from adding extra pages; each call creates fresh
        // fragment instances.
        upgradeCards.clear();
        upgradeCards.add(new StoreFragment());
        upgradeCards.add(new SparkFragment());
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), upgradeCards);
        // A limit of 2 covers both pages, so switching between them keeps both alive instead of
        // recreating them.
        productPager.setOffscreenPageLimit(2);
        productPager.setPageMargin(20);
        productPager.setAdapter(pagerAdapter);
        productPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerIndex = position;
                // Selecting the tab runs onTabSelected, which sets the same page again, keeping a
                // swipe and the tab strip in step.
                upgradesTabLayout.getTabAt(position).select();
                Log.e(getClass(), "onPageSelected " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(getClass(), "onPageScrollStateChanged " + state);

            }
        });

        /**  set pager position  **/
        if (pagerAdapter != null && pagerAdapter.getCount() > pagerIndex) {
            // The guard above keeps a stale pagerIndex from pointing past the number of pages.
            productPager.setCurrentItem(pagerIndex);
        }
    }
}
