/*
 * Lists date activities for one activity group, or for a free-text search, filtered by a distance
 * chosen in a spinner. The arguments supply the group id or search text, whether this is a search,
 * and the reservation settings; onCreate closes the screen when no id is given. Each spinner
 * choice and each resume starts a search through AppApplication, with action 33 for a group and 34
 * for a search. DataChangeReceiver later copies the results from UserSession into the list
 * adapter. The receiver is registered only between onResume and onPause, and tapping an activity
 * opens the proposal editor with it.
 */
package co.bririnix.fragment.propose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.DateActivityAdapter;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.models.DateActivityModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DateActivityFragment extends BaseFragment {
    private ListView list;
    private Spinner filter;
    private LinearLayout mLocationFragment;
    private List<DateActivityModel> dateActivitys;
    private DateActivityAdapter listAdapter = null;
    private String groupName = null;
    private boolean isSearchResult = false;
    private boolean automaticallyPlaceReservation = false;
    private String reservationSource = null;
    /**
     * Spinner labels and the matching values sent to the search. A spinner position indexes both,
     * so the two string arrays must share order and length.
     */
    private String[] disStrs;
    private String[] disValue;
    /**
     * Spinner position used on first display and by the search in onResume, so the distance arrays
     * need at least four entries. It changes only when a selection passes the location check.
     */
    private int filterSelected = 3;
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null && !args.isEmpty()) {
            groupName = args.getString("groupid");
            // Read here too: the distance spinner's first selection can search before initModels runs.
            isSearchResult = args.getBoolean("isSearchResult");
        }
        if (groupName == null) {
            // Only the id is checked; a search passes its text under the same key, so it passes
            // too.
            finishFragment();
        }
    }

    @Override
    protected void initModels() {
        Bundle args = this.getArguments();
        if (args != null && !args.isEmpty()) {
            // When isSearchResult is true, groupName keeps the text read in onCreate and the
            // reservation fields keep their current values. When the key is absent, the arguments
            // are read as a group request.
            if (args.containsKey("isSearchResult")) {
                isSearchResult = args.getBoolean("isSearchResult");
                if (!isSearchResult) {
                    groupName = args.getString("groupid");
                    automaticallyPlaceReservation = args.getBoolean("automaticallyPlaceReservation");
                    reservationSource = args.getString("reservationSource");
                }
            } else {
                groupName = args.getString("groupid");
                automaticallyPlaceReservation = args.getBoolean("automaticallyPlaceReservation");
                reservationSource = args.getString("reservationSource");
            }
        }
        // Runs after the fields are set, so the adapter gets the current reservationSource.
        // dateActivitys stays null until the first result broadcast fills it.
        initListView();
    }

    @Override
    protected void initViews(View v) {
        list = v.findViewById(R.id.dateactivity_list);
        filter = v.findViewById(R.id.filter_spinner);
        disStrs = getActivity().getResources().getStringArray(R.array.distance_filter);
        disValue = getActivity().getResources().getStringArray(R.array.distance_filter_value);
        MySpinnerAdapter adapterFilter = new MySpinnerAdapter(getActivity(), R.layout.spinner_item_panding_left, disStrs);
        adapterFilter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        filter.setAdapter(adapterFilter);
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                // Without both coordinates the search is skipped and filterSelected keeps its
                // previous value.
                boolean check = CheckLatAndLon();
                if (check) {
                    // The dialog stays up until the receiver handles action 31, 33 or 34.
                    DialogUtils.showProgressLoading(getActivity());
                    filterSelected = position;
                    selectDateActivity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        filter.setSelection(filterSelected, true);
    }

    private void selectDateActivity() {
        // The receiver handles both codes by reading the search result from UserSession. groupName
        // is the search text for 34 and the group id for 33.
        if (isSearchResult) {
            AppApplication.get().callSynchronizeDataServiceForSearchNearAndDistanceDateActivity(34, groupName, disValue[filterSelected]);
        } else {
            AppApplication.get().callSynchronizeDataServiceForSearchDistanceDateActivity(33, groupName, disValue[filterSelected]);
        }
    }

    private boolean CheckLatAndLon() {
        // A coordinate of exactly 0.0 counts as unknown, so either one being zero fails. On
        // failure a toast shows and the app is asked to enable location, but the fragment stays
        // open, unlike the group screen's check.
        if (UserSession.getSession().getUserProfile().getLatitude() != 0.0 && UserSession.getSession().getUserProfile().getLongitude() != 0.0) {
            return true;
        } else {
            myToast.show(getActivity(), R.string.t_input_groupname);
            AppApplication.get().isEnableLocationWhenLocationIsNull();
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLocationFragment = (LinearLayout) inflater.inflate(
                R.layout.fragment_propose_dateactivity, container, false);
        initViews(mLocationFragment);
        return mLocationFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from registering is swallowed, and the resume continues.
            registerDataReceiver(mDataReceiver);
        } catch (Exception e) {
        }
        // Posted so it runs after onResume returns. It rereads the arguments, rebuilds the adapter
        // from the current dateActivitys, and repeats the search for filterSelected. This path
        // neither checks the location nor shows the loading dialog.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initModels();
                selectDateActivity();

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDataReceiver(mDataReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle responseBundle = intent.getExtras();
            if (responseBundle != null) {
                // getInt gives 0 when "action" is absent; any code other than 31, 33 or 34 is
                // ignored.
                int service = responseBundle.getInt("action");
                switch (service) {
                    // A failed service shows a toast and leaves the list as it was.
                    case 31:
                        myToast.show(getActivity(), R.string.error_notification);
                        DialogUtils.hideProgressLoading();
                        break;
                    case 33:
                        DialogUtils.hideProgressLoading();
                        // Both search kinds read the same session result map, so the two branches
                        // differ only in their code. An empty map keeps the previous list and just
                        // shows a toast.
                        Map<String, DateActivityModel> searchResultsOfDateActivity = UserSession.getSession().getSearchResultOfDateActivity().dateActivityMap;
                        if (searchResultsOfDateActivity.isEmpty()) {
                            myToast.show(getActivity(), R.string.t_search_result_null);
                        } else{
                            // A fresh copy, so dateActivitys, which the click handler indexes,
                            // matches what the adapter shows. Order follows the map's values().
                            dateActivitys = new ArrayList<DateActivityModel>(searchResultsOfDateActivity.values());
                            listAdapter.setData(dateActivitys);
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 34:
                        DialogUtils.hideProgressLoading();
                        Map<String, DateActivityModel> nearAndSearchResultsOfDateActivity = UserSession.getSession().getSearchResultOfDateActivity().dateActivityMap;

                        if (nearAndSearchResultsOfDateActivity.isEmpty()) {
                            myToast.show(getActivity(), R.string.t_search_result_null);
                        } else{
                            dateActivitys = new ArrayList<DateActivityModel>(nearAndSearchResultsOfDateActivity.values());
                            listAdapter.setData(dateActivitys);
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    /**
     * init date activity listview
     */
    private void initListView() {
        listAdapter = new DateActivityAdapter(mMainActivity, dateActivitys, reservationSource);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Fragment fragment = new DateProposalCreateOrUpdateFragment();
                Bundle args = getArguments();
                // getArguments returns this fragment's own Bundle, so these puts change its
                // arguments too. The new fragment shares that Bundle, including groupid and
                // isSearchResult. i indexes dateActivitys, the list last given to the adapter.
                args.putSerializable("date_activity", (Serializable) dateActivitys.get(i));
                args.putBoolean("automaticallyPlaceReservation", automaticallyPlaceReservation);
                args.putString("reservationSource", reservationSource);
                fragment.setArguments(args);
                mMainActivity.switchContent(fragment, "TAG_BACK_TEXT_TEXT" + getString(R.string.propose_date));
            }
        });
    }

}
