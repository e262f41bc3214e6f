/*
 * Builds a pager of CardTodaysMatchFragment cards for the profile matches named in the session's
 * home screen list. The pager is rebuilt on resume, on the activity's refresh callback, and on a
 * broadcast with action 29. initModels reads the user profile's active match map and closes the
 * fragment if the map is empty. It then walks the comma-separated screen ids and keeps entries
 * whose third colon part is a key in the map. On a missing id it asks the app to synchronize with
 * action 29 and stops scanning, and the resulting broadcast runs initModels again; a static
 * counter caps these requests. onPause unregisters the receiver and drops the list and adapter.
 */
package co.bririnix.fragment.todaysmatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.customviews.NoScrollViewPager;
import co.bririnix.listeners.RefreshDataViewPagerListener;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TodaysMatchHomeFragment extends BaseFragment implements RefreshDataViewPagerListener {

    /**
     * One receiver instance, so the object unregistered in onPause is the same one registered in
     * onResume.
     */
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();
    private List<Fragment> pageList;
    private RelativeLayout vplayout;
    private NoScrollViewPager vp;
    private PageAdapter pageAdapter;


    /**
     * Static, so the count of sync requests for missing matches is shared by all instances and
     * survives fragment recreation.
     */
    private static int APIRequestNum = 0;

    /**
     * ============================================        Models & UI                ==================================================================
     */

    @Override
    public void initModels() {
        // onPause sets pageList to null, so it is recreated here before being cleared and filled.
        if (pageList == null) {
            pageList = new ArrayList<>();
        }
        pageList.clear();

//        First get the profileMatch Map in userSession
        final Map<String, ProfileMatchModel> map = UserSession.getSession().getUserProfile().getActiveProfileMatches();
        if (map.isEmpty()) {
            // With no active matches there is nothing to page through, so the fragment closes
            // itself and no adapter is set.
            finishFragment();
            return;
        }
//        Second get the screen Id
        String[] screenIds = UserSession.getSession().getScreenForHome().split("[,]");
        boolean missingMatch = false;
        for (String screenId : screenIds) {

            if (!StringUtil.isEmpty(screenId) && (screenId.contains("profileMatch:liked") || screenId.contains("profileMatch:nil"))) {
                String[] profileMatchIds = screenId.split("[:]");
                // Entries with more or fewer colon parts, such as profileMatch:liked:x:y, are
                // skipped.
                if (profileMatchIds.length != 3) {
                    continue;
                }

                ProfileMatchModel profileMatchModel = map.get(profileMatchIds[2]);
                // A pass with no missing match resets the retry count.
                if (profileMatchModel != null) {

                    pageList.add(CardTodaysMatchFragment.newInstance(profileMatchModel));
                } else {
                    missingMatch = true;
                    // Counter values 0, 1 and 2 allow a request, so at most three sync requests
                    // are sent in a row. After that, a missing match is only skipped and the loop
                    // goes on building the remaining cards.
                    if(APIRequestNum <= 2) {
                        Log.e(JSONConvert.class, profileMatchIds[2]);
                        // Action 29 is the code DataChangeReceiver reacts to, and break leaves
                        // only the cards built so far until the rebuild.
                        AppApplication.get().callSynchronizeDataService(29);
                        APIRequestNum++;
                        break;
                    }
                }
            }
        }

        if (!missingMatch) {
            APIRequestNum = 0;
        }

        // The adapter is built only while attached, since getChildFragmentManager needs a host;
        // the map check and sync request above still run when detached.
        if (isAdded()) {
            // A new adapter replaces the old one on every pass instead of notifying it, so the
            // pages come from the freshly built list.
            pageAdapter = new PageAdapter(getChildFragmentManager(), pageList);
            vp.setOffscreenPageLimit(4);
            vp.setPageMargin(20);
            vp.setAdapter(pageAdapter);
            // setScanScroll(false) is called only when there is more than one card; with a single
            // card the flag is left unchanged.
            if (pageList.size() > 1) {
                vp.setScanScroll(false);
            }

            // Registering here makes the activity able to call onRefresh, which reruns this
            // method.
            mMainActivity.setmRefreshDataViewPagerListener(this);
        }
    }

    @Override
    protected void initViews(View view) {
        vplayout = (RelativeLayout) view.findViewById(R.id.layout_vp);
        vp = (NoScrollViewPager) view.findViewById(R.id.pager);
        // The pager is 80 narrower than UserSession.screenWidth; initModels later adds a page
        // margin of 20.
        vp.getLayoutParams().width = UserSession.screenWidth - 80;
        vp.requestLayout();
        pageList = new ArrayList<>();
    }

    /**
     * ============================================      on view create                 ==================================================================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTrack("route:profileMatch:multiple:detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_cards, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

//        Register Receiver
        registerDataReceiver(mDataReceiver);

        // Posting defers the rebuild until after onResume returns, and any exception thrown by
        // initModels is caught and ignored.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    initModels();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * ============================================      on view destroy                ==================================================================
     */

    @Override
    public void onPause() {
        super.onPause();

//        Unregister Receiver
        unregisterDataReceiver(mDataReceiver);

//        object free mem
        pageList = null;
        pageAdapter = null;
    }

    @Override
    public void onRefresh() {
       initModels();
    }


    /**
     * Reacts only to broadcasts whose extras carry action 29; intents without extras are ignored,
     * and a missing action key reads as 0.
     */
    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(getClass(), "--------------------------TodaysMatch home brodcast--------------------------");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int action = bundle.getInt("action");
                if (action == 29) {
                    Log.e(TodaysMatchHomeFragment.class, "data refresh_brodcast");
                    initModels();
                }
            }
        }
    }

    /**
     * A thin FragmentStatePagerAdapter over the list it is given; it holds the list reference, so
     * count and items follow that list.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {
        List<Fragment> plist;

        private PageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            plist = list;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((Fragment) object).getView();
        }

        @Override
        public Fragment getItem(int position) {
            return plist.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return plist.size();
        }


    }
}
