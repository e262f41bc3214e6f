/*
 * Shows the date activity groups cached in UserSession and lets the user open one, or type a
 * search, to reach DateActivityFragment. When the cache is empty, it asks AppApplication to sync
 * with action 23 and shows a loading dialog. DataChangeReceiver hears the finished sync and runs
 * initModels again, which then fills the list. The receiver is registered in onResume and removed
 * in onPause. Both routes go through a location check and jumpToDateActivityPage, which writes the
 * target's arguments and ignores a repeat of the last id until the next resume.
 */
package co.bririnix.fragment.propose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.DateActivityGroupAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.models.DateActivityGroup;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DateActivityGroupFragment extends BaseFragment {

	private ListView list;
	private EditText searchEditText;
	private LinearLayout mLocationFragment;
	private List<DateActivityGroup> dateActivityGroups;
	private String name = null;
	private boolean automaticallyPlaceReservation = false;
	private String reservationSource = null;

	private DateActivityGroupAdapter listAdapter = null;
	/**
	 * Id of the last page opened; a matching id is ignored until onResume clears it.
	 */
	private String oldId = null;
	private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();
	public static int STATUS_TIME = 1;
	public static int STATUS_LOCATION = 2;
	static int STATUS_NOMAL = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTrack("dateActivity:list");
	}

	@Override
	protected void initModels() {
		Map<String, DateActivityGroup> mdateActivityGroups = UserSession
				.getSession().getDateActivityGroup();
		// Checked before any call that needs the activity; without one the screen is closed
		// instead.
		if (getActivity() == null) {
			finishFragment();
			return;
		}
		// With an empty cache, it fetches and waits for broadcast 23 rather than showing an empty
		// list.
		if (mdateActivityGroups.isEmpty()) {
			AppApplication.get().isEnableLocationWhenRequestDateActivity();
			myToast.show(getActivity(), R.string.retrieving_dateactivity);
			DialogUtils.showProgressLoading(getActivity());
			AppApplication.get().callSynchronizeDataService(23);
		} else {
			dateActivityGroups = new ArrayList<DateActivityGroup>(
					mdateActivityGroups.values());
			initListView();
		}

	}

	@Override
	protected void initViews(View v) {
		// The shared header button becomes the search button, hidden until the text watcher sees
		// non-blank text.
		mMainActivity.getmBaseTextHeaderBtn().setText(R.string.search);
		mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
		mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The typed text is passed as the id with isSearchResult true, so the next
						// screen searches by text instead of by group.
						if (StringUtil
								.isEmpty(searchEditText.getText().toString())) {
							return;
						}
						boolean check = checkLocationInfo();
						if (check)
							jumpToDateActivityPage(searchEditText.getText()
									.toString(), true);
					}
				});
		list = v.findViewById(R.id.locationListView);
		searchEditText = v.findViewById(R.id.search);
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes every editor action, so actions other than
						// search do nothing.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (!StringUtil.isEmpty(v.getText().toString()))
								if (checkLocationInfo())
									jumpToDateActivityPage(
											v.getText().toString(), true);
						}
						return true;
					}
				});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Whitespace-only text counts as empty, so the header button stays hidden.
				if (s.toString().trim().length() > 0) {
					mMainActivity.getmBaseTextHeaderBtn().setVisibility(
							View.VISIBLE);
				} else {
					mMainActivity.getmBaseTextHeaderBtn().setVisibility(
							View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLocationFragment = (LinearLayout) inflater.inflate(
				R.layout.fragment_propose_dateactivitygroup, container, false);
		initViews(mLocationFragment);
		return mLocationFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared so that coming back from DateActivityFragment lets the same group or text be
		// opened again.
		oldId = null;

		registerDataReceiver(mDataReceiver);

		// Posted so the list is built after onResume returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				initModels();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterDataReceiver(mDataReceiver);
	}

	private class DataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int service = extras.getInt("action");
				switch (service) {
				case 23:

					DialogUtils.hideProgressLoading();
					Map<String, DateActivityGroup> mdateActivityGroups = UserSession
							.getSession().getDateActivityGroup();

					// A finished sync that still leaves the cache empty is reported as a server
					// error. Otherwise initModels builds the list from the cache.
					if (mdateActivityGroups.isEmpty())
						myToast.show(getActivity(),
								R.string.message_server_error);
					else
						initModels();
					break;

				}
			}
		}
	}

	/**
	 * init group listview
	 */
	private void initListView() {
		listAdapter = new DateActivityGroupAdapter(mMainActivity,
				dateActivityGroups);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener((adapterView, view, i, l) -> {
			boolean check = checkLocationInfo();
			if (check) {
				// The reservation fields are set before the jump so the arguments carry this
				// group's settings. A text search passes no group settings.
				name = dateActivityGroups.get(i).name;
				automaticallyPlaceReservation = dateActivityGroups.get(i).automaticallyPlaceReservation;
				reservationSource = dateActivityGroups.get(i).reservationSource;
				jumpToDateActivityPage(name, false);
			}

		});
	}

	private void jumpToDateActivityPage(String id, boolean isSearchResult) {
		// For example, opening group "A" stores "A" and navigates. A second "A" before the next
		// resume returns here, while "B" replaces oldId and navigates.
		if (StringUtil.isEmpty(oldId)) {
			oldId = id;
		} else {
			if (id.equals(oldId)) {
				return;
			} else {
				oldId = id;
			}
		}
		DateActivityFragment fragment = new DateActivityFragment();
		// This fragment's own arguments Bundle is reused, so the next screen shares it. A search
		// clears the reservation flag and source, while a group tap passes that group's values.
		Bundle args = getArguments();
		args.putString("groupid", id);
		args.putBoolean("isSearchResult", isSearchResult);
		args.putBoolean("automaticallyPlaceReservation", !isSearchResult && automaticallyPlaceReservation);
		args.putString("reservationSource", isSearchResult ? null : reservationSource);
		fragment.setArguments(args);
		// oldId equals id here, so the back tag names the opened group or search text.
		mMainActivity.switchContent(fragment, "TAG_BACK_TEXT" + oldId);
	}

	/**
	 * Unlike the check in DateActivityFragment, a failure also closes this screen after the long
	 * toast and the location request.
	 */
	private boolean checkLocationInfo() {
		if (UserSession.getSession().getUserProfile().getLatitude() != 0.0 && UserSession.getSession().getUserProfile().getLongitude() != 0.0) {
			return true;
		} else {
			myToast.showLongTime(getActivity(), R.string.t_location_request);
			AppApplication.get().isEnableLocationWhenLocationIsNull();
			finishFragment();
			return false;
		}

	}

}
